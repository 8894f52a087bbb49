package net.selbedor.common.control.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.iface.OnWheelChangedListener;
import net.selbedor.common.iface.WheelAdapter;

/**
 * 滚轮选择控件: a vertical wheel of the adapter's items with the current item in the middle row
 * and the label beside it. Dragging turns the wheel, and it always comes to rest on a whole item.
 * scrollingOffset is how far the items are shifted down from their rest position, in pixels.
 */
public class WheelView extends View {

	/**
	 * 文字大小(px). Read at measure and draw time, so it may be set after setAdapter.
	 */
	public int TEXT_SIZE = 24;

	// 可见行数
	private int visibleItems = 5;
	/**
	 * Milliseconds the wheel takes to settle on a whole item.
	 */
	private static final int SCROLLING_DURATION = 400;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;

	/**
	 * After each doScroll it stays under one item height in size; on a non-cyclic wheel it is 0 at
	 * the first and last item.
	 */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private Handler handler = new Handler();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(0xFF888888);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF000000);
		valuePaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The current item is kept, even when the new adapter has fewer items.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is ignored otherwise. The app only
	 * passes animated false, so the item is always set at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// For example, with 12 items, -1 becomes 11 and 13 becomes 1.
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		// Listeners hear only a real change, and the partial shift is dropped with it.
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private int getItemHeight() {
		// One and a half times the text size: 24 gives 36. It is never below 1, so doScroll never
		// divides by 0.
		return Math.max(TEXT_SIZE * 3 / 2, 1);
	}

	/**
	 * The item at index, wrapped round on a cyclic wheel; null where there is none.
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		// An index beyond either end of a non-cyclic wheel leaves its row empty.
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		while (index < 0) {
			index += count;
		}
		index %= count;
		return adapter.getItem(index);
	}

	private int getItemsWidth() {
		// Room for that many "0" glyphs, or two when the adapter gives no length.
		int len = adapter != null ? adapter.getMaximumLength() : 0;
		if (len <= 0) {
			len = 2;
		}
		return (int) Math.ceil(valuePaint.measureText("0") * len);
	}

	private int getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		// 与数字隔开半个字
		return (int) Math.ceil(valuePaint.measureText(label)) + TEXT_SIZE / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(TEXT_SIZE);
		int width = getItemsWidth() + getLabelWidth() + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		// Five rows of 36 px give 180 px plus padding.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		// Set on every draw, as TEXT_SIZE is a public field that may change at any time.
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;

		// 选中行的上下边线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

		// The items are right-aligned in their column, and the label follows; both are centred
		// together in the view.
		int itemsWidth = getItemsWidth();
		int left = (getWidth() - itemsWidth - getLabelWidth()) / 2;
		itemsPaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// The ascent is negative and the descent positive, so this moves the baseline down by half
		// the text height and centres the text on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2;

		// Five visible rows give half 3: one row more on each side is drawn, so a row sliding in
		// is already there.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(text, left + itemsWidth, y, i == 0 ? valuePaint : itemsPaint);
		}
		if (label != null) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, left + itemsWidth + TEXT_SIZE / 2, centerY + baselineShift, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// The detector turns the wheel while it is dragged; the release lets it settle.
		gestureDetector.onTouchEvent(event);
		// Only a release settles the wheel; the detector alone leaves it between items.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous position minus the current one, so the negation is the
			// finger's downward travel.
			doScroll((int) -distanceY);
			return true;
		}
	};

	/**
	 * Moves the items down by delta pixels, changing the current item for every whole row moved.
	 * A wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Truncated toward zero: an offset of 80 with 36 px rows moves back two items and leaves
		// 8.
		int moved = scrollingOffset / itemHeight;
		int pos = currentItem - moved;
		if (isCyclic) {
			while (pos < 0) {
				pos += count;
			}
			pos %= count;
		} else if (pos < 0) {
			moved = currentItem;
			pos = 0;
		} else if (pos >= count) {
			moved = currentItem - count + 1;
			pos = count - 1;
		}
		// Saved because setCurrentItem clears scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		} else {
			invalidate();
		}
		scrollingOffset = offset - moved * itemHeight;
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
	}

	/**
	 * Settles on the nearest whole item.
	 */
	private void justify() {
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		// More than half a row goes on to the next item instead: 25 px with 36 px rows becomes
		// -11.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		if (offset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			handler.removeCallbacks(scrollRunnable);
			handler.post(scrollRunnable);
		} else {
			invalidate();
		}
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The scroller runs from 0 to offset while the wheel must move by minus offset, hence
			// last minus current.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, 10);
			} else {
				// A justify that ended short of a whole row settles again.
				justify();
			}
		}
	};
}
