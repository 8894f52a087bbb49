/*
 * Bottom action sheets whose rows come from a string array, each row reporting back through
 * activity.taskFinishCallback with the caller's resultCode. Each row's listener captures its own
 * loop index and ignores the which argument it is given. The sex and picture sheets return the
 * chosen index as an Integer, while selItem returns the chosen string itself.
 */
package net.selbedor.common.control;

import android.content.Context;

import net.selbedor.common.R;
import net.selbedor.common.args.ComArgs;
import net.selbedor.common.control.ActionSheetDialog.OnSheetItemClickListener;
import net.selbedor.common.control.ActionSheetDialog.SheetItemColor;
import net.selbedor.common.iface.ActivityInterface;

public class CommonSheetDialog {
	/**
	 * The sex argument is the index of the current choice in ComArgs.sexArray. With sex 1, row 1
	 * is drawn Purpel and the rest Blue. A value outside the array highlights no row.
	 */
	public static void setSex(final ActivityInterface activity,final int resultCode,int sex) {
		Context cxt=activity.getContext();
		ActionSheetDialog dialog = new ActionSheetDialog(cxt).builder();
		String title=cxt.getString(R.string.tv_sex);
		dialog.setTitle(title).setCancelable(true)
		.setCanceledOnTouchOutside(true);
		final String[] sexArray=ComArgs.sexArray;
		int sexCnt=sexArray.length;
		for(int i=0;i<sexCnt;i++){
			// A copy per iteration is needed because the anonymous listener can only capture a
			// final variable.
			final int index=i;
			SheetItemColor color=SheetItemColor.Blue;
			if(index==sex){
				color=SheetItemColor.Purpel;
			}
			dialog.addSheetItem(sexArray[index], color, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					activity.taskFinishCallback(resultCode, index);
				}
			});
		}
		dialog.show();
	}
	public static void setPicture(final ActivityInterface activity,String title,final int resultCode) {
		Context cxt=activity.getContext();
		ActionSheetDialog dialog = new ActionSheetDialog(cxt).builder();
		dialog.setTitle(title).setCancelable(true)
				.setCanceledOnTouchOutside(true).showCancel(true);
		final String[] faceArray=ComArgs.faceArray;
		int faceCnt=faceArray.length;
		for(int i=0;i<faceCnt;i++){
			final int index=i;
			SheetItemColor color=SheetItemColor.Blue;
			dialog.addSheetItem(faceArray[index], color, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					activity.taskFinishCallback(resultCode, index);
				}
			});
		}
		dialog.show();
	}
	/**
	 * The picked string is returned rather than its index, so duplicate entries are
	 * indistinguishable to the caller. An empty array gives a sheet with no rows.
	 */
	public static void selItem(final ActivityInterface activity,String title,final String[] strArray,final int resultCode) {
		Context cxt=activity.getContext();
		ActionSheetDialog dialog = new ActionSheetDialog(cxt).builder();
		dialog.setTitle(title).setCancelable(true)
				.setCanceledOnTouchOutside(true).showCancel(true);
		int itemCnt=strArray.length;
		for(int i=0;i<itemCnt;i++){
			final int index=i;
			SheetItemColor color=SheetItemColor.Blue;
			dialog.addSheetItem(strArray[index], color, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					activity.taskFinishCallback(resultCode, strArray[index]);
				}
			});
		}
		dialog.show();
	}

}
