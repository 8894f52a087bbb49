/*
 * Lists MessageContentBean items as message rows with an avatar, a title, a week-style date and a
 * one-line preview parsed from the message JSON. getView decodes the first element of the
 * message's JSON array. It shows that element's text for msgType 0, a picture placeholder for
 * msgType 1 and nothing for other types. The id-based methods remove or replace entries in the
 * inherited _listObject and notify the ListView afterwards. getMaxId and getMinId scan every entry
 * rather than relying on order.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.util.StringUtil;
import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.MessageContentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewSystemMessageAdapter extends BaseAdapter<MessageContentBean>{
	private Context _context = null;
	private int _width = 0;
	
	public ListViewSystemMessageAdapter(Context context,List<MessageContentBean> objects,int width){
		_context = context;
		_listObject = objects;
		_width = width;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// The avatar is a square of a sixth of the width minus one pixel, and the count badge a
		// sixteenth: _width 720 gives 119 and 44.
		int imageWidth = _width/6;
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.message_list_row, parent,false);
			holder.imageViewFace = (ImageView) convertView.findViewById(R.id.imageViewFace);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
			holder.imgCount = (Button) convertView.findViewById(R.id.imgCount);
			RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams(imageWidth-1, imageWidth-1);
			faceParams.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.imageViewFace.setLayoutParams(faceParams);
			// imageWidth is reused for the badge size; both sizes are applied only when a row is
			// inflated.
			imageWidth = _width/16;
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(imageWidth-1, imageWidth-1);
			holder.imgCount.setLayoutParams(countParams);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MessageContentBean messageBean = null;
		if(_listObject != null){
			messageBean = _listObject.get(position);
		}
		String title = messageBean.title;
		String crtDate = messageBean.crtDate;
		// The raw creation date is turned into week-style text by StringUtil before display.
		crtDate=StringUtil.getDate2Week(crtDate);
		String message = messageBean.message;
		try {
			// Only the first object of the array is read. If the text is not a JSON array, or
			// lacks msgType or message, the caught exception leaves message as the raw text.
			JSONObject jsonMsg  = new JSONArray(message).getJSONObject(0);
			if(jsonMsg.getInt("msgType") ==0){
				message = jsonMsg.getString("message");
			}else if(jsonMsg.getInt("msgType")==1){
				message = "[图片]";
			}else{
				message = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The badge is hidden and reset to "0" on every bind, so a recycled row never shows an old
		// count.
		holder.imgCount.setVisibility(View.GONE);
		holder.tvUsername.setText(title);
		holder.tvDateTime.setText(crtDate);
		holder.tvMessage.setText(message);
		holder.imgCount.setText("0");
		return convertView;
	}

	@Override
	public long getItemId(int index) {
		// The row id is the message's id, or 0 when getItem returns null.
		MessageContentBean message = getItem(index);
		return message==null?0:message.id;
	}
	public void removeItem(MessageContentBean messageBean) {
		// Scans from the end for a same-id entry; the removal itself goes through the passed
		// object, not the found one.
		for(int i=getCount()-1;i>-1;i--){
			MessageContentBean cMessageBean = getItem(i);
			if(cMessageBean.id == messageBean.id){
				_listObject.remove(messageBean);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	public void insertItems(List<MessageContentBean> list){
		if(_listObject == null){
			_listObject = new ArrayList<MessageContentBean>();
		}
		int i;
		// For each incoming message of type 2, the first existing type-2 entry is removed.
		// Messages of other types leave the list unchanged.
		for(i=0;i<list.size();i++){
			MessageContentBean msg = list.get(i);
			int type = msg.type;
			for(int j=0;j<_listObject.size();j++){
				MessageContentBean cmsg = _listObject.get(j);
				int ctype = cmsg.type;
				// an existing message of type 2 is replaced by one of the same type
				if(type == ctype && type == 2){
					_listObject.remove(j);
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	public void removeItem(int id) {
		// Scanning from the end removes the last entry with that id; notifies even when none
		// matched.
		for(int i=getCount()-1;i>-1;i--){
			MessageContentBean cMessage = getItem(i);
			if(cMessage.id == id){
				_listObject.remove(cMessage);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	public void updateItem(MessageContentBean message) {
		int id = message.id;
		
		// Replaces the matching entry at its index, so its position in the list is kept.
		for(int i=getCount()-1;i>-1;i--){
			MessageContentBean cMessage = getItem(i);
			if(cMessage.id == id){
				_listObject.set(i, message);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * 获取最大ID
	 */
	@Override
	public int getMaxId(){
		int id=0;
		if(_listObject!=null){
			// Starting from 0, the result is 0 for an empty or null list.
			for(int i=0;i<getCount();i++){
				MessageContentBean message = _listObject.get(i);
				if(message.id>id){
					id = message.id;
				}
			}
		}
		return id;
	}
	/**
	 * 获取最小ID
	 */
	@Override
	public int getMinId(){
		int id=0;
		if(_listObject!=null){
			// The first entry seeds the minimum through the id == 0 check, and smaller ids then
			// replace it: ids 8, 3, 6 give 3. An empty list gives 0.
			for(int i=0;i<getCount();i++){
				MessageContentBean message = _listObject.get(i);
				if(id == 0){
					id = message.id;
				}
				if(message.id<id){
					id = message.id;
				}
			}
		}
		return id;
	}
	public long getMaxDate() {
		return 0;
	}
	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	class ViewHolder{
		ImageView imageViewFace;
		TextView tvUsername;
		TextView tvDateTime;
		TextView tvMessage;
		Button imgCount;
	}

}
