package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.MissingColumnNameException;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;

import java.util.Iterator;

/**
*   Implements a filter that <b>Removes</b> all Rows from a Table if they
*   do not meet the expectedSign for intensity as predicted by any sign matrix,
*   usually based on chemical shifts. For example an assignment that has peaks
*   at 3.000 and -2.000 in the 1H and 3H dimensions may not have an intensity of
*   less then 0.000 due to the fact that it would violate a Sign Matrix contraint.
*   <br>
*   A filter will be applied to each Row based on the expected Sign for the
*   axesCombination of the Row and the intensity Value, (from the meaurements
*   in the Table).<br><br>
*
*/

public class SignFilter implements gov.nih.dgarrett.jecand
        .utility.WithDebugLevel {

    /**
     * While this is null, doFilter does nothing and passesFilter accepts every row.
     */
    protected ExpectedSign expectedSign = null;

    protected int debugLevel = 0;

    /************************************************************
    *                          Methods
    ************************************************************/

    /**
    *
    *  Makes an array of names of the columns in the given table that are NOT
    *  {@link Table#constrainedColumns constrained} to any other column
    *  that is allowed to be on the axes by the current {@link #expectedSign}.
    *
    *  @param table   The Table to get names from
    *
    *  @return the Array of names of the columns in the given table that are NOT
    *  constrained to any other column in the Array of names.
    *
    */

    protected String[] updateUnconstrained(Table table) {

        // Greedy: a column is kept if it is not constrained to any column kept so far, so the
        // result depends on column order. For example, with A, B, C and only A–B constrained, the
        // result is [A, C].
        if ((null == this.expectedSign) ||
                (0 == table.size())) {
            return new String[0];
        }

        if (this.debugLevel >= 30) {
            System.out.println(
                    "SignFilter.updateUnconstrained:");
            System.out.println(
                    "   expectedSign:     " + this.expectedSign);
            System.out.println("   table.size():     " +
                    table.size());
        }

        java.util.ArrayList list = new java.util.ArrayList();
        String columnName;
        java.util.Iterator iter = table.columnNames().iterator();

        String innerColumn = null;

        while (iter.hasNext()) {

            boolean notConstrained = true;

            columnName = (String)iter.next();

            if (this.debugLevel >= 40) {
                System.out.println(
                        "      columnName:     " + columnName);
            }

            // Stops on a name from columnNames that the table then reports as missing.
            if (!table.containsColumn(columnName)) {
                throw new MissingColumnNameException(
                        "columnName " + columnName);
            }

            java.util.Iterator innerIterator = list
                    .iterator();
            // The scan stops at the first constraint found.
            while (innerIterator.hasNext() && notConstrained) {
                innerColumn = (String)innerIterator.next();

                notConstrained = !table
                        .constrainedColumns(columnName,
                        innerColumn);
                if (this.debugLevel >= 40) {
                    System.out.println(
                            "         innerColumn:     " + innerColumn);
                    System.out.println(
                            "         notConstrained:  " +
                            notConstrained);
                }
            }

            if (notConstrained) {
                list.add(columnName);
            }

        }

        return (String[])list.toArray(
                new String[list.size()]);

    }

    /**
    *
    *  Returns true if no {@link #expectedSign} is set, or if the sign the
    *  {@link #expectedSign} finds for the Row matches <tt>isPositive</tt>.
    *
    *  @param row The Row to be checked
    *  @param isPositive whether the measured intensity is positive
    *
    *  @return  boolean indicator
    *
    */

    protected boolean passesFilter(Row row,
            boolean isPositive) {

        if (this.debugLevel >= 30) {
            System.out.println("*****");
            System.out.println(
                    "SignFilter.passesFilter: At Top");
            System.out.println("   isPositive " +
                    isPositive);
        }

        if (null == this.expectedSign) {
            return true;
        }

        //The two axes used in the expectedSign are found
        //and the sign of the Row for each axis is found

        int sign = this.expectedSign.findSign(
                row.asMap());

        if (this.debugLevel >= 30) {
            System.out.println("   sign is " + sign);
        }

        // A sign of zero or less counts as negative, and an intensity of exactly 0 counts as
        // positive. So a sign of 0 fails when the intensity is 0.
        return (sign>0 == isPositive);

    }

    /**
    *
    *  Replaces the unconstrained columns of the table with only those
    *  rows that match the intensity sign based on {@link #expectedSign}
    *
    *  @param table  The CompositeTable to be filtered
    *  @param intenisty the intensity being tested by the filter
    *
    */

    public void doFilter(CompositeTable table,
            double intenisty) {

        if (this.debugLevel >= 20) {
            System.out.println(
                    "SignFilter.doFilter: At top");
            System.out.println("   table is: " + table);
            System.out.println("   intenisty is: " +
                    intenisty);
            System.out.println("   expectedSign: " +
                    this.expectedSign);
        }

        if ((null == table) ||
                (0 == table.size())) {
            return;
        }
        if (null == this.expectedSign) {
            return;
        }

        String[] unconstrainedColumns = this
                .updateUnconstrained(table);

        // Only one or two independent columns are supported.
        if ((unconstrainedColumns.length == 0) ||
                (unconstrainedColumns.length > 2)) {
            throw new java.lang.
                    IllegalStateException(
                    "Bad Number unconstrainedColumns: " +
                    unconstrainedColumns.length);
        }

        if (this.debugLevel >= 20) {
            System.out.println(
                    "   unconstrainedColumns.length: " +
                    unconstrainedColumns.length);
            System.out.print(
                    "   unconstrainedColumns:        ");
            for (int i = 0;
                i <
                unconstrainedColumns
                .length; i++) {
                System.out.print(
                        unconstrainedColumns[i]);
                if ((i + 1) <
                        unconstrainedColumns.length) {
                    System.out.print(", ");
                }
            }
            System.out.println();
        }

        //If a non-zero interesity is to tested then
        //intensity values less than 0 are counted as not is the
        //positive group and vice versa

        boolean isPositive = (intenisty >= 0);

        ObjectTable assignResults = new ObjectTable();
        Row row = null;
        Row rowA = null;
        Row rowB = null;
        Row combined = null;

        Iterator rowIterA = null;
        Iterator rowIterB = null;

        // Surviving rows are collected before the column is removed, then added back at the end of
        // the method.
        if (unconstrainedColumns.length == 1) {

            //Without a unconstrained pair we can run a simple filter
            //based on sign chart
            Iterator iter = table.iterator();
            while (iter.hasNext()) {
                row = (Row)iter.next();
                if (this.passesFilter(row, isPositive)) {
                    assignResults.add(row);
                }
            }

            //clear the unconstrained column
            table.remove(unconstrainedColumns[0]);

            if (this.debugLevel >= 30) {
                System.out.println(
                        "   Removed Column:   " +
                        unconstrainedColumns[0]);
                System.out.print(
                        "   Column after Remove:  ");
                java.util.Set<String> tableColumns = table.columnNames();
                for(String name : tableColumns) {
                    System.out.print(name + ", ");
                }
                System.out.println();
                System.out.println(
                        "   table.size():   " +
                        table.size());

            }

        } else if (2 == unconstrainedColumns.length) {

            //Two Dim Matrix with correct numnber of elements remaining

            //two loop iterater

            rowIterA = table.iterator(
                    unconstrainedColumns[0]);
            // Every row of column A is paired with every row of column B. For example, 3 rows and
            // 4 rows give 12 combined rows to test.
            while (rowIterA.hasNext()) {
                rowA = (Row)rowIterA.next();
                if (this.debugLevel >= 30) {
                    System.out.println(
                            "SignFilter.doFilter: columnNameA= " +
                            unconstrainedColumns[0]);
                }

                // A fresh iterator for each A row restarts the inner loop.
                rowIterB = table.iterator(
                        unconstrainedColumns[1]);

                while (rowIterB.hasNext()) {
                    rowB = (Row)rowIterB.next();

                    // A copy of rowA extended with rowB, so rowA itself is not changed.
                    combined = new ObjectRow(rowA);
                    combined.add(rowB);

                    if (this.debugLevel >= 40) {
                        System.out.println(
                                "SignFilter.doFilter: columnNameB= " +
                                unconstrainedColumns[1]);
                        System.out.println(
                                "   passesFilter()= " +
                                this.passesFilter(
                                combined, isPositive));
                    }

                    if (this.passesFilter(combined,
                            isPositive)) {

                        if (this.debugLevel >= 40) {
                            System.out.println(
                                    "   passesFilter()= true");
                        }

                        assignResults.add(combined);
                    }

                } //end rowToPass InnerIter

            }

            //clear the unconstrained columns
            table.remove(unconstrainedColumns[0]);
            table.remove(unconstrainedColumns[1]);

            if (this.debugLevel >= 40) {
                System.out.println(
                        "   Removed Columns:   " +
                        unconstrainedColumns[0] + ", " +
                        unconstrainedColumns[1]);
                System.out.print(
                        "   Column after Remove:  ");
                java.util.Set<String> tableColumns = table.columnNames();
                for(String name : tableColumns) {
                    System.out.print(name + ", ");
                }
                System.out.println();
                
            }

        } else {
            throw new java.lang.IllegalStateException(
                    "Bad Number unconstrained Colums: " +
                    unconstrainedColumns.length);
        }

        if (this.debugLevel >= 40) {
            System.out.print(
                    "   Results Column:  ");
            java.util.Set<String> resultsColumns = assignResults.columnNames();
            for(String name : resultsColumns) {
                System.out.print(name + ", ");
            }
            System.out.println();
            System.out.println(
                    "   assignResults.size():   " +
                    assignResults.size());

        }

        // Survivors return to the table as one ObjectTable.
        table.add(assignResults);

    }

    public void updateRow(Row row) {

    }

    /**
    *
    *  Sets the expectedSign that will be used for the doFilter.
    *
    *  @param value The new expectedSign
    *
    */

    public void setExpectedSign(ExpectedSign value) {
        this.expectedSign = value;
    }

    public ExpectedSign getExpectedSign() {
        return this.expectedSign;
    }

    /**
    *
    * Specifies how verbose the system
    * should be on standard output.
    *
    */

    public int getDebugLevel() {
        return this.debugLevel;
    }

    public void setDebugLevel(int value) {
        this.debugLevel = value;
    }

}
