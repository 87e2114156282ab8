/*
 * Base for writers whose source is a growing list of nodes: setSource appends an array, addSource
 * appends one node unless an equal one is present, and writeScript() passes a copy of the list to
 * the subclass's writeScript.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ScriptFromNodeList
    extends AbstractScriptWriter<NamedNode[]>
    implements ScriptWriter<NamedNode[]>, WithDebugLevel
{
/**
 * Only grows; nothing here removes nodes.
 */
protected List<NamedNode> source = new ArrayList<NamedNode>();

abstract public void writeScript(final NamedNode[] treeNodes);

abstract public boolean checkData(final NamedNode treeNode);

@Override
public void writeScript()
{
    if(null == this.source || null == this.writer)
        return;
    writeScript(getSource());
}

public boolean containsSourceName(final String name) {
    if(null == name) return false;
    // Linear scan comparing names with equals.
    Iterator<NamedNode> iter = this.source.iterator();
    while(iter.hasNext()) {
        NamedNode aNode = iter.next();
        if(name.equals(aNode.getName()))
            return true;
    }
    return false;
}

@Override
public void setSource(final NamedNode[] value)
{
   if(null == value) return;
   // Appends rather than replaces, and unlike addSource keeps duplicates; a null array is ignored.
   this.source.addAll(Arrays.asList(value));
}

public void addSource(final NamedNode value) {
    if(null == value) return;
    if(!this.source.contains(value))
        this.source.add(value);
}

@Override
public NamedNode[] getSource()
{
    // A fresh array each call, zero-length when empty, so callers cannot change the list through
    // it.
    if(0 == this.source.size())
        return new NamedNode[0];
    return this.source.toArray(
        new NamedNode[this.source.size()]);
}
}
