/*
 * Shows the entries of a JSON array as rows, each either an indented text paragraph or an image,
 * chosen by the entry's msgType. Rows keep their views in a ViewHolder set as the view tag. The
 * count and items come straight from the array, and every item id is 0.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.util.ImageLoaderUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView信息适配器,准备好要显示的列表项
 */
public class ListViewMessageInfoAdapter extends android.widget.BaseAdapter {

	private Context _ctx = null;
	private JSONArray _jsonArray;

	class ViewHolder {
		ImageView imgMessage;
		TextView tvMessage;
	}

	public ListViewMessageInfoAdapter(Context ctx, JSONArray jsonArray) {
		_ctx = ctx;

		// The array must be non-null, because getCount calls length on it.
		_jsonArray = jsonArray;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			// 显示内容的框架
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.message_info_row, parent, false);
			holder.imgMessage = (ImageView) convertView.findViewById(R.id.imgMessage);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);

			// 设置属性
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A failure while reading an entry is only printed, which leaves the row as it was last
		// bound.
		try {
			JSONObject jsonObject = _jsonArray.getJSONObject(position);

			int msgType = jsonObject.getInt("msgType");

			// msgType 0 shows text and 1 shows an image; any other value leaves the row's
			// visibility as it was.
			if (msgType == 0) {
				// 文字消息
				holder.imgMessage.setVisibility(View.GONE);
				holder.tvMessage.setVisibility(View.VISIBLE);

				String message = jsonObject.getString("message");
				message = ("\u3000\u3000" + message).replace("\r\n", "\r\n\u3000\u3000");
				holder.tvMessage.setText(message);
			} else if (msgType == 1) {
				// 图片
				holder.imgMessage.setVisibility(View.VISIBLE);
				holder.tvMessage.setVisibility(View.GONE);

				String imgPath = jsonObject.getString("message");

				ImageLoaderUtil.loadImageView(imgPath, holder.imgMessage, 0, R.drawable.image_loading,
						R.drawable.image_failed_o);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// 返回 ListView 中数据的个数
	@Override
	public int getCount() {
		return _jsonArray.length();
	}

	// 返回某个指定项
	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// Returns null when the position is out of range, because the JSONException is caught.
			item = _jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}

	// 返回唯一标识某个项的 id
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
