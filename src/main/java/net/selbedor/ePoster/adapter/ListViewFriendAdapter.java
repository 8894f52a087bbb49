/*
 * Lists friends and pending friend requests, built on the generic base adapter's list. Each row
 * shows an avatar loaded by ImageLoaderUtil and a display name. A row with a nonzero requestId is
 * a request: it shows the validation text, an icon for the request type, and a pass button that
 * hands the bean to the activity interface. Item ids are request ids. addItems, updateItem and
 * removeItem(int) match entries by fId, while removeItem(UserBean) matches by requestId, and each
 * ends with notifyDataSetChanged.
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

import java.util.List;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;

/**
 * ListView信息适配器,准备好要显示的列表项
 */
public class ListViewFriendAdapter extends BaseAdapter<UserBean> {
	private ActivityInterface _activityInterface = null;
	/**
	 * Width used to size the row images: the avatar is a sixth of it and the request icon a
	 * twelfth, each minus one pixel.
	 */
	private int _width = 0;

	private Context _ctx = null;

	class ViewHolder {
		ImageView imageViewFace;
		TextView tvUsername;
		TextView tvSign;
		ImageView requestType;
		Button btnPass;
	}

	public ListViewFriendAdapter(ActivityInterface ac, List<UserBean> objects, int width) {
		_activityInterface = ac;
		_listObject = objects;
		_width = width;
		_ctx = ac.getContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// For a width of 720, the avatar is 119 by 119 and the request icon 59 by 59; these sizes
		// are set only when a row is inflated.
		int imageWidth = _width / 6;
		if (convertView == null) {
			// 显示内容的框架
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.friend_list_row, parent, false);

			holder.imageViewFace = (ImageView) convertView.findViewById(R.id.imageViewFace);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvSign = (TextView) convertView.findViewById(R.id.tvSign);
			holder.requestType = (ImageView) convertView.findViewById(R.id.requestType);
			holder.btnPass = (Button) convertView.findViewById(R.id.btnPass);

			// image设定
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth - 1, imageWidth - 1);
			params.addRule(RelativeLayout.CENTER_VERTICAL);// 头像垂直居中
			holder.imageViewFace.setLayoutParams(params);

			// requestType设定
			imageWidth = _width / 12;
			params = new RelativeLayout.LayoutParams(imageWidth - 1, imageWidth - 1);
			holder.requestType.setLayoutParams(params);

			// 设置属性
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取列表对应的数据
		if (_listObject != null) {
			final UserBean userBean = _listObject.get(position);

			// 取出用户对应的数据
			String nick = userBean.nick;// 用户昵称
			String remark = userBean.remark;
			String sign = userBean.sign;
			String username = nick;
			// Only an empty remark falls back to the nick; a null remark is kept as the name.
			if (!"".equals(remark)) {
				username = remark;
			}
			int requestId = userBean.requestId;
			// requestId 0 marks a plain friend, so the request icon and pass button are hidden and
			// the sign is shown. Visibility is set on both branches so that a recycled row drops
			// the previous row's state.
			if (requestId == 0) {
				holder.requestType.setVisibility(View.GONE);
				holder.btnPass.setVisibility(View.GONE);
			} else {
				int resId = 0;
				if (userBean.requestType == 0) {
					resId = R.drawable.ro;
				} else {
					resId = R.drawable.ri;
				}
				// Request rows show validInfo in place of the sign.
				sign = userBean.validInfo;
				holder.requestType.setImageResource(resId);
				holder.requestType.setVisibility(View.VISIBLE);
				holder.btnPass.setVisibility(View.VISIBLE);
			}

			String face = userBean.face;// 头像

			ImageLoaderUtil.loadImageView(face, holder.imageViewFace, 360, R.drawable.face, R.drawable.face);
			holder.tvUsername.setText(username);
			holder.tvSign.setText(sign);
			holder.btnPass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_activityInterface.listViewBtnClick(userBean);
				}
			});

		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Plain friends all have id 0, and the inherited getMaxId and getMinId return the first
		// and last requestId.
		UserBean user = getItem(position);
		return user != null ? user.requestId : 0;
	}

	/**
	 * 列表项目追加，优先判断是否存在，存在则取代原位置的，否则新增
	 */
	@Override
	public void addItems(List<UserBean> users) {
		// Incoming users are walked from last to first. A user whose fId is already listed
		// replaces that entry in place, and any other user is appended. New users therefore end up
		// in reverse input order: for new users [A, B], the list gains B then A. The size is
		// re-read for each user, so users appended earlier in this call are matched too.
		int userCnt = users.size();
		for (int i = userCnt - 1; i > -1; i--) {
			UserBean userBean = users.get(i);
			// Unlike the base addItems, this method creates no list, so _listObject must already
			// be non-null.
			int oriCnt = _listObject.size();
			boolean needAdd = true;
			for (int j = 0; j < oriCnt; j++) {
				UserBean user = _listObject.get(j);
				if (user.fId == userBean.fId) {
					_listObject.remove(user);
					_listObject.add(j, userBean);
					needAdd = false;
					break;
				}
			}
			if (needAdd) {
				_listObject.add(userBean);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 移除指定用户
	 * 
	 * @param user
	 */
	public void removeItem(UserBean user) {
		// Scans from the end and stops at the first entry whose requestId matches; removal is then
		// done by List.remove of the given object.
		for (int i = getCount() - 1; i > -1; i--) {
			UserBean cuser = getItem(i);
			if (cuser.requestId == user.requestId) {
				this._listObject.remove(user);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 通过fId，移除申请信息
	 * 
	 * @param fId
	 */
	public void removeItem(int fId) {
		for (int i = getCount() - 1; i > -1; i--) {
			UserBean cuser = getItem(i);
			if (cuser.fId == fId) {
				this._listObject.remove(cuser);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void updateItem(UserBean friend) {
		int fId = friend.fId;
		for (int i = getCount() - 1; i > -1; i--) {
			UserBean cuser = getItem(i);
			if (cuser.fId == fId) {
				// Replaces the match in place and keeps its position; a friend that is not found
				// is not added.
				this._listObject.set(i, friend);
				break;
			}
		}
		notifyDataSetChanged();
	}
}
