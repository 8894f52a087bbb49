/*
 * Static helpers that build MyAlertDialog, MessageDialog and inflated input views from an
 * ActivityInterface's context and show them at once. Results go back through
 * activity.taskFinishCallback(resultCode, value), so the caller tells outcomes apart by the
 * resultCode it passed in. The value is the dialog itself, entered text or a caller-supplied
 * object. The caller never gets a dialog reference from these methods.
 */
package net.selbedor.common.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import net.selbedor.common.R;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.InputTools;

/**
 * 通用对话框
 *
 */
public class CommonDialog {
	/**
	 * 提示对话框
	 */
	public static void commonDialog(final ActivityInterface activity, View v,
			final int resultCode, String title, String message) {
		Context cxt=activity.getContext();
		// The dialog shows only the supplied view: the message and button bar are hidden, even
		// though the title and message are still set.
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		dialog.setView(v);
		dialog.setShowMsg(false).setShowBtnBar(false);
		dialog.setTitle(title).setCancelable(true).setMsg(message);
		// The dialog goes to the callback before show(), so the activity can keep or adjust it
		// while it is not yet visible.
		activity.taskFinishCallback(resultCode, dialog);
		dialog.show();
	}
	
	/**
	 * 提示对话框
	 */
	public static void commonDialog(final ActivityInterface activity, View v,
			final int resultCode, String title, String message,boolean showBtnBar) {
		Context cxt=activity.getContext();
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		dialog.setView(v);
		// Same as the overload above, except the caller decides whether the button bar is visible.
		dialog.setShowMsg(false).setShowBtnBar(showBtnBar);
		dialog.setTitle(title).setCancelable(true).setMsg(message);
		activity.taskFinishCallback(resultCode, dialog);
		dialog.show();
	}
	
	/**
	 * 带输入框的对话框，确认时反馈输入结果。
	 */
	public static void promptDialog(final ActivityInterface activity,final int resultCode, String title,
			String message) {
		
		Context cxt=activity.getContext();
		
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		
		// Not cancelable, so the only ways out are the two buttons, and each of them closes the
		// input.
		dialog.setTitle(title).setShowMsg(true).setShowPosBtn(true)
				.setCancelable(false);
		// The message is used as the initial text of the input field, not as a shown message.
		dialog.setEditText(message).showInput();
		String btnCancel=activity.getContext().getString(R.string.btn_cancel);
		dialog.setNegativeButton(btnCancel, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.closeInput();
			}
		});
		String btnOk=activity.getContext().getString(R.string.btn_ok);
		dialog.setPositiveButton(btnOk, new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=dialog.getResult();
				// The callback runs before closeInput(), so it receives the text while the input
				// is still open.
				activity.taskFinishCallback(resultCode,
						text);
				dialog.closeInput();
			}
		});
		dialog.show();
	}
	
	/**
	 * 弹出对话框有确认和取消的按钮。
	 * 确认时反馈结果。
	 */
	public static void confirmDialog(final ActivityInterface activity,final int resultCode, String title,
			String message,final Object object) {
		
		Context cxt=activity.getContext();
		
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		
		dialog.setTitle(title).setShowMsg(true).setShowPosBtn(true)
				.setCancelable(true).setMsg(message);
		String btnCancel=activity.getContext().getString(R.string.btn_cancel);
		// Cancel has an empty listener, so dismissing sends no callback and the caller hears only
		// about confirmation.
		dialog.setNegativeButton(btnCancel, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		String btnOk=activity.getContext().getString(R.string.btn_ok);
		dialog.setPositiveButton(btnOk, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's object is passed back as it was given, letting the activity learn
				// which item was confirmed.
				activity.taskFinishCallback(resultCode, object);
			}
		});
		dialog.show();
	}

	/**
	 * 文本输入对话框，确认时反馈输入的文本。
	 */
	public static void inputDialog(final ActivityInterface activity, final int resultCode,
			String title,final Object object) {
		
		Context cxt=activity.getContext();
		
		View view = LayoutInflater.from(activity.getContext()).inflate(
				R.layout.input_text_view, null);
		
		final EditText etTextInput = (EditText) view
				.findViewById(R.id.etTextInput);
		// String.valueOf turns a null object into the text "null", so callers wanting an empty
		// field must pass "".
		etTextInput.setText(String.valueOf(object));

		// The keyboard is requested for the field before the dialog is built and shown.
		InputTools.KeyBoard(etTextInput, "open");

		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		dialog.setTitle(title).setShowMsg(true).setShowPosBtn(true)
				.setCancelable(true).setView(view);
		String btnCancel=activity.getContext().getString(R.string.btn_cancel);
		dialog.setNegativeButton(btnCancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputTools.HideKeyboard(etTextInput);
			}
		});
		
		String btnOk=activity.getContext().getString(R.string.btn_ok);
		dialog.setPositiveButton(btnOk,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = etTextInput.getText().toString();
						// Only the confirm button reports the text. Cancel just hides the
						// keyboard.
						activity.taskFinishCallback(resultCode, text);
						
						InputTools.HideKeyboard(etTextInput);
					}
				});
		dialog.show();
	}

	/**
	 * Shows a single OK button that returns the caller's object under resultCode. There is no
	 * cancel button.
	 */
	public static void alertDialog(final ActivityInterface activity,final int resultCode, String title,
			String message,final Object object) {
		
		Context cxt=activity.getContext();
		
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		
		dialog.setTitle(title).setShowMsg(true).setShowPosBtn(true)
				.setCancelable(true).setMsg(message);
		
		String btnOk=activity.getContext().getString(R.string.btn_ok);
		dialog.setPositiveButton(btnOk, new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.taskFinishCallback(resultCode, object);
			}
		});
		dialog.show();
	}

	public static void messageDialog(final ActivityInterface activity,
			View view, int resultCode, String title, String message, Object object) {
		
		Context cxt=activity.getContext();
		
		final MessageDialog dialog = new MessageDialog(cxt).builder();
		dialog.setTitle(title);
		// A non-null view is shown in place of the message. When view is null, the message text is
		// used.
		if (view != null) {
			dialog.setView(view);
		} else {
			dialog.setMessage(message);
		}
		dialog.show();
	}
}
