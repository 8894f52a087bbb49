/*
 * Fills the static ComArgs state once when the process starts, so screens can read it without a
 * Context: the sex, face and trade string arrays, the network lines, and the external file and
 * image folders. showUpdataDialog builds the version dialog and, on confirm, hands over to
 * downLoadApk. downLoadApk streams the package into ComArgs.pathDir off the main thread and then
 * opens it with the package installer, so it relies on onCreate having set pathDir first.
 */
package net.selbedor.common;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.selbedor.common.args.ComArgs;
import net.selbedor.common.bean.NetworkLine;
import net.selbedor.common.bean.UpdateInfo;
import net.selbedor.common.control.MyAlertDialog;
import net.selbedor.common.util.ToastLog;

/**
 * Fills the shared ComArgs state at start and offers the app update dialog and download.
 */
public class JkApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Resources res = getResources();
		ComArgs.sexArray = res.getStringArray(R.array.sexs);
		ComArgs.faceArray = res.getStringArray(R.array.faces);
		ComArgs.hangyeArray = res.getStringArray(R.array.hangye);

		// network_line holds the line names and network_line_web their addresses, index by index.
		String[] lineNames = res.getStringArray(R.array.network_line);
		String[] lineWebs = res.getStringArray(R.array.network_line_web);
		ComArgs.listLine = new ArrayList<NetworkLine>();
		for (int i = 0; i < lineNames.length; i++) {
			// The index i becomes the line's id, so ids follow the resource order starting at 0,
			// and network_line_web needs at least as many entries as network_line.
			ComArgs.listLine.add(new NetworkLine(i, lineNames[i], lineWebs[i]));
		}

		// Both paths end in a slash so a file name can be appended directly, e.g. pathImage +
		// "a.jpg".
		ComArgs.pathDir = getExternalFilesDir(null).getPath() + "/";
		File imageDir = new File(ComArgs.pathDir + "image");
		// mkdirs returns false when the folder already exists; the result is ignored, so an
		// existing folder is fine.
		imageDir.mkdirs();
		ComArgs.pathImage = imageDir.getPath() + "/";
	}

	/**
	 * Shows the new-version dialog; confirming downloads and installs the package. A forced
	 * update has no cancel button and cannot be dismissed otherwise. cxt must be an Activity.
	 */
	public static void showUpdataDialog(final Context cxt, final UpdateInfo info, boolean forceUpdate) {
		final MyAlertDialog dialog = new MyAlertDialog(cxt).builder();
		String title = cxt.getString(R.string.version_update);
		dialog.setTitle(title).setShowMsg(true).setShowPosBtn(true)
				.setCancelable(!forceUpdate).setMsg(info.versionName + "\n" + info.description);
		if (!forceUpdate) {
			String btnCancel = cxt.getString(R.string.btn_cancel);
			// The empty listener still closes the dialog, because MyAlertDialog dismisses after
			// running any button listener.
			dialog.setNegativeButton(btnCancel, new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		String btnOk = cxt.getString(R.string.btn_ok);
		dialog.setPositiveButton(btnOk, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// downLoadApk uses the Activity both for its ProgressDialog and to start the
				// installer.
				downLoadApk((Activity) cxt, info);
			}
		});
		dialog.show();
	}

	/**
	 * Downloads info.updateUrl into ComArgs.pathDir in an AsyncTask, showing the progress, then
	 * hands the file to the package installer. A failure is shown as a toast.
	 */
	public static void downLoadApk(final Activity act, final UpdateInfo info) {
		final ProgressDialog pd = new ProgressDialog(act);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(act.getString(R.string.file_downloading));
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		pd.setCancelable(false);
		pd.show();

		new AsyncTask<String, Integer, File>() {
			@Override
			protected File doInBackground(String... urls) {
				try {
					// The local file is named after the URL's last path segment, e.g. a URL ending
					// in /app-2.apk is saved as pathDir + "app-2.apk", replacing an earlier file
					// of that name.
					String fileName = Uri.parse(urls[0]).getLastPathSegment();
					File file = new File(ComArgs.pathDir + fileName);

					HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getContentLength gives -1 when the server sends no length, and
					// onProgressUpdate then falls back to a maximum of 100.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int length;
					int done = 0;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
						done += length;
						// After each chunk of up to 8192 bytes this reports the bytes so far and
						// the total, which onProgressUpdate receives on the main thread as
						// progress[0] and progress[1].
						publishProgress(done, total);
					}
					out.close();
					in.close();
					conn.disconnect();
					return file;
				} catch (Exception e) {
					// Any failure while connecting, reading or writing yields null, which
					// onPostExecute turns into the error toast.
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Example: for a 2,000,000-byte package, the first full chunk shows 8192 of
				// 2,000,000.
				pd.setMax(progress[1] > 0 ? progress[1] : 100);
				pd.setProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				pd.dismiss();
				if (file != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(intent);
				} else {
					ToastLog.toast(act.getString(R.string.downNewVersionError));
				}
			}
		}.execute(info.updateUrl);
	}
}
