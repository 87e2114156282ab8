/*
 * Wraps a Swing file chooser, with its own approve and cancel buttons hidden, in a property panel
 * with a read-only check box and optional boxes above and below it. updateContainer loads the
 * read-only flag, path and file name from the property node, or from the fallback path and name
 * that setSelectedFile keeps, into the chooser. saveProperties writes them back as a parent path
 * and a name. saveProperties also records the chooser's directory in a static field shared by
 * every instance, which later panels use as their starting directory. getSelectedFile prefers the
 * name typed into the chooser's UI, so text not yet committed as a selection still counts.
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

/**
 * Property panel wrapping a file chooser, with optional boxes above and below it.
 */

public class FileChooserPanel extends PropertyPanel {

  /// Above panel.
  protected AGuiBox boxAbove = null;
  /// Read-only check box.
  protected JCheckBox readOnly = new JCheckBox("Read-Only",false);
  /// path directory for nodes with no file specified.
  protected String initialPath = null;
  /// file name for nodes with no file specified.
  protected String initialName = null;
  /// File chooser.
  protected JFileChooser fileChooser = new JFileChooser();
  /// Starting file filter.
  protected FileFilter defaultFileFilter = null;
  /// Below panel.
  protected AGuiBox boxBelow = null;
  /// Last directory for saving directory.
  protected static File lastSavedDirectory = null;

  /**
   * Initializes panel.
   */
  public FileChooserPanel() {
    this(BoxLayout.Y_AXIS,null);
  }
  /**
   * Initializes panel.
   * @param axis layout axis.
   */
  public FileChooserPanel(int axis) {
    this(axis,null);
  }
  /**
   * Initializes panel.
   * @param propertyNode properties.
   */
  public FileChooserPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS,propertyNode);
  }
  /**
   * Initializes panel.
   * @param axis layout axis.
   * @param propertyNode properties.
   */
  public FileChooserPanel(int axis,NamedNode propertyNode) {
    super(axis,propertyNode);
    fileChooser.setControlButtonsAreShown(false);
    updateDimensions();  // Set the dimension of sub components in the file chooser.
    // Only an exact FileChooserPanel builds itself here, so a subclass can finish setting its own
    // fields before the panel is built.
    if (getClass() == FileChooserPanel.class) buildPanel();
  }

  @Override
public String toString() { return null; }

  @Override
public boolean errorInUserValues() {
    // errorIgnorable starts true and only mandatory errors clear it: a missing file is ignorable,
    // but no selection or an unreadable existing file is not.
    errorNotice.clear();
    errorIgnorable = true;
    boolean errorFound = false;
    File selectedFile = getSelectedFile();
    if (null == selectedFile) {
      errorNotice.add("Must Select a File (Mandatory)");
      errorFound = true;
      errorIgnorable = false;
    }
    if (null != selectedFile) {
      if (!selectedFile.exists()) {
        errorFound = true;
        errorNotice.add("File does not Exist (Ignorable)");
      } else if (!selectedFile.canRead()) {
        errorNotice.add("No Read Permission for File (Mandatory)");
        errorFound = true;
        errorIgnorable = false;
      }
    }
    return errorFound;
  }

  @Override
protected void addPropertyComponents() {
    if (null != boxAbove) {
      Box aBox = Box.createHorizontalBox();
      aBox.add(boxAbove);
      aBox.add( Box.createHorizontalGlue() );
      add(aBox);
    }
    Box aBox = Box.createHorizontalBox();
    aBox.add(fileChooser);
    add(aBox);
    add(Box.createVerticalStrut(8));
    aBox = Box.createHorizontalBox();
    aBox.add(readOnly);
    aBox.add( Box.createHorizontalGlue() );
    add(aBox);
    if (null != boxBelow) {
      add(boxBelow);
    }
  }
  
  @Override
public void updateContainer() {
    if (null != fileChooser) {
      // The starting directory is the last directory saved by any panel, falling back to the
      // process working directory.
      File workingDirectory = lastSavedDirectory;
      if (null == workingDirectory && null != System.getProperty("user.dir")) workingDirectory = new File(System.getProperty("user.dir"));
      if (null != workingDirectory) fileChooser.setCurrentDirectory(workingDirectory);
    }
    // These fallbacks come from the last setSelectedFile call and apply when the node has no path
    // or name.
    String path = initialPath;
    String fileName = initialName;
    if (null != propertyNode) {
      setReadOnly(propertyNode.getBooleanProperty("readOnly",false));
      Object obj = propertyNode.getProperty("path");
      if (null != obj && obj instanceof String) path = (String)obj;
      obj = propertyNode.getProperty("fileName");
      // An empty file name in the node is ignored, so the fallback name is kept.
      if (null != obj && obj instanceof String && ((String)obj).length() > 0) fileName = (String)obj;
      // With a node but no file name, the method returns here, so the boxes above and below are
      // not refreshed and the modified flag is left as it was.
      if (null == fileName || null == fileChooser) return;
    }
    // A name with no path resolves in the chooser's current directory, e.g. name a.txt with
    // current directory /data gives /data/a.txt.
    if (null == path && null != fileChooser && null != fileChooser.getCurrentDirectory()) path = fileChooser.getCurrentDirectory().getPath();
    if (null != fileName) setSelectedFile(new File(path,fileName));
    if (null != boxAbove) boxAbove.updateContainer();
    if (null != boxBelow) boxBelow.updateContainer();
    // Loading values is not a user edit, so the modified flag is cleared afterwards.
    setModified(false);
  }
  
  /**
   * Sets the dimensions of the components of the file chooser.
   */
  protected void updateDimensions() {
    if ((null == boxSize) || (null == labelSize) || (null == fileChooser)) return;
    if (null != boxAbove) boxAbove.setBoxSize(boxSize);
    if (null != boxBelow) boxBelow.setBoxSize(boxSize);
  }
  
  @Override
public void saveProperties() {
    // Recorded first, so the next panel opened starts in this directory through updateContainer.
    setLastSavedDirectory(fileChooser.getCurrentDirectory());
    if (null != boxAbove) boxAbove.saveProperties();
    if (null != boxBelow) boxBelow.saveProperties();
    if (null != propertyNode) {
      propertyNode.setProperty(masterModel, "readOnly", Boolean.valueOf(isReadOnly()));
      File aFile = getSelectedFile();
      // Path and name are stored separately, matching how updateContainer recombines them with new
      // File(path, name).
      if (null == aFile) {
        propertyNode.setProperty(masterModel, "path",(String)null);
        propertyNode.setProperty(masterModel, "fileName",(String)null);
      } else {
        propertyNode.setProperty(masterModel, "path", aFile.getParent());
        propertyNode.setProperty(masterModel, "fileName", aFile.getName());
      }
    }
    super.saveProperties();
  }
  
  @Override
public void setBoxSize(Dimension value) {
    super.setBoxSize(value);
    // updateDimensions does nothing until both the box size and the label size are set.
    updateDimensions();
  }
  
  @Override
public void setLabelSize(Dimension value) {
    super.setLabelSize(value);
    updateDimensions();
  }
  
  /**
   * Sets the read-only check box.
   * @param value read-only state.
   */
  public void setReadOnly(boolean value) { readOnly.setSelected(value); }
  public boolean isReadOnly() { return readOnly.isSelected(); }
  public void setReadOnlyEnabled(boolean value) { readOnly.setEnabled(value); }
  public boolean isReadOnlyEnabled() { return readOnly.isEnabled(); }
  /**
   * Sets the box shown above the file chooser.
   * @param value aguibox.
   */
  public void setBoxAbove(AGuiBox value) { boxAbove=value;  updateDimensions(); updateContainer(); buildPanel(); }
  public AGuiBox getBoxAbove() { return boxAbove; }
  /**
   * Sets the box shown below the file chooser.
   * @param value aguibox.
   */
  public void setBoxBelow(AGuiBox value) { boxBelow=value;  updateDimensions(); updateContainer(); buildPanel(); }
  public AGuiBox getBoxBelow() { return boxBelow; }
  public void setSelectedFile(File value) {
    // The fallbacks are cleared first so that a null argument leaves no stale path or name behind.
    initialPath = initialName = null; //Reset.
    if (null == value) return;
    // A relative file sets the current directory to the process working directory.
    if (!value.isAbsolute()) {
      initialPath = System.getProperty("user.dir");
      if (null != initialPath) fileChooser.setCurrentDirectory(new File(initialPath));
    }
    // A directory becomes the chooser's current directory and only the fallback path; no file is
    // selected.
    if (value.isDirectory()) {
      initialPath = value.getAbsolutePath();
      fileChooser.setCurrentDirectory(value);
      return;
    }
    // For a plain file, both fallbacks are set from it, and its parent becomes the current
    // directory.
    if (null != value.getParent()) initialPath = value.getParent();
    initialName = value.getName();
    fileChooser.setSelectedFile(value);
    if (null != value.getParentFile()) fileChooser.setCurrentDirectory(value.getParentFile());
  }
  public File getChooserSelectedFile() {
    if (null == fileChooser) return null;
    return fileChooser.getSelectedFile();
  }
  public File getSelectedFile() {
    if (null == fileChooser) return null;
    String uiFileName = null;
    try {
      Method uiGetFileName = null;
      Class uiClass = fileChooser.getUI().getClass();
      // getDeclaredMethod finds only a getFileName declared on the UI's exact class; any failure
      // in the lookup or the call leaves the typed name unused.
      if (null != uiClass) uiGetFileName = uiClass.getDeclaredMethod("getFileName");
      if (null != uiGetFileName) uiFileName = (String) uiGetFileName.invoke(fileChooser.getUI());
    } catch (Exception e) {
      // private method probably not available or something else to cause exception.
    }
    File uiFile = null;
    if (null != uiFileName && uiFileName.length() > 0) {
      uiFile = new File(uiFileName);
      // A relative typed name is resolved against the chooser's current directory.
      if (!uiFile.isAbsolute()) uiFile = new File(fileChooser.getCurrentDirectory(), uiFileName);
    }
    File selectedFile = getChooserSelectedFile();
    // The typed name wins whenever it differs from the chooser's committed selection.
    if (null != uiFile && (null == selectedFile || !uiFile.equals(selectedFile)) ) 
      selectedFile = uiFile;
    // For a file that does not exist, a repeated last path element is dropped, e.g.
    // /data/run1/run1 becomes /data/run1.
    if (null != selectedFile && !selectedFile.exists()) {
      // Drop a duplicated last path element.
      String [] parsedPath = selectedFile.getPath().split(Pattern.quote(File.separator));
      int sz = parsedPath.length;
      if (sz>=2) {
        if ( parsedPath[sz - 1].equals(parsedPath[sz - 2]) ) {
            selectedFile = selectedFile.getParentFile();
        }
      }
    }
    return selectedFile;
  }
  public String getSelectedFileName() {
    File selectedFile = getSelectedFile();
    if (null == selectedFile) return null;
    return selectedFile.getName();
  }
  public void setFileFilter(FileFilter value) { fileChooser.setFileFilter(value); }
  public FileFilter getFileFilter() { if (null == fileChooser) return null; return fileChooser.getFileFilter(); }
  /**
   * Sets the initial file filter.  When a file chooser panel gets reset, this value is used.
   * @param value initial file filter.
   */
  public void setDefaultFileFilter(FileFilter value) {
    // Kept in a field so setFileChooser can apply it to a replacement chooser; a null value leaves
    // the current filter unchanged.
    defaultFileFilter = value;
    if (null != fileChooser && null != defaultFileFilter)
      fileChooser.setFileFilter(defaultFileFilter);
  }
  public FileFilter getDefaultFileFilter() { return defaultFileFilter; }
  /**
   * Sets the file chooser.
   * @param value file chooser.
   */
  public void setFileChooser(JFileChooser value) {
    // The replacement does not get the constructor's setControlButtonsAreShown(false) call.
    fileChooser = value;
    if (null != fileChooser && null != defaultFileFilter)
      fileChooser.setFileFilter(defaultFileFilter);
  }
  public JFileChooser getFileChooser() { return fileChooser; }
  /**
   * A single value shared by all instances; saveProperties writes it and updateContainer reads it.
   */
  public synchronized static void setLastSavedDirectory(File value) { lastSavedDirectory = value; }
  public static File getLastSavedDirectory() { return lastSavedDirectory; }
}
