/*
 * Configures a series model panel for generic series experiments. It sets the sizes, the options
 * offered by each value and source chooser, and their default selections. Setting the series type
 * switches those defaults between a generic and a Taue series. exportInitialize makes sure an
 * outFile child node exists and fills in its writer type, number formats and shown values, leaving
 * any values already present.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import javax.swing.BoxLayout;

/**
 * Generic series model properties in experiments.
 */

public class GenericSeriesModelPanel extends SeriesModelPanel {

  /**
   * Starts equal to the study panel's series type, which seriesTypeChanged treats as the generic
   * case.
   */
  protected String seriesType = ExpSeriesStudyPanel.SERIES_TYPE;

  public GenericSeriesModelPanel() {
    this(BoxLayout.Y_AXIS,null);
  }
  public GenericSeriesModelPanel(int axis) {
    this(axis,null);
  }
  public GenericSeriesModelPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS,propertyNode);
  }
  /**
   * Intializes the main boxes.
   * @param axis layout (x or y).
   * @param propertyNode experiment node.
   */
  public GenericSeriesModelPanel(int axis,NamedNode propertyNode) {
    super(axis,propertyNode);
    boxSize = new Dimension(600,16);
    // Only the label width changes; the inherited height is kept.
    labelSize = new Dimension(140,labelSize.height);
    modelTypeName = "Generic Series";
    // The chooser options are set before updateContainer so they exist when the container is
    // refreshed.
    initChoosers();
    updateContainer();
  }

  @Override
  protected void initChoosers() {
    // The source choosers offer only NOVALUE, so no source can be picked. The file-value chooser
    // is the only one that offers all three options.
    String [] none = { Dependent.NOVALUE };
    String [] noneIntens = { Dependent.NOVALUE , Dependent.INTENSITY };
    String [] intensRatio = { Dependent.INTENSITY, Dependent.INTENS_RATIO };
    String [] noneIntensRatio = { Dependent.NOVALUE , Dependent.INTENSITY, Dependent.INTENS_RATIO };
    setInitValueFileChooser( noneIntens );
    setInitValueFileText(Dependent.INTENSITY);
    setValueXippChooser( intensRatio );
    setValueXippText(Dependent.INTENSITY);
    setValueFileChooser( noneIntensRatio );
    setValueFileText(Dependent.INTENS_RATIO);
    setSourceXippChooser( none );
    setSourceXippText(Dependent.NOVALUE);
    setSourceFileChooser( none );
    setSourceFileText(Dependent.NOVALUE);
  }

  /**
   * Any type other than the study panel's constant counts as a Taue series. A generic series shows
   * intensity and no initial value, while a Taue series shows intensity ratios and an initial
   * intensity.
   */
  protected void seriesTypeChanged() {
    if (null == seriesType) return;
    if (seriesType.equals(ExpSeriesStudyPanel.SERIES_TYPE)) {
      modelTypeName = "Generic Series";
      setInitValueFileText(Dependent.NOVALUE);
      setValueXippText(Dependent.INTENSITY);
      setValueFileText(Dependent.INTENSITY);
    } else {
      modelTypeName = "Taue Series";
      setInitValueFileText(Dependent.INTENSITY);
      setValueXippText(Dependent.INTENS_RATIO);
      setValueFileText(Dependent.INTENS_RATIO);
    }
  }

  @Override
  protected void exportInitialize() {
    // Without a node to attach to or a model to record changes in, nothing is exported.
    if (null == propertyNode || null == masterModel) return;
    NamedNode outFileNode = propertyNode.getChildWithName("outFile");
    if (null == outFileNode) outFileNode = propertyNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
    String type = (String)outFileNode.getMetaData("type");
    // The writer type is written only when it is missing or empty, so an existing writer choice is
    // kept.
    if (null == type || type.length() == 0) outFileNode.putMetaData("type", "WriteProfileTable");
    exportOutFile();
    // Each format and show setting is filled only if absent, and show settings copy the current
    // chooser texts. The two source settings are always forced to NOVALUE.
    String format = (String)outFileNode.getProperty("valueFormat");
    if (null == format) outFileNode.setProperty(masterModel, "valueFormat", "%10.4e");
    format = (String)outFileNode.getProperty("initValueFormat");
    if (null == format) outFileNode.setProperty(masterModel, "initValueFormat", "%10.4e");
    String showType = (String)outFileNode.getProperty("showXippValue");
    if (null == showType) outFileNode.setProperty(masterModel, "showXippValue", getValueXippText());
    showType = (String)outFileNode.getProperty("showFileValue");
    if (null == showType) outFileNode.setProperty(masterModel, "showFileValue", getValueFileText());
    showType = (String)outFileNode.getProperty("showFileInitValue");
    if (null == showType) outFileNode.setProperty(masterModel, "showFileInitValue", getInitValueFileText());
    outFileNode.setProperty(masterModel, "showXippSource", Dependent.NOVALUE);
    outFileNode.setProperty(masterModel, "showFileSource", Dependent.NOVALUE);
    // Marks the export as saved without going through saveProperties.
    propertiesSaved = true;
  }

  public void setSeriesType(String value) {
    seriesType = value;
    if (seriesType.equals(ExpSeriesStudyPanel.SERIES_TYPE)) {
      modelTypeName = "Generic Series";
    } else {
      modelTypeName = "Taue Series";
    }
    seriesTypeChanged();
  }

  public String getSeriesType() { return seriesType; }

}
