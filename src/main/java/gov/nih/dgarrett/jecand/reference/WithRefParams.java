/*
 * A getter and setter pair for objects that carry a RefParams instance.
 */
package gov.nih.dgarrett.jecand.reference;

public interface WithRefParams {
  public void setRefParams(RefParams value);
  public RefParams getRefParams();
}
