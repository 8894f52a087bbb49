/*
 * Runs a two-step gateway exchange as an ActivityInterface callback target. getVisitIp starts a
 * LinkWebNetworkTask on the IP URL with check code 0, and when it finishes, XML.xmlElements parses
 * the response. The "ip" value is then put into the access URL, and openWebDuty starts a second
 * task with check code 1. An "errno" of "0" in that response is reported as success. Only
 * taskFinishCallback acts; the other interface methods do nothing or return null.
 */
package net.selbedor.ePoster.util;

import android.app.Activity;
import android.content.Context;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.StringUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.task.LinkWebNetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWebVisit implements ActivityInterface {

	private String getIpUrl = "";
	private String openDutyUrl = "";
	public OpenWebVisit(String ipUrl,String dutyUrl){
		this.getIpUrl = ipUrl;
		this.openDutyUrl = dutyUrl;
	}
	
	public void getVisitIp(){
		int checkCode=0;
		int errorCode = -1 ;
		// The check code tags the task so that taskFinishCallback can tell the two responses
		// apart; -1 is passed as the error code.
		LinkWebNetworkTask task = new LinkWebNetworkTask(this,checkCode,errorCode);
		task.execute(this.getIpUrl);
	}
	public void openWebDuty() {
		int checkCode = 1;
		int errorCode = -1;
		LinkWebNetworkTask task = new LinkWebNetworkTask(this, checkCode, errorCode);
		task.execute(this.openDutyUrl);
	}
	
	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public String getClassName() {
		return null;
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public void listViewBtnClick(Object object) {

	}

	@Override
	public void taskErrorCallback(int checkCode) {

	}

	@Override
	public void taskFailCallback(int checkCode) {
		switch (checkCode) {
		

		default:
			break;
		}
	}

	@Override
	public void taskSuccessCallback(int checkCode, Object object) {

	}

	@Override
	public void taskFinishCallback(int checkCode, Object object) {
		switch (checkCode) {
		case 0:
		{
			// 获取到IP，输出并准备获取授权
			String result = (String) object;
			JSONObject json = XML.xmlElements(result);
			// Without an "ip" key nothing more happens, and the access request is never sent.
			if(json.has("ip")){
				try {
				String ip = json.getString("ip");
				ToastLog.toast("您当前获取的IP地址为：\" " + ip + " \"，正在进行开通外网授权......");
				// The field is updated before openWebDuty reads it, so the substitution must come
				// before that call.
				this.openDutyUrl = StringUtil.strReplace(this.openDutyUrl, ip);
				
				this.openWebDuty();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case 1:
		{
			// 检查开通外网授权的结果
			String result = (String) object;
			JSONObject json = XML.xmlElements(result);
			if(json.has("errno")){
				String errno;
				try {
					errno = json.getString("errno");
					// Any other errno value gives no message.
					if("0".equals(errno))
						ToastLog.toast("开通外网授权成功！");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void userClickEvent(int eventSerial, Object object) {

	}

}
