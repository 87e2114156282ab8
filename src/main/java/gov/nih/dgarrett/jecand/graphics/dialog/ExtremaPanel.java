/*
 * Edits four extrema settings held on a property node: an on/off flag, a threshold level, a
 * directory and a file name. updateContainer copies the node's values into the check box and text
 * fields with listeners muted. saveProperties writes them back before the superclass save. Ticking
 * the box enables the three text fields and can pull the threshold from a linked
 * ContourLevelPanel. identifyBadSettings checks the values, taken from the node or from the
 * screen, and returns an HTML fragment naming each problem while colouring the matching labels
 * red; it returns null when nothing is wrong or it cannot check.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class ExtremaPanel extends PropertyPanel implements ConfirmSettings, ItemListener, DocumentListener {

    /**
     * Optional source of a default level. itemStateChanged copies its threshold in when the check
     * box is toggled and that threshold is above zero.
     */
    protected ContourLevelPanel contourLevelPanel = null;

    /**
     * Created with empty text. Its visible caption is enabledText, which addPropertyComponents
     * places in a separate label, and only in the labelled layout.
     */
    protected JCheckBox enabledCheckBox = new JCheckBox("", false);
    protected String enabledText = "Extrema Enabled";

    protected JLabel thresholdLabel = null;
    protected JTextField thresholdTextField = new JTextField(8);
    /**
     * Starts as NaN. The text field stays empty until setThreshold or setThresholdFormat formats
     * this value into it.
     */
    protected double threshold = Double.NaN;

    /**
     * Gives two significant digits in an eight-character field, e.g. 0.0456 shows as "   0.046"
     * and 1234.5 as " 1.2e+03".
     */
    protected String thresholdFormat = new String("%8.2g");

    protected JLabel pathLabel = null;
    protected JTextField pathTextField = new JTextField(24);

    protected JLabel nameLabel = null;
    protected JTextField nameTextField = new JTextField(16);

    public ExtremaPanel() {
        this((String) null, (String) null);
    }

    public ExtremaPanel(final String fileName) {
        this((String) null, fileName);
    }

    /**
     * Either name may be null to leave that field empty.
     */
    public ExtremaPanel(final String pathName, final String fileName) {

        if (null != fileName) {
            setFileName(fileName);
        }
        if (null != pathName) {
            setPathName(pathName);
        }

        enabledCheckBox.addItemListener(this);

        // The box starts unticked, so this disables the three text fields until it is ticked.
        updateEnabledState();

        // Edits to any of the three text fields are delivered to this panel as a DocumentListener.
        Document document = thresholdTextField.getDocument();
        document.addDocumentListener(this);

        document = pathTextField.getDocument();
        document.addDocumentListener(this);

        document = nameTextField.getDocument();
        document.addDocumentListener(this);

        // Every row in the labelled layout is fixed to this 500 by 16 size.
        boxSize = new Dimension(500, 16);

        // Only a plain ExtremaPanel builds here. A subclass's own field initializers have not run
        // yet during this constructor, so no layout is built here for subclass instances.
        if (getClass() == ExtremaPanel.class) {
            buildPanel();
        }
    }

    /**
     * With no caption labels set, the four inputs are stacked bare in one vertical box. Otherwise
     * each input becomes a fixed-size row of indent, label, gap and input, with default captions
     * for labels that are still null.
     */
    protected void addPropertyComponents() {
        if ((null == thresholdLabel) && (null == pathLabel) && (null == nameLabel)) {
            final Box aBox = Box.createVerticalBox();

            aBox.add(enabledCheckBox);
            aBox.add(thresholdTextField);
            aBox.add(pathTextField);
            aBox.add(nameTextField);

            add(aBox);
        } else {
            // The row is capped at boxSize, so the 800-wide path and name fields only take the
            // width left after the label and gaps.
            final Dimension textSize = new Dimension(800, labelSize.height);
            final Dimension threshSize = new Dimension(60, labelSize.height);

            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            // The check box row uses enabledText as its caption and, unlike the other rows, has no
            // indent.
            JLabel aLabel = new JLabel(enabledText);
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);

            aBox.add(aLabel);

            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            aBox.add(enabledCheckBox);
            aBox.add(Box.createHorizontalGlue());

            add(aBox);

            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            if (null != thresholdLabel) {
                aLabel = thresholdLabel;
            } else {
                // Without a threshold label, an empty placeholder keeps the field aligned with the
                // rows below.
                aLabel = new JLabel();
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);

            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(aLabel);

            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            thresholdTextField.setMinimumSize(threshSize);
            thresholdTextField.setMaximumSize(threshSize);
            thresholdTextField.setPreferredSize(threshSize);
            aBox.add(thresholdTextField);
            aBox.add(Box.createHorizontalGlue());

            add(aBox);

            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            if (null != pathLabel) {
                aLabel = pathLabel;
            } else {
                aLabel = new JLabel("Path");
            }

            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(SwingConstants.LEFT);

            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(aLabel);

            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            pathTextField.setMinimumSize(textSize);
            pathTextField.setMaximumSize(textSize);
            pathTextField.setPreferredSize(textSize);
            aBox.add(pathTextField);
            aBox.add(Box.createHorizontalGlue());

            add(aBox);

            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            if (null != nameLabel) {
                aLabel = nameLabel;
            } else {
                aLabel = new JLabel("File Name");
            }
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aLabel.setHorizontalAlignment(SwingConstants.LEFT);

            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(aLabel);

            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            nameTextField.setMinimumSize(textSize);
            nameTextField.setMaximumSize(textSize);
            nameTextField.setPreferredSize(textSize);
            aBox.add(nameTextField);
            aBox.add(Box.createHorizontalGlue());

            add(aBox);
        }
    }

    /**
     * enabled must be stored as a Boolean and threshold as a Double, because both are cast and
     * unboxed without checks.
     */
    public void updateContainer() {
        if (null == propertyNode) {
            return;
        }

        // Muting keeps the check box change from reaching itemStateChanged, which would otherwise
        // mark the freshly loaded panel as modified.
        listenerMuted = true;

        setEnabled(((Boolean) propertyNode.getProperty("enabled")).booleanValue());
        setThreshold(((Double) propertyNode.getProperty("threshold")).doubleValue());
        setFileName((String) propertyNode.getProperty("fileName"));
        setPathName((String) propertyNode.getProperty("path"));

        setModified(false);

        listenerMuted = false;

        // Runs after unmuting because the muted listener skipped it; without it the text fields
        // would keep their old enabled state.
        updateEnabledState();

        return;
    }


    /**
     * The threshold saved is whatever getThreshold makes of the displayed text, not necessarily
     * the last value passed to setThreshold.
     */
    public void saveProperties() {
        if (null != propertyNode) {
            propertyNode.setProperty(masterModel, "enabled", Boolean.valueOf(isEnabled()));
            propertyNode.setProperty(masterModel, "threshold", Double.valueOf(getThreshold()));
            propertyNode.setProperty(masterModel, "fileName", getFileName());
            propertyNode.setProperty(masterModel, "path", getPathName());
        }

        super.saveProperties();

        return;
    }

    public void setContourLevelPanel(final ContourLevelPanel value) {
        contourLevelPanel = value;
    }

    public ContourLevelPanel getContourLevelPanel() {
        return contourLevelPanel;
    }

    public void setEnabled(final boolean value) {
        enabledCheckBox.setSelected(value);
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabledText(final String value) {
        enabledText = value;
    }

    public String getEnabledText() {
        return enabledText;
    }

    /**
     * Setting any caption label switches addPropertyComponents to the labelled layout, so the
     * panel is rebuilt at once.
     */
    public void setThresholdLabel(final JLabel value) {
        thresholdLabel = value;
        buildPanel();
    }

    public JLabel getThresholdLabel() {
        return thresholdLabel;
    }

    public void setPathLabel(final JLabel value) {
        pathLabel = value;
        buildPanel();
    }

    public JLabel getPathLabel() {
        return pathLabel;
    }

    public void setNameLabel(final JLabel value) {
        nameLabel = value;
        buildPanel();
    }

    public JLabel getNameLabel() {
        return nameLabel;
    }

    /**
     * Stores the exact value, while the text shows it rounded by thresholdFormat.
     */
    public void setThreshold(final double value) {
        threshold = value;
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }

    /**
     * The displayed value replaces the stored one only when they differ by more than 0.001 and
     * the text is not just the stored value as setThreshold wrote it, so the rounding of the
     * display keeps full precision: with "%8.2g", 1234.5 shown as " 1.2e+03" stays 1234.5.
     * Padding spaces are trimmed by Double.valueOf, and unparseable text leaves the stored value
     * unchanged.
     */
    public double getThreshold() {
        Double displayedThresh = null;
        try {
            displayedThresh = Double.valueOf(thresholdTextField.getText());
        } catch (NumberFormatException exception) {
            displayedThresh = null;
        }

        if ((null != displayedThresh) && (Math.abs(threshold - displayedThresh.doubleValue()) > 0.001)
                && !thresholdTextField.getText().equals(String.format(thresholdFormat, threshold))) {
            threshold = displayedThresh.doubleValue();
        }

        return threshold;
    }

    /**
     * Reformats the current value at once. The format must take one double, e.g. "%8.2g" or
     * "%.3f".
     */
    public void setThresholdFormat(final String value) {
        thresholdFormat = value;
        thresholdTextField.setText(String.format(thresholdFormat, threshold));
    }

    public String getThresholdFormat() {
        return thresholdFormat;
    }

    public void setFileName(final String value) {
        nameTextField.setText(value);
    }

    public String getFileName() {
        return nameTextField.getText();
    }

    public void setPathName(final String value) {
        pathTextField.setText(value);
    }

    public String getPathName() {
        return pathTextField.getText();
    }

    /**
     * Keeps the threshold, path and name fields editable only while the box is ticked. It returns
     * without change if any of them is still null.
     */
    protected void updateEnabledState() {
        if ((null == enabledCheckBox) || (null == thresholdTextField) || (null == pathTextField)
                || (null == nameTextField)) {
            return;
        }

        final boolean enabled = enabledCheckBox.isSelected();
        thresholdTextField.setEnabled(enabled);
        pathTextField.setEnabled(enabled);
        nameTextField.setEnabled(enabled);

        return;
    }

    /**
     * On every toggle, on or off, the threshold is pulled from the contour panel when that panel
     * has a positive level. Muted events still reach the superclass but are otherwise ignored.
     */
    public void itemStateChanged(final ItemEvent itemEvent) {
        super.itemStateChanged(itemEvent);

        if ((listenerMuted) || (null == itemEvent) || (null == enabledCheckBox)) {
            return;
        }

        final Object source = itemEvent.getSource();

        if (source == enabledCheckBox) {
            updateEnabledState();

            if ((null != contourLevelPanel) && (contourLevelPanel.getThreshold() > 0.0)) {
                setThreshold(contourLevelPanel.getThreshold());
            }
        }

        // Any unmuted item event marks the panel modified, not only one from the check box.
        setModified(true);

        return;
    }

    /**
     * Does nothing unless all three caption labels exist, the same condition under which
     * identifyBadSettings colours them.
     */
    public void clearSettingsMarkups() {
        if ((null == thresholdLabel) || (null == pathLabel) || (null == nameLabel)) {
            return;
        }

        thresholdLabel.setForeground(Color.black);
        pathLabel.setForeground(Color.black);
        nameLabel.setForeground(Color.black);

        return;
    }


    /**
     * Checks the values stored on the property node rather than the ones on screen.
     */
    public String identifyBadSettings() {
        return identifyBadSettings(true);
    }

    /**
     * Returns null, reporting nothing, when any caption label or the property node is missing, or
     * when the node's enabled flag is not Boolean true. The flag comes from the node even when
     * usePropertyNode is false.
     */
    public String identifyBadSettings(final boolean usePropertyNode) {
        clearSettingsMarkups();

        if ((null == thresholdLabel) || (null == pathLabel) || (null == nameLabel) || (null == propertyNode)) {
            return null;
        }

        boolean enabled = false;
        Object obj = propertyNode.getProperty("enabled");
        if (obj instanceof Boolean) {
            enabled = ((Boolean) obj).booleanValue();
        }

        if (!enabled) {
            return null;
        }

        boolean badSettings = false;

        final StringBuilder details = new StringBuilder();

        details.append("&nbsp;&nbsp;&nbsp;Extrema Properties<br>");

        // If the node has no numeric threshold, level stays 0.0, so the "must be > 0.0" message
        // follows the "Missing" one.
        double level = 0.0;

        String path = null;

        String fileName = null;

        if (usePropertyNode) {
            obj = propertyNode.getProperty("threshold");

            if ((null != obj) && (obj instanceof Number)) {
                level = ((Number) obj).doubleValue();
            } else {
                badSettings = true;
                thresholdLabel.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Level' is Missing<br>");
            }
        } else {
            level = getThreshold();
        }

        // Zero and negative levels are both rejected; e.g. 0.0 or -1.0 turns the threshold label
        // red.
        if (level <= 0.0) {
            badSettings = true;
            thresholdLabel.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Level' must be > 0.0<br>");
        }

        path = null;

        if (usePropertyNode) {
            obj = propertyNode.getProperty("path");
            if (obj instanceof String) {
                path = (String) obj;
            }
        } else {
            path = getPathName();
        }

        // An empty path is reported as missing and is not checked on disk.
        if ((null == path) || (0 == path.length())) {
            badSettings = true;
            pathLabel.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Path' is Missing<br>");
        } else {
            File pathFile = null;

            try {
                pathFile = new File(path);
            } catch (RuntimeException exception) {
                pathFile = null;
            }

            // The path must name an existing, readable directory; a plain file fails isDirectory.
            if ((null == pathFile) || (!pathFile.canRead()) || (!pathFile.isDirectory())) {
                badSettings = true;
                pathLabel.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'Path' must exist as a directory and be readable<br>");
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Value is: " + path + "<br>");
            }
        }

        fileName = null;

        if (usePropertyNode) {
            obj = propertyNode.getProperty("fileName");
            if (obj instanceof String) {
                fileName = (String) obj;
            }
        } else {
            fileName = getFileName();
        }

        if ((null == fileName) || (0 == fileName.length())) {
            badSettings = true;
            nameLabel.setForeground(Color.red);
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'File Name' is Missing<br>");
        } else {
            File aFile = null;

            try {
                // The name is used as a format string filled with five 1s. A pattern such as
                // "peak%03d.txt" is therefore tested as "peak001.txt" inside path.
                final String testFile = String.format(fileName, 1, 1, 1, 1, 1);
                aFile = new File(path, testFile);
            } catch (RuntimeException exception) {
                aFile = null;
            }

            // Only a file that exists but cannot be read is flagged. A missing file passes, and so
            // does a name whose formatting throws.
            if ((null != aFile) && (aFile.exists()) && (!aFile.canRead())) {
                badSettings = true;
                pathLabel.setForeground(Color.red);
                nameLabel.setForeground(Color.red);
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;'File Name' exists, but is not readable <br>");
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Value is: " + aFile.getAbsolutePath() + "<br>");
            }
        }

        if (badSettings) {
            details.append("<br>");
            return details.toString();
        }

        return null;
    }

    /**
     * Always true. Problems are reported through identifyBadSettings instead.
     */
    public boolean checkSettingsOK() {
        return true;
    }
}
