/*
 * Adapts either a List<String> or a String[] for a ListView. The constructor that ran sets isList,
 * and getView, getCount and getItem each branch on it to read from the matching source. Rows are
 * inflated from oprate_list_row, and a tagged holder reuses the TextView. A null source gives zero
 * rows and null items.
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

public class ListViewStringAdapter extends BaseAdapter {

	private Context _context = null;
	private List<String> _listObject = null;
	private String[] _arrayObject = null;
	/**
	 * True after the List constructor and false after the array constructor. No setter exists, so
	 * the choice is fixed for the adapter's life.
	 */
	private boolean isList = true;

	public ListViewStringAdapter(Context context, int resource,
			List<String> objects) {
		_context = context;
		_listObject = objects;
	}

	public ListViewStringAdapter(Context context, int resource, String[] objects) {
		_context = context;
		_arrayObject = objects;
		isList = false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The fresh holder is only filled on inflation. Recycled rows use the holder stored in
		// their tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.oprate_list_row, parent, false);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = null;
		if (isList) {
			if (_listObject != null) {
				text = _listObject.get(position);
			}
		} else {
			if (_arrayObject != null) {
				text = _arrayObject[position];
			}
		}
		holder.textView.setText(text);
		return convertView;
	}

	@Override
	public int getCount() {
		if (isList) {
			return _listObject != null ? _listObject.size() : 0;
		} else {
			// An array of 5 strings gives 5 rows; the list field is never consulted in this
			// branch.
			return _arrayObject != null ? _arrayObject.length : 0;
		}
	}

	@Override
	public String getItem(int position) {
		if (isList) {
			return _listObject != null ? _listObject.get(position) : null;
		} else {
			return _arrayObject != null ? _arrayObject[position] : null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The ID is the row position, matching the index getItem reads.
		return position;
	}

	class ViewHolder {
		TextView textView;
	}

}
