package gov.nih.dgarrett.jecand.data;

/**
 * <B><FONT SIZE=+2>Dependent</FONT></B><BR><BR>
 *
 * Holds the value types used for the init, table and plot values,
 * and the formats for them.
 *<BR> The value types are one of:
 *<BR>
 * <FONT SIZE=-1>
 *   Dependent.NOVALUE, Dependent.COUPLING, Dependent.RATE, Dependent.GAMMA2,
 *   Dependent.DELTA_RATE, Dependent.INTENSITY, Dependent.INTENS_RATIO
 *</FONT>
 */
public class Dependent {
  /**
   * Value-type names are plain strings; the setters below accept any string without checking it
   * against this list.
   */
  public static String  NOVALUE      = "None";
  public static String  COUPLING     = "Coupling";
  public static String  RATE         = "Rate";
  public static String  GAMMA2       = "Gamma2";
  public static String  DELTA_RATE   = "deltaRate";
  public static String  INTENSITY    = "Intensity";
  public static String  INTENS_RATIO = "IntensRatio";

  protected String  initValueType             = NOVALUE;
  protected String  tableValueType            = INTENSITY;
  protected String  plotValueType             = INTENSITY;
  /**
   * Format strings in the %width.precision style: %10.4g keeps 4 significant digits, %10.4f keeps
   * 4 decimals, both padded to 10 characters; 0.5 with %10.4f becomes "    0.5000".
   */
  protected String  initFormat                = "%10.4g";
  protected String  format                    = "%10.4f";

  public Dependent() {
  }

  public void setTableValueType(String value) {
    tableValueType = value;
  }
  public String getTableValueType() {
    return tableValueType;
  }

  public void setPlotValueType(String value) {
    plotValueType = value;
  }

  public String getPlotValueType() {
    return plotValueType;
  }

  public void setInitValueType(String value) {
    initValueType = value;
  }
  public String getInitValueType() {
    return initValueType;
  }

  public void setFormat(String value) {
    format = value;
  }
  public String getFormat() {
    return format;
  }

  public void setInitFormat(String value) {
    initFormat = value;
  }
  public String getInitFormat() {
    return initFormat;
  }
}
