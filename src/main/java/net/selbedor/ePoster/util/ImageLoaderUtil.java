package net.selbedor.ePoster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.selbedor.ePoster.arguments.ComArgs;

/**
 * Loads server images into ImageViews in an AsyncTask, and saves bitmaps to files.
 */
public class ImageLoaderUtil {

	/**
	 * There are 10 s for connecting and 10 s for reading, so a stalled download ends in failResId
	 * rather than hanging.
	 */
	private static final int connectTimeout = 10000;
	private static final int readTimeout = 10000;

	/**
	 * corner value that asks for a round image.
	 */
	private static final int roundCorner = 360;

	/**
	 * Shows loadingResId at once, then the image at url (relative paths are taken from
	 * ComArgs.webURL), round when corner is 360, or failResId when it cannot be loaded. Call it on
	 * the UI thread.
	 */
	public static void loadImageView(String url, final ImageView view, final int corner,
			int loadingResId, final int failResId) {
		// A friend's row stored without a header gives null here.
		if (url == null) {
			view.setImageResource(failResId);
			return;
		}
		// Only http and https URLs are used as given. Any other string is appended to webURL,
		// which already ends with "/".
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = ComArgs.webURL + url;
		}
		// The placeholder stays until onPostExecute replaces it with the image or failResId.
		view.setImageResource(loadingResId);

		// On the pool, so that a list's images do not queue ahead of the server calls' tasks.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				Bitmap bitmap = downloadBitmap(urls[0]);
				// Rounding also runs in the background, so the bitmap work stays off the UI
				// thread.
				if (bitmap != null && corner == roundCorner) {
					bitmap = toRound(bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageResource(failResId);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Writes the bitmap to path, as PNG when the path ends with ".png", else as JPEG. Failures
	 * are printed and swallowed.
	 */
	public static void saveImageFile(Bitmap bitmap, String path, int quality) {
		FileOutputStream out = null;
		try {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// The check is case-insensitive, so ".PNG" also writes PNG. quality has no effect on
			// PNG output.
			if (path.toLowerCase().endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
			}
			out = new FileOutputStream(path);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * GETs the image and decodes it. Returns null on any failure.
	 */
	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// A status of 400 or above makes getInputStream throw, so the result is null.
			// Undecodable data also gives null.
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The centre square of the bitmap cut to a circle.
	 */
	private static Bitmap toRound(Bitmap bitmap) {
		// For example, 200x120 gives size 120 and a crop starting at x 40, y 0. The circle then
		// has radius 60.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap square = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		return output;
	}
}
