/*
 * Dispatches Handler messages by their what code to push-registration steps, toasts or callbacks
 * into an ActivityInterface. The two fields are filled through setObject and setObjectData before
 * a message is sent, and they are read when the message is handled, so they must hold the types
 * the target case casts them to. The fields are shared by every message on this handler, so
 * setting them again overwrites the data of a message that is still queued.
 */
package net.selbedor.ePoster.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.xiaomi.mipush.sdk.MiPushMessage;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.activity.BaseActivity;
import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.arguments.MiPushArguments;

public class MessageHandler extends Handler{
	
	/**
	 * Cast to ActivityInterface by codes 9 and 100 to 104.
	 */
	private Object _object;
	private Object _objectData;
		
	public void setObject(Object object){
		this._object = object;
	}
	public void setObjectData(Object object){
		this._objectData = object;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1:
			 //开始重新注册小米推送的别名及主题
			 MiPushUtil.reRegMiPushAliasTopic();
			break;
		case 2:
			 //小米推送注册没有成功，重新注册
			 MiPushArguments.miPushRegCnt++;
			 // Counts failed registrations: the first five failures each trigger a retry, and the
			 // sixth resets the count to 0 without retrying, which ends the round.
			 if(MiPushArguments.miPushRegCnt>5){
				 MiPushArguments.miPushRegCnt = 0;
			 }else{
				 MiPushUtil.miPushConn();
			 }
			break;
		case 3:
			 //处理小米推送的消息
			 if(_objectData != null && _object != null){
					 // Both fields must be non-null, though neither is passed on; the message list
					 // is requested through a newly constructed BaseActivity.
					 BaseActivity ba = new BaseActivity();
				     ba.getServerMsgList();
			 }
			break;
		case 7:
			if(_objectData != null){
				MiPushMessage message = (MiPushMessage)_objectData;
				ToastLog.toast(message.getContent());
			}
			break;
		case 8:
			//下载服务器最新版本出错
			String downNewVersionError =  ComArgs.appContext.getString(R.string.downNewVersionError);
			ToastLog.toast(downNewVersionError);
			break;
		case 9:
			ActivityInterface curActivity = (ActivityInterface)_object;
			// Unboxing fails with a NullPointerException if no Integer was set.
			int downState = (Integer)_objectData;
			// Reports with code 100, the same code case 100 uses, but passes the Integer download
			// state instead of a View.
			curActivity.taskFinishCallback(100, downState);
			break;
		case 100:
			//发现服务器有最新版本，且本地已经下载完成
			ActivityInterface currentActivity = (ActivityInterface)_object;
			View buttonView = (View)_objectData;
			currentActivity.taskFinishCallback(100, buttonView);
			break;
		case 101:
			ActivityInterface curShareActivity = (ActivityInterface)_object;
			Platform currentPlatform = (Platform)_objectData;
			curShareActivity.taskFinishCallback(101, currentPlatform);
			break;
		case 102:
			ActivityInterface canShareActivity = (ActivityInterface)_object;
			canShareActivity.taskFinishCallback(102, _objectData);
			break;
		case 103:
			ActivityInterface pushMsgActivity = (ActivityInterface)_object;
			pushMsgActivity.taskFinishCallback(103, _objectData);
			break;
		case 104:
			ActivityInterface resetTitleActivity = (ActivityInterface)_object;
			resetTitleActivity.taskFinishCallback(104, _objectData);
			break;
		}
		// Codes not listed above reach only the base Handler.
		super.handleMessage(msg);
	}
}
