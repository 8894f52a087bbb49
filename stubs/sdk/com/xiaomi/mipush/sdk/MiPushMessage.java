// Stand-in for the push SDK's message handed to the receiver: pass-through flag, content, description.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int passThrough;
	private String content;
	private String description;

	MiPushMessage(int passThrough, String content, String description) {
		this.passThrough = passThrough;
		this.content = content;
		this.description = description;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}
}
