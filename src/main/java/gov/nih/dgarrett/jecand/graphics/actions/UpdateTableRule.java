package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.choices.TextFieldDynamicProperty;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.rule.StableUpdateRule;
import gov.nih.dgarrett.jecand.rule.StableUpdateRuleSet;
import gov.nih.dgarrett.jecand.rule.TransientUpdateRule;
import gov.nih.dgarrett.jecand.rule.TransientUpdateRuleSet;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;

/**
 * Action used to tie Components on table row such as : buttons and text boxes to a Rule object.  When
 * the associated Component is activated by the user , the ActionEvent is passed to the Rule's
 * actionPerformed( ) method.
 */
public class UpdateTableRule extends AbstractAction 
                             implements Action, Cloneable
{
  /**
   * identKey only appears in debug output here.
   */
  protected Rule          rule             = null;
  protected Component     displayComponent = null;
  protected ColumnValue   managedColumn    = null;
  protected String        identKey = null;
  protected int           debugLevel       = 0;
  
  public UpdateTableRule( )
  {super( );}

  public UpdateTableRule( String name )
  {super( name );}

  /**
   * Copies the rule so a clone does not share it with this action. The component, column and key
   * stay shared. InternalError cannot occur because the class is Cloneable.
   */
  public Object clone()
  {
    try
    {
      UpdateTableRule aClone = (UpdateTableRule) super.clone();
      if( null != rule ) { aClone.rule = (Rule) rule.clone(); }
      return aClone;
    }
    catch( CloneNotSupportedException e )
    {
      throw new InternalError();
    }
  }

  /**
   * Reads the value from the event source. Any AbstractButton gives a Boolean of its selected
   * state, and a JFormattedTextField gives its value. Anything else, or a missing event or source,
   * gives null.
   */
  protected Object valueFromSource( ActionEvent actionEvent )
  {
    if( null == actionEvent ||
        null == actionEvent.getSource() ) {return null;}
    Object source = actionEvent.getSource();
    if( source instanceof AbstractButton )
    {
      return new Boolean( ( (AbstractButton) source).isSelected() );
    }
    else if( source instanceof JFormattedTextField )
    {
      return ( (JFormattedTextField) source).getValue();
    }
    return null;
  }
  
  /** 
   * Checks the ActionEvent References of the source, Value of a JCheckbox or other AbstractButton,
   * or Value of a JFormattedTextField, if someone matches, then sets that value in the Rules
   * PropertyCache. 
   *  
   *  
   * @param actionEvent An ActionEvent
   */
  protected void updateValue( ActionEvent actionEvent )
  {
    if( debugLevel >= 30 )
    { System.out.println( "UpdateTableRule.updateValue"); }
    if( null == rule        ||
        null == actionEvent ||
        null == actionEvent.getActionCommand() ) {return;}
    
    DynamicPropertyCache propertyCache = rule.getPropertyCache();
    Object value              = valueFromSource( actionEvent );
    if( null == value ||
        null == propertyCache ) { return; }
    
    // The action command is the key into the rule's property cache. An unknown key writes nothing,
    // but the popup hiding below still runs.
    String key = actionEvent.getActionCommand();
    DynamicProperty dynamicProperty = propertyCache.get( key );
    if( debugLevel >= 30 )
    { 
      System.out.println( "   dynamicProperty= " + dynamicProperty ); 
      System.out.println( "   value= " + value );
      System.out.println( "   key=   " + key );
    }
    if( null != dynamicProperty )
    { 
      dynamicProperty.setValue( value );
      if( debugLevel >= 30 )
      {
      System.out.println( "   After calling: "+
                          "dynamicProperty.setValue(  ) " ); 
      System.out.println( "   dynamicProperty= " + dynamicProperty );
      }
    }
    Object source = actionEvent.getSource();
    // Once a value has been read, hides the popup menu that holds the field. The field may sit
    // directly in the popup, or inside a TextFieldDynamicProperty that sits in the popup.
    if( source instanceof TextFieldDynamicProperty )
    {
      TextFieldDynamicProperty menuElement = ( TextFieldDynamicProperty ) source;
      Container parent = menuElement.getParent();
      if( parent instanceof JPopupMenu )
      {
        parent.setVisible( false );
      }
    }
    
    // todo: Is this the right place to turn the Component visibility off??????
    //       Or put in a Rule???
    if( source instanceof JFormattedTextField )
    {
      JFormattedTextField textField = ( JFormattedTextField ) source;
      Container panel = textField.getParent();
      if( panel instanceof JPopupMenu )
      {
        panel.setVisible( false );
      }
      else if( panel instanceof TextFieldDynamicProperty )
      {
        Container parent = panel.getParent();
        if( parent instanceof JPopupMenu )
        {
          parent.setVisible( false );
        }
        
      }
    } 
  }
  
  public void actionPerformed( ActionEvent actionEvent )
  {

    if( debugLevel >= 30 )
    {
      System.out.println( "UpdateTableRule.actionPerformed:  " );
      System.out.println( "   identKey: " + identKey );
      if( null != actionEvent )
      { System.out.println( "   actionCommand: " + actionEvent.getActionCommand() ); }
      else
      { System.out.println( "   actionEvent is null" ); }
    }

    if( null == rule )
    {return;}
    // Only these four update rule types get the source value written into their property cache
    // before the rule runs. Other rules see just the event.
    if( ( rule instanceof StableUpdateRule )    ||
        ( rule instanceof StableUpdateRuleSet ) || 
        ( rule instanceof TransientUpdateRule ) || 
        ( rule instanceof TransientUpdateRuleSet ) )
    {
      updateValue( actionEvent );
    }
    // Reached whenever a rule is set, even with a null event or when updateValue wrote nothing.
    rule.actionPerformed( actionEvent );
    
    
    // After the rule runs, refreshes the displayed component through the managed column. It passes
    // the source of the rule's target event, or null when there is none.
    if( null != managedColumn && 
        null != displayComponent )
    {
      Object source = null;
      ActionEvent targetActionEvent = rule.getTargetActionEvent();
      if( null != targetActionEvent )
      { source = targetActionEvent.getSource(); }
      if( debugLevel > 30 )
      {
        System.out.println( "UpdateTableRule.actionPerformed");
        System.out.println( "   calling managedColumn.updateComponent()");
        System.out.println( "   identKey: " + identKey );
        System.out.println( "   managedColumn is a " +       
                            ObjectFactory.className( managedColumn )  );
      }
      managedColumn.updateComponent( displayComponent, source );
    }
  }

  /**
   * Sets the Rule to call when this actionPerformed( ) is called
   *
   * @param value A Rule
   */
  public void setRule( Rule value )
  { rule = value; }
  /**
   * Rule to call when this actionPerformed( ) is called
   *
   * @return A Rule
   */
  public Rule getRule()
  { return rule; }

  /**
   * Sets the Component that activated this actionPerformed( )
   *
   * @param value A Component
   */
  public void setDisplayComponent( Component value )
  { displayComponent = value; }
  /**
   * The Component that activated this actionPerformed( )
   *
   * @return A Component
   */
  public Component getDisplayComponent()
  { return displayComponent; }
  
  public void setManagedColumn( ColumnValue value )
  {managedColumn = value;}

  public ColumnValue getManagedColumn()
  {return managedColumn;}

  public void setIdentKey( String value )
  {identKey = value;}

  public String getIdentKey()
  {return identKey;}

  public int getDebugLevel()
  {return debugLevel;}

  public void setDebugLevel( int value )
  {debugLevel = value;}

}
