/*
 * Collects the validation message for a friend request and counts down the characters left against
 * a limit. The limit is 50 unless the "maxLength" extra sets another. The title and starting text
 * also come from extras, each with a default. "Next" is refused with a dialog while the text is
 * over the limit. Otherwise the text goes to FriendAddRemarkActivity as "message". A result of 1
 * from that screen is passed back the same way and this screen closes.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.WindowUtil;

public class FriendAddValidActivity extends BaseActivity implements
		View.OnClickListener, ActivityInterface, TextWatcher {
	private EditText etTextInput;
	private TextView tvLeftLength;

	private String title = "";
	private String message = "";
	private int defaultLen = 50;
	/**
	 * A caller can raise or lower this. The counter and the check in onClick both use it.
	 */
	private int maxLength = defaultLen;
	private int resultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.input_infomation_view);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		this.title = intent.getStringExtra("title");
		// FriendAddDetailActivity passes a title, so the common title is only the fallback.
		title = title == null ? this.getString(R.string.title_common) : title;
		message = intent.getStringExtra("message");
		message = message == null ? "" : message;
		resultCode = intent.getIntExtra("resultCode", resultCode);
		maxLength = intent.getIntExtra("maxLength", defaultLen);
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		btnOk.setVisibility(View.VISIBLE);
		
		String text = this.getString(R.string.tv_next);
		btnOk.setText(text);
		etTextInput = (EditText) this.findViewById(R.id.etTextInput);
		tvLeftLength = (TextView) this.findViewById(R.id.tvLeftLength);
		int screenHeight = WindowUtil.getDisplayMetrics(this)[1];
		etTextInput.setHeight(screenHeight / 4);
		// The listener is added before initData fills the text, so that setText also runs
		// afterTextChanged. The counter then shows the right count from the start.
		etTextInput.addTextChangedListener(this);
	}

	private void initData() {
		oprTitle.setText(title);
		etTextInput.setText(message);
		// Puts the cursor after any prefilled text.
		etTextInput.setSelection(etTextInput.getText().length());
		btnOk.setOnClickListener(this);
	}

	@Override
	public void finish() {
		InputTools.HideKeyboard(etTextInput);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			InputTools.HideKeyboard(etTextInput);
			int length = etTextInput.length();
			// Text over the limit opens an alert and stays on this screen. The text is kept so it
			// can be shortened.
			if (length > maxLength) {
				String title = this.getString(R.string.alertDialogTitle);// 标题
				String message = this.getString(R.string.alertCharOverLength);// 内容
				CommonDialog.alertDialog(this, -1, title, message, null);
			} else {
				// The field keeps the accepted text, and its value is the one sent on.
				this.message = etTextInput.getText().toString();
				Intent in = new Intent(this, FriendAddRemarkActivity.class);
				in.putExtra("message", message);
				this.startActivityForResult(in, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 means the request was sent. Passing it up lets FriendAddDetailActivity close as
		// well.
		if (resultCode == 1) {
			Intent in = new Intent();
			setResult(1, in);
			finish();
		}
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object backBean) {
	}

	@Override
	public void taskFinishCallback(int resultCode, Object backBean) {
	}

	@Override
	public void taskErrorCallback(int resultCode) {
	}

	@Override
	public void taskFailCallback(int resultCode) {
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object obj) {

	}

	@Override
	public void afterTextChanged(Editable edit) {
		int length = edit.length();
		// The count can go negative, e.g. 53 characters against 50 shows -3. The limit is only
		// enforced when Next is pressed.
		int leftLength = maxLength - length;
		tvLeftLength.setText(String.valueOf(leftLength));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
