package net.selbedor.common.control.dragDrop;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts dragging its view on a long press. The view itself is the drag's local state, so a drop
 * target can read it (and its tag) from DragEvent.getLocalState(); the shadow is the view.
 * Callers make a new GestureDetector for every touch event, so only a gesture that one event
 * completes can fire: the long press, posted when the finger goes down.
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
