/*
 * Turns a fling velocity into per-step movement passed to a listener, decaying the velocity each
 * step and stopping once either axis falls to the threshold or below.
 */
package com.miverix.chat.gestureimageview;

import com.miverix.chat.GestureImageView;

public class FlingAnimation implements Animation {

	private float factor;
	private float threshold;
	private float velocityX;
	private float velocityY;
	private FlingAnimationListener listener;

	public FlingAnimation() {
		factor = 0.95f;
		threshold = 10;
	}

	public boolean update(GestureImageView view, long deltaTime) {
		boolean running = true;
		// The elapsed time is converted from milliseconds to seconds, so 16 ms at velocityX 1000
		// gives moveX 16.
		float deltaSec = (float) deltaTime/1000;

		float moveX = velocityX * deltaSec;
		float moveY = velocityY * deltaSec;

		// Decay is applied after this step's move is computed, so with factor 0.95 a velocity of
		// 1000 becomes 950 for the next step.
		velocityX *= factor;
		velocityY *= factor;

		// keeps running only while both velocities are above the threshold
		if (Math.abs(velocityX) <= threshold || Math.abs(velocityY) <= threshold) {
			running = false;
		}

		if (listener != null) {
			listener.onMove(moveX, moveY);
			// onComplete comes after the final onMove of the same step.
			if (!running) {
				listener.onComplete();
			}
		}

		return running;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
