// Stand-in for the push SDK's logger interface, as the app implements it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
