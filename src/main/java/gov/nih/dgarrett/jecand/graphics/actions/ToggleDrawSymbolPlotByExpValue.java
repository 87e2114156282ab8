package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByExpValueModel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toggles the symbol plot that symbolModel keeps under the action command and groupID.
 */
public class ToggleDrawSymbolPlotByExpValue extends ToggleDrawSymbolPlot implements Action {

  /**
   * symbolModel - the model containing all the symbols
   */
  protected SymbolTableByExpValueModel symbolModel = null;

  /**
   * groupID - which selection group to get the symbol from 
   */
  protected int groupID = -1;

  /**
   * constructor
   */
  public ToggleDrawSymbolPlotByExpValue() {};

  /**
   * constructor
   * 
   * @param name String
   */
  public ToggleDrawSymbolPlotByExpValue(String name) {
    super(name);
  }

  /**
   * setSymbolModel sets symbolModel
   * 
   * @param value SymbolTableByExpValueModel
   */
  public void setSymbolModel(SymbolTableByExpValueModel value) {
    symbolModel = value;
  }

  /**
   * getSymbolModel gets symbolModel
   * 
   * @return SymbolTableByExpValueModel
   */
  public SymbolTableByExpValueModel getSymbolModel() {
    return symbolModel;
  }

  /**
   * setGroupID sets groupID
   * 
   * @param value int
   */
  public void setGroupID(int value) {
    groupID = value;
  }

  /**
   * getGroupID gets groupID
   * 
   * @return int
   */
  public int getGroupID() {
    return groupID;
  }

  /**
   * actionPerformed 
   * 
   * @param actionEvent ActionEvent
   */
  public void actionPerformed(ActionEvent actionEvent) {
    // With no event, plot component or model, the action does nothing.
    if (null == actionEvent || null == plotComponent || null == symbolModel) {
      return;
    }

    String actionCommand = actionEvent.getActionCommand();
    if (null == actionCommand) {
      return;
    }
    // -1 marks a failed parse. Numeric commands are looked up as Long keys and other text as the
    // String itself. A command of "-1" is therefore looked up as the String "-1".
    long id = -1;
    try {
      id = Long.parseLong(actionCommand);
    } catch (NumberFormatException e) {
      id = -1;
    }
    Object key = null;
    if (-1 != id) {
      key = Long.valueOf(id);
    } else {
      key = actionCommand;
    }
    SymbolPlot symbolPlot = symbolModel.getSymbolPlot(key, groupID);

    toggleSymbolPlot(symbolPlot);
  }

}
