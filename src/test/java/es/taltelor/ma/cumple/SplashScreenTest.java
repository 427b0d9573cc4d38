/*
 * Checks under Robolectric that clicking the splash screen's start button opens Menu with an "ad"
 * extra set to false and finishes the splash screen.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void startOpensTheMenuWithoutAnAd() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		splash.findViewById(R.id.start).performClick();
		// Robolectric records started intents instead of launching them; this returns null if the
		// click started nothing.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Menu.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("ad"));
		// The default of true means this passes only when the extra really holds false.
		assertFalse(next.getBooleanExtra("ad", true));
		assertTrue(splash.isFinishing());
	}
}
