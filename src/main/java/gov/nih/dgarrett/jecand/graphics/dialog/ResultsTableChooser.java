/*
 * Turns a file chooser into a save dialog for results tables, offering a ".tbl" filter and letting
 * the user move through directories as well as pick files. The panel listens to its own chooser,
 * and when the user picks a file that is not a directory it is passed back through
 * setSelectedFile. errorInUserValues checks the current choice and records what is wrong with it.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ResultsTableChooser extends FileChooserPanel implements PropertyChangeListener {

  public ResultsTableChooser() {
    this(BoxLayout.Y_AXIS, (NamedNode)null); 
  }

  public ResultsTableChooser(int displayAxis) {
    this(displayAxis, (NamedNode)null);
  }

  public ResultsTableChooser(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode);
  }

  public ResultsTableChooser(int displayAxis, NamedNode propertyNode) {
    super(displayAxis, propertyNode);
    initChoosableFileFilters();
    updateDimensions();
    fileChooser.addPropertyChangeListener(this);
    fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    // Directories can be selected so the user can navigate into them; errorInUserValues rejects a
    // directory as the final choice.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    if (getClass() == ResultsTableChooser.class) {
      buildPanel();
    }
  }

  /**
   * Returns true when any check fails, collecting one message per failure; every failure here
   * marks the error as not ignorable, and the selected path is added last when a file is known.
   */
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
    if ((null == fileName) || (fileName.equals("Undefined"))) {
      errorNotice.add("Selected File Must not be 'Undefined' (Mandatory)");
      fileName = null; 
      errorFound = true;
      errorIgnorable = false;
    }
    // Only a path that exists is checked, so a new file name not yet on disk is accepted.
    if ((null != selectedFile) && selectedFile.exists() && selectedFile.isDirectory()) {
      errorNotice.add("Must Select a File not a directory (Mandatory)");
      errorFound = true;
      errorIgnorable = false;
    }
    if (errorFound && (null != selectedFile)) {
      errorNotice.add("selectedFile is " + selectedFile.getPath());
    }
    return errorFound;
  }

  protected void initChoosableFileFilters() {
    if (null == fileChooser) return;
    setDefaultFileFilter(new SuffixFileFilter(new String[] {".tbl"}, "Results Table (*.tbl)"));
    if (null != defaultFileFilter) {
      fileChooser.addChoosableFileFilter(defaultFileFilter);
    }
  }

  /**
   * A relative file moves the chooser to the working directory first; a directory becomes the
   * current directory instead of the selection.
   */
  public void setSelectedFile(File value) {
    if (null == value) return;
    String path = null;
    if (!value.isAbsolute()) {
      path = System.getProperty("user.dir");
      if (null != path) {
        fileChooser.setCurrentDirectory(new File(path));
      }
    }
    if (value.isDirectory()) {
      path = value.getAbsolutePath();
      fileChooser.setCurrentDirectory(value);
      return;
    } else {
      fileChooser.setSelectedFile(value);
      value.getName();
      if (null == path) {
        path = value.getParent();
      }
    }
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
   * Only selected-file changes coming from this panel's chooser with a non-directory selection are
   * acted on; all other events are ignored.
   */
  public void propertyChange(PropertyChangeEvent event) {
    if (null == event) return;
    Object source = event.getSource();
    String name = event.getPropertyName();
    if (null == name) return;
    if (source == fileChooser) {
      File selectedFile = fileChooser.getSelectedFile();
      if ((null != selectedFile) && (name.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))) {
        if (!selectedFile.isDirectory()) {
          setSelectedFile(selectedFile);
        }
      }
    }
  }

}
