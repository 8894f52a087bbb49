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
		// An empty list may always be pulled; otherwise the first item must be shown from its top.
		if (getCount() == 0)
			return canPullDown;
		else if (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0)
			return canPullDown;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// The last item must be shown down to its bottom edge.
		if (getCount() == 0)
			return canPullUp;
		else if (getLastVisiblePosition() == (getCount() - 1)) {
			int last = getLastVisiblePosition() - getFirstVisiblePosition();
			if (getChildAt(last) != null && getChildAt(last).getBottom() <= getMeasuredHeight())
				return canPullUp;
		}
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
