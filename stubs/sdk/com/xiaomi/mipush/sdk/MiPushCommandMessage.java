// Stand-in for the push SDK's command result ("register", "set-alias", ...) handed to the receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;
	private long resultCode;

	MiPushCommandMessage(String command, long resultCode) {
		this.command = command;
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}
}
