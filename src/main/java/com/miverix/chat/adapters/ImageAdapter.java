/*
 * Supplies grid cells for DATA.allImagesGalleryFiltered, each an ImageView loaded from the item's
 * img URL.
 */
package com.miverix.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.ImagesGalleryModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ImageAdapter extends ArrayAdapter<ImagesGalleryModel> {
	private Context mContext;
	ImageView imageView;

	
	
	public ImageAdapter(Context c) {
		super(c, R.layout.lay_grid_row,
				DATA.allImagesGalleryFiltered);

		mContext = c;
	}

	/**
	 * The count is read from the shared filtered list, the same list given to the base class.
	 */
	public int getCount() {
		return DATA.allImagesGalleryFiltered.size();
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell positions apart.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		
		
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflate.inflate(R.layout.lay_grid_row, null);
		
		imageView = (ImageView)row.findViewById(R.id.imageView1);
		
		// camicon is shown until the image at the URL has loaded.
		UrlImageViewHelper.setUrlDrawable(imageView,
				DATA.allImagesGalleryFiltered.get(position).img,
				R.drawable.camicon);
		
		
		return row;
	}

}
