/*
 * Shows a picture inside the editor and keeps two bitmaps. original is capped below 4096 px per
 * side, and low is a small copy with the same aspect ratio. setLow and setOriginal switch the
 * displayed bitmap between the two. setLow fixes the view at its current size, so the switch does
 * not change how much space it takes on screen. Rotation is stored in angulo and applied as view
 * rotation; getTipoObjeto returns 1 and the id comes from the editor's getNextId.
 */
package es.taltelor.ma.cumple;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class EdImageView extends ImageView implements ObjetoEditorAcciones{
	Bitmap original, low;
	double angulo=0;
	Editor editor;
	int identificador;

	public EdImageView(Editor ed) {
		super(ed);
		this.editor=ed;

		FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		this.setScaleType(ScaleType.FIT_START);
		this.setAdjustViewBounds(true);
		this.setLayoutParams(lp);

		identificador = ed.getNextId();
		this.setId(identificador);
	}

	@Override
	public void setImageBitmap(Bitmap b) {
		Bitmap bitmap = reescalarBitmap(b);
		original=bitmap;
		super.setImageBitmap(bitmap);
		 
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		 // Example: a 1080 px wide screen gives width 216, and a 2000×1000 bitmap has proporcion
		 // 2, so low becomes 216×108.
		 int width = displayMetrics.widthPixels / 5;//Tomo un quinto del ancho de la pantalla para los thumbnails
		 float proporcion = (float) original.getWidth() / (float) original.getHeight();
		int height = (int) (width / proporcion);

		low= getResizedBitmap(bitmap, width, height);
	}

	public void setImageResource(int resId){
		super.setImageResource(resId);

		original=BitmapFactory.decodeResource(this.getResources(), resId);
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		float proporcion = (float) original.getWidth() / (float) original.getHeight();
		// Resource images use one tenth of the width instead of one fifth, so a 1080 px screen
		// gives a thumbnail 108 px wide.
		int width = displayMetrics.widthPixels / 10;//Tomo un 10% del ancho de la pantalla para los thumbnails
		int height = (int) (width / proporcion);

		low=getResizedBitmap(original, width, height);
	}

	
	public void setLow(){
		// The size is read before the swap and then fixed through layout params, so wrap_content
		// does not shrink the view to the thumbnail. Before layout, both values are 0.
		int w=this.getWidth();
		int h=this.getHeight();
		super.setImageBitmap(low);
		this.setLayoutParams(new FrameLayout.LayoutParams(w, h));
	}
	
	public void setOriginal(){
		super.setImageBitmap(original);
	}

	@Override
	public int getTipoObjeto() {
		return 1;
	}

	@Override
	public int getIdentificador() {
		return identificador;
	}

	 public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Each axis is scaled on its own, so a target with a different aspect ratio stretches the
		// picture.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREAR UNA "matrix" PARA MANIPULAR EL MAPA DE BITS 
		Matrix matrix = new Matrix();
		// TAMAÑO DEL MAPA DE BITS DE ESCALA
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREAR" EL NUEVO MAPA DE BITS
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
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

	 public Bitmap reescalarBitmap(Bitmap b){
		 //La imagen no puede medir más de 4096 en cada dimensión, reescalar
		 if(b.getHeight()>=4096 || b.getWidth()>=4096){
			
			 if(b.getWidth()>b.getHeight()){
				 //reescalado por anchura
				 float proporcion = (float) b.getWidth() / (float) b.getHeight();
					Bitmap bitmap = getResizedBitmap(b, 4095, (int) (4095 /proporcion));
					return bitmap;
			 }else{
				//reescalado por altura
				 float proporcion = (float) b.getWidth() / (float) b.getHeight();
					Bitmap bitmap = getResizedBitmap(b, (int) (4095*proporcion), 4095);
					return bitmap;
			 }
		 }else{
			 return b;
		 }
	 }

	public void voltear(){
		Matrix matrix= new Matrix();
		matrix.preScale(-1, 1);

		// preScale(-1, 1) mirrors the picture left to right. setImageBitmap then stores the
		// mirrored bitmap as original again and rebuilds low from it.
		original= Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
		setImageBitmap(original);
	}
}
