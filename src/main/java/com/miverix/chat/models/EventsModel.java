/*
 * Holds an event's name, details, start and end times, both participants and a status string.
 */
package com.miverix.chat.models;

public class EventsModel {
	public String eventID;
	public String fromID;
	public String fromFname;
	public String fromLname;
	public String toID;
	public String toFname;
	public String toLname;
	public String eventDetails;
	public String startDateTime;
	public String endDAteTime;
	public String statusUser;
	public String eventName;
	
	
}
