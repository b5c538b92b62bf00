/*
 * Receives the displacement produced by each step of a move animation.
 */
package com.miverix.chat.gestureimageview;

public interface MoveAnimationListener {

	void onMove(float moveX, float moveY);

}
