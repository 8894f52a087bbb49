package net.selbedor.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation.
 */
public class WindowUtil {

	/**
	 * Returns {width, height} of the screen in pixels.
	 */
	public static int[] getDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Follows the current orientation, so width and height swap on rotation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Returns Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getScreenOrientation(Context context) {
		// Read from the current Configuration, so it changes after rotation.
		return context.getResources().getConfiguration().orientation;
	}
}
