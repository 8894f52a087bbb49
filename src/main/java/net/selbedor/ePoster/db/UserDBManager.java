/*
 * Keeps user profiles in tb_user, keyed by uId, and friend rows in tb_user_friend, keyed by the
 * uId and fId pair. Writes count the matching rows first and then insert or update. Reads build
 * UserBean objects from cursors, passing true for tb_user rows and false for friend rows, and
 * return a bare new UserBean or an empty list when nothing matches.
 */
package net.selbedor.ePoster.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.ePoster.bean.UserBean;

public class UserDBManager extends DBManager {

	public UserDBManager(Context ctx) {
		super(ctx);
	}

	// 新增或更新用户
	public void createNewUser(UserBean user) {
		String where = "uId=?";
		String sql = "select count(_id) as cnt from tb_user where " + where;
		String[] whereArgs = { user.uId + "" };
		int cntRow = super.getRowCnt(sql, whereArgs);
		if (cntRow == 0) { // 新增
			db.insert("tb_user", "", user.getInsertUserCv());
		} else { // 更新
			db.update("tb_user", user.getUpdateUserCv(), where,
					whereArgs);
		}
	}
	
	/**
	 * The delete uses the uId argument while each insert uses the bean's own uId, so they touch
	 * the same rows only when these agree; with no transaction, a failure partway through the list
	 * leaves the delete and the earlier inserts in place.
	 */
	public void addFriends(boolean isDeleteBefore,int uId,List<UserBean> list) {
		if (isDeleteBefore) {
			String tabName ="tb_user_friend";
			String where=" uId=? ";
			String[] whereArgs={String.valueOf(uId)};
			db.delete(tabName, where, whereArgs);
		}
		int len = list.size();
		UserBean user;
		for (int i = 0; i < len; i++) {
			user = list.get(i);
			this.insertFriend(user);
		}
	}
	
	/**
	 * Returns the new row id (-1 on a failed insert) or the count of rows updated.
	 */
	public long insertFriend(UserBean user) {
		String where = "uId=? and fId=?";
		String sql = "select count(_id) as cnt from tb_user_friend where "
				+ where;
		String[] whereArgs = { user.uId + "" ,user.fId+""};
		int cntRow = super.getRowCnt(sql, whereArgs);
		long rowId = 0;
		if (cntRow == 0) { // 新增
			rowId = db.insert("tb_user_friend", "", user.getInsertFriendCv());
		} else { // 更新
			rowId = db.update("tb_user_friend", user.getUpdateFriendCv(),
					where, whereArgs);
		}
		return rowId;
	}

	// 按用户编号读取用户信息
	public UserBean getUserInfo(int uId) {
		UserBean user = new UserBean();
		String field = "_id,uId,header,face,pId,cId,cityCode,province,city,userName,nick,sign,phone,QQ,email,xingming,birthday,sex,shouru,hangye,xueli,referee,maxFriendCnt,curFriendCnt,refereeCnt,crtDate,totalScore,curScore,curQuan,csScore,tgScore,jsScore,exScore,relayTimes,csTimes,exTimes,lastScoreDate,flag,hongbao,wechat,jifen";
		String sql = "select " + field + " from tb_user where uId=" + uId;
		Cursor c = super.queryTheCursor(sql, null);
		while (c.moveToNext()) {
			user = new UserBean(c, true);
		}
		c.close();
		return user;
	}

	/**
	 * Writes only the values from getUpdateUserScoreCv and returns 0 when no row has this uId.
	 */
	public int updateUserScoreInfo(UserBean user) {
		String where = "uId=?";
		String[] whereArgs = { user.uId + "" };
		return db.update("tb_user", user.getUpdateUserScoreCv(),
				where, whereArgs);
	}

	public int updateUserFriendInfo(UserBean friend) {
		String where = "uId=? and fId=?";
		String[] whereArgs = { friend.uId + "", friend.fId + "" };
		return db.update("tb_user_friend",
				friend.getUpdateFriendInfoCv(), where, whereArgs);
	}

	/**
	 * username matches the userName column because SQLite column names are case-insensitive.
	 */
	public ArrayList<UserBean> getAllFriends(int uId) {
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		String fields = "_id,uId,fId,header,face,pId,cId,cityCode,province,city,username,nick,sign,birthday,sex,hangye,relayTimes,viewTimes,viewScores,lastScoreDate,type,shDate,flag,remark";
		String sql = "select " + fields + " from tb_user_friend where uId="
				+ uId;
		Cursor c = super.queryTheCursor(sql, null);
		UserBean user;
		while (c.moveToNext()) {
			user = new UserBean(c, false);
			list.add(user);
		}
		c.close();
		return list;
	}
	
	/**
	 * A type of 0 or less skips the type filter and returns every friend, the same as
	 * getAllFriends.
	 */
	public ArrayList<UserBean> getFriendsByType(int uId,int type){
		ArrayList<UserBean> userList=new ArrayList<UserBean>();
		String fields = "_id,uId,fId,header,face,pId,cId,cityCode,province,city,username,nick,sign,birthday,sex,hangye,relayTimes,viewTimes,viewScores,lastScoreDate,type,shDate,flag,remark";
		String sql = "select " + fields + " from tb_user_friend where uId="+ uId;
		if(type>0){
			sql+=" and type="+type;
		}
		Cursor c = super.queryTheCursor(sql, null);
		UserBean user;
		while (c.moveToNext()) {
			user = new UserBean(c, false);
			userList.add(user);
		}
		c.close();
		return userList; 
	}
	
	/**
	 * Returns a default UserBean when no row has this pair.
	 */
	public UserBean getUserFriendById(int uId,int fId){
		UserBean user=new UserBean();
		String fields = "_id,uId,fId,header,face,pId,cId,cityCode,province,city,username,nick,sign,birthday,sex,hangye,relayTimes,viewTimes,viewScores,lastScoreDate,type,shDate,flag,remark";
		String sql = "select " + fields + " from tb_user_friend where uId="	+ uId + " and fId="+fId;
		Cursor c = super.queryTheCursor(sql, null);
		while (c.moveToNext()) {
			user = new UserBean(c, false);
		}
		c.close();
		return user;
	}
	
	public int deleteFriend(int uId,int fId){
		String tabName="tb_user_friend";
		String where=" uId=? and fId=?";
		String[] whereArgs={uId+"",fId+""};
		return db.delete(tabName, where, whereArgs);
	}

	// 该好友是否存在
	public boolean chkFriendExist(int uId, int fId) {
		String sql = "select count(_id) as cnt from tb_user_friend where uId=? and fId=?";
		String[] where = { uId + "", fId + "" };
		int cntRow = super.getRowCnt(sql, where);
		return cntRow != 0;
	}

	// 获取最后的shDate
	public long getLastFriendTime(int uId) {
		long lastTime = 0;
		String sql = "select max(shDate) as shDate from tb_user_friend where uId=? ";
		String[] where = { uId + "" };
		Cursor c = super.queryTheCursor(sql, where);
		while (c.moveToNext()) {
			lastTime = c.getLong(c.getColumnIndex("shDate"));
		}
		c.close();
		return lastTime;
	}
	
}
