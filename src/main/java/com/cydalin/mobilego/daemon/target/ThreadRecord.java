package com.cydalin.mobilego.daemon.target;

/**
 * A conversation thread; its id is the value.
 */
public class ThreadRecord extends ChangeBase {
	public String recipients;
	public String messageCount;
	public String snippet;
	public String date;
	public String read;
	public String unreadCount;
	/** "1" to delete the thread's locked messages too. */
	public String lockFlag;
}
