/*
 * Holds a received message with sender names, time, image link and a flag.
 */
package com.miverix.chat.models;

public class ReceiveMsgModel {
	 public String fromID;
	 public String fromfname;
	 public String fromlname;
	 public String msg;
	 public String dateTime;
	 public String img_link;
	 public String flag;
}
