/*
 * Holds one gallery image's id, image reference and category name.
 */
package com.miverix.chat.models;

public class ImagesGalleryModel {
	public String id;
	public String img;
	public String categoryName;
}
