/*
 * Filters the rows of a CompositeTable down to those that pass a SymmetryLocator test at a given
 * position. doFilter first picks, from the locator's symmetry axes, the table columns not
 * constrained against one another, and it requires one or two of them. It resets the locator
 * ranges for the position and runs each row, or each pairing of a row from the first column with a
 * row from the second, through passesFilter, which re-runs the locator from scratch for that row.
 * Passing rows can get the locator results under "symmetry"; the chosen columns are then removed
 * and the passing rows added back as one ObjectTable. The locator and both its RefParams must be
 * set, or doFilter does nothing.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.MissingColumnNameException;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.Iterator;

public class SymmetryFilter implements WithDebugLevel {    
    protected boolean active = true;    
    protected SymmetryLocator symmetryLocator = null;
    
    protected boolean addResults = false;
    
    protected int debugLevel = 0;
    
    
    //******************************************************************
    //*****************Utility Methods**********************************
    //******************************************************************
    protected String[] updateUnconstrained(Table table) {
        // doFilter returns early in both of these cases, so this empty result only reaches other
        // callers.
        if(null == symmetryLocator || 0 == table.size()) {
            return new String[0];
        }
        
        ArrayList list =new ArrayList();
        Iterator iter = symmetryLocator.getAxisInSymmetry().iterator();
        
        String innerColumn = null;
        String columnName = null;
        while(iter.hasNext()) {
            boolean notConstrained = true;
            columnName = (String)(iter.next());
            // Every symmetry axis must be a column of the table, otherwise
            // MissingColumnNameException is thrown.
            if(!table.containsColumn(columnName)) {
                throw new MissingColumnNameException("columnName " + columnName);
            }
            
            Iterator innerIterator = list.iterator();
            // A column is kept only if it is constrained with none of the columns already kept, so
            // the axis that comes first in iteration order wins. Example: with axes A, B, C where
            // only A and B are constrained, the result is A and C.
            while(innerIterator.hasNext() && notConstrained) {
                innerColumn = (String)(innerIterator.next());
                notConstrained = ! table.constrainedColumns(columnName, innerColumn);
            }
            
            if(notConstrained) {
                list.add(columnName);
            }
        }
        return (String[])list.toArray(new String[list.size()]);    
    }
    

    //******************************************************************
    //*****************Symmetry************************************
    //******************************************************************
    protected boolean passesFilter(Row row) {
        if(debugLevel >= 30) {
            System.out.println("*****");
            System.out.println("SymmetryFilter.passesFilter: At Top");
        }

        // This order resets the unobserved range, loads it from the row, searches, then drops
        // results of the wrong sign, so no row sees results left by the previous row.
        symmetryLocator.clearUnobservedRange();
        symmetryLocator.updateUnobservedPosition(row);
        symmetryLocator.findSymmetry();
        symmetryLocator.filterSymmetryBySign(row);
        
        // When inactive every row passes, but the locator still runs, so updateRow still gets
        // fresh results for the row.
        return (!active || symmetryLocator.getResultsSize() > 0);
    }

    
    public void doFilter(CompositeTable table, IData1D position) {
        if(debugLevel >= 20) {
            System.out.println("SymmetryFilter.doFilter: At top");
            System.out.println("   table is: " + table);
            System.out.println("   position is: " + position);

            System.out.println("   symmetryLocator is: " + symmetryLocator);
            if(null != symmetryLocator) {
                System.out.println("   observedRefParams: " + symmetryLocator.getObservedRefParams());
                System.out.println("   extremaRefParams: " + symmetryLocator.getExtremaRefParams());
            }
        }               

        //perform some checks
        if(null == table || 0 == table.size() || null == position) {
            return;
        }
        if(null == symmetryLocator 
           || null == symmetryLocator.getObservedRefParams()
           || null == symmetryLocator.getExtremaRefParams()) {
           return;
        }
        
        //check for proper number of possible dimensions
        String[] unconstrainedColumns = updateUnconstrained(table);
        // Zero columns or more than two columns is an error, because only single rows and pairs of
        // rows are handled below.
        if(0 == unconstrainedColumns.length || unconstrainedColumns.length > 2) {
            throw new IllegalStateException("Bad Number unconstrainedColumns: " + unconstrainedColumns.length);
        }
        
        //redo ranges for this position
        symmetryLocator.initPositionRange(position);
        
        //filter the table
        ObjectTable assignResults = new ObjectTable();
        if(unconstrainedColumns.length == 1) {            
            Row row = null;
            // This iterates the rows stored under that column's part of the composite table.
            Iterator iter = table.iterator(unconstrainedColumns[0]);
            while(iter.hasNext()) {
                row = (Row)(iter.next());
                
                if(passesFilter(row)) {
                    // updateRow must come straight after passesFilter for the same row, because
                    // getResults reflects only the locator's last run.
                    updateRow(row);
                    assignResults.add(row);
                }
            }
            
            // The column is removed only after iteration finishes; its passing rows come back
            // through the final add.
            table.remove(unconstrainedColumns[0]);
        } 
        else if(2 == unconstrainedColumns.length) {
            Row rowA = null, rowB = null, combined = null;
            
            Iterator rowIterB = null;
            Iterator rowIterA = table.iterator(unconstrainedColumns[0]);
            while(rowIterA.hasNext()) {
                rowA = (Row)(rowIterA.next());
                if(debugLevel >= 30) {                    
                    System.out.println("SymmetryFilter.doFilter: columnNameA= " + unconstrainedColumns[0]);
                }
                
                // A fresh iterator for the second column is made for each row of the first, so n
                // and m rows give n*m locator runs.
                rowIterB = table.iterator(unconstrainedColumns[1]);
                while(rowIterB.hasNext()) {
                    rowB = (Row)(rowIterB.next());                    
                    // The combined row copies rowA and adds rowB's entries, so the rows held in
                    // the table keep their own contents.
                    combined = new ObjectRow(rowA);
                    combined.add(rowB);
                    
                    if(debugLevel >= 40) {
                        System.out.println("SymmetryFilter.doFilter: columnNameB= " + unconstrainedColumns[1]);
                        // At this level passesFilter runs twice per pair; each run resets the
                        // locator, so the results used are those of the later call.
                        System.out.println("   passesFilter()= " + passesFilter(combined));
                    }
                    
                    if(passesFilter(combined)) {
                        if(debugLevel >= 40) {
                            System.out.println("   passesFilter()= true");
                        }                                                     
                        updateRow(combined);
                        assignResults.add(combined);
                    }
                }
            }            
            
            table.remove(unconstrainedColumns[0]);
            table.remove(unconstrainedColumns[1]);
        }
        else {
            throw new IllegalStateException("Bad Number unconstrained Colums: " + unconstrainedColumns.length);
        }
        
        // The results table is added even when no row passed.
        table.add(assignResults);
        return;
    }  
    
    public void updateRow(Row row) {
        // This does nothing unless addResults has been turned on.
        if(null == row || false == addResults) {
            return;
        }
        
        row.put("symmetry", symmetryLocator.getResults());
    }
    
    //******************************************************************
    //*****************member Data***************************************
    //******************************************************************        
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean value) {
        if(debugLevel >= 30) {                    
            System.out.println("SymmetryFilter.setActive: ");
            System.out.println("   oldValue: " + active);
            System.out.println("   newValue: " + value);
        }           
        // The new value takes effect at the next passesFilter call.
        active = value;
    }
    
    
    public void setAddResults(boolean value) {
        addResults =  value;
    }
    public boolean isAddResults() {
        return addResults;
    }
            
    
    public void setSymmetryLocator(SymmetryLocator value) {
        symmetryLocator = value;
    }
    public SymmetryLocator getSymmetryLocator() {
        return symmetryLocator;
    }
        
    public int getDebugLevel() {
        return debugLevel;
    }
    public void setDebugLevel(int value) {
        debugLevel = value;
    }
}
