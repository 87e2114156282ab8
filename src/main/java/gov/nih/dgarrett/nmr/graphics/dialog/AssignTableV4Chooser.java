/*
 * Provides a file-chooser panel for a shift table, with a header box above the chooser that shows
 * the current study's source file and two count labels. The panel listens to its own JFileChooser.
 * When the selected-file property changes to a non-directory file, propertyChange passes it to
 * setSelectedFile. That method moves the chooser's current directory and calls updateSelectedFile,
 * which resets the counts and rebuilds the header. The study path and name labels are filled by
 * setPropertyNode from the property node's file node, or by setStudy when there is no property
 * node. errorInUserValues checks the selection and writes its messages into errorNotice.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.script.PythonTreeNodes;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class AssignTableV4Chooser extends FileChooserPanel implements
    PropertyChangeListener
{
	protected Study study = null;
	/**
	 * Both study labels keep this placeholder until setPropertyNode or setStudy supplies a
	 * non-null path or name.
	 */
	protected JLabel studyFilePathLabel = new JLabel("***");
	protected JLabel studyFileNameLabel = new JLabel("***");
  /**
   * The two count labels belong to the outer panel, so the Header displays whatever
   * updateSelectedFile writes into them.
   */
  protected JLabel resAssignedLabel = new JLabel();
  protected JLabel notAssignedLabel = new JLabel();
  public AssignTableV4Chooser()
  {
      this(BoxLayout.Y_AXIS, (NamedNode) null);
  }

  public AssignTableV4Chooser(int axis)
  {
      this(axis, (NamedNode) null);
  }

  public AssignTableV4Chooser(NamedNode propertyNode)
  {
      this(BoxLayout.Y_AXIS, propertyNode);
  }

  /**
   * The shift-table filter is installed and the Header is attached before the listener goes on the
   * chooser. The chooser then acts as a save dialog that can show both files and directories.
   */
  public AssignTableV4Chooser(int axis, NamedNode propertyNode)
  {
      super(axis, propertyNode);

      initChoosableFileFilters();
      setBoxAbove(new Header());
      updateDimensions();
      fileChooser.addPropertyChangeListener(this);
      fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      // The panel is built here only when this exact class is constructed. A subclass must call
      // buildPanel itself once its own setup is done.
      if (getClass() == AssignTableV4Chooser.class)
      {
          buildPanel();
      }
  } // AssignTableV4Chooser()

  /**
   * Returns true if any mandatory check fails, and errorIgnorable becomes false whenever one does.
   * errorNotice is cleared on each call, and several checks can report at once. For example, an
   * existing directory adds the directory message followed by a line giving its path.
   */
  public boolean errorInUserValues()
  {
      errorNotice.clear();
      errorIgnorable = true;
      boolean errorFound = false;

      String fileName = getSelectedFileName();
      File selectedFile = getSelectedFile();

      if (null == selectedFile)
      {
          errorNotice.add("Must Select a File (Mandatory)");
          errorFound = true;
          errorIgnorable = false;
      }

      if ((null == fileName) || fileName.equals("Undefined"))
      {
          errorNotice.add(
					"Selected File Must not be 'Undefined' (Mandatory)");
          fileName = null;
          errorFound = true;
          errorIgnorable = false;
      }

      if ((null != selectedFile) && selectedFile.exists() && selectedFile.
          isDirectory())
      {
          errorNotice.add("Must Select a File not a directory (Mandatory)");
          errorFound = true;
          errorIgnorable = false;
      }

      if (errorFound && (null != selectedFile))
      {
          errorNotice.add("selectedFile is " + selectedFile.getPath());
      }

      return errorFound;
  }

  /**
   * The path argument is not read here. Both count labels are blanked first, so a null name leaves
   * them blank and returns before the header is rebuilt.
   */
  protected void updateSelectedFile(String path, String selectedFileName)
  {
  		resAssignedLabel.setText(" ");
  		notAssignedLabel.setText(" ");
      if (null == selectedFileName)
      {
          selectedFileName = "Undefined";
          return;
      }
		// Nothing in this method changes these counts, so any non-null name makes both labels show
		// 0.
		int resAssigned = 0, notAssigned = 0;

		resAssignedLabel.setText(String.valueOf(resAssigned));
		notAssignedLabel.setText(String.valueOf(notAssigned));
      // boxAbove is the Header set in the constructor. Rebuilding it removes its children and adds
      // the same label instances again with their sizes.
      if (null != boxAbove)
      {
          boxAbove.buildPanel();
      }
  }

  /**
      Add the shift table file filter and make it the default filter.
  */
  protected void initChoosableFileFilters()
  {
      // Does nothing when the chooser does not exist yet.
      if (null == fileChooser)
    { return; }

      setDefaultFileFilter(
          new SuffixFileFilter(new String[]
          {".shifts", "-shift"},
          "Shift Table (*.shifts, *-shift)"));
      // The filter is added only if setDefaultFileFilter left defaultFileFilter non-null.
      if (null != defaultFileFilter)
    	    fileChooser.addChoosableFileFilter(defaultFileFilter);
  } // initChoosableFileFilters()

  /**
   * Lays out the study file and count rows shown above the chooser, with labels fixed at 125x16.
   */
  public class Header extends AGuiBox
  {
      public Header()
      {
          this(BoxLayout.Y_AXIS, (NamedNode) null);
      }

      public Header(int axis, NamedNode propertyNode)
      {
          super(axis);
          boxAxis = axis;
          labelSize = new Dimension(125, 16);
          titleSize = new Dimension(400, 16);
          boxSize = AssignTableV4Chooser.this.boxSize;

          if (null != propertyNode)
          {
              setPropertyNode(propertyNode);
          }
      } // AssignTableV4Chooser.Header()

      public void buildPanel()
      {
          removeAll();
          addPropertyComponents();
      }

      protected void addPropertyComponents()
      {
          // boxSize is copied again on every rebuild, so it follows any change made to the outer
          // panel after construction.
          boxSize = AssignTableV4Chooser.this.boxSize;

          // The count labels are 48 px wide and share labelSize's height of 16.
          Dimension idSize = new Dimension(48, labelSize.height);

          Box aBox = Box.createHorizontalBox();
          JLabel aLabel = new JLabel("Current Study from File:");
          aLabel.setHorizontalAlignment(JLabel.LEFT);
          aBox.add(aLabel);
          aBox.add(Box.createHorizontalGlue());
          add(aBox);

          add(Box.createVerticalStrut(4));

          aBox = Box.createHorizontalBox();
          aBox.add(Box.createHorizontalStrut(indent));
          aBox.add(studyFilePathLabel);
          // Shows the separator between the path label and the name label.
          aLabel = new JLabel(" " + PythonTreeNodes.FILE_SEPARATOR + " ");
          aBox.add(aLabel);
          aBox.add(studyFileNameLabel);
          aBox.add(Box.createHorizontalGlue());
          add(aBox);

          add(Box.createVerticalStrut(4));

          aBox = Box.createHorizontalBox();
              aLabel = new JLabel("# Assigned ResID");
              aLabel.setMinimumSize(labelSize);
              aLabel.setMaximumSize(labelSize);
              aLabel.setPreferredSize(labelSize);
              aBox.add(aLabel);
              aBox.add(Box.createHorizontalStrut(AssignTableV4Chooser.this.horizontalOffset));
							resAssignedLabel.setMinimumSize(idSize);
							resAssignedLabel.setMaximumSize(idSize);
							resAssignedLabel.setPreferredSize(idSize);
              aBox.add(resAssignedLabel);
              aBox.add(Box.createHorizontalGlue());
          add(aBox);
          add(Box.createVerticalStrut(4));

          aBox = Box.createHorizontalBox();
              aLabel = new JLabel("# Unassigned SSID");
              aLabel.setMinimumSize(labelSize);
              aLabel.setMaximumSize(labelSize);
              aLabel.setPreferredSize(labelSize);
              aBox.add(aLabel);
              aBox.add(Box.createHorizontalStrut(AssignTableV4Chooser.this.horizontalOffset));
							notAssignedLabel.setMinimumSize(idSize);
							notAssignedLabel.setMaximumSize(idSize);
							notAssignedLabel.setPreferredSize(idSize);
              aBox.add(notAssignedLabel);
              aBox.add(Box.createHorizontalGlue());
          add(aBox);

          add(Box.createVerticalStrut(6));
      } // Header.addPropertyComponents()

      /**
       * Clears the modified flag only when both the outer property node and the chooser exist.
       * Otherwise it returns without changing anything.
       */
      public void updateContainer()
      {
          NamedNode node = AssignTableV4Chooser.this.propertyNode;

          if ((null == node) || (null == AssignTableV4Chooser.this.fileChooser))
          {
              return;
          }

          setModified(false);
      } // Header.updateContainer()
  } // class Header 

  /**
   * masterModel finds the file node for the new property node, and its "path" and "fileName"
   * metadata fill the study labels. A missing value leaves that label's earlier text in place.
   * Afterwards the panel's own updateContainer runs.
   */
  public void setPropertyNode(NamedNode value)
  {
      super.setPropertyNode(value);
      NamedNode fileNode = masterModel.getFileNode(propertyNode);
      if (null != fileNode)
      {
          String buff = (String) fileNode.getMetaData("path");
          if (null != buff)
          {
              studyFilePathLabel.setText(buff);
          }
          buff = (String) fileNode.getMetaData("fileName");
          if (null != buff)
          {
              studyFileNameLabel.setText(buff);
          }
      }

      updateContainer();
  } // setPropertyNode()

  /**
   * The study is always stored, but its path and name reach the labels only when no property node
   * is set, so property-node metadata takes precedence.
   */
  public void setStudy(Study value)
  {
  	study = value;
    if ((null != study) && (null == propertyNode))
    {
        String buff = study.getFilePath();
        if (null != buff)
        {
            studyFilePathLabel.setText(buff);
        }

        buff = study.getFileName();
        if (null != buff)
        {
            studyFileNameLabel.setText(buff);
        }
    }
  } // setStudy(Study)

  /**
   * A null file goes through updateSelectedFile with "Undefined", which sets both counts to 0. A
   * directory only becomes the chooser's current directory and updates no labels.
   */
  public void setSelectedFile(File value)
  {
  	if (null == value)
    {
        updateSelectedFile(null, "Undefined");
        return;
    }

      String path = null;
      // For a relative file, the chooser first opens in user.dir. Because path is then non-null,
      // the file's parent is not consulted. For example, "a.shifts" leads to
      // updateSelectedFile(user.dir, "a.shifts").
      if (!value.isAbsolute())
      {
          path = System.getProperty("user.dir");
          if (null != path)
          {
              fileChooser.setCurrentDirectory(new File(path));
          }
      }
      if (value.isDirectory())
      {
      	path = value.getAbsolutePath();
        fileChooser.setCurrentDirectory(value);
      }
      else	{
      // This fires the chooser's selected-file event, which calls propertyChange and then this
      // method again. On the second pass the chooser's selected file is already this file, so
      // JFileChooser fires no further event and the loop stops.
      fileChooser.setSelectedFile(value);
      String selectedFile = value.getName();
    
      // An absolute file falls back to its parent. For example, "/data/x.shifts" gives the path
      // "/data" as the current directory.
      if (null == path)
      {
          path = value.getParent();

          if (null != path)
          {
              fileChooser.setCurrentDirectory(new File(path));
          }
      }

      updateSelectedFile(path, selectedFile);
    }
  } // setSelectedFile()

  /**
   * Passes the filter straight to the chooser, so a filter added here sits beside the default
   * shift-table filter.
   */
  public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter)
  {
      fileChooser.addChoosableFileFilter(filter);
  } // addChoosableFileFilter()

  public void removeChoosableFileFilter(javax.swing.filechooser.
                                        FileFilter filter)
  {
      fileChooser.removeChoosableFileFilter(filter);
  } // removeChoosableFileFilter()

  public javax.swing.filechooser.FileFilter[] getChoosableFileFilters()
  {
      return fileChooser.getChoosableFileFilters();
  } // getChoosableFileFilters()

  public void propertyChange(PropertyChangeEvent event)
  {
      if (null == event)
    { return; }

      Object source = event.getSource();
      String name = event.getPropertyName();

      if (null == name)
    { return; }

      // Only selected-file changes on this panel's own chooser are handled. Directories and null
      // selections are ignored, so moving between folders leaves the counts unchanged.
      if (source == fileChooser)
      {
          File selectedFile = fileChooser.getSelectedFile();

          if ((null == selectedFile) ||
              !name.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) ||
              selectedFile.isDirectory())
          {
              return;
          }

          setSelectedFile(selectedFile);
      }
  } // propertyChange()

} // End of AssignTableV4Chooser class
