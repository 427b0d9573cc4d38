/*
 * Holds the ad and analytics objects in static fields that all callers share. analytics() builds
 * the tracker that eventoAnalytics() sends through, and inicializar() creates the interstitial and
 * starts loading it. cargarInterstitialOp() shows that interstitial at most once per
 * TIEMPO_ENTRE_INTERSTITIALS window and then loads a new one. cargarBannerOp() builds a banner and
 * adds it to the adView container of the given activity. analytics() must run before
 * eventoAnalytics(), and inicializar() before cargarInterstitialOp(), because only those methods
 * set the static fields the later calls use.
 */
package es.taltelor.ma.cumple;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Common {
	public static Activity contextoThread;
	/**
	 * Minimum gap between two interstitial shows, in milliseconds: 60000 ms is one minute.
	 */
	public static final int TIEMPO_ENTRE_INTERSTITIALS = 60000;
	public static Activity activity;
	public static AdView adView;
	public static FrameLayout root;
	LinearLayout bannerWrapper;
	public static Tracker tracker;
	public static GoogleAnalytics analytics;
	public static InterstitialAd interstitial;
	public static boolean inicializado = false;
	/*
	 * Costantes y estáticas
	 */
	static long ultimoInterstitial = 0;
	boolean interston = false, ismenu = false;
	static String codigoGA = "UA-00000000-0";
	String bannerAdmob = "ca-app-pub-0000000000000000/0000000000";
	String interstitialAdmob = "ca-app-pub-0000000000000000/1111111111";

	/**
	 * Local hits are dispatched every 1800 seconds. Exception reporting, advertising-id collection
	 * and automatic activity tracking are switched on for the shared tracker.
	 */
	public static void analytics(Activity ctx) {
		analytics = GoogleAnalytics.getInstance(ctx);
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker(codigoGA);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	/**
	 * Sends one event with lvl as category, win as action and pts as value. tracker stays null
	 * until analytics() has run, so calling this earlier throws a NullPointerException.
	 */
	public static void eventoAnalytics(String lvl, String win, long pts) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(lvl).setAction(win).setValue(pts).build());
	}

	/**
	 * Replaces the shared interstitial with a new one and starts its load. cargarInterstitialOp
	 * calls this after each show, so the next ad is already loading.
	 */
	public void inicializar(Activity ctx) {
		interstitial = new InterstitialAd(ctx);
		interstitial.setAdUnitId(interstitialAdmob);

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public void cargarAppDay(Activity ctx) {}

	/**
	 * A failure, such as a layout with no adView container (findViewById then returns null), is
	 * caught and its text is shown in a long toast.
	 */
	public void cargarBannerOp(Activity ctx) {
		try {
			AdView mAdView;
			mAdView = new AdView(ctx);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(bannerAdmob);

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			RelativeLayout adv = (RelativeLayout) ctx.findViewById(R.id.adView);
			adv.addView(mAdView);
		} catch (Exception ex) {
			Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
		}

	}

	public void cargarInterstitialOp(Activity ctx) {
		// Example: with the last show at 10000 ms, a call at 65000 gives 55000, which is under
		// 60000, so nothing happens. A call at 70000 gives 60000, which passes.
		if ((System.currentTimeMillis() - ultimoInterstitial) >= TIEMPO_ENTRE_INTERSTITIALS) {
			interstitial.show();
			// The time is taken right after the show, so the next one-minute window counts from
			// the show itself.
			ultimoInterstitial = System.currentTimeMillis();
			inicializar(ctx);
		}
	}

	public void cargarMoraApps(Activity ctx) {}
}
