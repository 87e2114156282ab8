package gov.nih.dgarrett.nmr.graphics.table;

import java.awt.AWTEvent;

import javax.swing.Box;


public class TestBox extends Box {

	public  TestBox(int axis) {
		// enableEvents makes processMouseEvent run even when no MouseListener is registered.
		super(axis);
		//  Ensure that we receive mouse events
		//
	    this.enableEvents( AWTEvent.MOUSE_EVENT_MASK );
	}





}
