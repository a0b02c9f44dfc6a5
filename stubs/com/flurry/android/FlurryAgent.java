// Stand-in for the Flurry analytics agent, which no package registry reached here serves: it keeps
// the agent's calls working and writes each event to the system log instead of sending it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static boolean logEnabled;

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (logEnabled) {
			Log.i("FlurryAgent", eventId + " " + parameters);
		}
	}

	public static class Builder {
		private boolean logEnabled;

		public Builder withLogEnabled(boolean enabled) {
			this.logEnabled = enabled;
			return this;
		}

		public void build(Context context, String apiKey) {
			FlurryAgent.logEnabled = logEnabled;
		}
	}
}
