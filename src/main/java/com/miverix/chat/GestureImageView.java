/*
 * Keeps every transform in one Matrix shown through the MATRIX scale type. Pinches post a scale
 * around the fingers' focus, while drags and fling steps post translations. Setting a drawable or
 * resizing the view resets the matrix to a centered fit. Touch events go to the scale detector
 * first, and to the gesture detector only while no pinch is in progress. A fling is stepped by the
 * frame Runnable, which reposts itself for as long as the animation asks to continue.
 */
package com.miverix.chat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.miverix.chat.gestureimageview.Animation;
import com.miverix.chat.gestureimageview.FlingAnimation;
import com.miverix.chat.gestureimageview.FlingAnimationListener;

/**
 * An ImageView the user can pinch-zoom and drag. The picture starts fitted to the view, and a
 * fling keeps it moving through FlingAnimation until the animation stops itself.
 */
public class GestureImageView extends ImageView {

	/**
	 * Accumulates zoom and pan. fitToView replaces it, discarding the user's changes.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Animation animation;
	/**
	 * Uptime of the previous frame, used so each update gets the elapsed milliseconds.
	 */
	private long lastFrame;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Post-multiplied, so each step scales the picture as it is currently shown. A
				// factor of 1.1 with focus (100,100) leaves that point where it is.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances run opposite to the finger's movement, hence the negation.
				move(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {

					public void onMove(float moveX, float moveY) {
						move(moveX, moveY);
					}

					public void onComplete() {
						// Clearing the field makes the frame Runnable stop on its next run.
						animation = null;
					}
				});
				animation = fling;
				// Starts the clock at the fling, so the first update gets only the time until the
				// first frame runs.
				lastFrame = SystemClock.uptimeMillis();
				post(frame);
				return true;
			}
		});
	}

	// Runs the current animation once a frame, handing it the time since the last frame.
	private Runnable frame = new Runnable() {

		public void run() {
			long now = SystemClock.uptimeMillis();
			// A cleared animation, or update returning false, ends the loop, because nothing is
			// reposted.
			if (animation != null && animation.update(GestureImageView.this, now - lastFrame)) {
				lastFrame = now;
				// A 16 ms delay is close to one frame at 60 frames per second.
				postDelayed(this, 16);
			}
		}
	};

	private void move(float moveX, float moveY) {
		matrix.postTranslate(moveX, moveY);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch cancels any running fling.
			animation = null;
		}
		scaleDetector.onTouchEvent(event);
		// Stops a pinch from also being read as a scroll or fling.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Consumes every event so the detectors see the whole gesture.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	// ImageView's constructor sets a drawable before this class's fields exist, hence the null check.
	private void fitToView() {
		Drawable drawable = getDrawable();
		// Before layout the view has no width. onSizeChanged calls this again once it does.
		if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		// CENTER keeps the proportions: a 400x200 picture in a 200x200 view scales by 0.5 to
		// 200x100 and sits 50 px down.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}
}
