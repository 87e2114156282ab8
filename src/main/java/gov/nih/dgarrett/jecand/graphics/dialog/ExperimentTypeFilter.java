/*
 * Builds a horizontal toolbar row that holds a title label and Clear and Reset Defaults buttons,
 * and attaches it to a TypedPropertyPanel. The constructor installs default actions that call
 * clearAllFilters and resetAllFilters, and registers the toolbar as the panel's top component.
 * buildPanel then lays out the row between separator components and adds the toolbar to that
 * panel.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/** A toolbar, a TypedPropertyToolBar, with buttons to clear the experiment type filters and to reset them
 *  to their defaults.
 */
public class ExperimentTypeFilter extends TypedPropertyToolBar implements PropertyChangeListener, ItemListener {
   protected JLabel nameLabel = new JLabel("Experiment Type Filters");
   protected JButton clearButton = new JButton("Clear");
   protected Action clearAction = null;
   protected JButton resetButton = new JButton("Reset Defaults");
   protected Action resetAction = null;

   public ExperimentTypeFilter()
   {
      this( (TypedPropertyPanel) null );
   }

   public ExperimentTypeFilter( TypedPropertyPanel propertyPanel )
   {
      super(JToolBar.HORIZONTAL, propertyPanel);
      // setAction takes the button text from the action's name, so these names become the button
      // labels.
      setClearAction(new DefaultClearAction("Clear"));
      setResetAction(new DefaultResetAction("Reset Defaults"));

      separatorFirst = false;
      setSeparator( new JSeparator( JToolBar.HORIZONTAL) ); 
      if( null != propertyPanel )
      {
         // Becoming the top component changes how the panel sizes its list; ExperimentTypePanel,
         // for example, then uses expTypeLines instead of twice that value.
         propertyPanel.setTopComponent( this ); 
      }
   }

   public void buildPanel()
   {
      // Clears earlier children so that repeated calls do not duplicate the row.
      removeAll();

      this.addSeparatorComponent(true);
      int horizontalOffset = 4;
      Dimension labelSize = new Dimension(200, 16);
      // Uses the panel's spacing when there is a panel, else 4 pixels, which puts 24 pixels after
      // the label and 8 between the buttons.
      if( null != propertyPanel )
      {
         horizontalOffset = propertyPanel.getHorizontalOffset();
      }

      Box aBox = Box.createHorizontalBox();
      nameLabel.setMinimumSize(labelSize);
      nameLabel.setMaximumSize(labelSize);
      nameLabel.setPreferredSize(labelSize);
      aBox.add( nameLabel );
      aBox.add( Box.createHorizontalStrut( 6*horizontalOffset ) );

      aBox.add( clearButton);
      aBox.add( Box.createHorizontalStrut( 2*horizontalOffset ) );
      aBox.add( resetButton);
      this.add( aBox );

      this.add( Box.createVerticalStrut( 2 ) );

      if( null != propertyPanel )
      {
         // Adds the toolbar to its own panel each time it is built.
         propertyPanel.add( this );
      }
      this.addSeparatorComponent(false);
   }
   
   public void setNameLabelText( String value )
   {
      nameLabel.setText(value);
   }

   public String getNameLabelText() { return nameLabel.getText(); }

   /**
    * Setting the text does not rename the action; a later setClearAction replaces the text with
    * the action's name.
    */
   public void setClearButtonText( String value )
   {
      clearButton.setText(value);
   }

   public String getClearButtonText() { return clearButton.getText(); }
   
   /**
    * A null action is stored, but the button keeps its current action.
    */
   public void setClearAction( Action value )
   {
      clearAction = value;
      if( null != clearAction )
      {
         clearButton.setAction(clearAction);
      }
   }

   public Action getClearAction() {  return clearAction;  }

   public void setResetButtonText( String value )
   {
      resetButton.setText(value);
   }

   public String getResetButtonText() { return resetButton.getText(); }

   public void setResetAction( Action value )
   {
      resetAction = value;
      if( null != resetAction )
      {
         resetButton.setAction(resetAction);
      }
   }

   public Action getResetAction() {  return resetAction;  }

   public void clearAllFilters()
   {
   }

   public void resetAllFilters()
   {
   }

   /**
    * As an inner class it calls the enclosing filter's clearAllFilters, so a subclass that
    * overrides that method changes what the button does.
    */
   public class DefaultClearAction extends AbstractAction
   {
      public DefaultClearAction() { super(); }
      public DefaultClearAction( String name ) { super(name); }

      public void actionPerformed( ActionEvent actionEvent )
      {
         clearAllFilters();
      }
   }

   public class DefaultResetAction extends AbstractAction
   {
      public DefaultResetAction() { super(); }
      public DefaultResetAction( String name ) { super(name); }

      public void actionPerformed( ActionEvent actionEvent )
      {
         resetAllFilters();
      }
   }

   protected void updateEnabled()
   {
   }

   public void itemStateChanged(ItemEvent itemEvent)
   {
      // Ignores null events, a missing panel and deselection.
      if( null == itemEvent || null == propertyPanel || ItemEvent.DESELECTED == itemEvent.getStateChange() )
      {
         return;
      }  

      Object sourceObj = itemEvent.getSource();
      
      if( sourceObj == clearButton )
      {
      }
      else
      {
         return;
      }

   }

   public void propertyChange(PropertyChangeEvent propEvent)
   {}

}
