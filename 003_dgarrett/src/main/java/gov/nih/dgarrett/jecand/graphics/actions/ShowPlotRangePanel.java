/*
 * Shows a plot-range panel in a modal OK/Cancel dialog and, on OK, saves its values and forwards
 * the event to okAction. The panel class is created by name. When it is a PlotRangePanel, it
 * receives the axis name, display axis, symbol model and plot component held here.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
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

public class ShowPlotRangePanel extends ShowPanel implements WithNamedNode, WithMasterModel {
  
  protected SymbolPlotComponent symbolPlotComp = null;
  protected SymbolTableModel symbolModel = null;
  /**
   * Passed to the panel as it is, unless setDisplayAxis is called first.
   */
  protected int displayAxis = -99;
  protected String axisName = "Axis";
  
  public ShowPlotRangePanel() {
    panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel";
    masterModel = Main.getMasterModel();
  }
  
  
  /**
   * This constructor names the plot range panel class. The axis settings are applied only when the
   * instance is a PlotRangePanel.
   */
  public ShowPlotRangePanel(String name) {
    super(name);
    masterModel = Main.getMasterModel();
    panelClassName = "gov.nih.dgarrett.jecand.graphics.dialog.PlotRangePanel";
  }


  public void actionPerformed(ActionEvent e) {
    // Instantiate the panel class
    Object source = e.getSource();
    // Without a title or panel class name, no dialog is shown.
    if ( (null == title)||(null == panelClassName) ){
      // nothing to do
      return;
    }
    
    PlotRangePanel plotRangePanel = null;
    // The named class must be a PropertyPanel, because the instance is cast to it.
    PropertyPanel queryPanel = (PropertyPanel) ObjectFactory.newInstance(panelClassName);
    if (queryPanel instanceof PlotRangePanel) {
      plotRangePanel = (PlotRangePanel) queryPanel;
    }
    
    if (null != plotRangePanel) {
      plotRangePanel.setAxisNameLabel(axisName);
      plotRangePanel.setDisplayAxis(displayAxis);
      plotRangePanel.setSymbolModel(symbolModel);
      plotRangePanel.setSymbolPlotComp(symbolPlotComp);
    }
    
    if (null != treeNode) {
      queryPanel.setPropertyNode(treeNode);
    }
    if (null != masterModel) {
      queryPanel.setMasterModel(masterModel);
    }
    
    // Present a ConfirmDialog box with this
    JRootPane rootPane = null;
    // The source component's root pane becomes the dialog parent. Any other source gives a null
    // parent.
    if ((null != source)&&(source instanceof JComponent)) {
      rootPane = ((JComponent)source).getRootPane();
    } 
    int option = JOptionPane.showConfirmDialog(rootPane, queryPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

    // Only OK continues. Closing or cancelling leaves the panel's values unsaved.
    if ((JOptionPane.CLOSED_OPTION == option) || (JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option)) {
      // Cancel operation requested
      return;
    } 
    // Store the values entered in the panel
    queryPanel.saveProperties();
    
    // Runs after saveProperties so okAction sees the stored values. The event's source is the
    // panel, its id is copied from the original event, and its command is null.
    if (null != okAction) {
      ActionEvent panelEvent = new ActionEvent(queryPanel, e.getID(), null );
      okAction.actionPerformed(panelEvent);
      
    } 
    
  }
  
  
  public void setSymbolPlotComp(SymbolPlotComponent value) {
    symbolPlotComp = value;
    // set the treenode to be the PlotComponent one in case it shifted to another object
    if (null != symbolPlotComp) {
      treeNode= symbolPlotComp.getTreeNode();
    }
  }
  
  public SymbolPlotComponent getSymbolPlotComp() {
    return symbolPlotComp;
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
