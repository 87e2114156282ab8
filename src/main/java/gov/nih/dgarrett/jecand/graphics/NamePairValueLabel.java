/*
 * A label whose name is joined from a left name, a separator and a right name. Each setter
 * rebuilds the name so it always matches the three parts, and toString returns it.
 */
package gov.nih.dgarrett.jecand.graphics;

/**
    <P>description: Simple Label Name made up of several parts.</P>
*/
public class NamePairValueLabel extends NameValueLabel {
  protected String leftName = null;
  protected String rightName = null;
  protected String seperator = null;

  public NamePairValueLabel() {
  }

  public NamePairValueLabel(String leftName, String seperator, String rightName) {
    this.leftName = leftName;
    this.seperator = seperator;
    this.rightName = rightName;
    updateName();
  }

  public String toString() {
    return name;
  }

  /**
   * Null parts are skipped: "A", "-" and null give "A-", and three nulls give an empty name. The
   * no-argument constructor never calls this, so name keeps the superclass value.
   */
  protected void updateName() {
    StringBuffer sBuff = new StringBuffer(30);
    if (null != leftName) sBuff.append(leftName);
    if (null != seperator) sBuff.append(seperator);
    if (null != rightName) sBuff.append(rightName);

    name = sBuff.toString();
  }
  
  public void setLeftName(String value) {
    leftName = value;
    updateName();
  }

  public String getLeftName() {
    return leftName;
  }
  
  public void setSeperator(String value) {
    seperator = value;
    updateName();
  }

  public String getSeperator() {
    return seperator;
  }
  
  public void setRightName(String value) {
    rightName = value;
    updateName();
  }

  public String getRightName() {
    return rightName;
  }

}
