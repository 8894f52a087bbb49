/*
 * Static helpers for text, dates and Android app state, with no shared fields, so any method can
 * be called alone and in any order. The two `addStrBefore` overloads pad through `getRepeatStr`.
 * The date helpers format through `formatDateTime` using the default locale and time zone.
 * `getCopyRightYear` builds on `getYear`, and `getDate2Week` compares against the string from
 * `getToday`. The rest query the package manager, the activity manager or a sysfs file for
 * version, foreground state and the MAC address.
 */
package net.selbedor.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtil {

	/**
	 * 把字符串中的 ? 替换为数组replace中的值
	 * 
	 * @param replace 要替换的值
	 */
	public static String strReplace(String sql, String... replace) {
		// Argument i fills the token "(i+1)?" for the first ten values, so "a=1? b=2?" with
		// ("x","y") gives "a=x b=y". From the eleventh value on, the token is "{11}?" and so on.
		// The braces keep, for example, "11?" from also matching the shorter token "1?".
		for (int i = 0; i < replace.length; i++) {
			String match = "";
			if (i < 10) {
				match = Integer.toString(i + 1) + "?";
			} else {
				match = "{" + Integer.toString(i + 1) + "}?";
			}

			sql = sql.replace(match, replace[i]);
		}
		return sql;
	}

	/**
	 * 
	 * 获取指定个数的重复的字符串
	 * 
	 * @param str
	 * @param len
	 * @return
	 */
	public static String getRepeatStr(String str, int len) {
		StringBuffer buf = new StringBuffer();
		// A len of zero or less returns an empty string.
		for (int index = 0; index < len; index++) {
			buf.append(str);
		}

		return buf.toString();
	}
	
	/**
	 * 给字符串前面添加补充字符
	 * 
	 * @param str
	 * @param strLen
	 * @param addStr
	 * @return
	 */
	public static String addStrBefore(String str, int strLen, String addStr) {
		StringBuffer rtnStr = new StringBuffer();
		// 未输入值的情况下重定义为空字符串
		if (str == null) {
			str = "";
		}

		// Pads only when the input is shorter than strLen, so ("7", 3, "0") gives "007" and longer
		// input comes back unchanged. addStr is repeated strLen minus length times, so a
		// multi-character addStr makes the result longer than strLen.
		if (str.length() < strLen) {
			// 左侧补齐

			String repeatStr = getRepeatStr(addStr, strLen - str.length());
			rtnStr.append(repeatStr);
			rtnStr.append(str);

			str = rtnStr.toString();
		}

		return str;
	}

	/**
	 * 给字符串前面添加补充字符
	 * 
	 * @param strInt
	 * @param strLen
	 * @param addStr
	 * @return
	 */
	public static String addStrBefore(int strInt, int strLen, String addStr) {
		StringBuffer rtnStr = new StringBuffer();

		// Works like the String overload on the decimal text of the int. A negative number's minus
		// sign counts toward the length and ends up after the padding.
		String str = String.valueOf(strInt);
		if (str.length() < strLen) {
			// 左侧补齐
			String repeatStr = getRepeatStr(addStr, strLen - str.length());
			rtnStr.append(repeatStr);
			rtnStr.append(str);

			str = rtnStr.toString();
		}

		return str;
	}


	/**
	 * 去除值后面的0
	 * 
	 * @param dbl
	 * @return
	 */
	public static String dropLastZero(double dbl) {
		String val = String.valueOf(dbl);

		boolean hasDot = false;
		if (val.indexOf(".") > -1) {
			hasDot = true;
		}
		if (hasDot) {
			int valLength = val.length();
			int i;
			// Scans from the right, cutting each trailing '0' until a nonzero digit stops the scan
			// or the dot is reached and cut too. "3.0" becomes "3" and "12.500" becomes "12.5".
			for (i = valLength - 1; i > 0; i--) {
				char v = val.charAt(i);
				String str = String.valueOf(v);
				if (str.equalsIgnoreCase(".")) {
					val = val.substring(0, i);
					break;
				} else {
					int strCode = Integer.parseInt(str);
					if (strCode > 0) {
						break;
					} else {
						val = val.substring(0, i);
					}
				}
			}
		}
		return val;
	}


	/**
	 * 去除值后面的0
	 * 
	 * @param dbl
	 * @return
	 */
	public static String dropLastZero(String dbl) {
		// Same trimming as the double overload, with null treated as "". Text without a dot is
		// returned as is.
		String val = String.valueOf(dbl == null ? "" : dbl);

		boolean hasDot = false;
		if (val.indexOf(".") > -1) {
			hasDot = true;
		}
		if (hasDot) {
			int valLength = val.length();
			int i;
			for (i = valLength - 1; i > 0; i--) {
				char v = val.charAt(i);
				String str = String.valueOf(v);
				if (str.equalsIgnoreCase(".")) {
					val = val.substring(0, i);
					break;
				} else {
					int strCode = Integer.parseInt(str);
					if (strCode > 0) {
						break;
					} else {
						val = val.substring(0, i);
					}
				}
			}
		}
		return val;
	}
	
	/**
	 * 将时间type类型化为字符串类型
	 * 
	 * @param format
	 *            类型
	 * @param DateTime
	 *            时间
	 * @return
	 */
	public static String formatDateTime(String format, Date DateTime) {
		// A new formatter is built on every call, so each call uses its own formatter object.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

		return formatter.format(DateTime);
	}


	/**
	 * 是否为同一天
	 * 
	 * @param datetime long型的时间
	 * @return
	 */
	public static boolean isToday(long datetime) {
		boolean isToday = false;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datetime);

		Calendar today = Calendar.getInstance();

		// Compares calendar year, month and day in the default time zone, so any time on the
		// current local day counts as today.
		if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
			isToday = true;
		}
		return isToday;
	}


	/**
	 * 是否为同一天
	 * 
	 * @param cal
	 * @return
	 */
	public static boolean isToday(Calendar cal) {
		boolean isToday = false;
		Calendar today = Calendar.getInstance();

		// Compares only year, month and day, each read through the given calendar's own settings,
		// so its time of day does not matter.
		if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
			isToday = true;
		}
		return isToday;
	}


	/**
	 * 从时间型获取字符串
	 * 
	 * @param cal
	 * @return
	 */
	public static String getStrFromCalendar(Calendar cal) {
		Date date = cal.getTime();
		return formatDateTime("yyyy-MM-dd HH:mm:ss", date);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getNow() {
		return formatDateTime("yyyy-MM-dd HH:mm:ss", new Date());
	}
	
	/**
	 * 获取当前年度
	 * 
	 * @return
	 */
	public static String getYear() {
		return formatDateTime("yyyy", new Date());
	}
	
	/**
	 * 获取从起始年度到当前年度的CopyRight字符串
	 * 
	 * @param startYear 起始年度
	 * @return 
	 */
	public static String getCopyRightYear(int startYear) {
		String curYear = getYear();
		// When startYear is the current year, only that year is returned. Otherwise the result is
		// the range "start - current".
		if (startYear != Integer.parseInt(curYear)) {
			curYear = String.valueOf(startYear) + " - " + curYear;
		}
		return curYear;
	}

	/**
	 * 获取当前年月日
	 * 
	 * @return
	 */
	public static String getToday() {
		return formatDateTime("yyyy-MM-dd", new Date());

	}

	/**
	 * 获取年龄
	 * 
	 * @return
	 */
	public static int getAge(int yearBirth, int monthBirth, int dayOfMonthBirth) {
		int age = 0;
		try {
			// The birth calendar keeps the current time of day, so a birth date of today is not
			// before now.
			Calendar birthDay = Calendar.getInstance();
			birthDay.set(Calendar.YEAR, yearBirth);
			birthDay.set(Calendar.MONTH, monthBirth - 1);
			birthDay.set(Calendar.DAY_OF_MONTH, dayOfMonthBirth);

			java.util.Calendar cal = java.util.Calendar.getInstance();
			// A future birth date throws here. The catch below prints it and age stays 0.
			if (cal.before(birthDay)) {
				throw new IllegalArgumentException("出生时间大于当前时间!");
			}

			int yearNow = cal.get(Calendar.YEAR); // 当前年份
			int monthNow = cal.get(Calendar.MONTH) + 1; // 当前月份
			int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期

			// The result starts as the year difference and drops by one when the birthday has not
			// yet come this year. That is the case when the current month is earlier, or the month
			// is the same and the current day is earlier. monthBirth is 1-based, matching
			// monthNow.
			age = yearNow - yearBirth;
			if (monthNow <= monthBirth) {
				if (monthNow == monthBirth) {
					// monthNow==monthBirth
					if (dayOfMonthNow < dayOfMonthBirth) {
						age--;
					}
				} else {
					// monthNow<monthBirth
					age--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clamps any negative result to 0.
		if (age < 0) {
			age = 0;
		}

		return age;
	}


	/**
	 * 日期转星期
	 * 
	 * @param dateString 时间字符串
	 * @return
	 */
	public static String getDate2Week(String dateString) {
		String[] weeks = new String[8];
		weeks[0] = "日";
		weeks[1] = "一";
		weeks[2] = "二";
		weeks[3] = "三";
		weeks[4] = "四";
		weeks[5] = "五";
		weeks[6] = "六";
		weeks[7] = "";

		// Expects input starting "yyyy-MM-dd HH:mm", at least 16 characters. Shorter input throws
		// from substring.
		String date = dateString.substring(0, 10);
		int year = Integer.parseInt(dateString.substring(0, 4));
		int month = Integer.parseInt(dateString.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateString.substring(8, 10));
		String time = dateString.substring(11, 16);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year); // 年
		cal.set(Calendar.MONTH, month); // 月份，0表示第一个月
		cal.set(Calendar.DAY_OF_MONTH, day); // 日

		String rtn = date;
		Calendar today = Calendar.getInstance();
		// A timestamp from today is shown as just its "HH:mm" part.
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && today.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
			rtn = time;
		} else {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			Date cDate;
			try {
				cDate = myFormatter.parse(getToday()); // 当前日期
				Date nDate = myFormatter.parse(date); // 指定日期
				// Both dates are parsed at midnight, so the millisecond gap divided by a day gives
				// the whole-day difference.
				long pDay = (cDate.getTime() - nDate.getTime()) / (1000 * 60 * 60 * 24); // 相差天数
				// One day back gives "yesterday". Two to four days back gives the weekday name,
				// where DAY_OF_WEEK is 1 for Sunday and maps to index 0. Anything else, including
				// future dates, gives "MM-dd".
				if (pDay == 1) {
					rtn = "昨天";
				} else if (pDay > 1 && pDay < 5) {
					rtn = "星期" + (weeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);
				} else {
					rtn = date.substring(5);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return rtn;
	}

	/**
	 * Returns a map with keys "versionCode" (Integer) and "versionName" (String) for this app's
	 * own package.
	 */
	public static Map<String, Object> getCurVersion(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {

			// ---get the package info---
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			// ---get the current version code and version name---
			int curVersionCode = pInfo.versionCode;
			String curVersionName = pInfo.versionName;
			map.put("versionCode", Integer.valueOf(curVersionCode));
			map.put("versionName", curVersionName);			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the map falls back to version code 1 and name "1.0".
			map.put("versionCode", Integer.valueOf(1));
			map.put("versionName", "1.0");
		}
		return map;
	}
	
	/************************不联网读取用户硬件信息-网卡的MAC码************************/
	/**
	 * 
	 * 获取 MAC 地址
	 * 
	 * @return
	 */
	public static String getMac() {
		String macSerial = null;
		String str = "";
		try {
			// Reads the wlan0 address from sysfs through a shell `cat`, with no network use.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					// Each line is trimmed, and lines are joined with "\n". The result stays null
					// when the command prints nothing or an IOException occurs.
					macSerial = (macSerial == null ? "" : macSerial + "\n") + str.trim();
					// 去空格
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}
	
	/**
	 * 判断字符串是否为数字
	 * 
	 * @param value
	 * @return
	 */
	public static boolean IsNumeric(String value) {
		boolean rlt = true;

		// Null and empty strings are false. Otherwise the value must parse with
		// Double.parseDouble, so forms such as "1e3" or "-2.5" pass.
		if (value != null) {
			if (value.equalsIgnoreCase("")) {
				rlt = false;
			} else {
				try {
					Double.parseDouble(value);
					// 字符串第一位为0?小数? 第一位小数点?
					if (value.length() > 1) {
						String strFirstr = value.substring(0, 1);
						String strSecond = value.substring(1, 2);

						// A leading '0' followed by anything but '.' is rejected: "012" is false,
						// while "0.5" and "0" are true.
						if (("0".equalsIgnoreCase(strFirstr)) && (!(".".equalsIgnoreCase(strSecond)))) {
							
							rlt = false;
						}
					}
				} catch (Exception e) {
					rlt = false;
				}
			}
		} else {
			rlt = false;
		}
		return rlt;
	}
	
	/**
	 * 是否处于后台
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(Context context) {

	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Looks only at the single most recent task. The result is true when its top activity
	    // belongs to another package, and false when the list is empty.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}
	  
	/**
	 * 是否处于前台
	 * @param context
	 * @return
	 */
	public static boolean isApplicationForeground(Context context) {
		  boolean foreground = false;
		  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		  for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		    // Only the first process whose name equals the package name is checked. The loop
		    // breaks there whether or not it is foreground.
		    if (appProcess.processName.equals(context.getPackageName())) {
		      // 只检查第一个同名进程
		      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		        foreground = true;
		      }
		      break;
		    }
		  }
		  
		  return foreground;
		}
	
	public static List<String> String2List(String oStr, String sepStr) {
		List<String> list = new ArrayList<String>();
		// sepStr is a regular expression, and String.split drops trailing empty pieces, so "a,b,,"
		// with "," gives [a, b].
		String[] strings = oStr.split(sepStr);
		int strCnt = strings.length;
		for (int i = 0; i < strCnt; i++) {
			String string = strings[i];
			list.add(string);
		}
		
		return list;
	}
	
	public static List<String> Strings2List(String[] strings) {
		List<String> list = new ArrayList<String>();
		// Copies the array into a new list in the same order.
		int strCnt = strings.length;
		for (int i = 0; i < strCnt; i++) {
			String string = strings[i];
			list.add(string);
		}
		
		return list;
	}
}
