package es.taltelor.ma.cumple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Clase en la que mostramos la seleccion de imagenes
 * que puede editar el usuario
 */
@SuppressWarnings("unused")
public class MenuDibujo extends Activity {
	// Presentamos un total de 40 imagenes
	private final int num_imagenes = 40;
	private ImageView imagen1, imagen2, imagen3, imagen4;
	private int pagina;
	
	private String RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/Painting Photo";
	private Common c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar must be removed before super.onCreate and setContentView, or
		// requestWindowFeature throws once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitamos la barra de titulo
		super.onCreate(savedInstanceState);
		
		// Cargamos el layout y preparamos los anuncios (si es necesario)
		setContentView(R.layout.layout_menu_dibujo);
	    c = new Common();
	    c.inicializar(this);
        c.cargarBannerOp(this);
        		
		// Para cada fila necesitamos un layout horizontal con dos imagenes
		// Obtenemos el layout vertcial
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_vertical_layout);
		
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = 20;
		params.bottomMargin = 20;
		
		params.gravity = Gravity.CENTER_VERTICAL;
		// This assignment replaces CENTER_VERTICAL; only horizontal centering takes effect.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// Both images share one params object with equal weight, so each takes half the row width.
		params.weight = 50.0f;
		
		// Width de la pantalla
		int ancho_pantalla = getResources().getDisplayMetrics().widthPixels;
		
		// Dividimos el ancho de la pantalla entre 2, y de esa mitad restamos el margin
		params.height = (int) ((ancho_pantalla/2)-getResources().getDimension(R.dimen.margin_mini));
		
		// Vamos a mostrar por fila 2 imagenes
		for (int i = 1; i <= num_imagenes; i+=2) {
			// Copied into a final local so the click listeners can read this row's index; i itself
			// changes each pass.
			final int indice = i;
			final LinearLayout layouthorzn = new LinearLayout(this);
			layout.addView(layouthorzn);
			
			// Imagen 1
			final ImageView image = new ImageView(this);
			// The tag holds the thumbnail resource id; getIdentifier returns 0 when "miniaturaN"
			// does not exist, leaving the view empty.
			image.setTag(getResources().getIdentifier("miniatura" + i, "drawable", getPackageName()));
			image.setImageResource(getResources().getIdentifier("miniatura" + i, "drawable", getPackageName()));
			
			// Al pulsar guardamos la imagen completa y abrimos el editor con ella
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking decodes the full-size "imageN" drawable, not the thumbnail, and
					// writes it to disk so the editor receives a file path.
					Bitmap bMap = BitmapFactory.decodeResource(getResources() , getResources().getIdentifier("image" + indice, "drawable", getPackageName()));
					// Every selection writes to the same file name, so each choice overwrites the
					// previous one.
					String resultado = guardar(bMap, 95);
					if (resultado.isEmpty())
						return;
					String RUTA_IMAGEN = RUTA_FOTOS + "/" + resultado;
					
					Intent i = new Intent(MenuDibujo.this, Editor.class);
					i.putExtra("imagen", RUTA_IMAGEN);
					i.putExtra("marco", false);
					startActivity(i);
					// Finishing here keeps this menu out of the back stack; back from the editor
					// does not return to it.
					MenuDibujo.this.finish();
				}
			});
			// Imagen 2
			final ImageView image2 = new ImageView(this);
			// The second image of the row uses index i+1; with i stepping 1,3,...,39 the rows
			// cover images 1 to 40.
			image2.setTag(getResources().getIdentifier("miniatura" + (i+1), "drawable", getPackageName()));
			image2.setImageResource(getResources().getIdentifier("miniatura" + (i+1), "drawable", getPackageName()));
		
			image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap bMap = BitmapFactory.decodeResource(getResources() , getResources().getIdentifier("image" + (indice+1), "drawable", getPackageName()));
					String resultado = guardar(bMap, 95);
					if (resultado.isEmpty())
						return;
					String RUTA_IMAGEN = RUTA_FOTOS + "/" + resultado;
					
					Intent i = new Intent(MenuDibujo.this, Editor.class);
					i.putExtra("imagen", RUTA_IMAGEN);
					i.putExtra("marco", false);
					startActivity(i);
					MenuDibujo.this.finish();
				}
			});
			// Ambas imagenes al layout horizontal
			layouthorzn.addView(image, params);
			layouthorzn.addView(image2, params);
		}
	}

	
	@Override
	public void onBackPressed() {
		// Back returns to the main menu with "ad" set to true, unlike the splash screen, which
		// passes false.
		Intent s = new Intent(MenuDibujo.this, Menu.class);
		s.putExtra("ad", true);
		startActivity(s);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("SimpleDateFormat")
	public String guardar(Bitmap b, int calidad) {
		String resultado = "";
		try {
			SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddhhmmss");
			// The formatted date is discarded; the file name stays fixed as "image.jpg".
			formateador.format(new Date());
			resultado = "image.jpg";
			
			File f = new File(RUTA_FOTOS);
			
			if (!f.exists()) {
				// mkdir creates only the last folder; it relies on external storage already
				// existing.
				f.mkdir();
			}
			// A failure shows the storage error and returns "", so callers open no editor.
			try (FileOutputStream fos = new FileOutputStream(new File(RUTA_FOTOS, resultado))) {
				b.compress(Bitmap.CompressFormat.JPEG, calidad, fos);
			}
		} catch (Exception e) {
			resultado = "";
			Toast.makeText(this, R.string.error_sd, Toast.LENGTH_SHORT).show();
		}
		
		return resultado;
	}
}
