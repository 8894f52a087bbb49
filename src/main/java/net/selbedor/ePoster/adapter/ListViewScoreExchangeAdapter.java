/*
 * Shows ExchangeBean records as exchange_list_row rows, each with the formatted exchanged score, a
 * date label and the record's creation date. The type passed to the constructor picks the label:
 * consumption date by default, exchange date for type_exchange.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.ExchangeBean;
import net.selbedor.ePoster.util.ScoreUtil;

public class ListViewScoreExchangeAdapter extends BaseAdapter<ExchangeBean> {
	/**
	 * 消费
	 */
	public static final int type_consume = 0;
	/**
	 * 兑换
	 */
	public static final int type_exchange = 1;
	/**
	 * Any value other than type_exchange gets the consumption label.
	 */
	private int _type = type_consume;
	
	private Context _context = null;
	public ListViewScoreExchangeAdapter(Context context,List<ExchangeBean> objects,int type){
		_context = context;
		_listObject = objects;
		_type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Replaced by the tagged holder when the row is recycled.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.exchange_list_row, parent,false);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			holder.tvExDateTitle = (TextView) convertView.findViewById(R.id.tvExDateTitle);
			holder.tvExDate = (TextView) convertView.findViewById(R.id.tvExDate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ExchangeBean exchange = null;
		if(_listObject != null){
			exchange = _listObject.get(position);
		}
		// The exchanged amount comes from telExScore and the date text from crtDate.
		double score = exchange.telExScore;
		String exDate = exchange.crtDate;
		holder.tvScore.setText(ScoreUtil.getScore(_context,score));
		String exDateTitle = _context.getString(R.string.tv_consume_date);
		if(_type == type_exchange){
			exDateTitle = _context.getString(R.string.tv_exchange_date);
		}
		holder.tvExDateTitle.setText(exDateTitle);
		holder.tvExDate.setText(exDate);
		return convertView;
	}
	@Override
	public long getItemId(int index) {
		// The row id is the record's id, or 0 when getItem returns null.
		ExchangeBean exchange = getItem(index);
		return exchange==null?0:exchange.id;
	}
		
	class ViewHolder{
		TextView tvScore;
		TextView tvExDateTitle;
		TextView tvExDate;
	}
	
}
