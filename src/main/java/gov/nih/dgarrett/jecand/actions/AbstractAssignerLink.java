/*
 * Abstract base for chain links that work on a Study with a numbered assigner, adding a filter
 * switch that also turns the link's forwarding on and off. addNullColumn widens a table with a
 * column that holds only nulls, returning the table changed in place or wrapped, depending on its
 * type. printTable dumps a table to standard output and names Atom values through the study.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.NullColumn;
import gov.nih.dgarrett.jecand.table.ObjectColumn;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.Iterator;
import java.util.Set;

/**
 * <P>
 * There are 2 versions of printTable:  one that uses the link's
 * study variable, and another one that uses a variable passed as
 * a parameter.
 * </P>
 */
public abstract class AbstractAssignerLink extends AbstractChainableAction implements ChainableAction, WithAssignerIndx {

  /**
   * Stays 0 until setAssignerIndx is called.
   */
  protected int assignerIndx = 0;

  /**
   * Needed by the one-argument printTable whenever a row holds an Atom.
   */
  protected Study study = null;

  protected String toStringFormat = "%-25s %s";

  /**
   * Starts true, matching linkEnabled's default.
   */
  protected boolean filterOn = true;

  public AbstractAssignerLink(){
    super();
  }

  public AbstractAssignerLink(ActionChain value) {
    super(value);
  }

  public AbstractAssignerLink(String name){
    super(name);
  }

  public AbstractAssignerLink(String name, ActionChain value) {
    super(name, value);
  }

  public String toString(){
    // Keeps the last dot-separated part of the class name, so "a.b.FooLink" prints "FooLink".
    String[] namePath = this.getClass().getName().split("\\.");
    return namePath[namePath.length - 1];
  }

  protected Table addNullColumn(Table table, String constrainedColumn, String columnName){
    // --- allows
    // ---    table to be null
    // ---    columnName to be null
    // ---    a blank ObjectColumn table
    // ---    a table w/ some columns and rows
    // ---    a partial composite table
    // ---    a full composite table
    if ( null == columnName ) return null;
    if ( null == table ){
      // With no table, the null column stands alone as the result.
      return new NullColumn(columnName);
    }
    if ( table.containsColumn(columnName) ) return table; // --- should test w/ all containedColumns

    ObjectTable objTable = null;
    // A composite with no constrained column gets the null column added in place; with one, the
    // sub-table held under that column is the one widened.
    if ( table instanceof CompositeTable ){
      if ( null == constrainedColumn ){
        ((CompositeTable)table).add(new NullColumn(columnName));
        return table;
      }
      objTable = (ObjectTable)((CompositeTable)table).get(constrainedColumn);
    } else if ( table instanceof ObjectTable ){
      objTable = (ObjectTable)table;
    } else if ( table instanceof Row ) {
      ((Row)table).put(columnName, null);
      // A Row just gets the column set to null in place.
      return table;
    } else if ( table instanceof ObjectColumn ) {
      // An ObjectColumn is copied row by row into a new ObjectTable, leaving the original
      // untouched.
      objTable = new ObjectTable();
      Iterator iter = table.iterator();
      while ( iter.hasNext() ) {
        objTable.add((Row)iter.next());
      }
    }
    if ( null != objTable ){
      // If the table reports the two columns as constrained, the name is added to the ObjectTable
      // and that table is returned; otherwise the ObjectTable is wrapped in a new CompositeTable
      // beside a NullColumn.
      if ( (null != constrainedColumn) &&
           (table.constrainedColumns(constrainedColumn, columnName)) ){
        objTable.addColumnName(columnName);
        return objTable;
      } else {
        CompositeTable compTable = new CompositeTable(objTable);
        compTable.add(new NullColumn(columnName));
        return compTable;
      }
    }
    // Reached only by table types other than those tested above.
    throw new IllegalStateException("BUG w/ table is a: " + ObjectFactory.className(table) +
                                    ";   constrainedColumn: " + constrainedColumn +
                                    ";   columnName: " + columnName);
  }

  public void printTable( Table table ){
    printTable(table, study);
  }

  /**
   * Each cell prints as a 16-wide left-aligned value and a 5-wide ID: Atoms show their study name
   * and id, null cells show "<null>", other values show their toString. study must be non-null
   * whenever any cell holds an Atom.
   */
  public static void printTable( Table table, Study study ){
    if (null == table) return;
    System.out.print("  ");
    Set<String> columnNames = table.columnNames();
    Iterator<String> iterNames = columnNames.iterator();
    while ( iterNames.hasNext() ){
      String name = iterNames.next();
      System.out.printf("%-16s (%5s)  ", name, "ID");
    }
    System.out.println();
    Iterator<Row> iter = table.iterator();
    while ( iter.hasNext() ){
      Row row = iter.next();
      // The name iterator restarts for each row so the cells line up under the header.
      iterNames = columnNames.iterator();
      while ( iterNames.hasNext() ){
        String name = iterNames.next();
        Object obj = row.get(name);
        if ( null == obj ){
          System.out.printf("%-16s (%5s)  ", "<null>", "null");
          continue;
        }
        if ( obj instanceof Atom ){
          System.out.printf("%-16s (%5d)  ", study.atomName((Atom)obj), ((Atom)obj).getId());
        } else {
          System.out.printf("%-16s (%5s)  ", obj.toString(), "null");
        }
      }
      System.out.println();
    }
    System.out.println("-------------------------------------");
  }

  public void setAssignerIndx( int value  ){
    assignerIndx = value;
  }

  public int getAssignerIndx(){
    return assignerIndx;
  }

  public void setStudy(Study value){
    study = value;
  }

  public Study getStudy(){
    return study;
  }

  public boolean isFilterOn( ){
    return filterOn;
  }

  public void setFilterOn( boolean value ){
    filterOn = value;
    // Turning the filter off therefore stops actionPerformed from passing data down the chain; a
    // later setActionChain with a chain turns linkEnabled back on without changing filterOn.
    setLinkEnabled(value);
    if ( debugLevel >= 30 ) System.out.println("AbstractAssignerLink.setFilterOn  value:  " + value );
  }

}
