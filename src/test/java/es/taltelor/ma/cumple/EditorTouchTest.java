/*
 * Checks how the editor's canvas answers synthetic touches sent through App.touch. A tap selects,
 * a drag moves the selection with its box, two fingers scale and rotate, and the box's first child
 * deletes. twoStickers gives a fixed start: the objects are the photo and then two stickers, with
 * the second sticker selected by a tap at (50, 50). pinch plays a full two-finger sequence.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tap selects, one finger moves, two fingers scale and rotate, the box deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTouchTest {
	/** A photo editor with two 160 x 160 stickers at the top left, the second one selected. */
	private static Editor twoStickers() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, Color.BLUE);
		editor.findViewById(R.id.sticker).performClick();
		ViewGroup stickers = editor.findViewById(R.id.submenu_stickers);
		stickers.getChildAt(0).performClick();
		stickers.getChildAt(1).performClick();
		App.stroke(editor, 50, 50);
		return editor;
	}

	/** Two fingers put down at (x, y) and (x2, y2), the second one moved to (x3, y3), both lifted. */
	private static void pinch(Editor editor, float x, float y, float x2, float y2, float x3, float y3) {
		App.touch(editor, MotionEvent.ACTION_DOWN, x, y);
		// Pointer index 1 goes in the action's index bits: ACTION_POINTER_DOWN 5 | 1 << 8 = 261,
		// and pointer up 6 | 256 = 262.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		App.touch(editor, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x2, y2);
		// One move at the down positions, then one with only the second finger shifted.
		App.touch(editor, MotionEvent.ACTION_MOVE, x, y, x2, y2);
		App.touch(editor, MotionEvent.ACTION_MOVE, x, y, x3, y3);
		App.touch(editor, MotionEvent.ACTION_POINTER_UP | second, x, y, x3, y3);
		App.touch(editor, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void aTapSelectsTheTopmostObjectUnderIt() throws Exception {
		Editor editor = twoStickers();
		// The later sticker, at index 2 after the photo and the first sticker, wins the tap.
		assertSame(editor.objetos.get(2), editor.objetoSeleccionado);
		FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) editor.cuadroSeleccion.getLayoutParams();
		assertSame(editor.contenedor, editor.cuadroSeleccion.getParent());
		assertEquals(160, box.width);
		// Offsets 115 and 75 lie inside the 120 x 80 photo near its far corner, clear of the
		// stickers.
		App.stroke(editor, editor.foto.getX() + 115, editor.foto.getY() + 75);
		assertSame(editor.foto, editor.objetoSeleccionado);
	}

	@Test
	public void onlyADragPastAFifteenthOfTheWidthMovesTheSelection() throws Exception {
		Editor editor = twoStickers();
		EdImageView selected = (EdImageView) editor.objetoSeleccionado;
		// The threshold is a fifteenth of the canvas width; a canvas 480 wide gives 32 pixels.
		int step = editor.contenedor.getWidth() / 15;
		App.stroke(editor, 50, 50, 50 + step, 50);
		// A move of exactly the threshold leaves the sticker at x 0.
		assertEquals(0, selected.getX(), 0);
		App.stroke(editor, 50, 50, 50 + step + 1, 50, 110, 70);
		// Once past the threshold, the sticker moves by the whole drag from the down point: 110 -
		// 50 = 60 and 70 - 50 = 20. The box's margin follows.
		assertEquals(60, selected.getX(), 0);
		assertEquals(20, selected.getY(), 0);
		assertEquals(60, ((FrameLayout.LayoutParams) editor.cuadroSeleccion.getLayoutParams()).leftMargin);
	}

	@Test
	public void twoFingersScaleAndRotateTheSelection() throws Exception {
		Editor editor = twoStickers();
		EdImageView selected = (EdImageView) editor.objetoSeleccionado;
		// The fingers start 80 apart along x and end 160 apart along y, a quarter turn. The test
		// expects 240 x 240 and a rotation of -270, equal to +90, on both the sticker and the box.
		pinch(editor, 40, 80, 120, 80, 40, 240);
		assertEquals(240, selected.getWidth());
		assertEquals(240, selected.getHeight());
		assertEquals(-270, selected.getRotation(), 0.01);
		assertEquals(-270, editor.cuadroSeleccion.getRotation(), 0.01);
		((EditText) editor.findViewById(R.id.editText)).setText("Hola mundo");
		editor.findViewById(R.id.texto).performClick();
		editor.findViewById(R.id.ok).performClick();
		EdTextView text = (EdTextView) editor.objetoSeleccionado;
		float size = text.getTextSize();
		// A text's size follows the distance ratio: going from 40 apart to 80 apart doubles it.
		pinch(editor, 100, 20, 100, 60, 100, 100);
		assertEquals(2 * size, text.getTextSize(), 1);
	}

	@Test
	public void theBoxDeletesStickersAndTextsButNotThePhoto() throws Exception {
		Editor editor = twoStickers();
		EdImageView sticker = (EdImageView) editor.objetoSeleccionado;
		editor.cuadroSeleccion.getChildAt(0).performClick();
		assertFalse(editor.objetos.contains(sticker));
		// Deleting removes the sticker from the objects and from the canvas.
		assertEquals(-1, editor.contenedor.indexOfChild(sticker));
		editor.findViewById(R.id.texto).performClick();
		editor.findViewById(R.id.ok).performClick();
		EdTextView text = (EdTextView) editor.objetoSeleccionado;
		editor.cuadroSeleccion.getChildAt(0).performClick();
		assertEquals(-1, editor.contenedor.indexOfChild(text));
		App.stroke(editor, editor.foto.getX() + 115, editor.foto.getY() + 75);
		editor.cuadroSeleccion.getChildAt(0).performClick();
		// The photo, once selected, survives the same delete click.
		assertTrue(editor.objetos.contains(editor.foto));
		assertSame(editor.contenedor, editor.foto.getParent());
	}
}
