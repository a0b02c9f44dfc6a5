/*
 * Contract for converting a string in two directions, from and to.
 */
package com.cydalin.mobilego.daemon.target.android;

interface TextConverter {
	String convertFrom(String msg);
	
	String convertTo(String msg);
}
