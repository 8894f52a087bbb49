package net.selbedor.common.iface;

/**
 * 显示信息框接口
 */
public interface IMessageDialogListener {
	/**
	 * 点击确定回调接口
	 * @param resultCode 回调相应码
	 * @param obj 相应对象
	 */
	public void onDialogClickOk(int resultCode, Object obj);
	/** 点击取消回调接口 */
	public void onDialogClickCancel(int resultCode);
	/** 点击关闭回调接口 */
	public void onDialogClickClose(int resultCode);
}
