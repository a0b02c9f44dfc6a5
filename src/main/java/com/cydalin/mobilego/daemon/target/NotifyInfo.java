package com.cydalin.mobilego.daemon.target;

import java.io.Serializable;

/**
 * A notification, as the "NotifyData" extra of the NotificationFetcherService broadcast carries it.
 */
public class NotifyInfo implements DataRecord, Serializable {
	public String packageName;
	public String title;
	public String text;
	public long time;
}
