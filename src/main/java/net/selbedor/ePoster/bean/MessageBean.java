package net.selbedor.ePoster.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * One conversation summary row of tb_message: the latest message of a type between a sender and
 * the receiver, with the receiver's unread count.
 */
public class MessageBean {

	public int			id			= 0;
	/**
	 * 0 sent, 1 received, 2 new friend requests, 3 system messages, 4 notice.
	 */
	public int			type		= 0;
	public UserBean		sndUser		= new UserBean();
	public UserBean		rcvUser		= new UserBean();
	/**
	 * Text, or JSON with a "message" field.
	 */
	public String		content		= "";
	public int			isRead		= 0;
	/**
	 * yyyy-MM-dd HH:mm...
	 */
	public String		crtDate		= "";
	public int			readDate	= 0;
	public int			isTop		= 0;
	/**
	 * Server timestamp of the latest message, sent back as maxDate.
	 */
	public long			updDate		= 0L;
	public int			newCnt		= 0;
	public int			flag		= 0;

	/**
	 * One element of getAllMessage's data, keyed like the tb_message columns. A missing key stops
	 * parsing there and leaves the rest at their defaults.
	 */
	public MessageBean(JSONObject json) {
		try {
			id = json.getInt("id");
			// The flat sId/sFace/sUsername/sNick keys fill sndUser, and the r keys fill rcvUser.
			// The same names serve as the table columns.
			sndUser.uId = json.getInt("sId");
			sndUser.face = json.getString("sFace");
			sndUser.userName = json.getString("sUsername");
			sndUser.nick = json.getString("sNick");
			rcvUser.uId = json.getInt("rId");
			rcvUser.face = json.getString("rFace");
			rcvUser.userName = json.getString("rUsername");
			rcvUser.nick = json.getString("rNick");
			type = json.getInt("type");
			content = json.getString("content");
			isRead = json.getInt("isRead");
			crtDate = json.getString("crtDate");
			readDate = json.getInt("readDate");
			isTop = json.getInt("isTop");
			// getLong keeps the full timestamp. getInt would cut off values beyond the int range.
			updDate = json.getLong("updDate");
			newCnt = json.getInt("newCnt");
			flag = json.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tb_message row of the receiver rId.
	 */
	public MessageBean(int rId, Cursor c) {
		// The cursor must already stand on a row and include every column read here.
		// getColumnIndex gives -1 for an absent column.
		id = c.getInt(c.getColumnIndex("id"));
		sndUser.uId = c.getInt(c.getColumnIndex("sId"));
		sndUser.face = c.getString(c.getColumnIndex("sFace"));
		sndUser.userName = c.getString(c.getColumnIndex("sUsername"));
		sndUser.nick = c.getString(c.getColumnIndex("sNick"));
		// The receiver id comes from the argument, and the row's rId column is not read.
		rcvUser.uId = rId;
		rcvUser.face = c.getString(c.getColumnIndex("rFace"));
		rcvUser.userName = c.getString(c.getColumnIndex("rUsername"));
		rcvUser.nick = c.getString(c.getColumnIndex("rNick"));
		type = c.getInt(c.getColumnIndex("type"));
		content = c.getString(c.getColumnIndex("content"));
		isRead = c.getInt(c.getColumnIndex("isRead"));
		crtDate = c.getString(c.getColumnIndex("crtDate"));
		readDate = c.getInt(c.getColumnIndex("readDate"));
		isTop = c.getInt(c.getColumnIndex("isTop"));
		updDate = c.getLong(c.getColumnIndex("updDate"));
		newCnt = c.getInt(c.getColumnIndex("newCnt"));
		flag = c.getInt(c.getColumnIndex("flag"));
	}

	public ContentValues getInsertCv() {
		// This is the update set plus type, so a new row carries every column.
		ContentValues cv = getUpdateCv();
		cv.put("type", type);
		return cv;
	}

	/**
	 * Every column but type, which is part of the key the row is found by.
	 */
	public ContentValues getUpdateCv() {
		ContentValues cv = new ContentValues();
		// id and the counters are included, so an update overwrites newCnt and isRead with this
		// bean's values.
		cv.put("id", id);
		cv.put("sId", sndUser.uId);
		cv.put("sFace", sndUser.face);
		cv.put("sUsername", sndUser.userName);
		cv.put("sNick", sndUser.nick);
		cv.put("rId", rcvUser.uId);
		cv.put("rFace", rcvUser.face);
		cv.put("rUsername", rcvUser.userName);
		cv.put("rNick", rcvUser.nick);
		cv.put("content", content);
		cv.put("isRead", isRead);
		cv.put("crtDate", crtDate);
		cv.put("readDate", readDate);
		cv.put("isTop", isTop);
		cv.put("updDate", updDate);
		cv.put("newCnt", newCnt);
		cv.put("flag", flag);
		return cv;
	}
}
