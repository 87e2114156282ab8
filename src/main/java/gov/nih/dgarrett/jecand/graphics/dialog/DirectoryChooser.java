package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;

/*
 * The DirectoryChooser allows a directory to be selected.
 *
 */
public class DirectoryChooser extends FileChooserPanel
								implements	PropertyChangeListener {

	/** Creates a new DirectoryChooser. */
	public DirectoryChooser() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	/** Creates a new DirectoryChooser. */
	public DirectoryChooser(int axis) {
		this(axis, (NamedNode)null);
	}

	/** Creates a new DirectoryChooser. */
	public DirectoryChooser(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	/** Creates a new DirectoryChooser. */
	public DirectoryChooser(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// Files can be picked as well as directories; getSelectedFile maps a picked file to its
		// parent directory.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		updateDimensions();
		fileChooser.addPropertyChangeListener(this);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// Only the exact class builds here, so a subclass can finish its own setup and build the
		// panel afterwards.
		if (getClass() == DirectoryChooser.class) {
			buildPanel();
		}
	}
	
	/**
	 * Returns the string shown by this panel.  This method should be
	 * overridden by derived classes.
	 */
	public String toString() { return null; }

	/** Responds to a change of the selected file. */
	protected void updateFileSelected() {
		if (null == fileChooser) return;

	}

	/**
	 * Updates the local fields from the property nodes.
	 */
	public void updateContainer() {
		if (null == fileChooser) return;
		super.updateContainer();
		// The boxes above and below are refreshed after the superclass. The modified flag is
		// cleared last, so their refresh does not leave the panel marked changed.
		if (null != boxAbove) {
			boxAbove.updateContainer();
		}
		if (null != boxBelow) {
			boxBelow.updateContainer();
		}
		setModified(false);
	}

	/**
	 * Saves the internal state of the field to the property nodes.
	 */
	public void saveProperties() {
		if (null != boxAbove) {
			boxAbove.saveProperties();
		}
		if (null != boxBelow) {
			boxBelow.saveProperties();
		}
		super.saveProperties();
	}

	/**
	 * Returns the selected directory for this DirectoryChooser.  If the selection
	 * is not a directory, then its parent file is returned when there is one.
	 */
	public File getSelectedFile() {
		File superSelected = super.getSelectedFile();
		if (null != superSelected && !superSelected.isDirectory()) {
			File parentFile = superSelected.getParentFile();
			// A file with no parent, such as a bare name or a root, is returned as is.
			if (null != parentFile) return parentFile;
		}
		return superSelected;
	}
	
	/** Updates the object in response to the property change. */
	public void propertyChange(PropertyChangeEvent event) {
		if (null == event) return;
		String name = event.getPropertyName();
		if (null == name) return;
		// Only selection changes reach updateFileSelected; other chooser property events are
		// ignored.
		if (name.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
			updateFileSelected();
		}
	}
}
