package com.cydalin.mobilego.daemon.target;

/**
 * The header columns of an MMS.
 */
public class MmsHeader {
	public String expiry;
	public String contentType;
	public String messageClass;
	public String messageType;
	public String mmsVersion;
	public String messageSize;
	public String priority;
	public String readReport;
	public String deliveryReport;
	public String seen;
	public String subject;
	public String subjectCharset;
}
