/*
 * Abstract base for node-array writers that also hold named ScriptWriter properties. The map gives
 * lookup by name, while the list keeps the order in which names were first added; putProperty and
 * clear keep the two in step. Subclasses supply writeScript and updateMissing, and setWriter keeps
 * the helper on the same Writer.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class PythonWriters extends ScriptFromNodeList
    implements ScriptWriter<NamedNode[]>, WithDebugLevel
{
protected PythonTreeNodes helper;
/**
 * Property name to its writer; every key also appears once in propertyNames.
 */
protected HashMap<String, ScriptWriter> properties
    = new HashMap<String, ScriptWriter>();
/**
 * First-insertion order of the keys in properties.
 */
protected List<String> propertyNames
    = new ArrayList<String>();
/**
 * head and tail are only stored here; nothing in this class writes them.
 */
protected String head = null;
protected String tail = null;
/**
 * Column of the top-level entries, read back through setIndent().
 */
protected int indent = 11;

public PythonWriters()
{
    setHelper(new PythonTreeNodes());
}

abstract public void writeScript(final NamedNode[] treeNodes);

abstract public boolean updateMissing(final List<NamedNode> target,
    final NamedNode source);

@Override
public void setWriter(final Writer value)
{
    super.setWriter(value);
    this.helper.setWriter(value);
}

public PythonTreeNodes getHelper()
{
    return this.helper;
}

public void setHelper(PythonTreeNodes value)
{
    if(null == value)
        value = new PythonTreeNodes();
    this.helper = value;
    if(null != this.writer)
        this.helper.setWriter(this.writer);
}

public int getIndentIncr()
{
    return this.helper.getIndentIncr();
}

public void setIndentIncr(final int value)
{
    this.helper.setIndentIncr(value);
}

public String getWidthFrmt()
{
    return this.helper.getWidthFrmt();
}

public void setWidthFrmt(final String value)
{
    this.helper.setWidthFrmt(value);
}

@Override
public void setIndent(final int value) {
    this.indent = value;
}

@Override
public int setIndent() {
    return this.indent;
}

public void setHead(final String value) {
    this.head = value;
}

public String getHead() {
    return this.head;
}

public void setTail(final String value) {
    this.tail = value;
}

public String getTail() {
    return this.tail;
}

public void putProperty(final String propertyName, final ScriptWriter property)
{
    // Null names or writers are ignored.
    if(null == propertyName || null == property)
        return;
    // Putting the same name twice keeps its first list position and replaces the map value.
    if(!this.properties.containsKey(propertyName))
        this.propertyNames.add(propertyName);
    this.properties.put(propertyName, property);
}

public ScriptWriter getProperty(final String propertyName) {
    if(null == propertyName)
        return null;
    return this.properties.get(propertyName);
}

public List<String> getProperty() {
    // Read-only view, so it shows later puts and clears but cannot be changed through it.
    return Collections.unmodifiableList(this.propertyNames);
}

/**
 * Both collections are cleared so the order list never names a missing writer.
 */
public void clear() {
    this.propertyNames.clear();
    this.properties.clear();
}
}
