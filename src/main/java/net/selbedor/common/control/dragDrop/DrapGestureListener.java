package net.selbedor.common.control.dragDrop;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts dragging its view on a long press. The view itself is the drag's local state, so a drop
 * target can read it (and its tag) from DragEvent.getLocalState(); the shadow is the view.
 * Callers make a GestureDetector when the finger goes down and hand it the rest of the gesture,
 * so lifting or moving the finger cancels the long press.
 */
public class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {

	private View view;

	public DrapGestureListener(View view) {
		this.view = view;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
		view.startDrag(null, shadowBuilder, view, 0);
	}
}
