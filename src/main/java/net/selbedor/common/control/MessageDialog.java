/*
 * Builds a message box in steps. builder inflates the layout, wires the close button and sizes the
 * dialog; then setTitle, setMessage or setView fill it, and show displays it. builder must run
 * before the setters, which use the views it finds.
 */
package net.selbedor.common.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import net.selbedor.common.R;
import net.selbedor.common.util.WindowUtil;

/**
 * Builder for a message box (layout toast_view_layer): a title, a message or a view in its
 * place, and a close button.
 */
public class MessageDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMessage;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public MessageDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_layer, null);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		View btnClose = view.findViewById(R.id.btnClose);
		// The close button dismisses the dialog without any callback.
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The dialog is 85% of the screen width, e.g. 918 px on a display 1080 px wide.
		int width = (int) (WindowUtil.getDisplayMetrics(context)[0] * 0.85);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MessageDialog setTitle(String title) {
		txtTitle.setText(title);
		return this;
	}

	public MessageDialog setMessage(String message) {
		txtMessage.setText(message);
		return this;
	}

	/**
	 * The view takes the message's place and layout.
	 */
	public MessageDialog setView(View view) {
		ViewGroup parent = (ViewGroup) txtMessage.getParent();
		// Example: if the message is the parent's second child (index 1), the new view becomes
		// index 1 and the later siblings keep their order.
		int index = parent.indexOfChild(txtMessage);
		parent.removeView(txtMessage);
		parent.addView(view, index, txtMessage.getLayoutParams());
		return this;
	}

	public void show() {
		dialog.show();
	}
}
