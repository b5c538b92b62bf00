/*
 * Pairs a drawer row's text with an int image identifier.
 */
package com.miverix.chat.models;

public class DrawerListModel {
	public String itemText;
	public int itemImageID;
}
