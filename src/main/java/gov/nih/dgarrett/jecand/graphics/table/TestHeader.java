/*
 * A panel that holds six labels, "Col-0" to "Col-5", built by newComponents, with a 300 by 16
 * minimum size. The table it stores is not read by the code here.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestHeader extends JPanel implements WithDebugLevel {

	// Definition of instance variables
	//************************************************************
	protected GuiTable table = null;
	protected int debugLevel = 0;

	// constructors
	//************************************************************
	public TestHeader() {
		super();
		// The labels exist before the minimum size is set.
		newComponents();
		setMinimumSize(new Dimension(300, 16));
	}

	// some methods
	//************************************************************
	
	public void clear() {removeAll();}
	
	public void newComponents() {
		// Prints on every call, regardless of debugLevel.
		System.out.println("TestHeader.newComponents:  At Top");
		// Removing all components first makes repeated calls replace the labels rather than add
		// six more.
		clear();
		int componentCount = 6;
		for (int col=0; col < componentCount; col++) {
			String columnName = 
					"Col-" + Integer.toString(col);
			JLabel label = AbstractColumnValue.newJLabel(columnName);

			add(label);
		}
	}

	// accessor methods
	//************************************************************
	public void setTable(GuiTable value) {table = value;}
	public GuiTable getTable() {return table;}

	// WithDebugLevel methods
	//************************************************************
	public int getDebugLevel() {return debugLevel;}
	public void setDebugLevel(int value) {debugLevel = value;}

}
