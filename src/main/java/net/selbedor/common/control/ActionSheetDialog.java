/*
 * Builds a bottom sheet of choices in steps. builder inflates the layout and sets up the dialog
 * window; then the setters and addSheetItem are chained; show turns the collected items into rows
 * just before displaying. builder must come first, since every setter uses the views and dialog it
 * creates. Items are only stored until show, so the order of adding is both the order on screen
 * and the position each row passes to its listener.
 */
package net.selbedor.common.control;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.R;
import net.selbedor.common.util.WindowUtil;

/**
 * A sheet of choices sliding in at the bottom of the screen (layout toast_view_actionsheet): an
 * optional title, the items, and an optional cancel row (hidden unless showCancel(true)).
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private View sLayoutContent;
	private LinearLayout lLayoutContent;
	private TextView txtCancel;
	private boolean showTitle = false;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		// The minimum width is the full screen width, so the sheet spans the screen.
		view.setMinimumWidth(WindowUtil.getDisplayMetrics(context)[0]);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		sLayoutContent = view.findViewById(R.id.sLayout_content);
		lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		// The title and the cancel row start hidden; setTitle and showCancel(true) bring them
		// back.
		txtTitle.setVisibility(View.GONE);
		txtCancel.setVisibility(View.GONE);
		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Anchored bottom-left with zero offsets, the window sits flush against the screen's
		// bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// showTitle also decides which background the first row gets in setSheetItems.
		showTitle = true;
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog showCancel(boolean show) {
		txtCancel.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Adds an item; clicking it calls listener with the item's position (from 1) and closes the
	 * sheet.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		int size = sheetItemList.size();
		if (size == 0) {
			return;
		}
		// Many items scroll inside half the screen height.
		if (size >= 7) {
			// With 7 or more rows the scroll area gets a fixed height of half the screen, e.g. 960
			// px on a display 1920 px tall; fewer rows keep the layout's own height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayoutContent.getLayoutParams();
			params.height = WindowUtil.getDisplayMetrics(context)[1] / 2;
			sLayoutContent.setLayoutParams(params);
		}
		float scale = context.getResources().getDisplayMetrics().density;
		// 45 dp rounded to pixels: at density 2.0, 45 * 2.0 + 0.5 = 90.5, which the cast makes 90
		// px.
		int height = (int) (45 * scale + 0.5f);
		for (int i = 1; i <= size; i++) {
			// A final copy of the position for the click listener; positions run from 1, not 0.
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// Rounded top for the first row unless a title sits above it, rounded bottom for the
			// last row.
			if (size == 1) {
				// Example: three items without a title get top, middle and bottom backgrounds;
				// with a title they get middle, middle and bottom, because the title holds the
				// rounded top. A single item gets the single background, or the bottom one when it
				// sits under a title.
				textView.setBackgroundResource(showTitle ? R.drawable.actionsheet_bottom_selector
						: R.drawable.actionsheet_single_selector);
			} else if (i == 1 && !showTitle) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i < size) {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}
			textView.setTextColor(context.getResources().getColor(sheetItem.color.colorId));
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the sheet closes.
					listener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayoutContent.addView(textView);
		}
	}

	public void show() {
		// Rows are built from the stored items at this point, so every addSheetItem call has to
		// come before show.
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Each value carries a color resource id, which setSheetItems reads for the row's text
		 * color.
		 */
		Blue(R.color.actionsheet_blue), Purpel(R.color.purpel);

		private int colorId;

		private SheetItemColor(int colorId) {
			this.colorId = colorId;
		}
	}
}
