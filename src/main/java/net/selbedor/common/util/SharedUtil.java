/*
 * Static store over the private preferences file "jkApp", built lazily on the first call by the
 * private constructor. Typed reads and writes pick the SharedPreferences call from a TYPE_
 * constant, and TYPE_BEAN objects are stored as Base64 text of their Java serialization. The
 * validate-code helpers keep "<millis>,<count>" under key "validate". With it they count
 * verification-code requests per day, enforce a 100-second cooldown and report seconds left.
 */
package net.selbedor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.selbedor.common.args.ComArgs;

import org.apache.commons.codec.binary.Base64;

public class SharedUtil {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_BOOLEAN = 2;
	/**
	 * Values of this type are stored and read with putLong and getLong, so they are Long, not
	 * Double.
	 */
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_BEAN = 4;
	
	/**
	 * Shared by every call; the first caller's context opens the file, and later contexts are
	 * ignored.
	 */
	private static SharedPreferences sharedPrefrences;
	private static SharedPreferences.Editor editor;
	/**
	 * Exists only to fill the two static fields; the new instance is discarded.
	 */
	private SharedUtil(Context context) {
		sharedPrefrences = context.getSharedPreferences("jkApp", Context.MODE_PRIVATE);
		editor = sharedPrefrences.edit();
		editor.commit();
		sharedPrefrences.getAll();
	}
	
	public static Object getShareDate(Context context, String key, int type) {
		if(sharedPrefrences==null) {
			new SharedUtil(context);
		}
		Object value = null;
		if(type==TYPE_STRING) {
			// Defaults for missing keys are "", 0, false and 0L; an unknown type returns null.
			value = sharedPrefrences.getString(key, "");
		}
		else if(type==TYPE_INTEGER)
		{
			value = sharedPrefrences.getInt(key, 0);
		}
		else if(type==TYPE_BOOLEAN)
		{
			value = sharedPrefrences.getBoolean(key, false);
		}
		else if(type==TYPE_DOUBLE)
		{
			value = sharedPrefrences.getLong(key, 0);
		}
		else if(type==TYPE_BEAN) {
			try {
				// A missing key gives "" and no bytes, so ObjectInputStream throws, the catch
				// runs, and null is returned.
				String beanBase64 = sharedPrefrences.getString(key, "");
				byte[] base64Bytes = Base64.decodeBase64(beanBase64.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				value = ois.readObject();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static void setShareDate(Context context, String key, Object object, int type) {
		if(sharedPrefrences==null) {
			new SharedUtil(context);
		}
		// The object must be exactly the boxed type of its TYPE_ constant or the cast throws.
		if(type==TYPE_STRING)
		{
			editor.putString(key, (String) object);
		}
		else if(type==TYPE_INTEGER)
		{
			editor.putInt(key, (Integer) object);
		}
		else if(type==TYPE_BOOLEAN)
		{
			editor.putBoolean(key, (Boolean) object);
		}
		else if(type==TYPE_DOUBLE)
		{
			editor.putLong(key, (Long) object);
		}
		else if(type==TYPE_BEAN) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(object);
				// encodeBase64 without chunking gives a single line with no line breaks.
				String beanBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
				editor.putString(key, beanBase64);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Synchronous commit, run even when serialization failed and nothing was put.
		editor.commit();
	}
	
	/**
	 * type is ignored; the key is removed whatever its type.
	 */
	public static void clearDate(Context context, String key, int type) {
		if(sharedPrefrences==null) {
			new SharedUtil(context);
		}
		editor.remove(key);
		editor.commit();
	}

	/**
	 * A stored "X,2" from today becomes "<now>,3"; one from an earlier day becomes "<now>,1". The
	 * timestamp is always reset to now.
	 */
	public static void writeValidateCodeTimes(Context context) {
		String validate = (String)SharedUtil.getShareDate(context, "validate", SharedUtil.TYPE_STRING);
		int times = 1;
		if(!"".equals(validate)) {
			int pos = validate.indexOf(",");
			// A stored value with no comma makes indexOf return -1, and this substring throws.
			String dateStr = validate.substring(0, pos);
			long datetime = Long.parseLong(dateStr);
			String timesStr = validate.substring(pos+1);
			boolean isToday = StringUtil.isToday(datetime);
			if(isToday) {
				times = Integer.parseInt(timesStr) + 1;
			}
		}

		SharedUtil.setShareDate(context, "validate", System.currentTimeMillis() + "," + times, SharedUtil.TYPE_STRING);
	}

	/**
	 * 0 when nothing is stored or the stored time is not today.
	 */
	public static int getValidateCodeTimes(Context context) {
		String validate = (String)SharedUtil.getShareDate(context, "validate", SharedUtil.TYPE_STRING);
		int times = 0;
		if(!"".equals(validate)) {
			int pos = validate.indexOf(",");
			String dateStr = validate.substring(0, pos);
			long datetime = Long.parseLong(dateStr);
			boolean isToday = StringUtil.isToday(datetime);
			if(isToday) {
				times = Integer.parseInt(validate.substring(pos + 1));
			}
		}

		return times;
	}

	/**
	 * 0 when nothing is stored; the date is returned even if it is not today.
	 */
	public static long getValidateCodeDate(Context context) {
		String validate = (String)SharedUtil.getShareDate(context, "validate", SharedUtil.TYPE_STRING);
		long datetime = 0;
		if(!"".equals(validate)) {
			int pos = validate.indexOf(",");
			String dateStr = validate.substring(0, pos);
			datetime = Long.parseLong(dateStr);
		}
		return datetime;
	}

	/**
	 * 0 means allowed, 1 means within 100000 ms (100 s) of the last request, 2 means the daily
	 * maximum is reached. The cooldown is checked first, so a request 30 s ago at the maximum
	 * still yields 1.
	 */
	public static int getCanReceiveValidate(Context context) {
		int recvValid = 0;
		String validate = (String)SharedUtil.getShareDate(context, "validate", SharedUtil.TYPE_STRING);
		if(!"".equals(validate)) {
			int pos = validate.indexOf(",");
			long datetime = Long.parseLong(validate.substring(0, pos));
			int times = Integer.parseInt(validate.substring(pos+1));
			boolean isToday = StringUtil.isToday(datetime);
			if(isToday) {
				long now = System.currentTimeMillis();
				if((now-datetime)<100000) {
					recvValid = 1;
				} else if(times>=ComArgs.MAX_ONEDAY_VALIDATA_CNT) {
					recvValid = 2;
				}
			}
		}
		return recvValid;
	}

	public static int getLeftReceiveSecond(Context context) {
		int leftSecond = 0;
		String validate = (String)SharedUtil.getShareDate(context, "validate", SharedUtil.TYPE_STRING);
		if(!"".equals(validate)) {
			int pos = validate.indexOf(",");
			String dateStr = validate.substring(0, pos);
			long datetime = Long.parseLong(dateStr);
			boolean isToday = StringUtil.isToday(datetime);
			if(isToday) {
				long now = System.currentTimeMillis();
				long timeout = now-datetime;
				if(timeout<100000) {
					// The cast binds before the division: 30500 ms elapsed gives 30, so
					// RECEIVE_VALIDATA_TIME_OUT - 30; after 100 s the method returns 0.
					leftSecond = ComArgs.RECEIVE_VALIDATA_TIME_OUT - (int)timeout / 1000;
				}
			}
		}
		return leftSecond;
	}

}
