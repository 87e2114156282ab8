/*
 * Clears the cursors of an attached PpmCursor2DComponent by calling clearCursors when the action
 * is performed, and does nothing when no component has been set.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.nmr.graphics.PpmCursor2DComponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ClearPpmCursors extends AbstractAction implements Action {
	
	public ClearPpmCursors() {
		super();
	}

	public ClearPpmCursors(String name) {
		super(name);
	}
	
	protected PpmCursor2DComponent ppmCursors=null;
	protected String projectName=null;
	
	public void actionPerformed(ActionEvent event) {
		event.getSource();
		
		// A null component makes the action a no-op, so it can be wired to a control before
		// setPpmCursors is called.
		if (null==ppmCursors)
			return;

		ppmCursors.clearCursors();
	}

	public void setPpmCursors(PpmCursor2DComponent value) {
		ppmCursors=value;
	}
	public PpmCursor2DComponent getPpmCursors() {
		return ppmCursors;	
	}
	
	public void setProjectName(String value) {
		projectName=value;
	}
	public String getProjectName() {
		return projectName;	
	}
	
}
