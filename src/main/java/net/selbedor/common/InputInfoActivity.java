/*
 * Shows an editable text screen whose title, prefilled text, length limit and result code come
 * from the launching intent, and returns the edited text to the caller. onCreate runs initParams,
 * initView and initData in that order, so the extras are read before the views are filled. While
 * the user types, afterTextChanged updates a remaining-characters counter. Pressing OK either
 * shows an over-length alert or sets the result and finishes.
 */
package net.selbedor.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.WindowUtil;

public class InputInfoActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, TextWatcher
{
    private String title = ""; // 对话框标题

    private String message = ""; // 对话框信息

    private EditText etTextInput;
    private TextView tvLeftLength;

    /**
     * Limit used when the intent carries no maxLength extra.
     */
    private int defaultLen = 200;
    private int maxLength = defaultLen;
    /**
     * Default result code, replaced by the resultCode extra and passed unchanged to setResult.
     */
    private int resultCode = 1;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, where the base class looks up the shared views
        // such as btnOk and oprTitle that initView uses.
        setContentView(R.layout.input_infomation_view);

        super.onCreate(savedInstanceState);

        // The translucent status and navigation flags only exist from API 19, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        initParams();
        initView();
        initData();
    }

    private void initParams()
    {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Missing extras fall back so later setText calls and the returned extra never get null;
        // the message falls back to an empty string.
        title = (title == null) ? getString(R.string.title_common) : title;
        message = intent.getStringExtra("message");
        message = (message == null) ? "" : message;

        resultCode = intent.getIntExtra("resultCode", resultCode);
        // The limit is not range-checked; with 0, any non-empty text is rejected on OK.
        maxLength = intent.getIntExtra("maxLength", defaultLen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initView()
    {
        btnOk.setVisibility(View.VISIBLE);
        etTextInput = (EditText) findViewById(R.id.etTextInput);
        tvLeftLength = (TextView) findViewById(R.id.tvLeftLength);
        // A third of the screen height.
        etTextInput.setHeight(WindowUtil.getDisplayMetrics(this)[1] / 3);
        // The watcher is attached before initData sets the prefilled message, so that setText
        // already fires afterTextChanged and the counter starts correct.
        etTextInput.addTextChangedListener(this);
    }

    private void initData()
    {
        oprTitle.setText(title);
        etTextInput.setText(message);
        // Puts the cursor after the prefilled text.
        etTextInput.setSelection(etTextInput.getText().length());
        btnOk.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // The keyboard is hidden on every route that closes the activity, not only on OK.
        InputTools.HideKeyboard(etTextInput);
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnOk) {
            InputTools.HideKeyboard(etTextInput);

            int length = etTextInput.length();
            // With a limit of 200, a 201-character text shows the alert and the activity stays
            // open; 200 characters are accepted.
            if (length > maxLength)
            {
                // These locals shadow the fields, so the field message keeps its previous value
                // here.
                String title = getString(R.string.alertDialogTitle);
                String message = getString(R.string.alertCharOverLength);
                CommonDialog.alertDialog(this, -1, title, message, null);
            }
            else
            {
                message = etTextInput.getText().toString();

                Intent in = new Intent();
                in.putExtra("message", message);

                // The caller's onActivityResult sees the code it passed in, not RESULT_OK.
                setResult(resultCode, in);
                finish();
            }
        }
    }

    @Override
    public void taskSuccessCallback(int resultCode, Object object)
    {

    }

    @Override
    public void taskFinishCallback(int resultCode, Object object)
    {

    }

    @Override
    public void taskErrorCallback(int resultCode)
    {

    }

    @Override
    public void userClickEvent(int viewId, Object object)
    {

    }

    @Override
    public void taskFailCallback(int resultCode)
    {

    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public String getClassName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void listViewBtnClick(Object object)
    {

    }

    @Override
    public void afterTextChanged(Editable edit)
    {
        int length = edit.length();
        // Typing past the limit is not blocked; 205 characters with a limit of 200 shows -5 until
        // OK is pressed.
        int leftLength = maxLength - length;
        tvLeftLength.setText(String.valueOf(leftLength));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public Activity getActivity()
    {
        return this;
    }
}
