/*
 * Follows the chain of screens from SplashActivity, for at most ten hops. Each pass waits until
 * the current screen starts another one or stayedPut reports two quiet seconds. It then builds the
 * started class from its intent. The last screen reached is walked by printText and drawn at a
 * fixed 480 × 800 size. The since field keeps its start time across waits and is reset to 0 only
 * when stayedPut returns true.
 */
package net.selbedor.ePoster.activity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (run only when named: mvn -B test -Dtest=StartApp): the app on its Robolectric host
 * against the backend stand-in. Launches SplashActivity, follows it to the screen it opens, prints
 * that screen's visible text and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 10; i++) {
			final Activity from = activity;
			// Because of the short-circuit ||, stayedPut is consulted, and its timer started, only
			// while no screen has been started.
			TestJkApplication.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null || stayedPut());
			Intent next = Shadows.shadowOf(from).getNextStartedActivity();
			// A null intent means the wait ended on stayedPut, so the current screen is the last
			// one.
			if (next == null) {
				break;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			activity = controller.setup().get();
		}
		System.out.println("On screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printText(root);
		// The decor view is measured and laid out at the bitmap's exact size so that every view
		// has a size before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}

	/** True once the screen has stayed put for two seconds with no screen started. */
	private long since;
	private boolean stayedPut() {
		if (since == 0) {
			since = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - since > 2000) {
			since = 0;
			return true;
		}
		return false;
	}

	private static void printText(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i));
			}
		}
	}
}
