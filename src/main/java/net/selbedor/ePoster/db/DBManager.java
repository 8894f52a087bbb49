/*
 * Keeps one SQLite connection in static fields that every manager subclass shares: the first
 * constructor opens it through DBHelper, later ones reuse it, and closeDB drops the helper so the
 * next constructor opens it again.
 */
package net.selbedor.ePoster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

	private static DBHelper helper; // 所有管理类共用同一个helper和db
	public static SQLiteDatabase db;

	public DBManager(Context ctx) {
		if (helper == null) {
			helper = new DBHelper(ctx);
			db = helper.getWritableDatabase();
		}
	}
	
	public int deleteTable(String tabName){
		return db.delete(tabName, null, null);
	}
	
	/**
	 * Returns the first column of the first row, so sql must select a count; with no rows it
	 * returns 0.
	 */
	public int getRowCnt(String sql,String[] where){
		Cursor c=db.rawQuery(sql, where);
		int cnt=0;
		try{
			while(c.moveToNext()){
				cnt=c.getInt(0);
				break;
			}
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return cnt;
	}

	// 用于直接查询
	public Cursor queryTheCursor(String sql, String[] where) {
		return db.rawQuery(sql, where);
	}

	public void startTransaction() {
		db.beginTransaction(); // 开始事务
	}

	/**
	 * Always marks success before ending, so all work since startTransaction is committed.
	 */
	public void endTransaction() {
		db.setTransactionSuccessful(); // 设置事务标志位为成功
		db.endTransaction(); // 结束事务
	}

	/**
	 * Closes the shared connection; the next manager opens it again.
	 */
	public void closeDB() {
		db.close();
		helper.close();
		helper = null;
	}
}
