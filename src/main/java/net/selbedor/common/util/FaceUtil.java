package net.selbedor.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.selbedor.common.args.ComArgs;

/**
 * Takes or picks a picture and crops it; the crop result comes back as the Bitmap extra "data".
 */
public class FaceUtil {

	/** File the camera writes the photo to. */
	public static String facePath = ComArgs.pathImage + "face.jpg";

	/**
	 * pickType 0 takes a photo with the camera into facePath, any other value picks one from the
	 * gallery (the result's data is its Uri).
	 */
	public static void pickPictrue(Activity act, int pickType, int requestCode) {
		Intent intent;
		if (pickType == 0) {
			// Reset on each call, as the field is public and can have been reassigned.
			facePath = ComArgs.pathImage + "face.jpg";
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this file, and facePath is where to read it
			// after the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(facePath)));
		} else {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Square crop, 300 x 300.
	 */
	public static void cropPhoto(Activity act, Uri uri, int requestCode) {
		// A square aspect, 1:1, with a 300 by 300 pixel output.
		cropPhoto(act, uri, requestCode, 1, 1, 300, 300);
	}

	public static void cropPhoto(Activity act, Uri uri, int requestCode, int aspectX, int aspectY,
			int outputX, int outputY) {
		// startActivityForResult throws ActivityNotFoundException when no installed activity
		// handles this action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The cropped picture comes back in memory as the result's "data" extra, not as a file.
		intent.putExtra("return-data", true);
		act.startActivityForResult(intent, requestCode);
	}
}
