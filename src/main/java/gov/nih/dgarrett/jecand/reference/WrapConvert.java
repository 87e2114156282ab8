package gov.nih.dgarrett.jecand.reference;

/**
 * Converts one domain to another.
 * A circular or rolling transform.
 * This is a model that allows convertion between spectral units.
 *
 */
public interface WrapConvert {

  public String toString();
  public boolean equals(Object other);
  public boolean equals(WrapConvert other);
  public int hashCode();
  /**
   * Redeclared public so a clone can be made through the interface; the result still needs a cast
   * back to WrapConvert.
   */
  public Object clone();

  // ---------------
  //    Convert
  // ---------------

  public double convertValue(
    double  value,
    double  center,
    double  width
  );

  /** Uses the stored center and width */
  public double convertValue(double value);

  public double delta(double from, double to);

  // ---------------
  //    Center
  // ---------------

  public void setCenter(double value);

  public double getCenter();

  // -------------
  //     Width
  // -------------

  public void setWidth(double value);

  public double getWidth();

  // -------------------------------
  //        Additional Methods
  // --------------------------------

  public int getWrapCount();
}
