/*
 * A table column that shows the relative part of an object's project name. relativeNameCount is
 * handed to ProjectName.relativeName to pick that part. newComponent draws the text vertically by
 * default, as an icon-only JLabel, or as a plain label when showVertical is off. Values that are
 * not Strings get no component.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import oreilly.graphics.VTextIcon;

public class ProjectNameColumn extends AbstractColumnValue implements ColumnValue {

   // Definition of instance variables
   //************************************************************
   protected int relativeNameCount = 1;
   protected boolean showVertical = true;

   // constructor
   //************************************************************
   public ProjectNameColumn() {
      setValueClass(String.class);
      setName("Exp");
   }
   
   // some methods
   //************************************************************
   public Object getValue(java.lang.Object source) {return getValue( (WithProjectName) source);};

   /**
    * Sources must implement WithProjectName, since the Object overload casts to it; null gives
    * noValue.
    */
   public Object getValue(WithProjectName withProject) {
      if (null == withProject) return noValue;

      // Show the relative part of the name:
      return ProjectName.relativeName(relativeNameCount, withProject.getProjectName() );
   }

   protected JComponent newVerticalComponent(String value) {
      if (null == value) return null;
      JLabel vLabel = new JLabel();
      // The label draws nothing itself; the icon paints the text rotated.
      Icon icon = 
         new VTextIcon(vLabel, value, 1);

      vLabel.setIcon(icon);
      vLabel.setIconTextGap(0);

      // The minimum size equals the icon's size, so layouts do not shrink the label below the
      // rotated text.
      vLabel.setMinimumSize(new Dimension(icon.getIconWidth(), 
               icon.getIconHeight()));
      vLabel.setVerticalAlignment(SwingConstants.TOP);

      return vLabel;

   }

   public JComponent newComponent(Object value) {
      if (!(value instanceof String)) return null;
      // Only String values get a component, and showVertical picks the vertical form or a plain
      // JLabel.
      if (showVertical) return newVerticalComponent( (String) value);

      return newJLabel(value);
   }

   // accessor methods
   //************************************************************
   public void setRelativeNameCount(int value) {relativeNameCount = value;}
   public int getRelativeNameCount() {return relativeNameCount;}

   public void setShowVertical(boolean value) {showVertical = value;}
   public boolean isShowVertical() {return showVertical;}
}
