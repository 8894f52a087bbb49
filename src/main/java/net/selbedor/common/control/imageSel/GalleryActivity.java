/*
 * Full-screen picture viewer: onCreate sets the layout, gives the pager an adapter that builds one
 * ImageView per bitmap of ComArgs._selBitmapList, then jumps to the starting page.
 */
package net.selbedor.common.control.imageSel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.selbedor.common.BaseActivity;
import net.selbedor.common.R;
import net.selbedor.common.args.ComArgs;

/**
 * 图片浏览页面: pages through ComArgs._selBitmapList, which the caller fills before starting it,
 * beginning at the int extra "position".
 */
public class GalleryActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate so that BaseActivity finds the title-bar views
		// and wires the back button.
		setContentView(R.layout.plugin_camera_gallery);
		super.onCreate(savedInstanceState);
		// Defaults to the first page when the extra is missing.
		int position = getIntent().getIntExtra("position", 0);
		ViewPager pager = (ViewPager) findViewById(R.id.gallery01);
		pager.setAdapter(new GalleryPagerAdapter());
		pager.setCurrentItem(position);
	}

	private class GalleryPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return ComArgs._selBitmapList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Bitmap bitmap = ComArgs._selBitmapList.get(position);
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setImageBitmap(bitmap);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removing the view when a page is dropped keeps only the pager's nearby pages in the
			// container.
			container.removeView((View) object);
		}
	}
}
