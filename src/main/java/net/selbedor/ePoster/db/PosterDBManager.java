/*
 * Records relay rows in tb_ePoster_relay and reads them back per user. Inserts go through a count
 * check on uId, and reads return either the rows as PosterBean objects or the largest crtTime.
 */
package net.selbedor.ePoster.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.ePoster.bean.PosterBean;

public class PosterDBManager extends DBManager {

	public PosterDBManager(Context ctx) {
		super(ctx);
	}

	// 新增转发记录
	public void insertNewPosterRelay(PosterBean poster){
		String where = "uId=?";
		String sql = "select count(_id) as cnt from tb_ePoster_relay where " + where;
		String[] whereArgs = {poster.uId+""};
		int cntRow = super.getRowCnt(sql,whereArgs);
		if(cntRow==0){ // 新增
			db.insert("tb_ePoster_relay","",poster.getInsertRelayCv());
		}
	}
	
	public void insertPosterRelayList(List<PosterBean> list){
		int listCnt=list.size();
		PosterBean poster;
		for (int i = 0; i < listCnt; i++) {
			poster=list.get(i);
			insertNewPosterRelay(poster);
		}
	}
	
	/**
	 * Copies uId, adId, crtTime and shoucang into a new bean for each row; no rows gives an empty
	 * list.
	 */
	public List<PosterBean> getPosterRelayList(int uId){
		List<PosterBean> posterList=new ArrayList<PosterBean>();
		String sql="select _id,uId,adId,crtTime,shoucang from tb_ePoster_relay where uId=?";
		String[] whereArgs={String.valueOf(uId)};
		Cursor c=super.queryTheCursor(sql, whereArgs);
		while(c.moveToNext()){
			PosterBean poster=new PosterBean();
			poster.uId=c.getInt(c.getColumnIndex("uId"));
			poster.adId=c.getString(c.getColumnIndex("adId"));
			poster.crtTime=c.getInt(c.getColumnIndex("crtTime"));
			poster.shoucang=c.getInt(c.getColumnIndex("shoucang"));
			posterList.add(poster);
		}
		c.close();
		return posterList;
	}
	
	public int getMaxCrtTime(int uId){
		int crtTime=0;
		String sql="select max(crtTime) as crtTime from tb_ePoster_relay where uid=?";
		String[] whereArgs={String.valueOf(uId)};
		Cursor c=super.queryTheCursor(sql , whereArgs);
		if(c.moveToNext()){
			crtTime=c.getInt(0);
		}
		c.close();
		return crtTime;
	}
	
	/**
	 * Runs the same max(crtTime) query as getMaxCrtTime, so both return the same value.
	 */
	public int getMaxShoucangTime(int uId){
		int crtTime=0;
		String sql="select max(crtTime) as crtTime from tb_ePoster_relay where uid=?";
		String[] whereArgs={String.valueOf(uId)};
		Cursor c=super.queryTheCursor(sql , whereArgs);
		if(c.moveToNext()){
			crtTime=c.getInt(0);
		}
		c.close();
		return crtTime;
	}
}
