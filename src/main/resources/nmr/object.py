"""Shared helpers of the nmr package: ObjectCache access and the userData key grammar.

Every class that gui.createFromPyMap builds is an old-style class constructed as X(userData)
that sets self.javaObject. The functions below apply the common keys of such a userData dict,
so each class only handles its own keys.

  setGlobalVariable(scope, varName, value)  ObjectCache.setGlobalVariable (scope None = unscoped)
  getGlobalVariable(scope, varName)         ObjectCache.getGlobalVariable

  keysWithPrefix(userData, prefix)          {suffix: value} of the keys "<prefix>.<suffix>",
                                            e.g. keysWithPrefix(d, "setProperty")
  resolveValue(value, varNames=None)        "useVariable.<scope>.<name>" / "useVariable.<name>"
                                            -> ObjectCache.getVariable (unknown: value unchanged);
                                            "useVarName.<v>" -> varNames[v] (a Python object built
                                            earlier with parentVarName v); lists/dicts resolved
                                            item by item; anything else unchanged
  setJavaProperties(javaObj, userData, varNames=None, skip=(), resolve=True)
                                            for each "setProperty.<x>": javaObj.setX(resolved value)
  setScopedVariables(userData, varNames=None)
                                            for each "setVariable.<scope>.<name>" whose scope starts
                                            with an upper-case letter (Gui, Property, ...):
                                            ObjectCache.setGlobalVariable(scope, name, value);
                                            returns {rest: value} of the other setVariable.<rest>
                                            keys (object-local ones, e.g. "dividerLocation",
                                            "top.linkedName") for the caller to use

  toJava(value)                             Python value -> Java value fit for a node property and
                                            for XStream: dict -> java.util.HashMap (values
                                            converted), list/tuple/jarray -> typed Java array
                                            (see toJavaArray); anything else unchanged (Jython
                                            passes str/bool/int/float as String/Boolean/Integer/
                                            Double)
  toJavaArray(value)                        (javaArray, elementClass) of a list/tuple/jarray:
                                            Boolean[], Integer[] or Double[] when all items are
                                            such, else String[]; primitive jarrays -> wrappers
  setNodeProperty(node, name, value, model=None)
                                            typed NamedNode.setProperty: list/tuple/Java array ->
                                            array property with componentType (so
                                            (String[]) getProperties(name) works), dict/Map ->
                                            map property, else scalar; None clears the property
  applyNodeKeys(node, userData, model=None)
                                            setProperty.* (name, dialogName, userObject, ...; the
                                            values are stored as given, not resolved),
                                            "childTypes" {type: pyClassName} -> putChildType,
                                            "metaData" {k: v} -> putMetaData(k, toJava(v)),
                                            "nodes" [dict, ...] -> appendNodes
  appendNodes(node, nodeDicts, model=None)  builds each dict with gui.createFromPyMap and appends
                                            its javaObject (a NamedNode) to node; returns the
                                            Python objects

Config window contract: Java runs gui.createFromPyMap on a FrameWithMenu dict whose
"menuBar" is {"className": "ConfigMenuBar", ...} and "contentPane" is {"className":
"ConfigFrameContent"}, then calls framePyObj.updateConfigActions(). FrameWithMenu (nmr.views)
builds those two dicts with gui.createFromPyMap, keeps the content object as
self.contentPanePyObj, and its updateConfigActions(self) just calls
nmr.gui.updateConfigActions(self), which wires the menu actions to the config tree (it finds the
menu-bar and content objects among the frame's attributes by their updateConfigActions method).
"""

import array
import java
import jarray
from java.lang import Boolean, Integer, Double, String
from java.util import HashMap, Map

from gov.nih.dgarrett.jecand.utility import ObjectCache
from gov.nih.dgarrett.jecand.graphics.tree import NamedNode


# ----------------------------------------------------------------------
#  ObjectCache
# ----------------------------------------------------------------------

def setGlobalVariable(scope, varName, value):
    """Stores value under scope/varName in ObjectCache (Java ignores a None value)."""
    ObjectCache.setGlobalVariable(scope, varName, value)


def getGlobalVariable(scope, varName):
    return ObjectCache.getGlobalVariable(scope, varName)


# ----------------------------------------------------------------------
#  key grammar
# ----------------------------------------------------------------------

def keysWithPrefix(userData, prefix):
    """{suffix: value} for each key "<prefix>.<suffix>" of userData, in no particular order."""
    out = {}
    if userData is None:
        return out
    head = prefix + "."
    for key in userData.keys():
        if isinstance(key, basestring) and key.startswith(head):
            out[key[len(head):]] = userData[key]
    return out


def resolveValue(value, varNames=None):
    """Resolves "useVariable.<scope>.<name>" and "useVarName.<v>" strings (see module doc)."""
    if isinstance(value, basestring):
        if value.startswith("useVariable."):
            rest = value[len("useVariable."):]
            scope = None
            name = rest
            index = rest.find(".")
            if index >= 0:
                scope = rest[:index]
                name = rest[index + 1:]
            if ObjectCache.containsVariable(scope, name):
                return ObjectCache.getVariable(scope, name)
            return value
        if value.startswith("useVarName."):
            name = value[len("useVarName."):]
            if varNames is not None and name in varNames:
                return varNames[name]
            raise KeyError("nmr.object.resolveValue: no object named '%s' was built before '%s'" % (name, value))
        return value
    if isinstance(value, list):
        return [resolveValue(item, varNames) for item in value]
    if isinstance(value, tuple):
        return tuple([resolveValue(item, varNames) for item in value])
    if isinstance(value, dict):
        out = {}
        for key in value.keys():
            out[key] = resolveValue(value[key], varNames)
        return out
    return value


def _javaOf(value):
    """A Python object built by createFromPyMap stands for its javaObject."""
    if hasattr(value, "javaObject") and not isinstance(value, java.lang.Object):
        return value.javaObject
    return value


def setJavaProperties(javaObj, userData, varNames=None, skip=(), resolve=True):
    """Calls javaObj.setX(value) for every "setProperty.x" key of userData not listed in skip;
    values are resolved (resolveValue) unless resolve is False."""
    props = keysWithPrefix(userData, "setProperty")
    for name in props.keys():
        if name in skip:
            continue
        value = props[name]
        if resolve:
            value = _javaOf(resolveValue(value, varNames))
        setter = getattr(javaObj, "set" + name[0].upper() + name[1:])
        setter(value)


def setScopedVariables(userData, varNames=None):
    """Sets "setVariable.<Scope>.<name>" in ObjectCache; returns the other setVariable.* keys."""
    local = {}
    variables = keysWithPrefix(userData, "setVariable")
    for rest in variables.keys():
        value = resolveValue(variables[rest], varNames)
        index = rest.find(".")
        if index > 0 and rest[0].isupper():
            setGlobalVariable(rest[:index], rest[index + 1:], _javaOf(value))
        else:
            local[rest] = value
    return local


# ----------------------------------------------------------------------
#  node values
# ----------------------------------------------------------------------

_PRIMITIVE_TYPECODES = {"d": Double, "f": Double, "i": Integer, "l": Integer, "h": Integer, "z": Boolean}


def _arrayClass(items):
    """Java element class for a list: Boolean, Integer or Double when all items are such, else String."""
    values = [item for item in items if item is not None]
    if values and all([isinstance(item, bool) for item in values]):
        return Boolean
    if values and all([isinstance(item, (int, long)) and not isinstance(item, bool) for item in values]):
        return Integer
    if values and all([isinstance(item, (int, long, float)) and not isinstance(item, bool) for item in values]):
        return Double
    return String


def toJavaArray(value):
    """(javaArray, elementClass) for a list, tuple or jarray; primitive jarrays become wrapper arrays."""
    if isinstance(value, array.array):
        code = value.typecode
        if code in _PRIMITIVE_TYPECODES:
            cls = _PRIMITIVE_TYPECODES[code]
            return jarray.array([cls(item) for item in value], cls), cls
        return value, java.lang.Class.forName(code)
    items = list(value)
    cls = _arrayClass(items)
    if cls is String:
        items = [None if item is None else unicode(item) for item in items]
    elif cls is Double:
        items = [None if item is None else float(item) for item in items]
    return jarray.array(items, cls), cls


def toJava(value):
    """Converts a Python value to the Java value a node property or XStream can keep."""
    if value is None:
        return None
    if isinstance(value, dict):
        aMap = HashMap()
        for key in value.keys():
            aMap.put(unicode(key), toJava(value[key]))
        return aMap
    if isinstance(value, (list, tuple, array.array)):
        return toJavaArray(value)[0]
    return value


def setNodeProperty(node, name, value, model=None):
    """Typed NamedNode.setProperty (see module doc)."""
    if value is None:
        node.clearProperty(model, name)
    elif isinstance(value, (dict, Map)):
        node.setPropertyMap(model, name, toJava(value))
    elif isinstance(value, (list, tuple, array.array)):
        javaArray, cls = toJavaArray(value)
        node.setProperty(model, name, javaArray, cls)
    else:
        node.setProperty(model, name, value)


def applyNodeKeys(node, userData, model=None):
    """Applies setProperty.*, childTypes, metaData and nodes to a NamedNode.

    Node values are data: they are stored as given, "useVariable."/"useVarName." included.
    """
    setJavaProperties(node, userData, resolve=False)
    childTypes = userData.get("childTypes")
    if childTypes:
        for key in childTypes.keys():
            node.putChildType(key, childTypes[key])
    metaData = userData.get("metaData")
    if metaData:
        for key in metaData.keys():
            node.putMetaData(key, toJava(metaData[key]))
    nodes = userData.get("nodes")
    if nodes:
        appendNodes(node, nodes, model)
    return node


def appendNodes(node, nodeDicts, model=None):
    """Builds each dict with gui.createFromPyMap and appends its javaObject to node."""
    import nmr.gui
    built = []
    for nodeDict in nodeDicts:
        pyObj = nmr.gui.createFromPyMap(nodeDict)
        child = pyObj.javaObject
        if not isinstance(child, NamedNode):
            raise TypeError("nmr.object.appendNodes: %s did not build a NamedNode" % nodeDict.get("className"))
        if model is not None:
            model.insertNodeInto(child, node, node.getChildCount())
        else:
            node.insert(child, node.getChildCount())
        built.append(pyObj)
    return built
