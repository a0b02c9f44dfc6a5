package com.cydalin.mobilego.daemon.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands usage events to the analytics agent.
 */
public class EventTracker {
	private static EventTracker instance;

	private EventTracker() {
	}

	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public void sendEvent(String category, String action, String label, long value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("label", label);
		params.put("value", String.valueOf(value));
		FlurryAgent.logEvent(category, params);
	}
}
