/*
 * Holds a message for a conversation list, with sender and recipient ids, names and image links.
 */
package com.miverix.chat.models;

public class ConversationsModel {
	 public String msgId;
	 public String fromID;
	 public String fromFname;
	 public String fromLname;
	 public String fromImgLink;
	 public String toID;
	 public String toFname;
	 public String toLname;
	 public String toImgLink;
	 public String msg;
	 public String dateTime;
	 
	 /**
	  * These status flags are strings that default to empty, not null.
	  */
	 public String isRead="";
	 public String isSent="";
	 public String isUrl="";
	 public String isImage="";
	 public String isDeleted="";
}
