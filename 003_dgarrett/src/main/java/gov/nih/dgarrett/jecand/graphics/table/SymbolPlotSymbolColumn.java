/*
 * A table column whose cell is a ButtonPopup showing a SymbolPlot's symbol as its icon instead of
 * text. All plots share one popup menu keyed "all". updateMenuChoices attaches the default action
 * only to menu buttons that have none, and points ToggleDrawSymbolPlot actions at the plot by
 * using its key as the action command. updateComponent sets the icon after the superclass update.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.actions.ToggleDrawSymbolPlot;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/**
    * This class returns a <code>ButtonPopup</code> that mirrors a JMenrItem,
	 * or <code>JCheckBoxMenuItem</code>
	 * whithin the defaultMenuBar.
    * 
    *
    */
public class SymbolPlotSymbolColumn extends ButtonPopupColumnValue implements ColumnValue, Cloneable {
   /** All plots share the same menu key.
    *  
    **/
	protected String getKey(Object source) {
        return "all";
    }
    
	/** Update ButtonPopup Menu button with values from newMenuComp.
	 * 
	 **/
	protected void updateMenuChoices(JComponent newMenuComp, 
		JComponent defMenuComp, ButtonPopup buttonPopup,
		ColumnValue managedColumn, Object source) {
		if (null == newMenuComp || null == defMenuComp || null == source) return;
		if (!(source instanceof SymbolPlot)
			|| !(newMenuComp instanceof AbstractButton) 
			|| !(defMenuComp instanceof AbstractButton)) return;
		SymbolPlot symbolPlot = (SymbolPlot)source;
        Object key = symbolPlot.getKey();
        symbolPlot.getSymbol();
		if (null == key || !((key instanceof Long) || key instanceof String )) return;
		Action action = ((AbstractButton)defMenuComp).getAction();
		if (null == action) return;
		AbstractButton button = ((AbstractButton)newMenuComp);
		// The shared default action itself is attached, not a copy, and only once. The current
		// text is saved because setAction would replace it with the action's name.
		if (null == button.getAction()) {
            String curText = button.getText();
			button.setAction(action);
            button.setText(curText);
        }
        if (action instanceof ToggleDrawSymbolPlot) {
            // The key is passed as text, so a Long key 42 becomes the command "42".
            button.setActionCommand(key.toString());
        }

	}

	public Object getValue(Object source) {
		// Returns the plot itself so updateComponent can read its symbol; any other source yields
		// noValue.
		if (null == source || !(source instanceof SymbolPlot)) return noValue;

		return source;
	}

	protected void createDefaultButtonFace() {
    	super.createDefaultButtonFace();
        // Text updates are turned off and the true and false texts cleared, so the cell shows only
        // the symbol icon.
        buttonFace.setUpdateText(false);
    	buttonFace.setTrueText(null);
    	buttonFace.setFalseText(null);
	}
    
    public void updateComponent(ButtonPopup buttonPopup, Object source) {
    	if (null == buttonPopup || null == source 
    		|| !(source instanceof SymbolPlot)) return;
		super.updateComponent(buttonPopup, source);
    	SymbolPlot symbolPlot = (SymbolPlot)source;
		Symbol symbol = symbolPlot.getSymbol();
		// With no symbol, the icon set by the superclass update is left unchanged.
		if (null == symbol) return;
        buttonPopup.setIcon(symbol);
    }
}
