/*
 * Edits the plotted range of one axis of an XY symbol plot: a chooser picks automatic or manual
 * range, two formatted fields hold the user origin and end, and two labels show the range the
 * symbol model reports. updateContainer fills the widgets. It prefers the plot component's live
 * display region, then a stored "displayRegion" child of the property node, then the model's own
 * minimum and maximum. saveProperties writes the edited values back to that node for this axis
 * only, pushes them into the plot's display region or a newly made one, and saves the owning file.
 * Both methods do nothing until setDisplayAxis replaces the -99 sentinel, and the model labels
 * fill only when setSymbolModel is called after that.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.script.EntityViaPy;

import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PlotRangePanel extends PropertyPanel {
    protected SymbolPlotComponent symbolPlotComp = null;
    protected SymbolTableModel symbolModel = null;
    protected JLabel axisNameLabel = new JLabel("Axis");
    /**
     * Index of the axis this panel edits; -99 means not yet chosen and makes updateContainer,
     * saveProperties and setSymbolModel do nothing. It indexes the model and region arrays
     * directly, and saveProperties builds two-element arrays when none are stored, so it must then
     * be 0 or 1.
     */
    protected int displayAxis = -99;
    /**
     * Its two items are the RANGE_AUTO and RANGE_MANUAL strings, which are also the values
     * compared when saving.
     */
    protected JComboBox rangeChooser = new JComboBox(new String [] {RANGE_AUTO, RANGE_MANUAL});
    /**
     * Shows the symbol model's minimum for the axis once setSymbolModel has run with an axis set.
     */
    protected JLabel minRangeValue = new JLabel("Not-Set");
    protected JFormattedTextField minUserValue = new JFormattedTextField();
    protected JFormattedTextField maxUserValue = new JFormattedTextField();
    /**
     * Shows the model's maximum after setSymbolModel; until then it carries only its initial text.
     */
    protected JLabel maxRangeValue = new JLabel("Set User Origin/End");

    /**
     * These strings are both the chooser items and the values compared by equals in
     * saveProperties.
     */
    public static String RANGE_AUTO = "Automatic";
    public static String RANGE_MANUAL = "Manual";
    public PlotRangePanel() {
        this(1, null);
    }
    public PlotRangePanel(int axis) {
        this(axis, null);
    }
    public PlotRangePanel(NamedNode propertyNode) {
        this(1, propertyNode);
    }
    public PlotRangePanel(int axis, NamedNode propertyNode) {
        // Sizes are set before updateContainer; with displayAxis still -99 that call returns at
        // once. buildPanel is called here only when the object is exactly a PlotRangePanel, so
        // this constructor does not call it for a subclass.
        super(axis, propertyNode);
        boxSize = new Dimension(500, 16);
        labelSize = new Dimension(75, labelSize.height);
        updateContainer();
        if (PlotRangePanel.class == getClass()) {
            buildPanel();
        }
    }

    protected void addPropertyComponents() {
        // These fields are still null if this method is reached from the superclass constructor,
        // because field initialisers run only after it returns; the guard skips layout in that
        // case.
        if (null == axisNameLabel || null == minRangeValue || null == maxRangeValue) {
            return;
        }
        // Row layout, left to right: axis label, chooser, model minimum label, origin field, end
        // field, model maximum label, separated by fixed struts and kept to boxSize.
        Dimension axisSize = new Dimension(75, labelSize.height);
        Dimension chooserSize = new Dimension(110, labelSize.height);

        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        axisNameLabel.setMinimumSize(labelSize);
        axisNameLabel.setMaximumSize(labelSize);
        axisNameLabel.setPreferredSize(labelSize);
        aBox.add(axisNameLabel);
        aBox.add(Box.createHorizontalStrut(8));
        rangeChooser.setMinimumSize(chooserSize);
        rangeChooser.setMaximumSize(chooserSize);
        rangeChooser.setPreferredSize(chooserSize);
        aBox.add(rangeChooser);
        aBox.add(Box.createHorizontalStrut(8));
        minRangeValue.setMinimumSize(labelSize);
        minRangeValue.setMaximumSize(labelSize);
        minRangeValue.setPreferredSize(labelSize);
        aBox.add(minRangeValue);
        aBox.add(Box.createHorizontalStrut(8));
        minUserValue.setMinimumSize(axisSize);
        minUserValue.setMaximumSize(axisSize);
        minUserValue.setPreferredSize(axisSize);
        aBox.add(minUserValue);
        aBox.add(Box.createHorizontalStrut(4));
        maxUserValue.setMinimumSize(axisSize);
        maxUserValue.setMaximumSize(axisSize);
        maxUserValue.setPreferredSize(axisSize);
        aBox.add(maxUserValue);
        aBox.add(Box.createHorizontalStrut(8));
        maxRangeValue.setMinimumSize(labelSize);
        maxRangeValue.setMaximumSize(labelSize);
        maxRangeValue.setPreferredSize(labelSize);
        aBox.add(maxRangeValue);

        add(aBox);
    }
    /**
     * Both fields are tried; a field that fails to parse keeps its last valid value.
     */
    public void commitEdits() {
        JFormattedTextField[] fields = {minUserValue, maxUserValue};
        for (JFormattedTextField field : fields) {
            // A ParseException is printed to standard output and swallowed, so callers get no
            // signal that a field kept its old value.
            try {
                field.commitEdit();
            } catch (ParseException e) {
                System.out.println("PlotRangePanel.commitEdits:  Ignoring ParseException");
                System.out.println("   " + e);
            }
        }
    }
    public void updateContainer() {
        // Needs the plot component, the symbol model and a chosen axis. Because of this early
        // return, the property-node branch below is reached only when the component exists but has
        // no display region.
        if (null == symbolPlotComp || null == symbolModel || -99 == displayAxis) {
            return;
        }
        double [] modelMinUser = symbolModel.getMinUser();
        double [] modelMaxUser = symbolModel.getMaxUser();

        DisplayPlotXYRegion displayRegion = symbolPlotComp.getDisplayRegion();
        if (null != displayRegion) {
            // The chooser mirrors the region's auto-update flag for this axis.
            if (displayRegion.isAutoUpdate(displayAxis)) {
                setRangeChooserValue(RANGE_AUTO);
            } else {
                setRangeChooserValue(RANGE_MANUAL);
            }
            double [] minUser = displayRegion.getUserOrigin();
            double [] maxUser = displayRegion.getUserEnd();

            // Each field takes the region's stored origin or end for the axis, or the model's
            // value if the region has none. For example, origin {0.0, 5.0} with displayAxis 1 puts
            // 5.0 in the minimum field.
            if (null != minUser) {
                setMinUserValue(minUser[displayAxis]);
            } else if (null != modelMinUser) {
                setMinUserValue(modelMinUser[displayAxis]);
            }
            if (null != maxUser) {
                setMaxUserValue(maxUser[displayAxis]);
            } else if (null != modelMaxUser) {
                setMaxUserValue(modelMaxUser[displayAxis]);
            }
        } else if (null != propertyNode) {
            // Without a live region, settings come from the stored "displayRegion" node. Automatic
            // is the default unless its autoUpdate array is present and false for this axis.
            String rangeValue = RANGE_AUTO;
            NamedNode displayRegionNode = propertyNode.getChildWithName("displayRegion");
            if (null != displayRegionNode) {
                Boolean [] autoUpdate = (Boolean [])displayRegionNode.getProperties("autoUpdate");
                if (null != autoUpdate && !autoUpdate[displayAxis]) {
                    rangeValue = RANGE_MANUAL;
                }
                Double [] minUser = (Double [])displayRegionNode.getProperties("userOrigin");
                if (null != minUser) {
                    setMinUserValue(minUser[displayAxis]);
                } else if (null != modelMinUser) {
                    setMinUserValue(modelMinUser[displayAxis]);
                }
                Double [] maxUser = (Double [])displayRegionNode.getProperties("userEnd");
                if (null != maxUser) {
                    setMaxUserValue(maxUser[displayAxis]);
                } else if (null != modelMaxUser) {
                    setMaxUserValue(modelMaxUser[displayAxis]);
                }
            } else {
                // With no stored node either, only the model's extent is shown and the chooser
                // stays at automatic.
                if (null != modelMinUser) {
                    setMinUserValue(modelMinUser[displayAxis]);
                }
                if (null != modelMaxUser) {
                    setMaxUserValue(modelMaxUser[displayAxis]);
                }
            }
            setRangeChooserValue(rangeValue);
        }
        // Loading counts as unmodified, so the filled values are not seen as user edits.
        setModified(false);
    }
    public void saveProperties() {
        // Nothing is saved without a property node and a chosen axis.
        if (null == propertyNode || -99 == displayAxis) {
            return;
        }
        // Pending text in the fields is committed first, so the getters below read what the user
        // typed.
        commitEdits();

        NamedNode displayRegionNode = propertyNode.getChildWithName("displayRegion");
        if (null == displayRegionNode) {
            // A missing "displayRegion" child is created under the property node.
            displayRegionNode = propertyNode.createNamedNode(masterModel, "displayRegion", propertyNode.getParentNodeClass());
        }
        String [] axisName = (String [])displayRegionNode.getProperties("axisName");
        if (null == axisName) {
            // Shouldn't be!
            axisName = new String[] {AxisConstants.shortName[0], AxisConstants.shortName[1]};
            displayRegionNode.setProperty(masterModel, "axisName", axisName);
        }
        Boolean [] autoUpdate = (Boolean [])displayRegionNode.getProperties("autoUpdate");
        if (null == autoUpdate) {
            // A missing flag array starts as automatic for both axes. Only this panel's axis is
            // then set from the chooser, and any chooser text other than RANGE_AUTO counts as
            // manual.
            autoUpdate = new Boolean [] {true, true};
        }
        if (RANGE_AUTO.equals(getRangeChooserValue())) {
            autoUpdate[displayAxis] = true;
        } else {
            autoUpdate[displayAxis] = false;
        }
        displayRegionNode.setProperty(masterModel, "autoUpdate", autoUpdate);
        // Origin and end arrays default to 0.0 and 100.0 per axis, the same fallbacks the getters
        // give. Only the entry for displayAxis is overwritten, so the other axis keeps its stored
        // value.
        Double [] minUser = (Double [])displayRegionNode.getProperties("userOrigin");
        if (null == minUser) {
            minUser = new Double [2];
            minUser[0] = 0.0d;
            minUser[1] = 0.0d;
        }
        minUser[displayAxis] = getMinUserValue();
        displayRegionNode.setProperty(masterModel, "userOrigin", minUser);
        Double [] maxUser = (Double [])displayRegionNode.getProperties("userEnd");
        if (null == maxUser) {
            maxUser = new Double [2];
            maxUser[0] = 100.0d;
            maxUser[1] = 100.0d;
        }
        maxUser[displayAxis] = getMaxUserValue();
        displayRegionNode.setProperty(masterModel, "userEnd", maxUser);

        DisplayPlotXYRegion displayRegion = null;
        if (null != symbolPlotComp) {
            displayRegion = symbolPlotComp.getDisplayRegion();
        }
        if (null == displayRegion) {
            // Create a new, default display region
            displayRegion = new DisplayPlotXYRegion();
            // The new region takes both axes from the node arrays just stored, not only this
            // panel's axis.
            for (int axis = 0; axis < 2; axis++) {
                displayRegion.setAutoUpdate(axis, autoUpdate[axis]);
                displayRegion.setUserOrigin(axis, minUser[axis]);
                displayRegion.setUserEnd(axis, maxUser[axis]);
            }
            // Without a plot component the new region is built but not attached anywhere.
            if (null != symbolPlotComp) {
                symbolPlotComp.setDisplayRegion(displayRegion);
            }
        } else {
            // Update the current display region
            displayRegion.setAutoUpdate(displayAxis, autoUpdate[displayAxis]);
            displayRegion.setUserOrigin(displayAxis, getMinUserValue());
            displayRegion.setUserEnd(displayAxis, getMaxUserValue());
            symbolPlotComp.updateImageView();
        }
        
        // The superclass save runs after the node and the region are updated.
        super.saveProperties();

        // Commit changes to node list (if applicable)
        NamedNode fileNode = masterModel.getFileNode(propertyNode);
        // The studies of the owning file are written out only when the property node belongs to a
        // file node.
        if (null != fileNode) {
            EntityViaPy.writeStudiesByFile(fileNode);
        }
    }
    public void setSymbolPlotComp(SymbolPlotComponent value) {symbolPlotComp = value;}
    public SymbolPlotComponent getSymbolPlotComp() {return symbolPlotComp;}
    /**
     * The range labels are filled only if the axis is already set, so call setDisplayAxis first.
     * Values use one decimal in a six-character field, e.g. 3.14159 shows as "   3.1". The user
     * fields are not refreshed here; updateContainer does that.
     */
    public void setSymbolModel(SymbolTableModel value) {
        symbolModel = value;
        if (null != symbolModel && -99 != displayAxis) {
            double [] minUser = symbolModel.getMinUser();
            double [] maxUser = symbolModel.getMaxUser();
            if (null != minUser) {
                setMinRangeValue(String.format("%6.1f", minUser[displayAxis]));
            }
            if (null != maxUser) {
                setMaxRangeValue(String.format("%6.1f", maxUser[displayAxis]));
            }
        }
    }
    public SymbolTableModel getSymbolModel() {return symbolModel;}
    public void setAxisNameLabel(String value) {
        if (null != axisNameLabel) {
            axisNameLabel.setText(value);
        }
    }
    public String getAxisNameLabel() {
        if (null != axisNameLabel) {
            return axisNameLabel.getText();
        }
        return null;
    }
    /**
     * Changing the axis does not refresh the widgets; call updateContainer or setSymbolModel
     * afterwards.
     */
    public void setDisplayAxis(int value) {displayAxis = value;}
    public int getDisplayAxis() {return displayAxis;}
    public void setRangeChooserValue(String value) {
        if (null != rangeChooser) {
            rangeChooser.setSelectedItem(value);
        }
    }
    /**
     * Returns an empty string when there is no chooser, which saveProperties treats as manual.
     */
    public String getRangeChooserValue() {
        if (null != rangeChooser) {
            return (String)rangeChooser.getSelectedItem();
        }
        return new String("");
    }
    public void setMinRangeValue(String value) {
        if (null != minRangeValue) {
            minRangeValue.setText(value);
        }
    }
    public String getMinRangeValue() {
        if (null != minRangeValue) {
            return minRangeValue.getText();
        }
        return null;
    }
    public void setMaxRangeValue(String value) {
        if (null != maxRangeValue) {
            maxRangeValue.setText(value);
        }
    }
    public String getMaxRangeValue() {
        if (null != maxRangeValue) {
            return maxRangeValue.getText();
        }
        return null;
    }
    public void setMinUserValue(double value) {
        if (null == minUserValue) {
            return;
        }
        minUserValue.setValue(new Double(value));
    }
    /**
     * Returns 0.0 when the field holds no value, e.g. before any set or committed edit.
     */
    public double getMinUserValue() {
        if (null != minUserValue) {
            if (null != minUserValue.getValue()) {
                return ((Number)minUserValue.getValue()).doubleValue();
            }
        }
        return 0.0d;
    }
    public void setMaxUserValue(double value) {
        if (null == maxUserValue) {
            return;
        }
        maxUserValue.setValue(new Double(value));
    }
    /**
     * Falls back to 100.0, matching the default end that saveProperties writes for a missing
     * array.
     */
    public double getMaxUserValue() {
        if (null != maxUserValue) {
            if (null != maxUserValue.getValue()) {
                return ((Number)maxUserValue.getValue()).doubleValue();
            }
        }
        return 100.0d;
    }
}
