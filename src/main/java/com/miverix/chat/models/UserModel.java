/*
 * Holds a user's profile fields as strings, plus a private selection flag read and written through
 * isSelected and setSelected.
 */
package com.miverix.chat.models;

public class UserModel {
	public String id;
	public String fName;
	public String lName;
	public String userName;
	public String imgLink;
	public String email;
	public String mood;
	public String isLoggedIn="";
	/**
	 * status defaults to the string 0, while isLoggedIn and paymentInfo default to empty.
	 */
	public String status="0";
	public String statusUser;
	public String paymentInfo="";
	public String flag;
	private boolean selected;
	
	public String getName() {
		// A null name part prints as the text null, so fName A with a null lName gives "A null".
		return fName + " " + lName;
	}
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
