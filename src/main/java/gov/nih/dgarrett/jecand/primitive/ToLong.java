package gov.nih.dgarrett.jecand.primitive;

/**  converting an array of a numeric primitive to an long array
 *
 */
public class ToLong {

  /**
   * The private constructor keeps this class from being instantiated; it only holds static
   * conversions.
   */
  private ToLong() {}

  /**  Returns a new array <code>long</code> containing copies of
   * the elements of <code>in</code>
   *
   * @param in an array of long values
   *
   * @return a new array containing copies of elements of <code>in</code>
   */
  public static long[] cloneArray(long[] in) {
    // A null input gives null, not an empty array; an empty input gives a new empty array.
    if ( null == in )
      return null;

    // The clone is a separate array, so later writes to either array do not show in the other.
    return in.clone();
  }

  /**  Converts an array of <code> double </code>  to an array of <code>long</code>
   *   Note <code> double </code>  x becomes <code> long </code>  (long)Math.round(x)
   * @param in an array of double values
   *
   * @return the array of long values
   */
  public static long[] cloneArray(double[] in) {
    if ( null == in )
      return null;

    long out[] = new long[in.length];
    for (int i = 0; i < out.length; i++) {
      // Math.round(double) returns a long directly and clamps to the long range. Halves round
      // upward: 2.5 gives 3, -2.5 gives -2, and NaN gives 0.
      out[i] = Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> float </code>  to an array of <code>long</code>
   *   Note <code> float </code>  x becomes <code> long </code>  (long)Math.round(x)
   * @param in an array of float values
   *
   * @return the array of long values
   */
  public static long[] cloneArray(float[] in) {
    if ( null == in )
      return null;

    long out[] = new long[in.length];
    for (int i = 0; i < out.length; i++) {
      // Halves round upward here too, so 1.5f gives 2 and -1.5f gives -1.
      out[i] = (long)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> byte </code>  to an array of <code>long</code>
   *   Note <code> byte </code>  x becomes <code> long </code>  (long)Math.round(x)
   * @param in an array of byte values
   *
   * @return the array of long values
   */
  public static long[] cloneArray(byte[] in) {
    if ( null == in )
      return null;

    long out[] = new long[in.length];
    for (int i = 0; i < out.length; i++) {
      // Every byte fits a float exactly, so each value comes through unchanged.
      out[i] = (long)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> short </code>  to an array of <code>long</code>
   *   Note <code> short </code>  x becomes <code> long </code>  (long)Math.round(x)
   * @param in an array of short values
   *
   * @return the array of long values
   */
  public static long[] cloneArray(short[] in) {
    if ( null == in )
      return null;

    long out[] = new long[in.length];
    for (int i = 0; i < out.length; i++) {
      // Every short fits a float exactly, so each value comes through unchanged.
      out[i] = (long)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> int </code>  to an array of <code>long</code>
   *   Note <code> int </code>  x becomes <code> long </code>  (long)x
   * @param in an array of int values
   *
   * @return the array of long values
   */
  public static long[] cloneArray(int[] in) {
    if ( null == in )
      return null;

    long out[] = new long[in.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = (long)in[i];
    }
    return out;
  }

}
