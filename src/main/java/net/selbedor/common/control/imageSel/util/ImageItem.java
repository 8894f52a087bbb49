package net.selbedor.common.control.imageSel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One picture of the album: its file and whether it is selected. The bitmap is decoded from the
 * file on first use, scaled down by powers of two until neither side exceeds 1000 px, and kept.
 */
public class ImageItem
{
	public String imagePath;
	public boolean isSelected = false;
	private Bitmap bitmap;

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * Null when the file cannot be decoded.
	 */
	public Bitmap getBitmap()
	{
		if (bitmap == null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000)
			{
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}
}
