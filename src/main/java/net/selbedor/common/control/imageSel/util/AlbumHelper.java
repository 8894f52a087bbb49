package net.selbedor.common.control.imageSel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类: reads the pictures of the media store and groups them by folder (bucket). The list is
 * read once and kept until a refresh is asked for.
 */
public class AlbumHelper
{
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	private AlbumHelper()
	{
	}

	public static AlbumHelper getHelper()
	{
		if (instance == null)
		{
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context)
	{
		cr = context.getContentResolver();
	}

	/**
	 * Newest pictures first, each bucket keeping the order in which its pictures were met.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh)
	{
		if (refresh || bucketList == null)
		{
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList()
	{
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null)
		{
			try
			{
				while (cur.moveToNext())
				{
					String bucketId = cur.getString(0);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null)
					{
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(1);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem imageItem = new ImageItem();
					imageItem.imagePath = cur.getString(2);
					bucket.imageList.add(imageItem);
					bucket.count++;
				}
			}
			finally
			{
				cur.close();
			}
		}
		bucketList = new ArrayList<ImageBucket>(buckets.values());
	}
}
