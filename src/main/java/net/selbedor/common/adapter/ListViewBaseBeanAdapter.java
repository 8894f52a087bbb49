/*
 * Adapts a flat list of BaseBeanInterface items for a ListView. Each row shows the item's
 * getName() in an oprate_list_row view, and a holder in the view's tag reuses the TextView.
 * setItemList replaces the backing list and triggers a redraw. A null list gives zero rows and a
 * null getItem.
 */
package net.selbedor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.selbedor.common.R;
import net.selbedor.common.iface.BaseBeanInterface;

public class ListViewBaseBeanAdapter extends BaseAdapter {

	private Context _context = null;
	private List<BaseBeanInterface> _listObject = null;

	public ListViewBaseBeanAdapter(Context context,
			List<BaseBeanInterface> objects) {
		_context = context;
		_listObject = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is replaced by the tagged one whenever convertView is recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.oprate_list_row, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseBeanInterface bean = null;
		if (_listObject != null) {
			bean = _listObject.get(position);
		}
		// A null list leaves bean null and this throws, though getCount returns 0 then, so the
		// list should not ask for rows.
		holder.textView.setText(bean.getName());
		return convertView;
	}

	public void setItemList(List<BaseBeanInterface> list) {
		_listObject = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return _listObject != null ? _listObject.size() : 0;
	}

	@Override
	public BaseBeanInterface getItem(int position) {
		return _listObject != null ? _listObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the row position, so it shifts whenever items are added or removed.
		return position;
	}

	class ViewHolder {
		TextView textView;
	}

}
