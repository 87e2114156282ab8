package gov.nih.dgarrett.jecand.graphics;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/** A combo box whose preferred and maximum size match a text
 *  field of the given number of columns.
 */

public class FixedWidthComboBox
                       extends JComboBox {

  //-------------------------- method declarations ------------------------

  public FixedWidthComboBox() {
    // The default width is 0x08, which is 8 text columns.
    this(0x08, NameValueLabel.EmptyList);
  }


  public FixedWidthComboBox(int columns) {
    this(columns, NameValueLabel.EmptyList);
  }


  public FixedWidthComboBox(int columns, Object[] entries) {
    super(entries);

    // The size is taken from a text field of that many columns so the box lines up with text
    // fields in the same layout.
    setPreferredSize((new JTextField(columns)).getPreferredSize());
  }


  public Dimension getMaximumSize() {
    // Maximum equals preferred, so a BoxLayout does not stretch the box.
    return getPreferredSize();
  }


  public float getAlignmentX() {
    // 0.0 aligns the box to the left edge in a vertical BoxLayout.
    return (float)0.00;
  }


} // end class FixedWidthComboBox
