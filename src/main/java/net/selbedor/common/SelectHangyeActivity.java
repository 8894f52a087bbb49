/*
 * Shows the strings in ComArgs.hangyeArray as a tappable list and, when a row is tapped, returns
 * that row's position and text to the calling activity as its result, then closes. onCreate sets
 * the layout and window flags, initView looks up the views, and initData sets the title, hides the
 * next button, wires the tap listener and loads the list. An unset array gives an empty list,
 * because the adapter counts a null array as zero rows.
 */
package net.selbedor.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbedor.common.adapter.ListViewStringAdapter;
import net.selbedor.common.args.ComArgs;

public class SelectHangyeActivity extends BaseActivity implements OnClickListener
, OnItemClickListener {
	
	private ListView selectList;
	private RelativeLayout pgBarContainer;
	private ListViewStringAdapter adapter;
	private TextView oprTitle;
	private Button btnNext;
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate runs with this
		// layout already in place.
		setContentView(R.layout.select_item_list);
		
		super.onCreate(savedInstanceState);
		
	    // The translucent status and navigation flags only exist from KITKAT on, so older releases
	    // skip them.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		initView();
		initData();
	}

	private void initView() {
		selectList = (ListView) findViewById(R.id.selectList);
		pgBarContainer=(RelativeLayout) findViewById(R.id.pgBarContainer);
		oprTitle=(TextView)findViewById(R.id.oprTitle);
		btnNext=(Button) findViewById(R.id.btn_next);
	}

	private void initData() {
		oprTitle.setText(getString(R.string.sel_hangye));
		btnNext.setVisibility(View.GONE);
		selectList.setOnItemClickListener(this);
		loadHangye();
	}

	/**
	 * Fills the list from ComArgs.hangyeArray; the list is shown and the progress container hidden
	 * with no wait, since the data is already in memory.
	 */
	private void loadHangye() {
		String[] hangyes=ComArgs.hangyeArray;
		selectList.removeAllViewsInLayout();
		adapter = new ListViewStringAdapter(this, android.R.layout.simple_list_item_1, hangyes);
		selectList.setAdapter(adapter);
		pgBarContainer.setVisibility(View.GONE);
		selectList.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The caller reads the extras "hangyeIndex" and "hangye". The result code is
	 * ComArgs.request_code_sel_hangye (4), not RESULT_OK, so the caller must check for 4. Tapping
	 * the third row sends hangyeIndex 2 and that row's string.
	 */
	private void selHangye(int hangyeIndex, String hangye) {
		Intent in = new Intent();
		in.putExtra("hangyeIndex", hangyeIndex);
		in.putExtra("hangye", hangye);
		setResult(ComArgs.request_code_sel_hangye, in);
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// getItem reads the same array index the row was drawn from, so position and text always
		// match.
		String hangye = adapter.getItem(position);
		selHangye(position, hangye);
	}
}
