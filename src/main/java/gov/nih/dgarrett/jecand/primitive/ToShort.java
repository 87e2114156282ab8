package gov.nih.dgarrett.jecand.primitive;

/**  converting an array of a numeric primitive to an short array
 *
 */
public class ToShort {

  /**
   * The private constructor keeps this class from being instantiated; it only holds static
   * conversions.
   */
  private ToShort() {}

  /**  Returns a new array <code>short</code> containing copies of
   * the elements of <code>in</code>
   *
   * @param in an array of short values
   *
   * @return a new array containing copies of elements of <code>in</code>
   */
  public static short[] cloneArray(short[] in) {
    // A null input gives null, not an empty array; an empty input gives a new empty array.
    if ( null == in )
      return null;

    // The clone is a separate array, so later writes to either array do not show in the other.
    return in.clone();
  }

  /**  Converts an array of <code> double </code>  to an array of <code>short</code>
   *   Note <code> double </code>  x becomes <code> short </code>  (short)Math.round(x)
   * @param in an array of double values
   *
   * @return the array of short values
   */
  public static short[] cloneArray(double[] in) {
    if ( null == in )
      return null;

    short out[] = new short[in.length];
    for (int i = 0; i < out.length; i++) {
      // The rounded long keeps only its low 16 bits, so values outside -32768..32767 wrap. For
      // example, 40000.0 gives -25536.
      out[i] = (short)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> float </code>  to an array of <code>short</code>
   *   Note <code> float </code>  x becomes <code> short </code>  (short)Math.round(x)
   * @param in an array of float values
   *
   * @return the array of short values
   */
  public static short[] cloneArray(float[] in) {
    if ( null == in )
      return null;

    short out[] = new short[in.length];
    for (int i = 0; i < out.length; i++) {
      // Rounding gives an int, which is then cut to 16 bits, so 32768.0f gives -32768.
      out[i] = (short)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> byte </code>  to an array of <code>short</code>
   *   Note <code> byte </code>  x becomes <code> short </code>  (short)Math.round(x)
   * @param in an array of byte values
   *
   * @return the array of short values
   */
  public static short[] cloneArray(byte[] in) {
    if ( null == in )
      return null;

    short out[] = new short[in.length];
    for (int i = 0; i < out.length; i++) {
      // A byte always fits in a short, so -128..127 come through unchanged.
      out[i] = (short)Math.round(in[i]);
    }
    return out;
  }

  /**  Converts an array of <code> int </code>  to an array of <code>short</code>
   *   Note <code> int </code>  x becomes <code> short </code>  (short)x
   * @param in an array of int values
   *
   * @return the array of short values
   */
  public static short[] cloneArray(int[] in) {
    if ( null == in )
      return null;

    short out[] = new short[in.length];
    for (int i = 0; i < out.length; i++) {
      // The int is cut to its low 16 bits, so 65537 gives 1.
      out[i] = (short)in[i];
    }
    return out;
  }

  /**  Converts an array of <code> long </code>  to an array of <code>short</code>
   *   Note <code> long </code>  x becomes <code> short </code>  (short)x
   * @param in an array of long values
   *
   * @return the array of short values
   */
  public static short[] cloneArray(long[] in) {
    if ( null == in )
      return null;

    short out[] = new short[in.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = (short)in[i];
    }
    return out;
  }

}
