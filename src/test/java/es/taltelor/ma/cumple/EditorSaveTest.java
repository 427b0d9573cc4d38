/*
 * Checks the editor's save, share and leave actions, reading back the PNG files a save writes
 * under the external storage's Painting Photo folder. Saving and sharing start from a blue 120 x
 * 80 photo. Leaving starts from the first drawing and answers the dialog that the back press
 * shows.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Save, share, leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Painting Photo");
	}

	private static File[] saved() {
		// Only names such as saved_12.png count. listFiles gives null when the folder is missing,
		// and that becomes an empty array so a count of 0 can be asserted.
		File[] files = folder().listFiles((dir, name) -> name.matches("saved_\\d+\\.png"));
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesWhatTheCanvasShowsEvenWithoutItsFolder() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, Color.BLUE);
		// The folder must not exist yet, so the save itself has to create it.
		assertFalse(folder().exists());
		Bitmap shown = App.canvas(editor);
		editor.findViewById(R.id.guardar).performClick();
		assertEquals(1, saved().length);
		Bitmap png = BitmapFactory.decodeFile(saved()[0].getPath());
		assertEquals(shown.getWidth(), png.getWidth());
		assertEquals(Color.BLUE, png.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// The width and the centre pixel show the file holds the canvas, with the photo centred.
		// The corner pixel, outside the photo, must match whatever the canvas shows there.
		assertEquals(shown.getPixel(2, 2), png.getPixel(2, 2));
		assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved()[0].getPath()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareSavesThenSendsTheImage() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, Color.BLUE);
		editor.findViewById(R.id.compartir).performClick();
		Intent send = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Sharing must have saved first: the stream's path is the one saved file.
		assertEquals(saved()[0].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Painting Photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(editor.getString(R.string.compartido) + " Painting Photo", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void leave(boolean save) throws Exception {
		Editor editor = App.editorWithDrawing();
		// Clears earlier dialogs so the latest one is the one the back press opens.
		ShadowDialog.reset();
		editor.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup choices = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog's first content child holds its choices. Child 1 is taken as save, and child
		// 2 as leave without saving.
		choices.getChildAt(save ? 1 : 2).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(editor.isFinishing());
		Intent menu = shadowOf(editor).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		// Either way the editor finishes and opens the menu with ad set to true.
		assertTrue(menu.getBooleanExtra("ad", false));
	}

	@Test
	public void leavingWithSaveSavesAndOpensTheMenu() throws Exception {
		leave(true);
		assertEquals(1, saved().length);
	}

	@Test
	public void leavingWithoutSavingOpensTheMenuOnly() throws Exception {
		leave(false);
		assertEquals(0, saved().length);
	}
}
