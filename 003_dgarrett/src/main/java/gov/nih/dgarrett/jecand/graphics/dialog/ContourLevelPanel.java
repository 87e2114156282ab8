package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A support component, Panel specialized to select contour limits
 * when making contour charts.
 */
public class ContourLevelPanel extends PropertyPanel
								implements DocumentListener {

	/** Contains the label for the threshold. */
	protected JLabel thresholdLabel = null;
	
	/** Contains the text field containing the value of the threshold. */
	protected JTextField thresholdTextField = new JTextField(8);
	
	/** Contains the threshold for the data to be include in the data set. */
	protected double threshold = Double.NaN;
	
	/** Contains the format used to display the threshold. */
	protected String thresholdFormat = new String("%11.4g");

	/** Contains the label for the multiplier. */
	protected JLabel multiplierLabel = null;
	
	/** Contains the FormattedTextField containing the value of the multiplier. */
	protected JFormattedTextField multiplierFTF =
		new JFormattedTextField(NumberFormat.getInstance());

	/** Contains the component that displays calculate sign. */
	protected JLabel signLabel = new JLabel("Calculate");

	/** Contains the button indicating any data sign. */
	protected JRadioButton allButton = new JRadioButton("All");
	
	/** Contains the button indicating only positive data values. */
	protected JRadioButton positiveButton = new JRadioButton("Positive");
	
	/** Contains the button indicating only negative data values. */
	protected JRadioButton negativeButton = new JRadioButton("Negative");
	
	/** Contains the ButtonGroup reference that mandates only one button selected. */
	protected ButtonGroup buttonGroup = new ButtonGroup();
	
	/**
	 * Creates a new default Property Panel.
	 */
	public ContourLevelPanel() {
		// Defaults used when no threshold or multiplier is given; the one-argument constructor
		// uses the same 1.3 multiplier.
		this(150000.0, 1.3);
	}
	
	/**
	 * Creates a new default Property Panel.
	 */
	public ContourLevelPanel(double thresh) {
		this(thresh, 1.3);
	}
	
	/**
	 * Creates a new default Property Panel.
	 */
	public ContourLevelPanel(double thresh, double multiplier) {
		super();
		// The initial values are written before this panel listens to the documents, so setting
		// them raises no document events here.
		setThreshold(thresh);
		setMultiplier(multiplier);
		boxSize = new Dimension(340, 16);
		Document document = thresholdTextField.getDocument();
		document.addDocumentListener(this);
		document = multiplierFTF.getDocument();
		document.addDocumentListener(this);
		// These action commands are the values getSignFilter returns and saveProperties stores;
		// setSignFilter matches the same words, ignoring case.
		buttonGroup.add(allButton);
		allButton.getModel().setActionCommand("all");
		buttonGroup.add(positiveButton);
		positiveButton.getModel().setActionCommand("positive");
		buttonGroup.add(negativeButton);
		negativeButton.getModel().setActionCommand("negative");

		// All starts selected so a sign filter is always chosen before any stored value is loaded.
		allButton.setSelected(true);
		buildPanel();
	}
	
	/**  Adds the components to this panel. */
	protected void addPropertyComponents() {
		Dimension textSize = new Dimension(60, labelSize.height);
		
		// With neither label set, only the two fields are stacked, and the sign buttons and their
		// label are not added at all.
		if (null == thresholdLabel && null == multiplierLabel) {
			Box aBox = Box.createVerticalBox();
			aBox.add(thresholdTextField);
			aBox.add(multiplierFTF);
			add(aBox);
		} else {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			JLabel aLabel;
			if (null != thresholdLabel) {
				aLabel = thresholdLabel;
			} else {
				// An empty placeholder label keeps the field lined up with the other rows when
				// only one label is set.
				aLabel = new JLabel();
			}
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			thresholdTextField.setMinimumSize(textSize);
			thresholdTextField.setMaximumSize(textSize);
			thresholdTextField.setPreferredSize(textSize);
			aBox.add(thresholdTextField);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
	
			add(Box.createVerticalStrut(6));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			if (null != multiplierLabel) {
				aLabel = multiplierLabel;
			} else {
				aLabel = new JLabel();
			}
			aLabel.setMinimumSize(labelSize);
			aLabel.setMaximumSize(labelSize);
			aLabel.setPreferredSize(labelSize);
			aLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(aLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			multiplierFTF.setMinimumSize(textSize);
			multiplierFTF.setMaximumSize(textSize);
			multiplierFTF.setPreferredSize(textSize);
			aBox.add(multiplierFTF);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
	
			add(Box.createVerticalStrut(6));
					
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			signLabel.setMinimumSize(labelSize);
			signLabel.setMaximumSize(labelSize);
			signLabel.setPreferredSize(labelSize);
			signLabel.setHorizontalAlignment(SwingConstants.LEFT);
			aBox.add(signLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
			aBox.add(allButton);
			aBox.add(Box.createHorizontalStrut(8));
			aBox.add(positiveButton);
			aBox.add(Box.createHorizontalStrut(4));
			aBox.add(negativeButton);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
		}
	}
	
	/**
	 * Updates the local fields from the property node.  */
	public void updateContainer() {
		if (null == propertyNode) return;
		// A missing threshold or multiplier leaves that field as it was.
		Double value = (Double)(propertyNode.getProperty("threshold"));
		if (null != value) setThreshold(value);
		value = (Double)(propertyNode.getProperty("multiplier"));
		if (null != value) setMultiplier(value);
		// A null or unrecognised sign filter selects All.
		setSignFilter((String)(propertyNode.getProperty("signFilter")));
		// The setters rewrite the field documents, so the modified flag is cleared only after they
		// have run.
		setModified(false);
	}
	
	/**
	 * Saves the internal state of the field to the property node.
	 */
	public void saveProperties() {
		if (null != propertyNode) {
			propertyNode.setProperty(masterModel, "threshold", getThreshold());
			propertyNode.setProperty(masterModel, "multiplier", getMultiplier());
			propertyNode.setProperty(masterModel, "signFilter", getSignFilter());
		}
		super.saveProperties();
	}
	
	/** Sets the label associated with the threshold value. */
	public void setThresholdLabel(JLabel value) {
		thresholdLabel = value;
		buildPanel();
	}
	
	/** Returns the label associated with the threshold value. */
	public JLabel getThresholdLabel() {
		return thresholdLabel;
	}

	/** Sets the label associated with the multiplier value. */
	public void setMultiplierLabel(JLabel value) {
		multiplierLabel = value;
		buildPanel();
	}
	
	/** Returns the label associated with the multiplier value. */
	public JLabel getMultiplierLabel() {
		return multiplierLabel;
	}
	
	/** Sets the threshold for the level panel. */
	public void setThreshold(double value) {
		threshold = value;
		// The field shows the formatted value, e.g. "%11.4g" turns 150000.0 into "  1.500e+05".
		// Double.valueOf trims the leading spaces when the text is read back.
		thresholdTextField.setText((String.format(thresholdFormat, threshold)));
	}

	/** Returns the threshold for the level panel. */
	public double getThreshold() {
		Double displayedThresh = null;
		try {
			// The text field wins over the stored value, so typed text is picked up without a
			// separate commit.
			displayedThresh = Double.valueOf(thresholdTextField.getText());
		} catch (NumberFormatException exception) {
			displayedThresh = null;
		}
		// Unparsable text keeps the previous threshold
		if (null != displayedThresh) {
			threshold = displayedThresh;
		}
		return threshold;
	}
	
	/** Sets the format used to display the threshold value. */
	public void setThresholdFormat(String value) {
		thresholdFormat = value;
		// Reformats the stored threshold, not any unparsed text still in the field.
		thresholdTextField.setText((String.format(thresholdFormat, threshold)));
	}
	
	/** Returns the format used to display the threshold value. */
	public String getThresholdFormat() {
		return thresholdFormat;
	}
	
	/** Sets the multiplier for the level panel. */
	public void setMultiplier(double value) {
		multiplierFTF.setValue(value);
	}
	
	/** Returns the multiplier for the level panel. */
	public double getMultiplier() {
		Number value = (Number)multiplierFTF.getValue();
		return value.doubleValue();
	}
	
	/** Sets the sign filter for the data. */
	public void setSignFilter(String value) {
		if (null != value) {
			if (value.equalsIgnoreCase("positive")) {
				positiveButton.setSelected(true);
				return;
			} else if (value.equalsIgnoreCase("negative")) {
				negativeButton.setSelected(true);
				return;
			}
		}
		allButton.setSelected(true);
	}
	
	/** Returns the sign filter for the data. */
	public String getSignFilter() {
		ButtonModel selectedModel = buttonGroup.getSelection();
		// With no button selected, "all" is reported, matching the default in setSignFilter.
		if (null == selectedModel) return "all";
		return selectedModel.getActionCommand();
	}
	
	/** Sets the text for the all button in this panel. */
	public void setAllButtonText(String value) {
		allButton.setText(value);
	}
	
	/** Sets the text for the positive button in this panel. */
	public void setPositiveButtonText(String value) {
		positiveButton.setText(value);
	}
	
	/** Sets the text for the negative button in this panel. */
	public void setNegativeButtonText(String value) {
		negativeButton.setText(value);
	}
}
