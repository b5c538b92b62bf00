/*
 * Holds an image category's id, image reference and display name.
 */
package com.miverix.chat.models;

public class ImagesCategoriesModel {
	public String categoryId;
	public String categoryImage;
	public String categoryName;
	
}
