/*
 * Push-button row: AbstractButtonPlotRow.createGuiBox calls both factories once per column range,
 * giving each range a JButton whose DefaultItemButtonModel holds that range.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.DefaultItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;

import javax.swing.AbstractButton;
import javax.swing.JButton;

public class ButtonPlotRow extends AbstractButtonPlotRow implements TablePlotRow {

	public ButtonPlotRow() { this((TablePlotPanel)null); }

	public ButtonPlotRow(TablePlotPanel myParent) {
		// The super constructor leaves the parent null, so it is set here.
		super();
		setParent(myParent);
	}

	protected AbstractButton newButton() {return new JButton();}
	protected ItemButtonModel<ColumnRange<AbstractButton, ColumnRange>> newButtonModel() {return new DefaultItemButtonModel<ColumnRange<AbstractButton, ColumnRange>>();}

}
