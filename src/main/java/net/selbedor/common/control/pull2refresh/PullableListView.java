package net.selbedor.common.control.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可以被拉去和下拉的ListView
 * 
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// Both the list's position and the flag set by setCanPullDown must allow it.
		return atTop(this) && canPullDown;
	}

	@Override
	public boolean canPullUp() {
		return atBottom(this) && canPullUp;
	}

	/**
	 * An empty list may always be pulled; otherwise the first item must be shown from its top.
	 */
	static boolean atTop(ListView list) {
		// A list with items whose rows are not laid out yet has no child 0, and cannot be pulled.
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
				&& list.getChildAt(0).getTop() >= 0);
	}

	/**
	 * An empty list may always be pulled; otherwise the last item must be shown down to its bottom edge.
	 */
	static boolean atBottom(ListView list) {
		if (list.getCount() == 0)
			return true;
		// Children are only the rows on screen, so the last one's index is counted from the first
		// visible position.
		View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
		// A last row cut off by the bottom edge, even by one pixel, blocks the pull.
		return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
				&& last.getBottom() <= list.getMeasuredHeight();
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
	/**
	 * As in PullableExpandableListView: a false value only stops the release from starting a
	 * refresh or load.
	 */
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
