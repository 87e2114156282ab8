/*
 * Column showing a peak's position along one axis, converted from points into units (PPM by
 * default) and formatted with %8.3f. Per-project maps give an axis name and RefParams. When both
 * exist for the peak's project, the axis index is looked up by name and a Pts-to-units converter
 * is built; otherwise the fixed axis index is used and the raw point value is shown. With a String
 * value class the cell is text; with JButton, newComponent builds a button whose popup lists the
 * unfolded positions.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PeakPickPosition extends AbstractColumnValue implements ColumnValue {
   
   protected CStyleFormat formatter = new CStyleFormat("%8.3f");
   /**
    * -99 means unset: as a negative index it makes getFoldedValue return noValue unless a project
    * axis name overrides it.
    */
   protected int axis = -99;         //   x=0, y=1, z=2;
                        //   use hashmap for project names

   protected HashMap axisName = new HashMap(6);
   protected HashMap refParams = new HashMap(6);
   /**
    * Target units for the converter; null skips conversion, so the point value is shown.
    */
   protected String units = "PPM";
   
   public PeakPickPosition() {
      setValueClass(String.class);
   }

   /**
    * Example: position 512 on the chosen axis, with a converter giving 8.25, returns "   8.250".
    * An axis outside the position's size returns noValue.
    */
   public Object getFoldedValue(PeakPick peakPick) {
      
      if (null == peakPick) return noValue;
      
      int projectAxis = axis;
      AbstractConvert converter = null;
      
      IData1D position = peakPick.getPosition();
      
      String projectName = peakPick.getProjectName();
      
      RefParams projectRefParams = getRefParams(projectName);
      
      String projectAxisName = getAxisName(projectName);
      if (null != projectAxisName && null != projectRefParams) {
         projectAxis = projectRefParams.getAxis(projectAxisName);
         if (null != units) {
            converter = projectRefParams.getConvert("Pts", units, projectAxis);
         }
      }
      
      if (null != position && projectAxis >= 0 &&
            projectAxis < position.getDataSize()) {
         
         double peakPosition = position.doubleValue(projectAxis);
         if (null != converter) {
            peakPosition = converter.convertValue(peakPosition);
         }
         return formatter.format(peakPosition);
         
      } else {
         return noValue;
      }
   }
   
   /**
    * Uses the same axis and converter lookup as getFoldedValue, but a converter is required.
    * Returns every value the converter lists for the position, or null.
    */
   protected double[] getUnfoldedList(PeakPick peakPick) {
      
      if (null == peakPick) return null;
      
      int projectAxis = axis;
      AbstractConvert converter = null;
      
      IData1D position = peakPick.getPosition();
      
      String projectName = peakPick.getProjectName();
      
      RefParams projectRefParams = getRefParams(projectName);
      
      String projectAxisName = getAxisName(projectName);
      if (null != projectAxisName && null != projectRefParams) {
         projectAxis = projectRefParams.getAxis(projectAxisName);
         if (null != units) {
            converter = projectRefParams.getConvert("Pts", units, projectAxis);
         }
      }
      
      if (null != position && null != converter && projectAxis >= 0 &&
            projectAxis < position.getDataSize()) {
         
         double peakPosition = position.doubleValue(projectAxis);
         return converter.convertValueToList(peakPosition);
         
      } else {
         return null;
      }
   }
   

   public void setAxis(int value) {
      axis = value;
      // Names an unnamed column with the axis' short name, so the value must be a valid index into
      // AxisConstants.shortName.
      if (null == name) setName(AxisConstants.shortName[value]);
   }

   public int getAxis() {
      return axis;
   }

   public Object getValue(Object source) {
      // A value class that accepts String gives the formatted folded position; any other class
      // returns the peak itself, so newComponent receives a PeakPick.
      if (valueClass.isAssignableFrom(String.class)) {
         Object value = getFoldedValue((PeakPick) source);
         return value;
      } else {
         return source;
      }
   }
   
   public JComponent newComponent(Object source) {
      
      // A String source is already a formatted value and goes straight to the base component.
      if (source instanceof String) {
         JComponent newComp = super.newComponent(source);
         return newComp;
         
      } else {
         
         String foldedPPM = (String) getFoldedValue((PeakPick) source);
         // A button is built only for a real value and a value class that accepts JButton;
         // otherwise the folded text goes to the base component.
         if (null != foldedPPM && source instanceof PeakPick && 
               !foldedPPM.equals(noValue) &&
               valueClass.isAssignableFrom(JButton.class) ) {
            
            final JButton button = new JButton();
            button.setText(foldedPPM);
            button.setMargin(new Insets(0,1,0,1));
            
            final JPopupMenu popupMenu = new JPopupMenu();
            double[] unfoldedValues = getUnfoldedList((PeakPick) source);
            if (null == unfoldedValues || 0 == unfoldedValues.length) {
               // Without unfolded values the menu holds just the folded value, parsed back from
               // its text; Double.valueOf ignores the padding spaces.
               unfoldedValues = new double[] {Double.valueOf(foldedPPM).doubleValue()};
            }
            

            for (int i = 0; i < unfoldedValues.length; i ++) {
               String value = formatter.format(unfoldedValues[i]);
               // Items are tagged i - 2, so five values read (-2) through (2), and a lone fallback
               // value reads (-2).
               String menuText = value + " (" + (i - 2) + ")";
               JMenuItem menuItem = new JMenuItem(menuText);
               menuItem.setActionCommand(value);
               menuItem.addActionListener( new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     if (null == e) return;
                     String actionCommand = e.getActionCommand();
                     if (null != actionCommand) {
                        // Choosing an item changes only the button text; the peak is not altered.
                        button.setText(actionCommand);
                     }
                  }
               } );
               popupMenu.add(menuItem);
            }

            
            button.addMouseListener( new MouseAdapter() {
               public void mousePressed(MouseEvent e) {
                  // A press with either the left or the right button opens the popup at the press
                  // point.
                  if ( SwingUtilities.isLeftMouseButton(e) ||
                        SwingUtilities.isRightMouseButton(e)) {
                     popupMenu.show(button, e.getX(), e.getY());
                  }
               }
            } );
            
            return button;
         }
         
         return super.newComponent(getFoldedValue((PeakPick) source) );
      }
      
   }

   public void setFormatter(CStyleFormat value) {
      formatter = value;
   }

   public CStyleFormat getFormatter() {
      return formatter;
   }

   public void setFormatString(String value) {
      // Changes the existing formatter in place, so any holder of this formatter object sees the
      // new format.
      formatter.setFormat(value);
   }

   public String getFormatString() {
      return formatter.getCString();
   }

   public void setUnits(String value) {
      units = value;
   }

   public String getUnits() {
      return units;
   }

   public void setAxisName(String projectName, String value) {
      // A null project name stores nothing, but it can still name an unnamed column.
      if (null != projectName) axisName.put(projectName, value); 
      if (null == name) setName(value);
   }

   public String getAxisName(String projectName) {
      if (null != projectName && axisName.containsKey(projectName)) {
         return (String) axisName.get(projectName);
      } else {
         return null;
      }
   }

   public void setRefParams(String projectName, RefParams value) {
      
      if (null != projectName) {
         refParams.put(projectName, value);
      }
   }

   public RefParams getRefParams(String projectName) {
      // A null or unknown project name gives null, which makes the position lookups fall back to
      // the fixed axis without conversion.
      if (null != projectName && refParams.containsKey(projectName)) {
         return (RefParams) refParams.get(projectName);
      } else {
         return null;
      }
   }
   
   
}
