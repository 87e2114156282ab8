/*
 * Copies the table shown for a peak pick to the system clipboard as right-justified, fixed-width
 * text. Both managedColumn and peakPick must be set, and the table is taken from managedColumn
 * only when it implements WithJTable. A missing or empty table sets the clipboard to an empty
 * string. A debugLevel of 30 or more prints the inputs and table size, and 40 or more also prints
 * the copied text.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.WithJTable;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

public class CopyJTableList extends AbstractAction implements Action, WithDebugLevel {
	protected ColumnValue managedColumn = null;
	protected PeakPick peakPick = null;

	protected int debugLevel = 0;

	public CopyJTableList() {
		super();
	}
	public CopyJTableList(String name) {
		super(name);
	}

	/**
	 * The copy keeps the same peakPick but has no managedColumn, so it copies nothing until a
	 * column is set.
	 */
	public Object clone() {
		try {
			CopyJTableList ditto = (CopyJTableList)super.clone();
			ditto.managedColumn = null;
			return ditto;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public void setManagedColumn(ColumnValue value) {
		managedColumn = value;
	}
	public ColumnValue getManagedColumn() {
		return managedColumn;
	}

	public void setPeakPick(PeakPick value) {
		peakPick = value;
	}
	public PeakPick getPeakPick() {
		return peakPick;
	}

	/**
	 * Null is copied as an empty string; the null owner means no callback when another program
	 * later takes the clipboard.
	 */
	protected void setSystemClipboard(String value) {
		if (null == value) {
			value = "";
		}
		StringSelection selection = new StringSelection(value);
		Clipboard clipboard = 
			Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(selection, null);

	}
	public void actionPerformed(ActionEvent actionEvent) {

		if (debugLevel >= 30) {
			System.out.println("CopyJTableList.actionPerformed:");
			System.out.println("   managedColumn: " + 
					ObjectFactory.className(managedColumn));
			System.out.println("   peakPick is a    " + 
					ObjectFactory.className(peakPick));

		}
		if (null == managedColumn || null == peakPick) {
			return;
		}
		JTable jTable = null;
		if (managedColumn instanceof WithJTable) {
			jTable = ((WithJTable)managedColumn).getJTable(peakPick);

		}
		// A missing or empty table still overwrites the clipboard, so earlier contents are not
		// pasted by mistake.
		if (null == jTable || 0 == jTable.getRowCount() || 0 == jTable.getColumnCount()) {
			this.setSystemClipboard("");
			return;
		}
		
		int rowCount = jTable.getRowCount();
		int colCount = jTable.getColumnCount();
		
		if (debugLevel >= 30) {
			System.out.println("   rowCount:     " + rowCount);
			System.out.println("   colCount:     " + colCount);
		}
		
		// right-justify each column to the width of its longest entry
		int maxLength = 0;
		// Each width is the longest cell in that column plus one, with null cells counted as
		// empty: a longest entry "12.5" gives "%5s", so every cell has at least one leading space.
		String[] colFormat = new String[colCount];
		for (int col = 0; col < colCount; col++) {
			maxLength = 0;
		    for (int row = 0; row < rowCount; row++) {
		    	Object obj = jTable.getValueAt(row, col);
		    	String entry = null == obj ? "" : obj.toString();
		    	if (entry.length() > maxLength) {
		    		maxLength = entry.length();
		    	}
		    }
		    colFormat[col] = "%" + String.valueOf(maxLength + 1) + "s";
			
		}
		
		StringBuilder sBuff = new StringBuilder(1024);
		// Cells in a row are joined by one extra space, and each row ends with the platform line
		// separator from "%n".
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				Object obj = jTable.getValueAt(row, col);
		    	String entry = null == obj ? "" : obj.toString();
		    	sBuff.append(String.format(colFormat[col], entry));
                if (col < colCount -1) {
                	sBuff.append(" ");
                }
			} 
			sBuff.append(String.format("%n"));
		}
		if (debugLevel >= 40) {
			System.out.println("sBuff:");
			System.out.println(sBuff.toString());
		}
		this.setSystemClipboard(sBuff.toString());
	}
	
	/**
	 * @return Returns the debugLevel.
	 */
	public int getDebugLevel() {
		return debugLevel;
	}
	/**
	 * @param value The debugLevel to set.
	 */
	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}
}
