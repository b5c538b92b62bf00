/*
 * Declares a per-frame step applied to a GestureImageView, returning whether to keep running.
 */
package com.miverix.chat.gestureimageview;

import com.miverix.chat.GestureImageView;

public interface Animation {

	boolean update(GestureImageView view, long now);

}
