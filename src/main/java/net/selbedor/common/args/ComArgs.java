/*
 * Holds process-wide static values that other classes read and assign: app identity and context,
 * request codes for the selection screens, task result codes, option string arrays, network lines,
 * storage paths, cache settings and the list of selected bitmaps. The non-final fields start null,
 * empty or at a default until other code assigns them. For example, hangyeArray stays null until
 * set, and SelectHangyeActivity lists it.
 */
package net.selbedor.common.args;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.bean.NetworkLine;
import net.selbedor.common.bean.VersionBean;

public class ComArgs {
	
	public static String appName = null;
	public static String corpName = null;
	public static VersionBean _version = null;
	public static Context appContext = null;

	public static String appTag = "";

	public static final int request_code_sel_province = 1;
	public static final int request_code_sel_city = 2;
	public static final int request_code_sel_line = 3;
	/**
	 * SelectHangyeActivity also passes this value as its result code.
	 */
	public static final int request_code_sel_hangye = 4;
	public static final int request_code_sel_image = 5;
	public static final int TASK_FAILED = -1;
	public static final int TASK_ERROR = 0;
	public static final int TASK_SUCCESS = 1;

	public static final int connRetryTime = 3;

	public static String uniqueId = null;
	public static String[] networkState = null;
	public static String[] sexArray = null;
	public static String[] faceArray = null;
	public static String[] hangyeArray = null;
	public static List<NetworkLine> listLine = null;
	public static NetworkLine curLine = null;

	/**
	 * Computed once, when the class loads, from the external storage path with a trailing slash.
	 */
	public static String SDCARD = (Environment.getExternalStorageDirectory()
			.getPath()) + "/";
	
	public static String pathDir = "";
	public static String pathImage = "";

	public static final int RECEIVE_VALIDATA_TIME_OUT = 100;
	public static final int MAX_ONEDAY_VALIDATA_CNT = 5;
	public static final float dragScale=3f;
	public static final int imageSelCnt=99;
	
	public static int maxCacheSize=100;
	public static boolean hasSdCard=false;
	
	/**
	 * A single list created at class load and shared by every class that touches ComArgs.
	 */
	public static ArrayList<Bitmap> _selBitmapList=new ArrayList<Bitmap>();

}
