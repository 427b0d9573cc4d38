package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Follows the app from its start, as a user does, one started activity at a time. */
final class App {
	private App() {
	}

	/** The splash's start, tapped: the menu it opens. */
	static Menu menu() {
		Common.ultimoInterstitial = 0;
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		splash.findViewById(R.id.start).performClick();
		return next(splash, Menu.class);
	}

	/** The activity that {@code from} started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
