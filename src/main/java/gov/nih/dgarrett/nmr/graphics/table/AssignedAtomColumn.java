/*
 * Column whose cells each hold a nested ComponentTable of the Shift entries assigned to the atoms
 * of one Moiety, looked up in the shift table by atom ID. createModelData builds the row list,
 * mapKey keys it by the moiety ID, and createLabelText writes a caption with the row count. After
 * the nested table is filled, updateColumnValues links each row's AtomID popup button to the peak
 * deviation component that the table's ShiftPeakDeviationTable column has cached for that row's
 * shift. The shift table must be set before rows are built for a Moiety.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel;
import gov.nih.dgarrett.jecand.graphics.table.ComponentTable;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class AssignedAtomColumn extends ListTableColumnValue implements ColumnValue, PropertyChangeListener {

	/**
	 * Source of shifts by atom ID. setShiftTable ignores null, so once set it cannot be cleared
	 * through that setter.
	 */
	protected ShiftTable shiftTable = null;

	public AssignedAtomColumn() {
		super();
		setValueClass(ComponentTable.class);
		setName("Atom-Table");
	}

	@Override
	protected void updateColumnValues(JComponent component, Object source) {
		if(debugLevel >= 30) {
			System.out.println("AssignedAtomColumn.updateColumnValues");
			System.out.println("   component is a " + ObjectFactory.className(component));
			System.out.println("   source is a    " + ObjectFactory.className(source));
		}
		if(null == component || null == source || !(component instanceof ComponentTable))
			return;
		ComponentTable jTable = (ComponentTable) component;
		ColumnValueTableModel tableModel = jTable.getDataModel();
		if(debugLevel >= 30) {
			System.out.println("   tableModel is a " + ObjectFactory.className(tableModel));
		}
		if(null == tableModel)
			return;
		ButtonPopupColumnValue atomIDColumnValue = null;
		ShiftPeakDeviationTable peakDeviationColumnValue = null;
		int columnCount = tableModel.getColumnCount();
		ColumnValue columnValue;
		// Columns are found by scanning: the AtomID column by name and popup type, the deviation
		// column by type alone. If several deviation columns exist, the last one wins.
		for(int i = 0; i < columnCount; i++) {
			columnValue = tableModel.getColumnValues(i);
			if(null != columnValue && "AtomID".equals(columnValue.getName())) {
				if(columnValue instanceof ButtonPopupColumnValue) {
					atomIDColumnValue = (ButtonPopupColumnValue) columnValue;
				}
			}
			if(null != columnValue) {
				if(columnValue instanceof ShiftPeakDeviationTable) {
					peakDeviationColumnValue = (ShiftPeakDeviationTable) columnValue;
				}
			}
		}
		if(debugLevel >= 30) {
			System.out.println("   atomIDColumnValue is a " + ObjectFactory.className(atomIDColumnValue));
			System.out.println("   peakDeviationColumnValue is a    " + ObjectFactory.className(peakDeviationColumnValue));
		}
		// Unless both columns are present, no row is linked.
		if(null == atomIDColumnValue || null == peakDeviationColumnValue)
			return;
		JComponent peakDevComponent = null;
		ButtonPopup buttonPopup = null;
		Shift shift;
		int atomIDColumn = atomIDColumnValue.getColumnIndex();
		int rowCount = jTable.getRowCount();
		for(int i = 0; i < rowCount; i++) {
			// Each AtomID cell must be a ButtonPopup and each row object a Shift, or the casts
			// fail. The deviation component cached for that shift is handed to the popup column to
			// display.
			buttonPopup = (ButtonPopup) jTable.getComponentAt(i, atomIDColumn);
			shift = (Shift) tableModel.getValueAtRow(i);
			peakDevComponent = peakDeviationColumnValue.getCachedComponent(shift);
			atomIDColumnValue.updateDisplayComponent(buttonPopup, peakDevComponent);
		}
	}

	@Override
	protected void updateSelectionModel(JComponent component, Object source) {
	}

	@Override
	protected List<Shift> createModelData(Object source) {
		if(debugLevel >= 30) {
			System.out.println("AssignedAtomColumn.createModelData:  For " + mapKey(source));
		}
		// Any non-Moiety source, including null, gives an empty list, so the nested table shows no
		// rows.
		if(null == source || !(source instanceof Moiety)) {
			if(debugLevel >= 30) {
				System.out.println("   Returning Empty ArrayList");
				System.out.println("   source is a " + ObjectFactory.className(source));
			}
			return new ArrayList<Shift>(0);
		}
		getKey(source);
		List<Shift> atomList = new LinkedList<Shift>();
		Moiety moiety = (Moiety) source;
		Atom atom;
		Shift shift;
		Iterator<Atom> iter = ((Moiety) source).iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			// Atoms without a shift entry are left out, so the row count is the number of assigned
			// atoms, not the number of atoms in the moiety.
			shift = shiftTable.getShift(atom.getId());
			if(null != shift)
				atomList.add(shift);
		}

		if(debugLevel >= 30) {
			System.out.println("   From Moiety: ");
			System.out.println("   atomList is a      " + ObjectFactory.className(atomList));
			if(null != atomList) {
				System.out.println("   atomList.size() " + atomList.size());
			}
		}
		return atomList;
	}

	@Override
	protected String createLabelText(List data, Object source) {
		StringBuffer sBuff = new StringBuffer();
		// Example: three shifts give " 3 Assigned Atom for Moiety ", while null or empty data
		// gives the no-atom text.
		if(null == data || 0 == data.size())
			sBuff.append(" No Assigned Atom Found for Moiety ");
		else
			sBuff.append(" " + data.size() + " Assigned Atom for Moiety ");
		return sBuff.toString();
	}

	@Override
	protected String mapKey(Object source) {
		if(null != source && source instanceof Moiety) {
			Moiety moiety = (Moiety) source;
			// Each moiety's nested data is keyed by its numeric ID as a string; other sources get
			// a null key.
			return Long.toString(moiety.getId());
		}
		return null;
	}

	@Override
	protected String getKey(Object source) {
		// Every source shares the key "all", unlike the per-moiety map key.
		return "all";
	}

	@Override
	public void propertyChange(PropertyChangeEvent propEvent) {
	}

	public void setShiftTable(ShiftTable value) {
		if(null == value)
			return;
		shiftTable = value;
	}

	public ShiftTable getShiftTable() {
		return shiftTable;
	}

}
