/*
 * Checks the drawings menu and what each tap on it does. It shows forty thumbnails laid out two
 * per row in twenty rows. A tap writes the chosen drawing as Painting Photo/image.jpg and opens
 * the editor on it without a frame. A failed write keeps the menu open with an error toast, and
 * back returns to the menu with an ad.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuDibujoTest {
	private static MenuDibujo drawings() {
		Menu menu = App.menu();
		menu.findViewById(R.id.imageView3).performClick();
		// Opening the drawings finishes the menu.
		assertTrue(menu.isFinishing());
		return App.next(menu, MenuDibujo.class);
	}

	private static ImageView thumbnail(MenuDibujo drawings, int n) {
		LinearLayout rows = drawings.findViewById(R.id.main_vertical_layout);
		assertEquals(20, rows.getChildCount());
		// Drawing n counts from 1: row (n - 1) / 2, column (n - 1) % 2, so drawing 40 is row 19,
		// column 1.
		return (ImageView) ((LinearLayout) rows.getChildAt((n - 1) / 2)).getChildAt((n - 1) % 2);
	}

	private static int middle(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Taps drawing n: the editor gets image n, saved as Painting Photo/image.jpg, as its background. */
	private static void opens(int n) {
		MenuDibujo drawings = drawings();
		ImageView thumb = thumbnail(drawings, n);
		int expected = middle(((BitmapDrawable) thumb.getDrawable()).getBitmap());
		thumb.performClick();
		Intent editor = shadowOf(drawings).getNextStartedActivity();
		File saved = new File(Environment.getExternalStorageDirectory(), "Painting Photo/image.jpg");
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		assertEquals(saved.getPath(), editor.getStringExtra("imagen"));
		// The default is true, so false shows the extra was set.
		assertFalse(editor.getBooleanExtra("marco", true));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(480, picture.getWidth());
		int got = middle(picture);
		// A per-channel tolerance of 8 allows for JPEG loss and for the thumbnail being a scaled
		// image.
		assertEquals(Color.red(expected), Color.red(got), 8);
		assertEquals(Color.green(expected), Color.green(got), 8);
		assertEquals(Color.blue(expected), Color.blue(got), 8);
		assertTrue(drawings.isFinishing());
	}

	@Test
	public void theFirstDrawingOpensInTheEditor() {
		opens(1);
	}

	@Test
	public void theFortiethDrawingOpensInTheEditor() {
		opens(40);
	}

	@Test
	public void aDrawingThatCannotBeSavedStaysInTheMenu() {
		MenuDibujo drawings = drawings();
		File storage = Environment.getExternalStorageDirectory();
		// Removing the storage root, which File.delete allows only when it is empty, makes the
		// write fail.
		assertTrue(!storage.exists() || storage.delete());
		thumbnail(drawings, 1).performClick();
		assertNull(shadowOf(drawings).getNextStartedActivity());
		// The failure shows error_sd, starts nothing and keeps the menu open.
		assertEquals(drawings.getString(R.string.error_sd), ShadowToast.getTextOfLatestToast());
		assertFalse(drawings.isFinishing());
	}

	@Test
	public void showsFortyThumbnailsAndGoesBackToTheMenuWithAnAd() {
		MenuDibujo drawings = drawings();
		for (int n = 1; n <= 40; n++) {
			ImageView thumb = thumbnail(drawings, n);
			// Each thumbnail's tag is the id of the drawable named miniatura followed by n, looked
			// up by name.
			assertEquals(drawings.getResources().getIdentifier("miniatura" + n, "drawable", drawings.getPackageName()), thumb.getTag());
			assertTrue(thumb.getWidth() > 0 && thumb.getDrawable() != null);
		}
		drawings.onBackPressed();
		Intent menu = shadowOf(drawings).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		// Back opens the menu with the ad extra, as the editor does when left.
		assertTrue(menu.getBooleanExtra("ad", false));
	}
}
