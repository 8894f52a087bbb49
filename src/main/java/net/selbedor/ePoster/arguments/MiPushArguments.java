package net.selbedor.ePoster.arguments;

/**
 * Xiaomi push registration state.
 */
public class MiPushArguments {

	/**
	 * This is static, so it is shared by every caller in the process. It starts false again only
	 * when the process restarts.
	 */
	public static boolean miPushReady = false;
	/**
	 * Registration retries made so far.
	 */
	public static int miPushRegCnt = 0;

}
