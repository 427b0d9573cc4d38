// Stand-in for the analytics service's tracker: there is no analytics server here, so hits go
// nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableExceptionReporting(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
	}
}
