/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package gov.nih.dgarrett.jecand.graphics;

public class AxisNameMismatchException extends RuntimeException
{

  public AxisNameMismatchException() {}

  public AxisNameMismatchException(String s)
  {
    super(s);
  }
}
