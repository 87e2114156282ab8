package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ChangeMonomerPanel;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

/**
 * Swing action that shows a ChangeMonomerPanel for the origin monomers and, on OK, keeps the
 * panel's selection.
 */
public class SelectMonomerAction extends AbstractAction implements Action, Cloneable
{
	protected Monomer[] origin = null;
	protected Monomer[] selected = null;
	protected ChangeMonomerPanel dialogPanel = null;
	protected Study study = null;
	protected boolean dialogOK = false;
	
    // ======================================================
    //  C O N S T R U C T O R S
    // ======================================================
	public SelectMonomerAction() { super("Update"); }
	public SelectMonomerAction(String name) { super(name); }
	

    // ======================================================
    //  A C T I O N   M E T H O D S
    // ======================================================
	@Override
	 public Object clone()
	{
		try {
			SelectMonomerAction ditto = (SelectMonomerAction) super.clone();
			// The arrays are copied; the Monomers and dialogPanel
			// are shared with the original.
			
			if (null != origin) ditto.origin = origin.clone();
			if (null != selected) ditto.selected = selected.clone();
			
			return ditto;
		} 
		catch (CloneNotSupportedException e) 
		{
			// Should never happen because "Cloneable" Interface is implemented,
			// so we throw an internal error instead.
			 throw new InternalError();
	    }
	}
	// ==========================================================
	
	public void initDialogPanel()
	{
		if (null == study) return; // nothing to do.
		if (null == dialogPanel) return; // nothing to do.
		dialogPanel.setStudy(study);
		dialogPanel.setOrigin(origin);
	}

	protected boolean showDialogPanel(ActionEvent actionEvent)
	{
		// Cleared first so a refused, closed or cancelled dialog leaves getSelected() null.
		selected = null;
		if (null == study) return false; // don't show the dialog, we don't know what study.
		if (null == actionEvent) return false; // don't show the dialog, we don't know what source.
		Object source = actionEvent.getSource();
		
		// A new panel on every run picks up the current study and origin.
		dialogPanel = new ChangeMonomerPanel();
		initDialogPanel();
		JRootPane rootPane = null;
		if (null != source)
		{
			if (source instanceof JComponent)
			{
				rootPane = ((JComponent)source).getRootPane();
			}
		}
		
		int option = JOptionPane.showConfirmDialog(rootPane,
				dialogPanel, 
				"Select Monomer(s) Dialog. . .",
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE);
		if (option == JOptionPane.CLOSED_OPTION)      return false;
		if (option == JOptionPane.CANCEL_OPTION)      return false;
		if (option == JOptionPane.NO_OPTION)          return false;
		// Settings are saved before the selection is read.
		dialogPanel.saveProperties();
		selected = dialogPanel.getSelected();
		return true;
	}
    // ----------------------------------------------------------
	@Override 
	public void actionPerformed(ActionEvent actionEvent)
	{
		// dialogOK is false when there is no study, no event, or the dialog was not confirmed.
		dialogOK = showDialogPanel(actionEvent);
	}

    // --------------------------------------------------------------------------
	public void setOrigin(Monomer[] value) { origin = value; }
	public Monomer[] getOrigin() { return origin; }
	public Monomer[] getSelected() { return selected; }
	public ChangeMonomerPanel getDialogPanel() { return dialogPanel; }

	/**
	 * Takes effect on the next run, when the panel is built.
	 */
	public void setStudy(Study value) { study = value; }
	public Study getStudy() { return study; }

	public boolean isDialogOK() { return dialogOK; }
	// ----------------------------------------------------------
	
}
