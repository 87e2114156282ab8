package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.choices.ComponentDynamicProperty;
import gov.nih.dgarrett.jecand.graphics.choices.TextFieldDynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.AbstractRuleSet;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.nmr.graphics.table.PeakPickAssignment;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * Reacts to a new assigner being chosen, either from a combo box or from a button in a group. It
 * updates the button face text, switches the popup's rule set to that assigner, and carries
 * matching property values across. It then reruns the peak assignment.
 */
public class AssignerRuleItemListener implements ItemListener
{protected PeakPick peakPick = null;
 protected ButtonPopup buttonPopup = null;
 protected PeakPickAssignment assignTableColumn = null;
 protected String [] baseText = null;
 
  /**
   * Points another menu item's rule set at newID. The item whose action is menuRule is skipped
   * because the caller has already set that rule's ID.
   */
  protected void updateRuleSetMenuItem (int newID, JMenuItem menuItem, UpdateTableRule menuRule)
  { if (null == menuItem) { return;}
    
    Action menuItemAction = menuItem.getAction();
    if ((null == menuItemAction) ||
        (menuRule == menuItemAction) ||
        (! (menuItemAction instanceof UpdateTableRule))) { return;}

    Rule menuItemRule = ((UpdateTableRule)menuItemAction).getRule();
    if ((null == menuItemRule) ||
        (! (menuItemRule instanceof AbstractRuleSet))) { return;}

    ((AbstractRuleSet)menuItemRule).setRuleID (newID);
  }//end updateRuleSetMenuItem method
  
  /**
   * Returns the popup's UpdateTableRule, or null when there is no popup, the index is negative or
   * the listener is another type. When the rule ID already equals the index, the menus are left
   * untouched but the rule is still returned, so the assignment reruns.
   */
  protected UpdateTableRule updateButtonPopup (int assignerIndx)
  { if ((null == buttonPopup) ||
        (assignerIndx < 0))
    { return null;}//end if: test to see if indices are valid
    
    if (null != assignTableColumn)
    { assignTableColumn.setAssignerIndx (assignerIndx);}//end if: test to see if to store index
    
    ActionListener actionListener = buttonPopup.getActionListener();
    if (! (actionListener instanceof UpdateTableRule))
    { return null;}//end if: test to see if the action listener is of the correct type
    
    UpdateTableRule updateTableRule = (UpdateTableRule)actionListener;

    Rule rule = updateTableRule.getRule();
    if ((null == rule) ||
        (! (rule instanceof AbstractRuleSet)) ||
        (((AbstractRuleSet)rule).getRuleID() == assignerIndx))
    { return updateTableRule;}//end if: test to see if update not necessary
    
    AbstractRuleSet assignerRules = (AbstractRuleSet) rule;
    // Fetched before setRuleID. Values from its properties are copied into the new cache below.
    DynamicPropertyCache oldCache = assignerRules.getPropertyCache();
    DynamicPropertyCache newCache = assignerRules.getPropertyCache (assignerIndx);
    
    assignerRules.setRuleID (assignerIndx);
    JMenuItem defaultMenuItem = buttonPopup.getDefaultMenuItem();
    JPopupMenu popupMenu = buttonPopup.getPopupMenu();
    MenuElement [] elements = popupMenu.getSubElements();

    Iterator<DynamicProperty> iter;
    DynamicProperty prop;
    // Refreshes the components of the new assigner's properties before the menu loop compares
    // them.
    if (null != newCache)
    { iter = newCache.iterator();
      while (iter.hasNext())
      { prop =  iter.next();
        prop.updateComponent();
      }//end while: itr thru properties
    }//end if: test to see to update the caches
    
    for (int i=0; i<elements.length; i++)
    {
        ComponentDynamicProperty dynamicMenuElement;
        if (elements [i] instanceof ComponentDynamicProperty) {
            dynamicMenuElement = (ComponentDynamicProperty) elements[i];
        } else {
            dynamicMenuElement = null;
        }//end if
        
        if (elements [i] instanceof JMenuItem)
        { updateRuleSetMenuItem (assignerIndx, (JMenuItem) elements [i], updateTableRule);}//end if: test to see if to update the menu item's rule set
        
        String actionCommand = null;
        
        // The action command is the key into both caches. The default menu item is never looked
        // up, so no value is carried over for it.
        if (elements [i] instanceof TextFieldDynamicProperty)
        { TextFieldDynamicProperty menuElement = (TextFieldDynamicProperty)elements [i];
            actionCommand = menuElement.getActionCommand();}//end if
        else if ((elements[i] != defaultMenuItem) && (elements[i] instanceof AbstractButton))
        { AbstractButton menuElement = (AbstractButton)elements [i];
            actionCommand = menuElement.getActionCommand();}//end if
        
        DynamicProperty oldProperty = null;
        DynamicProperty newProperty = null;
        if (null != actionCommand)
        { if (null != oldCache)
            { oldProperty = oldCache.get (actionCommand);}//end if: test to see if there is an old cache
            if (null != newCache)
            { newProperty = newCache.get (actionCommand);}//end if: test to see if there is a new cache
        }//end if: test to see if there is an action command
        // An element that uses a dynamic property is enabled only when the new assigner's cache
        // holds a property for its command. Other elements keep their enabled state.
        if ((null != dynamicMenuElement) &&
            (elements[i] instanceof Component) &&
            (dynamicMenuElement.isUseDynamicProperty()))
        { ((Component)elements [i]).setEnabled (null != newProperty);}//end if: test to see if the property was enabled
        
        // A value is carried over only when both caches know the command. Otherwise the new
        // property keeps its own value.
        if ((null != oldProperty) && (null != newProperty))
        { newProperty.setValue (oldProperty.getValue());}//end if: test to see if the values can be transfered

    }//end for: itr thru menuitems
    
    return updateTableRule;
  }//end updateButtonPopup method
  
  /**
   * Without a rule nothing happens. Otherwise the index is stored on the peak pick and the rule is
   * fired with "AssignPeak".
   */
  protected void updateAutoAssign (int assignerIndx, UpdateTableRule updateTableRule)
  { if (null == updateTableRule) { return;}
    if (null != peakPick)
    { peakPick.setAssignerIndx (assignerIndx);}//end if: test to see if update the peak pick obj
    ActionEvent actionEvent = new ActionEvent ((null != peakPick) ? (Object) peakPick : this, ActionEvent.ACTION_PERFORMED, "AssignPeak");
    updateTableRule.actionPerformed (actionEvent);
  }//end updateAutoAssign method

   public void itemStateChanged (ItemEvent itemEvent)
   { if ((null == itemEvent) || (ItemEvent.DESELECTED == itemEvent.getStateChange())) { return;}//end if
     int assignerIndx = -1;
     Object source = itemEvent.getSource();

     if (null == source) { return;}
     if (source instanceof JComboBox)
     { assignerIndx = ((JComboBox)source).getSelectedIndex(); }
     else if (source instanceof DefaultButtonModel) 
     { DefaultButtonModel buttonModel = (DefaultButtonModel) source;
       ButtonGroup buttonGroup = buttonModel.getGroup();
       AbstractButton button;
       
       // For a button source, the index is the selected button's position in the group's
       // enumeration order. The loop stops at the first selected button.
       int i=0;
       Enumeration enumer = buttonGroup.getElements();
       while ((-1 == assignerIndx) && enumer.hasMoreElements())
       { button = (AbstractButton) enumer.nextElement();
         if (buttonGroup.isSelected (button.getModel()))
         { assignerIndx = i;}
         i++;
       }//end while: itr thru buttons
     }//end if: check for button pushed
     
     // An unknown source type, or a combo box with no selection (index -1), is ignored.
     if (-1 == assignerIndx) { return;}
     
     // baseText is optional. An index past its end leaves the face text unchanged.
     if ((null != baseText) && (assignerIndx < baseText.length))
     { ButtonFace buttonFace = buttonPopup.getButtonFace();
       if (null != buttonFace)
       { buttonFace.setBaseText (baseText[assignerIndx]);}
     }//end if: test to see if we should update the base text
     
     // The popup is switched to the new rule ID before the assignment is fired, so the assignment
     // runs with the chosen assigner.
     UpdateTableRule updateTableRule = updateButtonPopup (assignerIndx);
     updateAutoAssign (assignerIndx, updateTableRule);
   }//end itemStateChanged method
  
  public void setPeakPick (PeakPick value)
  { peakPick = value;
  }//end setPeakPick method
  public PeakPick getPeakPick()
  { return peakPick;
  }//end getPeakPick method
  
  public void setButtonPopup (ButtonPopup value)
  { buttonPopup = value;
  }//end setButtonPopup method
  public ButtonPopup getButtonPopup()
  { return buttonPopup;
  }//end getButtonPopup method
  
  public void setAssignTableColumn (PeakPickAssignment value)
  { assignTableColumn = value;
  }//end setAssignTableColumn method
  public PeakPickAssignment getAssignTableColumn()
  { return assignTableColumn;
  }//end getAssignTableColumn method
  
  public void setBaseText (String [] value)
  { baseText = value;
  }//end setBaseText method
  public String [] getBaseText()
  { return baseText;
  }//end getBaseText method
}//end class AssignerRuleItemListener
