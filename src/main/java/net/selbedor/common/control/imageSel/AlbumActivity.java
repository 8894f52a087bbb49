/*
 * Shows the images from every album bucket in a three-column grid, where each tick adds the image
 * to a selection, and returns when OK is pressed. initData loads the buckets through AlbumHelper,
 * flattens them into one list and gives it to the grid adapter along with the shared
 * Bimp.tempSelectBitmap list. Each toggle updates that shared list, the title count and, through
 * imageShow, a strip of thumbnails. The result intent carries no data, so the chosen items stay in
 * Bimp.tempSelectBitmap.
 */
package net.selbedor.common.control.imageSel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.BaseActivity;
import net.selbedor.common.R;
import net.selbedor.common.args.ComArgs;
import net.selbedor.common.control.imageSel.adapter.AlbumGridViewAdapter;
import net.selbedor.common.control.imageSel.util.AlbumHelper;
import net.selbedor.common.control.imageSel.util.Bimp;
import net.selbedor.common.control.imageSel.util.ImageBucket;
import net.selbedor.common.control.imageSel.util.ImageItem;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;

/**
 * 相册页面类
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Placeholder bitmaps are public and static so other code can reach them; each onCreate
	 * decodes them again.
	 */
	public static Bitmap noPicBitmap;
	public static Bitmap addPicBitmap;
	private GridView gridView;
	private AlbumHelper helper;
	public static List<ImageBucket> contentList;
	/**
	 * Every image of every bucket, in bucket order; grid positions index into this list.
	 */
	private ArrayList<ImageItem> dataList;
	private AlbumGridViewAdapter gridImageAdapter;
	private TextView tv;
	private RelativeLayout bottom_layout;
	private LinearLayout imgSelLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.plugin_camera_album);
		super.onCreate(savedInstanceState);
		noPicBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.plugin_camera_no_pictures);
		addPicBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);
		initView();
		initListener();
	}

	/**
	 * 初始化
	 */
	private void initView()
	{
		gridView = (GridView) findViewById(R.id.myGrid);
		tv = (TextView) findViewById(R.id.myText);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		imgSelLayout = (LinearLayout) findViewById(R.id.imgSelLayout);
		btnOk.setVisibility(View.VISIBLE);
		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData()
	{
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for (int i = 0; i < contentList.size(); i++)
		{
			dataList.addAll(contentList.get(i).imageList);
		}
		// The grid's usable width is split into three cells, e.g. a 1080 px width with 12 px side
		// margins gives (1080 - 24) / 3 = 352 px.
		int width = WindowUtil.getDisplayMetrics(this)[0];
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
		int lp = params.leftMargin;
		int rp = params.rightMargin;
		int colsNum = 3;
		int cellWidth = (width - lp - rp) / colsNum;
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, cellWidth);
		gridView.setAdapter(gridImageAdapter);
		gridView.setEmptyView(tv);
	}

	/**
	 * 注册监听
	 */
	private void initListener()
	{
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt)
			{
				// At the limit of 99 a tap that would check one more cell unchecks it again and
				// shows the over-limit toast; a tap on a selected cell deselects it as below.
				if (Bimp.tempSelectBitmap.size() >= ComArgs.imageSelCnt && isChecked)
				{
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					// An item that is already selected is simply removed here; only a new pick
					// past ComArgs.imageSelCnt gets the toast.
					if (!removeOneData(dataList.get(position)))
					{
						String message = AlbumActivity.this.getString(R.string.alertOverNum);
						ToastLog.toast(String.format(message, String.valueOf(ComArgs.imageSelCnt)));
					}
					return;
				}
				ImageItem oprImageItem = null;
				if (isChecked)
				{
					chooseBt.setVisibility(View.VISIBLE);
					oprImageItem = dataList.get(position);
					oprImageItem.setSelected(true);
					Bimp.tempSelectBitmap.add(dataList.get(position));
				}
				else
				{
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					oprImageItem = dataList.get(position);
					oprImageItem.setSelected(false);
				}
				// With 3 items picked, sel_item_count is formatted with "3"; with none the title
				// falls back to tv_sel_item.
				int selCnt = Bimp.tempSelectBitmap.size();
				String title = AlbumActivity.this.getString(R.string.tv_sel_item);
				if (selCnt > 0)
				{
					title = AlbumActivity.this.getString(R.string.sel_item_count);
					title = String.format(title, String.valueOf(selCnt));
				}
				oprTitle.setText(title);
				imageShow(oprImageItem);
			}
		});
		btnOk.setOnClickListener(this);
	}

	/**
	 * Reports whether the item was in the shared selection, which lets the limit branch tell a
	 * deselect from a new pick.
	 */
	private boolean removeOneData(ImageItem imageItem)
	{
		if (Bimp.tempSelectBitmap.contains(imageItem))
		{
			Bimp.tempSelectBitmap.remove(imageItem);
			return true;
		}
		return false;
	}

	/**
	 * A selected item gets a square thumbnail as wide as the strip is tall, tagged with the item;
	 * otherwise every thumbnail whose tagged item has the same imagePath is removed.
	 */
	private void imageShow(ImageItem imageItem)
	{
		boolean selected = imageItem.isSelected;
		if (selected)
		{
			int height = imgSelLayout.getHeight();
			Bitmap bitmap = imageItem.getBitmap();
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(imageItem);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			imageView.setImageBitmap(bitmap);
			imgSelLayout.addView(imageView);
		}
		else
		{
			int viewCnt = imgSelLayout.getChildCount();
			// Walks down from the last child so that removing a view does not shift the indices
			// still to visit.
			for (int i = viewCnt - 1; i > -1; i--)
			{
				ImageView imgView = (ImageView) imgSelLayout.getChildAt(i);
				ImageItem imgItem = (ImageItem) imgView.getTag();
				if (imgItem.imagePath.equals(imageItem.imagePath))
				{
					imgSelLayout.removeViewAt(i);
				}
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onClick(View v)
	{
		// ComArgs.request_code_sel_image goes in as the result code, with an intent that holds no
		// extras.
		if (v == btnOk)
		{
			Intent in = new Intent();
			setResult(ComArgs.request_code_sel_image, in);
			finish();
		}
	}
}
