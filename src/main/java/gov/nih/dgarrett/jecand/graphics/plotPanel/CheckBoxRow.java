/*
 * Checkbox row: AbstractButtonPlotRow.createGuiBox calls both factories once per column range,
 * giving each range a JCheckBox whose ToggleItemButtonModel holds that range.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ToggleItemButtonModel;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class CheckBoxRow extends AbstractButtonPlotRow implements TablePlotRow {

	public CheckBoxRow() { this((TablePlotPanel)null); }

	public CheckBoxRow(TablePlotPanel myParent) {
		// The super constructor leaves the parent null, so it is set here.
		super();
		setParent(myParent);
	}

	protected AbstractButton newButton() {return new JCheckBox();}
	protected ItemButtonModel<ColumnRange<AbstractButton, ColumnRange>> newButtonModel() {return new ToggleItemButtonModel<ColumnRange<AbstractButton, ColumnRange>>();}

}
