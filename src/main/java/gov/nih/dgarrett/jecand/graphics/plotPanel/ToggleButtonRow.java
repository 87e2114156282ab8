/*
 * A plot row whose buttons are bold toggle buttons driven by a ToggleItemButtonModel. It only
 * overrides the two factory methods that AbstractButtonPlotRow calls to create its buttons and
 * button model.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.ItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.ToggleItemButtonModel;
import gov.nih.dgarrett.jecand.graphics.choices.BoldToggleButton;

import javax.swing.AbstractButton;

public class ToggleButtonRow extends AbstractButtonPlotRow implements TablePlotRow
	{
	public ToggleButtonRow()
		{
		// Creates a row with no parent panel yet; addRows or setParent attaches it later.
		this((TablePlotPanel) null);
		}
	public ToggleButtonRow(TablePlotPanel myParent)
		{
		super();
		setParent(myParent);
		}
	
	@Override
	protected AbstractButton newButton()
		{
		return(new BoldToggleButton());
		}
	@Override
	protected ItemButtonModel<ColumnRange<AbstractButton, ColumnRange>> newButtonModel()
		{
		return(new ToggleItemButtonModel<ColumnRange<AbstractButton, ColumnRange>>());
		}
	}
