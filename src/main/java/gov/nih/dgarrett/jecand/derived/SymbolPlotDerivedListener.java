/*
 * Mirrors rows of one or more DerivedTables into symbol plots drawn on a SymbolPlotComponent, with
 * tables registered per group name. On registration, and whenever the component or symbol model is
 * replaced by a different object, every stored row of each table is replayed through the
 * subclass's addElement; after registration the listener also receives live table events. Value
 * events come in through addedValue and addValue, which find or create a plot in the
 * SymbolTableModel and let the subclass store the value through updateSymbolPlot. Both the
 * component and the model must be set before anything is drawn, since until then each init and add
 * path returns early.
 */
package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.XSymbol;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

abstract public class SymbolPlotDerivedListener
        implements DerivedTableListener, WithDebugLevel
{

    /**
     * Maps group name to source table; one table may sit under several names, which
     * putDerivedTables allows for when it detaches the listener from a replaced table.
     */
    protected HashMap<String, DerivedTable> derivedTables =
                       new HashMap<String, DerivedTable>(4);
    /**
     * Shared with subclasses; while this or symbolModel is null, the init and add paths return
     * without effect.
     */
    protected SymbolPlotComponent symbolPlotComp = null;
    protected SymbolTableModel symbolModel = null;
    /**
     * Values of 30 and above print call traces to standard output; the default 0 prints nothing.
     */
    protected int debugLevel = 0;

    public SymbolPlotDerivedListener()
    {
        super();
    }

    public abstract SymbolPlot newSymbolPlot(DerivedValue groupName);

    /**
     * Replays every row already held by the table's DataServer through addElement, passing the
     * model's group ID for groupName as elementChanged, so a plot built late matches the table's
     * current contents.
     */
    protected void initSymbolPlot(DerivedTable derivedTable, String groupName)
    {
        if (debugLevel >= 30)
        {
            System.out.println(
            "SymbolPlotDerivedListener.initSymbolPlot(DerivedTable):");
            System.out.println("   groupName:        " + groupName);
            System.out.println("   symbolPlotComp is "
                + ObjectFactory.className(symbolPlotComp));
            System.out.println("   symbolModel is    "
                + ObjectFactory.className(symbolModel));
            System.out.println("   derivedTable is a "
                + ObjectFactory.className(derivedTable));
        }
        if (null == symbolPlotComp || null == symbolModel || null == groupName
                || null == derivedTable)
        {
            return;
        }

        int elementID = symbolModel.getGroupID(groupName);

        DataServer dataServer = derivedTable.getDataServer();
        Iterator<DerivedValue> iter = dataServer.iterator();

        if (debugLevel >= 30)
        {
            System.out.println("   derivedTable.elementCount:  " +
                    derivedTable.getElementCount());
        }

        while (iter.hasNext())
        {
            DerivedValue derivedValue = iter.next();
            addElement(derivedTable, derivedValue, elementID);
        }

        if (debugLevel >= 30)
        {
            System.out.println(
                    "  {SPDL.initSymbolPlot(DerivedTable,String)} At Bottom");
        }

    }

    /**
     * Looks up the table registered under groupName; an unregistered name yields null, which the
     * overload above treats as nothing to replay.
     */
    protected void initSymbolPlot(String groupName)
    {
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.initSymbolPlot:");
            System.out.println("   groupName:        " + groupName);
            System.out.println("   symbolPlotComp is "
                + ObjectFactory.className(symbolPlotComp));
            System.out.println("   symbolModel is    "
                + ObjectFactory.className(symbolModel));
            System.out.println("   derivedTables is  "
                + ObjectFactory.className(derivedTables));
        }
        if (null == symbolPlotComp || null == symbolModel || null == groupName)
        {
            return;
        }

        DerivedTable derivedTable = derivedTables.get(groupName);
        
        initSymbolPlot(derivedTable, groupName);

        if (debugLevel >= 30)
        {
            System.out.println(
                    "  {SPDL.initSymbolPlot(String)} At Bottom");
        }

    }

    /**
     * Registers or replaces the table for a group: a null name is ignored and a null table
     * unregisters the group through removeDerivedTables.
     */
    public void putDerivedTables(String groupName, DerivedTable value)
    {
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.putDerivedTables:");
            System.out.println("   groupName:        " + groupName);
            System.out.println("   value is a:       "
                + ObjectFactory.className(value));
        }
        if (null == groupName)
        {
            return;
        }
        if (null == value)
        {
            removeDerivedTables(groupName);
            return;
        }

        // The replaced table keeps this listener while it is still mapped under another group
        // name; for example, with table T under names A and B, putting U under A leaves T attached
        // for B.
        DerivedTable oldTable = derivedTables.put(groupName, value);
        if (null != oldTable && !derivedTables.containsValue(oldTable))
        {
            oldTable.removeDerivedTableListener(this);
        }
        // Existing rows are replayed first, and only then is this listener attached, so later
        // changes arrive as events.
        initSymbolPlot(groupName);
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.putDerivedTables:"
                + " after initSymbolPlot");
        }
        value.addDerivedTableListener(this);
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.putDerivedTables:"
                + " after value.addDerivedTableListener");
        }
    }

    /**
     * Detaches this listener from the removed table; an unknown or null name does nothing.
     */
    public void removeDerivedTables(String groupName)
    {
        if (null == groupName)
        {
            return;
        }
        DerivedTable value = derivedTables.remove(groupName);
        if (null != value)
        {
            value.removeDerivedTableListener(this);
        }
    }

    /**
     * Detaches from every registered table, skipping null entries, then empties the map; plots
     * already put into the model are not touched.
     */
    public void clearDerivedTables()
    {
        for (DerivedTable table : derivedTables.values())
        {
            if (null != table)
            {
                table.removeDerivedTableListener(this);
            }
        }
        derivedTables.clear();
    }

    public DerivedTable getDerivedTable(String groupName)
    {
        if (null == groupName)
        {
            return null;
        }
        DerivedTable derivedTable = derivedTables.get(groupName);
        return derivedTable;
    }

    /**
     * Replays all groups when the component was null before or is replaced by a different object;
     * setting the same component again does nothing. Example: replacing C1 with C2 replays every
     * registered group onto C2, while setting null clears the field and the replay then returns
     * early in initSymbolPlot.
     */
    public void setSymbolPlotComp(SymbolPlotComponent value)
    {
        boolean doInitSymbolPlot = (null==symbolPlotComp)
                    || value!=symbolPlotComp;
        symbolPlotComp = value;

        if (doInitSymbolPlot && derivedTables.size()>0)
        {

            Set<String> groupNames = derivedTables.keySet();
            for (String groupName : groupNames)
            {
                initSymbolPlot(groupName);
            }
        }
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.setSymbolPlotComp");
            System.out.println("   symbolPlotComp is a: "
                + ObjectFactory.className(symbolPlotComp));
        }
    }

    public SymbolPlotComponent getSymbolPlotComp()
    {
        return symbolPlotComp;
    }

    /**
     * Same rule as setSymbolPlotComp: a first or different model triggers a replay of every
     * registered group into it.
     */
    public void setSymbolModel(SymbolTableModel value)
    {
        boolean doInitSymbolPlot = (null==symbolModel)
                    || value!=symbolModel;
        symbolModel = value;

        if (doInitSymbolPlot && derivedTables.size()>0)
        {

            Set<String> groupNames = derivedTables.keySet();
            for (String groupName : groupNames)
            {
                initSymbolPlot(groupName);
            }
        }
    }

    public SymbolTableModel getSymbolModel()
    {
        return symbolModel;
    }

    public void setDebugLevel(int value)
    {
        debugLevel = value;
    }

    public int getDebugLevel()
    {
        return debugLevel;
    }

    abstract protected void updateSymbolPlot(SymbolPlot symbolPlot, DerivedValue value);

    /**
     * Finds or creates the plot for one value and hands the value to updateSymbolPlot; no
     * revalidate or repaint happens here, and PlotByResIDListener's updateSymbolPlot repaints only
     * for non-NaN readings.
     */
    protected void addValue(DerivedValue derivedValue)
    {
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.addValue");
        }
        
        if (null == derivedValue || null == symbolPlotComp || null == symbolModel)
        {
            return;
        }

        Symbol symbol = null;
        Object key = null;
        String groupName = derivedValue.getGroupName();
        // With a by-residue model all values of a group share one plot looked up by group name;
        // with any other model the value's own key is the lookup key, together with the group
        // name.
        if (symbolModel instanceof SymbolTableByResIDModel)
        {
            key = groupName;
        } else
        {
            key = derivedValue.getKey();
        }
        SymbolPlot symbolPlot = symbolModel.getSymbolPlot(key, groupName);
        if (null == symbolPlot)
        {
            symbolPlot = newSymbolPlot(derivedValue);
            // A symbol class that is null or cannot be instantiated is replaced by an XSymbol.
            Class symbolClass = symbolModel.getSymbolClass(key);
            try
            {
                symbol = (Symbol) symbolClass.newInstance();
            } catch (Exception err)
            {
                symbol = new XSymbol();
            }
            symbol.setSize(symbolModel.getSymbolSize());
            symbolPlot.setSymbol(symbol);
            symbolPlot.setParent(symbolPlotComp);
            symbolPlot.setGroupName(groupName);

            symbolModel.putData(symbolPlot);
            symbolModel.updateUserMinMax(symbolPlot);
            if (symbolPlotComp.doImageViewUpdate())
            {
                symbolPlotComp.updateImageView();
            }
        }
        updateSymbolPlot(symbolPlot, derivedValue);
    }

    /**
     * Value events are accepted only from tables currently registered in derivedTables, so a table
     * that was removed or replaced stops changing the plots even if it still fires events.
     */
    public void addedValue(DerivedTableEvent e)
    {
        Object sourceObj = e.getSource();
        DerivedValue derivedValue = e.getDerivedValue();
        if (debugLevel >= 30)
        {
            System.out.println("SymbolPlotDerivedListener.addedValue");
            System.out.println("   sourceObj is a "
                + ObjectFactory.className(sourceObj));
            System.out.println("   derivedValue key   "
                + (null == derivedValue ? "Null" : derivedValue.getKey()));
            System.out.println("   symbolPlotComp is a "
                + ObjectFactory.className(symbolPlotComp));
            System.out.println("   symbolModel is a "
                + ObjectFactory.className(symbolModel));
            if (null != sourceObj)
            {
                if (sourceObj instanceof DerivedTable)
                {
                    System.out.println("   sourceObj.name: "
                        + ((DerivedTable)sourceObj).getName());
                }
            }
        }
        if (null == derivedValue || null == symbolPlotComp || null == symbolModel)
        {
            return;
        }
        if (!(derivedValue instanceof DerivedValue)
            || !(sourceObj instanceof DerivedTable)
            || !derivedTables.containsValue((DerivedTable) sourceObj))
        {
            return;
        }

        addValue(derivedValue);
    }

    /**
     * Each subclass decides how a removed value leaves its plot.
     */
    public abstract void removedValue(DerivedTableEvent e);

    /**
     * Called once per stored row by initSymbolPlot, with the model's group ID as elementChanged,
     * and must create the group's plot when it is missing.
     */
    abstract protected void addElement(final DerivedTable derivedTable, final DerivedValue derivedValue, int elementChanged);

    abstract public void addedElement(DerivedTableEvent e);

}
