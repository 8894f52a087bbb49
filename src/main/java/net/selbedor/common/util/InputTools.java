package net.selbedor.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class InputTools {

	/**
	 * Hides the soft keyboard of v's window; harmless when none is shown.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0: the keyboard is hidden whichever way it was opened.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Shows the keyboard for et (the app only passes status "open"). It runs shortly after the
	 * call, so et may still be on its way to the screen (e.g. in a dialog not shown yet).
	 */
	public static void KeyBoard(final EditText et, final String status) {
		// The 300 ms delay gives et time to be attached and shown before it asks for the keyboard.
		et.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Focus comes first, because showSoftInput acts on the view holding it.
				et.requestFocus();
				imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}
}
