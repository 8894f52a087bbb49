/*
 * A pull-to-refresh container uses this contract to ask a scrollable view whether it is at its top
 * or bottom edge and whether refresh and load-more are on.
 */
package net.selbedor.common.control.pull2refresh;

public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();

	void setRefreshView(boolean refresh);
	void setLoadMore(boolean loadMore);
	boolean refreshView();
	boolean loadMoreView();
	
	void setCanPullUp(boolean canPullUp);
	void setCanPullDown(boolean canPullDown);
}
