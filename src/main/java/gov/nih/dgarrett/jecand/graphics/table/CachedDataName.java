/*
 * Column whose cell value is the name of a CachedDataElements group. Its component is a label with
 * no text whose icon is a VTextIcon drawn from that name, aligned to the top. The label's minimum
 * size is the icon's size.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.data.CachedDataElements;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import oreilly.graphics.VTextIcon;

public class CachedDataName
   extends AbstractColumnValue
   implements ColumnValue {

   //  methods

   public Object getValue (CachedDataElements dataElements) {
      // A null group gives the noValue placeholder.
      if (null == dataElements) {
         return noValue;
      }
      return dataElements.getName();
   }

   public Object getValue (Object source) {
      return getValue((CachedDataElements) source);
   }

   protected JComponent newComponent (String dataName) {
      if (null == dataName) {
         return null;
      }
      JLabel vLabel
         = new JLabel();
      Icon icon = new VTextIcon(vLabel, dataName, 1);
      vLabel.setIcon(icon);
      // No gap and a minimum equal to the icon's dimensions keep the label from shrinking below
      // the drawn name.
      vLabel.setIconTextGap(0);
      vLabel.setMinimumSize(
         new Dimension(icon.getIconWidth(), icon.getIconHeight()));
      vLabel.setVerticalAlignment(JLabel.TOP);
      return vLabel;
   }

   public JComponent newComponent (Object value) {
      // Any non-String value, null included, produces no component.
      if ( ! (value instanceof String)) {
         return null;
      }
      return newComponent((String) value);
   }

   //  constructors
   public CachedDataName () {
      setValueClass(String.class);
      setName("Name");
   }

}
