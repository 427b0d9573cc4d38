/*
 * Checks what the editor does to its canvas: opening a photo or a drawing, colour layers, brush
 * widths, undo, trash, texts, stickers and frames. The canvas is editor.contenedor, whose children
 * include the photo, DrawView stroke layers, stickers and texts. Most checks read pixels from
 * App.canvas, which renders the canvas to a bitmap. resource tells which drawable resource a
 * button or object shows, and topLayer finds the topmost stroke layer.
 */
package es.taltelor.ma.cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Open a picture, brush, undo, trash, text, stickers, frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	/**
	 * Fill colour of the test photos, looked for at the canvas centre.
	 */
	private static final int TEAL = Color.rgb(0, 150, 136);

	/**
	 * ImageViews are judged by their image and other views by their background. Robolectric
	 * records the resource id each drawable was created from.
	 */
	private static int resource(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private static DrawView topLayer(Editor editor) {
		// Walks the children from the last, which is drawn on top, down to the first. There is no
		// end test, so the canvas must hold at least one DrawView.
		for (int i = editor.contenedor.getChildCount() - 1;; i--) {
			if (editor.contenedor.getChildAt(i) instanceof DrawView) {
				return (DrawView) editor.contenedor.getChildAt(i);
			}
		}
	}

	@Test
	public void aPhotoOpensCentredAtItsOwnSizeWithTheFirstFrame() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, TEAL);
		EdImageView photo = editor.foto;
		assertEquals(120, photo.original.getWidth());
		assertEquals(120, photo.getWidth());
		assertEquals(80, photo.getHeight());
		// The photo is centred: with a container 480 wide, for example, x is (480 - 120) / 2 =
		// 180. The delta of 1 absorbs integer division.
		assertEquals((editor.contenedor.getWidth() - 120) / 2, photo.getX(), 1);
		assertEquals((editor.contenedor.getHeight() - 80) / 2, photo.getY(), 1);
		assertEquals(TEAL, App.canvas(editor).getPixel(editor.contenedor.getWidth() / 2, editor.contenedor.getHeight() / 2));
		// A photo opens with the first frame and the frame picker visible.
		assertEquals(R.drawable.marco1, resource(editor.findViewById(R.id.frame_img)));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.menuMarco).getVisibility());
	}

	@Test
	public void aDrawingOpensAsTheCanvasBackground() {
		Editor editor = App.editorWithDrawing();
		// A drawing has no photo object and nothing selectable; it becomes the container's
		// background instead.
		assertNull(editor.foto);
		assertTrue(editor.objetos.isEmpty());
		Bitmap drawing = ((BitmapDrawable) editor.contenedor.getBackground()).getBitmap();
		assertEquals(480, drawing.getWidth());
		assertEquals(View.GONE, editor.findViewById(R.id.menuMarco).getVisibility());
	}

	@Test
	public void onlyPhotosFrom4096PixelsAreScaledDown() throws Exception {
		EdImageView photo = App.editorWithPhoto(10, 10, TEAL).foto;
		Bitmap fits = Bitmap.createBitmap(4095, 10, Bitmap.Config.ARGB_8888);
		// Below 4096 on both sides the same bitmap instance comes back.
		assertSame(fits, photo.reescalarBitmap(fits));
		Bitmap wide = photo.reescalarBitmap(Bitmap.createBitmap(8192, 100, Bitmap.Config.ARGB_8888));
		assertEquals(4095, wide.getWidth());
		// 8192 x 100 shrinks to 4095 wide, keeping the ratio: 100 * 4095 / 8192 = 49.98, truncated
		// to 49.
		assertEquals(49, wide.getHeight());
		Bitmap tall = photo.reescalarBitmap(Bitmap.createBitmap(100, 4096, Bitmap.Config.ARGB_8888));
		// A side of exactly 4096 already triggers scaling, to 4095.
		assertEquals(4095, tall.getHeight());
	}

	@Test
	public void aColourButtonStartsALayerThatStrokesPaintInThatColour() {
		Editor editor = App.editorWithDrawing();
		int layers = editor.contenedor.getChildCount();
		ImageView red = editor.findViewById(R.id.rojo);
		red.performClick();
		// The colour click adds one layer on top of those already there.
		assertEquals(layers + 1, editor.contenedor.getChildCount());
		assertEquals(R.drawable.sel_rojo, resource(red));
		App.stroke(editor, 20, 30, 100, 30, 200, 30);
		assertEquals(editor.getResources().getColor(R.color.rojo), App.canvas(editor).getPixel(60, 30));
		Bitmap alone = Bitmap.createBitmap(editor.contenedor.getWidth(), editor.contenedor.getHeight(), Bitmap.Config.ARGB_8888);
		topLayer(editor).draw(new Canvas(alone));
		// The same pixel, drawn from the top layer alone, shows the stroke lives in the new layer.
		assertEquals(editor.getResources().getColor(R.color.rojo), alone.getPixel(60, 30));
		editor.findViewById(R.id.azul_oscuro).performClick();
		// Picking another colour puts red back on its unselected image.
		assertEquals(R.drawable.rojo, resource(red));
		assertEquals(R.drawable.sel_azulosc, resource(editor.findViewById(R.id.azul_oscuro)));
	}

	@Test
	public void theBrushButtonCyclesTheStrokeWidth() {
		Editor editor = App.editorWithDrawing();
		ImageView brush = editor.findViewById(R.id.pincel);
		// Clicks cycle 8, 16, 24 on the top layer, with the first click giving 24. The button's
		// image follows the width.
		float[] widths = { 24, 8, 16, 24 };
		int[] images = { R.drawable.trazo_g, R.drawable.trazo_p, R.drawable.trazo_m, R.drawable.trazo_g };
		for (int i = 0; i < widths.length; i++) {
			brush.performClick();
			assertEquals(widths[i], topLayer(editor).getStrokewidth(), 0);
			assertEquals(images[i], resource(brush));
		}
		App.stroke(editor, 20, 30, 100, 30, 200, 30);
		topLayer(editor).setStrokewidth(8);
		// Setting the width to 8 after drawing must not thin the stroke. y 40 is 10 below the
		// line, beyond 8's half-width of 4, yet it is expected to be black.
		assertEquals(Color.BLACK, App.canvas(editor).getPixel(60, 30 + 10));
	}

	@Test
	public void undoRemovesTheLastStrokeThenItsEmptiedLayer() {
		Editor editor = App.editorWithDrawing();
		editor.findViewById(R.id.rojo).performClick();
		App.stroke(editor, 20, 30, 200, 30);
		App.stroke(editor, 20, 60, 200, 60);
		DrawView layer = topLayer(editor);
		View undo = editor.findViewById(R.id.deshacer);
		undo.performClick();
		Bitmap shown = App.canvas(editor);
		// One undo leaves one of the two lines, so rows 30 and 60 differ.
		assertNotEquals(shown.getPixel(60, 30), shown.getPixel(60, 60));
		for (int i = 0; i < 3; i++) {
			undo.performClick();
		}
		// After three more presses the layer itself has left the container, and row 30 looks like
		// untouched row 90.
		assertNull(layer.getParent());
		assertEquals(App.canvas(editor).getPixel(60, 90), App.canvas(editor).getPixel(60, 30));
	}

	@Test
	public void trashClearsStrokesStickersTextsAndFrameButKeepsThePhoto() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, TEAL);
		editor.findViewById(R.id.sticker).performClick();
		((ViewGroup) editor.findViewById(R.id.submenu_stickers)).getChildAt(0).performClick();
		editor.findViewById(R.id.texto).performClick();
		editor.findViewById(R.id.ok).performClick();
		editor.findViewById(R.id.negro).performClick();
		App.stroke(editor, 20, 30, 200, 30);
		editor.findViewById(R.id.papelera).performClick();
		// Trash leaves three children with the photo first, resets the frame to transparent and
		// keeps only the photo among the objects.
		assertEquals(3, editor.contenedor.getChildCount());
		assertSame(editor.foto, editor.contenedor.getChildAt(0));
		assertEquals(R.drawable.transparente, resource(editor.findViewById(R.id.frame_img)));
		assertEquals(1, editor.objetos.size());
		App.stroke(editor, 5, 5);
		// A tap at (5, 5), off the photo, selects nothing; a tap inside the photo still selects
		// it.
		assertNull(editor.objetoSeleccionado);
		App.stroke(editor, editor.foto.getX() + 5, editor.foto.getY() + 5);
		assertSame(editor.foto, editor.objetoSeleccionado);
	}

	@Test
	public void trashOnADrawingKeepsTheDrawing() {
		Editor editor = App.editorWithDrawing();
		App.stroke(editor, 20, 30, 200, 30);
		editor.findViewById(R.id.papelera).performClick();
		// On a drawing, trash leaves two children and keeps the background drawing.
		assertEquals(2, editor.contenedor.getChildCount());
		assertTrue(editor.contenedor.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aTextTakesTheChosenFontAndColourAndFollowsTheField() {
		Editor editor = App.editorWithDrawing();
		editor.findViewById(R.id.texto).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.submenuTexto).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.text_colors).getVisibility());
		ViewGroup fonts = editor.findViewById(R.id.scrollTextFont);
		assertEquals(8, fonts.getChildCount());
		// The font entries show different faces; the third entry's face is the one expected on the
		// text.
		assertNotEquals(((TextView) fonts.getChildAt(0)).getTypeface(), ((TextView) fonts.getChildAt(2)).getTypeface());
		Typeface third = ((TextView) fonts.getChildAt(2)).getTypeface();
		EditText field = editor.findViewById(R.id.editText);
		field.setText("Hola");
		fonts.getChildAt(2).performClick();
		editor.findViewById(R.id.ok).performClick();
		EdTextView text = (EdTextView) editor.objetoSeleccionado;
		assertEquals("Hola", text.getText().toString());
		// OK makes a text from the field's content and the chosen font, selects it and puts the
		// selection box on the canvas.
		assertSame(third, text.getTypeface());
		assertSame(editor.contenedor, editor.cuadroSeleccion.getParent());
		field.setText("Adios");
		// The field stays bound to the selected text: later edits change it.
		assertEquals("Adios", text.getText().toString());
		editor.findViewById(R.id.t_rojo).performClick();
		assertEquals(editor.getResources().getColor(R.color.rojo), text.getCurrentTextColor());
		editor.findViewById(R.id.texto).performClick();
		editor.findViewById(R.id.no).performClick();
		// Reopening the text menu and pressing no hides the text submenu.
		assertEquals(View.GONE, editor.findViewById(R.id.submenuTexto).getVisibility());
	}

	@Test
	public void aStickerThumbnailAddsItsSticker() {
		Editor editor = App.editorWithDrawing();
		editor.findViewById(R.id.sticker).performClick();
		ViewGroup stickers = editor.findViewById(R.id.submenu_stickers);
		assertEquals(10, stickers.getChildCount());
		// Thumbnail index 2 shows mini_pegatina3 and adds pega3, so index i stands for sticker i +
		// 1.
		assertEquals(R.drawable.mini_pegatina3, resource(stickers.getChildAt(2)));
		stickers.getChildAt(2).performClick();
		// On a drawing the sticker is the first object, since there is no photo.
		EdImageView sticker = (EdImageView) editor.objetos.get(0);
		assertEquals(R.drawable.pega3, resource(sticker));
		assertSame(editor.contenedor, sticker.getParent());
		// A two-pixel move counts as a tap and selects the sticker under it.
		App.stroke(editor, 150, 150, 152, 150);
		assertSame(sticker, editor.objetoSeleccionado);
	}

	@Test
	public void aFrameThumbnailDrawsItsFrameAndNoFrameRemovesIt() throws Exception {
		Editor editor = App.editorWithPhoto(120, 80, TEAL);
		View frame = editor.findViewById(R.id.frame_img);
		editor.findViewById(R.id.marco5).performClick();
		assertEquals(R.drawable.marco5, resource(frame));
		assertEquals(0, editor.findViewById(R.id.marco5).getPaddingTop());
		// The chosen frame's thumbnail loses its padding of 10, which the others keep.
		assertEquals(10, editor.findViewById(R.id.marco1).getPaddingTop());
		int border = BitmapFactory.decodeResource(editor.getResources(), R.drawable.marco5).getPixel(2, 2);
		// The canvas corner shows the frame image's own corner pixel.
		assertEquals(border, App.canvas(editor).getPixel(2, 2));
		editor.findViewById(R.id.nomarco).performClick();
		assertEquals(R.drawable.transparente, resource(frame));
		editor.findViewById(R.id.marco).performClick();
		// The frame button then hides the frame picker as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.menuMarco).getVisibility());
	}
}
