package es.taltelor.ma.cumple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Menu extends Activity{
	Common c;
	private ImageView imagen1;
	private ImageView imagen2;
	private ImageView imagen3;
	private String imagePath;
	private String RUTA_FOTOS = Environment.getExternalStorageDirectory()
			.getPath() + "/Painting Photo";
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu);
		
		// The camera's file, kept across a recreation while the camera app is open.
		if (savedInstanceState != null)
			imagePath = savedInstanceState.getString("imagePath");
		c=new Common();
		// Requires the launching intent to carry extras; without them getExtras returns null and
		// this throws.
		if (this.getIntent().getExtras().getBoolean("ad")) {
			c.cargarInterstitialOp(this);
		}
		c.cargarBannerOp(this);
		
		imagen1 = (ImageView) findViewById(R.id.imageView1);
		imagen2 = (ImageView) findViewById(R.id.imageView2);
		imagen3 = (ImageView) findViewById(R.id.imageView3);
		
		imagen1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				takePhoto(v);
			}
		});
		
		imagen2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showFileChooser();
			}
		});
		
		imagen3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent= new Intent(Menu.this, MenuDibujo.class);
				// Finishes the menu before starting the drawing screen so it is not kept on the
				// back stack.
				Menu.this.finish();
				startActivity(intent);
			}
		});
		
	}

	private void showFileChooser() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try {
			Menu.this.startActivityForResult(photoPickerIntent, 0);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Menu.this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Camera result is identified by request code 1, and the picker by request code 0 in
	 * showFileChooser.
	 */
	@SuppressLint("SimpleDateFormat")
	public void takePhoto(View v) {
		// CREAR UN INTENT PARA LLAMAR A LA APLICACIÓN DE FOTOGRAFIA QUE SE ENCUENTRE EN EL DISPOSITIVO. 
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
		String datetime = s.format(new Date());
		String nombreArchivo = datetime + ".jpg";
		File carpeta = new File(RUTA_FOTOS);
		if (!carpeta.exists()) {
			carpeta.mkdir();
		}
		// The camera writes to the file passed in EXTRA_OUTPUT; imagePath keeps the same path,
		// because onActivityResult then gets no data for it.
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(carpeta, nombreArchivo)));
		imagePath = RUTA_FOTOS + "/" + nombreArchivo;
		startActivityForResult(cameraIntent, 1);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Obtener la ruta de la foto seleccionada y cargar en img
				try {

					// Obtain the file path
					Uri uri = data.getData();
					Log.d("PINTAR FOTOS:", "File Uri: " + uri.toString());
					// getPath can return null; the load then fails instead of opening the editor
					// with no picture.
					String path = getPath(Menu.this, uri);
					Log.d("PINTAR FOTOS:", "File Path: " + path);
					if (path == null)
						throw new URISyntaxException(uri.toString(), "no file path");
					//CREAR UN INTENT QUE LLAMA A LA CLASE EDITOR CON LA IMAGEN SELECCIONADA
					Intent i = new Intent(Menu.this, Editor.class);
					i.putExtra("imagen", path);
					startActivity(i);
					finish();
				} catch (Exception e) {
					Toast.makeText(Menu.this, R.string.error_load,
							Toast.LENGTH_SHORT).show();
					Log.e("Pick photo", e.toString());
				}
			}
			break;
		case 1:
			 if (resultCode == RESULT_OK) {
				try {
					String path = imagePath;
					//CREAR UN INTENT QUE LLAMA A LA CLASE EDITOR CON LA IMAGEN SELECCIONADA
					Intent i = new Intent(Menu.this, Editor.class);
					i.putExtra("imagen", path);
					startActivity(i);
					finish();
				} catch (Exception e) {
					Toast.makeText(Menu.this, R.string.error_camera,
							Toast.LENGTH_SHORT).show();
					Log.e("Camera", e.toString());
				}
			}
			break;
		}
	}
	
	/***
	 * MÉTODO OBTENER RUTA ARCHIVO:
	 * @description Obtiene la ruta del archivo absoluta
	 * @param context
	 * @param uri
	 * @return Devuelve la ruta del archivo
	 * @throws URISyntaxException
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
	    // For content URIs it reads the "_data" column, and any failure returns null. A file URI
	    // returns its path, and any other scheme returns null.
	    if ("content".equalsIgnoreCase(uri.getScheme())) {
	        String[] projection = { "_data" };
	        Cursor cursor = null;

	        try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			}catch (Exception e){

			} finally {
				if (cursor != null)
					cursor.close();
			}
	    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
	        return uri.getPath();
	    }

	    return null;
	}
	
	/***
	 * Guardar en formato jpeg con compresión
	 * 
	 * @param b, bitmap resultante a guardar
	 * @param compresion,
	 *            calidad de compresión, de 0 a 100
	 * @return String con el nombre del archivo jpg
	 */
	@SuppressLint("SimpleDateFormat")
	public String guardar(Bitmap b, int compresion) {
		String nombreArchivo = "";
		try {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
			String datetime = s.format(new Date());
			nombreArchivo = datetime + ".jpg";
			File carpeta = new File(RUTA_FOTOS);
			if (!carpeta.exists()) {
				carpeta.mkdir();
			}
			// A failure returns "" instead of the name.
			try (FileOutputStream fos = new FileOutputStream(new File(RUTA_FOTOS, nombreArchivo))) {
				b.compress(Bitmap.CompressFormat.JPEG, compresion, fos);
			}
		} catch (Exception ex) {
			nombreArchivo = "";
		}
		return nombreArchivo;
	}
	/**
	 * Back goes to the splash screen and not to the previous activity.
	 */
	public void onBackPressed() {
		Intent setIntent = new Intent(Menu.this, SplashScreen.class);
        startActivity(setIntent);

		 finish();
	}
	public void onPause() {
		super.onPause();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}
}
