/*
 * Callbacks for zoom level, focus position and touch coordinates from a gesture image view.
 */
package com.miverix.chat.gestureimageview;

public interface GestureImageViewListener {

	void onScale(float zoom);

	void onPosition(float focusX, float focusY);

	void onTouch(float x, float y);

}
