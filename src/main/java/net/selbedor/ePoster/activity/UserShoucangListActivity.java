/*
 * Shows the user's posters in four tabs, favourites (showView 0) and three kinds of own posters (1
 * to 3), in a pull-to-refresh list whose adapter starts empty. A tab click or a pull sets showView
 * or curState, then getMyGuanggao recolours the tab labels and issues one server request. The task
 * reports back through taskFinishCallback, which hands the JSON to showPosterShareList to replace
 * or extend the adapter's list. curState (0 refresh, 1 load more) is read both when the request is
 * built and when the reply is shown, and is reset to 0 after each reply or failure. Clicking a row
 * opens a detail screen whose result can remove a favourite.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.adapter.ListViewMyRelayAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我定制的海报 活动界面
 *
 */
public class UserShoucangListActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshListView;
    private PullableListView itemList;
    private ListViewMyRelayAdapter adapter;

    private RelativeLayout btnShoucang;
    private RelativeLayout btnWeifabu;
    private RelativeLayout btnFabu;
    private RelativeLayout btnJiesuan;
    private TextView tvShoucang;
    private TextView tvWeifabu;
    private TextView tvFabu;
    private TextView tvJiesuan;
    /**
     * Chosen tab: 0 favourites, 1 to 3 own posters. Being static, it is shared by every instance
     * and kept when the activity is recreated, so the screen reopens on the last tab chosen.
     */
    private static int showView = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs; initView then uses btnOk, which comes from that base class.
        setContentView(R.layout.my_guanggao);
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initView(){
        btnOk.setVisibility(View.GONE);
        itemList = (PullableListView)findViewById(R.id.pullRefreshList);
        btnShoucang = (RelativeLayout)findViewById(R.id.btnShoucang);
        btnWeifabu = (RelativeLayout)findViewById(R.id.btnWeifabu);
        btnFabu = (RelativeLayout)findViewById(R.id.btnFabu);
        btnJiesuan = (RelativeLayout)findViewById(R.id.btnJiesuan);
        tvShoucang = (TextView)findViewById(R.id.tvShoucang);
        tvWeifabu = (TextView)findViewById(R.id.tvWeifabu);
        tvFabu = (TextView)findViewById(R.id.tvFabu);
        tvJiesuan = (TextView)findViewById(R.id.tvJiesuan);
        refreshListView = ( PullToRefreshLayout)findViewById(R.id.refreshListView);
        // Pull-down and pull-up gestures arrive in onRefresh and onLoadMore.
        refreshListView.setOnRefreshListener(this);

    }

    private void initData(){
        oprTitle.setText(getString(R.string.title_my_guanggao));
        itemList.setOnItemClickListener(this);

        int width = getListWidthCompatible();
        List<PosterBean> list = new ArrayList<>();
        adapter = new ListViewMyRelayAdapter(this,list,width,0);
        itemList.setAdapter(adapter);

        btnShoucang.setOnClickListener(this);
        btnWeifabu.setOnClickListener(this);
        btnFabu.setOnClickListener(this);
        btnJiesuan.setOnClickListener(this);

        // First load, for whichever tab the static showView holds, which may not be favourites
        // after an earlier visit.
        getMyGuanggao();

    }

    private void getMyGuanggao(){
        // Exactly one label, the one matching showView, turns light blue and the other three dark
        // gray.
        if(showView == 0){
            tvShoucang.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvShoucang.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if(showView == 1){
            tvWeifabu.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvWeifabu.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if(showView == 2){
            tvFabu.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvFabu.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if(showView == 3){
            tvJiesuan.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvJiesuan.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        // Favourites disable load-more, so that tab is fetched only page by refresh; tabs 1 to 3
        // share one endpoint and differ only in type. A showView outside 0 to 3 sends no request.
        if(showView == 0){
            itemList.setLoadMore(false);
            getMyShoucangList();
        } else if(showView == 1){
            itemList.setLoadMore(true);
            getMyCreateEposter();
        } else if(showView == 2){
            itemList.setLoadMore(true);
            getMyCreateEposter();
        } else if(showView == 3){
            itemList.setLoadMore(true);
            getMyCreateEposter();
        }

        adapter.setShowView(showView);
    }

    /**
     * 获取用户收藏海报列表
     */
    private void getMyShoucangList(){
        boolean netWorkIsOk = netWorkIsOk();
        if(netWorkIsOk){
            String url = ComArgs.webURL + "getShoucangList";
            // Paging cursor: load more continues from the adapter's smallest date, while a refresh
            // (curState 0) restarts from 0.
            int minDate = adapter.getMinDate();
            if(curState == 0){
                minDate = 0;
            }

            GetServerInfoTask task =  new GetServerInfoTask(this,0,-1,1,0);
            // taskFinishCallback shows a reply to this under callNum 0 and calls this method again
            // under callNum 1.
            task.execute(url,"shoucang=1","minDate=" + minDate,"pageSize= 20");
        } else {
            pullFailed();
        }
    }

    /**
     * 获取我创建的广告海报
     * type : 类型（0：未发布 1：已发布 2：已结算）
     */
    private void getMyCreateEposter(){
        boolean netWorkIsOk = netWorkIsOk();
        if(netWorkIsOk){
            String url = ComArgs.webURL + "getMyCreateEposter";
            // Same cursor rule, by the adapter's smallest id. Example: showView 2 gives type 1 and
            // showView 1 gives type 0.
            int id = adapter.getMinId();
            if(curState == 0){
                id = 0;
            }
            int type = showView -1;

            // taskFinishCallback shows a reply to this under callNum 4 and calls this method again
            // under callNum 5.
            GetServerInfoTask task =  new GetServerInfoTask(this,4,-1,5,0);
            task.execute(url,"id=" + id,"type="+type,"pageSize= 20");
        } else {
            pullFailed();
        }
    }


    private int getListWidthCompatible(){
        int width = WindowUtil.getDisplayMetrics(this)[0];
        int left = itemList.getPaddingLeft();
        int right = itemList.getPaddingRight();

        // Example: a first display value of 1080 with 24 padding on each side gives a row width of
        // 1032.
        return width - left - right;
    }

    /**
     * Closes the pull indicator as failed when no list comes (offline, no answer or malformed
     * data); the next request is a refresh again.
     */
    private void pullFailed(){
        // Closes the indicator matching curState with code 1; showPosterShareList passes 0 on
        // success.
        if(curState == 0){
            refreshListView.refreshFinish(1);
        } else if(curState == 1){
            refreshListView.loadmoreFinish(1);
        }
        curState = 0;
    }

    /**
     * 显示列表
     */
    private void showPosterShareList(JSONObject rtnJSON){
        try {
            // The data field holds the array as a string, and each element is again a string
            // parsed into an object; a parse error on any element drops the whole page.
            String data = rtnJSON.getString("data");
            JSONArray jsonArr = new JSONArray(data);
            int len = jsonArr.length();
            PosterBean posterBean;
            List<PosterBean> list = new ArrayList<PosterBean>();
            for(int i=0;i<len;i++){
                String posterJSONStr = jsonArr.getString(i);
                JSONObject json = new JSONObject(posterJSONStr);
                // The second PosterBean argument is true only on the favourites tab.
                if(showView == 0){
                    posterBean = new PosterBean(json,true);
                } else {
                    posterBean = new PosterBean(json,false);
                }
                list.add(posterBean);
            }

            // Refresh replaces the list and load more appends to it; with any other curState the
            // parsed page is discarded, yet curState still returns to 0.
            if(curState == 0){
                adapter.setList(list);
                refreshListView.refreshFinish(0);
            } else if(curState == 1){
                adapter.addItems(list);
                refreshListView.loadmoreFinish(0);
            }
            curState = 0;
        } catch (JSONException e) {
            // On malformed data the pull indicator is closed as failed.
            e.printStackTrace();
            pullFailed();
        }
    }

    @Override
    public void onClick(View view) {
        // Switching tab keeps the current curState rather than setting it to 0.
        if(view == btnShoucang){
            showView = 0;
            getMyGuanggao();
        } else if(view == btnWeifabu){
            showView = 1;
            getMyGuanggao();
        } else if(view == btnFabu){
            showView = 2;
            getMyGuanggao();
        } else if(view == btnJiesuan){
            showView = 3;
            getMyGuanggao();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onItemClick; result code 1 on the favourites tab removes the
        // row whose adId the detail screen returned.
        if(showView == 0 && requestCode == 1 && resultCode == 1){
            String adId = data.getStringExtra("adId");
            adapter.removeItemByAdId(adId);
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // curState must be set before getMyGuanggao, since the request builders read it to choose
        // the cursor.
        curState = 0;
        getMyGuanggao();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The request keeps the adapter's cursor, and its reply is appended.
        curState = 1;
        getMyGuanggao();
    }

    @Override
    public void onDragging(PullToRefreshLayout pullToRefreshLayout){}

    @Override
    public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout){}

    @Override
    public void taskFinishCallback(int callNum, Object rtnObj) {
        JSONObject rtnJSON = (JSONObject)rtnObj;

        try {
            // A reply of the favourites (0) or my posters (4) kind is shown only while a tab of
            // that kind is chosen: one that arrives after a switch to the other kind is dropped.
            if(callNum == 0 && showView == 0){
                showPosterShareList(rtnJSON);
            } else if(callNum == 1){
                getMyShoucangList();
            } else if(callNum == 4 && showView != 0){
                showPosterShareList(rtnJSON);
            } else if(callNum == 5){
                getMyCreateEposter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void taskSuccessCallback(int callNum, Object rtnObj) {}

    @Override
    public void taskErrorCallback(int callNum) {
        // The stored user name and password are read back and passed, with the failing callNum, to
        // JkApplication.loginSystem.
        String userName = (String) SharedUtil.getShareDate(this,"userName",SharedUtil.TYPE_STRING);
        String password = (String) SharedUtil.getShareDate(this,"password",SharedUtil.TYPE_STRING);

        JkApplication.loginSystem(this,callNum,false,userName,password);
    }

    @Override
    public void taskFailCallback(int callNum) {
        // Only callNum 0 gets a toast and a closed indicator here; for other numbers this method
        // does nothing.
        if(callNum == 0){
            String message = getString(R.string.networkNotConnect);
            ToastLog.toast(message);
            pullFailed();
        }
    }

    @Override
    public void listViewBtnClick(Object obj) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getClassName() {
        // Simple name of the runtime class, so a subclass reports its own name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView == itemList){
            PosterBean poster = adapter.getItem(position);
            // The chosen bean goes into shared data under curPoster before the detail screen
            // starts; the intent itself carries only hideBar and, for favourites, needReget.
            SharedUtil.setShareDate(this,"curPoster",poster,SharedUtil.TYPE_BEAN);

            Intent intent = new Intent(this,PosterDetailInfoActivity.class);
            if(showView == 0){
                intent.putExtra("needReget",true);
                intent.putExtra("hideBar",2);
            } else {
                intent.putExtra("hideBar",1);
            }
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent,1);
        }
    }


}
