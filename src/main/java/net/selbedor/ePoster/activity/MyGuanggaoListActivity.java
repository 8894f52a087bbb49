/*
 * Shows the user's posters in four swipeable pull-to-refresh lists (favourites, unpublished,
 * published, settled), each backed by its own ListViewMyRelayAdapter, and keeps the tab labels,
 * title and server queries in step with the static showView index. Choosing a tab, by button or by
 * swiping, leads to getMyGuanggao, which recolours the labels and sends either the favourites
 * request or the created-poster request. Results come back through taskFinishCallback, where the
 * task's code names the tab. showPosterShareList then replaces or appends that tab's items
 * depending on curState (0 refresh, 1 load more). Pull gestures set curState and lock paging until
 * the answer or a failure unlocks it.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.MyViewPager;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.adapter.GuidePageAdapter;
import net.selbedor.ePoster.adapter.ListViewMyRelayAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGuanggaoListActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {

    private RelativeLayout btnShoucang, btnWeifabu, btnFabu, btnJiesuan;
    private TextView tvShoucang, tvWeifabu, tvFabu, tvJiesuan;
    private PullableListView itemShoucangList, itemWeifabuList, itemFabuList, itemJiesuanList;
    private PullToRefreshLayout refreshShoucangListView, refreshWeifabuListView, refreshFabuListView, refreshJiesuanListView;
    private ListViewMyRelayAdapter shoucangAdapter, weifabuAdapter, fabuAdapter, jiesuanAdapter;
    // 引导页
    private ArrayList<View> pageViews;
    private MyViewPager viewPager;
    private GuidePageAdapter gpAdapter;
    /**
     * Because the index is static, it outlives this activity instance, so a reopened screen starts
     * on the tab last shown; the methods below read it to pick adapters, labels and requests.
     */
    private static int showView = 0;    // 当前显示的页面索引，默认首页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base onCreate runs with this content
        // view in place; initView must run before initData, which uses the lists and labels it
        // looks up.
        setContentView(R.layout.my_guanggao_view_page);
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

    private void initView() {
        btnOk.setVisibility(View.GONE);
        btnShoucang = (RelativeLayout) findViewById(R.id.btnShoucang);
        btnWeifabu = (RelativeLayout) findViewById(R.id.btnWeifabu);
        btnFabu = (RelativeLayout) findViewById(R.id.btnFabu);
        btnJiesuan = (RelativeLayout) findViewById(R.id.btnJiesuan);
        tvShoucang = (TextView) findViewById(R.id.tvShoucang);
        tvWeifabu = (TextView) findViewById(R.id.tvWeifabu);
        tvFabu = (TextView) findViewById(R.id.tvFabu);
        tvJiesuan = (TextView) findViewById(R.id.tvJiesuan);
        // 收藏列表
        LayoutInflater inflater = getLayoutInflater();
        // Each tab inflates the same pull_refresh_list layout with a null parent, so the four
        // pages have their own PullToRefreshLayout and list but share view ids; that is why they
        // are looked up on the inflated view rather than on the activity.
        View viewShoucang = inflater.inflate(R.layout.pull_refresh_list, null);
        refreshShoucangListView = (PullToRefreshLayout) viewShoucang.findViewById(R.id.refreshListView);
        // One listener serves all four refresh layouts; onRefresh and onLoadMore act on showView,
        // not on the layout passed in.
        refreshShoucangListView.setOnRefreshListener(this);
        itemShoucangList = (PullableListView) viewShoucang.findViewById(R.id.pullRefreshList);
        itemShoucangList.setLoadMore(false);    // 不需要加载更多
        // 未发布列表
        View viewWeifabu = inflater.inflate(R.layout.pull_refresh_list, null);
        refreshWeifabuListView = (PullToRefreshLayout) viewWeifabu.findViewById(R.id.refreshListView);
        refreshWeifabuListView.setOnRefreshListener(this);
        itemWeifabuList = (PullableListView) viewWeifabu.findViewById(R.id.pullRefreshList);
        // 已发布列表
        View viewFabu = inflater.inflate(R.layout.pull_refresh_list, null);
        refreshFabuListView = (PullToRefreshLayout) viewFabu.findViewById(R.id.refreshListView);
        refreshFabuListView.setOnRefreshListener(this);
        itemFabuList = (PullableListView) viewFabu.findViewById(R.id.pullRefreshList);
        // 结算列表
        View viewJiesuan = inflater.inflate(R.layout.pull_refresh_list, null);
        refreshJiesuanListView = (PullToRefreshLayout) viewJiesuan.findViewById(R.id.refreshListView);
        refreshJiesuanListView.setOnRefreshListener(this);
        itemJiesuanList = (PullableListView) viewJiesuan.findViewById(R.id.pullRefreshList);

        // The order of pages here fixes the tab indices 0 to 3 that showView, the adapters' last
        // constructor argument and the task codes all rely on.
        pageViews = new ArrayList<>();
        pageViews.add(viewShoucang);
        pageViews.add(viewWeifabu);
        pageViews.add(viewFabu);
        pageViews.add(viewJiesuan);

        viewPager = (MyViewPager) findViewById(R.id.guidePages);
        gpAdapter = new GuidePageAdapter(pageViews);
        viewPager.setAdapter(gpAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void initData() {
        oprTitle.setText(getString(R.string.btn_shoucang));
        // Width is measured once, after initView has found itemShoucangList, and all four adapters
        // get the same value.
        int width = getListWidthCompatible();
        List<PosterBean> list = new ArrayList<>();
        shoucangAdapter = new ListViewMyRelayAdapter(this, list, width, 0);
        itemShoucangList.setAdapter(shoucangAdapter);
        weifabuAdapter = new ListViewMyRelayAdapter(this, list, width, 1);
        itemWeifabuList.setAdapter(weifabuAdapter);
        fabuAdapter = new ListViewMyRelayAdapter(this, list, width, 2);
        itemFabuList.setAdapter(fabuAdapter);
        jiesuanAdapter = new ListViewMyRelayAdapter(this, list, width, 3);
        itemJiesuanList.setAdapter(jiesuanAdapter);

        btnShoucang.setOnClickListener(this);
        btnWeifabu.setOnClickListener(this);
        btnFabu.setOnClickListener(this);
        btnJiesuan.setOnClickListener(this);
        itemShoucangList.setOnItemClickListener(this);
        itemWeifabuList.setOnItemClickListener(this);
        itemFabuList.setOnItemClickListener(this);
        itemJiesuanList.setOnItemClickListener(this);

        initMyGuanggao();
    }

    // 初始化我的广告
    private void initMyGuanggao() {
        viewPager.setCurrentItem(showView);
        getMyGuanggao();
    }

    // 发送查询我的广告请求
    private void getMyGuanggao() {
        // Each label turns blue only when its index equals showView, so exactly one of the four is
        // highlighted and the title gets that tab's string.
        String title = "";
        if (showView == 0) {
            title = getString(R.string.btn_shoucang);
            tvShoucang.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvShoucang.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if (showView == 1) {
            title = getString(R.string.btn_my_weifabu);
            tvWeifabu.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvWeifabu.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if (showView == 2) {
            title = getString(R.string.btn_my_fabu);
            tvFabu.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvFabu.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        if (showView == 3) {
            title = getString(R.string.btn_my_jiesuan);
            tvJiesuan.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            tvJiesuan.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        oprTitle.setText(title);
        // Tabs 1 to 3 share one request; getMyCreateEposter tells them apart by showView.
        if (showView == 0) {
            getMyShoucangList();
        } else if (showView == 1) {
            getMyCreateEposter();
        } else if (showView == 2) {
            getMyCreateEposter();
        } else if (showView == 3) {
            getMyCreateEposter();
        }
    }

    // 获取我的收藏列表
    private void getMyShoucangList() {
        boolean netWorkIsOk = netWorkIsOk();
        if (netWorkIsOk) {
            String url = ComArgs.webURL + "getShoucangList";
            // On load more, the smallest date among the loaded favourites is the cursor for the
            // next page; a refresh sends 0 to start over.
            int minDate = shoucangAdapter.getMinDate();     // 最小的时间
            if (curState == 0) {
                minDate = 0;
            }
            GetServerInfoTask task = new GetServerInfoTask(this, 0, -1, 1, 0);
            task.execute(url, "shoucang=1", "minDate=" + minDate, "pageSize= 20");
        }
    }

    // 获取我创建的广告列表
    private void getMyCreateEposter() {
        boolean netWorkIsOk = netWorkIsOk();
        if (netWorkIsOk) {
            String url = ComArgs.webURL + "getMyCreateEposter";
            // id stays 0 on refresh and otherwise becomes the smallest id in the current tab's
            // adapter, which serves as the paging cursor.
            int id = 0;
            if (showView == 1) {
                id = weifabuAdapter.getMinId();
            } else if (showView == 2) {
                id = fabuAdapter.getMinId();
            } else if (showView == 3) {
                id = jiesuanAdapter.getMinId();
            }
            if (curState == 0) {
                id = 0;
            }
            // The server type is the tab index minus one: tab 1 sends type 0, tab 2 type 1, tab 3
            // type 2.
            int type = showView - 1;
            // Code 2, 4 or 6 is twice the tab (as the favourites' 0 is), so the list goes back to
            // the tab that asked; code 3 matches the taskFinishCallback branch that resends this
            // request.
            GetServerInfoTask task = new GetServerInfoTask(this, showView * 2, -1, 3, 0);
            task.execute(url, "id=" + id, "type=" + type, "pageSize= 20");
        }
    }

    // 解析获取的广告列表数据
    private void showPosterShareList(JSONObject rtnJSON, int showView) {
        // The parsed items go to the tab that asked, which this showView names (not the field:
        // the user may have picked another tab while the request was on its way).
        try {
            // The data field holds the array as a string, so it is parsed twice: first into a
            // JSONArray, then each element into its own JSONObject.
            String data = rtnJSON.getString("data");
            JSONArray jsonArr = new JSONArray(data);
            int len = jsonArr.length();
            List<PosterBean> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                String jsonStr = jsonArr.getString(i);
                JSONObject json = new JSONObject(jsonStr);
                PosterBean posterBean;
                // PosterBean gets true only for the favourites tab and false for the three
                // created-poster tabs.
                if (showView == 0) {
                    posterBean = new PosterBean(json, true);
                } else {
                    posterBean = new PosterBean(json, false);
                }
                list.add(posterBean);
            }

            // A refresh replaces the tab's items and closes the pull-down indicator, while a load
            // more appends and closes the load-more indicator; either way curState then goes back
            // to 0.
            if (curState == 0) {
                if (showView == 0) {
                    shoucangAdapter.setList(list);
                    refreshShoucangListView.refreshFinish(0);
                } else if (showView == 1) {
                    weifabuAdapter.setList(list);
                    refreshWeifabuListView.refreshFinish(0);
                } else if (showView == 2) {
                    fabuAdapter.setList(list);
                    refreshFabuListView.refreshFinish(0);
                } else if (showView == 3) {
                    jiesuanAdapter.setList(list);
                    refreshJiesuanListView.refreshFinish(0);
                }
            } else if (curState == 1) {
                if (showView == 0) {
                    shoucangAdapter.addItems(list);
                    refreshShoucangListView.loadmoreFinish(0);
                } else if (showView == 1) {
                    weifabuAdapter.addItems(list);
                    refreshWeifabuListView.loadmoreFinish(0);
                } else if (showView == 2) {
                    fabuAdapter.addItems(list);
                    refreshFabuListView.loadmoreFinish(0);
                } else if (showView == 3) {
                    jiesuanAdapter.addItems(list);
                    refreshJiesuanListView.loadmoreFinish(0);
                }
            }
            curState = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the catch, so paging is unlocked even when the JSON cannot be parsed.
        viewPager.setCanScroll(true);
    }

    // 在不同系统上获取列表宽度的统一方法
    private int getListWidthCompatible() {
        // Example: a 1080-pixel-wide display with 24 pixels of padding on each side gives 1080 -
        // 24 - 24 = 1032. Only the favourites list's padding is read, since all four lists come
        // from the same layout.
        int width = WindowUtil.getDisplayMetrics(this)[0];
        int left = itemShoucangList.getPaddingLeft();
        int right = itemShoucangList.getPaddingRight();
        return width - left - right;
    }

    @Override
    public void onClick(View view) {
        // Only the page is switched here; when the page changes, the pager calls onPageSelected,
        // which stores the index again and loads that tab.
        if (view == btnShoucang) {
            showView = 0;
            viewPager.setCurrentItem(showView);
        } else if (view == btnWeifabu) {
            showView = 1;
            viewPager.setCurrentItem(showView);
        } else if (view == btnFabu) {
            showView = 2;
            viewPager.setCurrentItem(showView);
        } else if (view == btnJiesuan) {
            showView = 3;
            viewPager.setCurrentItem(showView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the detail screen started in onItemClick; result code 1 with an adId
        // removes that poster from the favourites, but only while the favourites tab is shown.
        if (showView == 0 && requestCode == 1 && resultCode == 1) {
            String adId = data.getStringExtra("adId");
            shoucangAdapter.removeItemByAdId(adId);
        }
    }

    @Override
    public void listViewBtnClick(Object object) {
    }

    @Override
    public void taskSuccessCallback(int resultCode, Object object) {
    }

    /**
     * Codes 0, 2, 4 and 6 carry list JSON for tab code / 2; codes 1 and 3 resend the favourites or
     * created-list request. The cast object is unused for 1 and 3.
     */
    @Override
    public void taskFinishCallback(int resultCode, Object object) {
        JSONObject rtnJSON = (JSONObject) object;
        if (resultCode == 0) {
            showPosterShareList(rtnJSON, 0);
        } else if (resultCode == 1) {
            getMyShoucangList();
        } else if (resultCode == 2 || resultCode == 4 || resultCode == 6) {
            showPosterShareList(rtnJSON, resultCode / 2);
        } else if (resultCode == 3) {
            getMyCreateEposter();
        }
    }

    @Override
    public void taskErrorCallback(int resultCode) {
        // 用户登录系统
        String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
        String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
        JkApplication.loginSystem(this, resultCode, false, userName, password);
    }

    /**
     * A failure unlocks paging and resets curState, so the next request starts from the beginning;
     * the refresh or load-more indicator is left as it is.
     */
    @Override
    public void taskFailCallback(int resultCode) {
        curState = 0;
        viewPager.setCanScroll(true);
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
        return this.getClass().getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A blank PosterBean is the fallback if the clicked list matches none of the four.
        PosterBean poster = new PosterBean();
        Intent intent = new Intent(this, PosterDetailInfoActivity.class);
        // Favourites open the detail screen with needReget set and hideBar 2; the created-poster
        // tabs send only hideBar 1.
        if (adapterView == itemShoucangList) {
            intent.putExtra("needReget", true);
            intent.putExtra("hideBar", 2);
            poster = shoucangAdapter.getItem(position);
        } else if (adapterView == itemWeifabuList) {
            intent.putExtra("hideBar", 1);
            poster = weifabuAdapter.getItem(position);
        } else if (adapterView == itemFabuList) {
            intent.putExtra("hideBar", 1);
            poster = fabuAdapter.getItem(position);
        } else if (adapterView == itemJiesuanList) {
            intent.putExtra("hideBar", 1);
            poster = jiesuanAdapter.getItem(position);
        }
        // The poster reaches the detail screen through shared storage under curPoster, not through
        // the intent, so it is saved before the screen starts with request code 1, the code
        // onActivityResult checks.
        SharedUtil.setShareDate(this, "curPoster", poster, SharedUtil.TYPE_BEAN);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        curState = 0;
        // setCanScroll(false) holds until showPosterShareList or taskFailCallback sets it back to
        // true.
        viewPager.setCanScroll(false);
        getMyGuanggao();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        curState = 1;
        // Favourites have load more turned off in initView, so only tabs 1 to 3 lock paging here.
        if (showView > 0) {
            viewPager.setCanScroll(false);
        }
        getMyGuanggao();
    }

    @Override
    public void onDragging(PullToRefreshLayout pullToRefreshLayout) {

    }
    @Override
    public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and page changes from the tab buttons both end here; storing the index before
        // getMyGuanggao makes it pick the labels, title and request for the new tab.
        showView = position;
        getMyGuanggao();
    }
}
