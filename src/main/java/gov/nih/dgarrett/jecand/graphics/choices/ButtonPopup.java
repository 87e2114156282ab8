package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredIcon;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;

/** Creates a JButton that has a JPopupMenu associated with it.
 * If no object is associated with the button at initialization, then
 * null is equivelant to a JButton with no icon.
 */
public class ButtonPopup extends JButton implements WithDebugLevel {
    
    protected ImageLayeredPane imagePane;
    protected JPopupMenu       popupMenu   = new JPopupMenu();
    protected JMenuItem        defaultMenuItem = null;
    protected boolean          useButtonFace = true;
    protected ButtonFace       buttonFace  = null;
    
    /** An ActionListener held by this ButtonPopup.
     */
    protected ActionListener   actionListener  = null;
    
    protected int debugLevel                   = 0;
        
    /**
     * The cast selects the ImageLayeredIcon constructor rather than a JButton one.
     */
    public ButtonPopup() { this((ImageLayeredIcon) null); }
    
    public ButtonPopup(ImageLayeredIcon value) {
        super(value);
        setMargin(new Insets(0, 0, 0, 0));
        // setAction copies the action's properties, including its absent icon, onto the button, so
        // the icon is set again afterwards.
        setAction(new DefaultAction());
        addMouseListener(new PopupListener());
        
        setIcon(value);
    }
    
    public void setIcon(Icon value) {
        super.setIcon(value);
        ImageView imageView = null;
        // Only ImageLayeredPane icons are recorded in imagePane. Any other icon leaves the
        // previous imagePane in place.
        if (value instanceof ImageLayeredPane) {
            imagePane = (ImageLayeredPane) value;
            if (null != imagePane) {
                imageView = imagePane.getDefaultImageView();
                if (null != imageView) {
                    imageView.setMargin(new Insets(2, 2, 2, 2));
                }
            }
        }
    }
    
    public void setDefaultMenuItem(JMenuItem value) { defaultMenuItem = value; }
    
    public JMenuItem getDefaultMenuItem() { return defaultMenuItem; }

    /** Sets the popupMenu that is to appear when the mouse right button
     * is depressed.  The popupMenu's child items need not be the same items
     * that define the ButtonPopup's defaultMenuItem.
     */
    public void setPopupMenu(JPopupMenu value) {
        // A null menu is ignored, and the current popupMenu is kept.
        if (null == value) { return; }
        popupMenu = value;
        
        // Now lets try to find a recognizable menu item to represent the
        // current button action.
        MenuElement [] entries = popupMenu.getSubElements();
        // The first JMenuItem in the new menu becomes the default item. If the menu has none, the
        // earlier default is kept, even though it may not belong to this menu.
        if (null != entries && entries.length > 0) {
            JMenuItem newDefault = null;
            for (int i=0; i < entries.length && null == newDefault; i++) {
                if (entries[i] instanceof JMenuItem) {
                    newDefault = (JMenuItem) entries[i];
                }
            }
            
            if (null != newDefault) {
                setDefaultMenuItem(newDefault);
            }
        }
    }
    
    public JPopupMenu getPopupMenu() { return popupMenu; }

    /** Sets the ButtonFace Object associated with this ButtonPopup.
     */
    public void setButtonFace(ButtonFace value) {
        buttonFace = value;
        // Gives the face a reference back to this button.
        if (null != buttonFace) {
            buttonFace.setButton(this);
        }
    }

    /** Returns the ButtonFace Object associated with this ButtonPopup.
     */
    public ButtonFace getButtonFace() { return buttonFace; }
    
    public void setActionListener(ActionListener value) { actionListener = value; }
     
    public ActionListener getActionListener() { return actionListener; }

    public void setDefaultSelected(Boolean value) {
        if (null == defaultMenuItem) { return ; }
        if (null == value) { return ; }
        if (defaultMenuItem instanceof AbstractButton) {
            defaultMenuItem.setSelected(value.booleanValue());
        }
    }
    
    /**
     * Returns FALSE rather than null when there is no default item.
     */
    public Boolean getDefaultSelected() {
        if (null == defaultMenuItem) { return Boolean.FALSE; }
        if (defaultMenuItem instanceof AbstractButton) {
            return new Boolean(defaultMenuItem.isSelected());
        }
        return Boolean.FALSE;
    }

    public void setUseButtonFace(boolean value) { useButtonFace = value; }
    
    public boolean isUseButtonFace() { return useButtonFace; }
    
    /** Updates the display to match the current button 'state'.
     * The menuItem of the buttonFace is changed to match the defaultMenuItem
     * if that menuItem is currently null.
     * Note:  the updateDiaplay() does not set the actionCommand of
     * the defaultMenuItem, and the buttonFace's state is not synchronized
     * with the defaultMenuItem.
     */
    public void updateDisplay() {
        if (debugLevel >= 30) { System.out.println("ButtonPopup.updateDisplay: "); }
        // With useButtonFace off, nothing is updated and no face is created.
        if (! useButtonFace) { return; }
        if (null == buttonFace) {
            setButtonFace(new ButtonFace());
        }
        
        if (debugLevel >= 30) {
            System.out.println("ButtonPopup.updateDisplay: ");
            System.out.println("   buttonFace  ");
            System.out.println("      baseText:  " + buttonFace.getBaseText());
            System.out.println("   defaultMenuItem is a " + ObjectFactory.className(defaultMenuItem));
            if (null != defaultMenuItem) {
                System.out.println("   defaultMenuItem text " + defaultMenuItem.getText());
            }
            JMenuItem buttonMenuItem = buttonFace.getMenuItem();
            System.out.println("   buttonMenuItem is a  " + ObjectFactory.className(buttonMenuItem));
            if (null != buttonMenuItem) {
                System.out.println("   buttonMenuItem text  " + buttonMenuItem.getText());
            }
        }
        
        // The face's menu item is filled in only while it is null. A later change of
        // defaultMenuItem does not reach a face that already has an item.
        if (null != defaultMenuItem && null == buttonFace.getMenuItem()) {
            buttonFace.setMenuItem(defaultMenuItem);
        }
        buttonFace.updateDisplay();
    }
    
    public void addPopupMenuListener(PopupMenuListener listener) {
        if (null != popupMenu) {
            popupMenu.addPopupMenuListener(listener);
        }
    }
    
    public void removePopupMenuListener(PopupMenuListener listener) {
        if (null != popupMenu) {
            popupMenu.removePopupMenuListener(listener);
        }
    }
    
    /** Adds the component to the end of the popupMenu.
     * If no defaultMenuItem has been identified yet, the component
     * is set as the defaultMenuItem.
     */
    public JMenuItem add(JMenuItem value) {
        // The first item added becomes the default, so a plain click on the button fires it.
        if (null == defaultMenuItem) {
            setDefaultMenuItem(value);
        }
        if (debugLevel >= 30) { System.out.println("ButtonPopup.add(JMenuItem):" ); }
        popupMenu.add(value);
        updateDisplay();
        return value;
    }
    
    /** Adds the component to the end of the popupMenu.
     * If no defaultMenuItem has been identified yet, the component
     * is set as the defaultMenuItem if the component is a JMenuItem.
     */
    public Component add(Component value) {
        if (null == defaultMenuItem && value instanceof JMenuItem) {
            setDefaultMenuItem((JMenuItem) value);
        }
        if (debugLevel >= 30) {
            System.out.println("ButtonPopup.add(Component):" );
            System.out.println("   value is a " + ObjectFactory.className(value));
        }
        popupMenu.add(value);
        updateDisplay();
        return value;
    }
    
    /** Creates a JMenuItem base on this string, and appends it to the
     * end of the popupMenu list.
     * If no defaultMenuItem has been identified yet, the newly created
     * JMenuItem is set as the defaultMenuItem.
     */
    public JMenuItem add(String value) {
        // The nested add already calls updateDisplay, so the display is updated twice.
        JMenuItem menuItem = add(new JMenuItem(value));
        if (debugLevel >= 30) { System.out.println("ButtonPopup.add(String):" ); }
        updateDisplay();
        return menuItem;
    }
    
    /** Creates a JMenuItem base on this action, and appends it to the
     * end of the popupMenu list.
     * If no defaultMenuItem has been identified yet, the newly created
     * JMenuItem is set as the defaultMenuItem.
     */
    public JMenuItem add(Action value) {
        JMenuItem menuItem = add(new JMenuItem(value));
        if (debugLevel >= 30) { System.out.println("ButtonPopup.add(Action):" ); }
        updateDisplay();
        return menuItem;
    }
    
    /**
     * Counts every component in the popup, separators included.
     */
    public int menuSize() { return popupMenu.getComponentCount(); }
    
    /** The action that gets installed on the main button.
     */
    protected class DefaultAction extends AbstractAction implements Action {
        
        public DefaultAction() {
            super();
        }
        
        /** Clicks the defaultMenuItem if one is defined.
         */
        public void actionPerformed(ActionEvent e) {
            if (debugLevel >= 30) {
                System.out.println("ButtonPopup.DefaultAction.actionPerformed");
                if (null != buttonFace) {
                    System.out.println("   buttonFace text: " + buttonFace.getBaseText());
                }
                System.out.println("   defaultMenuItem is a " + ObjectFactory.className(defaultMenuItem));
            }
            
            // A click on the main button is forwarded as a click on the default menu item, which
            // fires that item's own listeners and action. With no default item, the click does
            // nothing.
            if (null != defaultMenuItem) {
                defaultMenuItem.doClick();
            }
        }
        
    }

    /** Convenience function to return the subelements of the JPopupMenu
     * used by this object
     */
    public javax.swing.MenuElement[] getSubElements() {
        // Returns an empty array rather than null.
        if (null == popupMenu) { return new MenuElement [0]; }
        return popupMenu.getSubElements();
    }
    
    protected class PopupListener extends MouseAdapter {
        
        public PopupListener() { super(); }
        
        /** Pops up the popupMenu if the right mouse button is pressed.
         */
        public void mousePressed(MouseEvent e) {
            // Only a right-button press opens the menu, at the press point relative to this
            // button. Left clicks go to DefaultAction.
            if (SwingUtilities.isRightMouseButton(e)) {
                popupMenu.show(ButtonPopup.this, e.getX(), e.getY());
            }
        }
    }
    
    /**
     * @return the current debug level
     */
    public int getDebugLevel() { return debugLevel; }
    
    /**
     * Set the debug level.
     * @param d the debug level
     */
    public void setDebugLevel(int d) { debugLevel = d; }
    
}
