/*
 * Registers the app with Xiaomi push and keeps its aliases and topics in step with the current
 * user. miPushConn registers only when running in the app's main process, and on every call it
 * installs a logger that forwards push SDK logs to ToastLog. reRegMiPushAliasTopic reads what the
 * push client already holds and builds the wanted set from the user's data. It then computes two
 * differences by type and name, and unsets or unsubscribes the extras before setting or
 * subscribing the missing ones. All of these calls use the shared ComArgs.appContext, which must
 * be set first.
 */
package net.selbedor.ePoster.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.activity.BaseActivity;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.bean.mipush.AliasTopic;

public class MiPushUtil {
	
	/**
	 * 小米推送注册开始，
	 * 如果其用于主进程，进行注册
	 */
	public static void miPushConn() {
		System.out.println("===========小米推送注册开始");
		boolean shouldInit = shouldInit();
		System.out.println("===========" + ComArgs.appContext);
		if(shouldInit){

			MiPushClient.registerPush(ComArgs.appContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}

        // The logger is installed whether or not registration ran in this process.
        LoggerInterface newLogger = new LoggerInterface() {
        	
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
            	// Only the throwable's message is logged; content is dropped.
            	ToastLog.logInfo(t.getMessage());
            }

            @Override
            public void log(String content) {
            	ToastLog.logInfo(content);
            }

        };
        Logger.setLogger(ComArgs.appContext, newLogger);
	}
	
	/**
	 * 是否是主进程
	 * @return
	 */
	private static boolean shouldInit() {
		System.out.println("=============shouldInit=========");
		
	    // Returns true only when a running process has both this pid and exactly the package name;
	    // the app's other processes run under different names and get false.
	    ActivityManager am = ((ActivityManager) ComArgs.appContext.getSystemService(Context.ACTIVITY_SERVICE));
	    List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = ComArgs.appContext.getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * 重新初始化小米推送的别名和主题，有可能其已经在注册过程被注册。移除多余的，新增缺少的
	 */
	public static void reRegMiPushAliasTopic(){
		System.out.println("===========小米推送注册成功，开始注册别名和主题！");
		//获取当前已经注册的所有别名主题集合
		ArrayList<AliasTopic> listAliasTopic = getAllAliasTopic();
		//获取需要设置的（即现有）
		ArrayList<AliasTopic> xianyouAliasTopic = getXianyouAliasTopic();
		//取得新增的别名主题
		ArrayList<AliasTopic> needAddAliasTopic = getNeedAddAliasTopic(listAliasTopic,xianyouAliasTopic);
		//取得需要移除的别名主题
		ArrayList<AliasTopic> needRemoveAliasTopic = getNeedRemoveAliasTopic(listAliasTopic,xianyouAliasTopic);
		// Removals run before additions; an entry whose type is neither alias nor topic is passed
		// over in both loops.
		AliasTopic at;
		int cnt = needRemoveAliasTopic.size();
		System.out.println("===========需要移除的别名主题数量："+cnt);
		for(int i=0;i<cnt;i++){
			at = needRemoveAliasTopic.get(i);
			ToastLog.logInfo("需要移除："+at.name);
			if(at.type==AliasTopic.TYPE_ALIAS){
				// The empty string is passed as the category argument.
				MiPushClient.unsetAlias(ComArgs.appContext, at.name, "");
			}
			if(at.type==AliasTopic.TYPE_TOPIC){
				MiPushClient.unsubscribe(ComArgs.appContext, at.name, "");
			}
		}
		cnt = needAddAliasTopic.size();
		System.out.println("===========需要新增的别名主题数量："+cnt);
		for(int i=0;i<cnt;i++){
			at = needAddAliasTopic.get(i);
			ToastLog.logInfo("需要添加："+at.name);
			if(at.type==AliasTopic.TYPE_ALIAS){
				MiPushClient.setAlias(ComArgs.appContext, at.name, "");
			}	
			if(at.type==AliasTopic.TYPE_TOPIC){
				MiPushClient.subscribe(ComArgs.appContext, at.name, "");
			}
		}
	}
	
	//获取当前已经注册的所有别名主题集合
	private static ArrayList<AliasTopic> getAllAliasTopic(){
		ArrayList<AliasTopic> listAliasTopic = new ArrayList<AliasTopic>();
		AliasTopic at;
		// Aliases are listed first, then topics, each tagged with its type so that equal names of
		// different types stay distinct.
		List<String> list = MiPushClient.getAllAlias(ComArgs.appContext);
		int cnt = list.size();
		for(int i=0;i<cnt;i++){
			at = new AliasTopic(AliasTopic.TYPE_ALIAS,list.get(i));
			listAliasTopic.add(at);
		}
		list = MiPushClient.getAllTopic(ComArgs.appContext);
		cnt = list.size();
		for(int i=0;i<cnt;i++){
			at = new AliasTopic(AliasTopic.TYPE_TOPIC,list.get(i));
			listAliasTopic.add(at);
		}
		return listAliasTopic;
	}
	
	//获取现有别名和主题
	private static ArrayList<AliasTopic> getXianyouAliasTopic(){
		ArrayList<AliasTopic> listAliasTopic = new ArrayList<AliasTopic>();
		AliasTopic at;
		// Builds one alias from the user name and five topics from the user name, phone, pId, cId
		// and cityCode; two equal field values give two identical topic entries, and both end up
		// in the add list.
		UserBean user = BaseActivity.copyUserData();
		//别名默认为用户名，主题中设置其他别名
		at = new AliasTopic(AliasTopic.TYPE_ALIAS,user.userName);
		listAliasTopic.add(at);
		at = new AliasTopic(AliasTopic.TYPE_TOPIC,user.userName);
		listAliasTopic.add(at);
		at = new AliasTopic(AliasTopic.TYPE_TOPIC,user.phone);
		listAliasTopic.add(at);
		at = new AliasTopic(AliasTopic.TYPE_TOPIC,user.pId);
		listAliasTopic.add(at);
		at = new AliasTopic(AliasTopic.TYPE_TOPIC,user.cId);
		listAliasTopic.add(at);
		at = new AliasTopic(AliasTopic.TYPE_TOPIC,user.cityCode);
		listAliasTopic.add(at);
		return listAliasTopic;
	}

	
	/**
	 * Returns the wanted entries with no registered entry of the same type and name. Example:
	 * registered alias "alice" and topic "alice", wanted alias "alice" and topics "alice" and a
	 * phone number; only the phone-number topic is returned.
	 */
	private static ArrayList<AliasTopic> getNeedAddAliasTopic(ArrayList<AliasTopic> listAliasTopic,ArrayList<AliasTopic> xianyouAliasTopic){
		ArrayList<AliasTopic> needAddAliasTopic = new ArrayList<AliasTopic>();
		int cnt = xianyouAliasTopic.size();
		AliasTopic at;
		AliasTopic atj;
		boolean hasExist=false;
		for(int i=0;i<cnt;i++){
			at = xianyouAliasTopic.get(i);
			hasExist = false;
			for(int j=0;j<listAliasTopic.size();j++){
				atj = listAliasTopic.get(j);
				if((at.type==atj.type) && (atj.name.equals(at.name))){
					hasExist = true;
					break;
				}
			}
			if(hasExist==false){
				needAddAliasTopic.add(at);
			}
		}
		return needAddAliasTopic;
	}
	
	/**
	 * Mirror of the add check: returns registered entries that are not wanted, such as a topic for
	 * an old cityCode after the user's city changed.
	 */
	private static ArrayList<AliasTopic> getNeedRemoveAliasTopic(ArrayList<AliasTopic> listAliasTopic,ArrayList<AliasTopic> xianyouAliasTopic){
		ArrayList<AliasTopic> needRemoveAliasTopic = new ArrayList<AliasTopic>();
		int cnt = listAliasTopic.size();
		AliasTopic at;
		AliasTopic atj;
		boolean hasExist=false;
		for(int i=0;i<cnt;i++){
			at = listAliasTopic.get(i);
			hasExist = false;
			for(int j=0;j<xianyouAliasTopic.size();j++){
				atj = xianyouAliasTopic.get(j);
				if((at.type==atj.type) && (atj.name.equals(at.name))){
					hasExist = true;
					break;
				}
			}
			if(hasExist==false){
				needRemoveAliasTopic.add(at);
			}
		}
		return needRemoveAliasTopic;
	}
	
	public static void addPushMessage(String jsonObject){
		
	}
}
