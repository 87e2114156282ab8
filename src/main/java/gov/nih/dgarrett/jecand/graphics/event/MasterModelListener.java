/*
 * Callback contract for changes to studies, experiments or properties, each delivered with a
 * MasterModelEvent.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import java.util.EventListener;

public interface MasterModelListener 
		extends EventListener {
	
	public void studiesChanged(MasterModelEvent mme);
	public void experimentsChanged(MasterModelEvent mme);
	public void propertiesChanged(MasterModelEvent mme);
	
} // end interface MasterModelListener
