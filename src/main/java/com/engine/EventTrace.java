package com.engine;

/**
 * One game event waiting to be sent by GameEventTrace.
 */
public class EventTrace {
	public String strEventType;
	public String strEventName;
	public String strEventval;
	public String strOther;
	/**
	 * Starts at 0 for each event; the constructor never sets it.
	 */
	public int nEventID = 0;

	/**
	 * Stores the four strings as given, null included.
	 */
	public EventTrace(String strEventType, String strEventName, String strEventval, String strOther) {
		this.strEventType = strEventType;
		this.strEventName = strEventName;
		this.strEventval = strEventval;
		this.strOther = strOther;
	}
}
