package com.miverix.chat;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miverix.chat.adapters.ChatAdapter;
import com.miverix.chat.models.ImagesGalleryModel;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sampling rules the picture screens decode with, and the gallery's category filter. */
public class RulesTest extends AppTest {

	static BitmapFactory.Options size(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void sampleSizes() {
		// the shorter side over its request, rounded: height for landscape, width otherwise
		assertEquals(3, FullSizeImageActivity.calculateInSampleSize(size(2000, 1500), 500, 600));
		assertEquals(4, FullSizeImageActivity.calculateInSampleSize(size(2000, 3000), 500, 600));
		assertEquals(1, FullSizeImageActivity.calculateInSampleSize(size(400, 500), 500, 600));
		assertEquals(7, ChatAdapter.calculateInSampleSize(size(3000, 2000), 300, 300));
		// powers of two while both halves stay above the request
		assertEquals(2, Image2stepBlusGallry.calculateInSampleSize(size(2000, 2400), 500, 600));
		assertEquals(4, Image2stepBlusGallry.calculateInSampleSize(size(4000, 4800), 500, 600));
		assertEquals(1, Image2stepBlusGallry.calculateInSampleSize(size(500, 600), 500, 600));
		// ChatAdapter stretches to exactly the size asked
		Bitmap stretched = ChatAdapter.decodeSampledBitmapFromPath("stubs/server/gallery/red shirt.png", 40, 30);
		assertEquals(40, stretched.getWidth());
		assertEquals(30, stretched.getHeight());
	}

	@Test
	public void galleryFilterKeepsTheChosenCategoryAlone() {
		DATA.allImagesGallery = new ArrayList<ImagesGalleryModel>();
		for (String category : new String[] { "Shirts", "T-Shirts", "Shoes" }) {
			ImagesGalleryModel image = new ImagesGalleryModel();
			image.categoryName = category;
			DATA.allImagesGallery.add(image);
		}
		ImagesCategoriesList screen = Robolectric.buildActivity(ImagesCategoriesList.class).create().get();
		screen.filter("SHIRTS");
		assertEquals(1, DATA.allImagesGalleryFiltered.size());
		assertEquals("Shirts", DATA.allImagesGalleryFiltered.get(0).categoryName);
	}
}
