/*
 * Holds one chat message with both participants' ids, names and image links; status flags are
 * strings, and only isMine is a boolean.
 */
package com.miverix.chat.models;

public class ChatModel {
	 public String fromID;
	 public String fromImgLink;
	 public String fromFname;
	 public String fromLname;
	 public String toID;
	 public String toImgLink;
	 public String toFname;
	 public String toLname;
	 /**
	  * msg starts empty rather than null.
	  */
	 public String msg="";
	 public String dateTime;
	 public String isUrl;
	 public String isImage;
	 public String msgId;
	 public String serverMsgId;
	 public String isRead;
	 public String isSent;
	 public boolean isMine=false;
	 public int icon;
}
