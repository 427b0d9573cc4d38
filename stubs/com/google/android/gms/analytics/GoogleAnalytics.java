// Stand-in for the analytics service: there is no analytics server here, so nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	/**
	 * The ID is ignored; real trackers send hits under it.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
