package net.selbedor.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import net.selbedor.common.R;

/**
 * Radio button drawn with a custom background and no standard check circle, with its text centred.
 */
public class MyRadio extends RadioButton {

	public MyRadio(Context context) {
		super(context);
		init();
	}

	public MyRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.radio_button);
		// A transparent button drawable hides the default circle, so the checked state shows only
		// through the background.
		setButtonDrawable(android.R.color.transparent);
	    // 调整文本显示的对齐方式
	    this.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
	    // Padding values are raw pixels, not dp, so the gap changes with screen density.
	    this.setPadding(5, 0, 5, 0);
	}
}
