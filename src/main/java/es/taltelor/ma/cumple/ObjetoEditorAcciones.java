package es.taltelor.ma.cumple;

//Interfaz que define que funciones seran comunes a todos los elementos del editor
public interface ObjetoEditorAcciones {
	public int getWidth();
	public int getHeight();
	/**
	 * Common contract for every element placed in the editor, so selection and rotation can treat
	 * them alike.
	 */
	public int getIdentificador();
	public int getTipoObjeto();
	public double getAngulo();
	public void rotar(double angulo);
	public float getX();
	public float getY();
}
