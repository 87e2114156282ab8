/*
 * Swing panel that edits a tree node's peak-assignment settings: experiment type, a residue/atom
 * filter toggle, an optional maximum distance and base peak sign, a linked project, the axis order
 * and per-axis error ranges. Choosing an experiment type goes through setExperimentType, which
 * reads attributes of a Python object through InterpreterFactory to set the using-flags, rebuild
 * the axis order combo boxes and error range fields and copy writer settings, then calls
 * buildPanel. updateContainer loads the node's stored values into the controls with item events
 * muted, and saveProperties writes the controls back through the MasterModel. Reference parameters
 * given to setRefParams let updateAxisOrderChooser fill still-undefined axes by pairing
 * spectrometer frequency order with gyromagnetic ratio order.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfigShowHeader;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.event.MutuallyExclusiveComboListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.Document;
import javax.swing.tree.DefaultTreeModel;

import org.python.core.PyObject;

/**
 * Implements WithRefParams so reference parameters can be pushed in; each push retries the
 * automatic axis assignment.
 */
public class PeakAssignerPanel 
  extends TypedPropertyPanel
  implements WithRefParams
{
  /**
   * Starts true but is overwritten by updateUsingFlags on every experiment type change, and
   * becomes false when the type has no useLinkedProject attribute; it decides whether the linked
   * project row is laid out.
   */
  protected boolean usingLinkedProject = true;
  protected JButton linkedProjectButton = new JButton("Click To Set");
  protected Action linkedProjectAction = null;
  /**
   * Filled during field initialization; setPropertyNode tries again while it is null, and
   * DefaultSetLinkedProject does nothing while it stays null.
   */
  protected String[] allProjectsInStudy = getAllProjectsInStudy();

  protected JButton typeButton = new JButton("Click to Set");
  protected Action typeAction = null;
  /**
   * Python object describing the chosen experiment type; while it is null every update method
   * below returns early and the type-dependent controls keep their previous state.
   */
  protected PyObject experimentType = null;

  protected JLabel residueAtomFilterLabel = new JLabel("Residue/Atom Filters");
  protected JCheckBox residueAtomFilterCheckbox = new JCheckBox("Active");
  protected JButton residueAtomFilterButton = new JButton("Properties");

  /**
   * Set from the type's useDistanceFilter attribute; it gates the max distance row in the layout
   * and whether maxDistance is loaded and saved.
   */
  protected boolean usingDistanceFilter = false;
  protected JLabel maxDistanceLabel = new JLabel("Max Distance");
  /**
   * Starts at 6.0, the same fallback updateContainer uses when the node has no maxDistance.
   */
  protected JFormattedTextField maxDistanceFTF = new JFormattedTextField(6.0);

  /**
   * Only updateBaseSignChooser changes this flag, so the sign row appears only for types that
   * define baseSign.
   */
  protected boolean usingBaseSign = false;
  protected JLabel baseSignLabel = new JLabel("Base Peak Sign");
  /**
   * Item index is sign + 1: index 0 is -1, index 1 is 0, index 2 is +1; both loading and saving
   * rely on this order.
   */
  protected FixedWidthComboBox baseSignChooser = 
    new FixedWidthComboBox(10, new String[] { "Negative", "Unknown", "Positive"});


  /**
   * Keys become the axis names and also get error range fields; the map itself is only saved as
   * is.
   */
  protected HashMap<String, String> observedAxis = null;
  /**
   * When non-null, its keys also receive error range fields in updateErrorRangeMap.
   */
  protected HashMap<String, String> unobservedAxis = null;
  /**
   * Type-supplied default error range per axis name, used only while building fresh error range
   * fields.
   */
  protected HashMap<String, Double> errorRange = null;
  /**
   * Copied from the experiment type by updateWriterProperties and written to the node unchanged.
   */
  protected String[] axisOnPlane = null;
  /**
   * Raw map from the type's axisFormatString attribute, saved to the node without being read here.
   */
  protected HashMap axisFormatString = null;
  /**
   * Maps an axis name to an element key into gyromagneticRatio; a type without atomType leaves the
   * previous map in place.
   */
  protected HashMap<String, String> atomType = null;


  /**
   * Source of the per-axis PPM-to-Hz conversions whose slopes rank the axes by spectrometer
   * frequency.
   */
  protected RefParams refParams = null;
  /**
   * Static, so entries added through putGyromagneticRatio are seen by every panel; the
   * auto-assignment compares only the magnitudes of these values.
   */
  protected static HashMap<String, Double> gyromagneticRatio = new HashMap<String, Double>(6);

  static {
    // Keys are the element strings that atomType values must match; a type whose atoms are missing
    // here blocks automatic assignment.
    PeakAssignerPanel.putGyromagneticRatio("H", 42.576);
    PeakAssignerPanel.putGyromagneticRatio("C", 10.705);
    PeakAssignerPanel.putGyromagneticRatio("N", -4.3156);
    PeakAssignerPanel.putGyromagneticRatio("P", 17.235);
    PeakAssignerPanel.putGyromagneticRatio("F", 40.0593);
    PeakAssignerPanel.putGyromagneticRatio("D", 6.53593);
    PeakAssignerPanel.putGyromagneticRatio("O", -5.7716);
    PeakAssignerPanel.putGyromagneticRatio("He", -32.434);
  }

  /**
   * Besides being saved, for types whose name starts with "Generic" it supplies the whole axis
   * order directly.
   */
  protected String[] axisOnTable = null;

  protected JButton dispRefButton = new JButton("Reference Parameters");
  /**
   * A ConfigShowHeader, so updateContainer can give it the project name and the data file path and
   * name.
   */
  protected Action dispRefAction = new ConfigShowHeader("Reference Parameters");


  protected JLabel axisOrderLabel = new JLabel("Axis Order");
  protected String[] axisNames = null;
  /**
   * One combo per axis position; each selection is the axis name placed there or "Undefined".
   */
  protected JComboBox[] axisOrderChooser = null;
  /**
   * Extra listener supplied from outside; it is reattached whenever the combos are rebuilt so it
   * survives type changes.
   */
  protected ItemListener axisOrderListener = null;

  protected JLabel errorRangeLabel = new JLabel("Error Range");
  /**
   * A HashMap, so error range rows appear in key hash order rather than axis order; commitEdits
   * assumes every value is a JFormattedTextField.
   */
  protected HashMap<String, JTextField> errorRangeMap = new HashMap<String, JTextField>(4);


  /**
   * Defaults to axis 1 with no node; updateContainer then skips everything tied to the node.
   */
  public PeakAssignerPanel() {
    this(1, (NamedNode) null);
  }


  public PeakAssignerPanel(int axis) {
    this(axis, (NamedNode) null);
  }


  public PeakAssignerPanel(NamedNode propertyNode) {
    this(1, propertyNode);
  }


  /**
   * Actions are installed before updateContainer so the buttons already work, and the filter
   * enablement is refreshed last so the button matches the checkbox value that was just loaded.
   */
  public PeakAssignerPanel(int axis, NamedNode propertyNode) {
    super(axis, propertyNode);

    setTypeAction(new DefaultSetExpType("Click To Set"));
    setLinkedProjectAction(new DefaultSetLinkedProject("Click To Set"));
    
    // The panel listens to its own checkbox so itemStateChanged can toggle the Properties button
    // and mark the panel modified.
    residueAtomFilterCheckbox.addItemListener(this);
    updateResidueAtomFilterButton();

    boxSize = new Dimension(600, 16);
    setTypeLabelText("Exp. Type");
    setNameLabelText("Project Name");

    // Index 2 is "Positive", the default sign until a node or type says otherwise.
    baseSignChooser.setSelectedIndex(2);
    dispRefButton.setAction(dispRefAction);

    updateContainer();
    updateResidueAtomFilterEnabled();
  }






  /**
   * add property components to the panel.
   * 
   */
  protected void addPropertyComponents()
  {
    // Builds the panel top to bottom, each row a horizontal Box pinned to boxSize so rows do not
    // stretch.
    JLabel aLabel = null;
    Box aBox = null;

    // If any required component is still null, nothing is added and the panel stays empty.
    if (null == nameLabel || null == labelSize || null == typeLabel || null == typeButton || null == dispRefButton) {
      return;
    }

    // The project name row and the reference parameters button only appear when the panel stands
    // alone.
    if (standAlone) {
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      nameLabel.setMinimumSize(labelSize);
      nameLabel.setMaximumSize(labelSize);
      nameLabel.setPreferredSize(labelSize);
      aBox.add(nameLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      // give the project name a wider field than the label size
      Dimension projectSize = new Dimension(300, labelSize.height);
      nameValue.setMinimumSize(projectSize);
      nameValue.setMaximumSize(projectSize);
      nameValue.setPreferredSize(projectSize);
      aBox.add(nameValue);
      aBox.add(Box.createHorizontalStrut(4 * horizontalOffset));
      aBox.add(dispRefButton);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
    }
    // display type
    // -----------------
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    typeLabel.setMinimumSize(labelSize);
    typeLabel.setMaximumSize(labelSize);
    typeLabel.setPreferredSize(labelSize);
    typeLabel.setHorizontalAlignment(JLabel.LEFT);
    aBox.add(typeLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    typeButton.setHorizontalAlignment(JLabel.LEFT);
    aBox.add(typeButton);
    add(aBox);
    add(Box.createVerticalStrut(6));

    // display filter checkbox 
    // -----------------
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(residueAtomFilterLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(2));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(Box.createHorizontalStrut(indent));
    residueAtomFilterCheckbox.setMinimumSize(labelSize);
    residueAtomFilterCheckbox.setMaximumSize(labelSize);
    residueAtomFilterCheckbox.setPreferredSize(labelSize);
    aBox.add(residueAtomFilterCheckbox);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(residueAtomFilterButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));

    // maxDistance
    // -----------------
    if (usingDistanceFilter) {
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      maxDistanceLabel.setMinimumSize(labelSize);
      maxDistanceLabel.setMaximumSize(labelSize);
      maxDistanceLabel.setPreferredSize(labelSize);
      aBox.add(maxDistanceLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      maxDistanceFTF.setMinimumSize(labelSize);
      maxDistanceFTF.setMaximumSize(labelSize);
      maxDistanceFTF.setPreferredSize(labelSize);
      aBox.add(maxDistanceFTF);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
    }

    // display baseSign chooser
    // -----------------
    if (usingBaseSign) {
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = baseSignLabel;
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(baseSignChooser);
      add(aBox);
      add(Box.createVerticalStrut(6));
    }

    if (usingLinkedProject) {
      // Display Linked Project
      // -----------------
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Linked Project");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(linkedProjectButton);
      add(aBox);
      add(Box.createVerticalStrut(6));
    }

    // display axis order
    // -----------------
    if (null != axisOrderChooser && 0 != axisOrderChooser.length) {
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      axisOrderLabel.setMinimumSize(labelSize);
      axisOrderLabel.setMaximumSize(labelSize);
      axisOrderLabel.setPreferredSize(labelSize);
      aBox.add(axisOrderLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      for (int i = 0; i < axisOrderChooser.length; i++) {
        aBox.add(axisOrderChooser[i]);
        // A spacer goes between neighboring combos but not after the last; three combos get two
        // spacers.
        if (i + 1 < axisOrderChooser.length) 
          aBox.add(Box.createHorizontalStrut(4 * horizontalOffset));
      }
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));

      // display error range 
      // -----------------
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Error Ranges");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(2));
      String axisName = null;
      // Rows follow the map's iteration order; each field is resized to labelSize here, whatever
      // size it had before.
      Iterator<String> iter = errorRangeMap.keySet().iterator();
      while (iter.hasNext()) {
        axisName = iter.next();
        if (errorRangeMap.containsKey(axisName)) {
          aBox = Box.createHorizontalBox();
          aBox.setMinimumSize(boxSize);
          aBox.setMaximumSize(boxSize);
          aBox.setPreferredSize(boxSize);
          if (0 < indent) 
            aBox.add(Box.createHorizontalStrut(indent));
          aLabel = new JLabel(axisName);
          aLabel.setMinimumSize(labelSize);
          aLabel.setMaximumSize(labelSize);
          aLabel.setPreferredSize(labelSize);
          aBox.add(aLabel);
          aBox.add(Box.createHorizontalStrut(horizontalOffset));
          JTextField textField =  errorRangeMap.get(axisName);
          textField.setMinimumSize(labelSize);
          textField.setMaximumSize(labelSize);
          textField.setPreferredSize(labelSize);
          aBox.add(textField);
          aBox.add(Box.createHorizontalGlue());
          add(aBox);
        }
      }
    }
    else
      add(Box.createVerticalStrut(6 + 7 * labelSize.height));

    // a little spaceholder
    if (!usingBaseSign)
      add(Box.createVerticalStrut(boxSize.height));
    add(Box.createVerticalStrut(2));
  }








  /**
   * Copies the node's stored values into every control; it can be called again at any time to
   * discard unsaved edits.
   */
  public void updateContainer()
  {
    // Muting stops the setSelected and setSelectedItem calls below from marking the panel modified
    // through itemStateChanged.
    itemListenerMuted = true;
    String projectName = null;

    if (null != propertyNode) {
      projectName = getProjectName();

      // project name
      // ---------------
      if (null != nameValue) {
        if (null != projectName)
          nameValue.setText(projectName);
        else
          nameValue.setText("<Undefined Project Name>");
      }

      // Reference Parameters button
      // ---------------
      // only enable if propertyNode is not null and there is a project name
      if (null != dispRefButton) {
        // The reference parameters action is enabled only when the node yields a project name.
        Action displayAction = dispRefButton.getAction();
        if (null != displayAction)
          displayAction.setEnabled(null != projectName);
      }

      // experiment Type
      // ---------------
      String expType = (String) propertyNode.getMetaData("type");
      if (null != typeButton) {
        if (null == expType || expType.equals("<Undefined>"))
          typeButton.setText("Click to Set");
        else
          typeButton.setText(expType);
      }

      // apply the experiment type
      // --------------
      ExperimentTypePanel queryPanel = new ExperimentTypePanel(propertyNode);
      queryPanel.setExperimentTypeName(expType);
      setExperimentType(queryPanel.getExperimentTypeValue());


      // maxDistance
      // ----------------
      if (usingDistanceFilter && null != maxDistanceFTF) {
        // A node without maxDistance falls back to 6.0.
        Double maxDistance = (Double) propertyNode.getProperty("maxDistance");
        if (null == maxDistance) 
          maxDistance = 6.0;
        maxDistanceFTF.setValue(maxDistance);
      }

      // baseSignChooser
      // ----------------
      if (usingBaseSign && null != baseSignChooser) {
        // Defaults to sign 1 (index 2, Positive); a stored -1 selects index 0.
        int baseSign = 1;
        Integer baseSignObj = (Integer) propertyNode.getProperty("baseSign"); 
        if (null != baseSignObj) 
          baseSign = baseSignObj.intValue();
        baseSignChooser.setSelectedIndex(baseSign + 1);
      }

      if (null != residueAtomFilterCheckbox) {
        // The filter flag is kept as metadata, not as a property, matching what saveProperties
        // writes.
        residueAtomFilterCheckbox.setSelected(propertyNode.getBooleanMetaData("residueAtomFilterEnabled", false));
      }

      // Null and empty strings both show the placeholder, so an empty stored value reads back as
      // unset.
      String linkedProject = (String) propertyNode.getProperty("linkedProject");
      if (null != linkedProject && 0 < linkedProject.length()) setLinkedProjectButtonText(linkedProject);
      else setLinkedProjectButtonText("Click to Set");

      // axis order array
      // ------------
      NamedNode childNode = propertyNode.getChildWithName("axisOrder");
      if (null != childNode) {
        Class componentType = (Class) childNode.getMetaData("componentType");
        if (null == componentType || String.class != componentType)
          childNode.putMetaData("componentType", String.class);
      }
      String[] axisOrder = (String[]) propertyNode.getProperties("axisOrder");
      // setAxisOrder ignores null, so a node without axisOrder keeps the combos built for the
      // type.
      setAxisOrder(axisOrder);

      // update error ranges
      // ------------
      HashMap<String, Object> errorRange = propertyNode.getPropertyMap("errorRange");
      // setErrorRange ignores a null or empty map, keeping the type default fields from
      // updateErrorRangeMap.
      setErrorRange(errorRange);

      // get parent node for ref params
      // --------------
      if (null == parentNode)
        setParentNode((NamedNode) propertyNode.getParent());
    }

    // update ref params for reference parameter action
    // --------------
    if (null != parentNode) {
      // Path and file name come from the parent's "NMR Data File" child; without that child both
      // are passed as null.
      if (null != dispRefAction && dispRefAction instanceof ConfigShowHeader) {
        String path = null;
        String fileName = null;
        NamedNode dataFileNode = parentNode.getChildWithName("NMR Data File");
        if (null != dataFileNode) {
          path = (String) dataFileNode.getProperty("path");
          fileName = (String) dataFileNode.getProperty("fileName");
        }
        ConfigShowHeader showAction = (ConfigShowHeader) dispRefAction;
        showAction.setProjectName(projectName);
        showAction.setPath(path);
        showAction.setFileName(fileName);
      }
    }

    // Marking unmodified after loading makes the loaded values the baseline for later edits.
    setModified(false);
    itemListenerMuted = false;
  }


  /**
   * Commit the edits in the error range text fields.
   */
  public void commitEdits()
  {
    // A ParseException is printed for the failing field, and the fields after it are still committed.
    Iterator<String> iter = errorRangeMap.keySet().iterator();
    // Every field is cast to JFormattedTextField, which holds for the fields built by
    // setErrorRange and updateErrorRangeMap.
    while (iter.hasNext()) {
      String axisName = iter.next();
      JFormattedTextField textField =  (JFormattedTextField) errorRangeMap.get(axisName);
      try {
        textField.commitEdit();
      } catch (ParseException e) {
        System.out.println("PeakAssignerPanel.commitEdits:  Ignoring ParseException");
        System.out.println("   " + e);
      }
    }
  }





  /**
   * Saves into the panel's own model and node.
   */
  public void saveProperties()
  {
    saveProperties(masterModel, propertyNode);
  }


  /**
   * Nothing happens for a null node; the super call comes last, after all of this panel's
   * properties are written.
   */
  public void saveProperties(MasterModel theModel, NamedNode aNode)
  {
    if (null == aNode) return;

    if (usingDistanceFilter && null != maxDistanceFTF) {
      // The field value is read as a Number and stored as a Double, e.g. a typed 5 becomes 5.0.
      Number maxDistance = (Number) maxDistanceFTF.getValue();
      aNode.setProperty(theModel, "maxDistance", Double.valueOf(maxDistance.doubleValue()));
    }
    if (usingBaseSign) {
      // Reverses the sign + 1 mapping: index 0 saves -1, index 2 saves +1.
      int baseSign = baseSignChooser.getSelectedIndex() - 1;
      aNode.setProperty(theModel, "baseSign", Integer.valueOf(baseSign));
    }

    aNode.putMetaData("residueAtomFilterEnabled", residueAtomFilterCheckbox.isSelected());

    // The button text is the only record of the linked project; the "Click to Set" placeholder is
    // stored as null, which clears the property.
    String linkedProject = getLinkedProjectButtonText();
    if (null != linkedProject && !linkedProject.equals("Click to Set"))
      aNode.setProperty(theModel, "linkedProject", linkedProject);
    else 
      aNode.setProperty(theModel, "linkedProject", (String) null);
    // getAxisOrder returns null when no combos exist.
    aNode.setProperty(theModel, "axisOrder", getAxisOrder(), String.class);
    aNode.setProperty(theModel, "errorRange", getErrorRange());

    // These values are written only when present, so a type without them leaves whatever an
    // earlier type stored on the node.
    if (null != observedAxis)
      aNode.setProperty(theModel, "observedAxis", (HashMap) observedAxis);
    // axis on plane
    // -------------------------
    if (null != axisOnPlane) aNode.setProperty(theModel, "axisOnPlane", axisOnPlane);
    // axis on table
    // -------------------------
    if (null != axisOnTable) aNode.setProperty(theModel, "axisOnTable", axisOnTable);
    if (null != axisFormatString) aNode.setProperty(theModel, "axisFormatString", axisFormatString);
    // The casts pick the setProperty overload that takes a DefaultTreeModel and a plain Object
    // value.
    if (null != atomType) aNode.setProperty((DefaultTreeModel) theModel, "atomType", (Object) atomType);

    super.saveProperties();
  }








  /**
   * Creates the ShowPanel action once, on first use; later calls only point it at the current node
   * and model. Assumes any existing button action is a ShowPanel.
   */
  protected void updateResidueAtomFilterButton()
  {
    if (null == propertyNode || null == residueAtomFilterButton) return;

    ShowPanel showPanel = (ShowPanel) residueAtomFilterButton.getAction();
    if (null == showPanel) {
      showPanel = new ShowPanel();
      showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ResidueAtomFilterPanel");
      showPanel.setTitle("Residue/Atom Filters");
      residueAtomFilterButton.setAction(showPanel);
      residueAtomFilterButton.setText("Properties");
    }

    showPanel.setTreeNode(propertyNode);
    showPanel.setMasterModel(masterModel);
  }








  /**
   * Called when properties have to be updated with changes in the experiment type.
   * 
   * 
   */
  protected void updateUsingFlags()
  {
    // Each flag is false when the type lacks the attribute and otherwise takes its Boolean value;
    // a null type leaves both flags unchanged.
    Boolean booleanObj = null;
    PyObject pyObj = null;

    if (null == experimentType) return;

    pyObj = InterpreterFactory.get("useLinkedProject", this.experimentType);
    if (null == pyObj) {
      usingLinkedProject = false;
    } else {
      booleanObj = (Boolean) InterpreterFactory.toJava(Boolean.class, pyObj);
      usingLinkedProject = booleanObj.booleanValue();
    }

    pyObj = InterpreterFactory.get("useDistanceFilter", this.experimentType);
    if (null == pyObj) {
      usingDistanceFilter = false;
    } else {
      booleanObj = (Boolean) InterpreterFactory.toJava(Boolean.class, pyObj);
      usingDistanceFilter = booleanObj.booleanValue();
    }
  }








  /**
   * Called when the base peak sign chooser needs to be updated.
   * 
   */
  protected void updateBaseSignChooser()
  {
    Integer baseSignObj = null;

    if (null == experimentType || null == baseSignChooser) return;

    // A type without baseSign hides the row and resets the chooser to Positive.
    PyObject pyObj = InterpreterFactory.get("baseSign", this.experimentType);
    if (null == pyObj) {
      usingBaseSign = false;
      baseSignChooser.setSelectedIndex(2);
      return;
    }

    baseSignObj = (Integer) InterpreterFactory.toJava(Integer.class, pyObj);
    usingBaseSign = true;

    // Any value is reduced to its sign before selecting, e.g. 5 selects index 2 and -3 selects
    // index 0.
    int baseSign = baseSignObj.intValue();
    if (baseSign < 0) 
      baseSign = -1;
    else if (baseSign > 0)
      baseSign = 1;
    else
      baseSign = 0;
    baseSignChooser.setSelectedIndex(baseSign+1);
  }







  /**
   * Automatically assigns still undefined axes, matching spectrometer frequencies
   * to the gyromagnetic ratios of the axis atom types.
   * 
   */
  protected void updateAxisOrderChooser()
  {


    // quit immediately if no way to automatically determine
    // ---------------------------
    if (null == axisOrderChooser || null == refParams || null == atomType || axisOrderChooser.length != refParams.getDimCount() || 0 == axisOrderChooser.length)
      return;


    // quit immediately if all axes already assigned
    // ---------------------------
    boolean allDefined = true;
    // Runs only with combos, reference parameters and atom types present and the combo count equal
    // to the reference dimension count; it stops here when no combo reads "Undefined".
    int size = axisOrderChooser.length;
    String[] axisOrder  = getAxisOrder();
    for (int i = 0; i < size; i++) {
      if ("Undefined".equals(axisOrder[i])) {
        allDefined = false;
        break;
      }
    }
    if (allDefined) return;


    String typeName = (String) propertyNode.getMetaData("type");
    // For "Generic" types whose axisOnTable has one entry per combo, that array is copied into
    // every combo, replacing selections already made.
    if (null != typeName && typeName.startsWith("Generic") && null != axisOnTable && axisOnTable.length == size) {
      for (int i = 0; i < size; i++) 
        axisOrderChooser[i].setSelectedItem(axisOnTable[i]);
      return;
    }
    // sort axes by spectrometer frequency, highest first
    // ---------------------------
    double[] sf = new double[size];
    int[] axisIndx = new int[size];

    double[] gyroObs = new double[size];
    String[] nameObs = new String[size];
    boolean[] ambigObs = new boolean[size];


    for (int axis = 0; axis < size; axis++) {
      ambigObs[axis] = false;
      nameObs[axis] = null;
      axisIndx[axis] = -1;
      gyroObs[axis] = Double.NaN;
      sf[axis] = Double.NaN;
    }

    int insert = -1;
    double spectrometerFreq = Double.NaN;
    Linear1To1 convert = null;
    int sfSize = 0;
    int axisID = -1;
    for (int axis = 0; axis < size; axis++) {
      // Each axis's PPM-to-Hz slope is its spectrometer frequency; an axis with no conversion is
      // skipped, so sfSize ends below size and no assignment is made.
      convert = (Linear1To1) refParams.getConvert("PPM", "Hz", axis);
      if (null != convert) {
        insert = sfSize;
        spectrometerFreq = convert.getSlope();
        // Insertion sort, highest first, with ties placed before earlier equals. Slopes 60, 600,
        // 150 for axes 0, 1, 2 give sf 600, 150, 60 and axisIndx 1, 2, 0.
        for (int inner = 0; inner < sfSize; inner++) {
          if (insert == sfSize && spectrometerFreq >= sf[inner]) {
            insert = inner;
            break;
          }
        }
        for (int inner = sfSize; inner > insert; inner--) {
          sf[inner] = sf[inner-1];
          axisIndx[inner] = axisIndx[inner-1];
        }
        sf[insert] = spectrometerFreq;
        axisIndx[insert] = axis;

        sfSize++;
      }
    }


    // determine axis from gyromagnetic ratios
    // --------------------
    int gSize = 0;
    double gyroMag = 0.0;
    typeName = null;
    boolean ambig = false;
    for (int outer = 0; outer < size; outer++) {
      // Axes whose atom type is missing or has no known ratio are skipped, which also blocks
      // assignment later because gSize then falls below size.
      typeName = atomType.get(axisNames[outer]);
      if (null == typeName || !gyromagneticRatio.containsKey(typeName)) continue;

      ambig = false;
      insert = gSize;
      gyroMag = getGyromagneticRatio(typeName);
      // Sorts by magnitude, largest first, ignoring sign. The loop does not break, so every
      // earlier entry is also checked for the same atom type and both copies are marked ambiguous,
      // e.g. two H axes.
      for (int inner = 0; inner < gSize; inner++) {
        if (insert == gSize && Math.abs(gyroMag) >= Math.abs(gyroObs[inner])) {
          insert = inner;
        }
        if (typeName.equals(atomType.get(nameObs[inner]))) {
          ambig = true;
          ambigObs[inner] = true;
        }
      }
      for (int inner = gSize; inner > insert; inner--) {
        gyroObs[inner] = gyroObs[inner-1];
        nameObs[inner] = nameObs[inner-1];
        ambigObs[inner] = ambigObs[inner-1];
      }
      gyroObs[insert] = gyroMag;
      nameObs[insert] = axisNames[outer];
      ambigObs[insert] = ambig;

      gSize++;
    }

    // don't make any auto assignments unless number of axes, unique atom types, and unique frequencies - match
    // all this just insures that enough information exists
    if (size != gSize || gSize != sfSize) return;

    // The i-th highest frequency axis gets the name with the i-th largest ratio magnitude. With
    // axisIndx 1, 2, 0 and names sorted H, C, N, axis 1 gets the H name, axis 2 the C name and
    // axis 0 the N name; ambiguous names and axes already set are left alone.
    int axis;
    for (int i = 0; i < size; i++) {
      axis = axisIndx[i];
      if (!ambigObs[i] && null != nameObs[i] && "Undefined".equals(axisOrder[axis])) {
        axisOrderChooser[axis].setSelectedItem(nameObs[i]);
      }
    }
  }













  /**
   * Called when properties have to be updated with changes in the observed axis.
   * Old axis orders will be destroyed.
   * 
   * 
   */
  protected void initAxisOrderChooser()
  {

    // remove all axis order listeners (if axisOrderChooser array exists)
    // ---------------------------
    if (null != axisOrderChooser && null != axisOrderListener) {
      // The outside listener comes off the old combos before they are discarded, and goes back on
      // the new ones below.
      for (JComboBox comboBox : axisOrderChooser) {
        comboBox.removeItemListener(axisOrderListener);
      }
    }
    // remove old axis orders
    // -----------------------------
    observedAxis = null;
    axisOrderChooser = null;

    // extract atom types
    // -----------------------------
    if (null == experimentType) return;

    // Only replaced when the type defines atomType; otherwise the previous map stays.
    PyObject pyObj = InterpreterFactory.get("atomType", this.experimentType);
    if (null != pyObj) 
      atomType = (HashMap<String, String>) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);


    // extract axis ordering
    // -----------------------------
    pyObj = InterpreterFactory.get("observedAxis", this.experimentType);
    if (null == pyObj) return;

    observedAxis = (HashMap<String, String>) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);
    // axisNames follows the map's key order, which is also the order of combo items and of the
    // ranking input.
    axisNames = new String[observedAxis.size()];
    int i = 0;
    Iterator<String> iter = observedAxis.keySet().iterator();
    while (iter.hasNext()) {
      axisNames[i] = iter.next();
      i++;
    }

    String undefined = "Undefined";
    // One listener is shared by every combo; it gets the axis names as exclusive values,
    // "Undefined" as a common value and, after the loop, the full combo array.
    MutuallyExclusiveComboListener listener = new MutuallyExclusiveComboListener();
    listener.setExclusiveValues(axisNames);
    listener.setCommonValues(new String[]{undefined});
    axisOrderChooser = new JComboBox[observedAxis.size()];
    for (int c = 0; c < observedAxis.size(); c++) {
      axisOrderChooser[c] = new JComboBox<String>();
      // Each combo lists "Undefined" first, then every axis name, and starts on "Undefined".
      axisOrderChooser[c].addItem(undefined);
      for (i = 0; i < axisNames.length; i++) {
        axisOrderChooser[c].addItem(axisNames[i]);
      }
      axisOrderChooser[c].setSelectedItem(undefined);
      axisOrderChooser[c].addItemListener(listener);

    }

    listener.setComboBoxes(axisOrderChooser);


    // add in the axisOrderListener
    // ---------------------------
    if (null != axisOrderListener) {
      for (JComboBox comboBox : axisOrderChooser) {
        comboBox.addItemListener(axisOrderListener);
      }
    }  

    // With fresh combos all on "Undefined", automatic assignment is tried right away if reference
    // parameters are already known.
    updateAxisOrderChooser();
  }










  /**
   * Called when properties have to be updated with changes in the error ranges.
   * Old error ranges will be destroyed.
   * 
   * 
   */
  protected void updateErrorRangeMap()
  {
    // Keeps the current fields if there is no type or the type has no errorRange attribute;
    // otherwise every field is rebuilt.
    if(null == experimentType || null == errorRangeMap) return;

    PyObject pyObj = InterpreterFactory.get("errorRange", this.experimentType);
    if(null == pyObj) return;

    errorRangeMap.clear();

    Double value = new Double(0.03);
    errorRange = (HashMap<String,Double>) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, Double.class);

    if(null != observedAxis) {
      Iterator<String> iter = observedAxis.keySet().iterator();
      while (iter.hasNext()) {
        String axisName = iter.next();

        // Type values win; otherwise names starting with "H" default to 0.03 and every other name
        // to 0.3, e.g. "C13" gets 0.3.
        if(errorRange.containsKey(axisName)) value = errorRange.get(axisName);
        else if(axisName.startsWith("H")) value = new Double(0.03);
        else value = new Double(0.3);

        // Shows at least one integer digit and two to three decimals, so 0.3 displays as 0.30.
        DecimalFormat numbFormat = new DecimalFormat();
        numbFormat.setMinimumIntegerDigits(1);
        numbFormat.setMinimumFractionDigits(2);
        numbFormat.setMaximumFractionDigits(3);
        JFormattedTextField textField = new JFormattedTextField(numbFormat);
        textField.setValue(value);
        errorRangeMap.put(axisName, textField);
      }
    }

    // Unobserved axes get fields by the same defaulting rules; a name in both maps keeps the field
    // created here.
    if (null != unobservedAxis) {
      Iterator<String> iter = unobservedAxis.keySet().iterator();
      while (iter.hasNext()) {
        String axisName = iter.next(); 

        if (errorRange.containsKey(axisName)) value = errorRange.get(axisName);
        else if (axisName.startsWith("H")) value = new Double(0.03);
        else value = new Double(0.3);

        DecimalFormat numbFormat = new DecimalFormat();
        numbFormat.setMinimumIntegerDigits(1);
        numbFormat.setMinimumFractionDigits(2);
        numbFormat.setMaximumFractionDigits(3);
        JFormattedTextField textField = new JFormattedTextField(numbFormat);
        textField.setValue(value);
        errorRangeMap.put(axisName, textField);
      }
    }
  }










  /**
   * Called when properties have to be updated with changes in the writer properties.
   * 
   */
  protected void updateWriterProperties()
  {
    if (null == experimentType) return;

    PyObject pyObj = null;
    // Used only for its class, String[].class, the target type of the conversion.
    String[] stringArray = new String[3];

    // An attribute missing from the type leaves the value taken from an earlier type.
    pyObj = InterpreterFactory.get("axisOnPlane", this.experimentType);
    if (null != pyObj) 
      axisOnPlane = (String[]) InterpreterFactory.toJava(stringArray.getClass(), pyObj);

    pyObj = InterpreterFactory.get("axisOnTable", this.experimentType);
    if (null != pyObj) 
      axisOnTable = (String[]) InterpreterFactory.toJava(stringArray.getClass(), pyObj);

    pyObj = InterpreterFactory.get("axisFormatString", this.experimentType);
    if (null != pyObj) 
      axisFormatString = (HashMap) InterpreterFactory.toJava(HashMap.class, pyObj, String.class, String.class);
  }








  /**
   * Called when the paired jump alias names have to be updated with changes in the experiment type.
   * 
   */
  protected void updatePairedJump()
  {
    if (null == experimentType || null == propertyNode) return;

    PyObject pyObj = null;
    String[] stringArray = new String[3];
    String[] aliasNames = null;

    // The node property follows the type: set when the type has alias names and cleared when it
    // does not, so changing type removes stale names.
    pyObj = InterpreterFactory.get("pairedJumpAliasNames", experimentType);
    if (null != pyObj)
      aliasNames = (String[]) InterpreterFactory.toJava(stringArray.getClass(), pyObj);

    if (null != aliasNames) 
      propertyNode.setProperty(masterModel, "pairedJumpAliasNames", aliasNames, String.class);
    else 
      propertyNode.clearProperty(masterModel, "pairedJumpAliasNames");
  }






  /**
   * Set the experiment type and update the controls that depend on it.
   *
   */
  public void setExperimentType(PyObject value)
  {


    // The order matters: initAxisOrderChooser fills observedAxis, which updateErrorRangeMap needs,
    // and the flags must be set before buildPanel lays rows out. Expects a non-null propertyNode
    // whenever a type is given.
    PyObject old = this.experimentType;
    this.experimentType = value;

    if (null != this.experimentType) {
      PyObject pyObj = InterpreterFactory.get("name", this.experimentType);
      String typeName = (String) InterpreterFactory.toJava(String.class, pyObj);
      if (null != typeName)
        propertyNode.putMetaData("type", typeName);
      updateUsingFlags();
      updateBaseSignChooser();
      initAxisOrderChooser();
      updateErrorRangeMap();
      updatePairedJump();
      updateWriterProperties();

      if (null != typeButton) {
        typeButton.setText(typeName);
      }
      buildPanel();
    }

    // Fired for null too, so listeners hear when the type is cleared.
    firePropertyChange("experimentType", old, this.experimentType);
  }





  public void setPropertyNode(NamedNode value)
  {
    super.setPropertyNode(value);

    // Retries the project list only if the first fetch failed.
    if (null == allProjectsInStudy) allProjectsInStudy = getAllProjectsInStudy();

    // The type dialog is enabled only while a node exists, so a new node rechecks it.
    if (null != typeAction && typeAction instanceof DefaultSetExpType)
      ((DefaultSetExpType) typeAction).updateEnabled();
    updateResidueAtomFilterButton();
    updateResidueAtomFilterEnabled();
  }



  public void setMasterModel(MasterModel value)
  {
    super.setMasterModel(value);
    // The filter action holds the model, so it has to follow a model change.
    if (null != typeAction && typeAction instanceof DefaultSetExpType)
      ((DefaultSetExpType) typeAction).updateEnabled();
    updateResidueAtomFilterButton();
  }



  /**
   * override this, returns the type of this propertyNode, or null if none.
   */
  public String getTypeValueText()
  {
    // Returns the button text, which may be the "Click to Set" placeholder rather than a type
    // name.
    return typeButton.getText();
  }


  /**
   * override this, sets the type of this propertyNode, or null to clear label.
   */
  public void setTypeValueText(String value)
  {
    typeButton.setText(value);
  }






  /**
   * Set the action for the type button
   * 
   * 
   */
  public void setTypeAction(Action value)
  {
    // A null action is remembered but the button keeps its current action.
    typeAction = value;
    if (null != typeAction)
      typeButton.setAction(typeAction);
  }






  /**
   * Return the action for the type button
   * 
   * 
   */
  public Action getTypeAction()
  {
    return typeAction;
  }

  /**
   * This text is what saveProperties stores as the linked project.
   */
  public String getLinkedProjectButtonText() {
    return linkedProjectButton.getText();
  }
  /**
   * Null shows "None", which saveProperties would then store as a project name.
   */
  public void setLinkedProjectButtonText( String value ) {
    if ( null != linkedProjectButton ) {
      if ( null == value ) {
        linkedProjectButton.setText( "None" );
      }
      else {
        linkedProjectButton.setText( value );
      }
    }
  }


  /**
   * Set the action for the linked project button
   * 
   * 
   */
  public void setLinkedProjectAction(Action value)
  {
    // As with the type button, a null action leaves the button's action unchanged.
    linkedProjectAction = value;
    if (null != linkedProjectAction)
      linkedProjectButton.setAction(linkedProjectAction);
  }






  /**
   * Return the action for the linked project button
   * 
   * 
   */
  public Action getLinkedProjectAction()
  {
    return linkedProjectAction;
  }





  /**
   * Set the observed axis order.  Add items to the JComboBox(s).
   * 
   * 
   */
  public void setAxisOrder(String[] value)
  {
    // Combos are rebuilt only when none exist or the length differs; otherwise only selections
    // change. Three existing combos and a three-entry value keep their combos and just move
    // selections.
    if (null == value) return;

    boolean rebuild = false;
    if (null == value && null != axisOrderChooser)   {       
      axisOrderChooser = null;
      rebuild = true;
    } 
    else if (null == axisOrderChooser || axisOrderChooser.length != value.length) {

      String undefined = "Undefined";
      // The given order also becomes the combos' item list, with no separate "Undefined" item, and
      // the panel itself listens so picking a value marks it modified.
      axisNames = (String[]) value.clone();
      MutuallyExclusiveComboListener listener = null;
      listener = new MutuallyExclusiveComboListener();
      listener.setExclusiveValues(axisNames);
      listener.setCommonValues(new String[]{undefined});
      axisOrderChooser = new JComboBox[value.length];

      for (int c = 0; c< axisOrderChooser.length; c++) {
        axisOrderChooser[c] = new JComboBox<String>();
        axisOrderChooser[c].addItemListener(this);

        for (int i = 0; i < axisNames.length; i++) {
          axisOrderChooser[c].addItem(axisNames[i]);
        }

        axisOrderChooser[c].setSelectedItem(undefined);

        axisOrderChooser[c].addItemListener(listener);

        if(null != axisOrderListener) {
          axisOrderChooser[c].addItemListener(axisOrderListener);
        }
      }

      rebuild = true;
    }

    // make sure selected values match
    if (null != axisOrderChooser) {
      // value[i] selects combo i; when this is called right after a rebuild, every combo ends up
      // on its stored name.
      for (int i= 0; i < axisOrderChooser.length; i++) 
        axisOrderChooser[i].setSelectedItem(value[i]);
    }

    if (rebuild) buildPanel();
  }








  /**
   * remove the input listener from each axisOrder JComboBox.
   */
  public void removeAxisOrderListener( ItemListener value )
  {
    // if list exists, remove old listener
    // ---------------------------
    if (null != axisOrderChooser && null != value) {
      // Only the listener passed in is removed; the stored listener is forgotten only when it is
      // that same object.
      for (JComboBox comboBox : axisOrderChooser) {
        comboBox.removeItemListener(value);
      }
    }
    if (value == axisOrderListener) axisOrderListener = null;

  }







  /**
   * set the input listener to each axisOrder JComboBox.
   */
  public void setAxisOrderListener( ItemListener value )
  {
    // if list exists, remove old listener
    // ---------------------------
    if (null != axisOrderChooser && null != axisOrderListener) {
      // The previous listener comes off every combo first, so replacing it never leaves two
      // attached.
      for (JComboBox comboBox : axisOrderChooser) {
        comboBox.removeItemListener(axisOrderListener);
      }
    }

    axisOrderListener = value;

    // if list exists, add new listener
    // ---------------------------
    if (null != axisOrderListener && null != axisOrderChooser) {
      for (JComboBox comboBox : axisOrderChooser) {
        comboBox.addItemListener(axisOrderListener);
      }
    }
  }






  /**
   * get the input listener from each axisOrder JComboBox.
   */
  public ItemListener getAxisOrderListener( )
  {
    return axisOrderListener;
  }






  /**
   * Returns a copy so callers cannot alter the stored array.
   */
  public String[] getAxisOnPlane()
  {
    if (null == axisOnPlane) return null;
    else return (String[]) axisOnPlane.clone();
  }

  public String[] getAxisOnTable()
  {
    if (null == axisOnTable) return null;
    else return (String[]) axisOnTable.clone();
  }





  /**
   * Unlike the axisOnPlane and axisOnTable getters, returns the live array.
   */
  public String[] getAxisNames()
  {
    return axisNames;
  }



  /**
   * Get the axis order.
   * 
   */
  public String[] getAxisOrder()
  {
    // Reads combo selections in position order, "Undefined" included; null when no combos exist.
    if (null == axisOrderChooser) return null;

    String[] axisOrder = new String[axisOrderChooser.length];
    for (int i = 0; i < axisOrderChooser.length; i++) {
      axisOrder[i] = (String) axisOrderChooser[i].getSelectedItem();
    }

    return axisOrder;
  }




  /**
   * Rebuilds every field from the map, so axes missing from it lose their fields. Values go
   * through toString and Double.valueOf, so a Double and the string "0.05" both work, while a
   * non-numeric value throws NumberFormatException.
   */
  public void setErrorRange(HashMap<String, Object> value)
  {
    if(null == errorRangeMap || null == value || value.size() ==0) return ;

    errorRangeMap.clear();

    Double errorValue = null;
    Iterator<String> iter = value.keySet().iterator();
    while (iter.hasNext()) {
      String axisName = iter.next();

      Object temp = value.get(axisName);
      errorValue =Double.valueOf(temp.toString());

      DecimalFormat numbFormat = new DecimalFormat();
      numbFormat.setMinimumIntegerDigits(1);
      numbFormat.setMinimumFractionDigits(2);
      numbFormat.setMaximumFractionDigits(3);
      JFormattedTextField textField = new JFormattedTextField(numbFormat);
      textField.setValue(errorValue);
      errorRangeMap.put(axisName, textField);

      Document document = textField.getDocument();
      // The panel listens to each document so typing in an error field reaches it; only fields
      // built here get this listener.
      document.addDocumentListener(this);
    }
    buildPanel();
  }

  public HashMap getErrorRange(){

    HashMap<String,Double> errorRangeValue = new HashMap<String,Double>();

    Iterator<String> iter = errorRangeMap.keySet().iterator();
    while (iter.hasNext()) {
      String axisName = iter.next();
      JTextField textField = errorRangeMap.get(axisName);
      ParsePosition pos = new ParsePosition(0);
      Number parsed = new DecimalFormat().parse(textField.getText(), pos);
      // Uses the default-locale DecimalFormat result only when it consumed all the text, e.g.
      // "1,234" gives 1234 where commas group digits; otherwise Double.valueOf is tried, which
      // throws NumberFormatException for text like "" or "abc".
      errorRangeValue.put(axisName, null != parsed && pos.getIndex() == textField.getText().length() ? Double.valueOf(parsed.doubleValue()) : Double.valueOf(textField.getText()));
    }

    return errorRangeValue;
  }


  /**
   * get a read-only map of axis name to atom type.
   */
  public Map<String, String> getAtomType()
  {
    // Returns an empty modifiable map when unset, otherwise a read-only view that reflects later
    // changes to atomType.
    if (null == atomType) 
      return new HashMap<String, String>();
    else 
      return Collections.unmodifiableMap(atomType);
  }



  /**
   * Null when either the map or the key is null, or when the key is absent.
   */
  public String getAtomType(String key)
  {
    if (null != atomType && null != key) 
      return atomType.get(key);
    else 
      return null;
  }






  // inherit from WithRefParams
  // --------------

  public void setRefParams(RefParams value)
  {
    // Each new set of parameters retries the automatic axis assignment.
    refParams = value;
    updateAxisOrderChooser();
  }

  public RefParams getRefParams( )
  {
    return refParams;
  }

  public static void putGyromagneticRatio(String key, double value)
  {
    // Null keys and NaN values are ignored; an existing key is overwritten.
    if (null == key || Double.isNaN(value)) return;
    gyromagneticRatio.put(key, value);
  }

  public static double getGyromagneticRatio(String key)
  {
    // NaN marks an unknown element, so callers can tell it apart from any real ratio.
    if (null == key || !gyromagneticRatio.containsKey(key)) return Double.NaN;
    return gyromagneticRatio.get(key);
  }

  // Miscellaneous Methods
  // ---------------------


  protected void updateResidueAtomFilterEnabled()
  {
    // The Properties button is usable only while the filter checkbox is ticked.
    if (null == residueAtomFilterCheckbox || null == residueAtomFilterButton) return;

    boolean enabled = residueAtomFilterCheckbox.isSelected();
    residueAtomFilterButton.setEnabled(enabled);
  }



  public void itemStateChanged(ItemEvent itemEvent)
  {
    // The superclass sees every event first; the local handling below is skipped while
    // updateContainer is loading values.
    super.itemStateChanged(itemEvent);
    if (itemListenerMuted || null == itemEvent || null == residueAtomFilterCheckbox) return;

    Object source = itemEvent.getSource();
    if (source == residueAtomFilterCheckbox)
      updateResidueAtomFilterEnabled();
    // Any unmuted item event counts as an edit, including combo selections from setAxisOrder.
    setModified(true);
  }








  /**
   * 
   * Lets the user pick the experiment type in a dialog.
   *
   * 
   */
  public class DefaultSetExpType
    extends AbstractAction
    implements Action
  {
    /**
     * The dialog is built fresh on each click from the current node.
     */
    public DefaultSetExpType()
    {}

    
    public DefaultSetExpType(String name)
    {
      super(name);
    }



    protected void updateEnabled()
    {
      // Without a node there is nothing to type, so the action disables itself.
      if (null == PeakAssignerPanel.this.propertyNode) {
        setEnabled(false);
        return;
      }
      setEnabled(true); // simple case
    }



    public void actionPerformed(ActionEvent actionEvent)
    {
      ExperimentTypePanel queryPanel = new ExperimentTypePanel(propertyNode);
      ExperimentTypeFilter filterPanel = new ExperimentTypeFilter(queryPanel);
      queryPanel.setTopComponent(filterPanel);

      JRootPane rootPane = null;
      Object source = actionEvent.getSource();
      if (null != source && source instanceof JComponent)
        rootPane = ((JComponent) source).getRootPane();

      // The dialog is centered on the clicking component's root pane when the source is a Swing
      // component, otherwise placed with no parent.
      int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, "Select Experiment Type",
                                                 JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.PLAIN_MESSAGE);
      // -1 is the value returned when the dialog is closed without a choice; together with Cancel
      // and No it leaves everything unchanged.
      if (-1 != option 
          && JOptionPane.CANCEL_OPTION != option 
          && JOptionPane.NO_OPTION != option ) {
        // After applying the type, updateContainer reloads the node's stored values over the type
        // defaults and buildPanel lays the panel out again.
        PeakAssignerPanel.this.setExperimentType(queryPanel.getExperimentTypeValue());
        updateContainer();
        buildPanel();
      }
    }
  }


  public class DefaultSetLinkedProject
    extends AbstractAction
    implements Action
  {
    public DefaultSetLinkedProject()
    {}

    
    public DefaultSetLinkedProject(String name)
    {
      super(name);
    }


    /**
     * Shows every project in the study in single selection mode, preselected from the node's
     * projectNames property.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {

      if(null == allProjectsInStudy) return;

      SelectListPanel queryPanel = new SelectListPanel(propertyNode);
      queryPanel.setFullList(allProjectsInStudy);
      queryPanel.setSelectedValues((String[]) propertyNode.getProperties("projectNames"));

      queryPanel.setListSelectionMode(ListSelectionModel.SINGLE_SELECTION);


      JRootPane rootPane = null;
      Object source = actionEvent.getSource();
      if (null != source && source instanceof JComponent)
        rootPane = ((JComponent) source).getRootPane();

      int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, "Select Linked Project Name",
                                                 JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.PLAIN_MESSAGE);
      if (-1 != option 
          && JOptionPane.CANCEL_OPTION != option 
          && JOptionPane.NO_OPTION != option ) {

        // Only the button text changes here; the node gets the linked project when saveProperties
        // runs, and no selection puts back the placeholder, which saves as null.
        String selectedValue = queryPanel.getSelectedValue();
        if (null == selectedValue) {
          setLinkedProjectButtonText("Click to Set");
        } else {
          setLinkedProjectButtonText(selectedValue);
        }
      }
    }
  }



}
