package gov.nih.dgarrett.jecand.primitive;

/**  converting an array of a numeric primitive to an integer array
 *
 */
public class ToInt {

  /**
   * The private constructor keeps this class from being instantiated; it only holds static
   * conversions.
   */
  private ToInt() {}

  /**  Returns a new array <code>int</code> containing copies of
   * the elements of <code>in</code>
   *
   * @param in an array of int values
   *
   * @return a new array containing copies of elements of <code>in</code>
   */
  public static int[] cloneArray(int[] in) {
    // A null input gives null, not an empty array; an empty input gives a new empty array.
    if ( null == in )
      return null;

    // The clone is a separate array, so later writes to either array do not show in the other.
    return in.clone();
  }

  /**  Converts an array of double to an array of int
   *   Note <code> double </code>  x becomes <code> int </code>  (int)Math.round(x)
   * @param in an array of double values
   *
   * @return the array of int values
   */
  public static int[] cloneArray(double[] in) {
    if ( null == in )
      return null;

    int out[] = new int[in.length];
    for (int i = 0; i < out.length; i++) {
      // Math.round rounds halves upward (2.5 gives 3, -2.5 gives -2, NaN gives 0). Casting the
      // rounded long keeps its low 32 bits, so results outside the int range wrap.
      out[i] = (int)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> float </code>  to an array of <code>int</code>
   *   Note <code> float </code>  x becomes <code> int </code>  (int)Math.round(x)
   * @param in an array of float values
   *
   * @return the array of int values
   */
  public static int[] cloneArray(float[] in) {
    if ( null == in )
      return null;

    int out[] = new int[in.length];
    for (int i = 0; i < out.length; i++) {
      // Math.round(float) already returns an int and clamps to
      // Integer.MIN_VALUE..Integer.MAX_VALUE; NaN gives 0.
      out[i] = Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> byte </code>  to an array of <code>int</code>
   *   Note <code> byte </code>  x becomes <code> int </code>  (int)Math.round(x)
   * @param in an array of byte values
   *
   * @return the array of int values
   */
  public static int[] cloneArray(byte[] in) {
    if ( null == in )
      return null;

    int out[] = new int[in.length];
    for (int i = 0; i < out.length; i++) {
      // Every byte fits a float exactly, so each value comes through unchanged; -128 stays -128.
      out[i] = Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> short </code>  to an array of <code>int</code>
   *   Note <code> short </code>  x becomes <code> int </code>  (int)Math.round(x)
   * @param in an array of short values
   *
   * @return the array of int values
   */
  public static int[] cloneArray(short[] in) {
    if ( null == in )
      return null;

    int out[] = new int[in.length];
    for (int i = 0; i < out.length; i++) {
      // Every short also fits a float exactly, so this is a plain widening copy.
      out[i] = Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> long </code>  to an array of <code>int</code>
   *   Note <code> long </code>  x becomes <code> int </code>  (int)x
   * @param in an array of long values
   *
   * @return the array of int values
   */
  public static int[] cloneArray(long[] in) {
    if ( null == in )
      return null;

    int out[] = new int[in.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = (int)in[i];
    }
    return out;
  }

}
