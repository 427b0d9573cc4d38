/*
 * Checks the main menu: its banner, back to the splash, interstitial pacing, taking a photo,
 * picking from the gallery by file or content URI, Menu.getPath, and the load and missing-picker
 * errors. Gallery is a provider that answers any query with one _data row, so a content URI can be
 * resolved to a file path.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/** A gallery app's provider: answers the picture's file in its _data column. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { "/sdcard/DCIM" + uri.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells Android the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void showsTheBannerAndGoesBackToTheSplash() {
		Menu menu = App.menu();
		RelativeLayout ads = menu.findViewById(R.id.adView);
		AdView banner = (AdView) ads.getChildAt(0);
		assertEquals(320, banner.getWidth());
		assertEquals(50, banner.getHeight());
		// Arriving without the ad extra shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		menu.onBackPressed();
		App.next(menu, SplashScreen.class);
		// Back from the menu opens the splash and finishes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void anAdArrivalShowsOneInterstitialAMinute() {
		Menu menu = App.menu();
		Intent withAd = new Intent(menu, Menu.class).putExtra("ad", true);
		Robolectric.buildActivity(Menu.class, withAd).setup();
		// App.menu set Common.ultimoInterstitial to 0, so the first arrival with an ad shows an
		// interstitial dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.reset();
		Robolectric.buildActivity(Menu.class, withAd).setup();
		// A second arrival straight after shows none.
		assertNull(ShadowDialog.getLatestDialog());
		// Moving the last showing back by one full interval makes that interval look elapsed, so
		// the next arrival shows a dialog again.
		Common.ultimoInterstitial -= Common.TIEMPO_ENTRE_INTERSTITIALS;
		Robolectric.buildActivity(Menu.class, withAd).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void takesAPhotoAndOpensItInTheEditorEvenIfTheMenuWasRecreated() {
		// A second menu from the same intent, built through a controller so it can be recreated.
		ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class, App.menu().getIntent()).setup();
		Menu menu = controller.get();
		menu.findViewById(R.id.imageView1).performClick();
		IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera uses request code 1 and the gallery uses 0.
		assertEquals(1, camera.requestCode);
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		File folder = new File(Environment.getExternalStorageDirectory(), "Painting Photo");
		assertEquals(folder, photo.getParentFile());
		assertTrue(folder.isDirectory());
		// Fourteen digits then .jpg, inside a Painting Photo folder that must exist after the
		// click.
		assertTrue(photo.getName().matches("\\d{14}\\.jpg"));
		menu = controller.recreate().get();
		// The result reaches the recreated menu with no data, so the new instance must still know
		// the photo path it asked for.
		shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent editor = shadowOf(menu).getNextStartedActivity();
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		assertEquals(photo.getPath(), editor.getStringExtra("imagen"));
	}

	private static Intent pick(Menu menu, Uri picked) {
		menu.findViewById(R.id.imageView2).performClick();
		IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertEquals(0, picker.requestCode);
		shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Feeds the picked URI back as the gallery's result and returns what the menu then
		// started.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void picksFromTheGalleryAndOpensItInTheEditor() {
		Intent editor = pick(App.menu(), Uri.parse("file:///sdcard/Pictures/a.jpg"));
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		// A file URI goes to the editor as its plain path.
		assertEquals("/sdcard/Pictures/a.jpg", editor.getStringExtra("imagen"));
	}

	@Test
	public void readsAGalleryContentUriThroughItsDataColumn() {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Intent editor = pick(App.menu(), Uri.parse("content://gallery/b.jpg"));
		// A content URI is read through the provider's _data column.
		assertEquals("/sdcard/DCIM/b.jpg", editor.getStringExtra("imagen"));
	}

	@Test
	public void getPathAnswersOnlyFileAndReadableContentUris() throws Exception {
		Menu menu = App.menu();
		// An authority that no provider serves, and an http URI, both give null.
		assertNull(Menu.getPath(menu, Uri.parse("content://nobody/c.jpg")));
		assertNull(Menu.getPath(menu, Uri.parse("http://example.org/c.jpg")));
	}

	@Test
	public void aResultWithoutAFilePathShowsTheLoadError() {
		Menu menu = App.menu();
		menu.findViewById(R.id.imageView2).performClick();
		IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
		// Drops the picker intent so the final check sees only what the results started.
		shadowOf(menu).clearNextStartedActivities();
		shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, null);
		assertEquals(menu.getString(R.string.error_load), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/c.jpg")));
		// Both a null result and an unreadable content URI show error_load, start nothing and keep
		// the menu open.
		assertEquals(menu.getString(R.string.error_load), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void withoutAPickerAppAsksForAFileManager() {
		Menu menu = App.menu();
		// With activity checking on, Robolectric fails any start that no installed activity
		// resolves, as when no picker app is installed.
		shadowOf(menu.getApplication()).checkActivities(true);
		menu.findViewById(R.id.imageView2).performClick();
		assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
	}
}
