package gov.nih.dgarrett.jecand.derived;

/**
 * Something with a "value".
 */
public interface WithValue
{
  /**
   * In PlotByResIDListener, NaN from getValue removes the point.
   */
  public double getValue();
  public double getErrorEstimate();
}
