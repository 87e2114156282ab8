/*
 * Adds header options to a table plot row: placement at the top, whether to show column ID numbers
 * and labels, and their stacking order.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

public interface TablePlotHeader 
      extends TablePlotRow
{
   public void setAtTop( boolean value );

   public boolean isAtTop();

   public void setShowID( boolean value );

   public boolean isShowID();

   public void setShowColumnLabel( boolean value );

   public boolean isShowColumnLabel();

   public void setIdAboveLabel( boolean value );

   public boolean isIdAboveLabel();
}
