package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValueTableModel;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Single-row selection model that mirrors the selected row of tableModel into the symmetry field;
 * every selection-changing override calls updateSymmetry after the superclass call.
 */
public class SymmetryCanvasSelection
extends DefaultListSelectionModel
implements ListSelectionModel, WithDebugLevel {
	
	//  The peakPick this selection belongs to
	protected PeakPick peakPick = null;
	protected ExtremaPoint symmetry = null;
	protected ColumnValueTableModel tableModel = null;


	/**
	 * At 30 or above, each override prints a trace tagged with peakKey(); the default of 0 prints
	 * nothing.
	 */
	protected int debugLevel = 0;



	public SymmetryCanvasSelection () {
		//  Single element selections only
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}






	//  Maintain the current symmetry to reflect a row in the tableModel
	protected void updateSymmetry() {
		// Without a table model no row can be read, so symmetry is left as it was.
		if (null == this.tableModel) return;
		ExtremaPoint newSymmetry = null;

		// An empty selection leaves newSymmetry null, so the symmetry is cleared below.
		if (!this.isSelectionEmpty()) {
			//  Possible row
			int row = this.getMinSelectionIndex();
			int size = this.tableModel.getRowCount();
			if (-1 == row) {
				// The scan stops at the first selected index because -1==row is part of the loop
				// test.
				for (int i=0; -1==row && i<size; ++i) {
					if (this.isSelectedIndex(i)) {row = i;}
				}
			}
			// Guards getValueAtRow against an index outside the model's current rows.
			if ((row >= 0) && (row < size)) {
				//  Should select the symmetry at row index "row"
				newSymmetry = (ExtremaPoint) this.tableModel.getValueAtRow(row);
			}
		}

		//  Store the new symmetry when it differs from the current one
		if ((newSymmetry != this.symmetry) && ((null == newSymmetry) || !newSymmetry.equals((Object) this.symmetry))) {
			// The identity test covers the case where both are null; equals is only reached with a
			// non-null newSymmetry, and equals(Object) answers false for a null current symmetry.
			this.setSymmetry(newSymmetry);
		}
		return;
	}






	/*
	 *  Distingush which SymmetryCanvasSelection a print statement
	 *  comes from
	 * 
	 */
	public String peakKey() {
		// A placeholder keeps debug traces printable after clear() has dropped the peak.
		if (null == this.peakPick) {return "null PeakPick";}
		// Same "project_ID" form as SymmetryColumnValue.mapKey, so traces can be matched to table
		// components.
		return this.peakPick.getProjectName() + "_" + this.peakPick.getID();
	}





	/* Number of selected rows */
	public int getSelectionSize() {
		// Counts selected indices between min and max, e.g. selected {2,5} scans 2..5 and returns
		// 2. An empty selection gives min and max of -1, so only index -1 is tested and the count
		// is 0.
		int count = 0;
		int start = this.getMinSelectionIndex();
		int end = 1 + this.getMaxSelectionIndex();
		for (int row=start; row<end; ++row) {
			if (this.isSelectedIndex(row)) {++count;}
		}
		return count;
	}






	public void setSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.setSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		// The superclass call comes first so updateSymmetry reads the new selection.
		super.setSelectionInterval(index0, index1);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	public void addSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.addSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.addSelectionInterval(index0, index1);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	public void removeSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.removeSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.removeSelectionInterval(index0, index1);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	public void setAnchorSelectionIndex(int index) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.setAnchorSelectionIndex: For " + this.peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.setAnchorSelectionIndex(index);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	public void setLeadSelectionIndex(int index) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.setLeadSelectionIndex: For " + this.peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.setLeadSelectionIndex(index);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	public void clearSelection() {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.clearSelection: For " + this.peakKey());
		}
		super.clearSelection();
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	/** Forget the peakPick and clear the selection */
	public void clear() {
		// The peak is dropped before clearing, so the clearSelection trace reports "null
		// PeakPick".
		this.setPeakPick((PeakPick)null);
		this.clearSelection();
	}


	/**
	 * Inserting rows shifts the selected index, so the symmetry is re-read from the shifted row.
	 */
	public void insertIndexInterval(int index, int length, boolean before) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.insertIndexInterval: For " + this.peakKey());
			System.out.println("   index: " + index + ";  length: " + length);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.insertIndexInterval(index, length, before);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}


	/**
	 * Removing rows can drop or shift the selected row, so the symmetry is re-read.
	 */
	public void removeIndexInterval(int index0, int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetryCanvasSelection.removeIndexInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.removeIndexInterval(index0, index1);
		//  Update the current symmetry if needed
		this.updateSymmetry();
	}




	/* --getter-setters------------------------------------------------------------ */


	/**
	 * @param value  the peakPick this selection belongs to
	 * 
	 */
	public void setPeakPick(PeakPick value) {
		this.peakPick = value;
	}
	/**
	 * @return  the peakPick this selection belongs to
	 * 
	 */
	public PeakPick getPeakPick() {
		return this.peakPick;
	}




	/**
	 * @param value  the currently selected symmetry
	 * 
	 */
	public void setSymmetry(ExtremaPoint value) {
		this.symmetry = value;
	}
	/**
	 * @return  the currently selected symmetry
	 * 
	 */
	public ExtremaPoint getSymmetry() {
		return this.symmetry;
	}






	/**
	 * @param value  table model whose rows hold the symmetries
	 * 
	 */
	public void setTableModel(ColumnValueTableModel value) {
		this.tableModel = value;
	}
	/**
	 * @return  table model whose rows hold the symmetries
	 * 
	 */
	public ColumnValueTableModel getTableModel() {
		return this.tableModel;
	}






	public int getDebugLevel() {
		return this.debugLevel;
	}
	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}






}
