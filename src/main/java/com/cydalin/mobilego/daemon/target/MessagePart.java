package com.cydalin.mobilego.daemon.target;

/**
 * One part of an MMS.
 */
public class MessagePart {
	public String id;
	public String contentType;
	public String name;
	public String text;
	public String data;
	public String fileName;
	public String contentId;
	public String contentLocation;
	public String charset;
}
