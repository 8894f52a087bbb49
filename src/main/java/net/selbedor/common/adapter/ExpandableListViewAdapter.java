/*
 * Adapts a two-level list of BaseBeanInterface items for an ExpandableListView. Each top-level
 * item is a group, and the items from its getList() are that group's children. Group rows show
 * getName() and child rows show toString(), each in its own layout. A holder kept in each view's
 * tag lets a recycled row reuse its TextView. setItemList swaps the whole list and triggers a
 * redraw. Group and child IDs come from getIndex().
 */
package net.selbedor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.R;
import net.selbedor.common.iface.BaseBeanInterface;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	Context _context = null;
	/**
	 * The constructor replaces this empty list, so it can become null. Every count method returns
	 * 0 for a null list.
	 */
	List<BaseBeanInterface> _list = new ArrayList<BaseBeanInterface>();

	public ExpandableListViewAdapter(Context cxt, List<BaseBeanInterface> list) {
		_context = cxt;
		_list = list;
	}

	public void setItemList(List<BaseBeanInterface> list) {
		_list = list;
		this.notifyDataSetChanged();
	}

	public BaseBeanInterface getChild(int gPosition, int cPosition) {
		BaseBeanInterface child = null;
		if (_list != null) {
			child = _list.get(gPosition).getList().get(cPosition);
		}
		return child;
	}

	public long getChildId(int gPosition, int cPosition) {
		return _list != null ? _list.get(gPosition).getList()
				.get(cPosition).getIndex() : 0;
	}

	public View getChildView(int gPosition, int cPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The fresh holder is only filled when a row is inflated. A recycled row swaps it for the
		// holder stored in its tag.
		ViewChildHolder holder = new ViewChildHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.oprate_expandable_list_c_row, parent, false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		BaseBeanInterface child = null;
		if (_list != null) {
			child = _list.get(gPosition).getList().get(cPosition);
		}
		// Children use toString, not getName. A CityBean child therefore reads "province - city",
		// while its group shows only the province name.
		holder.textView.setText(child.toString());
		return convertView;
	}

	public int getChildrenCount(int gPosition) {

		// Each group's getList() must be non-null. A group whose getList() returns null, as
		// CountyBean's does, throws here. For a ProvinceBean group, the count is its number of
		// kept cities.
		return _list != null ? _list.get(gPosition).getList().size() : 0;
	}

	public Object getGroup(int gPosition) {

		BaseBeanInterface parent = null;
		if (_list != null) {
			parent = _list.get(gPosition);
		}

		return parent;
	}

	public int getGroupCount() {
		return _list != null ? _list.size() : 0;
	}

	public long getGroupId(int gPosition) {
		// The group ID is the bean's own index, such as a ProvinceBean's id, not its position.
		return _list != null ? _list.get(gPosition).getIndex() : 0;
	}

	public View getGroupView(int gPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder holder = new ViewGroupHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.oprate_expandable_list_p_row, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}
		
		BaseBeanInterface group = null;
		if (_list != null) {
			group = _list.get(gPosition);
		}
		// When the list is null, group stays null and this line throws; callers must not pass a
		// null list while groups are shown.
		holder.textView.setText(group.getName());
		return convertView;
	}

	public boolean hasStableIds() {
		// False tells the list view that the IDs from getIndex() may not stay tied to the same
		// item when the data changes.
		return false;
	}

	public boolean isChildSelectable(int gPosition, int cPosition) {
		return true;
	}

	class ViewGroupHolder {
		TextView textView;
	}

	class ViewChildHolder {
		TextView textView;
	}

}
