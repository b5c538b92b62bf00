/*
 * Measures the view so its height comes from the width its parent offers and the drawable's
 * proportions. Until there is a sized picture, ImageView's own measuring applies.
 */
package com.miverix.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps its picture's aspect ratio: the height follows the measured width.
 */
public class AspectRationImageView extends ImageView {

	public AspectRationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// A drawable with no intrinsic width, such as a plain color, would make the division below
		// divide by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer math, and the height spec is ignored: a 300-wide spec with a 400x200 drawable
		// gives 300*200/400 = 150 high.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
