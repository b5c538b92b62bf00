/*
 * Pairs a title string with an int icon value.
 */
package com.miverix.chat.models;

public class TitleSpinnerModel {
	public String title;
	public int icon;
}
