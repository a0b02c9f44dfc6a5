package com.cydalin.mobilego.daemon.target;

/**
 * An element's id attribute and its text.
 */
public class IdentifiedText {
	public String id;
	public String text;
}
