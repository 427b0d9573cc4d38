/*
 * Records freehand strokes. While the editor's herramienta is 1, a touch down starts the current
 * Path, moves extend it, and lifting the finger calls nuevoPaint. nuevoPaint archives that path
 * and its Paint into parallel lists and starts a fresh pair. onDraw paints every archived path
 * with its own paint and then the stroke in progress. deshacer, deshacer2 and borrar trim or clear
 * the lists. guardar compresses the drawing cache into a timestamped JPEG in the external
 * "Painting Photo" folder and registers it with the media store.
 */
package es.taltelor.ma.cumple;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("Recycle")
public class DrawView extends View {
	private String RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/Painting Photo";

	private ArrayList<Integer> pila = new ArrayList<>();
	private String frase;

	private int screenw;
	private int screenh;
	private Bitmap original, bmp;
	private float tamX, tamY;
	private float dtam, dtamy, xini, yini, px, py,
			tamini, proporcionFoto;
	private double anguloInicial, anguloTexto;
	private float bmpX = 0, bmpY = 0;

	private Paint brush = new Paint();
	private Path path = new Path();
	/**
	 * graphics, paintList and colores run in parallel: index i of each describes the same stroke.
	 * onDraw looks up paints by the path's index, so the lists must grow and shrink together.
	 */
	private ArrayList<Path> graphics = new ArrayList<>();
	private ArrayList<Paint> paintList = new ArrayList<>();
	private ArrayList<Integer> colores = new ArrayList<>();

	float strokewidth = 16;

	private boolean nuevoSticker = false;
	private double anguloMarco;

	private Editor ctx;

	private int wfinal;
	private int hfinal;

	private Typeface typeface;

	private String[] partes;

	private int touchesAnterior;

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawView(Editor context, int w, int h) {
		super(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		this.setLayoutParams(lp);

		ctx = context;
		setDrawingCacheEnabled(true);

		wfinal = w;
		hfinal = h;

		brush.setDither(false);
		brush.setColor(Color.BLACK);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeWidth(strokewidth);
	}

	/**
	 * Archived paths are drawn in insertion order, so later strokes cover earlier ones. The live
	 * path is drawn last so the stroke in progress shows on top.
	 */
	protected void onDraw(Canvas canvas) {

		canvas.save();
		int iIndex = 0;
		for (Path path : graphics) {
			Paint currentPaintObject = paintList.get(iIndex);
			canvas.drawPath(path, currentPaintObject);
			iIndex++;
		}

		canvas.restore();

		if (nuevoSticker) {
			nuevoSticker = false;
		}
		canvas.drawPath(path, brush);
		setDrawingCacheEnabled(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// establecemos las coordenadas en la pantalla, vertical y
		// horizontal
		float x = e.getX(0);
		float y = e.getY(0);

		boolean resultado = false;

		// Only tool 1 draws. For any other tool the method returns false, so the view does not
		// take part in the gesture.
		switch (ctx.getHerramienta()) {
			case 1:
				// hemos pulsado la tecla abajo
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// directamente cogemos la trayectoria inicial con el
						// start
						path.moveTo(x, y);
						resultado = true;
						// Returning true on the down event claims the gesture, so the MOVE and UP
						// events that follow are delivered here.
						return resultado;
					case MotionEvent.ACTION_MOVE:
						// sin embargo al movernos sólo marcaremos los pasos con
						// el lineTo
						path.lineTo(x, y);
						break;
					case MotionEvent.ACTION_UP:
						// On lift the finished stroke is archived and a new brush in the same
						// color is started, so the next touch begins a separate path.
						nuevoPaint(brush.getColor());
						break;
					default:
						return resultado;
				}

				// invalidamos la imagen para obligar al sistema a volver a
				// rehacerla por si hay cambios
				postInvalidate();
				break;
			default:
				break;
		}

		return resultado;
	}

	/*
	 * Color actual
	 */
	public int getColorActual() {
		// Returns the color of the most recent archived stroke. The list is empty before the first
		// stroke and after borrar, and then this throws IndexOutOfBoundsException.
		return colores.get(colores.size() - 1);
	}


	/**
	 * Stores the current path with the brush it was drawn with, then starts a new path and brush
	 * with the given color and the current width.
	 */
	public void nuevoPaint(int color) {
		// The current path and brush objects are stored first and then replaced. Later touches and
		// width changes therefore reach only the new pair, never an archived stroke.
		colores.add(color);
		graphics.add(path);
		paintList.add(brush);

		pila.add(1);

		//reinicio el path y el paint
		path = new Path();
		brush = new Paint();

		brush.setDither(false);
		brush.setColor(color);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeWidth(strokewidth);
	}

	// deshacer el último dibujo hecho
	public void deshacer() {
		try {
			// Trailing empty paths are dropped first, so one undo removes a stroke that has
			// something to draw. If the lists run out, get throws and the catch turns the call
			// into a no-op.
			if (graphics.get(graphics.size() - 1).isEmpty()) {
				while (graphics.get(graphics.size() - 1).isEmpty()) {
					graphics.remove(graphics.size() - 1);

					paintList.remove(paintList.size() - 1);
					colores.remove(colores.size() - 1);
					postInvalidate();
				}
			}

			graphics.remove(graphics.size() - 1);
			paintList.remove(paintList.size() - 1);
			colores.remove(colores.size() - 1);
			postInvalidate();
		} catch (Exception ex) {
		}
	}

	/**
	 * Drops the last path and its paint, and returns true only when there was one to drop. Unlike
	 * deshacer, it does not skip empty paths and does not touch colores.
	 */
	public boolean deshacer2() {
		boolean resp = false;
		if (paintList.size() > 0 && graphics.size() > 0) {
			paintList.remove(paintList.size() - 1);
			graphics.remove(graphics.size() - 1);
			resp = true;
		}
		postInvalidate();
		return resp;
	}

	// borrar todo el canvas
	public void borrar() {
		// Only the archived strokes are cleared; the path currently being drawn is kept.
		graphics.clear();
		paintList.clear();
		colores.clear();
		postInvalidate();
	}

	// guardar el dibujo actual en la sd
	@SuppressLint("SimpleDateFormat")
	public String guardar(int calidad, boolean mostrarToast) {
		// Files are named with the pattern yyyyMMddHHmmss plus .jpg, so two saves in the same
		// second write to the same file. On any failure the method returns "".
		String nombreArchivo = "";
		try {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
			String datetime = s.format(new Date());
			nombreArchivo = datetime + ".jpg";
			File carpeta = new File(RUTA_FOTOS);
			if (!carpeta.exists()) {
				carpeta.mkdir();
			}

			try (FileOutputStream fos = new FileOutputStream(new File(RUTA_FOTOS, nombreArchivo))) {
				// calidad is the JPEG quality, from 0 to 100, applied to the cached rendering of
				// the view.
				getDrawingCache().compress(Bitmap.CompressFormat.JPEG, calidad, fos);
			}
			// Turning the cache off discards it. onDraw turns it back on during the next draw, so
			// a later save captures a fresh image.
			setDrawingCacheEnabled(false);
			postInvalidate();
			// Registering the file with MediaStore makes the gallery list the saved picture.
			addImageToGallery(RUTA_FOTOS + "/" + nombreArchivo, ctx);
			if (mostrarToast) {
				Toast.makeText(ctx, R.string.ok_sd, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			nombreArchivo = "";
			if (mostrarToast) {
				Toast.makeText(ctx, R.string.error_sd, Toast.LENGTH_SHORT).show();
			}

		}
		return nombreArchivo;
	}

	/**
	 * The new width applies to the current brush and to every brush nuevoPaint creates later;
	 * archived strokes keep their own width.
	 */
	public void setStrokewidth(float ws) {
		this.strokewidth = ws;
		brush.setStrokeWidth(strokewidth);
	}

	public float getStrokewidth() {
		return strokewidth;
	}

	public void redibujar() {
		invalidate();
	}

	public void addSticker(Bitmap scaleBmp) {
	}

	public int getWfinal() {
		return wfinal;
	}

	public int getHfinal() {
		return hfinal;
	}

	/**
	 * Inserts a row into the external images table with the file path as DATA, MIME type
	 * image/jpeg and the current time as DATE_TAKEN.
	 */
	public static void addImageToGallery(final String filePath,
										 final Context context) {

		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, filePath);

		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}
}
