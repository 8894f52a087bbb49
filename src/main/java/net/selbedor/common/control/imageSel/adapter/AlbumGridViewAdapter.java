/*
 * Feeds a photo grid. getView reuses cells through a ViewHolder, shows each picture (or a
 * placeholder when it cannot be decoded), and sets the toggle and badge from whether the item is
 * in selectedDataList. Taps go through ToggleClickListener, which reads the cell's position from
 * the toggle's tag and passes it on with the new checked state. The adapter never changes either
 * list itself.
 */
package net.selbedor.common.control.imageSel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import net.selbedor.common.R;
import net.selbedor.common.control.imageSel.AlbumActivity;
import net.selbedor.common.control.imageSel.util.ImageItem;

/**
 * 相册网格适配器: square cells of cellWidth px, each showing its picture (ImageItem.getBitmap()),
 * a toggle button over it, and the "chosen" badge shown for pictures in the selected
 * list. Tapping the toggle reports the cell, its new checked state and its badge to the listener,
 * which keeps the selected list.
 */
public class AlbumGridViewAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	/**
	 * Membership is by ImageItem identity, since ImageItem does not override equals.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private int cellWidth;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList,
			int cellWidth)
	{
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		this.cellWidth = cellWidth;
	}

	@Override
	public int getCount()
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class ViewHolder
	{
		public ImageView imageView;
		public ToggleButton toggleButton;
		public Button choosetoggle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			// Square cells: both sides are cellWidth pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		Bitmap bitmap = item.getBitmap();
		// getBitmap decodes the file on its first call and keeps the result; when decoding fails,
		// the shared noPicBitmap is shown instead.
		viewHolder.imageView.setImageBitmap(bitmap != null ? bitmap : AlbumActivity.noPicBitmap);
		// The tag is refreshed on every getView, because a recycled cell's toggle still carries
		// the position of the item it showed before.
		viewHolder.toggleButton.setTag(position);
		// A new listener each time ties the toggle to this cell's own badge button.
		viewHolder.toggleButton.setOnClickListener(new ToggleClickListener(viewHolder.choosetoggle));
		// Both branches set both views so that a recycled cell drops the checked state and badge
		// of its previous item.
		if (selectedDataList.contains(item))
		{
			viewHolder.toggleButton.setChecked(true);
			viewHolder.choosetoggle.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.toggleButton.setChecked(false);
			viewHolder.choosetoggle.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ToggleClickListener implements View.OnClickListener
	{
		private Button chooseBt;

		public ToggleClickListener(Button choosebt)
		{
			this.chooseBt = choosebt;
		}

		@Override
		public void onClick(View view)
		{
			// The toggle has already changed its checked state when the click arrives.
			ToggleButton toggleButton = (ToggleButton) view;
			int position = (Integer) toggleButton.getTag();
			// With no listener set, a tap only flips the toggle and nothing is reported.
			if (mOnItemClickListener != null)
			{
				// Example: tapping an unchecked cell reports isChecked as true.
				mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener
	{
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
