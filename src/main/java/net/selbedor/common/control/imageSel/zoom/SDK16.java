/*
 * Wraps View.postOnAnimation, an API 16 call, to run a runnable on the next animation frame.
 */
package net.selbedor.common.control.imageSel.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16
{

	public static void postOnAnimation(final View view, final Runnable r)
	{
		view.postOnAnimation(r);
	}

}
