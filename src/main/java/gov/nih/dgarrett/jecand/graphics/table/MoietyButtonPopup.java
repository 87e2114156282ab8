/*
 * Builds the per-moiety menu of a table cell's button popup and keeps that menu tied to its moiety
 * and to the displayed table. updateMenuChoices copies each default menu button into a new button
 * with a cloned action. A MappedActionItemListener clone gets an action command naming the moiety.
 * A SelectMoietyAction clone gets the moiety as origin, plus a study and segment when it lacks
 * them. updateDisplayComponent hooks the button face to table-model changes and points an
 * UpdateTableRule at the shown table's data. updateComponent labels the face, and the study field
 * supplies residue names and the fallback study.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.actions.MappedActionItemListener;
import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.SelectMoietyAction;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.table.TableModel;

/**
* Creates a ButtonPopup component with the default popups being modified according
to the setOrigin method of SelectMoietyAction. The actions of the default menu
components are cloned for each new menu component, so that the origin of each
action stays with its own moiety.
**/
public class MoietyButtonPopup extends ButtonPopupColumnValue implements ColumnValue, Cloneable {

   // Definition of instance variables
   //************************************************************
   protected Study study = null;

   // some methods
   //************************************************************

   protected String getKey(Object source) {
      // Every source gets the same key, whatever its type.
      return "all";
   }

   protected void updateMenuChoices(
            final JComponent newMenuComp,
            final JComponent defMenuComp,
            final ButtonPopup buttonPopup,
            final ColumnValue managedColumn,
            final Object source) {

      // Only an AbstractButton default carries an action to copy; any other input leaves the new
      // component unchanged.
      if (null == newMenuComp || null == defMenuComp  || !(defMenuComp instanceof AbstractButton))  return;


      Action action = ((AbstractButton)defMenuComp).getAction();
      if (null == action) return;
      // These checks come after the action lookup, so a non-Moiety source or a non-button target
      // is ignored silently.
      if (null == source || !(newMenuComp instanceof AbstractButton) || !(source instanceof Moiety)) return;

      AbstractButton button = (AbstractButton)newMenuComp;

      if (action instanceof MappedActionItemListener) {
         // The new button gets a clone rather than the default's own action object, so changes
         // made for this button stay off the default menu.
         MappedActionItemListener newAction = (MappedActionItemListener)(((MappedActionItemListener)action).clone());

         button.setAction(newAction);
         button.setText(((AbstractButton)defMenuComp).getText());

         String jumpCommand = null;
         // A residue is named through the study, and with no study jumpCommand stays null, so the
         // button keeps the command it got from setAction. Any other moiety uses its id, so id 42
         // gives "#42".
         if (source instanceof Residue) {
            jumpCommand = (null == study) ? null : study.residueName( (Residue) source);
         }
         else {
            jumpCommand = "#" + Long.toString(((Moiety)source).getId());
         }

         if (null != jumpCommand) button.setActionCommand(jumpCommand);
         // Returning here keeps a MappedActionItemListener from also being tried as a
         // SelectMoietyAction.
         return;
      }

      if (action instanceof SelectMoietyAction) {
         SelectMoietyAction newAction = (SelectMoietyAction)(((SelectMoietyAction)action).clone());

         button.setAction(newAction);
         button.setText(((AbstractButton)defMenuComp).getText());

         // The origin is the moiety this popup belongs to.
         newAction.setOrigin((Moiety)source);
         Study newStudy = newAction.getStudy();
			// A study already on the cloned action wins; this class's study only fills an empty
			// one.
			if (null != study && null == newStudy) {
				newAction.setStudy(study);
				newStudy = study;
			}

         Segment newSegment = newAction.getSegment();
			// A segment is looked up only for residues, only when unset, and only when some study
			// is known.
			if ((newSegment == null) && (null != newStudy) && (source instanceof Residue)) {
				newAction.setSegment(newStudy.getSegment( (Residue) source));
			}
      }
   }

   /**
    * Rebinds a rule so it works on the shown table. Every entry in the rule's property cache whose
    * target is a List gets the table model's data list as its new target, and other targets stay
    * as they are. It returns without change if the component, rule, cache, model or data list is
    * missing.
    */
   protected void redirectTarget(UpdateTableRule updateTableRule, JComponent component) {
      if (debugLevel >= 30) System.out.println("MoietyButtonPopup.redirectTarget:");

      final ListTableModel tableModel = getTableModel(component);

      if (null == component || null == updateTableRule || null == tableModel) return;
      Rule rule = updateTableRule.getRule();
      if (null == rule) return;
      DynamicPropertyCache propertyCache = rule.getPropertyCache();
      if (null == propertyCache) return;

      List aList = tableModel.getData();
      if (null == aList) return;

      if (debugLevel >= 30) System.out.println("   propertyCache.size: " + propertyCache.size());
      Iterator iter = propertyCache.iterator();

      while (iter.hasNext()) {
         DynamicProperty dynamicProperty = (DynamicProperty)iter.next();
         Object oldTarget = dynamicProperty.getTarget();

         Object newTarget = null;

         if (debugLevel >= 30) {
            System.out.println("   dynamicProperty:  ");
            System.out.println("      " + dynamicProperty);
            System.out.println("      propName: " + dynamicProperty.getPropertyName());
         }

         // Any List target is replaced, whichever list it was, and all of them get the same data
         // list.
         if (oldTarget instanceof List) {
            newTarget = aList;
            if (debugLevel >= 30) {
               System.out.println("   oldTarget is a: " + ObjectFactory.className(oldTarget));
               System.out.println("   newTarget is a: " + ObjectFactory.className(newTarget));
            }
         }

         if (null != newTarget) dynamicProperty.setTarget(newTarget);
      }
   }

   /**
    * Runs the superclass update first, then wires the display into the popup.
    */
   public void updateDisplayComponent(ButtonPopup buttonPopup, JComponent displayComponent) {

      super.updateDisplayComponent(buttonPopup, displayComponent);
      if (null == buttonPopup || null == displayComponent) return;

      // Update the button face when the table's model changes:
      ActionListener aListener = buttonPopup.getActionListener();
      JComponent component = null;

      // Only a MinimizableScrollPane yields an inner component, so for any other display component
      // the method stops after the superclass update.
      if (displayComponent instanceof MinimizableScrollPane) {
         component = ((MinimizableScrollPane)displayComponent).getComponent();
      }

      ButtonFace buttonface = buttonPopup.getButtonFace();

      if (null == component) return;

      if (null != buttonface) {
         TableModel model = getTableModel(component);
         if (null != model)
            model.addTableModelListener(new ButtonPopupColumnValue.TableListener(buttonface));
      }

      if (null == aListener || null == component) return;

      if (aListener instanceof UpdateTableRule) {
         // redirectTarget() makes the rule's actions run for the
         // displayed table, by substituting the table's data list
         // for references to lists in the rule's property cache.

         redirectTarget((UpdateTableRule)aListener, component);
      }
   }

   /**
    * The superclass update runs before the label is set. A non-residue source is cast to Moiety,
    * so it must be one.
    */
   public void updateComponent(ButtonPopup buttonPopup, Object source) {

      if (null == buttonPopup || null == source) return;

      super.updateComponent(buttonPopup, source);

      ButtonFace buttonface = buttonPopup.getButtonFace();
      if (null == buttonface) return;

      // Label the button face from the moiety:
      if (source instanceof Residue) {
         // With no study, a residue leaves the face text as it was.
         if (null != study) buttonface.setBaseText( study.residueName( (Residue) source));
      }
      else {
         buttonface.setBaseText( "#" + Long.toString(((Moiety)source).getId()) );
      }

   }

   // accessor methods
   //************************************************************
   public Study getStudy() {return study;}
   public void setStudy(Study value) {study = value;}
}
