/*
 * A WebView that answers the Pullable queries from its scroll position and scaled content height,
 * with four flags that all start true. It also consumes every long click.
 */
package net.selbedor.common.control.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 可以被拉去和下拉的WebView
 * 
 */
public class PullableWebView extends WebView implements Pullable {

	public PullableWebView(Context context) {
		super(context);
		cancelLongClickEvent();
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cancelLongClickEvent();
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cancelLongClickEvent();
	}

	/**
	 * Installs a listener that returns true, so every long click counts as handled; each
	 * constructor calls this.
	 */
	public void cancelLongClickEvent(){
		this.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
	}

	@Override
	public boolean canPullDown() {
		// A pull-down is allowed only at the top edge, and only with canPullDown set.
		if (getScrollY() == 0)
			return canPullDown;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// getContentHeight is scaled to screen pixels before the comparison, e.g. content of 1000
		// at scale 2.0 in an 800 px view puts the bottom at offset 1200.
		if (getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight())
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
