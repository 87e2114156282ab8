/*
 * Toggles one symbol plot on a plot component, using the action command to identify the plot in
 * the symbol model. A plot already drawn, as an auto or a user plot, is removed from both lists.
 * Otherwise it is added as a user plot, and the component is then revalidated and repainted.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ToggleDrawSymbolPlot extends AbstractAction implements Action {
  protected SymbolPlotComponent plotComponent = null;
  protected SymbolTableModel symbolModel = null;

  public ToggleDrawSymbolPlot(){
  }

  public ToggleDrawSymbolPlot(String name) {
    super(name);
  }
  
  public void setPlotComponent(SymbolPlotComponent value) {
    plotComponent = value;
  }
  
  public SymbolPlotComponent getPlotComponent() {
    return plotComponent;
  }
  
  public void setSymbolModel(SymbolTableModel value) {
    symbolModel = value;
  }

  public SymbolTableModel getSymbolModel() {
    return symbolModel;
  }
  
  public void actionPerformed(ActionEvent e) {
    if ((null == e)||(null == plotComponent)||(null == symbolModel)) {
      return;
    }
    e.getSource();
    String actionCommand = e.getActionCommand();
    SymbolPlot symbolPlot = null;
    if (null == actionCommand) {
      return;
    }
    // numeric commands are plot ids, anything else is used as the key itself
    long id = -1;
    // Numeric commands become Long keys and any other text is used as the key directly. Example:
    // "42" looks up Long 42, and "abc" looks up "abc". "-1" parses to -1, which is also the
    // fallback, so it is looked up as the text "-1".
    try {
      id = Long.parseLong(actionCommand);
    } catch (NumberFormatException e1) {
      id = -1;
    }
    Object key = null;
    if (-1 != id ) {
      key = Long.valueOf(id);
    }
    else {
      key = actionCommand;
    }
    
    symbolPlot = symbolModel.getSymbolPlot(key);
    // Unknown keys are ignored.
    if (null == symbolPlot) {
      return;
    }
    
    boolean inAutoPlot = plotComponent.autoPlotContains(symbolPlot);
    boolean inUserPlot = plotComponent.userPlotContains(symbolPlot);
    
    // Removal covers both lists, so a plot present in both is fully hidden by a single toggle.
    if (inAutoPlot||inUserPlot) {
      // disable plotting. Remove all copies from plot.
      if (inAutoPlot) {
        plotComponent.removeAutoPlot(symbolPlot);
      }
      if (inUserPlot) {
        plotComponent.removeUserPlot(symbolPlot);
      }
    }
    else {
      // enable plotting. Add user copy to plot list.
      plotComponent.addUserPlot(symbolPlot);
    }
    
    // Needed so the changed plot lists are laid out and drawn at once.
    plotComponent.revalidate();
    plotComponent.repaint();
    
  }

}
