/*
 * Holds the Android Context for the PlatformHelper interface; the constructor only stores it, and
 * no method here reads it.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cydalin.mobilego.daemon.target.PlatformHelper;

@SuppressLint("NewApi")
public class AndroidPlatformHelper implements PlatformHelper
{
	private Context context;
	public AndroidPlatformHelper(Context context)	{
		this.context = context;
	}

}
