/*
 * Button row whose cells are JRadioButtons paired with a ToggleItemButtonModel, both supplied
 * through the newButton and newButtonModel factory methods.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ToggleItemButtonModel;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

public class RadioButtonRow 
      extends AbstractButtonPlotRow
      implements TablePlotRow
{
   public RadioButtonRow()
   {
      this((TablePlotPanel)null);
   }

   public RadioButtonRow( TablePlotPanel myParent )
   {
      setParent( myParent );
   }

   protected AbstractButton newButton()
   {
      return ( (AbstractButton)( new JRadioButton() ) );
   }

   protected ItemButtonModel<ColumnRange<AbstractButton,ColumnRange>>
         newButtonModel()
   {
      // Uses the toggle model here, not the default model that MenuItemRow returns.
      return ( new ToggleItemButtonModel<>() );
   }
}
