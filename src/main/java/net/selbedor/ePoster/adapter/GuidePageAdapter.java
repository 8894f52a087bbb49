/*
 * Serves a ViewPager its pages from the given list: each position's view is added to the container
 * when shown and removed when dropped. The view itself is the page key, so isViewFromObject is an
 * identity check.
 */
package net.selbedor.ePoster.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of page views, in list order.
 */
public class GuidePageAdapter extends PagerAdapter {

	/**
	 * Held by reference, not copied, so this pager and the caller share one list.
	 */
	private List<View> pageViews;

	public GuidePageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
