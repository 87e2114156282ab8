/*
 * Button row whose cells are JMenuItems paired with a DefaultItemButtonModel, both supplied
 * through the newButton and newButtonModel factory methods.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.DefaultItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

public class MenuItemRow 
      extends AbstractButtonPlotRow
      implements TablePlotRow
{
   public MenuItemRow()
   {
      this((TablePlotPanel)null);
   }

   public MenuItemRow( TablePlotPanel myParent )
   {
      setParent( myParent );
   }

   /**
    * Returns a new JMenuItem on each call, so nothing is shared between calls.
    */
   protected AbstractButton newButton()
   {
      return ( (AbstractButton)( new JMenuItem() ) );
   }

   protected ItemButtonModel<ColumnRange<AbstractButton,ColumnRange>>
         newButtonModel()
   {
      return ( new DefaultItemButtonModel<>() );
   }
}
