/*
 * Receives each fling step's displacement, then a completion call when the fling stops.
 */
package com.miverix.chat.gestureimageview;

public interface FlingAnimationListener {

	void onMove(float moveX, float moveY);

	void onComplete();

}
