/*
 * Keeps a symbol plot in step with delta-rate tables. Each group name maps to a DeltaRateTable,
 * and change events from the rate tables feeding those tables become updates of one SymbolPlot per
 * delta-rate group. When a rate is added, the owning delta table is found by the rate table's
 * name, the matching delta rate is created or given the rate, and that group's plot is built on
 * first use, refreshed and rescaled. Removal events go through the same lookup and refresh steps.
 * The event handlers read plots through byResIDModel, which only setSymbolModel assigns, so a
 * symbol model must be set before events arrive.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.derived.DerivedTable;
import gov.nih.dgarrett.jecand.derived.DerivedTableEvent;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.XSymbol;
import gov.nih.dgarrett.nmr.rate.Rate;
import gov.nih.dgarrett.nmr.rate.RateTable;

import java.util.Iterator;

public class PlotDeltaRateListener extends gov.nih.dgarrett.jecand.derived.PlotByResIDListener implements gov.nih.dgarrett.jecand.derived.DerivedTableListener {
    /** Add the Symbol Plot to the Symbol PlotComponent*/
  @Override
  protected void initSymbolPlot(String groupName){
    // Plots are set up for the delta table under groupName and then for each rate table it stores,
    // each under the rate table's own name; a group with no stored table leaves the plot
    // untouched.
    if (null==groupName){return;}
    DeltaRateTable dRateTable = (DeltaRateTable)derivedTables.get(groupName);
    if (debugLevel >= 30){
      System.out.println("PlotDeltaRateListener.initSymbolPlot:");
      System.out.println("   groupName:        "+groupName);
      System.out.println("   symbolPlotComp is "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolPlotComp));
      System.out.println("   symbolModel is    "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolModel));
      System.out.println("   derivedTables is  "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(derivedTables));
      System.out.println("   dRateTable is     "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(dRateTable));
    }
    if (null==dRateTable){return;}
    initSymbolPlot(dRateTable, groupName);
    RateTable[] rateTables = dRateTable.getRateTables();
    if (null==rateTables){return;}
    String tableName = null;
    for (RateTable rateTable : rateTables){
      tableName = rateTable.getName();
      if (debugLevel >= 30){
        System.out.println("   rate tableName:   "+tableName);
      }
      initSymbolPlot(rateTable, tableName);
    }
  }
  @Override
  public void putDerivedTables(String groupName, DerivedTable value){
    if (debugLevel >= 30){
      System.out.println("PlotDeltaRateListener.putDerivedTables:");
      System.out.println("   groupName:        "+groupName);
      System.out.println("   value is a:       "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(value));
    }
    // Turning away every other table type here is what keeps the DeltaRateTable casts in
    // initSymbolPlot and findDeltaRateTable from failing.
    if (!(value instanceof DeltaRateTable)){
      throw new ClassCastException("value must be a DeltaRateTable");
    }
    super.putDerivedTables(groupName, value);
  }

  /**
   * Returns the first registered delta table, in the order derivedTables yields its values, that
   * stores a rate table under this name, or null if none does; the loop stops at the first match.
   */
  protected DeltaRateTable findDeltaRateTable(String rateTableName){
    if (null==rateTableName){return null;}
    DeltaRateTable test = null;
    DeltaRateTable deltaRateTable=null;
    Iterator iter = derivedTables.values().iterator();
    while(iter.hasNext() && null==deltaRateTable){
      test = (DeltaRateTable)iter.next();
      if (null!=test.getRateTable(rateTableName)){
        deltaRateTable = test;
      }
    }
    return deltaRateTable;
  }


  @Override
  public void addedElement(DerivedTableEvent tableEvent){
    Object sourceObj = tableEvent.getSource();
    gov.nih.dgarrett.jecand.derived.DerivedValue derivedValue = tableEvent.getDerivedValue();
    int elementChanged = tableEvent.getElementChanged();

    if (debugLevel >=30){
      System.out.println("PlotDeltaRateListener.addedElement");
      System.out.println("   sourceObj is a "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(sourceObj));
      System.out.println("   symbolModel is a   "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolModel));
      System.out.println("   derivedValue key   "+((null==derivedValue)? "Null": derivedValue.getKey()));
      System.out.println("   elementChanged     "+elementChanged);
      if (null!=sourceObj && sourceObj instanceof DerivedTable){
        System.out.println("   sourceObj.name: "+((DerivedTable)sourceObj).getName());
      }
    }

    if (null==derivedValue || null==symbolPlotComp || null==symbolModel){return;}
    if (!(sourceObj instanceof DerivedTable)){return;}

    // The superclass update runs for any DerivedTable source, before the Rate/RateTable check
    // below, so tables that are not rate tables still get the generic handling.
    super.addedElement(tableEvent);

    if (!((sourceObj instanceof RateTable) && (derivedValue instanceof Rate))){return;}
    // Valid Event
    // Get the reference to the Rate that changed.
    Rate rate = (Rate)derivedValue;
    RateTable rateTable = (RateTable)sourceObj;

    String tableName = rateTable.getName();
    // Rate tables are tied to delta tables only by name, so a rate from a table whose name no
    // delta table stores gets no delta-rate handling beyond the superclass update.
    DeltaRateTable deltaRateTable = findDeltaRateTable(tableName);

    Object rateKey = null;
    int elementID = -1;
    AbstractDeltaRate deltaRate = null;
    if (null!=deltaRateTable){
      rateKey = rate.getKey();
      // getElementID throws NullPointerException when this delta table has no series model set.
      elementID = deltaRateTable.getElementID(tableName);
      deltaRate = deltaRateTable.getData(rateKey);
      // A delta rate is created and given this rate when its key is new. If a delta rate
      // already exists for the key, the rate is added to it.
      if (null==deltaRate){
        deltaRate = deltaRateTable.newDeltaRate();
        deltaRate.setKey(rateKey);
        deltaRate.setDataModel(deltaRateTable.getSeriesModel());
        deltaRate.addRate(rate);
        deltaRateTable.addValue(deltaRate);
      } else {
        deltaRate.addRate(rate);
      }
    }

    // Reached with null when no delta table owns the rate table; nothing more is drawn then.
    if (null == deltaRate){return;}

    Symbol symbol = null;
    // Plots are keyed by the delta rate's group name, so every delta rate sharing a group name
    // feeds the same SymbolPlot.
    String groupName = deltaRate.getGroupName();
    Object key = groupName;
    SymbolPlot symbolPlot = byResIDModel.getSymbolPlot(key);// SymbolTableByResIDModel
    if (debugLevel >=30){
      System.out.println("   {PDRL.addedElement}  key:   "+key);
      System.out.println("   groupName:         "+groupName);
      System.out.println("   symbolPlot is a :  "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolPlot));
    }

    // First event for a group: a plot is built, its symbol class taken from the model for this
    // key, and if creating that class throws for any reason an XSymbol is used instead. The plot
    // is registered with the model and the model's range widened before the first redraw.
    if (null==symbolPlot){
      symbolPlot = newSymbolPlot(deltaRate);
      Class symbolClass = symbolModel.getSymbolClass(key);
      try {
        symbol = (Symbol) symbolClass.newInstance();
      } catch(Exception err){
        symbol = new XSymbol();
      }//try
      symbol.setSize(symbolModel.getSymbolSize());
      symbolPlot.setSymbol(symbol);

      symbolPlot.setParent(symbolPlotComp);
      symbolPlot.setGroupName(groupName);
      symbolModel.putData(symbolPlot);
      symbolModel.updateUserMinMax(symbolPlot);
      if (symbolPlotComp.doImageViewUpdate()){
        symbolPlotComp.updateImageView();
      }
    }
    // Every accepted event refreshes the plot from the delta rate, widens the plot's range using
    // the changed element index, then widens the model's range; the redraw happens only when the
    // component's doImageViewUpdate allows it.
    updateSymbolPlot(symbolPlot, deltaRate);
    symbolPlot.updateUserMinMax(elementChanged);
    symbolModel.updateUserMinMax(symbolPlot);
    if (symbolPlotComp.doImageViewUpdate()){
      symbolPlotComp.updateImageView();
    }

  }
  
  @Override
  public void removedElement(DerivedTableEvent tableEvent){
    Object sourceObj = tableEvent.getSource();
    gov.nih.dgarrett.jecand.derived.DerivedValue derivedValue = tableEvent.getDerivedValue();
    int elementChanged = tableEvent.getElementChanged();
    if (debugLevel >=30){
      System.out.println("PlotDeltaRateListener.removedElement");
      System.out.println("   sourceObj is a "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(sourceObj));
      System.out.println("   symbolModel is a   "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolModel));
      System.out.println("   derivedValue key   "+((null==derivedValue)? "Null": derivedValue.getKey()));
      System.out.println("   elementChanged     "+elementChanged);
      if (null!=sourceObj && sourceObj instanceof DerivedTable){
        System.out.println("   sourceObj.name: "+((DerivedTable)sourceObj).getName());
      }
    }
    if (null==derivedValue || null==symbolPlotComp || null==symbolModel){return;}

    if (!(sourceObj instanceof DerivedTable)){return;}
    super.removedElement(tableEvent);
    if (!((sourceObj instanceof RateTable) && (derivedValue instanceof Rate))){return;}
    // Valid Event
    // Get the reference to the Rate that changed.
    Rate rate = (Rate)derivedValue;
    RateTable rateTable = (RateTable)sourceObj;

    String tableName = rateTable.getName();
    DeltaRateTable deltaRateTable = findDeltaRateTable(tableName);

    int elementID = -1;
    AbstractDeltaRate deltaRate = null;
    if (null!=deltaRateTable){
      elementID = deltaRateTable.getElementID(tableName);
      // The delta rate is only looked up here, not changed; the plot is then redrawn from whatever
      // it currently holds.
      deltaRate = deltaRateTable.getData(rate.getKey());

    }
    if (null == deltaRate){return;}
    Symbol symbol = null;
    String groupName = deltaRate.getGroupName();
    Object key = groupName;
    SymbolPlot symbolPlot = byResIDModel.getSymbolPlot(key);
    if (debugLevel >=30){
      System.out.println("   key:               "+key);
      System.out.println("   groupName:         "+groupName);
      System.out.println("   symbolPlot is a :  "+gov.nih.dgarrett.jecand.utility.ObjectFactory.className(symbolPlot));
    }
    // Same first-use setup as in addedElement, so a removal event can also create the plot for a
    // group not yet seen.
    if (null==symbolPlot){
      symbolPlot = newSymbolPlot(deltaRate);
      Class symbolClass = symbolModel.getSymbolClass(key);
      try {
        symbol = (Symbol) symbolClass.newInstance();
      } catch(Exception err){
        symbol = new XSymbol();
      }//try
      symbol.setSize(symbolModel.getSymbolSize());
      symbolPlot.setSymbol(symbol);

      symbolPlot.setParent(symbolPlotComp);
      symbolPlot.setGroupName(groupName);
      symbolModel.putData(symbolPlot);
      symbolModel.updateUserMinMax(symbolPlot);
      if (symbolPlotComp.doImageViewUpdate()){
        symbolPlotComp.updateImageView();
      }
    }
    updateSymbolPlot(symbolPlot, deltaRate);
    symbolPlot.updateUserMinMax(elementChanged);
    symbolModel.updateUserMinMax(symbolPlot);
    if (symbolPlotComp.doImageViewUpdate()){
      symbolPlotComp.updateImageView();
    }
    if (debugLevel >=30){
      System.out.println("   {PlotDeltaRateListener.removedElement} At Bottom");
    }
  }

  @Override
  public void setSymbolModel(gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel value){
    if (null==value){
      byResIDModel = null;
      super.setSymbolModel(value);
      return;
    }
    // Any non-null model must be a SymbolTableByResIDModel; another SymbolTableModel type throws
    // ClassCastException here before the superclass receives it, while null clears both
    // references.
    byResIDModel = (gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel)value;
    super.setSymbolModel(value);
  }

  
}
