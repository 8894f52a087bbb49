/*
 * Shows a message overview list, one row per conversation or category, built on the generic base
 * adapter's list. getView picks the title and avatar by message type: types 0, 1 and 4 load the
 * sender's face, while types 2 and 3 use a fixed string and drawable. insertItems merges incoming
 * messages by type. getMaxId and getMaxDate scan every entry for the largest id and updDate. Item
 * ids are message ids.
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
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView信息适配器,准备好要显示的列表项
 */
public class ListViewMessageAdapter extends BaseAdapter<MessageBean> {
	private Context _ctx = null;
	private int _width = 0;

	class ViewHolder {
		ImageView imageViewFace;
		TextView tvUsername;
		TextView tvDateTime;
		TextView tvMessage;
		Button imgCount;// 显示新消息数
	}

	public ListViewMessageAdapter(Context ctx, List<MessageBean> objects, int width) {
		_ctx = ctx;
		_listObject = objects;
		if (_listObject != null) {
			// Drops type 2 entries with no new messages from the given list itself. The scan runs
			// backwards so each remove(i) shifts only entries that were already checked.
			for (int i = _listObject.size() - 1; i > -1; i--) {
				MessageBean cmsg = _listObject.get(i);
				int ctype = cmsg.type;
				int newCnt = cmsg.newCnt;
				if (ctype == 2 && newCnt == 0) {
					_listObject.remove(i);
				}
			}
		}
		_width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// For a width of 720, the avatar is 119 by 119 and the new-count badge is 720 / 16 - 1 =
		// 44 by 44.
		int imageWidth = _width / 6;
		if (convertView == null) {
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.message_list_row, parent, false);

			holder.imageViewFace = (ImageView) convertView.findViewById(R.id.imageViewFace);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
			holder.imgCount = (Button) convertView.findViewById(R.id.imgCount);

			// image设定
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth - 1, imageWidth - 1);
			params.addRule(RelativeLayout.CENTER_VERTICAL);// 头像垂直居中
			holder.imageViewFace.setLayoutParams(params);

			// newCnt设定
			imageWidth = _width / 16;
			params = new RelativeLayout.LayoutParams(imageWidth - 1, imageWidth - 1);
			holder.imgCount.setLayoutParams(params);

			// 设置属性
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取列表对应的数据
		MessageBean messageBean = null;
		if (_listObject != null) {
			messageBean = _listObject.get(position);
		}
		// 取出消息对应的数据
		String face = messageBean.sndUser.face;// 头像
		String nick = messageBean.sndUser.nick;// 用户昵称
		String remark = messageBean.sndUser.remark;// 备注名

		String crtDate = StringUtil.getDate2Week(messageBean.crtDate);// 获取显示用日期

		String message = messageBean.content;// 信息
		// content is read as JSON and its message field is shown; if parsing or the lookup fails,
		// the raw content is shown instead.
		try {
			JSONObject jsonMsg = new JSONObject(message);
			message = jsonMsg.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 设置显示名
		String username = nick;
		if (!"".equals(remark)) {
			username = remark;
		}

		int newCnt = messageBean.newCnt;
		if (newCnt == 0) {
			holder.imgCount.setVisibility(View.GONE);
		} else {
			holder.imgCount.setVisibility(View.VISIBLE);
		}

		// A type outside 0 to 4 leaves the avatar as the row last had it.
		int type = messageBean.type;
		if (type == 0) {
			// 发送消息类型
			ImageLoaderUtil.loadImageView(face, holder.imageViewFace, 360, R.drawable.face, R.drawable.face);
		} else if (type == 1) {
			// 接收消息类型
			ImageLoaderUtil.loadImageView(face, holder.imageViewFace, 360, R.drawable.face, R.drawable.face);
		} else if (type == 2) {
			// 新朋友
			username = _ctx.getString(R.string.tv_friend_new);
			int resId = R.drawable.jiahaoyou;
			holder.imageViewFace.setImageResource(resId);
		} else if (type == 3) {
			// 系统信息类型
			username = _ctx.getString(R.string.title_message_system);
			int resId = R.drawable.about_normal;
			holder.imageViewFace.setImageResource(resId);
		} else if (type == 4) {
			// 通知
			ImageLoaderUtil.loadImageView(face, holder.imageViewFace, 360, R.drawable.face, R.drawable.face);
		}

		holder.tvUsername.setText(username);
		holder.tvDateTime.setText(crtDate);
		holder.tvMessage.setText(message);

		String newCntStr = String.valueOf(newCnt);
		// Counts above 99 read 99+, so 150 shows 99+ while 99 shows 99.
		if (newCnt > 99) {
			newCntStr = "99+";
		}
		holder.imgCount.setText(newCntStr);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		MessageBean message = getItem(position);
		return message != null ? message.id : 0;
	}

	public void removeItem(MessageBean messageBean) {
		for (int i = getCount() - 1; i > -1; i--) {
			MessageBean cMessageBean = getItem(i);
			if (cMessageBean.id == messageBean.id) {
				// Matches by id, scanning from the end; removal is then done by List.remove of the
				// given object.
				this._listObject.remove(messageBean);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 增加或替换到列表中，当数据不为聊天数据，根据类型新建或替换出列表
	 */
	public void insertItems(List<MessageBean> list) {
		// This overload merges rather than inserting at an index, and it creates the list first if
		// it is null.
		if (_listObject == null) {
			_listObject = new ArrayList<MessageBean>();
		}
		for (int i = 0; i < list.size(); i++) {
			MessageBean msg = list.get(i);
			boolean needAdd = true;
			int type = msg.type;
			// Only the first entry of the same type is considered. For types 2 and 3, that entry
			// is removed and the new message is put at index 0, so [A type 0, S type 3] plus S' of
			// type 3 gives [S', A]. A type 2 message replaces the entry even when its newCnt is 0.
			for (int j = 0; j < _listObject.size(); j++) {
				MessageBean cmsg = _listObject.get(j);
				int ctype = cmsg.type;
				if (type == ctype) {
					// 新朋友、系统信息已存在时，先从列表中移除再添加到最上面，保证第一条是最新的
					if (type != 0 && type != 1) {
						if (type == 2) {
							// 第一条是最新的
							_listObject.remove(j);
							_listObject.add(0, msg);
							needAdd = false;
							break;
						} else if (type == 3) {
							// 第一条是最新的
							_listObject.remove(j);
							_listObject.add(0, msg);
							needAdd = false;
							break;
						}
					}
				}
			}
			// 聊天类型的消息不直接添加
			if (needAdd && type != 0 && type != 1) {
				// When no entry of its type exists, a type 2 message is appended only if newCnt is
				// above 0, and a type 3 message always is. Chat types 0 and 1, and any other type,
				// are never added here.
				if (type == 2) {
					// 判断是否有新消息
					int newCnt = msg.newCnt;
					if (newCnt > 0) {
						_listObject.add(msg);
					}
				} else if (type == 3) {
					_listObject.add(msg);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(int id) {
		for (int i = getCount() - 1; i > -1; i--) {
			MessageBean cMessage = getItem(i);
			if (cMessage.id == id) {
				this._listObject.remove(cMessage);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void updateItem(MessageBean message) {
		int id = message.id;
		for (int i = getCount() - 1; i > -1; i--) {
			MessageBean cMessage = getItem(i);
			if (cMessage.id == id) {
				// Replaces the match in place; a message that is not found is not added.
				this._listObject.set(i, message);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getMaxId() {
		int id = 0;
		if (_listObject != null) {
			// Overrides the base version, which reads only the first item, with a scan of all ids;
			// returns 0 when the list is empty or null.
			for (int i = 0; i < getCount(); i++) {
				MessageBean message = _listObject.get(i);
				if (message.id > id) {
					id = message.id;
				}
			}
		}
		return id;
	}

	public long getMaxDate() {
		// Returns 0 when the list is empty or null.
		long maxDate = 0;
		if (_listObject != null) {
			for (int i = 0; i < getCount(); i++) {
				MessageBean message = _listObject.get(i);
				if (message.updDate > maxDate) {
					maxDate = message.updDate;
				}
			}
		}
		return maxDate;
	}
}
