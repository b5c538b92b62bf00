/*
 * The pager asks for pages by position. instantiateItem builds a new ImageView, adds it to the
 * container and returns the view itself as the page key, and destroyItem removes it again. Views
 * are created anew for each page rather than reused.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miverix.chat.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * One page per URL, each an ImageView that loads its picture with UrlImageViewHelper.
 */
public class CustomPagerAdapter extends PagerAdapter {
	Activity activity;
	String[] urls;

	public CustomPagerAdapter(Activity activity, String[] urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the page's own view, since instantiateItem returns the view as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		// The placeholder icon shows until the download finishes or if it fails.
		UrlImageViewHelper.setUrlDrawable(imageView, urls[position], R.drawable.camicon);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned from instantiateItem, so the cast holds.
		container.removeView((View) object);
	}
}
