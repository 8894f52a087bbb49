/*
 * Stores one summary row per message type in tb_message and reads them back for a receiver. Each
 * insert counts the rows that match the type's key, then inserts when there are none or updates
 * all of them otherwise. Reads give the sorted list, the newest updDate and the summed newCnt, and
 * updateNewCnt clears a counter.
 */
package net.selbedor.ePoster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.ePoster.bean.MessageBean;

public class MessageDBManager extends DBManager {

	public MessageDBManager(Context ctx) {
		super(ctx);
	}

	/**
	 * Upserts each message in order through the single-message method, with no transaction of its
	 * own; an empty list writes nothing.
	 */
	public void insertNewMessage(List<MessageBean> list){
		int len=list.size();
		MessageBean message;
		for(int i=0;i<len;i++){
			message=list.get(i);
			this.insertNewMessage(message);
		}
	}
	
	/**
	 * Returns the inserted row id (-1 if the insert fails) or the number of rows updated. Types 0,
	 * 1 and 4 match on receiver and type, e.g. rId 7 and type 0 give args ["7","0"]; types 2, 3
	 * and any other value match on type alone, so an update changes every row of that type
	 * whatever its rId.
	 */
	public int insertNewMessage(MessageBean message) {
		String tabName = "tb_message";
		String where=" type=?";
		int rId=message.rcvUser.uId;
		int type = message.type;
		String[] whereArgs={String.valueOf(type)};
		// 类型2、3只按类型匹配，其余类型按接收人和类型匹配
		if (type == 0) {
			where=" rId=? and type=?";
			whereArgs=(rId + "," + type).split(",");
		}else if(type==1){
			where=" rId=? and type=?";
			whereArgs=(rId + "," + type).split(",");
		}else if(type==2){
			where=" type=? ";
			whereArgs=(type+"").split(",");
		}else if(type==3){
			where=" type=? ";
			whereArgs=(type+"").split(",");
		}else if(type==4){
			where=" rId=? and type=?";
			whereArgs=(rId + "," + type).split(",");
			
		}
		String sql = "select count(id) from tb_message where "+where;
		int cntRow = super.getRowCnt(sql,whereArgs);
		long rowId = 0;
		if (cntRow == 0) {
			rowId = db.insert(tabName, "", message.getInsertCv());
		} else if(cntRow>0){
			rowId=db.update(tabName, message.getUpdateCv(), where, whereArgs);
		}
		return (int)rowId;
	} 
	
	/**
	 * Unions one select per type, 0 to 4, for this receiver, sorts the whole result by updDate
	 * with the newest first, and keeps only beans whose id is above 0.
	 */
	public List<MessageBean> getMessageList(int rId,long beforeUpdDate){
		String fields="newCnt,_id,id,sId,sFace,sUsername,sNick,rId,rFace,rUsername,rNick,type,content,isRead,crtDate,readDate,isTop,updDate,flag";
		String tabName="tb_message";
		String sql = "select "+fields+" from "+tabName+" ";
		sql+=" where type=0 and rId=" + rId;
		sql+= " union all ";
		sql+="select "+fields+" from "+tabName+" ";
		sql += " where type=1 and rId=" + rId;
		sql+= " union all ";
		sql+="select "+fields+" from "+tabName+" ";
		sql += " where type=2 and rId=" + rId;
		sql+= " union all ";
		sql+="select "+fields+" from "+tabName+" ";
		sql += " where type=3 and rId=" + rId;
		sql+= " union all ";
		sql+="select "+fields+" from "+tabName+" ";
		sql += " where type=4 and rId=" + rId;
		
		sql +=" order by updDate desc";
		Cursor c = super.queryTheCursor(sql, null);
		List<MessageBean> list = new ArrayList<MessageBean>();
		while (c.moveToNext()) {
			MessageBean msg = new MessageBean(rId, c);
			if (msg.id > 0) {
				list.add(msg);
			}
		}
		c.close();
		return list;
	} 
	
	public long getMaxUpdDate(int rId) {
		long maxUpdDate = 0;
		String sql = "select max(updDate) as updDate from tb_message where rId=? ";
		String[] where = { rId + "" };
		Cursor c = super.queryTheCursor(sql, where);
		while (c.moveToNext()) {
			maxUpdDate = c.getLong(c.getColumnIndex("updDate"));
		}
		c.close();
		return maxUpdDate;
	}
	
	/**
	 * Adds newCnt over every type for this receiver.
	 */
	public int getNewCnt(int rId) {
		int newCnt = 0;
		String sql = "select sum(newCnt) as newCnt from tb_message where rId=? ";
		String[] where = { rId + "" };
		Cursor c = super.queryTheCursor(sql, where);
		while (c.moveToNext()) {
			newCnt = c.getInt(c.getColumnIndex("newCnt"));
		}
		c.close();
		return newCnt;
	}
	
	/**
	 * Sets newCnt to 0 on the rows for this receiver and type and returns how many rows changed.
	 */
	public int updateNewCnt(int rId,int type){
		String tabName="tb_message";
		ContentValues cv=new ContentValues();
		cv.put("newCnt",0);
		String where="rId=? and type=?";
		String[] whereArgs={rId+"",type+""};
		return db.update(tabName, cv, where, whereArgs);
	}
	
}
