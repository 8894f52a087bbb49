/*
 * Binds exchange entries to rows that show a name, a score formatted by ScoreUtil and an exchange
 * button. Inflated rows keep their child views in a ViewHolder set as the view tag, so recycled
 * rows skip the lookups. A button click hands that row's bean to the activity interface through
 * listViewBtnClick, and item ids are simply positions.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.ExChangeListBean;
import net.selbedor.ePoster.util.ScoreUtil;

/**
 * ListView信息适配器,准备好要显示的列表项
 */
public class ListViewExchangeTypeAdapter extends android.widget.BaseAdapter {
	private ActivityInterface _activityInterface = null;
	private List<ExChangeListBean> _listObject = null;
	private Context _ctx = null;

	class ViewHolder {
		TextView exName;
		TextView exScore;
		Button btnExchange;
	}

	/**
	 * The interface must be non-null, because its context is read here and later used for
	 * inflation and score formatting.
	 */
	public ListViewExchangeTypeAdapter(ActivityInterface activityInterface, List<ExChangeListBean> objects) {
		_activityInterface = activityInterface;
		_ctx = _activityInterface.getContext();
		_listObject = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// 显示内容的框架
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.exchange_type_row, parent, false);

			holder.exName = (TextView) convertView.findViewById(R.id.exName);
			holder.exScore = (TextView) convertView.findViewById(R.id.exScore);
			holder.btnExchange = (Button) convertView.findViewById(R.id.btnExchange);

			// 设置属性
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取列表对应的数据
		if (_listObject != null) {
			final ExChangeListBean exChangeList = _listObject.get(position);
			// exName,exScore,显示具体数据
			holder.exName.setText(exChangeList.exName);
			holder.exScore.setText(ScoreUtil.getScore(_ctx,exChangeList.exScore));

			// The listener is replaced on every bind, so a recycled row's button reports the bean
			// it now shows rather than an earlier one.
			holder.btnExchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_activityInterface.listViewBtnClick(exChangeList);
				}
			});
		}

		return convertView;
	}

	// 返回 ListView 中数据的个数
	@Override
	public int getCount() {
		return _listObject != null ? _listObject.size() : 0;
	}

	// 返回某个指定项
	@Override
	public ExChangeListBean getItem(int position) {
		// A position outside the list throws from List.get.
		return _listObject != null ? _listObject.get(position) : null;
	}

	// 返回唯一标识某个项的 id
	@Override
	public long getItemId(int position) {
		return position;
	}
}
