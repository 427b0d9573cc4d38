/*
 * Runs a photo and drawing editor screen built on one FrameLayout canvas, contenedor. That canvas
 * stacks the loaded photo (or a background image), DrawView brush layers, sticker and text views,
 * a frame overlay (frame_img) and a touch overlay whose touches go to transformarImagen. Menu
 * buttons set the herramienta mode and open the colour, text, sticker and frame submenus, each
 * reset first by ocultarTodo. Every brush colour or brush tap pushes a new DrawView onto
 * listviews, so undo can pop whole layers. The object in objetoSeleccionado is outlined by a
 * SeleccionView that is torn down when a gesture starts and rebuilt when it ends, and saving
 * snapshots the canvas into a PNG that share and the exit dialog reuse.
 */
package es.taltelor.ma.cumple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Editor extends Activity {

	private Common c;
	private Context context;
	/**
	 * The activity itself; the share button starts its intent through it.
	 */
	private Activity esta;

	private String APP_NAME;
	private String PACKAGE_NAME;
	/**
	 * Folder under external storage where guardarContenido writes PNGs; it is created on the first
	 * save if it is missing.
	 */
	private String RUTA_FOTOS;
	public ImageView fondo;

	// Views

	ArrayList<ObjetoEditorAcciones> objetos;

	/**
	 * The photo object, created once by addFotoLienzo and then only given new bitmaps; it stays
	 * null when the image is loaded as the container background instead.
	 */
	EdImageView foto;
	/**
	 * Null when nothing is selected; it is cast to View throughout this class, so anything stored
	 * here must also be a View.
	 */
	ObjetoEditorAcciones objetoSeleccionado;

	// Texto
	private EditText editorTexto;

	private boolean textoselect = false;

	private ImageView texto;
	private ImageView pincel;
	private ImageView guardar;
	private ImageView compartir;
	private ImageView papelera;
	private ImageView deshacer;
	private ImageView stickers;

	private boolean mostrado = false;

	/**
	 * Layer that brush strokes, clearing and undo act on; after a colour or brush tap it is always
	 * the last element of listviews.
	 */
	private DrawView view;
	/**
	 * Brush layers in creation order; undo removes from the end, so the newest layer goes first.
	 */
	private ArrayList<DrawView> listviews = new ArrayList<DrawView>();

	private ImageView marco;
	private ImageView negro;
	private ImageView gris;
	private ImageView blanco;
	private ImageView carne;
	private ImageView marron;
	private ImageView amarillo;
	private ImageView naranja;
	private ImageView rojo;
	private ImageView rosa;
	private ImageView morado;
	private ImageView azul_claro;
	private ImageView azul_oscuro;
	private ImageView verde_claro;
	private ImageView verde_oscuro;

	private ImageView texto_negro;
	private ImageView texto_gris;
	private ImageView texto_blanco;
	private ImageView texto_carne;
	private ImageView texto_marron;
	private ImageView texto_amarillo;
	private ImageView texto_naranja;
	private ImageView texto_rojo;
	private ImageView texto_rosa;
	private ImageView texto_morado;
	private ImageView texto_azul_claro;
	private ImageView texto_azul_oscuro;
	private ImageView texto_verde_claro;
	private ImageView texto_verde_oscuro;

	// Submenu colores
	private LinearLayout submenu_colores;
	// Submenu colores_texto
	private LinearLayout submenu_colores_texto;

	// Submenu texto
	private LinearLayout submenu_text;

	// Menu de marcos
	private HorizontalScrollView lmenuMarco;

	// Scroll stickers
	HorizontalScrollView scrollStickers;
	LinearLayout submenu_stickers;
	LinearLayout scrollTextFont;
	private TextView ok_text;
	private TextView no_text;

	/**
	 * Decoded bitmap of the chosen frame, or null for no frame; the marco button falls back to
	 * brush mode when it is null.
	 */
	private Bitmap bmpMarco;

	private View frame_img;
	/**
	 * Gesture state: 0 means nothing has started yet, so a release counts as a tap; 1 is a
	 * one-finger drag past the threshold; 2 is a two-finger move, scale and rotate.
	 * finalizarAccion resets it to 0.
	 */
	int accion_iniciada = 0;
	public boolean fondoCargado = false;
	/**
	 * Finger distance in pixels when a pinch starts; scaling compares the current distance with
	 * it.
	 */
	double separacion_dedos = 0;
	/**
	 * Finger angle in degrees when a pinch starts; rotation adds the change from it to
	 * rotacionOriginal.
	 */
	double angulo_dedos = 0;

	/**
	 * Outline drawn around the selection; it is replaced by a new view on each redraw rather than
	 * moved.
	 */
	SeleccionView cuadroSeleccion = null;

	ArrayList<DrawView> drawViewsList = new ArrayList<DrawView>();

	/**
	 * getNextId increments before returning, so the first id handed out is 126.
	 */
	int contador_identificadores = 125;

	float tamanyoInicial = 10; // initial size when touching
	/**
	 * Width divided by height of the selected view when the pinch starts, used to keep the aspect
	 * ratio while resizing; e.g. 400x200 gives 2.0.
	 */
	float proporcionOriginal;
	double rotacionOriginal;
	float widthOriginal;

	// Movimiento
	float mover_xini, mover_yini;

	// Posición original del objeto al empezar a moverlo.
	float mover_objeto_xini, mover_objeto_yini;
	/**
	 * Set on ACTION_DOWN when the touch falls outside the selected object, so the MOVE events that
	 * follow do nothing until the next DOWN.
	 */
	private boolean ignorarEvento;
	private int color_negro;
	private int color_gris;
	private int color_carne;
	private int color_marron;
	private int color_amarillo;
	private int color_naranja;
	private int color_rojo;
	private int color_rosa;
	private int color_morado;
	private int color_azul_claro;
	private int color_azul_oscuro;
	private int color_verde_claro;
	private int color_verde_oscuro;
	private int color_blanco;
	/**
	 * Brush colour that the pincel button carries into each new layer it creates.
	 */
	private int color_actual;

	/**
	 * Transparent overlay that takes the canvas touches; it is brought to the front after a photo,
	 * sticker or text is added so it stays above them.
	 */
	View contenedorEventos;
	FrameLayout contenedor;

	// Proporciones del lienzo
	int height;
	/**
	 * Canvas size for new DrawViews: the full screen width and 65% of the screen height, e.g.
	 * 1080x1920 gives 1080x1248.
	 */
	int width;

	// Tipo de herramienta
	// Herramientas: (imagen, sticker): 3
	// Herramienta Pincel: 1
	// Herramienta Texto: 2
	private int herramienta;
	ImageView marco1;
	ImageView marco2;
	ImageView marco3;
	ImageView marco4;
	ImageView marco5;
	ImageView marco6;
	ImageView marco7;
	ImageView marco8;
	ImageView marco9;
	ImageView marco10;

	/**
	 * 0 for no frame, 1 to 10 for the frame whose thumbnail redimensionMargenMarcoMenu lifts.
	 */
	private int marcosel;

	/**
	 * Display names of the fonts; entry i is loaded from asset "fuente(i+1).otf", so this order
	 * must match the asset numbering.
	 */
	private ArrayList<String> typefaceList = new ArrayList<String>(Arrays.asList(new String[] { "Boogaloo-Regular",
			"Cinnamon_cake", "DESIB", "Duckie", "Englebert-Regular", "Folks-Normal", "Grilcbto", "Happy Sans" }));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editor);

		c = new Common();
		c.cargarBannerOp(this);

		context = this;
		esta = this;
		// The editor starts in brush mode, so drawing works before any menu is touched.
		herramienta = 1;

		// Read from the label resource; it is used in the share message text.
		APP_NAME = context.getString(context.getApplicationInfo().labelRes);
		PACKAGE_NAME = context.getPackageName();
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/Painting Photo";

		objetos = new ArrayList<ObjetoEditorAcciones>();

		// Menus de marcos y stickers
		lmenuMarco = (HorizontalScrollView) findViewById(R.id.menuMarco);
		scrollStickers = (HorizontalScrollView) findViewById(R.id.scrollsubmenuStickers);
		submenu_stickers = (LinearLayout) findViewById(R.id.submenu_stickers);

		color_negro = context.getResources().getColor(R.color.negro);
		color_gris = context.getResources().getColor(R.color.gris);
		color_carne = context.getResources().getColor(R.color.carne);
		color_marron = context.getResources().getColor(R.color.marron);
		color_amarillo = context.getResources().getColor(R.color.amarillo);
		color_naranja = context.getResources().getColor(R.color.naranja);
		color_rojo = context.getResources().getColor(R.color.rojo);
		color_rosa = context.getResources().getColor(R.color.rosa);
		color_morado = context.getResources().getColor(R.color.morado);
		color_azul_claro = context.getResources().getColor(R.color.azul_claro);
		color_azul_oscuro = context.getResources().getColor(R.color.azul_oscuro);
		color_verde_claro = context.getResources().getColor(R.color.verde_claro);
		color_verde_oscuro = context.getResources().getColor(R.color.verde_oscuro);
		color_blanco = context.getResources().getColor(R.color.blanco);
		// Until a colour is chosen the brush draws black, as a new DrawView does.
		color_actual = color_negro;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = (int) (displaymetrics.heightPixels * 0.65f);

		// The first layer exists before layout so the brush works at once; it is attached below,
		// after the layout listener is registered.
		view = new DrawView(this, width, height);
		listviews.add(view);

		frame_img = findViewById(R.id.frame_img);
		contenedor = (FrameLayout) findViewById(R.id.contenedor);
		contenedorEventos = findViewById(R.id.eventos);
		// The global layout callback can fire on every layout pass, and fondoCargado makes the
		// image load run only once, after the container has its real size.
		contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!fondoCargado) {
					fondoCargado = true;
					int contW = contenedor.getWidth();
					int contH = contenedor.getHeight();
					// Extra "marco" defaults to true and loads the image as a selectable, movable
					// photo object; false paints it as the container background, which cannot be
					// selected, moved or undone.
					img = getIntent().getStringExtra("imagen");
					if (getIntent().getBooleanExtra("marco", true)) {
						addFotoLienzo(img);
						// The foto is not laid out yet, so it is measured here as the container
						// will lay it out, and centred by that size.
						foto.measure(View.MeasureSpec.makeMeasureSpec(contW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(contH, View.MeasureSpec.AT_MOST));
						// Centring example: with a container 1080 wide and a photo measured 800
						// wide, x = 540 - 400 = 140.
						foto.setX(contW / 2 - foto.getMeasuredWidth() / 2);
						foto.setY(contH / 2 - foto.getMeasuredHeight() / 2);
					} else {
						Uri uriFoto = Uri.fromFile(new File(img));
						try {
							Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
							BitmapDrawable background = new BitmapDrawable(getResources(), bmpFoto);
							// The drawable is stretched over the whole container, behind every
							// child view.
							contenedor.setBackgroundDrawable(background);
						} catch (IOException e) {
							Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
						}
					}

				}
			}
		});
		// The photo is inserted at index 0 later, so this first brush layer still ends up above
		// it.
		contenedor.addView(view);
		drawViewsList.add(view);

		editorTexto = (EditText) findViewById(R.id.editText);
		// Copies each edit of the text field straight into the selected text object. Measuring
		// with unspecified specs gives the text its natural size before the outline is rebuilt to
		// fit it.
		editorTexto.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (objetoSeleccionado instanceof EdTextView) {
					EdTextView etv = ((EdTextView) objetoSeleccionado);
					etv.setText(editorTexto.getText().toString());
					etv.measure(0, 0);
					Log.d("", "aaa:" + etv.getWidth());
					redibujarCuadroSeleccion();
				}
			}
		});

		contenedorEventos.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return transformarImagen(v, event);
			}
		});

		submenu_text = (LinearLayout) findViewById(R.id.submenuTexto);
		submenu_colores_texto = (LinearLayout) findViewById(R.id.text_colors);
		submenu_colores = (LinearLayout) findViewById(R.id.colores);

		scrollTextFont = (LinearLayout) findViewById(R.id.scrollTextFont);
		iniciaListaFuentes();

		ok_text = (TextView) findViewById(R.id.ok);
		// Each tap creates a new text object from the field's text, typeface and colour rather
		// than editing the selected one, then selects it; selecting writes its text back into the
		// field.
		ok_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EdTextView texto = new EdTextView(Editor.this);
				submenu_text.setVisibility(View.GONE);
				texto.setText(editorTexto.getText());
				texto.setTypeface(editorTexto.getTypeface());
				texto.setTextColor(editorTexto.getTextColors().getDefaultColor());
				addTextoLienzo(texto);
				seleccionarObjeto(texto);
			}
		});

		no_text = (TextView) findViewById(R.id.no);
		no_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarTodo();
			}
		});

		texto = (ImageView) findViewById(R.id.texto);
		// A second tap on the open text submenu closes it and switches to mode 3. Otherwise it
		// switches to text mode and shows the entry and text colours in place of the brush colours
		// that ocultarTodo just showed.
		texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submenu_text.getVisibility() == View.VISIBLE) {
					ocultarTodo();
					herramienta = 3;
				} else {
					herramienta = 2;
					ocultarTodo();
					submenu_colores.setVisibility(View.GONE);
					submenu_text.setVisibility(View.VISIBLE);
					submenu_colores_texto.setVisibility(View.VISIBLE);
				}
			}
		});

		pincel = (ImageView) findViewById(R.id.pincel);
		pincel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarTodo();
				herramientaSeleccionar();
				// The new layer is given the current stroke just before the check below, so the
				// check reads the previous width and the cycle steps from it; e.g. stroke 16 makes
				// this layer and later ones 24.
				view = new DrawView(Editor.this, width, height);
				view.setStrokewidth(stroke);
				view.nuevoPaint(color_actual);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				textoselect = false;
				// Cambia cíclicamente el grosor del trazo: 16 -> 24 -> 8 -> 16
				if (view.getStrokewidth() == 16) {
					pincel.setImageResource(R.drawable.trazo_g);
					stroke = 24f;
					view.setStrokewidth(24);
				} else if (view.getStrokewidth() == 24) {
					pincel.setImageResource(R.drawable.trazo_p);
					stroke = 8f;
					view.setStrokewidth(8);
				} else {
					pincel.setImageResource(R.drawable.trazo_m);
					stroke = 16f;
					view.setStrokewidth(16);
				}

			}
		});

		guardar = (ImageView) findViewById(R.id.guardar);
		// The selection is cleared inside guardarContenido, so the outline is not captured in the
		// saved image.
		guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarTodo();

				guardarContenido();

				c.cargarInterstitialOp(Editor.this);
			}
		});

		compartir = (ImageView) findViewById(R.id.compartir);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textoselect = false;
				// guardarContenido returns the saved path, or an empty string when writing failed.
				String nImg = guardarContenido();
				// A failed save has shown its error and has nothing to share.
				if (nImg.isEmpty())
					return;
				// A file URI is built from the absolute path, and the same path also travels as
				// the extra "archivo".
				Uri imagen = Uri.parse("file://" + nImg);

				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.setType("image/png");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartido) + " " + APP_NAME);
				sendIntent.putExtra(Intent.EXTRA_STREAM, imagen);
				sendIntent.putExtra("archivo", nImg);
				esta.startActivityForResult(sendIntent, 1);

				c.cargarInterstitialOp(Editor.this);
			}
		});

		stickers = (ImageView) findViewById(R.id.sticker);
		stickers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sticker list is rebuilt on each opening rather than kept.
				if (scrollStickers.getVisibility() == View.VISIBLE) {
					ocultarTodo();
				} else {
					ocultarTodo();
					scrollStickers.setVisibility(View.VISIBLE);
					iniciaListaStickers();
				}
			}

		});

		deshacer = (ImageView) findViewById(R.id.deshacer);
		deshacer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Si la capa actual no tiene nada que deshacer, se elimina la capa
				if (!view.deshacer2()) {
					// When the last layer is popped, view still points at it, and this size check
					// then stops later taps from removing anything more.
					if (listviews.size() > 0) {
						contenedor.removeView(view);
						listviews.remove(listviews.size() - 1);
						if (listviews.size() > 0) {
							view = listviews.get(listviews.size() - 1);
						}
					}
				}
			}
		});

		papelera = (ImageView) findViewById(R.id.papelera);
		papelera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textoselect = false;
				ocultarTodo();
				herramientaSeleccionar();
				// Only the current layer's strokes are cleared here; the other layers are dropped
				// with the container's children below.
				view.borrar();
				// Removing all views and re-adding only the photo, touch overlay and frame drops
				// every drawing layer, sticker and text view. listviews still holds the layers;
				// the selection is cleared and objetos keeps only the photo, so nothing removed
				// can be selected again.
				contenedor.removeAllViews();
				objetos.retainAll(Collections.singleton(foto));
				// Order matters: foto at the bottom, the touch overlay above it and the frame on
				// top of both. A drawing has no foto: it is the container's background.
				if (foto != null)
					contenedor.addView(foto);
				// Called after the photo so the overlay sits above it and still receives touches.
				contenedor.addView(contenedorEventos);
				contenedor.addView(frame_img);
				frame_img.setBackgroundResource(R.drawable.transparente);
			}

		});

		marco = (ImageView) findViewById(R.id.marco);
		// Visibility is tracked in menuMarcovisible rather than read from the view. Closing with
		// no frame chosen returns to brush mode; with a frame chosen the mode stays 3.
		marco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				herramienta = 3;
				if (menuMarcovisible == true) {
					ocultarTodo();
					lmenuMarco.setVisibility(View.INVISIBLE);
					menuMarcovisible = false;
					if (bmpMarco == null)
						herramienta = 1;
				} else {

					ocultarTodo();
					menuMarcovisible = true;
					lmenuMarco.setVisibility(View.VISIBLE);
					mostrarMenuMarcos();

				}
			}
		});

		negro = (ImageView) findViewById(R.id.negro);
		// Each colour tap starts a new layer carrying the current stroke, so undo removes strokes
		// one colour run at a time. limpiarColores resets every swatch before this one is marked
		// selected, and the other brush colours below follow the same steps.
		negro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;

				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();
				view.nuevoPaint(color_negro);
				view.setStrokewidth(stroke);
				color_actual = color_negro;

				mostrado = false;
				negro.setImageResource(R.drawable.sel_negro);

			}
		});

		texto_negro = (ImageView) findViewById(R.id.t_negro);
		texto_negro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Text colour buttons only act when a text object is selected. They also tint the
				// entry field, so text added next with OK inherits the colour.
				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_negro);
					editorTexto.setTextColor(color_negro);
				}
			}
		});

		gris = (ImageView) findViewById(R.id.gris);
		gris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);

				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_gris);
				view.setStrokewidth(stroke);
				color_actual = color_gris;

				mostrado = false;
				gris.setImageResource(R.drawable.sel_gris);

			}
		});

		texto_gris = (ImageView) findViewById(R.id.t_gris);
		texto_gris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_gris);
					editorTexto.setTextColor(color_gris);
				}
			}
		});

		blanco = (ImageView) findViewById(R.id.blanco);
		blanco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);

				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_blanco);
				color_actual = color_blanco;
				view.setStrokewidth(stroke);
				mostrado = false;
				blanco.setImageResource(R.drawable.sel_blanco);

			}
		});

		texto_blanco = (ImageView) findViewById(R.id.t_blanco);
		texto_blanco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_blanco);
					editorTexto.setTextColor(color_blanco);

				}
			}
		});

		carne = (ImageView) findViewById(R.id.carne);
		carne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_carne);
				color_actual = color_carne;
				view.setStrokewidth(stroke);

				mostrado = false;
				carne.setImageResource(R.drawable.sel_carne);

			}
		});

		texto_carne = (ImageView) findViewById(R.id.t_carne);
		texto_carne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_carne);
					editorTexto.setTextColor(color_carne);

				}
			}
		});

		marron = (ImageView) findViewById(R.id.marron);
		marron.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_marron);
				color_actual = color_marron;

				view.setStrokewidth(stroke);

				mostrado = false;
				marron.setImageResource(R.drawable.sel_marron);

			}
		});

		texto_marron = (ImageView) findViewById(R.id.t_marron);
		texto_marron.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_marron);
					editorTexto.setTextColor(color_marron);

				}
			}
		});

		amarillo = (ImageView) findViewById(R.id.amarillo);
		amarillo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_amarillo);
				color_actual = color_amarillo;

				view.setStrokewidth(stroke);

				mostrado = false;
				amarillo.setImageResource(R.drawable.sel_amarillo);

			}
		});

		texto_amarillo = (ImageView) findViewById(R.id.t_amarillo);
		texto_amarillo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_amarillo);
					editorTexto.setTextColor(color_amarillo);

				}
			}
		});

		naranja = (ImageView) findViewById(R.id.naranja);
		naranja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_naranja);
				color_actual = color_naranja;

				view.setStrokewidth(stroke);

				mostrado = false;
				naranja.setImageResource(R.drawable.sel_naranja);

			}
		});

		texto_naranja = (ImageView) findViewById(R.id.t_naranja);
		texto_naranja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_naranja);
					editorTexto.setTextColor(color_naranja);

				}
			}
		});

		rojo = (ImageView) findViewById(R.id.rojo);
		rojo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_rojo);
				color_actual = color_rojo;

				view.setStrokewidth(stroke);

				mostrado = false;
				rojo.setImageResource(R.drawable.sel_rojo);

			}
		});

		texto_rojo = (ImageView) findViewById(R.id.t_rojo);
		texto_rojo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_rojo);
					editorTexto.setTextColor(color_rojo);

				}
			}
		});

		rosa = (ImageView) findViewById(R.id.rosa);
		rosa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_rosa);
				color_actual = color_rosa;

				view.setStrokewidth(stroke);

				mostrado = false;
				rosa.setImageResource(R.drawable.sel_rosa);

			}
		});

		texto_rosa = (ImageView) findViewById(R.id.t_rosa);
		texto_rosa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_rosa);
					editorTexto.setTextColor(color_rosa);

				}
			}
		});

		morado = (ImageView) findViewById(R.id.morado);
		morado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_morado);
				color_actual = color_morado;

				view.setStrokewidth(stroke);

				mostrado = false;
				morado.setImageResource(R.drawable.sel_morado);

			}
		});

		texto_morado = (ImageView) findViewById(R.id.t_morado);
		texto_morado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_morado);
					editorTexto.setTextColor(color_morado);

				}
			}
		});

		azul_claro = (ImageView) findViewById(R.id.azul_claro);
		azul_claro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_azul_claro);
				color_actual = color_azul_claro;

				view.setStrokewidth(stroke);

				mostrado = false;
				azul_claro.setImageResource(R.drawable.sel_azulclar);

			}
		});

		texto_azul_claro = (ImageView) findViewById(R.id.t_azul_claro);
		texto_azul_claro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_azul_claro);
					editorTexto.setTextColor(color_azul_claro);

				}
			}
		});

		azul_oscuro = (ImageView) findViewById(R.id.azul_oscuro);
		azul_oscuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_azul_oscuro);
				color_actual = color_azul_oscuro;

				view.setStrokewidth(stroke);

				mostrado = false;
				azul_oscuro.setImageResource(R.drawable.sel_azulosc);

			}
		});

		texto_azul_oscuro = (ImageView) findViewById(R.id.t_azul_oscuro);
		texto_azul_oscuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_azul_oscuro);
					editorTexto.setTextColor(color_azul_oscuro);

				}
			}
		});

		verde_claro = (ImageView) findViewById(R.id.verde_claro);
		verde_claro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_verde_claro);
				color_actual = color_verde_claro;
				view.setStrokewidth(stroke);

				mostrado = false;
				verde_claro.setImageResource(R.drawable.sel_verdeclar);

			}
		});

		texto_verde_claro = (ImageView) findViewById(R.id.t_verde_claro);
		texto_verde_claro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_verde_claro);
					editorTexto.setTextColor(color_verde_claro);

				}
			}
		});

		verde_oscuro = (ImageView) findViewById(R.id.verde_oscuro);
		verde_oscuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				view = new DrawView(Editor.this, width, height);
				listviews.add(view);
				herramienta = 1;
				contenedor.addView(view);
				ocultarTodo();
				limpiarColores();

				view.nuevoPaint(color_verde_oscuro);
				color_actual = color_verde_oscuro;
				view.setStrokewidth(stroke);

				mostrado = false;
				verde_oscuro.setImageResource(R.drawable.sel_verdeosc);

			}
		});

		texto_verde_oscuro = (ImageView) findViewById(R.id.t_verde_oscuro);
		texto_verde_oscuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (objetoSeleccionado instanceof EdTextView) {
					((EdTextView) objetoSeleccionado).setTextColor(color_verde_oscuro);
					editorTexto.setTextColor(color_verde_oscuro);

				}
			}
		});

		// Preselects the first frame on entry. mostrarMenuMarcos, run by marco.performClick,
		// assigns marco1 first, so this order must be kept or marco1 is null.
		if (getIntent().getBooleanExtra("marco", true)) {
			// This preselects the first frame on entry.
			marco.performClick();
			marco1.performClick();
		}

	}

	/**
	 * Each entry shows a font's name drawn in that font. Tapping it only changes the entry field's
	 * typeface, which OK copies onto the next text object; the selected text keeps its font.
	 */
	private void iniciaListaFuentes() {
		// Clearing first means calling this again does not duplicate the entries.
		scrollTextFont.removeAllViews();
		for (int i = 0; i < typefaceList.size(); i++) {
			TextView iv = new TextView(this);

			String nombre = typefaceList.get(i);
			// For i = 0 this gives "fuente1.otf" for the first name in typefaceList.
			String nombrefind = "fuente" + (i + 1) + ".otf";

			// muestra el nombre de la fuente escrito con esa misma fuente
			iv.setText(nombre);
			iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
			Typeface tpf = Typeface.createFromAsset(getAssets(), nombrefind);
			iv.setTypeface(tpf);
			iv.setTextColor(color_negro);
			scrollTextFont.addView(iv);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editorTexto.setTypeface(tpf);
				}

			});
		}
	}

	/**
	 * Image path taken from the "imagen" intent extra once layout has happened.
	 */
	String img;
	private boolean menuMarcovisible = false;
	/**
	 * Current brush width in pixels; it starts at 16 and the pincel button cycles it through 24, 8
	 * and 16.
	 */
	protected float stroke = 16;

	/**
	 * Clears the selection so the outline is not captured, then compresses the container's drawing
	 * cache into PNG bytes before any file work. Returns the written path, or an empty string
	 * after showing an error toast on IOException.
	 */
	public String guardarContenido() {
		herramientaSeleccionar();

		contenedor.setDrawingCacheEnabled(true);

		Bitmap bm = contenedor.getDrawingCache();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value 95 for this format.
		bm.compress(Bitmap.CompressFormat.PNG, 95, bytes);
		File f;

		// The timestamp in milliseconds makes names unique unless two saves happen within the same
		// millisecond. The folder is made if it is missing, as the app's other saves do.
		File carpeta = new File(RUTA_FOTOS);
		// mkdir creates only the last folder level, which is enough when external storage itself
		// exists.
		if (!carpeta.exists()) {
			carpeta.mkdir();
		}
		String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".png";
		String res = "";
		f = new File(rutaFoto);
		try {
			// createNewFile returns false for an existing file, and the stream below overwrites it
			// anyway.
			f.createNewFile();

			// Try-with-resources closes the stream even when the write throws, so the catch below
			// still runs with res left empty.
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
			}
			res = rutaFoto;
			Toast.makeText(this, "Picture saved!", Toast.LENGTH_LONG).show();
			// Scanning registers the file with the media store so galleries can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(this, new String[] { res }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});
		} catch (IOException e1) {
			Toast.makeText(this, "Error saving picutre", Toast.LENGTH_LONG).show();
		}

		return res;
	}

	/**
	 * Drops the selection and takes its outline off the canvas. The cuadroSeleccion reference is
	 * kept, so a later removeView of it has no effect.
	 */
	public void herramientaSeleccionar() {
		objetoSeleccionado = null;
		if (cuadroSeleccion != null)
			contenedor.removeView(cuadroSeleccion);
	}

	private void iniciaListaStickers() {
		submenu_stickers.removeAllViews();
		// Stickers are numbered from 1, so i runs from 1 to NUM_STICKERS inclusive.
		for (int i = 1; i <= NUM_STICKERS; i++) { //10 pegatinas
			// A final copy is needed because the click listener cannot capture the changing loop
			// variable.
			final int indice = i;
			ImageView iv = new ImageView(this);
			// get name
			String nombre = "mini_pegatina" + i;
			// get image by name and set to imageview on submenu
			try {
				// Thumbnail ids are found by reflection on R.drawable; when the field is missing
				// the stack trace is printed and an empty ImageView is still added.
				int id = R.drawable.class.getField(nombre).getInt(null);
				Drawable image = getResources().getDrawable(id);
				iv.setImageDrawable(image);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			submenu_stickers.addView(iv);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = "pega" + indice;
					// The full-size sticker uses "pega" plus the same number, e.g. index 3 gives
					// thumbnail mini_pegatina3 and sticker pega3; getIdentifier returns 0 when the
					// name is not found.
					int id = getResources().getIdentifier(name, "drawable", getPackageName());
					addStickerLienzo(id);
				}

			});
		}
	}

	private static final int NUM_STICKERS = 10;

	/**
	 * The sticker goes on top of the current children and into objetos so taps can find it; it is
	 * not selected automatically, and the overlay is raised back above it.
	 */
	public void addStickerLienzo(int drawable) {

		EdImageView sticker;
		sticker = new EdImageView(this);
		sticker.setImageResource(drawable);
		contenedor.addView(sticker);
		objetos.add(sticker);
		contenedorEventos.bringToFront();
	}

	/**
	 * Shows every brush swatch in its unselected image; the colour handlers then mark the chosen
	 * one.
	 */
	private void limpiarColores() {
		negro.setImageResource(R.drawable.negro);
		gris.setImageResource(R.drawable.gris);
		carne.setImageResource(R.drawable.carne);
		marron.setImageResource(R.drawable.marron);
		amarillo.setImageResource(R.drawable.amarillo);
		naranja.setImageResource(R.drawable.naranja);
		rojo.setImageResource(R.drawable.rojo);
		rosa.setImageResource(R.drawable.rosa);
		morado.setImageResource(R.drawable.morado);
		azul_claro.setImageResource(R.drawable.azulclar);
		azul_oscuro.setImageResource(R.drawable.azulosc);
		verde_claro.setImageResource(R.drawable.verdeclar);
		verde_oscuro.setImageResource(R.drawable.verdeosc);
		blanco.setImageResource(R.drawable.blanco);

	}

	/**
	 * Handles touches on the overlay as a small state machine driven by accion_iniciada. DOWN
	 * records the start and checks the selected object's bounds, MOVE drags or pinches it once a
	 * threshold is passed, and UP either treats the gesture as a tap that selects an object or
	 * ends the action. Coordinates come from the first pointer, and returning true keeps the
	 * gesture's events coming to this listener.
	 */
	public boolean transformarImagen(View v, MotionEvent event) {
		boolean handled = false;

		float pointX = event.getX(0);
		float pointY = event.getY(0);
		// getAction is not masked, so second-finger down and up events carry a pointer index and
		// fall through to default; two-finger input is instead detected from the pointer count in
		// MOVE.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mover_xini = pointX;
			mover_yini = pointY;
			// With nothing selected, DOWN is still consumed so the matching UP arrives and the tap
			// test can select something.
			if (objetoSeleccionado == null) {
				handled = true;
				return handled;
			}
			if (objetoSeleccionado instanceof EdTextView) {
				// The text size at touch-down is the baseline that pinch scaling multiplies.
				tamanyoInicial = ((EdTextView) objetoSeleccionado).getTextSize();
				herramienta = 2;
			}
			View comprobaciones = (View) objetoSeleccionado;
			// Si el toque cae fuera del objeto seleccionado se ignora el gesto
			if (pointX < comprobaciones.getX() || pointY < comprobaciones.getY() || pointX > (comprobaciones.getX() + comprobaciones.getWidth())
					|| pointY > (comprobaciones.getY() + comprobaciones.getHeight())) {
				// Moves are ignored, but the UP still runs the tap test, so tapping another object
				// selects it.
				ignorarEvento = true;
				handled = true;
				return handled;
			} else {
				ignorarEvento = false;
			}

			if (objetoSeleccionado instanceof EdImageView) {
				// All image children are switched with setLow for the gesture; finalizarAccion
				// restores them with restaurarImgs.
				imgsToLow();
				herramienta = 3;
			}

			View objeto = (View) objetoSeleccionado;
			// Start position of the object; one-finger drags add the finger's offset to it. The
			// outline is removed next and rebuilt by finalizarAccion.
			mover_objeto_xini = objeto.getX();
			mover_objeto_yini = objeto.getY();
			// Elimino el cuadro de selección.
			contenedor.removeView(cuadroSeleccion);
			handled = true;
			break;

		case MotionEvent.ACTION_UP:
			// The objects are searched from the end because later ones sit on top, so the topmost
			// hit wins.
			if (accion_iniciada == 0) {
				// Es un tap!
				for (int i = objetos.size() - 1; i >= 0; i--) {
					ObjetoEditorAcciones otemp = objetos.get(i);
					float tx = otemp.getX();
					float ty = otemp.getY();
					int tw = otemp.getWidth();
					int th = otemp.getHeight();
					// The bounds test is strict: an object at x=100 with width 200 is hit at 150
					// but missed at exactly 100 or 300.
					if (tx < pointX && ty < pointY && tw + tx > pointX && th + ty > pointY) {
						//TAP
						seleccionarObjeto(otemp);
						finalizarAccion();
						// Returning false ends this gesture at the overlay.
						handled = false;
						return handled;
					}
				}
			}
			// After a drag or pinch, finalizarAccion reselects the same object, which redraws its
			// outline at the new place.
			finalizarAccion();
			handled = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// A touch that began outside the selected object never moves it.
			if (ignorarEvento) {
				handled = true;
				return handled;
			}
			//MOVIMIENTOS - MOVER, ESCALAR Y ROTAR

			if ((accion_iniciada == 2 && event.getPointerCount() < 2)) {
				// Se ha levantado un dedo durante un gesto de dos dedos.
				handled = false;
				break;
			} else if (accion_iniciada == 0) {
				// A second finger before any drag starts a pinch and records its baseline
				// distance, angle, rotation, width and aspect ratio.
				if (event.getPointerCount() == 2) {
					accion_iniciada = 2;
					float x1 = event.getX(0) - event.getX(1);
					float y1 = event.getY(0) - event.getY(1);
					separacion_dedos = Math.sqrt(x1 * x1 + y1 * y1);// Separación
					// atan2(x, y) with arguments swapped measures the angle from the vertical
					// axis, so it grows clockwise on screen. It must be computed the same way in
					// the rotation below for the difference to be consistent.
					double inRads = Math.atan2(x1, y1);
					angulo_dedos = Math.toDegrees(inRads);// Ángulo
					if (objetoSeleccionado != null) {
						rotacionOriginal = objetoSeleccionado.getAngulo();
						View viewSeleccionado = (View) objetoSeleccionado;// la imagen seleccionada
						widthOriginal = viewSeleccionado.getWidth();
						// Division by a height of 0, before the view is laid out, would make this
						// ratio infinite.
						proporcionOriginal = widthOriginal / viewSeleccionado.getHeight();
					}
				} else if (accion_iniciada == 0) {
					float despx = pointX - mover_xini;
					float despy = pointY - mover_yini;
					double despTemp = despx * despx + despy * despy;

					// The integer division sets the threshold, e.g. 1080 / 15 = 72 px; smaller
					// moves still count as a tap on release.
					if (Math.sqrt(despTemp) > contenedor.getWidth() / 15) {
						// Si mueves mas de 1/15 del ancho del contenedor, se activa la accion
						accion_iniciada = 1;
					}
				}
			}
            // TRANSF: Movimiento
			if (accion_iniciada == 1 || accion_iniciada == 2) {
				//MOVEMOS
				if (objetoSeleccionado != null) {// si hay un objeto seleccionado
					View objeto2 = (View) objetoSeleccionado;

					// Mientras que mueve 1 dedo o 2
					if (event.getPointerCount() == 2) { // MOVEMOS CON 2 DEDOS
						// With two fingers the object is centred on their midpoint; fingers at
						// (100,100) and (300,300) with a 100x50 object put it at x=150, y=175.
						float pointX2 = event.getX(1);
						float pointY2 = event.getY(1);
						float puntoX = pointX + ((pointX2 - pointX) / 2) - objeto2.getWidth() / 2;
						float puntoY = pointY + ((pointY2 - pointY) / 2) - objeto2.getHeight() / 2;
						objeto2.setX(puntoX);
						objeto2.setY(puntoY);

					} else { // MOVEMOS CON 1 DEDO
						float despx = pointX - mover_xini;
						float despy = pointY - mover_yini;// Desplazamiento del dedo
						if (objeto2 != null) {

							// The position is clamped to the range from minus the object's size to
							// the overlay size. With width 200, a start of 50 and an offset of
							// -400, the raw -350 becomes -200, just off the left edge.
							int posFinalx = Math.max(-objeto2.getWidth(), (int) (mover_objeto_xini + despx));
							int posFinaly = Math.max(-objeto2.getHeight(), (int) (mover_objeto_yini + despy));

							posFinalx = Math.min(v.getWidth(), posFinalx);
							posFinaly = Math.min(v.getHeight(), posFinaly);

							objeto2.setX(posFinalx);
							objeto2.setY(posFinaly);
						}
					}
				}
			}
            // TRANSF:Escalado y rotacion
			if (accion_iniciada == 2) {
				// After a finger lifts, the outer check ends the pinch handling for the rest of
				// the gesture.
				if (event.getPointerCount() == 1) {
					handled = false;
					break;
				}
				// Calc separación y ángulo
				float tmpx = event.getX(0) - event.getX(1);
				float tmpy = event.getY(0) - event.getY(1);
				double tmp_separacion = Math.sqrt(tmpx * tmpx + tmpy * tmpy);
				double dif_separacion = tmp_separacion - separacion_dedos;

				View viewSeleccionado = (View) objetoSeleccionado; // objeto seleccionado
				if (viewSeleccionado instanceof EdImageView) {
					herramienta = 3;
					// The width grows by the change in finger distance, in pixels, and the height
					// follows the ratio; 400 wide at ratio 2 with fingers spreading from 300 to
					// 400 apart becomes 500x250.
					double nuevoWidth = widthOriginal + dif_separacion;
					viewSeleccionado.setLayoutParams(new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal)));
				}

				// Text scales by current distance over start distance, then truncates to whole
				// pixels; 40 px with fingers going from 300 to 450 apart becomes 60 px.
				if (viewSeleccionado instanceof EdTextView) {
					herramienta = 2;
					((EdTextView) viewSeleccionado).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tamanyoInicial * ((separacion_dedos + dif_separacion) / separacion_dedos)));
				}

				float x1 = event.getX(0) - event.getX(1);
				float y1 = event.getY(0) - event.getY(1);
				double inRads = Math.atan2(x1, y1);
				double tempAnguloActual = Math.toDegrees(inRads);
				// Rotation is the start rotation plus the change in finger angle; starting at 0
				// with the finger angle going from 30 to 10 gives 20 degrees.
				double anguloActual = rotacionOriginal + (angulo_dedos - tempAnguloActual);
				if (objetoSeleccionado != null) {
					objetoSeleccionado.rotar(anguloActual); // Rotamos
				}
			}
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		return handled;

	}

	/**
	 * Resets the gesture state and redraws the outline. With nothing selected,
	 * seleccionarObjeto(null) only removes the old outline.
	 */
	public void finalizarAccion() {
		accion_iniciada = 0;
		separacion_dedos = 0;
		if (objetoSeleccionado instanceof EdImageView) {
			restaurarImgs();
			herramienta = 3;
		}
		seleccionarObjeto(objetoSeleccionado);
	}

	/**
	 * Passing null removes the outline but leaves objetoSeleccionado as it was. For text, filling
	 * the entry field fires its TextWatcher, which writes the same text back and rebuilds the
	 * outline once more.
	 */
	public void seleccionarObjeto(ObjetoEditorAcciones oea) {
		if (cuadroSeleccion != null) {
			contenedor.removeView(cuadroSeleccion);
		}
		if (oea != null) {
			objetoSeleccionado = oea;
			redibujarCuadroSeleccion();
			if (objetoSeleccionado instanceof EdTextView) {
				EdTextView tempTv = (EdTextView) objetoSeleccionado;
				editorTexto.setText(tempTv.getText());
				herramienta = 2;
			}
			contenedor.invalidate();
		}
	}

	/**
	 * Requires a non-null selection. Text is measured with unspecified specs because a text view
	 * that has just changed may not be laid out yet; other views use their laid-out size, which is
	 * 0 before the first layout.
	 */
	public void redibujarCuadroSeleccion() {
		if (cuadroSeleccion != null)
			contenedor.removeView(cuadroSeleccion);
		View v = (View) objetoSeleccionado;
		FrameLayout.LayoutParams lp;
		if (objetoSeleccionado instanceof EdTextView) {
			EdTextView etv = (EdTextView) objetoSeleccionado;
			etv.measure(0, 0);
			lp = new FrameLayout.LayoutParams(etv.getMeasuredWidth(), etv.getMeasuredHeight());
		} else {
			lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
		}
		// The outline is placed by margins at the object's current x and y and is given the
		// object's angle.
		lp.leftMargin = (int) v.getX();
		lp.topMargin = (int) v.getY();
		cuadroSeleccion = new SeleccionView(this, objetoSeleccionado.getAngulo(), this);
		cuadroSeleccion.setLayoutParams(lp);
		contenedor.addView(cuadroSeleccion);
		// Raising the outline puts it above the touch overlay as well.
		cuadroSeleccion.bringToFront();
		cuadroSeleccion.postInvalidate();
	}

	/**
	 * Looks up the ten thumbnails and reattaches their listeners every time the menu opens. Each
	 * thumbnail decodes its frame into bmpMarco, shows it on frame_img, records marcosel and lifts
	 * its own thumbnail.
	 */
	private void mostrarMenuMarcos() {

		marco1 = (ImageView) findViewById(R.id.marco1);
		marco2 = (ImageView) findViewById(R.id.marco2);
		marco3 = (ImageView) findViewById(R.id.marco3);
		marco4 = (ImageView) findViewById(R.id.marco4);
		marco5 = (ImageView) findViewById(R.id.marco5);
		marco6 = (ImageView) findViewById(R.id.marco6);
		marco7 = (ImageView) findViewById(R.id.marco7);
		marco8 = (ImageView) findViewById(R.id.marco8);
		marco9 = (ImageView) findViewById(R.id.marco9);
		marco10 = (ImageView) findViewById(R.id.marco10);
		ImageView noMarco = (ImageView) findViewById(R.id.nomarco);
		// Run first so the frame already chosen shows lifted when the menu opens.
		redimensionMargenMarcoMenu();

		marco1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco1);
				frame_img.setBackgroundResource(R.drawable.marco1);
				marcosel = 1;
				redimensionMargenMarcoMenu();

			}
		});

		marco2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco2);

				frame_img.setBackgroundResource(R.drawable.marco2);
				marcosel = 2;
				redimensionMargenMarcoMenu();
			}
		});

		marco3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco3);
				frame_img.setBackgroundResource(R.drawable.marco3);
				marcosel = 3;
				redimensionMargenMarcoMenu();

			}
		});

		marco4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco4);
				frame_img.setBackgroundResource(R.drawable.marco4);
				marcosel = 4;
				redimensionMargenMarcoMenu();
			}
		});

		marco5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco5);
				frame_img.setBackgroundResource(R.drawable.marco5);
				marcosel = 5;
				redimensionMargenMarcoMenu();

			}
		});

		marco6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco6);
				frame_img.setBackgroundResource(R.drawable.marco6);
				marcosel = 6;
				redimensionMargenMarcoMenu();

			}
		});

		marco7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco7);
				frame_img.setBackgroundResource(R.drawable.marco7);
				marcosel = 7;
				redimensionMargenMarcoMenu();

			}
		});

		marco8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco8);
				frame_img.setBackgroundResource(R.drawable.marco8);
				marcosel = 8;
				redimensionMargenMarcoMenu();
			}
		});

		marco9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco9);
				frame_img.setBackgroundResource(R.drawable.marco9);
				marcosel = 9;
				redimensionMargenMarcoMenu();
			}
		});

		marco10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bmpMarco = BitmapFactory.decodeResource(context.getResources(), R.drawable.marco10);
				frame_img.setBackgroundResource(R.drawable.marco10);
				marcosel = 10;
				redimensionMargenMarcoMenu();
			}
		});
		noMarco.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing bmpMarco lets the marco button fall back to brush mode when the menu is
				// closed.
				bmpMarco = null;
				frame_img.setBackgroundResource(R.drawable.transparente);
				// No frame lifts no thumbnail.
				marcosel = 0;
				redimensionMargenMarcoMenu();
			}
		});

	}

	/**
	 * Every thumbnail gets 10 px of top padding and the selected one gets 0, so it sits higher;
	 * marcosel 0 matches no case and leaves all of them down.
	 */
	private void redimensionMargenMarcoMenu() {

		// reinicio del padding de todos los marcos
		marco1.setPadding(0, 10, 0, 0);
		marco2.setPadding(0, 10, 0, 0);
		marco3.setPadding(0, 10, 0, 0);
		marco4.setPadding(0, 10, 0, 0);
		marco5.setPadding(0, 10, 0, 0);
		marco6.setPadding(0, 10, 0, 0);
		marco7.setPadding(0, 10, 0, 0);
		marco8.setPadding(0, 10, 0, 0);
		marco9.setPadding(0, 10, 0, 0);
		marco10.setPadding(0, 10, 0, 0);

		switch (marcosel) {
		case 1:
			marco1.setPadding(0, 0, 0, 0);
			break;
		case 2:
			marco2.setPadding(0, 0, 0, 0);
			break;
		case 3:
			marco3.setPadding(0, 0, 0, 0);
			break;
		case 4:
			marco4.setPadding(0, 0, 0, 0);
			break;
		case 5:
			marco5.setPadding(0, 0, 0, 0);
			break;
		case 6:
			marco6.setPadding(0, 0, 0, 0);
			break;
		case 7:
			marco7.setPadding(0, 0, 0, 0);
			break;
		case 8:
			marco8.setPadding(0, 0, 0, 0);
			break;
		case 9:
			marco9.setPadding(0, 0, 0, 0);
			break;
		case 10:
			marco10.setPadding(0, 0, 0, 0);
			break;
		}

	}

	/**
	 * Requires a selection. The view is found in the container by the object's identifier, removed
	 * from objetos and from the canvas, and the selection is then cleared.
	 */
	public void borrarSeleccionado() {
		int idObjetoBorrar = objetoSeleccionado.getIdentificador();

		View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
		objetos.remove(objetoSeleccionado);
		contenedor.removeView(objetoAborrar);
		herramientaSeleccionar();
	}

	/**
	 * Returns the mode last set by menu taps, selections or gestures.
	 */
	public int getHerramienta() {
		return herramienta;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Looks up the platform dimension by name; getIdentifier returns 0 when it is not found, and
	 * then the result stays 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}

	/**
	 * Replaces the default back action with a dialog. Both buttons drop the layers and canvas
	 * children, open Menu with the "ad" extra set and finish this screen; Save writes the image
	 * first but leaves even if writing failed.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Exit");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(color_negro);

		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setText("Do you want to save your picture?");
		// Widths here are raw pixels, not dp.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		Button b1 = new Button(this);
		b1.setText("Save");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarContenido();
				listviews.clear();
				contenedor.removeAllViews();
				Intent setIntent = new Intent(Editor.this, Menu.class);
				setIntent.putExtra("ad", true);
				startActivity(setIntent);
				finish();
				dialog.dismiss();

			}
		});
		ll.addView(b1);

		Button b3 = new Button(this);
		b3.setText("Don't save");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listviews.clear();
				contenedor.removeAllViews();
				Intent setIntent = new Intent(Editor.this, Menu.class);
				setIntent.putExtra("ad", true);
				startActivity(setIntent);
				finish();
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * The first call creates the photo object, puts it under everything and registers it; later
	 * calls only swap its bitmap. A failed load is logged and leaves an empty image view, and the
	 * photo is selected either way.
	 */
	public void addFotoLienzo(String img) {

		if (foto == null) {
			foto = new EdImageView(this);

			Uri uriFoto = Uri.fromFile(new File(img));
			try {
				Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
				foto.setImageBitmap(bmpFoto);
			} catch (IOException e) {
				Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
			}
			// Index 0 keeps the photo below every brush layer, sticker and text.
			contenedor.addView(foto, 0);
			objetos.add(foto);
			contenedorEventos.bringToFront();

			contenedor.postInvalidate();
			seleccionarObjeto(foto);
		} else {
			Uri uriFoto = Uri.fromFile(new File(img));
			try {
				Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
				foto.setImageBitmap(bmpFoto);
			} catch (IOException e) {
				Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
			}
			contenedorEventos.bringToFront();
			seleccionarObjeto(foto);
		}

	}

	/**
	 * Registers the text in objetos so taps can select it and raises the overlay back above it.
	 */
	public void addTextoLienzo(EdTextView tv) {
		contenedor.addView(tv);
		objetos.add(tv);
		contenedorEventos.bringToFront();
	}

	/**
	 * Resets every submenu to its default: the brush colour bar shows and all the others hide, so
	 * callers that need another panel set it visible after this call.
	 */
	public void ocultarTodo() {

		lmenuMarco.setVisibility(View.GONE);
		scrollStickers.setVisibility(View.GONE);
		submenu_colores.setVisibility(View.VISIBLE);
		submenu_colores_texto.setVisibility(View.GONE);
		submenu_text.setVisibility(View.GONE);

	}

	public void imgsToLow() {
		int numChilds = contenedor.getChildCount();
		for (int i = 0; i < numChilds; i++) {
			// Children of the container are walked rather than objetos, so the photo and every
			// sticker are all switched.
			if (contenedor.getChildAt(i) instanceof EdImageView) {
				((EdImageView) contenedor.getChildAt(i)).setLow();
			}
		}
	}

	// Devuelve el siguiente identificador
	public int getNextId() {
		// Incremented before returning, so ids start at 126 and never repeat within this activity.
		contador_identificadores++;
		return contador_identificadores;
	}

	public void restaurarImgs() {
		int numChilds = contenedor.getChildCount();
		for (int i = 0; i < numChilds; i++) {
			if (contenedor.getChildAt(i) instanceof EdImageView) {
				((EdImageView) contenedor.getChildAt(i)).setOriginal();
			}
		}
	}

	/**
	 * Uses the screen's physical horizontal dpi rather than the density bucket; with xdpi 320, 10
	 * dp becomes round(10 × 320 / 160) = 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * True when the selected object is the photo; it calls equals on the selection, so a selection
	 * must exist.
	 */
	public Boolean isfondo() {
		return objetoSeleccionado.equals(foto);
	}

	/**
	 * Android creates activities through a public no-argument constructor.
	 */
	public Editor() {
	}

}
