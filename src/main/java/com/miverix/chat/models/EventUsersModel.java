/*
 * Holds a link between two users for an event, with each side's id, names, image link and status.
 */
package com.miverix.chat.models;

public class EventUsersModel  {
	 /**
	  * Every field starts as an empty string, so none is null before assignment.
	  */
	 public String id="";
	 public String userTo="";
	 public String userFrom="";
	 public String eventId="";
	 
	 
	 public String toId="";
	 public String fromId="";
	 
	 public String fromFname="";
	 public String fromLname="";
	 public String fromImgLink="";
	 public String fromStatusUser="";
	 
	 public String toFname="";
	 public String toLname="";
	 public String toImgLink="";
	 public String toStatusUser="";
}
