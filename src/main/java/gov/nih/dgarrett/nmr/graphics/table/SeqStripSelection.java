/*
 * Keeps a single-row table selection of ExtremaPoint rows and a seq strip view, reached through
 * UpdateSeqStripPosition, in step in both directions. Each selection or row change made through
 * the overridden mutators calls synchronizeSelection(true), which moves the strip to the selected
 * row's axis ppm and plane. setPeakPick calls synchronizeSelection(false), which picks the row
 * lying on the strip's current plane and ppm. Both directions need updateSeqPos, peakPick, jTable
 * and seqStripColumnValue set and an ExtremaSlice column in the table; otherwise synchronization
 * returns false and nothing moves.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ExtremaSlice;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.WithSynchronize;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.UpdateSeqStripPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SeqStripSelection extends DefaultListSelectionModel
   implements ListSelectionModel,
              Cloneable,
              WithPeakPick,
              WithSynchronize,
              WithDebugLevel {
    /**
     * The strip's plane, axis ppm, reference parameters and origin are all read and written
     * through this object.
     */
    protected UpdateSeqStripPosition  updateSeqPos = null;
    /**
     * Its project and ID feed peakKey and the strip origin; while null, synchronization does
     * nothing.
     */
    protected PeakPick  peakPick = null;
    /**
     * Only checked for null by synchronizeSelection; its value is not otherwise read here.
     */
    protected SeqStripColumnValue  seqStripColumnValue = null;
    /**
     * The rows come from this table's model, which must be a ListTableModel or
     * synchronizeSelection throws a ClassCastException.
     */
    protected JTable  jTable = null;
    /**
     * At 30 or above, the mutators and synchronizeSelection print traces to standard output.
     */
    protected int  debugLevel = 0;

    public SeqStripSelection () {
        super();
        // With single selection the anchor index is the one selected row that synchronizeSelection
        // works from.
        setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    }
    /** Get the size of the selection
     *
     */
    public int getSelectionSize () {
        int  count = 0;
        // With an empty selection both ends are -1, so only row -1 is checked, it is never
        // selected, and the count is 0. If rows 2 to 4 were selected, start 2 and end 5 give a
        // count of 3.
        int  start = getMinSelectionIndex ();
        int  end = 1 + getMaxSelectionIndex();
        for (int  row = start; row < end; row++)
            if (isSelectedIndex (row))
                count++;

        return count;
    }
    /** Sync selection with the seq strip
     *
     * The selection itself is changed through the super class methods,
     * so that this does not recurse into another synchronization.
     *
     * If updateSeqStrip is true, the seq strip is moved to the selected row's
     * axis ppm and z-slice.
     *
     * Otherwise the table row on the seq strip's z-slice and axis ppm is selected,
     * preferring the current row, else the one with the largest intensity.
     */
    public boolean synchronizeSelection (boolean updateSeqStrip) {
        if (null != updateSeqPos && null != peakPick && null != jTable && null != seqStripColumnValue) {
            // Moving the strip needs a selected row; following the strip needs a valid strip
            // position.
            if (updateSeqStrip && isSelectionEmpty())
                return false; // nothing to do

            if (! updateSeqStrip && ! updateSeqPos.isValid ())
                return false; // negative control

            int rowSelected = -1;
            ExtremaPoint selExtrema = null;
            if (! isSelectionEmpty ()) {
                rowSelected = getAnchorSelectionIndex();
            } // if a selection present

            ListTableModel  tableModel = (ListTableModel)jTable.getModel();
            // With no selection rowSelected stays -1 and the first row supplies the project, so
            // the row search below still runs when following the strip.
            if (null == tableModel || rowSelected >= tableModel.getRowCount()
                || (rowSelected < 0 && 0 == tableModel.getRowCount()))
                return false; // negative control

            // positive control
            selExtrema = (ExtremaPoint)tableModel.getValueAtRow(rowSelected < 0 ? 0 : rowSelected);
            if (null == selExtrema)
                return false; // nothing to do

            String  projectName = peakPick.getProjectName();
            String  extremaProjectName = selExtrema.getProjectName();
            // The row's project name is mapped to the strip's project, whose reference parameters
            // convert data points to ppm on the strip's axis.
            String  seqProjectName = updateSeqPos.getSliceCmprProjectName (extremaProjectName);
            RefParams refParams = updateSeqPos.getRefParams (seqProjectName);
            if (null == projectName || null == seqProjectName || null == refParams)
                return false; // negative control

            int  axisAt = updateSeqPos.getAxisAt (seqProjectName);
            // cnvrt turns a data coordinate on axis axisAt into ppm, so rows and the strip are
            // compared in ppm.
            AbstractConvert  cnvrt = refParams.getData2User (axisAt);
            int  dimCount = updateSeqPos.getDimCount (seqProjectName);
            double  ppmAxisAt = updateSeqPos.getAxisAtPpm (seqProjectName);
            int  aSlice = -1;
            int  zSliceSelected = -1;
            // getZSlice gives the 0-based plane point; ExtremaSlice and setZSlice(int) count
            // planes from 1, so the current plane is compared as 1 + that point.
            int  zSlice = 1 + updateSeqPos.getZSlice (seqProjectName);
            // aSlice is read only for four-dimensional data and stays -1 otherwise.
            if (4 == dimCount)
                aSlice = updateSeqPos.getASlice (seqProjectName);

            if (30 <= debugLevel) {
                System.out.println ("SeqStripSelection.synchronizeSelection: updateSeqStrip is " + updateSeqStrip);
                System.out.println ("   projectName    " + projectName);
                System.out.println ("   seqProjectName " + seqProjectName);
                System.out.println ("   peak ID        " + peakPick.getID());
                System.out.println ("   dimCount:      " + dimCount);
                System.out.println ("   axisAt:        " + axisAt);
                System.out.println ("   zSlice:        " + zSlice);
                System.out.println ("   aSlice:        " + aSlice);
            }
            // validate the column
            ColumnValue  columnValue = null;
            ExtremaSlice  extremaSlice = null;
            int  sz = tableModel.getColumnCount();
            // The first ExtremaSlice column found supplies each row's plane as a string; without
            // one nothing can be compared.
            for (int i = 0; (null == extremaSlice) && (i < sz); i++) {
                columnValue = tableModel.getColumnValues(i);
                if (columnValue instanceof ExtremaSlice)
                    extremaSlice = (ExtremaSlice)columnValue;
            }
            if (null == extremaSlice)
                return false; // negative control

            String  sliceString = null;
            boolean  mustUpdate = false;
            IData1D  seqSlice = null;
            // Following the strip: a match is a row on the strip's plane within 0.001 ppm on
            // axisAt. The previously selected row wins at once if it matches; otherwise the match
            // with the largest absolute intensity is taken. Example: strip at plane 3 and 8.200
            // ppm, rows at (3, 8.2004, intensity -500) and (3, 8.2009, 200) both match, and with
            // no prior selection the first wins because 500 > 200.
            if (! updateSeqStrip) {
                // synchronize our selection to the seq strip
                if (-1 == zSlice || (4 == dimCount && -1 == aSlice))
                    return mustUpdate; // negative control

                // look for a suitable row in the table
                // on the seq strip's zSlice and axis ppm

                int  bestRow = -1;
                double intens = 0.0;
                // bestIntens starts at 0, so a match with zero intensity is taken only when it is
                // the previously selected row.
                double bestIntens = 0.0;

                // Cleared through super so no synchronization runs; from here an early return
                // leaves the selection empty.
                super.clearSelection (); // we will also re-set the anchor
                sz = tableModel.getRowCount();
                for (int  i = 0; i < sz; i++) {
                    selExtrema = (ExtremaPoint)tableModel.getValueAtRow(i);
                    // A null row ends the whole search and returns false, even if an earlier row
                    // already matched.
                    if (null == selExtrema)
                        return mustUpdate; // nothing to do

                    seqSlice = selExtrema.getPosition();
                    if (null != seqSlice) {
                        double  ppmSelected = cnvrt.convertValue (seqSlice.doubleValue (axisAt));
                        zSliceSelected = -1;
                        // A slice string that does not parse leaves zSliceSelected at -1, so that
                        // row cannot match.
                        try {                  
                            sliceString = (String)extremaSlice.getValue (seqSlice);
                            zSliceSelected = ExtremaSlice.parseSlice (sliceString);
                        } catch (NumberFormatException nfe) {
                        }

                        if (zSlice == zSliceSelected
                            && Math.abs (ppmAxisAt - ppmSelected) < 0.001) {
                            if (i == rowSelected) {
                                bestRow = i;
                                break;
                            } else {
                                intens = Math.abs(selExtrema.getIntensity());
                                if (intens > bestIntens) {
                                    bestRow = i;
                                    bestIntens = intens;
                                }
                            } // better row
                        } // right zslice  
                    } // good row info
                } // search rows for a winner

                if (-1 != bestRow) {
                    // Added through super so no further synchronization starts; true tells the
                    // caller a row was chosen.
                    super.addSelectionInterval (bestRow, bestRow);
                    mustUpdate = true;
                }

                return mustUpdate;
            }
            // else synchronize the seqstrip to us

            // look in the column for the z-slice
            updateSeqPos.setOrigin (peakPick, seqProjectName);
            // With the strip origin now set to this peak pick, the selected row's position gives
            // the target ppm and plane.
            selExtrema = (ExtremaPoint)tableModel.getValueAtRow(rowSelected);
            seqSlice = selExtrema.getPosition();
            if (null == seqSlice)
                return false; // negative control


            // we have at least partial positive control


            double  ppmSelected = cnvrt.convertValue (seqSlice.doubleValue (axisAt));
            // The strip moves on axisAt when it has no ppm yet (NaN) or differs by 0.0001 ppm or
            // more, a tolerance ten times tighter than the 0.001 used when matching rows to the
            // strip.
            if (Double.isNaN (ppmAxisAt) || Math.abs (ppmAxisAt - ppmSelected) >= 0.0001) {
                updateSeqPos.setAxisAtPpm (ppmSelected, seqProjectName);
                mustUpdate = true;
            }

            sliceString = (String)extremaSlice.getValue (seqSlice);

            try {                  
                zSliceSelected = ExtremaSlice.parseSlice (sliceString);
            } catch (NumberFormatException nfe) {
                // A slice string that does not parse keeps any ppm move already made and skips the
                // plane update.
                nfe.printStackTrace ();
                return mustUpdate;
            }

            // Both values count planes from 1: a row on plane 4 while the strip shows point 2
            // (plane 3) moves the strip to plane 4.
            if (zSlice != zSliceSelected) {
                mustUpdate = true;
                updateSeqPos.setZSlice (zSliceSelected, seqProjectName);
            }

            // True when the ppm, the plane or both were changed.
            return mustUpdate;
        } // positive control 
        else
            return false;
    } // synchronizeSelection
    /** Get a string key that identifies the PeakPick
     *
     * @return Should be unique to this instance
     */
    public String peakKey () {
        // Built as project name, underscore and ID; in the shown code it only labels the debug
        // traces.
        if (null == peakPick)
            return "null PeakPick";
        else
            return peakPick.getProjectName () + "_" + peakPick.getID ();
    }
    /**
     * Like the other index mutators below that end by synchronizing, this applies the change
     * through super first, so synchronization sees the new anchor before moving the strip.
     */
    public void setSelectionInterval (int  index0, int  index1) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.setSelectionInterval: For " + peakKey ());
            System.out.println ("   index0: " + index0 + ";  index1: " + index1);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.setSelectionInterval (index0, index1);
        synchronizeSelection (true);
    }
    public void addSelectionInterval (int  index0, int  index1) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.addSelectionInterval: For " + peakKey ());
            System.out.println ("   index0: " + index0 + ";  index1: " + index1);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.addSelectionInterval (index0, index1);
        synchronizeSelection (true);
    }
    public void removeSelectionInterval (int  index0, int  index1) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.removeSelectionInterval: For " + peakKey ());
            System.out.println ("   index0: " + index0 + ";  index1: " + index1);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.removeSelectionInterval (index0, index1);
        synchronizeSelection (true);
    }
    /**
     * Anchor changes, lead changes and clearSelection only trace and delegate; they do not move
     * the strip.
     */
    public void setAnchorSelectionIndex (int  index) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.setAnchorSelectionIndex: For " + peakKey ());
            System.out.println ("   index: " + index);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.setAnchorSelectionIndex (index);
    }
    public void setLeadSelectionIndex (int  index) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.setLeadSelectionIndex: For " + peakKey ());
            System.out.println ("   index: " + index);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.setLeadSelectionIndex (index);
    }
    public void clearSelection () {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.clearSelection: For " + peakKey ());
        }
        super.clearSelection ();
    }
    /**
     * setPeakPick(null) makes its synchronization return at once, so clear only drops the peak
     * pick and empties the selection.
     */
    public void clear () {
        setPeakPick ((PeakPick)null);
        clearSelection ();
    }
    /**
     * JTable calls this when model rows are inserted; the shifted selection then moves the strip.
     */
    public void insertIndexInterval (int  index, int  length, boolean  before) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.insertIndexInterval: For " + peakKey ());
            System.out.println ("   index: " + index + ";  length: " + length);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.insertIndexInterval (index, length, before);
        synchronizeSelection (true);
    }
    /**
     * JTable calls this when model rows are removed; the remaining selection then moves the strip.
     */
    public void removeIndexInterval (int  index0, int  index1) {
        if (30 <= debugLevel) {
            System.out.println ("SeqStripSelection.removeIndexInterval: For " + peakKey ());
            System.out.println ("   index0: " + index0 + ";  index1: " + index1);
            System.out.println ("   valueIsAdjusting is " + this.getValueIsAdjusting ());
        }
        super.removeIndexInterval (index0, index1);
        synchronizeSelection (true);
    }
    public void setUpdateSeqPos (UpdateSeqStripPosition  value) { this.updateSeqPos = value; }
    public UpdateSeqStripPosition getUpdateSeqPos () { return this.updateSeqPos ; }
    /**
     * Assigning a peak pick selects the row matching the strip's current position rather than
     * moving the strip.
     */
    public void setPeakPick (PeakPick  value) {
        this.peakPick = value;
        synchronizeSelection (false);
    }
    public PeakPick getPeakPick () { return this.peakPick ; }
    public void setSeqStripColumnValue (SeqStripColumnValue  value) { this.seqStripColumnValue = value; }
    public SeqStripColumnValue getSeqStripColumnValue () { return this.seqStripColumnValue ; }
    public void setJTable (JTable  value) { this.jTable = value; }
    public JTable getJTable () { return this.jTable ; }
    public int getDebugLevel () { return this.debugLevel; }
    public void setDebugLevel (int  value) { this.debugLevel = value; }
}
