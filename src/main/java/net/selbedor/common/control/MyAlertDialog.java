package net.selbedor.common.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.selbedor.common.R;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.WindowUtil;

/**
 * Builder for the app's alert dialog (layout toast_view_alertdialog): title, message, optional
 * input, optional custom view and a bar of up to two buttons. Only what was set is shown.
 */
public class MyAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private EditText edittxtResult;
	private ViewGroup dialogGroup;
	private View dialogMarBottom;
	private View btnBar;
	private TextView btnNeg;
	private View imgLine;
	private TextView btnPos;
	private View contentView;

	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showInput = false;
	private boolean showBtnBar = true;
	private boolean showPosBtn = true;
	private boolean hasPosBtn = false;
	private boolean hasNegBtn = false;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		edittxtResult = (EditText) view.findViewById(R.id.edittxt_result);
		dialogGroup = (ViewGroup) view.findViewById(R.id.dialog_Group);
		dialogMarBottom = view.findViewById(R.id.dialog_marBottom);
		btnBar = view.findViewById(R.id.btn_bar);
		btnNeg = (TextView) view.findViewById(R.id.btn_neg);
		imgLine = view.findViewById(R.id.img_line);
		btnPos = (TextView) view.findViewById(R.id.btn_pos);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// 85% of the screen width.
		int width = (int) (WindowUtil.getDisplayMetrics(context)[0] * 0.85);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setText(title);
		return this;
	}

	/**
	 * The message shows only when this was set true and the message is not empty.
	 */
	public MyAlertDialog setShowMsg(boolean showMsg) {
		this.showMsg = showMsg;
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	public MyAlertDialog setShowBtnBar(boolean showBtnBar) {
		this.showBtnBar = showBtnBar;
		return this;
	}

	/**
	 * false hides the positive button even when one was set.
	 */
	public MyAlertDialog setShowPosBtn(boolean showPosBtn) {
		this.showPosBtn = showPosBtn;
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * The custom content, shown below the message; getView returns it.
	 */
	public MyAlertDialog setView(View view) {
		contentView = view;
		dialogGroup.addView(view);
		return this;
	}

	public View getView() {
		return contentView;
	}

	/**
	 * Initial text of the input field.
	 */
	public MyAlertDialog setEditText(String text) {
		edittxtResult.setText(text);
		return this;
	}

	public MyAlertDialog showInput() {
		showInput = true;
		return this;
	}

	/**
	 * Hides the keyboard and the input field.
	 */
	public void closeInput() {
		InputTools.HideKeyboard(edittxtResult);
		showInput = false;
		edittxtResult.setVisibility(View.GONE);
	}

	public String getResult() {
		return edittxtResult.getText().toString();
	}

	/**
	 * The listener runs, then the dialog closes.
	 */
	public MyAlertDialog setPositiveButton(String text, final OnClickListener listener) {
		hasPosBtn = true;
		btnPos.setText(text);
		btnPos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * The listener runs, then the dialog closes.
	 */
	public MyAlertDialog setNegativeButton(String text, final OnClickListener listener) {
		hasNegBtn = true;
		btnNeg.setText(text);
		btnNeg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void setLayout() {
		txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		boolean msgShown = showMsg && txtMsg.getText().length() > 0;
		txtMsg.setVisibility(msgShown ? View.VISIBLE : View.GONE);
		edittxtResult.setVisibility(showInput ? View.VISIBLE : View.GONE);
		dialogGroup.setVisibility(contentView != null ? View.VISIBLE : View.GONE);

		boolean posShown = showPosBtn && hasPosBtn;
		btnPos.setVisibility(posShown ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(hasNegBtn ? View.VISIBLE : View.GONE);
		imgLine.setVisibility(posShown && hasNegBtn ? View.VISIBLE : View.GONE);
		if (posShown && hasNegBtn) {
			btnNeg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			btnPos.setBackgroundResource(R.drawable.alertdialog_right_selector);
		} else if (posShown) {
			btnPos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		} else if (hasNegBtn) {
			btnNeg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		// Without the button bar a bottom margin closes the dialog instead.
		btnBar.setVisibility(showBtnBar ? View.VISIBLE : View.GONE);
		dialogMarBottom.setVisibility(showBtnBar ? View.GONE : View.VISIBLE);
	}

	public void show() {
		setLayout();
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
