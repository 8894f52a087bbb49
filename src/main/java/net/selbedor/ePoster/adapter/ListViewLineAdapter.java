/*
 * Shows network lines as single text rows holding each line's name, inflating a row layout only
 * when no view is recycled. The list is held as passed, and item ids are positions.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.selbedor.common.bean.NetworkLine;
import net.selbedor.ePoster.activity.R;

/**
 * ListView信息适配器,准备好要显示的列表项
 */
public class ListViewLineAdapter extends android.widget.BaseAdapter {

	private Context _ctx = null;
	private List<NetworkLine> _listObject = null;

	public ListViewLineAdapter(Context context, int resource, List<NetworkLine> objects) {
		_ctx = context;
		_listObject = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.oprate_list_row, parent, false);
		}
		// With no view holder, the text view is looked up on every bind.
		TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);
		NetworkLine line = null;
		// For a null list getCount returns 0, so a list view asks for no rows.
		if (_listObject != null) {
			line = _listObject.get(position);
		}
		tvText.setText(line.lineName);
		return convertView;
	}

	// 返回 ListView 中数据的个数
	@Override
	public int getCount() {
		return _listObject != null ? _listObject.size() : 0;
	}

	// 返回某个指定项
	@Override
	public NetworkLine getItem(int position) {
		return _listObject != null ? _listObject.get(position) : null;
	}

	// 返回唯一标识某个项的 id
	@Override
	public long getItemId(int position) {
		return position;
	}
}
