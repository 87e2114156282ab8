/*
 * Provides a chooser panel for backbone assign map files (".bam"), set up as a save dialog that
 * lists both files and folders. When the chooser reports a newly selected non-folder file,
 * propertyChange passes it to setSelectedFile, which works out the file's folder and calls
 * updateSelectedFile. That method loads the map and writes its minimum and maximum residue ID and
 * assigned count into three labels, then rebuilds the Header. Header lays out those same label
 * objects in two rows, and errorInUserValues checks the selection when the dialog is confirmed.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class BAMFileChooser extends FileChooserPanel implements PropertyChangeListener {
    /**
     * These three labels are owned by the outer panel but placed by Header, and every update
     * resets them to a single space before any new values are written.
     */
    protected JLabel minResLabel = new JLabel();
    protected JLabel maxResLabel = new JLabel();
    protected JLabel resAssignedLabel = new JLabel();

    public BAMFileChooser() {
        this(1, (NamedNode) null);
    }

    public BAMFileChooser(int axis) {
        this(axis, (NamedNode) null);
    }

    public BAMFileChooser(NamedNode propertyNode) {
        this(1, propertyNode);
    }

    /**
     * The filter is installed before the header is built, and the listener is registered after.
     * buildPanel runs here only when the object is exactly this class, so for a subclass the call
     * is skipped in this constructor.
     */
    public BAMFileChooser(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        initChoosableFileFilters();
        setBoxAbove(new Header());
        updateDimensions();
        fileChooser.addPropertyChangeListener(this);
        // A save-type dialog lets the user type a file name that does not exist yet.
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        if (getClass() == BAMFileChooser.class) {
            buildPanel();
        }
    }

    /**
     * Returns true when any mandatory check fails, and every failing check also makes the error
     * non-ignorable. errorNotice is cleared first so messages from an earlier check do not pile
     * up.
     */
    @Override
	public boolean errorInUserValues() {
        errorNotice.clear();
        errorIgnorable = true;
        boolean errorFound = false;
        String fileName = getSelectedFileName();
        File selectedFile = getSelectedFile();

        if (null == selectedFile) {
            errorNotice.add("Must Select a File (Mandatory)");
            errorFound = true;
            errorIgnorable = false;
        }

        if (null == fileName || fileName.equals("Undefined")) {
            errorNotice.add("Selected File Must not be 'Undefined' (Mandatory)");
            fileName = null;
            errorFound = true;
            errorIgnorable = false;
        }

        // Only an existing folder is rejected here, because a path that does not exist yet passes
        // this check.
        if ((null != selectedFile) && selectedFile.exists() && selectedFile.isDirectory()) {
            errorNotice.add("Must Select a File not a directory (Mandatory)");
            errorFound = true;
            errorIgnorable = false;
        }

        // The offending path is appended only when a check failed and there is a file to name.
        if (errorFound && (null != selectedFile)) {
            errorNotice.add("selectedFile is " + selectedFile.getPath());
        }

        return errorFound;
    }

	/**
	 * The labels are blanked first, so a missing name or a failed load leaves them empty rather
	 * than showing the previous map's numbers.
	 */
	protected void updateSelectedFile(String path, String selectedFileName) {
        minResLabel.setText(" ");
        maxResLabel.setText(" ");
        resAssignedLabel.setText(" ");

        if (null == selectedFileName) {
            selectedFileName = "Undefined";

            return;
        }

        BackboneAssignMap selectedBAM = BackboneAssignMap.createBackboneAssignMap(path, selectedFileName);

        // A null result from the factory leaves the labels blank and skips the header rebuild.
        if (null == selectedBAM) {
            return;
        }

        minResLabel.setText(String.valueOf(selectedBAM.getMinResID()));
        maxResLabel.setText(String.valueOf(selectedBAM.getMaxResID()));
        resAssignedLabel.setText(String.valueOf(selectedBAM.getTotalAssigned()));

        // Rebuilding the header lays the labels out again with their new text.
        if (null != boxAbove) {
            boxAbove.buildPanel();
        }
    }

    /**
     * The method does nothing until the chooser exists. The ".bam" filter is added to the chooser
     * only if setDefaultFileFilter left a non-null default.
     */
    protected void initChoosableFileFilters() {
        if (null == fileChooser) {
            return;
        }

        setDefaultFileFilter(new SuffixFileFilter(new String[] { ".bam" }, "Backbone Assign Map (*.bam)"));
        if (null != defaultFileFilter) {
            fileChooser.addChoosableFileFilter(defaultFileFilter);
        }
    }

    /**
     * A null value is passed on as the name "Undefined". A folder only moves the chooser into it
     * and loads nothing.
     */
    @Override
	public void setSelectedFile(File value) {
        String path;

        if (null == value) {
            updateSelectedFile(null, "Undefined");

            return;
        }

        path = null;

        // A relative file moves the chooser to the working directory, and the file's folder
        // resolved against that directory becomes the path used to load the map.
        if (!value.isAbsolute()) {
            // Example: with user.dir set to /work, the relative file maps/a.bam gives the path
            // /work/maps and the name a.bam.
            path = System.getProperty("user.dir");
            if (null != path) {
                fileChooser.setCurrentDirectory(new File(path));
            }
            path = value.getAbsoluteFile().getParent();
        }

        if (value.isDirectory()) {
            path = value.getAbsolutePath();
            fileChooser.setCurrentDirectory(value);

            return;
        }

        // This call can fire a selected-file change back into propertyChange. That re-entry stops
        // after one round, because PropertyChangeSupport drops events whose old and new values are
        // equal.
        fileChooser.setSelectedFile(value);

        String selectedFile = value.getName();

        // An absolute file uses its own parent folder as the load path.
        if (null == path) {
            path = value.getParent();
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
        return fileChooser.getChoosableFileFilters();
    }

    /**
     * The method reacts only to a selected-file change from this panel's own chooser. Folder
     * selections are ignored, so browsing into a folder does not try to load it as a map.
     */
    @Override
	public void propertyChange(PropertyChangeEvent event) {
        if (null == event) {
            return;
        }

        Object source = event.getSource();
        String name = event.getPropertyName();

        if (null == name) {
            return;
        }

        // Handle FileChooser FileSelection
        if (source == fileChooser) {
            File selectedFile = fileChooser.getSelectedFile();

            if (((null != selectedFile) && name.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) && !selectedFile.isDirectory()) {
                setSelectedFile(selectedFile);
            }
        }
    }

    /**
     * Header reads boxSize and horizontalOffset from the enclosing chooser, so changes made there
     * show up at the next rebuild.
     */
    public class Header extends AGuiBox {

        public Header() {
            this(1, (NamedNode) null);
        }

        public Header(int axis, NamedNode propertyNode) {
            super(axis);
            boxAxis = axis;
            // Each name and value label is fixed at 125 by 16 pixels.
            labelSize = new Dimension(125, 16);
            titleSize = new Dimension(400, 16);
            boxSize = BAMFileChooser.this.boxSize;

            if (null != propertyNode) {
                setPropertyNode(propertyNode);
            }
        }

        /**
         * removeAll comes first because updateSelectedFile calls this method again on each load,
         * and without it the rows would be added twice.
         */
        @Override
		public void buildPanel() {
            this.removeAll();
            addPropertyComponents();
        }

        /**
         * The first row shows the minimum and maximum residue ID, and the second shows the
         * assigned count. Minimum, maximum and preferred sizes are all set so the columns stay
         * aligned.
         */
        @Override
		protected void addPropertyComponents() {
            Box aBox;

            boxSize = BAMFileChooser.this.boxSize;
            new Dimension(120, labelSize.height);

            // Range
            aBox = Box.createHorizontalBox();

            JLabel aLabel = new JLabel("ResID Range");
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
            minResLabel.setMinimumSize(labelSize);
            minResLabel.setMaximumSize(labelSize);
            minResLabel.setPreferredSize(labelSize);
            aBox.add(minResLabel);
            aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
            aLabel = new JLabel(" - ");
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
            maxResLabel.setMinimumSize(labelSize);
            maxResLabel.setMaximumSize(labelSize);
            maxResLabel.setPreferredSize(labelSize);
            aBox.add(maxResLabel);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(4));

            // Assigned
            aBox = Box.createHorizontalBox();
            aLabel = new JLabel("ResID Assigned");
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(BAMFileChooser.this.horizontalOffset));
            resAssignedLabel.setMinimumSize(labelSize);
            resAssignedLabel.setMaximumSize(labelSize);
            resAssignedLabel.setPreferredSize(labelSize);
            aBox.add(resAssignedLabel);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(6));
        }

        /**
         * When both the property node and the chooser exist, the only action is to clear the
         * modified flag, because this box has no editable values to write back.
         */
        @Override
		public void updateContainer() {
            NamedNode node = BAMFileChooser.this.propertyNode;

            if ((null == node) || (null == BAMFileChooser.this.fileChooser)) {
                return;
            }

            setModified(false);
        }
    }
}
