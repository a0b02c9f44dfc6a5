package com.cydalin.mobilego.daemon.target;

/**
 * A blocked phone number; value holds its row _id.
 */
public class BlockRecord extends ChangeBase {
	public String number;
}
