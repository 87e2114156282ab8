/*
 * Contract for refining a point's position within matrix data, with a keapSign flag and one
 * optimizePosition overload per numeric array type.
 */
package gov.nih.dgarrett.jecand.matrix;

public interface OptimizedPoint {
	public void setKeapSign(boolean value);
	public boolean isKeapSign();
	public double[] optimizePosition(double[] pnt, IMatrixElements matrix);
	public float[] optimizePosition(float[] pnt, IMatrixElements matrix);
	public long[] optimizePosition(long[] pnt, IMatrixElements matrix);
	public int[] optimizePosition(int[] pnt, IMatrixElements matrix);
	public short[] optimizePosition(short[] pnt, IMatrixElements matrix);
}
