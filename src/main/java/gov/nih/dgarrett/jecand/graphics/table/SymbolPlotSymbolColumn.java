/*
 * Shows a symbol plot's Symbol as the icon of a popup button. The dataModel must be a
 * SymbolTableModel, and every lookup goes through getSymbolPlot with the source and this column's
 * groupID. getValue returns that plot. updateComponent accepts either a plot or a raw key, then
 * reads the icon from the plot the model returns. updateMenuChoices gives a menu choice the
 * default action, and for a toggle action it sets the command to the plot key and passes the group
 * id on.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.actions.ToggleDrawSymbolPlotByExpValue;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public class SymbolPlotSymbolColumn extends ButtonPopupColumnValue implements
		ColumnValue, Cloneable
{
	/**
	 * Sent with every plot lookup, so it must be set through setGroupID before the column is used.
	 */
	protected int groupID = -1;
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue#getKey(
	 * java.lang.Object)
	 */
	@Override
	protected String getKey(Object source)
	{
		return "all";
	}

	/**
	 * Gives the new menu choice the default action and sets its command to
	 * the key of the plot
	 * 
	 * @param newMenuComp
	 * @param defMenuComp
	 * @param buttonPopup
	 * @param columnValue
	 * @param source
	 */
	@Override
	protected void updateMenuChoices(JComponent newMenuComp,
			JComponent defMenuComp, ButtonPopup buttonPopup,
			ColumnValue columnValue, Object source)
	{
		if (   null == newMenuComp 
			|| null == defMenuComp 
			|| null == source
			|| null == dataModel
			|| !(dataModel instanceof SymbolTableModel)
			|| !(newMenuComp instanceof AbstractButton) 
			|| !(defMenuComp instanceof AbstractButton))
			return;
		SymbolTableModel symbolModel = (SymbolTableModel) dataModel;

		SymbolPlot symbolPlot = symbolModel.getSymbolPlot(source, groupID);
		Object key = symbolPlot.getKey();
		Symbol symbol = symbolPlot.getSymbol();
		// Only Long or String plot keys are accepted.
		if ( null == key || !(key instanceof Long || key instanceof String))
			return;

		AbstractButton defButton = (AbstractButton) defMenuComp;
		Action action = defButton.getAction();
		if(null == action)
		{
			return;
		}
		AbstractButton button = (AbstractButton) newMenuComp;
		// The default action is shared rather than cloned, and it is assigned only when the choice
		// has none yet. The current text is kept because setAction replaces it.
		if(null == button.getAction())
		{
			String curText = button.getText();
			button.setAction(action);
			button.setText(curText);
		}
		if(action instanceof ToggleDrawSymbolPlotByExpValue)
		{
			// The command is the key's string form, for example 7L becomes "7"; because the action
			// is shared, it keeps the groupID from the most recent call.
			button.setActionCommand(key.toString());
			((ToggleDrawSymbolPlotByExpValue)(action)).setGroupID(groupID);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue#getValue(java.lang
	 * .Object)
	 */
	@Override
	public Object getValue(Object source)
	{
		// Without a SymbolTableModel, the value is noValue instead of a plot.
		if (null == source || null == dataModel || !(dataModel instanceof SymbolTableModel))
			return noValue;
		SymbolTableModel symbolModel = (SymbolTableModel) dataModel;
		SymbolPlot symbolPlot = symbolModel.getSymbolPlot(source, groupID);

		return (symbolPlot);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue#createDefaultButtonFace
	 * ()
	 */
	@Override
	protected void createDefaultButtonFace()
	{
		super.createDefaultButtonFace();
		// Text updates on the face are turned off, and its true and false texts are cleared.
		buttonFace.setUpdateText(false);
		buttonFace.setTrueText(null);
		buttonFace.setFalseText(null);
	}

	/**
	 * Updates the button icon to match the plot symbol
	 * 
	 * @param buttonPopup
	 * @param source
	 */
	@Override
	public void updateComponent(ButtonPopup buttonPopup, Object source)
	{
		if (   null == buttonPopup 
			|| null == source 
			|| null == dataModel
			|| !(dataModel instanceof SymbolTableModel ))
			return;

		Object key = null;
		// A plot is reduced to its key; a Long, String or Integer source is used directly as the
		// key, and any other type ends the update.
		if (source instanceof SymbolPlot)
		{
			key = ((SymbolPlot) source).getKey();
		} else
			if ( source instanceof Long || source instanceof String || source instanceof Integer)
				key = source;

		if ( null == key)
				return;

		// The superclass receives the key, not the original plot.
		super.updateComponent(buttonPopup, key);

		SymbolTableModel symbolModel = (SymbolTableModel) dataModel;
		// The plot is fetched again by key and groupID, so the icon comes from the model's plot
		// for this group.
		SymbolPlot symbolPlot = symbolModel.getSymbolPlot(key, groupID);
		Symbol symbol = symbolPlot.getSymbol();
		// A plot with no symbol leaves the icon unchanged.
		if(null == symbol )
			return;
		
		buttonPopup.setIcon(symbol);
	}

	public void setGroupID(int value)
	{
		groupID = value;
	}
	
	public int getGroupID()
	{
		return(groupID);
	}
}
