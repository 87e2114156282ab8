/*
 * Swing action that hands the point in a table's selected row to a peak-linking step. valueChanged
 * takes the anchor row from a ListSelectionModel event and enables the action only while the
 * selection is non-empty. actionPerformed then gets the table from symColumn for peakPick and
 * reads that row's ExtremaPoint. It passes the point to the AddPeakLink for the point's project
 * name. Any missing piece along this path ends the call quietly, so both setters must be called
 * before the action can do anything.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.table.SymmetryColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.actions.AddPeakLink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PeakPickSymmetry extends AbstractAction implements javax.swing.Action, ListSelectionListener, WithDebugLevel
{
	protected SymmetryColumnValue symColumn = null;
	protected PeakPick peakPick = null;

	protected ListSelectionModel selectionModel = null;
	/**
	 * -1 means no usable selection; valueChanged resets it to -1 before re-reading the event.
	 */
	protected int rowSelected = -1;

	/**
	 * At 30 or more, both handlers print trace lines; at 40 or more, the level is also passed on
	 * to the AddPeakLink.
	 */
	protected int debugLevel = 0;

	public PeakPickSymmetry()
	{
		super();
		// Starts disabled, because no row is selected until valueChanged reports one.
		setEnabled(false);
		return;
	}

	public PeakPickSymmetry(String name)
	{
		super(name);
		setEnabled(false);
		return;
	}

	/**
	 * Returns a copy of this action with the symmetry column and selection model cleared.
	 */
	@Override
	public Object clone()
	{
		try
		{
			// The copy keeps peakPick, rowSelected, debugLevel and the enabled state, so it can
			// fire on the old row once a new symColumn is set.
			PeakPickSymmetry ditto = (PeakPickSymmetry)super.clone();
			ditto.symColumn = null;
			ditto.selectionModel = null;

			return ditto;
		}
		catch (CloneNotSupportedException e)
		{
			// since we implement Cloneable, this should never happen
			throw new InternalError();
		}
	}

	public void setSymColumn(SymmetryColumnValue symColumn)
	{
		this.symColumn = symColumn;
	}

	public SymmetryColumnValue getSymColumn()
	{
		return this.symColumn;
	}

	public void setPeakPick(PeakPick peakPick)
	{
		this.peakPick = peakPick;
	}

	public PeakPick getPeakPick()
	{
		return this.peakPick;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (debugLevel >= 30)
		{
			System.out.println("PeakPickSymmetry.actionPerformed:");
			System.out.println("   this:      "+this);
			System.out.println("   symColumn: "+ObjectFactory.className(symColumn));
			System.out.println("   peakPick is a    "+ObjectFactory.className(peakPick));
			System.out.println("   rowSelected      "+rowSelected);
		}

		if (rowSelected < 0)
			return;

		if (null == symColumn)
			return;

		if (null == peakPick)
			return;

		JTable jTable = symColumn.getJTable(peakPick);
		if (null == jTable)
			return;

		if (0 == jTable.getRowCount())
			return;

		if (0 == jTable.getColumnCount())
			return;

		// The model must be a ListTableModel; any other model type throws ClassCastException here.
		ListTableModel tableModel = (ListTableModel)jTable.getModel();
		if (null == tableModel)
			return;

		// The index comes from whichever selection model last fired, so it is checked against this
		// table's row count before use.
		if (rowSelected >= tableModel.getRowCount())
			return;

		ExtremaPoint selExtrema = (ExtremaPoint)tableModel.getValueAtRow(rowSelected);
		if (null == selExtrema)
			return;


		String extremaProjectName = selExtrema.getProjectName();

		// The link handler is looked up by the point's project name; if that project has none, the
		// action does nothing.
		AddPeakLink addPeakLink = symColumn.getAddPeakLink(extremaProjectName);
		if (null != addPeakLink)
		{
			if (debugLevel >= 40)
			{
				System.out.println("   Setting addPeakLink.setDebugLevel to 40");
				addPeakLink.setDebugLevel(debugLevel);
				System.out.println("   Calling addPeakLink..newPeakPick()");
			}

			addPeakLink.newPeakPick(selExtrema);
		}

		return;
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		rowSelected = -1;
		selectionModel = null;
		setEnabled(false);

		if (debugLevel >= 30)
		{
			System.out.println("PeakPickSymmetry.valueChanged");
			System.out.println("   this:      "+this);
			System.out.println("   source is a:      "+ObjectFactory.className(event.getSource()));
		}

		if (null == event)
			return;

		// Get selection model from event
		Object obj = event.getSource();
		if (null == obj)
			return;
		if (!(obj instanceof ListSelectionModel))
			return;

		selectionModel = (ListSelectionModel)obj;

		if (selectionModel.isSelectionEmpty())
			return;

		setEnabled(true);

		// Only the anchor row is used, so with several rows selected, only the most recently
		// anchored one is acted on.
		rowSelected = selectionModel.getAnchorSelectionIndex();

		return;
	}

	@Override
	public int getDebugLevel()
	{
		return debugLevel;
	}

	@Override
	public void setDebugLevel(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}
}
