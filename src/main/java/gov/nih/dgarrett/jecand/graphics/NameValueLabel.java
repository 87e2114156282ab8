package gov.nih.dgarrett.jecand.graphics;

/**
    <P>description: Simple Label Name that carries a value, e.g. a combo box item
    shown by its name that holds the Shift it stands for.</P>
*/
public class NameValueLabel {
  /** No items, to start a combo box empty */
  public static final NameValueLabel[] EmptyList = new NameValueLabel[0];

  protected String name = null;
  protected Object value = null;

  public NameValueLabel() {
  }

  /**
   * Returns the name, which is null until setName is called.
   */
  public String toString() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String getName() {
    return name;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

}
