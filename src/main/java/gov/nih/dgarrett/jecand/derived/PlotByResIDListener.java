/*
 * Plots derived values per residue: each group name owns one SymbolPlotResIDMap that maps an
 * integer residue ID to a double, and derived-table events add, overwrite or drop entries in it.
 * Element events arrive at addedElement or removedElement, pass null and source-type guards, and
 * look the plot up by group name in byResIDModel before handing the value to updateSymbolPlot.
 * updateSymbolPlot turns the value's key into a residue ID and stores or removes the WithValue
 * reading; the callers then refresh min/max bounds and repaint the shared SymbolPlotComponent.
 * byResIDModel must be set through setSymbolModel, which keeps it in step with the inherited
 * symbolModel.
 */
package gov.nih.dgarrett.jecand.derived;

import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotResIDMap;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableByResIDModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.XSymbol;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

/**
 * Inherits table registration, row replay and the addedValue path from SymbolPlotDerivedListener,
 * and supplies the residue-map storage plus the element and value-removal handlers.
 */
public class PlotByResIDListener
    extends SymbolPlotDerivedListener
    implements DerivedTableListener
{

    /**
     * Set only in setSymbolModel, together with the inherited symbolModel, so the handlers below
     * test symbolModel for null and then use this field; transient keeps it out of Java
     * serialization.
     */
    protected transient SymbolTableByResIDModel byResIDModel = null;

    public PlotByResIDListener()
    {
        super();
    }

    @Override
    public SymbolPlot newSymbolPlot(DerivedValue groupName)
    {
        // Each group gets a residue-ID map plot keyed by the value's group name; its symbol,
        // parent and group name are attached afterwards by addElement.
        SymbolPlot symbolPlot = new SymbolPlotResIDMap();
        symbolPlot.setKey(groupName.getGroupName());
        return symbolPlot;
    }

    @Override
    protected void updateSymbolPlot(SymbolPlot symbolPlot, DerivedValue value)
    {
        if (debugLevel >= 30)
        {
            System.out.println("PlotByResIDListener.updateSymbolPlot");
            System.out.println("   symbolPlot is a:     "
                + ObjectFactory.className(symbolPlot));
            System.out.println("   derivedValue:        " + value);
            System.out.println("   derivedValue is a:   "
                + ObjectFactory.className(value));
        }
        // Null arguments, plots of another kind and values that carry no WithValue reading are
        // ignored without any change.
        if (null == symbolPlot || null == value)
        {
            return;
        }
        if (!(symbolPlot instanceof SymbolPlotResIDMap))
        {
            return;
        }
        if (!(value instanceof WithValue))
        {
            return;
        }
        // 10000 marks an unusable key: keys that are neither Integer nor Long keep it and are
        // dropped by the check below, while a Long key is narrowed with intValue.
        int resID = 10000;
        Object key = value.getKey();
        if (key instanceof Integer)
        {
            Integer mm = (Integer)key;
            resID = mm;
        } else if (key instanceof Long)
        {
            Long mm = (Long)key;
            resID = mm.intValue();
        }
        if (debugLevel >= 30)
        {
            System.out.println("   {PBRIDL.updateSymbolPlot} resID:   " + resID);
            System.out.println("   symbol is a:         " + ObjectFactory.className(symbolPlot.getSymbol()));
        }

        // Example: Integer key 42 gives resID 42 and passes; Integer key 12000 or a String key is
        // rejected here, so only IDs below 10000 reach the map, and negative ints are not
        // filtered.
        if (resID >= 10000L)
        {
            return;
        }

        SymbolPlotResIDMap symbolPlotMap = (SymbolPlotResIDMap)symbolPlot;

        Integer k = resID;

        WithValue val = (WithValue)value;
        double valueValue = val.getValue();
        // A real reading stores or overwrites the entry for its residue, e.g. key 42 with value
        // 3.5 puts 42 -> 3.5; a NaN reading works as a delete and removes any existing entry for
        // 42, doing nothing when there is none.
        if (!Double.isNaN(valueValue))
        {
            Double d = valueValue;
            symbolPlotMap.put(k, d);
        }
        else if (symbolPlotMap.containsKey(k))
        {
            symbolPlotMap.remove(k);
        }
        if (debugLevel >= 30)
        {
            System.out.println("   {PBRIDL.updateSymbolPlot} value:               " + valueValue);
        }
        // Only a stored value repaints here; after a NaN removal the callers' own revalidate and
        // repaint redraw the plot.
        if (!Double.isNaN(valueValue))
        {
            symbolPlotComp.revalidate();
            symbolPlotComp.repaint();
        }
    }

    /**
     * Deletes the residue's entry from its group's plot whatever the reading is, unlike
     * updateSymbolPlot, which drops an entry only for NaN.
     */
    @Override
    public void removedValue(DerivedTableEvent e)
    {

        Object sourceObj = e.getSource();

        DerivedValue derivedValue = e.getDerivedValue();
        if (debugLevel >= 30)
        {
            System.out.println("PlotByResIDListener.removedValue");
            System.out.println("   sourceObj is a "
                + ObjectFactory.className(sourceObj));
            System.out.println("   derivedValue key   "
                + (null == derivedValue ? "Null" : derivedValue.getKey()));
            if (null != sourceObj)
            {
                if (sourceObj instanceof DerivedTable)
                {
                    System.out.println("   sourceObj.name: "
                        + ((DerivedTable)sourceObj).getName());
                }
            }
        }
        // A non-null symbolModel implies byResIDModel is set, because setSymbolModel assigns both;
        // events whose source is not a DerivedTable are ignored.
        if (null == derivedValue || null == symbolPlotComp
            || null == symbolModel || !(sourceObj instanceof DerivedTable))
        {
            return;
        }
        
        Symbol symbol = null;
        String groupName = derivedValue.getGroupName();
        Object derivedKey = derivedValue.getKey();
        // Plots are found by group name alone; a group with no plot yet, or a plot of another
        // type, leaves nothing to remove.
        SymbolPlot symbolPlot = byResIDModel.getSymbolPlot(groupName);
        if (debugLevel >= 30)
        {
            System.out.println("   derivedKey:        " + derivedKey);
            System.out.println("   groupName:         " + groupName);
            System.out.println("   symbolPlot is a    "
                + ObjectFactory.className(symbolPlot));
        }
        
        if (null != symbolPlot && null != derivedValue 
            && symbolPlot instanceof SymbolPlotResIDMap)
        {
            // Same key-to-residue conversion and 10000 cut-off as updateSymbolPlot; once past them
            // the component is revalidated and repainted after the remove.
            int resID = 10000;
            if (derivedKey instanceof Integer)
            {
                Integer mm = (Integer)derivedKey;
                resID = mm;
            } else if (derivedKey instanceof Long)
            {
                Long mm = (Long)derivedKey;
                resID = mm.intValue();
            }
            if (debugLevel >= 30)
            {
                System.out.println("   resID:           " + resID);
            }

            if (resID >= 10000L)
            {
                return;
            }

            Integer k = resID;
            SymbolPlotResIDMap symbolPlotMap = (SymbolPlotResIDMap)symbolPlot;
            symbolPlotMap.remove(k);
            symbolPlotComp.revalidate();
            symbolPlotComp.repaint();
        }
        
    }

    /**
     * Creates the group's plot on first use and then applies the value; called per event by
     * addedElement and per stored row by the inherited initSymbolPlot, which passes the model's
     * group ID as elementChanged.
     */
    @Override
    protected void addElement(final DerivedTable derivedTable, final DerivedValue derivedValue, int elementChanged)
    {
        if (null == derivedValue || null == symbolPlotComp
            || null == symbolModel)
        {
            return;
        }
        if (debugLevel >= 30)
        {
            System.out.println("PlotByResIDListener.addElement");
        }
        Symbol symbol = null;
        String groupName = derivedValue.getGroupName();
        Object key = groupName;
        // The group name is the lookup key, so every residue of a group lands in the same plot.
        SymbolPlot symbolPlot = byResIDModel.getSymbolPlot(key);
        if (debugLevel >= 30)
        {
            System.out.println("   key:               " + key);
            System.out.println("   groupName:         " + groupName);
            System.out.println("   symbolPlot is a :  "
                + ObjectFactory.className(symbolPlot));
        }
        if (null == symbolPlot)
        {
            symbolPlot = newSymbolPlot(derivedValue);
            // Any failure to instantiate the configured symbol class, a null class included since
            // its NullPointerException is caught too, falls back to an XSymbol, so a new plot
            // always gets a symbol.
            Class symbolClass = symbolModel.getSymbolClass(key);
            try
            {
                symbol = (Symbol)symbolClass.newInstance();
            } catch (Exception err)
            {
                symbol = new XSymbol();
            }
            symbol.setSize(symbolModel.getSymbolSize());
            symbolPlot.setSymbol(symbol);
            symbolPlot.setParent(symbolPlotComp);
            symbolPlot.setGroupName(groupName);

            // The new plot is registered with the model and its bounds folded in before any value
            // is stored; the bounds are updated again after the value is applied below.
            symbolModel.putData(symbolPlot);
            symbolModel.updateUserMinMax(symbolPlot);
            if (symbolPlotComp.doImageViewUpdate())
            {
                symbolPlotComp.updateImageView();
            }
        }

        // elementChanged is passed through to the plot's own min/max update, then the model's
        // bounds are updated from this plot and the image view refreshed when the component asks
        // for it.
        updateSymbolPlot(symbolPlot, derivedValue);
        symbolPlot.updateUserMinMax(elementChanged);
        symbolModel.updateUserMinMax(symbolPlot);
        if (symbolPlotComp.doImageViewUpdate())
        {
            symbolPlotComp.updateImageView();
        }
        if (debugLevel >= 30)
        {
            System.out.println("{PSL.addElement}   key:               " + key);
            System.out.println("   symbolPlot is a    "
                + ObjectFactory.className(symbolPlot));
        }

        symbolPlotComp.revalidate();
        symbolPlotComp.repaint();
    }

    /**
     * Entry point for element-added events: traces at debug level 30 or above, drops events
     * lacking a value, component or model or not coming from a DerivedTable, and forwards the rest
     * to addElement.
     */
    @Override
    public void addedElement(DerivedTableEvent e)
    {
        Object sourceObj = e.getSource();
        DerivedValue derivedValue = e.getDerivedValue();
        int elementChanged = e.getElementChanged();
        if (debugLevel >= 30)
        {
            System.out.println("PlotByResIDListener.addedElement");
            System.out.println("   sourceObj is a "
                + ObjectFactory.className(sourceObj));
            System.out.println("   symbolModel is a   "
                + ObjectFactory.className(symbolModel));
            System.out.println("   derivedValue is a  "
                + ObjectFactory.className(derivedValue));
            System.out.println("   derivedValue key   "
                + (null == derivedValue ? "Null" : derivedValue.getKey()));
            System.out.println("   elementChanged     " + elementChanged);
            if (null != sourceObj)
            {
                if (sourceObj instanceof DerivedTable)
                {
                    System.out.println("   sourceObj.name: "
                        + ((DerivedTable)sourceObj).getName());
                }
            }
        }
        if (null == derivedValue || null == symbolPlotComp
            || null == symbolModel)
        {
            return;
        }
        if (!(derivedValue instanceof DerivedValue)
            || !(sourceObj instanceof DerivedTable))
        {
            return;
        }
        
        addElement((DerivedTable)sourceObj, derivedValue, elementChanged);

        if (debugLevel >= 30)
        {
            System.out.println(
            "   {PlotByResIDListener.addedElement} At Bottom");
        }
    }

    /**
     * Handles element-removed events without ever creating a plot; a group that has no plot drops
     * the event.
     */
    @Override
    public void removedElement(DerivedTableEvent e)
    {
        Object sourceObj = e.getSource();
        DerivedValue derivedValue = e.getDerivedValue();
        int elementChanged = e.getElementChanged();
        if (debugLevel >= 30)
        {
            System.out.println("PlotByResIDListener.removedElement");
            System.out.println("   sourceObj is a "
                + ObjectFactory.className(sourceObj));
            System.out.println("   symbolModel is a   "
                + ObjectFactory.className(symbolModel));
            System.out.println("   derivedValue key   "
                + (null == derivedValue ? "Null" : derivedValue.getKey()));
            System.out.println("   elementChanged     " + elementChanged);
            if (null != sourceObj)
            {
                if (sourceObj instanceof DerivedTable)
                {
                    System.out.println("   sourceObj.name: "
                        + ((DerivedTable)sourceObj).getName());
                }
            }
        }
        if (null == derivedValue || null == symbolPlotComp
            || null == symbolModel)
        {
            return;
        }
        if (!(derivedValue instanceof DerivedValue)
            || !(sourceObj instanceof DerivedTable))
        {
            return;
        }
        String groupName = derivedValue.getGroupName();
        Object key = groupName;
        SymbolPlot symbolPlot = byResIDModel.getSymbolPlot(key);
        if (debugLevel >= 30)
        {
            System.out.println("   key:               " + key);
            System.out.println("   groupName:         " + groupName);
            System.out.println("   symbolPlot is a :  "
                + ObjectFactory.className(symbolPlot));
        }
        if (null == symbolPlot)
        {
            return;
        }

        // The removed value goes through updateSymbolPlot, so its entry is dropped only when its
        // reading is NaN, while a real reading is written into the map just as for an add.
        updateSymbolPlot(symbolPlot, derivedValue);
        symbolPlot.updateUserMinMax(elementChanged);
        symbolModel.updateUserMinMax(symbolPlot);
        if (symbolPlotComp.doImageViewUpdate())
        {
            symbolPlotComp.updateImageView();
        }
        if (debugLevel >= 30)
        {
            System.out.println("{PSL.addedElement}   key:               " + key);
            System.out.println("   symbolPlot is a    "
                + ObjectFactory.className(symbolPlot));
        }

        symbolPlotComp.revalidate();
        symbolPlotComp.repaint();
        if (debugLevel >= 30)
        {
            System.out.println(
            "   {PlotByResIDListener.removedElement} At Bottom");
        }
    }

    /**
     * The argument must be a SymbolTableByResIDModel or null, or the cast throws
     * ClassCastException. byResIDModel is assigned before calling super because
     * super.setSymbolModel can replay every registered table through addElement, which reads
     * byResIDModel.
     */
    @Override
    public void setSymbolModel(SymbolTableModel value)
    {
        if (null == value)
        {
            byResIDModel = null;
            super.setSymbolModel(value);
            return;
        }
        byResIDModel = (SymbolTableByResIDModel) value;
        super.setSymbolModel(value);
    }

}
