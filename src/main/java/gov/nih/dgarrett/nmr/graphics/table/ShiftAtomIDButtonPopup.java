/*
 * Shows a Shift's numeric id as a popup button in a table column and builds that button's menu for
 * each row. When the default menu item carries a SelectAtomAction, the action is cloned and aimed
 * at the study atom whose id matches the shift. For an unassigned or ambiguous atom with two to
 * four candidate name and offset pairs, one quick-assign item per pair is appended. The study must
 * be set before menus are built, and shiftTable is handed to the quick-assign action. When the
 * display refreshes, an UpdateTableRule listener on the popup has its List-typed property targets
 * pointed at the table model's data list.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.actions.QuickAssignShift;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class ShiftAtomIDButtonPopup extends ButtonPopupColumnValue implements ColumnValue { 

   protected Study study = null;
   protected ShiftTable shiftTable = null;
   

   /**
    * Default pattern "%3d"; setFormatString edits this instance in place, while setFormatter swaps
    * in another instance.
    */
   protected CStyleFormat formatter = new CStyleFormat(  "%3d");
   
   
   public ShiftAtomIDButtonPopup() { 
      setName("AtomID");  
   }
   
   /**
    * Returns the same key for every source, so no source gets a key of its own.
    */
   @Override protected String getKey(Object source) { 
      return "all";
   }
   
   
   @Override protected void updateMenuChoices(JComponent newMenuComp, JComponent defMenuComp, 
                                      ButtonPopup buttonPopup, ColumnValue managedColumn,
                                      Object source) { 

      // The study is needed to resolve the shift's atom, and the default item must be a button
      // because its Action is copied from it.
      if (null == newMenuComp || null == study || null == defMenuComp || ! (defMenuComp instanceof AbstractButton))
         return;
      
      Action action = ((AbstractButton)defMenuComp).getAction();
      
      if (null == action || null == source || ! (newMenuComp instanceof AbstractButton) || ! (source instanceof Shift))
         return;

      Shift shift = (Shift) source;
     
      Atom origin = study.getAtom(shift.getId());
      if (null == origin)
         return;
      
      AbstractButton button = (AbstractButton) newMenuComp;
      
      // Only a SelectAtomAction default gets a per-row action; any other action leaves the new
      // item as it is.
      if (action instanceof SelectAtomAction) {
         SelectAtomAction newAction = (SelectAtomAction) ((SelectAtomAction) action).clone();
         button.setAction(newAction);
         // Swing's setAction takes the button text from the action, so the default item's visible
         // text is copied back after it.
         button.setText(((AbstractButton) defMenuComp).getText());
         newAction.setOrigin(origin);
         
         // The clone keeps any study it already has and falls back to this column's study only
         // when it has none.
         Study newStudy = newAction.getStudy();
         if (null == newStudy) {
            newAction.setStudy(study);
            newStudy = study;
         }
         
         Segment newSegment = newAction.getSegment();
         if (newSegment == null && null != newStudy) {
            if (source instanceof Residue) { 
               newAction.setSegment(newStudy.getSegment((Residue)source));
            }
         }

         // Quick-assign items are added only on this SelectAtomAction path.
         this.addQuickAssignMenuItems(shift, buttonPopup);
      }
   }
   
   
   
   /**
    * Adds one item per atom name and residue offset pair, all sharing one QuickAssignShift action
    * and told apart by action command. For example, names {CA, CB} with offsets {0, -1} give "CA",
    * "CA:-1", "CB" and "CB:-1". Atoms that are neither UnassignedAtom nor AmbiguousAtom, null
    * included, add nothing.
    */
   protected void addQuickAssignMenuItems(Shift shift, ButtonPopup buttonPopup) { 
      if (null == shift || null == buttonPopup)
         return;
      
      String[] atomNames = null;
      int[] resOffset = null;
      Atom atom = study.getAtom(shift.getId());
      
      if (atom instanceof UnassignedAtom) { 
         UnassignedAtom unassigned = (UnassignedAtom) atom;
         atomNames = unassigned.getNameList();
         resOffset = unassigned.getResOffset();
      }
      else if (atom instanceof AmbiguousAtom) { 
         AmbiguousAtom ambigAtom = (AmbiguousAtom) atom;
         atomNames = ambigAtom.getAtomNames();
      }   
      else 
         return;
      
      // Ambiguous atoms, and unassigned atoms without offsets, get a single offset 0, so each name
      // counts once.
      if (null == resOffset) { 
         resOffset = new int[] {0};
      }
      
      // A single candidate needs no choice, and more than four pairs are not offered. For example,
      // 3 names times 1 offset gives 3 items, while 5 names gives none.
      int sz = resOffset.length * atomNames.length;
      if (sz <= 1 || sz > 4) { 
         return;
      }
      
      QuickAssignShift action = new QuickAssignShift();
      action.setShiftTable(this.shiftTable);
      action.setShift(shift);
      action.setStudy(study);
      
      
      for (String name: atomNames) { 
         for (int offset: resOffset) { 
            String actionCommand;
            // Offset 0 gives the bare name and any other offset is appended after a colon, for
            // example "HA:1".
            if  (0 == offset) 
               actionCommand = name;
            else 
               actionCommand = name + ":" + Integer.toString(offset);
            JMenuItem menuItem = new JMenuItem(action);
            // The leading spaces only indent the menu text; the action command keeps the unpadded
            // string.
            menuItem.setText("   " + actionCommand);
            menuItem.setActionCommand(actionCommand);
            buttonPopup.add(menuItem);
         }
      }
   }
   
   /**
    * Points each cached property whose current target is a List at the table model's data list, so
    * it works on the rows shown in the component. Properties with other targets are left
    * unchanged. Nothing happens if the rule, its cache, the model or its data list is null.
    */
   protected void redirectTarget(UpdateTableRule updateTableRule, JComponent component) {
      if (debugLevel >= 30) 
         System.out.println("ShiftAtomIDButtonPopup.redirectTarget:");
      
      ListTableModel tableModel = getTableModel(component);
      if (null == component || null == updateTableRule || null == tableModel)
         return;
      
      Rule rule = updateTableRule.getRule();
      if (null == rule)
         return;

      DynamicPropertyCache propertyCache = rule.getPropertyCache();
      if (null == propertyCache) 
         return;
     
      List aList = tableModel.getData();
      if (null == aList)
         return;
      
      if (debugLevel >= 30) { 
         System.out.println("   propertyCache.size: " + propertyCache.size());
      }
      for (Iterator iter=propertyCache.iterator(); iter.hasNext(); ) { 
         DynamicProperty dynamicProperty = (DynamicProperty) iter.next();
         Object oldTarget = dynamicProperty.getTarget();
         Object newTarget = null;
         
         if (debugLevel >= 30) { 
            System.out.println("   dynamicProperty:  ");
            System.out.println("      " + dynamicProperty);
            System.out.println("      propName: " + dynamicProperty.getPropertyName());
         }
         
         if (oldTarget instanceof List) { 
            newTarget = aList;
            
            if (debugLevel >= 30) { 
               System.out.println("   oldTarget is a: " + ObjectFactory.className(oldTarget));
               System.out.println("   newTarget is a: " + ObjectFactory.className(newTarget));
            }
         }
         
          
         if (null != newTarget) 
            dynamicProperty.setTarget( newTarget );
      }
      
   }

   /**
    * After the superclass update, only a MinimizableScrollPane display is unwrapped. Redirection
    * happens only when the popup's listener is an UpdateTableRule.
    */
   @Override
   public void updateDisplayComponent(ButtonPopup buttonPopup, JComponent displayComponent) {
      super.updateDisplayComponent(buttonPopup, displayComponent);
      if (null == buttonPopup || null == displayComponent)
         return;
      ActionListener aListener = buttonPopup.getActionListener();
      
      JComponent component = null;
      if (displayComponent instanceof MinimizableScrollPane) { 
         component = ((MinimizableScrollPane)displayComponent).getComponent();
      } 
      
      ButtonFace buttonface = buttonPopup.getButtonFace();
      if (null == aListener || null == component || ! (aListener instanceof UpdateTableRule))
         return;
      
      this.redirectTarget((UpdateTableRule) aListener, component);
   }

   
   /**
    * The button's base text is the shift id written by Long.toString (id 42 shows "42"); any other
    * source shows "Unknown".
    */
   @Override
   public void updateComponent(ButtonPopup buttonPopup, Object source) { 
      if (null == buttonPopup || null == source)
         return;

      super.updateComponent(buttonPopup, source);
      
      ButtonFace buttonface = buttonPopup.getButtonFace();
      
      if (source instanceof Shift) { 
         buttonface.setBaseText(Long.toString (((Shift)source).getId() ));
      }
      else { 
         buttonface.setBaseText("Unknown");
      }

      
   }
   
   public void setFormatter(CStyleFormat value) {
      formatter = value;
   }

   public CStyleFormat getFormatter() {
      return formatter;
   }
   
   public void setFormatString(String value) {
      formatter.setFormat(value);
   }

   public String getFormatString() {
      return formatter.getCString();
   }
   
   
   public Study getStudy() {
      return study;
   }

   public void setStudy(Study value) {
      this.study = value;
   }
   
   public void setShiftTable(ShiftTable value) {
      this.shiftTable = value;
   }

   public ShiftTable getShiftTable() {
      return shiftTable;
   }

   
}
