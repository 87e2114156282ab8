/*
 * Manages an auto-save list of peak-pick files, in which each entry opens a PeakFileChooser dialog
 * through a ShowPanel action. EditPeakChooserAction.initPropertyPanel picks the dialog's node from
 * the pressed button's action command: "New" creates an instance of the parent node class, and any
 * other command is read as an index into nodeList. The node is then given to the chooser together
 * with the refParams, axis names and axis order stored here, so those setters need to be called
 * before a dialog opens. When OK is pressed, the edit action relabels the indexed button with the
 * chosen file's name, and the new action appends the node and calls updateNodes.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.AutoSaverPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;

public class AutoPeakSaverPanel extends AutoSaverPanel {

	protected RefParams refParams = null;
	protected String[] axisOrderInData = null;
	protected String[] axisNames = null;
	
	public AutoPeakSaverPanel() {
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}
	
	public AutoPeakSaverPanel(int axis) {
		this(axis,(NamedNode)null);
	}
	
	public AutoPeakSaverPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS,propertyNode);
	}
	
	/**
	 * boxSize is set before initComponents, and rebuildPanel is set before updateContainer, so the
	 * first layout uses the 750-pixel width.
	 */
	public AutoPeakSaverPanel(int axis, NamedNode propertyNode) {
		super(axis,propertyNode);
		boxSize = new Dimension(750,16);
		initComponents();
		rebuildPanel = true;
		updateContainer();
	}
	
	@Override
	protected Action createEditItemAction() {
		EditPeakChooserAction action = new EditPeakChooserAction();
		
		action.setOkAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Without an action command, the index stays at -1, so the bounds check fails and
				// no button is renamed.
				int indx = -1;
				
				String actionCommand = actionEvent.getActionCommand();
				if (null!=actionCommand) {
					// A command that is not a number throws NumberFormatException here.
					indx = Integer.parseInt(actionCommand);
				}
				
				File selectedFile = null;
				Object source = actionEvent.getSource();
				
				if (source instanceof FileChooserPanel) {
					selectedFile = ((FileChooserPanel)source).getSelectedFile();
				}
				
				if (indx >= 0 && indx < nameButtons.length && null != selectedFile) {
					nameButtons[indx].setText(selectedFile.getName());
				}
			}
	
		});
		action.setCheckPanelForErrors(true);
		action.setTitle("Peak Pick Auto-Save File");
		action.setErrorTitle("Error(s) Selecting Peak-Pick File");
		action.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
		return action;
	}

	@Override
	protected Action createNewItemAction() {
		EditPeakChooserAction action = new EditPeakChooserAction();

		action.setOkAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// peakFileNode is filled in by initPropertyPanel and is still null if the dialog
				// was not opened from a button that had a command, so in that case nothing is
				// appended.
				if (null!=action.peakFileNode) {
					nodeList.add(action.peakFileNode);
					updateNodes();
				}
			}
	
		});
		action.setCheckPanelForErrors(true);
		action.setTitle("Peak Pick Auto-Save File");
		action.setErrorTitle("Error(s) Selecting Peak-Pick File");
		action.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
		return action;
	}
	
	public void setRefParams(RefParams value) {
		refParams = value;
	}
		
	public RefParams getRefParams() {
		return refParams;
	}
	
	public void setAxisOrderInData(String[] value) {
		axisOrderInData = value;
	}
	
	public String[] getAxisOrderInData() {
		return axisOrderInData;
	}
	
	public void setAxisNames(String[] value) {
		axisNames = value;
	}
	
	public String[] getAxisNames() {
		return axisNames;
	}
	
	
	protected class EditPeakChooserAction extends ShowPanel {
		
		public NamedNode peakFileNode = null;
		
		public EditPeakChooserAction() {
			super();
			setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
		}
		
		public EditPeakChooserAction(String name) {
			super(name);
			setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakFileChooser");
		}
		
		@Override
		protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent) {
			// Resetting the node on each opening keeps a node from an earlier dialog from being
			// reused.
			peakFileNode = null;
			
			super.initPropertyPanel(propertyPanel,actionEvent);
			
			Object source = actionEvent.getSource();
			
			if (null != source && source instanceof AbstractButton) {
				String actionCommand = ((AbstractButton)source).getActionCommand();
							
				if (null==actionCommand) {
					return;
				}
					
				if (actionCommand.equals("New")) {
					peakFileNode = (NamedNode)ObjectFactory.newInstance(AutoPeakSaverPanel.this.propertyNode.getParentNodeClass());
				} else {
					// The command is the entry's index, so it must lie inside nodeList or get
					// throws.
					peakFileNode = AutoPeakSaverPanel.this.nodeList.get(Integer.parseInt(actionCommand));
				}
					
				propertyPanel.setPropertyNode(peakFileNode);

				// The cast depends on the panel class set in the constructor, which is
				// PeakFileChooser.
				PeakFileChooser peakFileChooser = (PeakFileChooser)propertyPanel;
				peakFileChooser.setReadOnly(false);
				peakFileChooser.setReadOnlyEnabled(false);
				
				if (null!=AutoPeakSaverPanel.this.refParams) {
					peakFileChooser.setRefParams(AutoPeakSaverPanel.this.refParams);
				}

				// The axis arrays are passed on even when they are null.
				peakFileChooser.initAxisOrderChooser(AutoPeakSaverPanel.this.axisNames,AutoPeakSaverPanel.this.axisOrderInData);		
			} else {
				return;
			}
		}	
	}
	
}
