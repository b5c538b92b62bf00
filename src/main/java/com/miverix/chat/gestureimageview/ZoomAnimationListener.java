/*
 * Receives the zoom level and focal point per step, then a completion call.
 */
package com.miverix.chat.gestureimageview;

public interface ZoomAnimationListener {

	void onZoom(float zoom, float focusX, float focusY);

	void onComplete();

}
