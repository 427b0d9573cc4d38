package es.taltelor.ma.cumple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/*
 * Clase de la pantalla inicial de la aplicacion
 */
public class SplashScreen extends Activity {

	Common c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitamos la barra de titulo
		super.onCreate(savedInstanceState);
		
		// Cargamos el layout
		setContentView(R.layout.activity_splash);
		c = new Common();
		c.inicializar(this);
		// Al cerrar esta actividad, volver atras no regresa a la pantalla de presentacion
		View.OnClickListener onStartListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Vamos al menu
				Intent i = new Intent(SplashScreen.this, Menu.class);
				// "ad" false tells the menu not to show an ad on the first arrival from the splash
				// screen.
				i.putExtra("ad", false);
				startActivity(i);
				// Finishing the splash means back from the menu leaves the app instead of
				// returning here.
				SplashScreen.this.finish();
			}
		};
		// Aplicamos el escuchador
		findViewById(R.id.start).setOnClickListener(onStartListener);
	}
}
