/*
 * Wraps a JFileChooser, with its approve and cancel buttons hidden, in a property panel that reads
 * and writes a chosen file as the "path", "fileName" and "readOnly" properties of a tree node.
 * updateContainer loads the node's values into the chooser, saveProperties writes them back, and
 * errorInUserValues checks the selection beforehand. getSelectedFile merges the chooser's own
 * selection with the name typed into its text field. All instances share one static last-saved
 * directory: each saveProperties updates it, and each updateContainer uses it as the starting
 * folder, falling back to the process working directory.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooserPanel extends PropertyPanel {

	protected AGuiBox boxAbove = null;
	protected JCheckBox readOnly = new JCheckBox("Read-Only", false);
	protected JFileChooser fileChooser = new JFileChooser();
	protected FileFilter defaultFileFilter = null;
	protected AGuiBox boxBelow = null;
	
	/**
	 * Shared by every instance; null until the first saveProperties, then the starting folder for
	 * every later panel.
	 */
	protected static File lastSavedDirectory = null;
	
	public FileChooserPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	public FileChooserPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	public FileChooserPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	public FileChooserPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		fileChooser.setControlButtonsAreShown(false);
		updateDimensions();
		// Only the exact class builds its layout here, so a subclass must call buildPanel itself
		// once its own fields are set.
		if(getClass() == FileChooserPanel.class) buildPanel();
	}
	
	@Override
	public String toString(){
		return null;
	}
	
	/**
	 * A missing selection or an unreadable file is a mandatory error that clears errorIgnorable. A
	 * file that does not exist is reported but leaves errorIgnorable true, so the caller may still
	 * accept it.
	 */
	@Override
	public boolean errorInUserValues() {
		errorNotice.clear();
		errorIgnorable = true;
		boolean errorFound = false;
		File selectedFile = getSelectedFile();
		if(null == selectedFile) {
			errorNotice.add("Must Select a File (Mandatory)");
			errorFound = true;
			errorIgnorable = false;
		}
		if(null != selectedFile){
			if(!selectedFile.exists()){
				errorFound = true;
				errorNotice.add("File does not Exist (Ignorable)");
			} else if(!selectedFile.canRead()) {
				errorNotice.add("No Read Permission for File (Mandatory)");
				errorFound = true;
				errorIgnorable = false;
			}
		}
		return errorFound;
	}

	@Override
	protected void addPropertyComponents() {
		Box aBox;
		if (null != boxAbove) {
			aBox = Box.createHorizontalBox();
			aBox.add(boxAbove);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
		}

		aBox = Box.createHorizontalBox();
		aBox.add(fileChooser);
		add(aBox);
		add(Box.createVerticalStrut(8));

		aBox = Box.createHorizontalBox();
		aBox.add(readOnly);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);

		if(null != boxBelow) add(boxBelow);
	}

	@Override
	public void updateContainer() {
		if(null != fileChooser) {
			// Starting folder is the last directory any panel saved, else user.dir when that
			// property is set.
			File workingDirectory = lastSavedDirectory;
			if(null == workingDirectory && null != System.getProperty("user.dir")) workingDirectory = new File(System.getProperty("user.dir"));
			if(null != workingDirectory) fileChooser.setCurrentDirectory(workingDirectory);
		}
		
		if (null == propertyNode) return;
		setReadOnly(propertyNode.getBooleanProperty("readOnly", false));
		
		String path = null, fileName = null;
		Object obj = propertyNode.getProperty("path");
		if(null != obj && obj instanceof String) path = (String)obj;
		obj = propertyNode.getProperty("fileName");
		if(null != obj && obj instanceof String) {
			if(((String)obj).length() > 0) fileName = (String)obj;
		}
		
		// With no file name, or an empty one, the method returns here. In that case the boxes
		// above and below are not refreshed and the modified flag is not reset.
		if(null != fileName && null != fileChooser) {
			// A name without a path is resolved against the chooser's current folder: fileName
			// "a.txt" with the chooser in /home/x gives /home/x/a.txt.
			if(null == path && null != fileChooser && null != fileChooser.getCurrentDirectory()) path = fileChooser.getCurrentDirectory().getPath();
			setSelectedFile(new File(path, fileName));
		} else {
			return;
		}
		if (null != boxAbove)
			boxAbove.updateContainer();
		if (null != boxBelow)
			boxBelow.updateContainer();
		setModified(false);

	}

	protected void updateDimensions() {
		// Does nothing until both sizes and the chooser exist. Only the optional boxes receive
		// boxSize; labelSize serves just as part of the guard.
		if (null == boxSize || null == labelSize || null == fileChooser) return;
		if (null != boxAbove)
			boxAbove.setBoxSize(boxSize);
		if (null != boxBelow)
			boxBelow.setBoxSize(boxSize);

	}

	@Override
	public void saveProperties() {
		// Runs before the node check, so a panel without a node still updates the shared starting
		// folder.
		setLastSavedDirectory(fileChooser.getCurrentDirectory());
		if (null == propertyNode)
			return;
		if (null != boxAbove)
			boxAbove.saveProperties();
		if (null != boxBelow)
			boxBelow.saveProperties();
		
		propertyNode.setProperty(masterModel, "readOnly", isReadOnly());
		File aFile = getSelectedFile();
		if(null == aFile){
			propertyNode.setProperty(masterModel, "path", (String)null);
			propertyNode.setProperty(masterModel, "fileName", (String)null);
		} else {
			// getParent is null for a bare relative name, so "path" can be stored as null even
			// when a file is selected.
			propertyNode.setProperty(masterModel, "path", aFile.getParent());
			propertyNode.setProperty(masterModel, "fileName", aFile.getName());
		}

		super.saveProperties();
	}

	@Override
	public void setBoxSize(Dimension value) {
		super.setBoxSize(value);
		updateDimensions();
	}

	@Override
	public void setLabelSize(Dimension value) {
		super.setLabelSize(value);
		updateDimensions();
	}

	public void setReadOnly(boolean value) {
		readOnly.setSelected(value);
	}

	public boolean isReadOnly() {
		return readOnly.isSelected();
	}

	public void setReadOnlyEnabled(boolean value) {
		readOnly.setEnabled(value);
	}

	public boolean isReadOnlyEnabled() {
		return readOnly.isEnabled();
	}

	/**
	 * Order matters: sizes first, then values, then a rebuild so the new box appears in the
	 * layout.
	 */
	public void setBoxAbove(AGuiBox value) {
		boxAbove = value;
		updateDimensions();
		updateContainer();
		buildPanel();
	}

	public AGuiBox getBoxAbove() {
		return boxAbove;
	}

	public void setBoxBelow(AGuiBox value) {
		boxBelow = value;
		updateDimensions();
		updateContainer();
		buildPanel();
	}

	public AGuiBox getBoxBelow() {
		return boxBelow;
	}

	/**
	 * Null is ignored. A relative value first moves the chooser to user.dir. A directory only
	 * becomes the current folder and leaves the selection as it was. Any other value is selected,
	 * and its parent becomes the current folder.
	 */
	public void setSelectedFile(File value) {
		if(null == value) return;
		String path = null;
		if(!value.isAbsolute()){
			path = System.getProperty("user.dir");
			if(null != path) fileChooser.setCurrentDirectory(new File(path));
		}			
		if(value.isDirectory()) {
			path = value.getAbsolutePath();
			fileChooser.setCurrentDirectory(value);
			return;
		}
		fileChooser.setSelectedFile(value);
		if(null != value.getParentFile()) fileChooser.setCurrentDirectory(value.getParentFile());
	}
	
	public File getChooserSelectedFile(){
		if(null == fileChooser) return null;
		File aFile = fileChooser.getSelectedFile();
		return aFile;
	}

	public File getSelectedFile() {
		if(null == fileChooser) return null;
		
		// the name typed into the chooser's text field, read via the UI's getFileName method if it has one
		String uiFileName = null;
		try {
			Method uiGetFileName = null;
			Class uiClass =	fileChooser.getUI().getClass();
			// getDeclaredMethod ignores inherited methods, so a UI that only inherits getFileName
			// raises NoSuchMethodException. The empty catch swallows that, and the typed name
			// stays unused.
			if(null != uiClass)	uiGetFileName = uiClass.getDeclaredMethod("getFileName");
			if(null != uiGetFileName) uiFileName = (String) uiGetFileName.invoke(fileChooser.getUI());
		} catch (Exception e) {}

		File uiFile = null;
		if(null != uiFileName && uiFileName.length() > 0) {
			uiFile = new File(uiFileName);
			// Relative typed names resolve against the chooser's current folder.
			if(!uiFile.isAbsolute()) uiFile = new File(fileChooser.getCurrentDirectory(), uiFileName);
		}
		
		File selectedFile = getChooserSelectedFile();
		
		// The typed name wins whenever it is present and differs from the chooser's selection.
		if(null != uiFile && (null == selectedFile || !uiFile.equals(selectedFile))) selectedFile = uiFile;
		
		// a non-existent path ending in a doubled name component is reduced to its parent
		if(null != selectedFile && !selectedFile.exists()) {
			// Example: /data/run/run does not exist and its last two parts match, so /data/run is
			// returned; /data/run/out would be kept as is.
			String[] parsedPath = selectedFile.getPath().split(Pattern.quote(File.separator));
			int sz = parsedPath.length;
			if(sz >= 2) {
				if(parsedPath[sz-1].equals(parsedPath[sz-2])) selectedFile =  selectedFile.getParentFile();
			}
		}
		return selectedFile;
	}
	
	public String getSelectedFileName(){
		File selectedFile = getSelectedFile();
		if(null == selectedFile) return null;
		return selectedFile.getName();
	}

	public void setFileFilter(FileFilter value) {
		fileChooser.setFileFilter(value);
	}

	public FileFilter getFileFilter() {
		if(null == fileChooser) return null;
		return fileChooser.getFileFilter();
	}

	public void setDefaultFileFilter(FileFilter value) {
		defaultFileFilter = value;
		if (null != fileChooser && null != defaultFileFilter)
			fileChooser.setFileFilter(defaultFileFilter);
	}

	public FileFilter getDefaultFileFilter() {
		return defaultFileFilter;
	}

	public void setFileChooser(JFileChooser value) {
		fileChooser = value;
		if (null != fileChooser && null != defaultFileFilter)
			fileChooser.setFileFilter(defaultFileFilter);
	}

	public JFileChooser getFileChooser() {
		return fileChooser;
	}

	public synchronized static void setLastSavedDirectory(File value){
		lastSavedDirectory = value;
	}
	
	public static File getLastSavedDirectory(){
		return lastSavedDirectory;
	}
	
}
