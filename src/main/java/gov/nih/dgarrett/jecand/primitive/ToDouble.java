/*
 * Builds a new double array of the same length from an array of any numeric primitive type, or
 * returns null for null input; a double input is simply cloned. Each element is widened by a cast,
 * so byte, short, int and float values convert exactly and signed values keep their sign.
 */
package gov.nih.dgarrett.jecand.primitive;

public class ToDouble {
	private ToDouble() {}
	public static double[] cloneArray(double[] value) {
		if (value == null) {
			return null;
		}
		return value.clone();
	}

	public static double[] cloneArray(float[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		double[] result = new double[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (double) value[axis];
		}
		return result;
	}

	public static double[] cloneArray(byte[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		double[] result = new double[size];
		for (int axis = 0; axis < size; axis++) {
			// A byte of -1 gives -1.0, not 255.0.
			result[axis] = (double) value[axis];
		}
		return result;
	}

	public static double[] cloneArray(short[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		double[] result = new double[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (double) value[axis];
		}
		return result;
	}

	public static double[] cloneArray(int[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		double[] result = new double[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (double) value[axis];
		}
		return result;
	}

	public static double[] cloneArray(long[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		double[] result = new double[size];
		for (int axis = 0; axis < size; axis++) {
			// Longs beyond 2^53 in magnitude may round, e.g. 9007199254740993 becomes
			// 9007199254740992.0.
			result[axis] = (double) value[axis];
		}
		return result;
	}
}
