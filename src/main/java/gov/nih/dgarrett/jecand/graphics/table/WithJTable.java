/*
 * Declares a single method that returns a JTable for a given source object.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import javax.swing.JTable;

public interface WithJTable
{
	public JTable getJTable(Object source);
}
