package com.cydalin.mobilego.daemon.target;

/**
 * A browser bookmark; value holds its row _id.
 */
public class Bookmark extends ChangeBase {
	public String title;
	public String url;
	public int bookmarkFlag;
}
