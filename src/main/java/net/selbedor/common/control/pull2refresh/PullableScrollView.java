/*
 * A ScrollView that answers the Pullable queries from its scroll position together with four
 * flags, all of which start true.
 */
package net.selbedor.common.control.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以被拉去和下拉的ScrollView
 * 
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// Pull-down is offered only at scroll offset 0, and only while canPullDown is set.
		if (getScrollY() == 0)
			return canPullDown;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// The bottom is reached when the offset covers the last child's height minus the view's
		// own, e.g. 2000 - 800 = 1200; shorter content gives a negative bound, so any offset
		// passes. A child must be present.
		if (getScrollY() >= (getChildAt(getChildCount() - 1).getHeight() - getMeasuredHeight()))
			return canPullUp;
		else
			return false;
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
	 * refreshView and loadMoreView return these; the setters only store them.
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
