/*
 * Relays Xiaomi push SDK callbacks into the app by posting numbered messages to a new
 * MessageHandler. For command results it matches on the command string. Registration sets
 * MiPushArguments.miPushReady and posts 1 on success or the raw result code on failure; alias
 * removal posts 4 and topic unsubscription posts 5. Incoming messages are ignored while
 * ComArgs.needUpgrade is set. Otherwise the SDK message is attached and code 7 or 3 is posted,
 * depending on pass-through mode.
 */
package net.selbedor.ePoster.receiver;

import android.content.Context;
import android.os.Message;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.arguments.MiPushArguments;
import net.selbedor.ePoster.util.MessageHandler;
import net.selbedor.ePoster.util.NotificationUtil;

public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
        MessageHandler handler = new MessageHandler();
        if ("register".equals(command)) {
        	// The SDK result code is a long and is narrowed to int so it fits in Message.what; 0
        	// means registration succeeded.
        	int rCode = (int) message.getResultCode();
            if (rCode == 0) {
                System.out.println("===========小米推送注册成功！");
                MiPushArguments.miPushReady = true;
                
                Message msg = new Message();
        		msg.what = 1;
                handler.sendMessage(msg);
            }
            else {
                System.out.println("===========小米推送注册失败！");
                MiPushArguments.miPushReady = false;
                
                Message msg = new Message();
        		// The failure code is posted unchanged as the message code, in the same what space
        		// as the fixed codes 1, 3, 4, 5 and 7 used here.
        		msg.what = rCode;
                handler.sendMessage(msg);
            }
        }
        else if ("set-alias".equals(command)) {
        	//设置别名回调
        }
        else if ("subscribe-topic".equals(command)) {
        	//订阅主题回调
        }
        else if ("unset-alias".equals(command)) {
        	//取消别名回调
        	Message msg = new Message();
    		msg.what = 4;
            handler.sendMessage(msg);
        }
        else if ("unsubscibe-topic".equals(command)) {
        	//退订主题回调
        	Message msg = new Message();
    		msg.what = 5;
            handler.sendMessage(msg);
        }
	}
	
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
    	//系统未在升级时才处理消息
    	if(!ComArgs.needUpgrade){
	    	MessageHandler handler = new MessageHandler();
	    	int passThrough = message.getPassThrough();
	    	String nmsg = message.getDescription();
	        // Pass-through 0 only attaches the SDK message and posts code 7, without showing a
	        // notification.
	        if (passThrough == 0) {
	        	Message msg = new Message();
	        	handler.setObjectData(message);
	    		msg.what = 7;
	            handler.sendMessage(msg);
	        }
	        else {
	        	//使消息提示框闪烁片刻
	        	NotificationUtil.createNotification(context, nmsg);
	        	Message msg = new Message();
	    		msg.what = 3;
	    		// Unlike the code 7 path, this one also stores the Context on the handler, after a
	    		// notification has already been shown with the message description.
	    		handler.setObjectData(message);
	    		handler.setObject(context);
	            handler.sendMessage(msg);
	        }
    	}
    }
}
