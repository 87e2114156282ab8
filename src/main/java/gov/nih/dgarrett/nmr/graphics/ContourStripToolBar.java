package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.actions.SetDisplayedProject;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.strips.AbstractStrips;
import gov.nih.dgarrett.jecand.strips.ResidueStripListener;
import gov.nih.dgarrett.nmr.graphics.actions.SetDisplayedStrip;

import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * A toolbar with one popup button per project name, followed by one per strip name. The buttons
 * are kept in the buttons map, keyed by the name they were created for.
 */
public class ContourStripToolBar extends JToolBar implements
    PropertyChangeListener, AxisConstants {
  
  // **** Instance Attributes ****
  protected HashMap buttons = new HashMap(8);
  
  /** For re-use of the components, keyed by the name they were created for */
  protected HashMap poolButtons = new HashMap(16);
  
  /** Font for the menu items. */
  protected Font defaultFont = null;

  /** imagePane for the new actions used by menu items. */
  protected ImagePane imagePane = null;
  
  
  /**
   * Removed buttons go to the pool, keyed by the name they were created for, so newButtonPopup can reuse
   * them.
   */
  public void clear() {
    ButtonPopup buttonPopup = null;
    for (Iterator iterator = buttons.keySet().iterator(); iterator.hasNext();) {
      Object key = iterator.next();
      buttonPopup = (ButtonPopup) buttons.get(key);
      remove(buttonPopup);
      poolButtons.put(key, buttonPopup); 
    }
    buttons.clear();
  } // end method clear

  
  /**
   * Add the "Displayed" and "Links" menu items to the button popup.
   */
  protected void addMenuItems(String name, ButtonPopup buttonPopup, boolean forProjectName) {
    // The "Displayed" item starts selected and carries the full name as its action command. Its
    // listener acts on a project or a strip depending on forProjectName. The "Links" item gets no
    // listener.
    buttonPopup.setDefaultSelected(Boolean.TRUE);
    ActionListener actionListener = null;
    JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Displayed");
    menuItem.setSelected(true); 
    menuItem.setActionCommand(name);
    if (null != this.defaultFont) {
      menuItem.setFont(this.defaultFont);
    }

    
    if (forProjectName) {
      actionListener = new SetDisplayedProject();
      ((SetDisplayedProject) actionListener).setImagePane(this.imagePane);
      menuItem.addActionListener(actionListener);
    }
    else {
      actionListener = new SetDisplayedStrip();
      ((SetDisplayedStrip) actionListener).setImagePane(this.imagePane);
      menuItem.addActionListener(actionListener);
    } 
    buttonPopup.add(menuItem);    
    
    // Separator
    JSeparator seperator = new JPopupMenu.Separator();
    buttonPopup.add(seperator);
    
    menuItem = new JCheckBoxMenuItem("Links");
    menuItem.setFont(this.defaultFont);
    buttonPopup.add(menuItem);
  } // end method addMenuItems


  
  /**
   * Remove title of path name for strip button label.
   */
  public String relativeName(String name) {
    if (null==name)
      return null;
    // Keeps the part after the last slash, so "a/b/c" becomes "c".
    String[] parsed = name.split("/");
    return parsed[parsed.length-1];
  } // end method relativeName

  
  /**
   * Creates a ButtonPopup to a popup menu for the strip or project name,
   * reusing a pooled one if available.
   **/
  protected ButtonPopup newButtonPopup(String name, boolean forProjectName) {
    ButtonPopup buttonPopup = null;
    if (!this.poolButtons.containsKey(name)) {
      buttonPopup = new ButtonPopup();
      if (forProjectName)
        buttonPopup.setText(relativeName(name));
      else
        buttonPopup.setText(name);
      addMenuItems(name, buttonPopup, forProjectName); 
    }
    else {
      // A pooled button is returned unchanged, keeping its earlier text and menu items.
      buttonPopup = (ButtonPopup) this.poolButtons.get(name);
    }
    
    return buttonPopup;
  } // end method newButtonPopup
    
  
  /**
   * Adds strip names to the toolbar.
   */
  public void updateStrips(AbstractStrips strips) {
    if (null == strips || strips.isEmpty())
      return;

    String stripName = null;
    
    ButtonPopup buttonPopup = null;
    // -- add strips to toolBar
    for (Iterator iter = strips.namesIterator(); iter.hasNext();) {
      stripName = (String) iter.next();

      // A name already on the toolbar is skipped, so the same strip name across projects shares
      // one button.
      if (!this.buttons.containsKey(stripName)) {
        buttonPopup = newButtonPopup(stripName, false);
        buttons.put(stripName, buttonPopup);
        add(buttonPopup);
      }
    } // end for each stripName
    
    // Pack the window so it grows to fit the new buttons.
    Container frame = this.getTopLevelAncestor();
    if (null != frame && frame instanceof Window ) {
      ((Window) frame).pack();
    }
  } // end method updateStrips

  
  /**
   * Uses the ResidueStripListener to update strip menus.
   */
  public void propertyChange(PropertyChangeEvent propEvent) {
    Object sourceObj = propEvent.getSource();
    String propName = propEvent.getPropertyName();
    
    // Only "updateStrips" events from a ResidueStripListener are handled. The toolbar is rebuilt
    // from scratch: all project buttons are added first, then the strip buttons in a second pass.
    if (sourceObj.getClass() != null && sourceObj instanceof ResidueStripListener 
        && propName.equals("updateStrips")) { 
      clear();
      
      ResidueStripListener stripManager = (ResidueStripListener) sourceObj;
 
      // -- add experiment titles or project path/names to toolBar
      String expName = null;
      ButtonPopup buttonPopup = null;
      AbstractStrips strips = null;
      for (Iterator iter = stripManager.iterator(); iter.hasNext();) {
        strips = (AbstractStrips) iter.next();
        expName = strips.getProjectName();
        if (!this.buttons.containsKey(expName)) {
          buttonPopup = newButtonPopup(expName, true);
          this.buttons.put(expName, buttonPopup);
          this.add(buttonPopup);
        }
      } // End foreach expName
      
      // -- add strips to toolBar
      for (Iterator iter = stripManager.iterator(); iter.hasNext();) {
        strips = (AbstractStrips) iter.next();
        updateStrips(strips);
      }
      
    } // end ResidueStripListener
  } // end method propertyChange

  
  /** 
   * Gets the value of imagePane.
   */
  public ImagePane getImagePane() {
    return this.imagePane;
  } // end method getImagePane

  
  /** 
   * Sets the value of imagePane.
   **/
  public void setImagePane(ImagePane value) {
    this.imagePane = value;
  } // end method setImagePane


  public Font getDefaultFont() {
    return defaultFont;
  }


  public void setDefaultFont(Font value) {
    this.defaultFont = value;
  }


  
  
} // end class ContourStripToolBar
