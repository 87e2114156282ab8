/*
 * Prints a peak's automatic assignments to standard output as a text table. linkActionPerformed
 * takes a PeakPick and reads its assignment table for assignerIndx. It prints a header of column
 * names, then one line per row with each cell formatted by its type. Beneath any row holding an
 * ExtremaMap it lists the symmetry extrema positions and intensities. The name format, symmetry
 * reference and number formats held in the fields shape that output and are set through the
 * accessors before the action runs.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.IExtremaPoint;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.structure.DistanceStats;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class PrintAssignments extends AbstractAssignerLink  implements ChainableAction {

    /**
     * Turns each Atom cell into its printed name; it is used for every Atom cell, so it needs
     * setting when rows hold atoms.
     */
    protected NameFormat nameFormat      = null;
    /**
     * Optional per-dimension conversion of symmetry positions to user units; when null, the raw
     * positions are printed.
     */
    protected RefParams  symRefParams    = null;
    /**
     * Symmetry coordinates print right-justified in seven characters with three decimals, so 8.5
     * becomes "  8.500".
     */
    protected CStyleFormat symFormat     = new CStyleFormat("%7.3f");
    /**
     * When set, it is printed ahead of each peak's heading line; the constructors that take a name
     * fill it with that name.
     */
    String expName                       = null;

    public PrintAssignments() {
        super();
    }

    public PrintAssignments(ActionChain value) {
        super(value);
    }

    public PrintAssignments(String name)  {
        super(name);
        expName = name;
    }
    public PrintAssignments(String name, ActionChain value)  {
        super(name, value);
        expName = name;
    }

    public Object extractStateData(ActionEvent ae) {
        return  ae.getSource();
    }

    public void linkActionPerformed(Object data) {
        if (  (null == data) ||
               !(data instanceof PeakPick) ) { return; }
        PeakPick peak = (PeakPick) data;
        // This is the table for this link's assigner; a missing or empty table gives a one-line
        // notice instead of a table.
        Table assignment = peak.getAutoAssignment(assignerIndx);
        if ( (null == assignment)  ||
             (0 == assignment.size() ) ) {
	    if (null != expName)  { System.out.print( expName + " " );  }
            System.out.println("No Assignments for Peak ID: " + peak.getID());
            return;
        }
        // Text and integer cells are left-justified to 14 characters, and doubles get four
        // decimals in the same width, so 1.23456 prints as "1.2346" padded with eight spaces.
        CStyleFormat stringFormat = new CStyleFormat("%-14s");
        CStyleFormat doubleFormat = new CStyleFormat("%-14.4f");
        StringBuffer name          = new StringBuffer(16);
        Atom atom                  = null;
        if (null != expName)  { System.out.print( expName + " " );  }
        System.out.println("Assignments for Peak ID: " + peak.getID());
        Object[] columns  = assignment.columnNames().toArray();
        for (int i = 0; i < columns.length; i++) {
            // A column named symmetry gets no heading; ExtremaMap cells likewise print nothing on
            // the row line and are listed below it instead.
            if (columns[i].equals("symmetry")) { continue; }
            System.out.print("  " + stringFormat.format(columns[i]));
        }
	double symPosition = 0.0;
        System.out.println();
        Row assign                  = null;
        IData1D position            = null;
        AbstractConvert cnvrt  = null;
        ExtremaMap symmetryResults  = null;
        IExtremaPoint extrema       = null;
        Iterator symIter            = null;
        Iterator iter = assignment.iterator();
        while (iter.hasNext()) {
            assign = (Row) iter.next();
	    // This is reset for each row so a previous row's symmetry results are never printed again
	    // under this one.
	    symmetryResults = null;
            for (int i = 0; i < columns.length; i++) {
                Object obj = assign.get((String)columns[i]);
                // Cells of any other type, and null cells, print nothing at all, not even padding.
                if (obj instanceof Atom) {
                    atom = (Atom) obj;
                    System.out.print("  " + stringFormat.format(nameFormat.format(atom)));
                } else if (obj instanceof DistanceStats) {
                    System.out.print("  " + doubleFormat.format(((DistanceStats)obj).getAverageForAll()));
                } else if (obj instanceof ExtremaMap) {
                    // If a row holds several ExtremaMap cells, only the last one is kept for the
                    // listing below.
                    symmetryResults = (ExtremaMap) obj;
                } else if (obj instanceof Double) {
                    System.out.print("  " + doubleFormat.format(((Double) obj).doubleValue()));
                } else if (obj instanceof Integer) {
                    System.out.print("  " + stringFormat.format(String.valueOf(((Integer) obj).intValue())));
                }

            }
	    System.out.println();
            if (null != symmetryResults) { 
	        System.out.println("   Symmetry Results: " ); 
                symIter = symmetryResults.iterator();
                while (symIter.hasNext()) {
                    extrema    = (IExtremaPoint) symIter.next();
                    position   = extrema.getPosition();
                    System.out.print("      ");
                    // Each dimension of the extremum position gets one coordinate, converted with
                    // that dimension's own data-to-user converter when symRefParams is set; the
                    // intensity follows at the end of the line.
                    for (int i = 0; i < position.getDataSize(); i++) {
		        if (null != symRefParams) {
			    cnvrt = symRefParams.getData2User(i);
                            symPosition = cnvrt.convertValue(position.doubleValue(i));
			} else { symPosition = position.doubleValue(i); }
                        System.out.print(symFormat.format(symPosition) + "  ");
                    }
                    System.out.println(" " + extrema.getIntensity());
                }
            }
        }
        // A dashed line and a blank line close each peak's listing.
        System.out.println("-----");
        System.out.println();
    }

    public void setNameFormat(NameFormat value) {
        nameFormat = value;
    }

    public NameFormat getNameFormat() {
        return nameFormat;
    }

    public void setExpName(String value) {
        expName = value;
    }

    public String getExpName() {
        return expName;
    }

    public void setSymRefParams(RefParams value) {
        symRefParams = value;
    }

    public RefParams getSymRefParams() {
        return symRefParams;
    }
}
