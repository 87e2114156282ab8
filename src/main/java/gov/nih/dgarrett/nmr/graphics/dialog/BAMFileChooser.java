/*
 * Shows a chooser for backbone assign map (.bam) files. Above the Swing chooser it shows the
 * current study file, the study file recorded inside the selected map, and that map's residue ID
 * range and assigned count. Choosing a non-directory in the chooser fires a property change, which
 * runs through setSelectedFile into updateSelectedFile; that loads the map and fills the shared
 * labels. The study labels come from setPropertyNode or setStudy. The Header inner box lays out
 * these same label objects, so text changes appear without replacing components.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.script.PythonTreeNodes;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class BAMFileChooser extends FileChooserPanel implements PropertyChangeListener {
	protected Study study = null;
	/**
	 * Placeholder text stays until setPropertyNode or setStudy supplies a non-null path or name.
	 */
	protected JLabel studyFilePathLabel = new JLabel("***");
	protected JLabel studyFileNameLabel = new JLabel("***");
	protected JLabel bamFileLabel = new JLabel("Selected BAM File used with Study from File:");
	protected JLabel bamFilePathLabel = new JLabel();
	protected JLabel bamFileNameLabel = new JLabel();
	protected JLabel minResLabel = new JLabel();
	protected JLabel maxResLabel = new JLabel();
	protected JLabel resAssignedLabel = new JLabel();

	public BAMFileChooser() {
		this(BoxLayout.Y_AXIS, null);
	}
	public BAMFileChooser(int axis) {
		this(axis, null);
	}
	public BAMFileChooser(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	/**
	 * Filters are installed before the header is attached, and the listener is registered before
	 * the dialog type and selection mode are set. Directories stay selectable so the user can
	 * navigate into them.
	 */
	public BAMFileChooser(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		initChoosableFileFilters();

		setBoxAbove(new Header());

		updateDimensions();
		fileChooser.addPropertyChangeListener(this);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		// A subclass's own field initializers have not run yet during this constructor, so
		// building is skipped unless the object is exactly this class.
		if (getClass() == BAMFileChooser.class) buildPanel();
	}

	/**
	 * Returns true on any error. All three checks are mandatory, so errorIgnorable stays true only
	 * when nothing fails. For an existing directory "/data", the notice holds the directory
	 * message followed by "selectedFile is /data".
	 */
	public boolean errorInUserValues() {
		errorNotice.clear();
		errorIgnorable = true;
		boolean thisError = false;
		String fileName = getSelectedFileName();
		File selectedFile = getSelectedFile();
		if (null == selectedFile) {
			errorNotice.add("Must Select a File (Mandatory)");
			thisError = true;
			errorIgnorable = false;
		}
		// A null name and the literal name "Undefined" are both rejected.
		if ((null == fileName) || (fileName.equals("Undefined"))) {
			errorNotice.add("Selected File Must not be 'Undefined' (Mandatory)");
			fileName = null;
			thisError = true;
			errorIgnorable = false;
		}
		if (null != selectedFile) {
			if (selectedFile.exists() && selectedFile.isDirectory()) {
				errorNotice.add("Must Select a File not a directory (Mandatory)");
				thisError = true;
				errorIgnorable = false;
			}
		}

		if (thisError) {
			if (null != selectedFile) errorNotice.add("selectedFile is " + selectedFile.getPath());
		}
		return(thisError);
	}
	/**
	 * Compares the study labels with the map's recorded study labels. If the study path is "/work"
	 * and the map's path is "/old", the path label and the heading turn red. A matching name label
	 * stays black. The heading is red when either part differs.
	 */
	protected void updateBAMFileColor() {
		boolean fileLabelIsRed = false;
		String studyFilePath = studyFilePathLabel.getText();
		if ((null != studyFilePath) && (!studyFilePath.equals(bamFilePathLabel.getText()))) {
			fileLabelIsRed = true;
			bamFilePathLabel.setForeground(Color.RED);
		}
		else {
			bamFilePathLabel.setForeground(Color.BLACK);
		}
		String studyFileName = studyFileNameLabel.getText();
		if ((null != studyFileName) && (!studyFileName.equals(bamFileNameLabel.getText()))) {
			fileLabelIsRed = true;
			bamFileNameLabel.setForeground(Color.RED);
		}
		else {
			bamFileNameLabel.setForeground(Color.BLACK);
		}
		if (fileLabelIsRed) {
			bamFileLabel.setForeground(Color.RED);
		}
		else {
			bamFileLabel.setForeground(Color.BLACK);
		}
	}
	/**
	 * Every display label is reset first, so a missing file or a failed load shows blanks and
	 * "Undefined" instead of the previous map's values. Those early returns skip the colour update
	 * and the header rebuild.
	 */
	protected void updateSelectedFile(String path, String selectedFileName) {
		minResLabel.setText(" ");
		maxResLabel.setText(" ");
		resAssignedLabel.setText(" ");
		bamFilePathLabel.setText("Undefined");
		bamFileNameLabel.setText("Undefined");
		if (null == selectedFileName) {
			selectedFileName = "Undefined";
			return;
		}
		BackboneAssignMap selectedBAM = null;
		File bamFile = new File(path, selectedFileName);
		if ((null != bamFile) && (bamFile.exists())) {
			selectedBAM = BackboneAssignMap.createBackboneAssignMap(path, selectedFileName);
		}
		if (null == selectedBAM) return;
		int minResID = selectedBAM.getMinResID();
		int maxResID = selectedBAM.getMaxResID();
		// An untouched minimum of MAX_VALUE or maximum of MIN_VALUE means no residue IDs were
		// found, so "???" is shown instead of the sentinel.
		if (Integer.MAX_VALUE == minResID) {
			minResLabel.setText("???");
		}
		else {
			minResLabel.setText(String.valueOf(selectedBAM.getMinResID()));
		}
		if (Integer.MIN_VALUE == maxResID) {
			maxResLabel.setText("???");
		}
		else {
			maxResLabel.setText(String.valueOf(selectedBAM.getMaxResID()));
		}
		resAssignedLabel.setText(String.valueOf(selectedBAM.getTotalAssigned()));
		bamFilePathLabel.setText(selectedBAM.getStudyFilePath());
		bamFileNameLabel.setText(selectedBAM.getStudyFileName());
		updateBAMFileColor();
		// The header is rebuilt so its rows are laid out again with the new text.
		if (null != boxAbove) boxAbove.buildPanel();
	}
	/**
	 * Does nothing without a chooser. Otherwise it makes a ".bam" suffix filter the default and
	 * adds it to the chooser's list.
	 */
	protected void initChoosableFileFilters() {
		if (null == fileChooser) return;
		setDefaultFileFilter(new SuffixFileFilter(
				new String[] {".bam"},
				"Backbone Assign Map (*.bam)"));
		if (null != defaultFileFilter) fileChooser.addChoosableFileFilter(defaultFileFilter);
	}
	/**
	 * The study path and name come from the "path" and "fileName" metadata of the file node that
	 * masterModel finds for the property node. A missing key keeps the earlier text.
	 */
	@Override
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		NamedNode fileNode = masterModel.getFileNode(propertyNode);
		if (null != fileNode) {
			String buff;
			buff = (String) fileNode.getMetaData("path");
			if (null != buff) studyFilePathLabel.setText(buff);
			buff = (String) fileNode.getMetaData("fileName");
			if (null != buff) studyFileNameLabel.setText(buff);
			updateBAMFileColor();
		}
		updateContainer();
	}
	/**
	 * Study values only fill the labels when no property node is set, so a property node's file
	 * metadata takes precedence.
	 */
	public void setStudy(Study value) {
		study = value;
		if ((null != study) && (null == propertyNode)) {
			String buff;
			buff = study.getFilePath();
			if (null != buff) studyFilePathLabel.setText(buff);
			buff = study.getFileName();
			if (null != buff) studyFileNameLabel.setText(buff);
			updateBAMFileColor();
		}
	}

	public void setSelectedFile(File value) {
		// A null file clears the map labels through updateSelectedFile.
		if (null == value) {
			updateSelectedFile(null, "Undefined");
			return;
		}
		String path = null;
		// For a relative file the chooser moves to the working directory, and the path becomes the
		// file's own folder resolved against it.
		if (!value.isAbsolute()) {
			path = System.getProperty("user.dir");
			if (null != path) {
				fileChooser.setCurrentDirectory(new File(path));
			}
			path = value.getAbsoluteFile().getParent();
		}
		// Selecting a directory only moves the chooser into it; the map labels are left unchanged.
		if (value.isDirectory()) {
			path = value.getAbsolutePath();
			fileChooser.setCurrentDirectory(value);
			return;	
		}
		// This can fire the chooser's selected-file event and re-enter this method through
		// propertyChange. On that second pass the file equals the current selection, so no further
		// event is fired and the loop ends.
		fileChooser.setSelectedFile(value);
		String selectedFile = value.getName();
		// For an absolute file such as "/data/run1/a.bam", the path becomes "/data/run1", the name
		// becomes "a.bam", and the chooser moves to "/data/run1".
		if (null == path) {
			path = value.getParent();
			if (null != path) {
				fileChooser.setCurrentDirectory(new File(path));
			}
		}
		updateSelectedFile(path, selectedFile);
	}
	public void addChoosableFileFilter(FileFilter filter) {
		fileChooser.addChoosableFileFilter(filter);
	}
	public void removeChoosableFileFilter(FileFilter filter) {
		fileChooser.removeChoosableFileFilter(filter);
	}
	public FileFilter[] getChoosableFileFilters() {
		return(fileChooser.getChoosableFileFilters());
	}
	/**
	 * Only selected-file changes from the chooser itself are handled, and only when the new
	 * selection is not a directory.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (null == event) return;
		Object source = event.getSource();
		String name = event.getPropertyName();
		if (null == name) return;
		if (source == fileChooser) {
			File selectedFile = fileChooser.getSelectedFile();
			if (name.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
				if ((null != selectedFile) && (!selectedFile.isDirectory())) {
					setSelectedFile(selectedFile);
				}
			}
		}
	}


	/**
	 * Lays out, above the chooser, the outer panel's label objects and not copies, so the outer
	 * updates show here directly.
	 */
	public class Header extends AGuiBox {

		public Header() {
			this(BoxLayout.Y_AXIS, null);
		}
		public Header(int axis, NamedNode propertyNode) {
			super(axis);
			boxAxis = axis;
			// The fixed label width keeps the "ResID" captions lined up in one column.
			labelSize = new Dimension(125,16);
			titleSize = new Dimension(400,16);
			// The outer panel's box size is shared at construction and read again on each build.
			boxSize = BAMFileChooser.this.boxSize;

			if (null != propertyNode) setPropertyNode(propertyNode);
		}
		public void buildPanel() {
			// Clearing first lets updateSelectedFile call this repeatedly without stacking
			// duplicate rows.
			removeAll();
			addPropertyComponents();
		}
		protected void addPropertyComponents() {
			boxSize = BAMFileChooser.this.boxSize;
			// Each residue ID field is fixed at 48 pixels wide and one label high, so the range
			// and count values line up.
			Dimension idSize           = new Dimension(48, labelSize.height);
			Box aBox;
			JLabel aLabel;

			aBox = Box.createHorizontalBox();
			aLabel = new JLabel("Current Study from File:");
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(studyFilePathLabel);
			// The separator goes between the path and the file name, so the pair reads as one full
			// file location.
			aLabel = new JLabel(" " + PythonTreeNodes.FILE_SEPARATOR + " ");
			aBox.add(aLabel);
			aBox.add(studyFileNameLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			bamFileLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(bamFileLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));
			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(bamFilePathLabel);
			aLabel = new JLabel(" " + PythonTreeNodes.FILE_SEPARATOR + " ");
			aBox.add(aLabel);
			aBox.add(bamFileNameLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aLabel = new JLabel("ResID Range");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
			minResLabel.setMinimumSize(idSize);
			minResLabel.setMaximumSize(idSize);
			minResLabel.setPreferredSize(idSize);
			aBox.add(minResLabel);
			aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
			aLabel = new JLabel(" - ");
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
			maxResLabel.setMinimumSize(idSize);
			maxResLabel.setMaximumSize(idSize);
			maxResLabel.setPreferredSize(idSize);
			aBox.add(maxResLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));

			aBox = Box.createHorizontalBox();
			aLabel = new JLabel("ResID Assigned");
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
			resAssignedLabel.setMinimumSize(idSize);
			resAssignedLabel.setMaximumSize(idSize);
			resAssignedLabel.setPreferredSize(idSize);
			aBox.add(resAssignedLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));

		}
		public void updateContainer() {
			// The modified flag is cleared only when the outer panel has both a property node and
			// a chooser; otherwise nothing changes.
			NamedNode node = BAMFileChooser.this.propertyNode;
			if ((null != node) && (null != BAMFileChooser.this.fileChooser)) {
				setModified(false);
				return;
			}

		}



	}

}
