/*
 * Each startScreenWake call starts a new ScreenWakeTask thread. setContext must be called first,
 * or the task returns at once.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

public class ScreenWakeHelper {

    static Context appContext;

	public static void startScreenWake(){
	    ScreenWakeTask wakeTask = new ScreenWakeTask();
	    	    
	    Thread wakeThread = new Thread(wakeTask);
	    wakeThread.start();

	}
	
	public static void setContext(Context context) {
		appContext = context;
	}

}
