package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * The ExpSeriesListPanel is used to assign molecules (from experiment files)
 * to a series in the study.  The assignment is saved below the study's
 * Properties node in a branch named "Exp Series Tables".
 */
public class ExpSeriesListPanel extends LinkedExpListPanel {

	/** Contains a component used to support a scrollPane. */
	protected Box scrollView = Box.createVerticalBox();

	/** Contains the JScrollPane holding the data. */
	protected JScrollPane scrollPane = null;

	/** Contains the maximum viewed size of the scrollPane. */
	protected Dimension maxScrollSize = null;

	/** Contains the NamedNode that will hold tables of series values. */
	protected NamedNode tableParentNode = null;
	
	/** Contains the name of the tables used to hold values. */
	protected String propertyTableName = MasterModel.EXPSERIESTABLES;

	/**
	 * True to show the value column of the property display.  False to not show the value
	 * column of the property display.
	 */
	protected boolean showValueColumn = false;

	/** Contains the JLabel displaying the values header text. */
	protected JLabel valuesLabel = new JLabel("Series(#)");

	/** Contains the fields used to enter/modify the series values. */
	protected JFormattedTextField valueFields[] = null;

	/** Creates a new ExpSeriesListPanel. */
	public ExpSeriesListPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	/** Creates a new ExpSeriesListPanel. */
	public ExpSeriesListPanel(int axis) {
		this(axis, (NamedNode)null);
	}

	/** Creates a new ExpSeriesListPanel. */
	public ExpSeriesListPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	/** Creates a new ExpSeriesListPanel. */
	public ExpSeriesListPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		displayPropertyButtons = false;
		boxSize = new Dimension(600, 16);
	}

	/** Builds the panel, placing it in a default display state. */
	public void buildPanel() {
		addPropertyComponents();
		validate();
	}

	/** Creates the scroll pane and adds the components to this panel. */
	protected void addPropertyComponents() {
		// Nothing is laid out until there is one value field per data node.
		if (!componentsExists()) return;
		int outerColumn = 75;
		int midColumn = boxSize.width - 2 * outerColumn - 12;

		// The scroll pane and rows are built once; later calls leave the existing layout
		// untouched.
		if (null == scrollPane) {
			scrollPane = new JScrollPane(scrollView);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Rows that fit on screen, less a margin of five. For example, a 1080-pixel screen, a
			// 16-pixel box and a rowSpacer of 4 give (1080 - 30) / 20 - 5 = 47.
			int maxRows = (screenSize.height - 30)
								 / (rowSpacer + boxSize.height) - 5;
			// Small screens still get at least six rows.
			if (maxRows < 6) maxRows = 6;
			// With 8 to maxRows rows, the view shows every row. Otherwise viewRows is only capped
			// at maxRows.
			if (null != dataButtons
					&& dataButtons.length <= maxRows
					&& dataButtons.length >= 8) {
				viewRows = dataButtons.length;
			} else if (viewRows > maxRows) {
				viewRows = maxRows;
			}
			Dimension minSize = new Dimension(boxSize.width,
											  (rowSpacer + boxSize.height)
											   * viewRows);
			Dimension maxSize = new Dimension(boxSize.width,
											  (rowSpacer + boxSize.height)
											   * maxRows);
			// The header and rows are added before the viewport limits are set; the limits then
			// cover viewRows to maxRows rows.
			initPropertyComponents();
			JViewport viewPort = scrollPane.getViewport();
			viewPort.setMinimumSize(minSize);
			viewPort.setMaximumSize(maxSize);
		}
	}
	
	/**
	 * Returns true if the components of the panel exist and are properly sized.
	 */
	public boolean componentsExists() {
		// Value fields must pair one-to-one with the data nodes.
		return super.componentsExists()
				 && (null != valueFields)
				 && (dataNodes.length == valueFields.length);
	}

	protected Box addTopHeaderComponents(JComponent container, Box aBox, int moleculeIndent) {
		container.add(aBox);
		return null;
	}

	/** Adds the header components to the container. */
	protected void addHeaderComponents(JComponent container,
									   Dimension columnSize,
									   Dimension displaySize,
									   Dimension commentSize,
									   int moleculeIndent) {
		if (!componentsExists()) return;

		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		Dimension valueSize = new Dimension(60, labelSize.height);

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		aBox = addLeftHeaderComponents(container, aBox, columnSize, displaySize);

		valuesLabel.setMinimumSize(valueSize);
		valuesLabel.setMaximumSize(valueSize);
		valuesLabel.setPreferredSize(valueSize);
		aBox.add(valuesLabel);

		aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));

		aBox = addRightHeaderComponents(container, aBox,
											columnSize, displaySize, commentSize, moleculeIndent);

		add(new JSeparator(SwingConstants.HORIZONTAL));
	}
	
	/**  Adds the header and table components to this panel. */
	protected void initPropertyComponents() {
		if (null == scrollPane) return;
		Dimension columnSize = new Dimension(120, labelSize.height);
		Dimension valueSize = new Dimension(80, labelSize.height);
		Dimension displaySize = new Dimension(40, columnSize.height);
		Dimension commentSize = new Dimension(3 * columnSize.width + horizontalOffset,
											  columnSize.height);
		int moleculeIndent = columnSize.width + 5 * horizontalOffset
										   + valueSize.width + displaySize.width;

		addHeaderComponents(this, columnSize, displaySize, commentSize,
														moleculeIndent);

		// Each row holds the left components, the series value field and then the right
		// components, all inside the scrolled view.
		for (int i = 0; i < dataButtons.length; i ++) {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			aBox = addLeftTableComponents(scrollView, aBox, i,
												columnSize, displaySize);

			valueFields[i].setHorizontalAlignment(JFormattedTextField.RIGHT);
			valueFields[i].setMinimumSize(valueSize);
			valueFields[i].setMaximumSize(valueSize);
			valueFields[i].setPreferredSize(valueSize);
			aBox.add(valueFields[i]);

			aBox.add(Box.createHorizontalStrut(2 * horizontalOffset));

			aBox = addRightTableComponents(scrollView, aBox, i, columnSize,
												commentSize, moleculeIndent);
		}
		// Added after the header, so the header stays fixed above the scrolled rows.
		add(scrollPane);
	}

	/** Caches objects that are used often within the panel. */
	protected void updateCachedNodes() {
		if (null == propertyNode) return;
		super.updateCachedNodes();
		NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
		if (null == studyNode) return;
		NamedNode propertiesNode
					  = studyNode.getChildWithName("Properties");
		if (null == propertiesNode) return;
		// When the study or its Properties node is missing, tableParentNode keeps its previous
		// value.
		tableParentNode = propertiesNode.getChildWithName("Exp Series Tables");
	}
	
	/**
	 * Updates the local fields from the property nodes.
	 */
	public void updateContainer() {
		if (null == propertyNode) return;
		super.updateContainer();
		// Values are imported after the superclass refresh and before the modified flag is
		// cleared.
		importValues();
		setModified(false);
	}

	/**
	 * Empty fields are skipped and keep their last committed value. A field that fails to parse
	 * keeps its last committed value too; later fields are still committed.
	 */
	public void commitEdits() {
		if (null == valueFields) return;
		for (int i = 0; i < valueFields.length; i++) {
			if (null != valueFields[i]) {
				String text = valueFields[i].getText();
				if (null != text && text.length() > 0) {
					try {
						valueFields[i].commitEdit();
					} catch (Exception e) {
						System.out.println("ExpSeriesListPanel.commitEdits:  Ignoring ParseException");
						System.out.println("   " + e);
					}
				}
			}
		}
	}

	/**
	 * Saves the internal state of the field to the property nodes.
	 */
	public void saveProperties() {
		if (null == propertyNode) return;
		// Typed text must be committed first, or exportValues reads stale values.
		commitEdits();
		super.saveProperties();
		exportValues();
		setModified(false);
	}

	/** Ensures there is a component for each dataNode, maximum of dataCount. */
	protected void checkCreateComponents(int dataCount) {
		super.checkCreateComponents(dataCount);
			if (null == valueFields
			 || valueFields.length != dataCount) {
				// Fields are recreated only when the count changes, which discards their values.
				// The format shows 1234.5 as "1,234.5" and 2 as "2.0".
				valueFields = new JFormattedTextField[dataCount];
				for (int i = 0; i < dataCount; i ++) {
					DecimalFormat numbFormat = new DecimalFormat("#,##0.0#");
					valueFields[i] = new JFormattedTextField(numbFormat);
				}
			}
	}
	
	/**
	 * This method imports the values from the seriesModel branch of the
	 * "Exp Series Tables" chart property node into the textFields of this
	 * panel.
	 */
	protected void importValues() {
		if (null == tableParentNode
			|| null == propertyNode
			|| 0 == dataNodes.length
			|| null == valueFields
			|| dataNodes.length != valueFields.length) return;
		String linkedName = propertyNode.getName();
		// The table name comes from the first data node and the linked node name. exportValues
		// uses the same call, so both address the same table.
		String tableName = ExpSeriesStudyPanel.bestTableName(
																  dataNodes[0],
																  propertyTableName,
																  null,
																  linkedName,
																  masterModel);
		NamedNode seriesTableNode = tableParentNode.getChildWithName(tableName);
		if (null == seriesTableNode) {
			// Importing can add the table and seriesModel nodes to the tree when they are absent.
			seriesTableNode = tableParentNode.createNamedNode(masterModel,
															  tableName,
															  propertyNode.getParentNodeClass(),
															  true);
		}
		NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
		if (null == seriesModel) {
			seriesModel = seriesTableNode.createNamedNode(masterModel,
														  "seriesModel",
														  propertyNode.getParentNodeClass(),
														  false);
		}
		Object[] valueArr = seriesModel.getProperties("values");
		for (int i = 0; i < dataNodes.length; i++) {
			double value;
			// Entries that are missing, past the end of a short array or not numeric load as 0.
			if (null != valueArr
				&& i < valueArr.length
				&& valueArr[i] instanceof Number
				&& null != valueArr[i]) {
				value = ((Number)valueArr[i]).doubleValue();
			} else {
				value = 0d;
			}
			valueFields[i].setValue(value);
		}
	}

	/**
	 * This method exports the values from the textFields into the seriesModel
	 * branch of the "Exp Series Tables" chart property node.
	 */
	protected void exportValues() {
		if (null == tableParentNode
			|| null == propertyNode
			|| 0 == dataNodes.length
			|| null == valueFields
			|| dataNodes.length != valueFields.length) return;
		// One value is written per data node; empty or non-numeric fields are stored as 0.
		Double[] value = new Double[dataNodes.length];
		for (int i = 0; i < dataNodes.length; i++) {
			Object obj = valueFields[i].getValue();
			if (null != obj && obj instanceof Number) {
				value[i] = ((Number)obj).doubleValue();
			} else {
				value[i] = 0d;
			}
		}
		String linkedName = propertyNode.getName();
		String tableName = ExpSeriesStudyPanel.bestTableName(dataNodes[0],
														 		  propertyTableName,
														 		  null,
														 		  linkedName,
														 		  masterModel);
		NamedNode seriesTableNode = tableParentNode.getChildWithName(tableName);
		if (null == seriesTableNode) {
			seriesTableNode = tableParentNode.createNamedNode(masterModel,
															  tableName,
															  propertyNode.getParentNodeClass(),
															  true);
		}
		NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
		if (null == seriesModel) {
			seriesModel = seriesTableNode.createNamedNode(masterModel,
														  "seriesModel",
														  propertyNode.getParentNodeClass(),
														  false);
		}
		// Replaces the whole values array rather than merging with stored entries.
		seriesModel.setProperty(masterModel, "values", value, Double.class);
	}
	
	/** Sets the text of the values header label. */
	public void setValuesLabelText(String value) {
		valuesLabel.setText(value);
	}

	/** Returns the text of the values header label. */
	public String getValuesLabelText() {
		return valuesLabel.getText();
	}

	/** Sets the name of the tables used to hold values. */
	public void setPropertyTableName(String value) {
		propertyTableName = value;
	}

	/** Returns the name of the tables used to hold values. */
	public String getPropertyTableName() {
		return propertyTableName;
	}
}
