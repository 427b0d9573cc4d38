/*
 * A text element for the editor's frame. It takes wrap_content size, an id from the editor's
 * getNextId, and centered black text. getTipoObjeto returns 2, and rotation is stored in angulo
 * and applied as view rotation.
 */
package es.taltelor.ma.cumple;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EdTextView extends TextView implements ObjetoEditorAcciones{
	double angulo=0;
	Editor editor;
	int identificador;

	public EdTextView(Editor ed) {
		/*
		 * CAPACIDADES DE LA CLASE
		 * -Por defecto el color de la fuente es negro
		 * -Rotar
		 */
		super(ed);
		this.editor=ed;

		FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);

		identificador = ed.getNextId();
		this.setId(identificador);

		DisplayMetrics displayMetrics = ed.getResources().getDisplayMetrics();
		// setTextSize with one argument uses scaled sp units, so a 1080 px wide screen gives 72 sp
		// rather than 72 px.
		int width = displayMetrics.widthPixels / 15;
		this.setTextSize(width);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.setTextColor(Color.BLACK);
	}

	@Override
	public int getTipoObjeto() {
		return 2;
	}

	@Override
	public int getIdentificador() {
		return identificador;
	}

	@Override
	public void rotar(double grados) {
		this.angulo=grados;
		this.setRotation((float) angulo);
	}

	@Override
	public double getAngulo() {
		return angulo;
	}
}
