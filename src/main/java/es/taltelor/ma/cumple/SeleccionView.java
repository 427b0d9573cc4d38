/*
 * Builds the overlay that marks the selected editor element: a square delete button in the
 * top-left corner and a half-transparent black outline filling the frame, all rotated by the
 * element's angle. Each constructor stores the Editor first, then calls iniciar, which reads it to
 * decide whether the delete button shows and acts.
 */
package es.taltelor.ma.cumple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SeleccionView extends FrameLayout {
	private class Recuadro extends View{
		private Paint paint;

		public Recuadro(Context context) {
			super(context);
			this.paint = new Paint();
			init(context);
		}

		@Override
		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
			canvas.drawLine(0,0,this.getWidth(),0,this.paint);
			canvas.drawLine(this.getWidth(),0,this.getWidth(),this.getHeight(),this.paint);
			canvas.drawLine(0,this.getHeight(),this.getWidth(),this.getHeight(),this.paint);
			canvas.drawLine(0,0,0,this.getHeight(),this.paint);
		}
		private void init(Context context){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Stroke is 1% of the screen width, so a 1080 px wide screen gives a 10 px line.
			int widthStroke = (int)(metrics.widthPixels*0.01);
			paint.setStrokeWidth(widthStroke);
		}
	}
	public SeleccionView(Context context, AttributeSet attrs,
			int defStyle, double angulo, Editor e) {
		super(context, attrs, defStyle);
		// Must be set before iniciar, which calls ed.isfondo().
		this.ed = e;
		iniciar(context);
			this.setRotation((float)angulo);
	}

	public SeleccionView(Context context, AttributeSet attrs,
			double angulo, Editor e) {
		super(context, attrs);
		this.ed = e;
		iniciar(context);
			this.setRotation((float)angulo);
	}

	public SeleccionView(Context context,
			double angulo, Editor e) {
		super(context);
		this.ed = e;
		iniciar(context);
			this.setRotation((float)angulo);
	}
	
	private void iniciar(Context c){
		ImageView borrar = new ImageView(c);
		// When the editor reports the background case, the button gets a transparent image.
		if (!this.ed.isfondo())
			borrar.setImageResource(R.drawable.boton_borrar_full);
		else
			borrar.setImageResource(R.drawable.transparente);
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		// The button side is a sixteenth of the screen width, e.g. 1080 / 16 = 67 px.
		borrar.setLayoutParams(new LayoutParams(metrics.widthPixels/16,metrics.widthPixels/16));
		this.addView(borrar);
	
		borrar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checked again on each click, so the background case never deletes.
				if (!SeleccionView.this.ed.isfondo())
					SeleccionView.this.ed.borrarSeleccionado();
			}});
		//Rectangulo
		Recuadro r = new Recuadro(c);
		// Added after the button, so the outline is drawn over it.
		r.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		r.setAlpha(0.5f);
		this.addView(r);	
	}
	
	Editor ed;
	
}
