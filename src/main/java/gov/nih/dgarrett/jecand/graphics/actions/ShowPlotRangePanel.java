/*
 * Edits a plot axis range. On each firing it builds a new panel from the class name that both
 * constructors set. It hands that panel the axis name, axis index, symbol model and plot and
 * cursor components stored here, plus the tree node and master model. The panel is shown once in a
 * modal OK/Cancel dialog, with no error loop. On OK its properties are saved, the plot image is
 * refreshed if the automatic range was chosen, and okAction receives an event whose source is the
 * panel.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolCursorComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowPlotRangePanel extends ShowPanel implements WithNamedNode,
		WithMasterModel {
	protected SymbolPlotComponent symbolPlotComp = null;
	protected SymbolCursorComponent symbolCursorComp = null;
	protected SymbolTableModel symbolModel = null;
	/**
	 * Passed to the panel unchanged; -99 is what it receives if setDisplayAxis is never called.
	 */
	protected int displayAxis = -99;
	protected String axisName = "Axis";

	public ShowPlotRangePanel() {
		super();
		this.panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel";
		// The master model is taken from Main when the action is built; a later setMasterModel
		// replaces it.
		masterModel = Main.getMasterModel();
	}

	public ShowPlotRangePanel(String name) {
		super(name);
		masterModel = Main.getMasterModel();
		this.panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel";
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		Object source = actionEvent.getSource();

		// The inherited panel field is ignored here, so a class name is required.
		if (null == title || null == panelClassName) {
			return;
		}

		PlotRangePanel plotRangePanel = null;
		PropertyPanel queryPanel = (PropertyPanel) ObjectFactory
				.newInstance(panelClassName);
		// A different PropertyPanel class may be configured. Such a panel skips the plot-specific
		// setters and the auto-range refresh, but it still gets the node, model, save and okAction
		// steps.
		if (queryPanel instanceof PlotRangePanel) {
			plotRangePanel = (PlotRangePanel) queryPanel;
		}
		if (null != plotRangePanel) {
			plotRangePanel.setAxisNameLabel(axisName);
			plotRangePanel.setDisplayAxis(displayAxis);
			plotRangePanel.setSymbolModel(symbolModel);
			plotRangePanel.setSymbolPlotComp(symbolPlotComp);
			plotRangePanel.setSymbolCursorComp(symbolCursorComp);
		}

		/*
		 * pass the tree node to the panel if one is defined
		 */
		if (null != treeNode) {
			// setSymbolPlotComp overwrites treeNode, so this is the plot component's node unless
			// setTreeNode was called after it.
			queryPanel.setPropertyNode(treeNode);
		}
		if (null != masterModel) {
			queryPanel.setMasterModel(masterModel);
		}
		
		JRootPane rootPane = null;
		if (null != source && source instanceof JComponent) {
			rootPane = ((JComponent) source).getRootPane();
		}

		// Unlike the base class, one OK is accepted without checking the panel for errors.
		int option = JOptionPane.showConfirmDialog(rootPane,
				queryPanel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (JOptionPane.CLOSED_OPTION == option
				|| JOptionPane.CANCEL_OPTION == option
				|| JOptionPane.NO_OPTION == option) {
			return;
		}

		queryPanel.saveProperties();

		// Runs after saveProperties so the stored range choice is in place before updateImageView;
		// other range choices trigger no refresh here.
		if (null != plotRangePanel)
			if ( PlotRangePanel.RANGE_AUTO.equals(plotRangePanel.getRangeChooserValue())){
			symbolPlotComp.updateImageView();
		}

		if (null != okAction) {
			// Unlike the base class, the forwarded event carries a null action command.
			ActionEvent panelEvent = new ActionEvent(queryPanel,
					actionEvent.getID(), (String) null);
			okAction.actionPerformed(panelEvent);
		}

	} // end actionPerformed


	public void setSymbolPlotComp(SymbolPlotComponent value) {
		symbolPlotComp = value;
		if (null != symbolPlotComp) {
			// A null component leaves the previous treeNode untouched.
			treeNode = symbolPlotComp.getTreeNode();
		}
	}

	public SymbolPlotComponent getSymbolPlotComp() {
		return symbolPlotComp;
	}

	public void setSymbolCursorComp(SymbolCursorComponent value) {
		symbolCursorComp = value;
	}

	public SymbolCursorComponent getSymbolCursorComp() {
		return symbolCursorComp;
	}

	public void setSymbolModel(SymbolTableModel value) {
		symbolModel = value;
	}

	public SymbolTableModel getSymbolModel() {
		return symbolModel;
	}

	public void setDisplayAxis(int value) {
		displayAxis = value;
	}

	public int getDisplayAxis() {
		return displayAxis;
	}

	public void setAxisName(String value) {
		axisName = value;
	}

	public String getAxisName() {
		return axisName;
	}

}
