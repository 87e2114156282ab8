/*
 * Builds and maintains a column of per-row popup buttons. getKey, supplied by the subclass, maps
 * each row source to a key, and that key selects template menu components and a template Rule from
 * two keyed maps. newComponent creates the configured button, popup menu and action-listener
 * classes. updateComponent then gives the button a clone of the shared face, installs a clone of
 * the keyed rule, rebuilds the popup from fresh copies of the templates bound to that rule's
 * dynamic properties, and finally wires in the row's display component. When a managed column is
 * set, cellChange redoes that wiring each time the managed column's cell in the same row is
 * replaced.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.event.CellChangeEvent;
import gov.nih.dgarrett.jecand.event.CellChangeListener;
import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.WithMinimize;
import gov.nih.dgarrett.jecand.graphics.actions.ToggleMinimized;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.choices.CheckBoxDynamicMenuElement;
import gov.nih.dgarrett.jecand.graphics.choices.ComponentDynamicProperty;
import gov.nih.dgarrett.jecand.graphics.choices.TextFieldDynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.AbstractRuleSet;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Works as a ColumnValue whose cells are ButtonPopup components, and as a CellChangeListener so it
 * can follow component changes in the managed column.
 */
public abstract class ButtonPopupColumnValue extends AbstractColumnValue
    implements ColumnValue, Cloneable, CellChangeListener
{
  /**
   * Shared template face, created lazily with +/- text when still null; updateComponent gives each
   * button its own clone, never this instance.
   */
  protected ButtonFace buttonFace = null;
  /**
   * The three heights are only applied when positive, so -1 leaves the button's own sizes; for the
   * maximum, a non-positive value makes newComponent set a 0 by 0 maximum size instead.
   */
  protected int minButtonHeight = -1;
  protected int maxButtonHeight = -1;
  protected int prefButtonHeight = -1;
  /**
   * Instantiated reflectively for every new button, so it must name a JPopupMenu class with a
   * no-arg constructor.
   */
  protected Class popupMenuClass = JPopupMenu.class;
  /**
   * Also instantiated per button; most wiring in this class runs only when the resulting listener
   * is an UpdateTableRule.
   */
  protected Class actionListenerClass = UpdateTableRule.class;
  /**
   * Template components per key; each popup is filled with new instances of their classes, not the
   * templates. A source whose key is absent here gets no button from newComponent.
   */
  protected HashMap<String,JComponent[]> menuItems = new HashMap<String,JComponent[]>(6);
  /**
   * Template rule per key; updateRule installs a clone into each button's listener, so buttons
   * built from one key do not share a rule object.
   */
  protected HashMap<String,Rule> rule = new HashMap<String,Rule>(6);
  /**
   * Column whose cell components the buttons act on; cellChange compares its column index with the
   * index of the changed cell.
   */
  protected ColumnValue managedColumn = null;
  /**
   * When set, updateComponent takes each row's display component from this table instead of from
   * the managed column's cache.
   */
  protected GuiTable table = null;
  
  public ButtonPopupColumnValue()
  {
    super();
    // newComponent casts each new instance of valueClass to ButtonPopup, so this class or a
    // subclass of it must stay the value class.
    this.setValueClass(ButtonPopup.class);
    this.setName("+/-");
  }

  /**
   * Returns the model of a JTable or the data model of a GuiTable, cast to ListTableModel; any
   * other component gives null. In this class only the debug output of updateDisplayComponent
   * calls it.
   */
  protected ListTableModel<?> getTableModel(JComponent component)
  {
    ListTableModel tableModel = null;
    
    if (component instanceof JTable)
      tableModel = (ListTableModel) ((JTable) component).getModel();
    else if (component instanceof GuiTable)
      tableModel = (ListTableModel) ((GuiTable) component).getDataModel();
    
    return tableModel;
  }
  
  /**
   * Connects a row's display component to the button. The button's UpdateTableRule listener is
   * pointed at the component. When the component implements WithMinimize, the popup's "Table +/-"
   * check box gets a ToggleMinimized bound to it. The last UpdateTableRule action found among the
   * popup items is pointed at the component as well. Called from updateComponent and from
   * cellChange whenever the managed cell is replaced.
   */
  public void updateDisplayComponent(ButtonPopup buttonPopup,
                                     JComponent displayComponent)
  {
    // Diagnostic dump, turned on by debugLevel 30 or more; it has no effect on the wiring below.
    if (debugLevel >= 30)
    {
      System.out.println();
      System.out.println("******");
      System.out.println("ButtonPopupColumnValue.updateDisplayComponent: ");
      System.out.println("   buttonFace.baseText     "+
            ((null == buttonFace) ? "Null" : buttonFace.getBaseText()));
      System.out.println("   buttonFace.baseIcon     "+
            ((null == buttonFace) ? "Null" : buttonFace.getBaseIcon()));
      System.out.println("   buttonPopup class:      "+
            ObjectFactory.className(buttonPopup));
      System.out.println("   displayComponent class: "+
            ObjectFactory.className(displayComponent));
      
      if (displayComponent instanceof MinimizableScrollPane)
      {
        JComponent component = ((MinimizableScrollPane) displayComponent).getComponent();
        if (null == component)
          System.out.println("   'null == component' ");
        else
        {
          System.out.println("   component: foreground: "+component.getForeground());
          System.out.println("   component: background: "+component.getBackground());
          
          ListTableModel tableModel = getTableModel(component);
          if (null != tableModel)
          {
            List data = tableModel.getData();
            System.out.println("   data.size(): "+data.size());
          }
        }
      }
    }
    
    if ((null == buttonPopup) || (null == displayComponent))
      return;
    
    ActionListener actionListener = buttonPopup.getActionListener();
    if (debugLevel >= 30) System.out.println("   actionListener is a: "+
                                    ObjectFactory.className(actionListener));
    
    // Without an UpdateTableRule listener the minimize and reset wiring below is skipped as well.
    if (!(actionListener instanceof UpdateTableRule)) return;
    
    UpdateTableRule updateTableRule = (UpdateTableRule) actionListener;
    updateTableRule.setDisplayComponent(displayComponent);
    
    // Both searches below walk these elements from last to first and stop at the first hit, so the
    // last matching element wins.
    MenuElement[] subMenu = buttonPopup.getSubElements();
    
    // Add an action listener for the "Table +/-" menu item.
    JMenuItem menuItem = null;
    String menuText;
    ToggleMinimized toggleMinimized;
    
    if (displayComponent instanceof WithMinimize)
    {
      // Only check box items whose text begins with "Table +/-" qualify; for example, "Table +/-
      // 12" matches, while "Table" or a plain JMenuItem with that text does not.
      for (int i=subMenu.length-1; (null==menuItem)&&(i>=0); i--)
      {
        if (subMenu[i] instanceof JCheckBoxMenuItem)
        {
          menuText = ((JMenuItem) subMenu[i]).getText();
          if (debugLevel >= 30)
          {
            System.out.println("   subMenu i: "+i);
            System.out.println("   menuText:  "+menuText);
          }
          
          if ((null != menuText) && menuText.startsWith("Table +/-"))
            menuItem = (JMenuItem) subMenu[i];
        }
      }
    }
    
    if (null != menuItem)
    {
      // The button's own face, cloned in updateComponent, also gets the check box item.
      ButtonFace buttonFace = buttonPopup.getButtonFace();
      if (null != buttonFace)
        buttonFace.setMenuItem(menuItem);
      
      // getActionListeners returns an array, so removing inside the loop does not disturb it.
      // Clearing earlier ToggleMinimized listeners means repeated calls leave exactly one toggle
      // on the item, bound to the current display component.
      for (ActionListener oldListener : menuItem.getActionListeners())
        if (oldListener instanceof ToggleMinimized)
          menuItem.removeActionListener(oldListener);
      
      toggleMinimized = new ToggleMinimized();
      
      // The link runs both ways: the toggle targets the component, and the component is told which
      // menu item is its minimize button.
      toggleMinimized.setComponent((WithMinimize) displayComponent);
      ((WithMinimize) displayComponent).setMinimizeButton(menuItem);
      
      if (debugLevel >= 30)
        System.out.println("   Creating ToggleMinimized for "+menuItem.getText());
      
      menuItem.addActionListener(toggleMinimized);
    }
    
    // Point the last UpdateTableRule menu action at the display component too
    
    Action test = null;
    UpdateTableRule resetAction = null;
    
    // Finds the last item whose action is an UpdateTableRule, such as a "Reset Defaults" item
    // whose action was cloned in updateResetDefaultsMenuItem, so that it acts on the same
    // component as the main listener.
    for (int i=subMenu.length-1; (null==resetAction)&&(i>=0); i--)
    {
      if (subMenu[i] instanceof JMenuItem)
      {
        test = ((JMenuItem) subMenu[i]).getAction();
        if ((null != test)&&(test instanceof UpdateTableRule))
          resetAction = (UpdateTableRule) test;
      }
    }
    
    if (null != resetAction)
      resetAction.setDisplayComponent(displayComponent);
  }
  
  /**
   * Gives the new "Reset Defaults" item its own copy of the template item's action. An
   * UpdateTableRule is cloned and its rule is made to share the button rule's property caches,
   * target actions and target event, plus the listener's managed column. Any other action is
   * cloned through ObjectFactory. Returns unchanged when any argument is null or the item text is
   * not "Reset Defaults"; the text was copied from the template in updateMenuItems.
   */
  protected void updateResetDefaultsMenuItem(JMenuItem menuItem, JMenuItem defMenuItem, 
                                             UpdateTableRule updateTableRule)
  {
    if ((null == menuItem) || (null == defMenuItem) || (null == updateTableRule)
        || !("Reset Defaults".equals(menuItem.getText())))
      return;
    
    UpdateTableRule resetAction = null;
    
    Action defaultAction = defMenuItem.getAction();
    
    AbstractAction action = null;
    if (null != defaultAction)
    {
      if (defaultAction instanceof UpdateTableRule)
      {
        // Cloning is needed because the template action is shared by every button built from the
        // same key, and its rule is changed below.
        resetAction = (UpdateTableRule) ((UpdateTableRule) defaultAction).clone();
        action = (AbstractAction) resetAction;
      }
      else
        action = ObjectFactory.cloneAction((AbstractAction) defaultAction);
    }
    
    if (null != resetAction)
    {
      Rule resetRule =  resetAction.getRule();
      Rule menuRule = updateTableRule.getRule();
      
      if ((null != resetRule) && (null != menuRule))
      {
        // Rule sets hold arrays of caches and target actions, so the array getters are used only
        // when both rules are sets; any other pairing uses the single-value getters and setters.
        if ((resetRule instanceof AbstractRuleSet) && 
            (menuRule instanceof AbstractRuleSet))
        {
          AbstractRuleSet resetRuleSet = (AbstractRuleSet) resetRule;
          AbstractRuleSet menuRuleSet = (AbstractRuleSet) menuRule;
          
          resetRuleSet.setPropertyCache(menuRuleSet.getPropertyCacheArray());
          
          resetRuleSet.setTargetAction(menuRuleSet.getTargetActionArray());
          resetRuleSet.setTargetActionEvent(menuRule.getTargetActionEvent());
        }
        else
        {
          resetRule.setPropertyCache(menuRule.getPropertyCache());
          resetRule.setTargetAction(menuRule.getTargetAction());
          resetRule.setTargetActionEvent(menuRule.getTargetActionEvent());
        }
      }
      
      // Lets the reset action reach the same managed column as the button's main listener.
      resetAction.setManagedColumn(updateTableRule.getManagedColumn());
    }
    
    // setAction configures the item from the action, including its text, so the template text is
    // set back afterwards.
    menuItem.setAction(action);
    menuItem.setText(defMenuItem.getText());
  }
  
  /**
   * Binds each dynamic property that has actionCommand as its key in the rule's caches to the
   * given component, and returns a starting value. For a rule set, every cache is searched, every
   * match gets the component and propertyName, and the value comes from the first match. For a
   * plain rule, only its single cache is used, and the property name depends on getComponent after
   * binding: "selected" for a CheckBoxDynamicMenuElement, otherwise "value". propertyName is
   * ignored in that case. Returns null when no property matches.
   */
  protected Object updateRuleComponent(Rule rule, JComponent component, String propertyName,
                                       String actionCommand)
  {
    if ((null == rule) || (null == actionCommand)) return null;
    
    DynamicProperty dynamicProperty = null;
    Object value = null;
    
    if (rule instanceof AbstractRuleSet)
    {
      AbstractRuleSet ruleSet = (AbstractRuleSet) rule;
      DynamicPropertyCache[] cacheArray = ruleSet.getPropertyCacheArray();
      
      for (int i=0; i < cacheArray.length; i++)
      {
        dynamicProperty = cacheArray[i].get(actionCommand);
        if (null != dynamicProperty)
        {
          if (null == value)
            value = dynamicProperty.getValue();

          dynamicProperty.setComponent(component);
          dynamicProperty.setComponentPropertyName(propertyName);
        }
      }
    }
    else
    {
      DynamicPropertyCache propertyCache = rule.getPropertyCache();
      if (null == propertyCache) return null;
      
      dynamicProperty = propertyCache.get(actionCommand);
      if (null == dynamicProperty) return null;

      value = dynamicProperty.getValue();

      dynamicProperty.setComponent(component);

      Object dynamicComponent = dynamicProperty.getComponent();
      if ((null != dynamicComponent) && 
          (dynamicComponent instanceof CheckBoxDynamicMenuElement))
        dynamicProperty.setComponentPropertyName("selected");
      else
        dynamicProperty.setComponentPropertyName("value");
    }
    
    return value;
  }
  
  /**
   * Fills the popup with fresh copies of the keyed templates and binds them to the rule that
   * updateActionListener has just installed in the button's UpdateTableRule, so that method must
   * run first; updateComponent keeps this order. Any template class that cannot be created with a
   * no-arg constructor has its exception printed and is skipped. When the popup is complete, every
   * property in rule.getPropertyCache() updates its component.
   */
  protected void updateMenuItems(ButtonPopup buttonPopup, Object source)
  {
    if ((null == buttonPopup) || (null == source)) return;
    
    String key = getKey(source);
    if ((null == key) || !(menuItems.containsKey(key))) return;
    
    JComponent[] defaultMenuItems = getMenuItems(key);
    if (debugLevel >= 30)
    {
      System.out.println("ButtonPopupColumnValue.updateMenuItems: key= "+key);
      System.out.println("   {BPCV} defaultMenuItem.length= "+defaultMenuItems.length);
    }
    
    if (null == defaultMenuItems) return;
    
    ActionListener actionListener = buttonPopup.getActionListener();
    buttonPopup.getPopupMenu();
    
    JComponent comp = null;
    Class menuClass = null;
    JComponent newComp = null;
    JMenuItem menuItem = null;
    JMenuItem defMenuItem = null;
    String actionCommand = null;
    Rule rule = null;
    
    JFormattedTextField textField = null;
    
    Object value = null;
    boolean isSelected = false;
    
    UpdateTableRule updateTableRule = null;
    
    // With any other listener type, rule stays null, so no item is bound to a dynamic property.
    if (actionListener instanceof UpdateTableRule)
    {
      updateTableRule = (UpdateTableRule) actionListener;
      rule = updateTableRule.getRule();
    }
    
    for (int i=0; i < defaultMenuItems.length; i++)
    {
      newComp = null;
      comp = defaultMenuItems[i];
      menuClass = comp.getClass();
      
      try {
        // Only the template's class is reused; the state each kind of element needs is copied
        // field by field below.
        newComp = (JComponent) menuClass.newInstance();
      }
      catch (Exception except)
      {
        except.printStackTrace();
      }
      
      if (null != newComp)
      {
        if (newComp instanceof WithDebugLevel)
          ((WithDebugLevel) newComp).setDebugLevel(
                                     ((WithDebugLevel) comp).getDebugLevel());
        
        menuItem = null;
        defMenuItem = null;
        
        if (newComp instanceof JMenuItem)
        {
          menuItem = (JMenuItem) newComp;
          defMenuItem = (JMenuItem) comp;
          menuItem.setText(defMenuItem.getText());
          // Copies are added in template array order, each directly after its creation.
          buttonPopup.add(menuItem);
        }
        else
          buttonPopup.add(newComp);
        
// Set up a Text Field Dynamic Menu Element Component
        
        if (newComp instanceof TextFieldDynamicProperty)
        {
          // A text-field element gets a new JFormattedTextField seeded with the bound property's
          // value, and the template's label layout, text, columns and action command are copied
          // across.
          TextFieldDynamicProperty defMenuElement = 
                                (TextFieldDynamicProperty) comp;

          actionCommand = defMenuElement.getActionCommand();
          textField = null;

          TextFieldDynamicProperty menuElement = 
                                (TextFieldDynamicProperty) newComp;
          
          value = null;
          if ((null != actionCommand) && (null != rule))
            value = updateRuleComponent(rule, newComp, "value", 
                                 actionCommand);
          
          if (null == value)
            textField = new JFormattedTextField(NumberFormat.getInstance());
          else
            textField = new JFormattedTextField(value);
          
          // Pressing Enter in a JFormattedTextField fires an action event, so the button's
          // UpdateTableRule is notified of each committed edit.
          if ((null != textField) && (null != rule))
            textField.addActionListener(updateTableRule);
          
          menuElement.setLabelFirst(defMenuElement.isLabelFirst());
          menuElement.setSeperation(defMenuElement.getSeperation());
          menuElement.setLeftOffset(defMenuElement.getLeftOffset());
          
          menuElement.setLabelHorizontalAlignment(
                            defMenuElement.getLabelHorizontalAlignment());
          menuElement.setLabelWidth(defMenuElement.getLabelWidth());

          menuElement.setText(defMenuElement.getText());
          menuElement.setColumns(defMenuElement.getColumns());

          menuElement.setTextField(textField);
          menuElement.setActionCommand(actionCommand);
        }
        
// Set up a button bound to a dynamic property
        
        ComponentDynamicProperty dynamicMenuElement = null;
        // Buttons that enable isUseDynamicProperty take their selected state from the bound
        // property and fall back to their current state when nothing matches. The value is cast to
        // Boolean, so the property must hold one.
        if (newComp instanceof ComponentDynamicProperty)
          dynamicMenuElement = (ComponentDynamicProperty) newComp;
        
        if ((null != dynamicMenuElement) && 
             dynamicMenuElement.isUseDynamicProperty() &&
             (newComp instanceof AbstractButton))
        {
          AbstractButton defMenuElement = (AbstractButton) comp;
          actionCommand = defMenuElement.getActionCommand();
          
          isSelected = false;
          AbstractButton menuElement = (AbstractButton) newComp;
          
          value = null;
          
          if ((null != actionCommand) && (null != rule))
            value = updateRuleComponent(rule, newComp, "selected", 
                                 actionCommand);
          
          if (null == value)
            isSelected = menuElement.isSelected();
          else
            isSelected = (Boolean) value;
          
          menuElement.addActionListener(updateTableRule);
          menuElement.setSelected(isSelected);

          menuElement.setText(defMenuElement.getText());
          menuElement.setActionCommand(actionCommand);
        }
        
        // Subclass hook, called for every created component after the generic setup, with its
        // template, the button, the managed column and the row source.
        updateMenuChoices(newComp, defaultMenuItems[i], buttonPopup, 
                        managedColumn, source);
        // Only JMenuItem copies can be reset items; for other components menuItem is null and the
        // call returns at once.
        updateResetDefaultsMenuItem(menuItem, defMenuItem, updateTableRule);
      }
    }
    
    // Runs after every item is bound, so each property updates the component it was just given.
    DynamicPropertyCache propCache = null;
    if (null != rule)
      propCache = rule.getPropertyCache();
    
    if (null != propCache)
    {
      Iterator<DynamicProperty> iter = propCache.iterator();
      
      DynamicProperty prop;
      while (iter.hasNext())
      {
        prop = iter.next();
        prop.updateComponent();
      }
    }
  }
  
  /**
   * Installs into the listener a clone of the template rule for the source's key. The clone's
   * caches update their current and previous values; for a rule set this covers every cache, and
   * its rule ID is set to 0. Its target event becomes a new ACTION_PERFORMED event with the
   * command "dynamicProperty" and the row object as its source. With no key, or no template rule
   * for it, the listener keeps whatever rule it had.
   */
  protected void updateRule(UpdateTableRule updateTableRule, Object source)
  {
    if (debugLevel >= 40)
      System.out.println("ButtonPopupColumnValue.updateRule: ");
    
    if ((null == updateTableRule) || (null == source)) return;
    
    String key = getKey(source);
    if (null == key) return;
    
    Rule defaultRule = getRule(key);
    
    if (null == defaultRule)
    {
      if (debugLevel >= 40)
        System.out.println("   defaultRule is null for key "+key);
      return;
    }
    
    Rule aRule = (Rule) defaultRule.clone();
    
    if (debugLevel >= 40) {
      System.out.println("   aRule is a "+ObjectFactory.className(aRule));

      System.out.println("   rule is  "+rule);
      System.out.println("   aRule is "+aRule);
    }
    
    if (aRule instanceof AbstractRuleSet)
    {
      AbstractRuleSet ruleSet = (AbstractRuleSet) aRule;
      ruleSet.setRuleID(0);
       
      DynamicPropertyCache[] propCaches = ruleSet.getPropertyCacheArray();
      
      for (int i=0; i < propCaches.length; i++)
      {
        propCaches[i].updateAllValues();
        propCaches[i].updateAllPreviousValues();
      }
    }
    else
    {
      DynamicPropertyCache propertyCache = aRule.getPropertyCache();
      if (null != propertyCache)
      {
        propertyCache.updateAllValues();
        propertyCache.updateAllPreviousValues();

        if (debugLevel >= 40)
          System.out.println("   propertyCache.size() "+propertyCache.size());
      }
    }
    
    ActionEvent actionEvent = new ActionEvent(source,
                                  ActionEvent.ACTION_PERFORMED, "dynamicProperty");
    aRule.setTargetActionEvent(actionEvent);
    
    updateTableRule.setRule(aRule);
  }
  
  /**
   * Installs the per-row rule and then passes the managed column to the listener; with no managed
   * column, the listener keeps the column it had.
   */
  protected void updateDynamicListener(UpdateTableRule updateTableRule, Object source)
  {
    if ((null == updateTableRule) || (null == source)) return;
    
    getKey(source);
    
    updateRule(updateTableRule, source);
    
    if (null != managedColumn)
      updateTableRule.setManagedColumn(managedColumn);
  }
  
  /**
   * Only UpdateTableRule listeners are updated; a listener of any other type is left as
   * newComponent created it.
   */
  public void updateActionListener(ButtonPopup buttonPopup, Object source)
  {
    if ((null == buttonPopup) || (null == source)) return;
    
    ActionListener actionListener = buttonPopup.getActionListener();
    
    if (debugLevel >= 40)
    {
      System.out.println("ButtonPopupColumnValue.updateActionListener: ");
      System.out.println("   actionListener is a "+ObjectFactory.className(actionListener));
    }
    
    if (actionListener instanceof UpdateTableRule)
      updateDynamicListener((UpdateTableRule) actionListener, source);
  }
  
  /**
   * Refreshes a button for a row source in a fixed order: face, listener rule, menu items, then
   * display component. updateMenuItems binds items to the rule installed by updateActionListener,
   * and updateDisplayComponent searches the items updateMenuItems has just added.
   */
  public void updateComponent(ButtonPopup buttonPopup, Object source)
  {
    if (debugLevel >= 30)
    {
      System.out.println("ButtonPopupColumnValue.updateComponent");
      System.out.println("   this is a:       "+ObjectFactory.className(this));
      System.out.println("   source is a:     "+ObjectFactory.className(source));
      System.out.println("   buttonPopup is a: "+ObjectFactory.className(buttonPopup));
    }
    
    if ((null == buttonPopup) || (null == source)) return;
    
    if (null == buttonFace)
      createDefaultButtonFace();
    
    if (debugLevel >= 30)
    {
      Container myParent = buttonPopup.getParent();
      System.out.println("   myParent is a: "+ObjectFactory.className(myParent));

      System.out.println("   managedColumn is a: "+ObjectFactory.className(managedColumn));
      
      System.out.println("   table is a:    "+ObjectFactory.className(table));
    }
    
    // Each button gets its own clone, so state set on one button's face reaches neither the
    // template nor other rows.
    ButtonFace newButtonFace = (ButtonFace) buttonFace.clone();
    buttonPopup.setButtonFace(newButtonFace);
    
    updateActionListener(buttonPopup, source);
    
    updateMenuItems(buttonPopup, source);
    
    JComponent displayComponent = null;
    
    // A set table takes precedence. Its component at the source's row, found through the data
    // model, and at this column's index becomes the display component.
    if (null != table)
    {
      ColumnValueTableModel dataModel = getDataModel();
      int row = dataModel.getRowAt(source);
      int col = getColumnIndex();
      
      displayComponent = (JComponent) table.getComponentAt(row, col);
      
      if (debugLevel >= 30)
        System.out.printf("   displayComponent from row,colmn: (%1d,%1d): %n",row,col);
    }
    else if ((null != managedColumn) && (managedColumn instanceof ListTableColumnValue))
    {
      // Otherwise a ListTableColumnValue managed column supplies the component it cached for this
      // source. With neither, displayComponent stays null and updateDisplayComponent returns at
      // once.
      displayComponent = ((ListTableColumnValue) managedColumn).getCachedComponent(source);
      
      if (debugLevel >= 30)
        System.out.println("   displayComponent from managedColumn: "+displayComponent);
    }
    
    if (debugLevel >= 30)
      System.out.println("   displayComponent is a "+ObjectFactory.className(displayComponent));
    
    updateDisplayComponent(buttonPopup, displayComponent);
  }
  
  /**
   * Routes the generic entry point to the ButtonPopup overload; components of other types are
   * ignored.
   */
  @Override
  public void updateComponent(Component component, Object source)
  {
    if ((null == component) || (null == source)) return;
    
    if (component instanceof ButtonPopup)
      updateComponent((ButtonPopup) component, source);
  }

  /**
   * Builds a button for a row source whose key has template items, else returns null. Heights
   * apply only when positive; for example, with minButtonHeight 20 the computed minimum width is
   * kept and the height becomes 20. A ClassCastException means one of the configured classes has
   * the wrong type, and it ends the program with status 1. Other reflection failures are printed,
   * and the partly built button goes on to updateComponent; if the button itself could not be
   * created, null is returned.
   */
  @Override
  public JComponent newComponent(Object source)
  {
    if (debugLevel >= 30)
    {
      System.out.println("ButtonPopupColumnValue.newComponent: source: "+source);
      System.out.println("   this is a "+ObjectFactory.className(this));
      System.out.println("   getKey(source):        "+getKey(source));

      System.out.println("   menuItems.containsKey: "+menuItems.containsKey(getKey(source)));
    }
    
    if (null == source) return null;
    
    String key = getKey(source);
    if ((null == key) || !(menuItems.containsKey(key))) return null;
    
    JPopupMenu popupMenu = null;
    ButtonPopup buttonPopup = null;
    ActionListener actionListener = null;
    
    try {
      buttonPopup = (ButtonPopup) valueClass.newInstance();
      
      if (minButtonHeight > 0)
      {
        Dimension minSize = buttonPopup.getMinimumSize();
        minSize.height = minButtonHeight;
        buttonPopup.setMinimumSize(minSize);
      }
      
      if (maxButtonHeight > 0)
        buttonPopup.setMaximumSize(new Dimension(Integer.MAX_VALUE, maxButtonHeight));
      else
        buttonPopup.setMaximumSize(new Dimension(0,0));
      
      if (prefButtonHeight > 0)
      {
        Dimension prefSize = buttonPopup.getPreferredSize();
        prefSize.height = prefButtonHeight;
        buttonPopup.setPreferredSize(prefSize);
      }
      
      popupMenu = (JPopupMenu) popupMenuClass.newInstance();
      buttonPopup.setPopupMenu(popupMenu);

      actionListener = (ActionListener) actionListenerClass.newInstance();
      buttonPopup.setActionListener(actionListener);
    }
    catch (ClassCastException except)
    {
      System.out.println("ButtonPopupColumnValue.newComponent:  valueClass: "+
                         valueClass.getName());
      System.out.println("   this is a: "+ObjectFactory.className(this));
      except.printStackTrace();
      System.exit(1);
    }
    catch (Exception except)
    {
      except.printStackTrace();
    }
    
    if (debugLevel >= 30)
    {
      System.out.println("  {ButtonPopupColumnValue.newComponent} B4 updateComponent");
    }
    
    updateComponent(buttonPopup, source);
    
    if (debugLevel >= 30)
    {
      System.out.println("  {ButtonPopupColumnValue.newComponent} At Bottom");
      System.out.println("     Returning buttonPopup:  "+buttonPopup);
    }

    return buttonPopup;
  }
  
  /**
   * Maps a row source to the key used for both menuItems and rule. A null key means the source
   * gets no button and no rule.
   */
  protected abstract String getKey(Object source);
  
  /**
   * Per-subclass setup of each new popup component from its template, run inside updateMenuItems.
   */
  protected abstract void updateMenuChoices(JComponent newComponent,
      JComponent defaultComponent, ButtonPopup buttonPopup, ColumnValue managedColumn, 
                                            Object source);
  
  /**
   * The cell's value is the row source itself, or noValue when the source is null.
   */
  @Override
  public Object getValue(Object source)
  {
    if (null == source)
      return noValue;
    
    return source;
  }
  
// Sets up the default "+" / "-" text-only button face
  protected void createDefaultButtonFace()
  {
    // Called lazily from updateComponent; the face built here is the shared template that each
    // button clones.
    buttonFace = new ButtonFace();
    this.buttonFace.setUpdateText(true);
    this.buttonFace.setTrueText("+");
    this.buttonFace.setFalseText("-");
    
    this.buttonFace.setUpdateBorder(false);
    
    this.buttonFace.setUpdateIcon(false);
  }
  
  public void setButtonFace(ButtonFace value) 
  {
    this.buttonFace = value;
  }
  public ButtonFace getButtonFace() 
  {
    return this.buttonFace;
  }
  
  /**
   * newComponent instantiates and casts this class, so it must be a JPopupMenu with a no-arg
   * constructor; buttons built earlier keep their menus.
   */
  public void setPopupMenuClass(Class value)
  {
    popupMenuClass = value;
  }
  
  public Class getPopupMenuClass()
  {
    return popupMenuClass;
  }
  
  /**
   * After clearing, newComponent returns null and updateMenuItems does nothing until templates are
   * set again.
   */
  public void clearMenuItems()
  {
    menuItems.clear();
  }
  
  /**
   * Null keys or arrays are ignored, and an existing key's array is replaced. The array is held by
   * reference, so later changes to it reach buttons built afterwards.
   */
  public void setMenuItems(String key, JComponent[] value)
  {
    if ((null != key) && (null != value))
      menuItems.put(key,value);
  }
  
  public JComponent[] getMenuItems(String key)
  {
    if (null == key) return null;
    return menuItems.get(key);
  }
  
  /**
   * After clearing, updateRule leaves each listener's current rule unchanged.
   */
  public void clearRule()
  {
    rule.clear();
  }
  
  /**
   * Null keys or rules are ignored; stored rules serve only as templates that updateRule clones.
   */
  public void setRule(String key, Rule value)
  {
    if ((null != key) && (null != value))
      rule.put(key,value);
  }
  
  public Rule getRule(String key)
  {
    if (null == key) return null;
    return rule.get(key);
  }
  
  /**
   * Like the other heights, this only affects buttons built by later newComponent calls.
   */
  public void setMaxButtonHeight(int value) 
  {
    this.maxButtonHeight = value;
  }
  public int getMaxButtonHeight() 
  {
    return this.maxButtonHeight;
  }
  
  public void setMinButtonHeight(int value) 
  {
    this.minButtonHeight = value;
  }
  public int getMinButtonHeight() 
  {
    return this.minButtonHeight;
  }
  
  public void setPrefButtonHeight(int value) 
  {
    this.prefButtonHeight = value;
  }
  public int getPrefButtonHeight() 
  {
    return this.prefButtonHeight;
  }
  
  /**
   * Read by updateDynamicListener, updateComponent and cellChange; buttons already built see a new
   * value only when they are updated again.
   */
  public void setManagedColumn(ColumnValue value)
  {
    managedColumn = value;
  }
  
  public ColumnValue getManagedColumn()
  {
    return managedColumn;
  }

  /**
   * When non-null, updateComponent takes display components from this table instead of from the
   * managed column.
   */
  public void setTable(GuiTable value)
  {
    table = value;
  }
  
  public GuiTable getTable()
  {
    return table;
  }
  
  /**
   * When a managed-column cell receives a new component, rewires the button in the same row of
   * this column to it. For example, with the managed column at index 3, an event for row 5 and
   * column 3 updates the ButtonPopup at row 5 of this column. Events for other columns, or no
   * managed column, are ignored. The event source is cast to ComponentTable and the new value to
   * JComponent.
   */
  @Override
  public void cellChange(CellChangeEvent event)
  {
    ComponentTable sourceTable = (ComponentTable) event.getSource();

    if (debugLevel >= 30)
    {
      System.out.println("ButtonPopupColumnValue.cellChange");
      System.out.println("   sourceTable class: "+ObjectFactory.className(sourceTable));
      System.out.println("   managedColumn class: "+ObjectFactory.className(managedColumn));
    }
    
    if (null == managedColumn) return;
 
    Component newValue = (Component) event.getNewValue();

    int column = event.getColumn();
    
    int managedColumnIndx = managedColumn.getColumnIndex();
    
    if (managedColumnIndx == column)
    {
      int row = event.getRow();
      int buttonColumnIndx = getColumnIndex();
      Component comp = sourceTable.getComponentAt(row, buttonColumnIndx);

      if (comp instanceof ButtonPopup)
        updateDisplayComponent((ButtonPopup) comp, (JComponent) newValue);
    }
  }

  /**
   * Only CellChangeEvents are passed on; other property changes are ignored.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    if (event instanceof CellChangeEvent)
    {
      cellChange((CellChangeEvent) event);
      return;
    }
  }
  
  /**
   * Table model listener that writes the model's row count into a ButtonFace's optional text; for
   * example, a model with 12 rows sets "12".
   */
  protected class TableListener implements TableModelListener
  {
    ButtonFace buttonFace = null;
    
    public TableListener(ButtonFace value)
    {
      super();
      this.buttonFace = value;
    }
    
    @Override
    public void tableChanged(TableModelEvent event)
    {
      // A null event or a missing face makes this a no-op; the event source is cast to TableModel.
      if (null == event) return;
      if (null == buttonFace) return;
      
      TableModel model = (TableModel) event.getSource();
      
      if (null != model)
        buttonFace.setOptionalText(Integer.toString(model.getRowCount()));
    }
  }
}
