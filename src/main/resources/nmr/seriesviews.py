"""Views of the derived tables of series studies (nmr.series): symbol tables and plots of rates,
profiles, delta rates, Gamma2 and couplings, and plain results tables.

PythonWindowsWriter writes them among the user tables of a window's "Name-PeakPick" view, with
tableName (one name or a list), canvasFrame, linkedName, setVariable.*, parentVarName and objects.
They are also view types (views.pyClassByName): a linked group's view of one of these types gets
name, linkedName and viewName and shows the tables of that group's experiments.

  SeriesTablePlotSplit    JSplitPane of a symbol table (leftComponent) and its plot
                          (rightComponent); without objects: the table and plot that fit the tables
  SymbolTableByExpValue   rows = keys, one symbol column per table (SymbolTableByExpValueModel);
                          PlotByExpValueListener puts each key's profile (intensity against the
                          series value) on the plot
  SymbolTableByResID      rows = tables (SymbolTableByResIDModel); PlotByResIDListener plots each
                          table's values against the residue number
  SymbolDeltaRateTable    as SymbolTableByResID for delta rates and Gamma2 (PlotDeltaRateListener),
                          with the rate tables they come from (childTables)
  SymbolPlotCanvas, SymbolPlotResIDCanvas
                          ImageLayeredPane with an ImageView on PlotXYReferences: SymbolPlot-,
                          SymbolScale- and SymbolCursorComponent; the popup menu sets the plot's
                          axis ranges (ShowPlotRangePanel / PlotRangePanel)
  RateTable               ComponentTable of the values of one table: key, value, error (amplitude,
                          intensities) with the nmr.graphics.table Rate* / Gamma2* columns
Every table's popup menu copies the table as text to the clipboard.
"""

from __future__ import absolute_import

from java.awt import BorderLayout, Color, Dimension
from java.awt.datatransfer import StringSelection
from java.awt.event import MouseAdapter
from java.awt import Toolkit
from java.util import ArrayList
from java.lang import String as JString
from javax.swing import JMenuItem, JPanel, JPopupMenu, JScrollPane, JSplitPane, AbstractAction

from gov.nih.dgarrett.jecand.derived import DerivedTableListener, PlotByResIDListener
from gov.nih.dgarrett.jecand.graphics import ImageLayeredPane, ImageView, ImagePane
from gov.nih.dgarrett.jecand.graphics import DisplayPlotXYRegion
from gov.nih.dgarrett.jecand.graphics.actions import ShowPlotRangePanel
from gov.nih.dgarrett.jecand.graphics.actions import ToggleDrawSymbolPlotByExpValue
from gov.nih.dgarrett.jecand.graphics.actions import ToggleDrawSymbolPlotByResID
from gov.nih.dgarrett.jecand.graphics.plotXY import SymbolPlotComponent, SymbolScaleComponent
from gov.nih.dgarrett.jecand.graphics.plotXY import SymbolCursorComponent
from gov.nih.dgarrett.jecand.graphics.plotXY import SymbolTableByExpValueModel
from gov.nih.dgarrett.jecand.graphics.plotXY import SymbolTableByResIDModel
from gov.nih.dgarrett.jecand.graphics.table import ComponentTable, FoldedColumnModel
from gov.nih.dgarrett.jecand.graphics.table import ListTableModel, AbstractColumnValue
from gov.nih.dgarrett.jecand.graphics.table import SymbolPlotKeyButtonColumn, SymbolPlotSymbolColumn
from gov.nih.dgarrett.jecand.graphics.table import SymbolPlotByResIDNameColumn
from gov.nih.dgarrett.jecand.graphics.table import SymbolPlotByResIDSymbolColumn
from gov.nih.dgarrett.jecand.molecule import AssignComparator
from gov.nih.dgarrett.jecand.reference import PlotXYReference
from gov.nih.dgarrett.jecand.utility import Main
from gov.nih.dgarrett.nmr.expSeries import PlotByExpValueListener
from gov.nih.dgarrett.nmr.deltaRate import PlotDeltaRateListener
from gov.nih.dgarrett.nmr.graphics.table import RateKeyColumn, RateValueColumn, RateErrorColumn
from gov.nih.dgarrett.nmr.graphics.table import RateAmplitudeColumn, RateAmplitudeErrorColumn
from gov.nih.dgarrett.nmr.graphics.table import RateIntensityColumn
from gov.nih.dgarrett.nmr.graphics.table import Gamma2KeyColumn, Gamma2ValueColumn
from gov.nih.dgarrett.nmr.graphics.table import Gamma2RateColumn
from gov.nih.dgarrett.nmr.pre import Gamma2

import nmr.object as pyobject

PLOT_SIZE = Dimension(520, 300)
TABLE_SIZE = Dimension(520, 140)
GROUP_COLORS = (Color(0xff, 0xcc, 0x66), Color(0x66, 0xcc, 0xff), Color(0x99, 0xff, 0x66),
                Color(0xff, 0x66, 0x66), Color(0xcc, 0x99, 0xff), Color(0xff, 0xff, 0x99))


# ----------------------------------------------------------------------
#  helpers
# ----------------------------------------------------------------------

def _names(value):
    if value is None:
        return []
    if isinstance(value, basestring):
        return [value]
    return [name for name in value if name is not None]


def seriesTables(context):
    return getattr(context, "seriesTables", {})


def tablesOfLinked(context, linkedName):
    """Names of the derived tables of the experiments of a linked group (then the tables derived
    from those)."""
    tables = seriesTables(context)
    projects = [project.projectName for project in context.projectsOfLinked(linkedName)]
    names = [name for name in sorted(tables.keys())
             if [p for p in tables[name].projectNames if p in projects]
             and not name.endswith(".dia") and not name.endswith(".para")]
    for name in sorted(tables.keys()):
        child = tables[name].childTables
        if name not in names and child and [c for c in child if c in names or
                                             [p for p in tables[c].projectNames if p in projects]]:
            names.append(name)
    return names


def firstSegment(study):
    """The first segment of a molecule study (whose residues name the keys), else None."""
    if study is None or study.getSegments() is None:
        return None
    iterator = study.getSegments().iterator()
    if iterator.hasNext():
        return iterator.next()
    return None


def tableText(jtable):
    """A table's cells as text: one line per row, tab-separated, after a line of column names."""
    model = jtable.getDataModel()
    lines = ["\t".join([unicode(model.getColumnName(c)) for c in range(model.getColumnCount())])]
    for row in range(model.getRowCount()):
        cells = []
        for column in range(model.getColumnCount()):
            value = model.getValueAt(row, column)
            if hasattr(value, "getKey") and not isinstance(value, basestring):
                value = value.getKey()
            cells.append(u"" if value is None else unicode(value))
        lines.append("\t".join(cells))
    return "\n".join(lines) + "\n"


class PyAction(AbstractAction):
    def __init__(self, name, function):
        AbstractAction.__init__(self, name)
        self.function = function

    def actionPerformed(self, event):
        self.function(event)


class CopyTable(AbstractAction):
    """Copies a table as text (tableText) to the system clipboard."""

    def __init__(self, jtable, name="Copy Table"):
        AbstractAction.__init__(self, name)
        self.jtable = jtable

    def text(self):
        return tableText(self.jtable)

    def actionPerformed(self, event):
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(StringSelection(self.text()), None)


class PopupListener(MouseAdapter):
    """Shows a popup menu on the platform's popup trigger (right button)."""

    def __init__(self, popup):
        self.popup = popup

    def mousePressed(self, event):
        self.maybeShow(event)

    def mouseReleased(self, event):
        self.maybeShow(event)

    def maybeShow(self, event):
        if event.isPopupTrigger():
            self.popup.show(event.getComponent(), event.getX(), event.getY())


def addPopup(component, actions):
    popup = JPopupMenu()
    for action in actions:
        popup.add(JMenuItem(action))
    component.addMouseListener(PopupListener(popup))
    return popup


def _scroll(table, size):
    scrollPane = JScrollPane(table)
    scrollPane.setColumnHeaderView(table.getHeader())
    scrollPane.setPreferredSize(size)
    return scrollPane


# ----------------------------------------------------------------------
#  split of a symbol table and its plot
# ----------------------------------------------------------------------

# Table and plot classes of each kind of table (nmr.series kind) when a view names none.
LAYOUT = {
    "profile": ("SymbolTableByExpValue", "SymbolPlotCanvas"),
    "rate": ("SymbolTableByResID", "SymbolPlotResIDCanvas"),
    "coupling": ("SymbolTableByResID", "SymbolPlotResIDCanvas"),
    "deltaRate": ("SymbolDeltaRateTable", "SymbolPlotResIDCanvas"),
}


class SeriesTablePlotSplit:
    """name, tableName, seriesList, canvasFrame, linkedName, parentVarName,
    setVariable.dividerLocation/orientation and objects [symbol table, symbol plot canvas]."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        self.tableNames = _names(userData.get("tableName"))
        local = pyobject.setScopedVariables(userData)
        linkedName = userData.get("linkedName")
        if not self.tableNames and isinstance(linkedName, basestring):
            self.tableNames = tablesOfLinked(self.context, linkedName)
        self.linkedName = linkedName
        self.viewName = userData.get("viewName")
        self.symbolModel = None
        self.table = None
        self.canvas = None
        objects = userData.get("objects")
        if not objects:
            objects = self.defaultObjects()
        self.split = JSplitPane()
        self.split.setOneTouchExpandable(True)
        self.split.setOrientation(int(local.get("orientation", JSplitPane.VERTICAL_SPLIT)))
        for objData in objects:
            objData = dict(objData)
            if not objData.get("tableName"):
                objData["tableName"] = self.tableNames
            nested = objData.get("className") == "SeriesTablePlotSplit"
            child = createView(objData, self.context, split=None if nested else self)
            if objData.get("parentVarName") == "rightComponent" or child is self.canvas:
                self.split.setRightComponent(child.javaObject)
            else:
                self.split.setLeftComponent(child.javaObject)
        if self.table is not None and self.canvas is not None:
            self.table.attach(self.canvas)
        self.split.setDividerLocation(int(local.get("dividerLocation", 200)))
        self.split.setResizeWeight(0.5)
        self.javaObject = self.split

    def defaultObjects(self):
        """The symbol table and plot of the tables' kind; rate tables of a time series (whose
        series model has time values) get their intensities plotted below their rates, as
        PythonWindowsWriter.writeRatePlots does."""
        tables = seriesTables(self.context)
        kinds = [tables[name].kind for name in self.tableNames if name in tables]
        kind = kinds[0] if kinds else "profile"
        tableClass, canvasClass = LAYOUT.get(kind)
        objects = [{"className": tableClass, "parentVarName": "leftComponent"},
                   {"className": canvasClass, "parentVarName": "rightComponent"}]
        timed = [name for name in self.tableNames if name in tables and kind == "rate"
                 and tables[name].seriesModel.getIndependent() is not None
                 and tables[name].seriesModel.getIndependent().getCount() > 2]
        if not timed:
            return objects
        return [{"className": "SeriesTablePlotSplit", "name": "Plot-Rates", "objects": objects,
                 "parentVarName": "leftComponent"},
                {"className": "SeriesTablePlotSplit", "name": "Plot-Intens", "tableName": timed,
                 "parentVarName": "rightComponent",
                 "objects": [{"className": "SymbolTableByExpValue", "parentVarName": "leftComponent"},
                             {"className": "SymbolPlotCanvas", "parentVarName": "rightComponent"}]}]

    def menus(self):
        return []


def createView(userData, context, **extra):
    userData = dict(userData)
    userData["__study"] = context
    for key in extra.keys():
        userData["__" + key] = extra[key]
    cls = viewClassByName.get(userData.get("className"))
    if cls is None:
        import nmr.views
        return nmr.views.createObject(userData)
    return cls(userData)


# ----------------------------------------------------------------------
#  symbol tables
# ----------------------------------------------------------------------

class SymbolTableBase:
    """A ComponentTable of a SymbolTableModel with the derived tables it shows; attach(canvas)
    connects the plot listener and the toggle actions of the rows' popup menus."""

    modelClass = SymbolTableByResIDModel

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.split = userData.get("__split")
        self.name = userData.get("name")
        self.tableNames = [name for name in _names(userData.get("tableName"))
                           if name in seriesTables(self.context)]
        self.childTables = [name for name in _names(userData.get("childTables"))
                            if name in seriesTables(self.context)]
        self.derived = [seriesTables(self.context)[name] for name in self.tableNames]
        self.model = self.modelClass()
        self.model.setData(ArrayList())
        self.toggle = self.newToggle()
        self.addColumns()
        columnModel = FoldedColumnModel()
        columnModel.setColumnsOnLine([self.model.getColumnCount()])
        self.jtable = ComponentTable(self.model, columnModel)
        self.jtable.setShowGrid(True)
        self.copy = CopyTable(self.jtable)
        self.scrollPane = _scroll(self.jtable, TABLE_SIZE)
        addPopup(self.jtable, [self.copy])
        if self.split is not None:
            self.split.symbolModel = self.model
            self.split.table = self
        self.listener = None
        self.javaObject = self.scrollPane

    def groupNames(self):
        return self.tableNames

    def symbolMenu(self, column):
        item = JMenuItem(self.toggle)
        item.setText("Plot On/Off")
        column.setMenuItems("all", [item])

    def attach(self, canvas):
        self.toggle.setPlotComponent(canvas.plot)
        self.toggle.setSymbolModel(self.model)
        canvas.plot.setSymbolModel(self.model)
        listener = self.newListener()
        listener.setSymbolPlotComp(canvas.plot)
        listener.setSymbolModel(self.model)
        for table in self.derived:
            listener.putDerivedTables(table.tableName, table.table)
        self.listener = listener
        canvas.showPlots(self)
        self.jtable.revalidate()
        self.jtable.repaint()

    def plots(self):
        """The symbol plots of the table's groups (one per group)."""
        plots = []
        for name in self.groupNames():
            plot = self.model.getSymbolPlot(name)
            if plot is not None:
                plots.append(plot)
        return plots


class SymbolTableByExpValue(SymbolTableBase):
    """Rows are the keys of the tables' values; one symbol column per table."""

    modelClass = SymbolTableByExpValueModel

    def newToggle(self):
        return ToggleDrawSymbolPlotByExpValue("Plot")

    def addColumns(self):
        study = None
        for table in self.derived:
            study = study or table.table.getStudy()
        segment = firstSegment(study)
        if segment is not None:
            keyColumn = SymbolPlotKeyButtonColumn()
            keyColumn.setStudy(study)
            keyColumn.setSegment(segment)
        else:
            # Without a molecule the keys are residue numbers of labels or peak IDs.
            keyColumn = ValueColumn("Key", lambda key: unicode(key))
        keyColumn.setName("Key")
        self.model.addColumnValues(keyColumn)
        for index in range(len(self.tableNames)):
            name = self.tableNames[index]
            self.model.putGroupID(name, index)
            self.model.putColors(name, GROUP_COLORS[index % len(GROUP_COLORS)])
            column = SymbolPlotSymbolColumn()
            column.setName(name)
            column.setGroupID(index)
            self.symbolMenu(column)
            self.model.addColumnValues(column)

    def newListener(self):
        return PlotByExpValueListener()

    def plots(self):
        return []


class SymbolTableByResID(SymbolTableBase):
    """Rows are the tables (groups); each table's values are plotted against the residue."""

    modelClass = SymbolTableByResIDModel

    def newToggle(self):
        return ToggleDrawSymbolPlotByResID("Plot")

    def addColumns(self):
        self.model.addColumnValues(SymbolPlotByResIDNameColumn())
        column = SymbolPlotByResIDSymbolColumn()
        column.setName("Symbol")
        self.symbolMenu(column)
        self.model.addColumnValues(column)
        index = 0
        for name in self.groupNames():
            self.model.putColors(name, GROUP_COLORS[index % len(GROUP_COLORS)])
            index += 1

    def newListener(self):
        return PlotByResIDListener()


class SymbolDeltaRateTable(SymbolTableByResID):
    """Delta rates (and Gamma2) by residue, with the rate tables they come from."""

    def groupNames(self):
        names = list(self.tableNames)
        for table in self.derived:
            for child in table.childTables:
                if child not in names:
                    names.append(child)
        return names

    def newListener(self):
        return PlotDeltaRateListener()


# ----------------------------------------------------------------------
#  plots
# ----------------------------------------------------------------------

class SymbolPlotCanvasBase:
    """The plot of a symbol table: an ImageLayeredPane whose ImageView maps user values onto
    the pane (PlotXYReference on both axes)."""

    axisNames = ("X", "Y")
    displayRegionName = "displayRegionByExpValue"

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.split = userData.get("__split")
        self.name = userData.get("viewName") or userData.get("name") or "Plot"
        self.seriesListName = userData.get("seriesListName")
        self.seriesModelKey = userData.get("seriesModelKey")
        self.tableNames = _names(userData.get("tableName"))
        self.pane = ImageLayeredPane()
        self.pane.setName(self.name)
        import nmr.views
        self.pane.setLayout(nmr.views.FillLayout(PLOT_SIZE))
        self.pane.setOpaque(True)
        self.pane.setBackground(Color.black)
        self.imageView = ImageView([PlotXYReference(), PlotXYReference()])
        self.imageView.setProjectName(self.name)
        self.imageView.setDataBounds([0.0, 0.0], [1.0, 1.0])
        self.pane.putImageView(self.name, self.imageView)
        self.scale = SymbolScaleComponent()
        self.scale.setFormatYScale("%.4g")
        self.scale.setFormatXScale("%.4g")
        self.pane.addComponent(self.scale, self.imageView, ImagePane.BASE_LAYER)
        self.plot = SymbolPlotComponent()
        self.pane.addComponent(self.plot, self.imageView, ImagePane.OVERLAY_LAYER)
        self.cursor = SymbolCursorComponent()
        self.pane.addComponent(self.cursor, self.imageView, ImagePane.TRACE_LAYER)
        if self.seriesListName is not None:
            self.plot.setSeriesName(self.seriesListName)
        if self.plot.getDisplayRegion() is None:
            self.plot.setDisplayRegion(DisplayPlotXYRegion([0.0, 0.0], [1.0, 1.0]))
        self.rangeActions = [self.newRangeAction(axis) for axis in (0, 1)]
        addPopup(self.pane, self.rangeActions)
        if self.split is not None:
            self.split.canvas = self
        self.javaObject = self.pane

    def newRangeAction(self, axis):
        action = ShowPlotRangePanel()
        action.putValue(AbstractAction.NAME, "%s Axis Range" % self.axisNames[axis])
        action.setTitle("Plot Range: %s Axis" % self.axisNames[axis])
        action.setAxisName(self.axisNames[axis])
        action.setDisplayAxis(axis)
        action.setSymbolPlotComp(self.plot)
        action.setSymbolCursorComp(self.cursor)
        if action.getTreeNode() is None:
            linked = self.linkedNode()
            if linked is not None:
                action.setTreeNode(linked)
        return action

    def linkedNode(self):
        """The linked group whose node keeps the plot's ranges: the series list, else the linked
        group of the first table's first experiment."""
        masterModel = Main.getMasterModel()
        tables = seriesTables(self.context)
        for name in self.tableNames:
            table = tables.get(name)
            projects = table.projectNames if table is not None else []
            for child in (table.childTables if table is not None else []):
                if child in tables:
                    projects = projects + tables[child].projectNames
            for projectName in projects:
                exp = self.context.expNode(projectName)
                if exp is None:
                    continue
                linkedName = masterModel.expNameToPropertyName(exp, "Graphics")
                linked = masterModel.getLinkedNode(linkedName, masterModel.getRootStudyNode(exp))
                if linked is not None:
                    return linked
        return None

    def showPlots(self, table):
        """Sets the model of the plot and shows the table's plots (all of them for ByResID)."""
        for action in self.rangeActions:
            action.setSymbolModel(table.model)
        self.plot.setSymbolModel(table.model)
        for plot in table.plots():
            self.plot.addAutoPlot(plot)
        if table.model.size() > 0:
            self.plot.setRequireImageViewUpdate(0, True)
            self.plot.setRequireImageViewUpdate(1, True)
            self.plot.updateImageView()
        self.pane.repaint()


class SymbolPlotCanvas(SymbolPlotCanvasBase):
    """Profiles: values against the series value (time, delay, ...)."""

    axisNames = ("Series Value", "Value")


class SymbolPlotResIDCanvas(SymbolPlotCanvasBase):
    """Values against the residue number."""

    axisNames = ("Residue", "Value")
    displayRegionName = "displayRegionByResID"


# ----------------------------------------------------------------------
#  results table
# ----------------------------------------------------------------------

class ValueColumn(AbstractColumnValue):
    """A column of any derived value (key, value and error of relax rates, couplings, ...)."""

    def __init__(self, name, function):
        AbstractColumnValue.__init__(self)
        self.setName(name)
        self.setValueClass(JString)
        self.function = function

    def getValue(self, source):
        if source is None:
            return self.getNoValue()
        return self.function(source)


def _format(formatString):
    def function(value):
        if value != value:
            return u""
        return formatString % value
    return function


class TableRefresher(DerivedTableListener):
    """Keeps a ListTableModel of a derived table's values: new and removed values, and a redraw
    when a value's peaks (so its value) change."""

    def __init__(self, model):
        self.model = model

    def addedValue(self, event):
        self.model.putData(event.getDerivedValue())

    def removedValue(self, event):
        self.model.deleteData(event.getDerivedValue())

    def addedElement(self, event):
        self.model.fireTableDataChanged()

    def removedElement(self, event):
        self.model.fireTableDataChanged()


class RateTable:
    """The values of one derived table (tableName, or the first table of linkedName): key, value,
    error, and for rates the amplitude and the intensities; formats rateFormat,
    rateErrorFormat, amplitudeFormat, amplitudeErrorFormat, intensityFormat, showIntensity."""

    def __init__(self, userData):
        self.context = userData.get("__study")
        self.name = userData.get("name")
        names = _names(userData.get("tableName"))
        if not names and isinstance(userData.get("linkedName"), basestring):
            names = tablesOfLinked(self.context, userData.get("linkedName"))
        self.series = seriesTables(self.context).get(names[0]) if names else None
        self.model = ListTableModel()
        self.model.setData(ArrayList())
        self.model.setSortAscending(True)
        self.formats = dict([(key, userData.get(key)) for key in
                             ("rateFormat", "rateErrorFormat", "amplitudeFormat",
                              "amplitudeErrorFormat", "intensityFormat")])
        showIntensity = userData.get("showIntensity", 1)
        if self.series is not None:
            self.addColumns(bool(showIntensity))
            for value in self.series.values():
                self.model.putData(value)
            self.series.table.addDerivedTableListener(TableRefresher(self.model))
        columnModel = FoldedColumnModel()
        columnModel.setColumnsOnLine([max(self.model.getColumnCount(), 1)])
        self.jtable = ComponentTable(self.model, columnModel)
        self.jtable.setShowGrid(True)
        self.copy = CopyTable(self.jtable)
        addPopup(self.jtable, [self.copy])
        self.javaObject = _scroll(self.jtable, TABLE_SIZE)

    def fmt(self, key, default):
        return self.formats.get(key) or default

    def addColumns(self, showIntensity):
        sample = self.series.values()[0] if self.series.values() else None
        table = self.series.table
        size = len(self.series.projectNames)
        if isinstance(sample, Gamma2) or self.series.kind == "deltaRate" and \
                table.getClass().getSimpleName() == "GammaTable":
            self.model.addColumnValues(Gamma2KeyColumn())
            value = Gamma2ValueColumn()
            value.setFormatString(self.fmt("rateFormat", "%8.4f"))
            self.model.addColumnValues(value)
            for name in ("R2(Dia)", "R2(Para)"):
                column = Gamma2RateColumn()
                column.setName(name)
                column.setFormat(self.fmt("rateFormat", "%8.4f"))
                self.model.addColumnValues(column)
            return
        if self.series.kind == "rate" and table.getClass().getPackage().getName().endswith("nmr.rate"):
            keyColumn = RateKeyColumn()
            if firstSegment(table.getStudy()) is not None:
                keyColumn.setStudy(table.getStudy())
                keyColumn.setSegment(firstSegment(table.getStudy()))
            self.model.addColumnValues(keyColumn)
            for cls, key, name, default in ((RateValueColumn, "rateFormat", "Rate", "%8.4f"),
                                            (RateErrorColumn, "rateErrorFormat", "Error", "%8.4f"),
                                            (RateAmplitudeColumn, "amplitudeFormat", "I(Eq)", "%10.4g"),
                                            (RateAmplitudeErrorColumn, "amplitudeErrorFormat", "Error", "%10.4g")):
                column = cls()
                column.setName(name)
                if hasattr(column, "setFormatString"):
                    column.setFormatString(self.fmt(key, default))
                elif hasattr(column, "setFormat"):
                    column.setFormat(self.fmt(key, default))
                self.model.addColumnValues(column)
            if showIntensity:
                for index in range(size):
                    column = RateIntensityColumn()
                    column.setName("I(%d)" % (index + 1))
                    column.setPeaksID(index)
                    column.setFormat(self.fmt("intensityFormat", "%10.4g"))
                    self.model.addColumnValues(column)
            return
        # other values (relaxation study rates, couplings, delta rates, profiles)
        self.model.addColumnValues(ValueColumn("Key", lambda v: unicode(v.getKey())))
        if hasattr(sample, "getValue") or self.series.kind != "profile":
            self.model.addColumnValues(ValueColumn("Value", lambda v: _format(self.fmt("rateFormat", "%8.4f"))(v.getValue())))
            self.model.addColumnValues(ValueColumn("Error", lambda v: _format(self.fmt("rateErrorFormat", "%8.4f"))(v.getErrorEstimate())))
        if showIntensity and hasattr(sample, "getIntensity"):
            intensity = _format(self.fmt("intensityFormat", "%10.4g"))
            for index in range(size):
                self.model.addColumnValues(ValueColumn("I(%d)" % (index + 1),
                                                       lambda v, i=index: intensity(v.getIntensity(i))))


# ----------------------------------------------------------------------
#  registries
# ----------------------------------------------------------------------

viewClassByName = {
    "SeriesTablePlotSplit": SeriesTablePlotSplit,
    "SymbolTableByExpValue": SymbolTableByExpValue,
    "SymbolTableByResID": SymbolTableByResID,
    "SymbolDeltaRateTable": SymbolDeltaRateTable,
    "SymbolPlotCanvas": SymbolPlotCanvas,
    "SymbolPlotResIDCanvas": SymbolPlotResIDCanvas,
    "RateTable": RateTable,
}


class SeriesTablePlotSplitType:
    """View type: the derived tables of a linked group's series as a symbol table and plot."""
    name = "SeriesTablePlotSplit"
    useBaseRegion = False


class RateTableType:
    """View type: the values of a linked group's derived table (rates, Gamma2, couplings)."""
    name = "RateTable"
    useBaseRegion = False
