/*
 * Forwards ShareSDK share results to an ActivityInterface: completion calls taskFinishCallback
 * with the success code and the Platform, while cancel and error both call taskFailCallback, each
 * with its own code.
 */
package net.selbedor.ePoster.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import net.selbedor.common.iface.ActivityInterface;

public class OneKeyShareCallback implements PlatformActionListener {

	/**
	 * Codes default to -1; the empty constructor also leaves _interface null, so every callback
	 * then does nothing.
	 */
	private int _success = -1, _cancel = -1, _error = -1;
	private ActivityInterface _interface;
	
	public OneKeyShareCallback() {}

	public OneKeyShareCallback(ActivityInterface _interface, int _success, int _cancel, int _error) {
		super();
		this._interface = _interface;
		this._success = _success;
		this._cancel = _cancel;
		this._error = _error;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (_interface != null) {
			_interface.taskFailCallback(_cancel);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (_interface != null) {
			_interface.taskFinishCallback(_success, platform);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		if (_interface != null) {
			_interface.taskFailCallback(_error);
		}
	}

}
