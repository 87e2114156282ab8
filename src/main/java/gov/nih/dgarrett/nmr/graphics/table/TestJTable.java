package gov.nih.dgarrett.nmr.graphics.table;

import java.awt.AWTEvent;

import javax.swing.JTable;


public class TestJTable extends JTable {

	public  TestJTable() {
		// enableEvents makes processMouseEvent run even when no MouseListener is registered.
		super();
		//  Ensure that we receive mouse events
		//
	    this.enableEvents( AWTEvent.MOUSE_EVENT_MASK );
	}





}
