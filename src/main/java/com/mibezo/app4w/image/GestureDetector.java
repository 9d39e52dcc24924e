package com.mibezo.app4w.image;

import android.view.MotionEvent;

/**
 * Source of drag, fling and scale events, delivered to one OnGestureListener.
 */
public interface GestureDetector {
	public void	setOnGestureListener(OnGestureListener listener);

	public boolean onTouchEvent(MotionEvent event);

	/**Whether or not the user is performing a scale gesture**/
	public boolean isScaling();
}
