/*
 * Lets PullToRefreshLayout pull an ExpandableListView: a pull down needs the list at its top and a
 * pull up at its bottom, by PullableListView's atTop and atBottom checks. Each direction can also
 * be switched off by a flag.
 */
package net.selbedor.common.control.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可以被拉去和下拉的ExpandableListView
 * 
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.atTop(this) && canPullDown;
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.atBottom(this) && canPullUp;
	}

	private boolean canPullUp = true;
	private boolean canPullDown = true;
	@Override
	public void setCanPullUp(boolean canPullUp){
		this.canPullUp = canPullUp;
	}

	@Override
	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}
	
	/**
	 * While false, the layout hides its bar, and a pull only springs back without asking for a
	 * refresh or load.
	 */
	private boolean refresh = true;
	private boolean loadmore = true;
	
	@Override
	public boolean refreshView() {
		return refresh;
	}

	@Override
	public boolean loadMoreView() {
		return loadmore;
	}

	@Override
	public void setRefreshView(boolean refresh) {
		this.refresh = refresh;
	}

	@Override
	public void setLoadMore(boolean loadMore) {
		this.loadmore = loadMore;
	}
	
}
