package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggles the symbol plot that symbolModel keeps under the action command text.
 */
public class ToggleDrawSymbolPlotByResID extends ToggleDrawSymbolPlot implements Action {

  /**
   * symbolModel - the model containing the symbols to get
   */
  protected SymbolTableByResIDModel symbolModel = null;

  /**
   * constructor 
   */
  public ToggleDrawSymbolPlotByResID() {};

  /**
   * constructor 
   * 
   * @param name String - name of this object
   */
  public ToggleDrawSymbolPlotByResID(String name) {
    super(name);
  }

  /**
   * setSymbolModel sets symbolModel
   * 
   * @param value SymbolTableByResIDModel
   */
  public void setSymbolModel(SymbolTableByResIDModel value) {
    symbolModel = value;
  }

  /**
   * getSymbolModel gets symbolModel
   * 
   * @return SymbolTableByResIDModel
   */
  public SymbolTableByResIDModel getSymbolModel() {
    return symbolModel;
  }

  /**
   * actionPerformed 
   * 
   * @param actionEvent ActionEvent
   */
  public void actionPerformed(ActionEvent actionEvent) {
    // Does nothing unless the event, plot component and model are all set.
    if (null == actionEvent || null == plotComponent || null == symbolModel) {
      return;
    }

    String actionCommand = actionEvent.getActionCommand();
    if (null == actionCommand || !(actionCommand instanceof String)) {
      return;
    }
    // The command text is used as the key as it stands, with no numeric parsing.
    String key = actionCommand;

    SymbolPlot symbolPlot = symbolModel.getSymbolPlot(key);

    toggleSymbolPlot(symbolPlot);
  }

}
