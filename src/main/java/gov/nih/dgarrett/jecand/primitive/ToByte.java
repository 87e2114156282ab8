/*
 * Builds a new byte array of the same length from an array of any numeric primitive type,
 * returning null for null input. Floating-point and short inputs go through Math.round first;
 * every value then keeps only its low 8 bits, so out-of-range values wrap rather than clamp.
 */
package gov.nih.dgarrett.jecand.primitive;

public class ToByte {
	private ToByte() {
	}

	public static byte[] cloneArray(byte[] value) {
		if (value == null) {
			return null;
		}
		return value.clone();
	}

	public static byte[] cloneArray(double[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		byte[] result = new byte[size];
		for (int axis = 0; axis < size; axis++) {
			// Math.round gives a long here, e.g. 2.5 rounds to 3 and 300.2 to 300, which wraps to
			// 44.
			result[axis] = (byte) Math.round(value[axis]);
		}
		return result;
	}

	public static byte[] cloneArray(float[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		byte[] result = new byte[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (byte) Math.round(value[axis]);
		}
		return result;
	}

	public static byte[] cloneArray(short[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		byte[] result = new byte[size];
		for (int axis = 0; axis < size; axis++) {
			result[axis] = (byte) Math.round(value[axis]);
		}
		return result;
	}

	public static byte[] cloneArray(int[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		byte[] result = new byte[size];
		for (int axis = 0; axis < size; axis++) {
			// Keeps the low 8 bits, e.g. 200 becomes -56.
			result[axis] = (byte) value[axis];
		}
		return result;
	}

	public static byte[] cloneArray(long[] value) {
		if (value == null) {
			return null;
		}
		int size = value.length;
		byte[] result = new byte[size];
		for (int axis = 0; axis < size; axis++) {
			// Keeps the low 8 bits, so 256 becomes 0.
			result[axis] = (byte) value[axis];
		}
		return result;
	}
}
