/*
 * Calendar alert record that adds one text field to BaseEntity.
 */
package com.cydalin.mobilego.daemon.target;

public class CalendarAlert extends BaseEntity {
	public String text;
}
