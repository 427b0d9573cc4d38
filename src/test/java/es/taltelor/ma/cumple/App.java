package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Follows the app from its start, as a user does, one started activity at a time. */
final class App {
	private App() {
	}

	/** The splash's start, tapped: the menu it opens. */
	static Menu menu() {
		// The last interstitial time is a static field, so a value left by an earlier test could
		// carry over; zero makes every run start as if no interstitial had been shown yet.
		Common.ultimoInterstitial = 0;
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		splash.findViewById(R.id.start).performClick();
		return next(splash, Menu.class);
	}

	/** The activity that {@code from} started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the started intent off the queue, so a second call sees the next one; if
		// nothing was started it is null and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the started intent, so the extras the app put in reach it.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** A photo of one colour, w x h, picked in the gallery: the editor it opens. */
	static Editor editorWithPhoto(int w, int h, int color) throws IOException {
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		// DCIM may not exist yet in the test's external storage.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Menu menu = menu();
		menu.findViewById(R.id.imageView2).performClick();
		Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return next(menu, Editor.class);
	}

	/** The first drawing to colour, chosen in the drawings menu: the editor it opens. */
	static Editor editorWithDrawing() {
		Menu menu = menu();
		menu.findViewById(R.id.imageView3).performClick();
		MenuDibujo drawings = next(menu, MenuDibujo.class);
		LinearLayout row = drawings.findViewById(R.id.main_vertical_layout);
		((LinearLayout) row.getChildAt(0)).getChildAt(0).performClick();
		return next(drawings, Editor.class);
	}

	/** What the editor's canvas shows. */
	static Bitmap canvas(Editor editor) {
		// Pending layout has to run first: before it the canvas is 0 x 0, and Bitmap.createBitmap
		// rejects a zero width or height.
		ShadowLooper.idleMainLooper();
		View canvas = editor.contenedor;
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		return shown;
	}

	/** A touch event on the canvas, with one finger per x, y pair. */
	static void touch(Editor editor, int action, float... xy) {
		// An odd trailing value in xy is dropped by the integer division.
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			// Ids run 0 to n-1, matching the pointer index that pinch encodes in the action for
			// the second finger.
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		ShadowLooper.idleMainLooper();
		long now = SystemClock.uptimeMillis();
		editor.contenedor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A finger pressed at the first point, moved through the others and lifted. */
	static void stroke(Editor editor, float... xy) {
		// At least one x, y pair is needed; a single pair gives a down and an up at the same
		// point, which is a tap.
		touch(editor, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(editor, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(editor, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}
}
