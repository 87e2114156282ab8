/*
 * A Swing list selection model that keeps a table's selected rows and a PeakPick's chosen
 * assignment in step. Rows are matched purely by position: the n-th row of the pick's
 * auto-assignment table, for its current assigner, is list index n. The set, add, remove,
 * insert-index and remove-index overrides each update the base model first, then push the
 * selection into the pick through synchronizeSelection(true). setPeakPick goes the other way,
 * pulling the pick's assignment into the selection through synchronizeSelection(false). Debug
 * output to standard out is gated on debugLevel thresholds of 20, 30 and 50.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.WithSynchronize;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class PeakAssignSelection extends DefaultListSelectionModel
	implements ListSelectionModel, Cloneable, WithPeakPick, WithSynchronize, WithDebugLevel {

	// *** ATTRIBUTES return peakPick (PeakPick), setPeakPick
    protected PeakPick peakPick = null;

	// *** ATTRIBUTES return debugLevel (int), setDebugLevel
	protected int     debugLevel = 0;

	/**
	 * Rebuilds the selection from scratch, selecting each index whose row the pick reports as
	 * assigned. The work is wrapped in valueIsAdjusting so listeners can treat the rebuild as one
	 * change.
	 */
	protected void updateSelectedAssign(Table autoAssign)
	{
		// From assignment to list selection model

		setValueIsAdjusting(true);

		// The super calls here and below bypass this class's overrides. The addSelectionInterval
		// override calls synchronizeSelection(true), which would write a half-built selection back
		// into the pick.
		super.clearSelection();

		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.updateSelectedAssign:  " +
							   peakKey());
			int peakAssignSize = 0;
			Table peakAssign   = peakPick.getAssignment();
			if(null != peakAssign){
				peakAssignSize = peakAssign.size();
			}
			System.out.println("   peakAssignSize " + peakAssignSize);
		}

		// row is the list index for each row, counted only by autoAssign's iteration order.
		int row       = 0; // table row index value.
		Row assignRow = null;
		Iterator iter = autoAssign.iterator();
		while(iter.hasNext()){
			assignRow = (Row) iter.next();
			if(debugLevel >= 50){
				System.out.println("   row:           " + row);
				System.out.println("   in peakPick:   " +
								   peakPick.isAssigned(assignRow));
			}
			if(peakPick.isAssigned(assignRow)){
				super.addSelectionInterval(row, row);
			}
			row++;
		}

		setValueIsAdjusting(false);
	}

	/**
	 * Replaces the pick's assignment wholesale with a new table of the selected rows, so an empty
	 * selection gives an empty table, not null. For example, selection {0,2} over three rows gives
	 * a two-row table holding rows 0 and 2.
	 */
	protected void updatePeakAssign(Table autoAssign)
	{
		// From list selection to assignment

		ObjectTable assignTable = new ObjectTable();

		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.updatePeakAssign:  " +
							   peakKey());
			System.out.println("   getSelectionSize() " + getSelectionSize());
			System.out.println("   autoAssign.size()  " + autoAssign.size());
			System.out.println("   minIndex:          " + getMinSelectionIndex());
			System.out.println("   maxIndex:          " + getMaxSelectionIndex());
		}

		int row       = 0; // table row index value.
		Row assignRow = null;
		Iterator iter = autoAssign.iterator();
		while(iter.hasNext()){
			assignRow = (Row) iter.next();
			if(isSelectedIndex(row)){
				assignTable.add(assignRow);
				if(debugLevel >= 30){
					System.out.println("  Added row id: " + row);
				}
			}
			row++;
		}

		peakPick.setAssignment(assignTable);
	}

	/**
	 * Counts selected indices by scanning from the minimum to the maximum selected index. For
	 * selection {1,3} it scans 1 to 3 and returns 2. With nothing selected both ends are -1, so
	 * the loop checks only -1, finds it unselected and returns 0.
	 */
	public int getSelectionSize()
	{
		// Determine current size of the list selection model
		int count = 0;
		int start = getMinSelectionIndex();
		int end   = 1 + getMaxSelectionIndex();
		for(int row = start; row < end; row++){
			if(isSelectedIndex(row)){
				count++;
			}
		}
		return count;
	}

	/**
	 * With no pick, or a null or empty auto-assignment for the current assigner, it returns false
	 * and changes nothing. Otherwise it looks for a mismatch cheaply by size first, then row by
	 * row, and only then rewrites one side.
	 */
	public boolean synchronizeSelection(boolean updatePeakPick)
	{
		// Synchronize peakPick's selected assignment with this JTable.
		// If updatePeakPick is true, then update the pick's assignment,
		// otherwise, update the tables selection list.
		// Return true if the two don't agree

		if(null == peakPick){
			return false;
		}

		int       assignerIndx = peakPick.getAssignerIndx();
		Table autoAssign       = peakPick.getAutoAssignment(assignerIndx);

		if(debugLevel >= 20){
			System.out.println("PeakAssignSelection.synchronizeSelection: "
					+ "updatePeakPick is " + updatePeakPick);
			System.out.println("   For Peak "
					+ peakPick.getProjectName() + "_" + peakPick.getID());
			if(null == autoAssign){
				System.out.println("   autoAssign is null");
			}
			else{
				System.out.println("   autoAssign size " + autoAssign.size());
			}
		}

		// With no candidate rows there is no index mapping, so neither side is touched, even if a
		// stale selection remains.
		if(null == autoAssign || 0 == autoAssign.size()){
			return false;
		}

		int peakAssignSize = 0;
		Table peakAssign   = peakPick.getAssignment();
		if(null != peakAssign){
			peakAssignSize = peakAssign.size();
		}

		if(debugLevel >= 30){
			System.out.println("   peakAssignSize " + peakAssignSize);
			System.out.println("    selectionSize " + getSelectionSize());
		}

		int row       = 0; // row selection index value.
		Row assignRow = null;
		// Example: selection {0} against a pick assigned rows 0 and 1 gives sizes 1 and 2.
		// mustUpdate is then true and the row loop is skipped.
		boolean mustUpdate =
			(getSelectionSize() != peakAssignSize);

		Iterator iter = autoAssign.iterator();

		// Stops at the first index where the selection and the pick's assigned state disagree.
		while(iter.hasNext() && (!mustUpdate)){

			assignRow = (Row) iter.next();
			mustUpdate =
				(isSelectedIndex(row) != peakPick.isAssigned(assignRow));

			row++;
		}

		if(debugLevel >= 20){
			System.out.println("   mustUpdate     " + mustUpdate);
			System.out.println("   updatePeakPick " + updatePeakPick);
		}

		// The flag picks the direction: true rewrites the pick from the selection, false rewrites
		// the selection from the pick. The return value reports whether either was rewritten.
		if(mustUpdate){
			if(updatePeakPick){
				updatePeakAssign(autoAssign);
			}
			else{
				updateSelectedAssign(autoAssign);
			}
			if(debugLevel >= 30){
				peakAssignSize = 0;
				peakAssign   = peakPick.getAssignment();
				if(null != peakAssign){
					peakAssignSize = peakAssign.size();
				}
				System.out.println("PeakAssignSelection.synchronizeSelection: "
								   + "After calling update*Assign");
				System.out.println("   peakAssignSize " + peakAssignSize);
				System.out.println("    selectionSize " + getSelectionSize());
			}
		}
		return mustUpdate;
	}

	public String peakKey()
	{
		if(null == peakPick){
			return "null PeakPick";
		}
		return peakPick.getProjectName() + "_" + peakPick.getID();
	}

	/**
	 * Until a pick is set, the synchronizeSelection call returns false at once, so the base model
	 * behaves as usual.
	 */
	public void setSelectionInterval(int index0, int index1)
	{
		// Set A LIST selection interval between index0 and index1 inclusive
		if(debugLevel >= 30){
			System.out.println(
				"PeakAssignSelection.setSelectionInterval: For " + peakKey());
			System.out.println("   index0: " + index0 +
								   ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " +
							   getValueIsAdjusting());
		}
		super.setSelectionInterval(index0, index1);
		synchronizeSelection(true);	// Update PeakPick
	}

	public void addSelectionInterval(int index0, int index1)
	{
		// Add a selection interval between index0 and index1 inclusive
		if(debugLevel >= 30){
			System.out.println(
				"PeakAssignSelection.addSelectionInterval: For " + peakKey());
			System.out.println("   index0: " + index0 +
							";  index1: " + index1);
			System.out.println("   valueIsAdjusting is "
					+ getValueIsAdjusting());
		}
		super.addSelectionInterval(index0, index1);
		synchronizeSelection(true);	// Update PeakPick
	}

	public void removeSelectionInterval(int index0, int index1)
	{
		// Remove a selection interval between index0 and index1 inclusive
		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.removeSelectionInterval: "
							   + "For " + peakKey());
			System.out.println("   index0: " + index0 +
							   ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is "
									+ getValueIsAdjusting());
		}
		super.removeSelectionInterval(index0, index1);
		synchronizeSelection(true);	// Update PeakPick
	}

	/**
	 * Only logs and delegates; unlike the interval overrides it makes no call to
	 * synchronizeSelection.
	 */
	public void setAnchorSelectionIndex(int index)
	{
		// Applications should not need to call this
		if(debugLevel >= 30){
			System.out.println(
				"PeakAssignSelection.setAnchorSelectionIndex: For "
				+ peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is "
									+ getValueIsAdjusting());
		}
		super.setAnchorSelectionIndex(index);
	}

	public void setLeadSelectionIndex(int index)
	{
		// Applications should not need to call this
		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.setLeadSelectionIndex: "
							   + "For " + peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is " + getValueIsAdjusting());
		}
		super.setLeadSelectionIndex(index);
	}

	/**
	 * Makes no call to synchronizeSelection, so clearing through here leaves the pick's assignment
	 * as it was until the next synchronization.
	 */
	public void clearSelection()
	{
		// Clear the selection
		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.clearSelection: For " + peakKey());
		}
		super.clearSelection();
	}

	/**
	 * The pick is dropped first, so setPeakPick's synchronization returns early. The selection is
	 * then cleared without rewriting the former pick's assignment.
	 */
	public void clear()
	{
		// Clear the selection AND peakPick.
		setPeakPick((PeakPick) null);
		clearSelection();
	}

	/**
	 * After the base model shifts its selected indices for the inserted rows, the shifted
	 * selection is pushed into the pick.
	 */
	public void insertIndexInterval(int index, int length, boolean before)
	{
		// Insert a list selection interval
		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.insertIndexInterval: "
							   + "For " + peakKey());
			System.out.println("   index: " + index +
							   ";  length: " + length);
			System.out.println("   valueIsAdjusting is "
							   + getValueIsAdjusting());
		}
		super.insertIndexInterval(index, length, before);
		synchronizeSelection(true);	// Update PeakPick
	}

	public void removeIndexInterval(int index0, int index1)
	{
		// Remove a list selection interval
		if(debugLevel >= 30){
			System.out.println("PeakAssignSelection.removeIndexInterval: For "
							   + peakKey());
			System.out.println("   index0: " + index0 +
							   ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is "
							   + getValueIsAdjusting());
		}
		// Removing indices shifts the later selections down, and synchronizing then rewrites the
		// pick to match the new positions.
		super.removeIndexInterval(index0, index1);
		synchronizeSelection(true);	// Update PeakPick
	}

	// Peak Methods

	public void setPeakPick(PeakPick value)
	{
		// Setting a pick loads its existing assignment into the selection. A null pick skips
		// synchronization and leaves the current selection untouched.
		peakPick   = value;
		synchronizeSelection(false);	// Update Table
	}

	public PeakPick getPeakPick()
	{
		return peakPick;
	}

	// Debugging Methods

    public int getDebugLevel()
    {
        return debugLevel;
    }

    public void setDebugLevel(int value)
    {
		debugLevel = value;
    }
}
