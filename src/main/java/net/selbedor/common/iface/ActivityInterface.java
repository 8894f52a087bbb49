package net.selbedor.common.iface;

import android.app.Activity;
import android.content.Context;

/**
 * Activity 相关接口
 */
public interface ActivityInterface {
	/** 获取类名 */
	public String getClassName();
	/** 获取 Activity */
	public Activity getActivity();
	/** 获取 Context */
	public Context getContext();
	/**
	 * 用户操作回调接口
	 * @param which 回调相应码
	 * @param ev 事件相关对象
	 */
	public void userClickEvent(int which, Object ev);
	/**
	 * 后台数据连接成功, 并返回成功状态码回调接口
	 * @param resultCode 回调相应码
	 * @param obj 返回对象
	 */
	public void taskFinishCallback(int resultCode, Object obj);
	/**
	 * 后台数据连接成功, 返回成功状态码回调接口
	 * @param resultCode 回调相应码
	 * @param obj 返回对象
	 */
	public void taskSuccessCallback(int resultCode, Object obj);
	/**
	 * 后台数据连接成功, 返回失败状态码回调接口
	 * @param resultCode 状态相应码
	 */
	public void taskFailCallback(int resultCode);
	/**
	 * 连接网络出错回调接口
	 * @param resultCode 回调相应码
	 */
	public void taskErrorCallback(int resultCode);
	/** 列表中的按钮回调接口 */
	public void listViewBtnClick(Object obj);
}
