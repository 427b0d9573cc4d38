// Stand-in for the ad service's interstitial: no ad is fetched; once loaded, show() opens a plain
// full-screen grey dialog in place of the ad, closed with back.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class InterstitialAd {
	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Loaded at once; a real ad loads asynchronously.
		loaded = true;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View box = new View(context);
		box.setBackgroundColor(0xFF9E9E9E);
		dialog.setContentView(box);
		dialog.show();
	}
}
