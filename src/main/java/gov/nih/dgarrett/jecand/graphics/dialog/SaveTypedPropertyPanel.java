package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * <b>Summary</b> <br/>
 * SaveTypedPropertyPanel provides basic functionality for saving a property
 * panel and repainting its tree node in the MasterModel
 * <p>
 * <b>Details</b> <br/>
 * SaveTypedPropertyPanel is a panel with a single Save button in it.
 * When this button is clicked, it causes the TypedPropertyPanel passed into
 * its constructor to save its properties, and
 * it invokes the MasterModel's nodeChanged method for the node currently
 *  contained by TypedPropertyPanel.  This forces the treeNode to be repainted
 * so that it shows any changes it may have received in
 * saveProperties.
 */
public class SaveTypedPropertyPanel extends TypedPropertyToolBar
        implements PropertyChangeListener {
	/**
	 * The button gets its label from the action passed to setSaveAction.
	 */
	protected JButton saveButton = new JButton("Save");
	protected Action saveAction = new DefaultSaveAction("Save");
	
	public SaveTypedPropertyPanel() {
		this( (String) null, (TypedPropertyPanel) null);

	}
	
	public SaveTypedPropertyPanel(String buttonText) {
		this( buttonText, (TypedPropertyPanel) null);

	}
	
	public SaveTypedPropertyPanel(TypedPropertyPanel propertyPanel) {
		this( (String) null, propertyPanel);
	}
	
	public SaveTypedPropertyPanel(String buttonText,TypedPropertyPanel propertyPanel) {
		// The superclass receives a horizontal orientation and the panel being saved.
		super(SwingConstants.HORIZONTAL,propertyPanel);
		setSaveAction( new DefaultSaveAction("Save") );
		if(null != buttonText) {
			setSaveButtonText(buttonText);
		}
		separatorFirst = false;
		if(null != propertyPanel) {
			// The toolbar installs itself as the bottom component of the panel it saves.
			propertyPanel.setBottomComponent(this);
		}
	}
	
	
	public void buildPanel() {
		// Components are cleared first so that rebuilding does not duplicate the button and
		// separators.
		removeAll();
		addSeparatorComponent(true);
		
		add(Box.createHorizontalGlue());
		
		add(saveButton);
		add(Box.createHorizontalGlue());
		if(null != propertyPanel) {
			propertyPanel.add(this);
		}
		addSeparatorComponent(false);
	}
	
	public void setSaveButtonText(String value) {
		saveButton.setText(value);
	}
	
	public String getSaveButtonText() {
		return saveButton.getText();
	}
	
	/**
	 * A null action leaves the button on its old action, but updateEnabled then no longer changes
	 * anything.
	 */
	public void setSaveAction(Action value) {
		saveAction = value;
		if(null != saveAction) {
			saveButton.setAction(saveAction);
		}
	}

	
	/**
	 * @return Returns the saveAction.
	 */
	public Action getSaveAction() {
		return saveAction;
	}
	
	/**
	 * Save is enabled only when the panel holds a node and has unsaved modifications.
	 */
	protected void updateEnabled() {
		if(null == saveAction) {
			return;
		}
		if(null != propertyPanel && null != propertyPanel.getPropertyNode() ) {
			saveAction.setEnabled(propertyPanel.isModified());
		} else {
			saveAction.setEnabled(false);
		}
	}
	
	/**
	 * @param propEvent PropertyChangeEvent to be checked for changes
	 */
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		
		
		
		
		
		// Any change reported by a property panel re-evaluates the save state, whatever property
		// changed.
		if(sourceObj instanceof PropertyPanel) {
			updateEnabled();
		}
	}
	
	public class DefaultSaveAction extends AbstractAction {
		public DefaultSaveAction() {
			super();
		}
		public DefaultSaveAction(String label) {
			super(label);
		}
		public void actionPerformed(ActionEvent actionEvent) {
			if(null == propertyPanel || null == propertyPanel.getPropertyNode()) {
				// The action disables itself when there is no node to save.
				setEnabled(false);
				return;
			}
			
			NamedNode propertyNode = propertyPanel.getPropertyNode();
			
			// Properties are saved before nodeChanged so the repainted tree node shows the saved
			// values. The enabled state is then re-evaluated from the panel's modified flag.
			propertyPanel.saveProperties();
			MasterModel masterModel = propertyPanel.getMasterModel();
			if(null != masterModel) {
				masterModel.nodeChanged(propertyNode);
			}
			updateEnabled();
		}
	}
	
}
