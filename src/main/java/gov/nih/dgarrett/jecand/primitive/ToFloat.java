/*
 * Builds a new float array of the same length from an array of any numeric primitive type, or
 * returns null for null input; a float input is simply cloned. Each element is converted by a
 * plain cast, which is exact for byte and short but may round larger values.
 */
package gov.nih.dgarrett.jecand.primitive;

public class ToFloat {
	private ToFloat() {
	}

	public static float[] cloneArray(float[] value) {
		if (value == null) {
			return null;
		}
		return value.clone();
	}

	public static float[] cloneArray(double[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		float[] result = new float[size];
		for (int axis = 0; axis < size; axis++) {
			// Rounds to the nearest float; magnitudes beyond the float range become infinity.
			result[axis] = (float) value[axis];
		}
		return result;
	}

	public static float[] cloneArray(byte[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		float[] result = new float[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (float) value[axis];
		}
		return result;
	}

	public static float[] cloneArray(short[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		float[] result = new float[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (float) value[axis];
		}
		return result;
	}

	public static float[] cloneArray(int[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		float[] result = new float[size];
		for (int axis = 0; axis < size; axis++) {
			// Ints above 2^24 may round, e.g. 16777217 becomes 16777216.0.
			result[axis] = (float) value[axis];
		}
		return result;
	}

	public static float[] cloneArray(long[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		float[] result = new float[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (float) value[axis];
		}
		return result;
	}
}
