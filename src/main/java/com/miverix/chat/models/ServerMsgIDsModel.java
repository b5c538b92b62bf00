/*
 * Pairs a message's msgId with its serverMsgId.
 */
package com.miverix.chat.models;

public class ServerMsgIDsModel {
	public String msgId;
	public String serverMsgId;
}
