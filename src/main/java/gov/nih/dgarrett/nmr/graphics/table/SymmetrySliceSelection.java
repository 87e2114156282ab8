package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ExtremaSlice;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.WithSynchronize;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.UpdateSymmetryPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Selection model for a symmetry table that keeps the selected row
 * and the current slice of an UpdateSymmetryPosition in step.
 * 
 */
public class SymmetrySliceSelection
    extends DefaultListSelectionModel
    implements ListSelectionModel, Cloneable, WithPeakPick, WithSynchronize, WithDebugLevel {




    // ---fields-----------------------------------------------------------------


    /** Slice position that this selection is synchronized with */
    protected UpdateSymmetryPosition  updateSymPos  = null;


    /**  The PeakPick this selection belongs to */
    protected PeakPick  peakPick  = null;

    

    /** hold a reference to the controlling SymmetryColumnValue */
    protected SymmetryColumnValue symmetryColumnValue = null;


    /** hold a reference to the JTable whose model holds the symmetries */
    protected JTable jTable = null;


    /**
     * At 30 or above, selection overrides and synchronizeSelection print traces.
     */
    protected int debugLevel = 0;




	// ---ctor-------------------------------------------------------------------
	
    public SymmetrySliceSelection () {
        super();
		//  Single element selections only
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }






    /**
     * Keep the selection and the slice of the UpdateSymmetryPosition in step.
     *
     * With updateSymmetry false, select the row lying on the current zSlice:
     * the selected row if it lies there, otherwise the one with the largest
     * absolute intensity.
     *
     * With updateSymmetry true, move the UpdateSymmetryPosition to the zSlice
     * of the selected row.
     *
     * @return true when the selection or the slice was changed
     */
    public boolean synchronizeSelection(boolean updateSymmetry) {

        //  Start with some easy rejection cases
        if (null == this.updateSymPos) {return false;}
        // The peak supplies the project name and is the origin set in the slice-moving branch.
        if (null == this.peakPick) {return false;}
		if (null == this.jTable) return false;
		if (null == this.symmetryColumnValue) return false;



        //  A selection change needs a selection; a peak change needs a
        //  valid position.
        if (updateSymmetry && this.isSelectionEmpty()) {return false;}
        // Reselecting for a peak change needs a valid position to read the current slice from.
        if (!updateSymmetry && !this.updateSymPos.isValid()) {return false;}


		ExtremaPoint  selExtrema  = null;
		int  rowSelected  = -1;


		//  The anchor of the selection is the selected row
		if (!this.isSelectionEmpty()) {
			// In single-selection mode the anchor is the one selected row.
			rowSelected = this.getAnchorSelectionIndex();
		}


		//  Make sure we still have a table and a row
		ListTableModel tableModel = (ListTableModel) this.jTable.getModel();
		// With no selected row the first row supplies the project, so a peak change still picks
		// the row lying on the current slice.
		if (null != tableModel) {
			if (rowSelected >= tableModel.getRowCount()) {return false;}
			if ((rowSelected < 0) && (0 == tableModel.getRowCount())) {return false;}
			selExtrema = (ExtremaPoint) tableModel.getValueAtRow((rowSelected < 0) ? 0 : rowSelected);
		} else {
			return false;
		}

		//  Make sure we have a current ExtremaPoint
		if (null == selExtrema)  return false;



		// ---findZSlice_and_ASlice------------------------------------------
		//
		//  Determine the symmetry projectName, dimCount, zSlice, and aSlice.
		//  Leave if the UpdateSymmetryPosition has no project for this one.
		//
		String  projectName  = this.peakPick.getProjectName();
		String  extremaProjectName  = selExtrema.getProjectName();
		// The slice project is looked up through the position object from the selected row's
		// project, not directly from the peak's project.
		String  symProjectName  = this.updateSymPos.getSliceCmprProjectName(extremaProjectName);
		if ((null == projectName) || (null == symProjectName)) return false;
		int dimCount = this.updateSymPos.getDimCount(symProjectName);
		int  aSlice = -1;
		int  zSliceSelected = -1;
		// getZSlice gives the 0-based plane point; ExtremaSlice and setZSlice(int) count planes
		// from 1, so the current plane is compared as 1 + that point.
 		int  zSlice = 1 + this.updateSymPos.getZSlice(symProjectName);
		// aSlice is only read for 4D data; otherwise it stays -1.
		if (dimCount == 4) aSlice = this.updateSymPos.getASlice(symProjectName);

        if (this.debugLevel >= 30) {
	        System.out.println("SymmetrySliceSelection.synchronizeSelection: updateSymmetry is " + updateSymmetry);
	        System.out.println("   projectName    " + projectName);
	        System.out.println("   symProjectName " + symProjectName);
	        System.out.println("   peak ID        " + this.peakPick.getID());
	        System.out.println("   dimCount:      " + dimCount);
	        System.out.println("   zSlice:        " + zSlice);
	        System.out.println("   aSlice:        " + aSlice);
		}


		// ---findExtremaSlice------------------------------------------------
		//
		//  Get a ColumnValue that's an ExtremaSlice.  We'll need
		//  this to identify our slices.
		//
		ColumnValue  columnValue  = null;
		ExtremaSlice  extremaSlice  = null;
		int sz = tableModel.getColumnCount();
		// The first ExtremaSlice column in the table supplies each row's slice text.
		for (int i=0; (null==extremaSlice) && (i<sz); ++i) {
			columnValue = tableModel.getColumnValues(i);
			if (columnValue instanceof ExtremaSlice) {
				extremaSlice = (ExtremaSlice) columnValue;
			}
		}
		if (null==extremaSlice) return false;
		String  sliceString  = null;



		boolean  mustUpdate  = false;
		IData1D  symmetry  = null;



		//  Branch and do the right thing!
		//
		if (!updateSymmetry) {
			
			
			//   --MAJOR-CASE-A--SLICE_CHECK---------------------------------------
			//
			//  Select the row lying on the current zSlice.  Fail when
			//  no zSlice (or, in 4D, no aSlice) is set.
			//
            if ((-1 == zSlice) || ((dimCount == 4) && (-1 == aSlice))) return false;


			// bestIntens starts at 0.0 and only a strictly larger value wins. A slice row with
			// zero intensity is therefore never chosen, and on a tie the earlier row is kept.
			int  bestRow  = -1;
			double  intens  = 0.0;
			double  bestIntens  = 0.0;


			//  Clear our current selection as we begin
			super.clearSelection();


			// Rows are matched on zSlice alone; aSlice only has to be set.
			sz = tableModel.getRowCount();
			for (int i=0; i<sz; ++i) {

				selExtrema = (ExtremaPoint) tableModel.getValueAtRow(i);
				// A null row aborts with the selection already cleared.
				if (null == selExtrema) return false;
				symmetry = selExtrema.getPosition();
				if (null != symmetry) {
					zSliceSelected = -1;
					try {
						// Unparseable slice text leaves -1, which never equals zSlice because -1
						// was rejected above.
						sliceString = (String) extremaSlice.getValue(symmetry);
						zSliceSelected = ExtremaSlice.parseSlice(sliceString);
					} catch (NumberFormatException err) {
					}
					
					if (zSlice == zSliceSelected) {

						//  The previously selected row wins when it lies on the slice
						if (i == rowSelected) {bestRow = i; break;}

						//  Otherwise keep the row with the largest absolute intensity
						intens = Math.abs(selExtrema.getIntensity());
						// Example: slice rows with intensities -5 and 3 give 5 and 3, so the first
						// row is chosen.
						if (intens > bestIntens) {
							bestRow = i;
							bestIntens = intens;
						}
					}
				}
			}

			//  When a match has been found, make it the selection
			if (-1 != bestRow) {
				// super is called rather than this.addSelectionInterval, whose override would run
				// synchronizeSelection(true) and move the slice. Likewise super.clearSelection
				// above skips the override.
				super.addSelectionInterval(bestRow, bestRow);
				mustUpdate = true;
			}

			// False when no row lies on the slice; the selection is then left empty.
			return mustUpdate;
		}










		//   --MAJOR-CASE-B---MOVE_SLICE_TO_SELECTED_ROW-----
		//
			
			
			//  Set the PeakPick as origin
			this.updateSymPos.setOrigin(this.peakPick, symProjectName);

			// The origin is set before any slice check, so it changes even when the method returns
			// false below.
			symmetry = selExtrema.getPosition();
			if (null == symmetry) return false;

			//  Read the zSlice of the selected row
			//
			sliceString = (String) extremaSlice.getValue(symmetry);
			// parseSlice strips whitespace, so padded text such as " 12 " parses as 12. Null text
			// makes it throw, which returns false.
			try {zSliceSelected = ExtremaSlice.parseSlice(sliceString);}
			catch (NumberFormatException err) {
				err.printStackTrace();
				return false;
			}
			// Already on the selected row's slice, so nothing moves.
			if (zSlice == zSliceSelected) return false;

			mustUpdate = true;
			// Moves only the zSlice; aSlice is left as it was.
			this.updateSymPos.setZSlice(zSliceSelected, symProjectName);

        return mustUpdate;
    }

















	/*
	 *  Distingush which SymmetrySliceSelection a print statement
	 *  comes from
	 *
	 */
	public String peakKey() {
		if (null == this.peakPick) {return "null PeakPick";}
		return this.peakPick.getProjectName() + "_" + this.peakPick.getID();
	}






	/* Number of selected rows */
	public int getSelectionSize() {
		int count = 0;
		int start = this.getMinSelectionIndex();
		int end = 1 + this.getMaxSelectionIndex();
		// With an empty selection start is -1 and end is 0, so only index -1 is tested and the
		// count is 0.
		for (int row=start; row<end; ++row) {
			if (this.isSelectedIndex(row)) {++count;}
		}
		return count;
	}






	public void setSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.setSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.setSelectionInterval(index0, index1);
		// The superclass call comes first so the anchor is the newly selected row when the slice
		// is moved.
		this.synchronizeSelection(true);
	}


	public void addSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.addSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.addSelectionInterval(index0, index1);
		this.synchronizeSelection(true);
	}


	public void removeSelectionInterval(int index0,  int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.removeSelectionInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.removeSelectionInterval(index0, index1);
		// In single-selection mode removal usually empties the selection, and
		// synchronizeSelection(true) then returns false.
		this.synchronizeSelection(true);
	}


	public void setAnchorSelectionIndex(int index) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.setAnchorSelectionIndex: For " + this.peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		// Anchor and lead changes alone do not move the slice.
		super.setAnchorSelectionIndex(index);
	}


	public void setLeadSelectionIndex(int index) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.setLeadSelectionIndex: For " + this.peakKey());
			System.out.println("   index: " + index);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.setLeadSelectionIndex(index);
	}


	public void clearSelection() {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.clearSelection: For " + this.peakKey());
		}
		// No synchronization here; with an empty selection synchronizeSelection(true) would return
		// false anyway.
		super.clearSelection();
	}


	/** Forget the peakPick and clear the selection */
	public void clear() {
		// setPeakPick(null) runs synchronizeSelection(false), which returns false at once because
		// the peak is null.
		this.setPeakPick((PeakPick)null);
		this.clearSelection();
	}


	public void insertIndexInterval(int index, int length, boolean before) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.insertIndexInterval: For " + this.peakKey());
			System.out.println("   index: " + index + ";  length: " + length);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.insertIndexInterval(index, length, before);
		// Inserting rows shifts the anchor, so the slice follows the shifted selection.
		this.synchronizeSelection(true);
	}


	public void removeIndexInterval(int index0, int index1) {
		if (this.debugLevel >= 30) {
			System.out.println("SymmetrySliceSelection.removeIndexInterval: For " + this.peakKey());
			System.out.println("   index0: " + index0 + ";  index1: " + index1);
			System.out.println("   valueIsAdjusting is " + this.getValueIsAdjusting());
		}
		super.removeIndexInterval(index0, index1);
		this.synchronizeSelection(true);
	}








    // ---getter_setters-_____________________________________________________________



    /* Get and set methods for updateSymPos.
     */
    public void setUpdateSymPos(UpdateSymmetryPosition value) {
        this.updateSymPos = value;
    }
    public UpdateSymmetryPosition getUpdateSymPos() {
        return this.updateSymPos;
    }





    /**
     * Call this on each row selection change; the selection is then
     * resynchronized to the current slice.
     * 
     * @param value  peakPick that is selected by the user
     * 
     */
    public void setPeakPick(PeakPick value) {
		this.peakPick = value;
		// Runs after the field is set so the reselection uses the new peak.
		this.synchronizeSelection(false);
    }
    /**
     * @return  the peakPick this selection belongs to
     * 
     */
    public PeakPick getPeakPick() {
        return this.peakPick;
    }




	/**
	 * @param value  SymmetryColumnValue controlling this selection
	 * 
	 */
	public void setSymmetryColumnValue(SymmetryColumnValue value) {
		this.symmetryColumnValue = value;
	}
	/**
	 * @return  SymmetryColumnValue controlling this selection
	 * 
	 */
	public SymmetryColumnValue getSymmetryColumnValue() {
		return this.symmetryColumnValue;
	}




	/**
	 * @param value  JTable whose model holds the symmetries
	 * 
	 */
	public void setJTable(JTable value) {
		this.jTable = value;
	}
	/**
	 * @return  JTable whose model holds the symmetries
	 * 
	 */
	public JTable getJTable() {
		return this.jTable;
	}







    /**
     * @return the debugLevel
     */
    public int getDebugLevel() {
        return this.debugLevel;
    }


    /**
     * @param value the debugLevel to set
     */
    public void setDebugLevel(int value) {
        this.debugLevel = value;
    }






}
