package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**This class is an interface to script printer for named tree nodes.
 *
 */
public abstract class PythonWriters extends ScriptFromNodeList implements ScriptWriter<NamedNode[]>, WithDebugLevel {

	//-----------------------------------------------------------------//
	// constructors
	//-----------------------------------------------------------------//
	/** Construct a PythonWriters
	 * 
	 */
	public PythonWriters() {
		// Goes through setHelper so the helper is never null after construction.
		setHelper(new PythonTreeNodes());

	}

	//-----------------------------------------------------------------//
	//Compliance with ScriptWriter
	//-----------------------------------------------------------------//

	/**Write out a functioning python tree node script.
	 *
	 * @param treeNodes  trees for which a functioning python script should be built.
	 */
	@Override
	public abstract void writeScript(NamedNode[] treeNodes);

	/**Determine whether the children have missing data.  If so, write it into the tree structure.
	 * 
	 * @param children List of objects that could have missing data
	 * @param parent NamedNode to provide parent data.
	 */
	public abstract boolean updateMissing(List<NamedNode> children, NamedNode parent);

	/**Sets the Writer to pipe script to
	 * 
	 * @param value writer to pipe script to.
	 */
	@Override
	public void setWriter(Writer value) {
		super.setWriter(value);
		// Keeps the helper writing to the same stream as this writer.
		helper.setWriter(value);
	}

	//-----------------------------------------------------------------//
	//Specialized Methods
	//-----------------------------------------------------------------//

	//Helper Property
	protected PythonTreeNodes helper;	
	/**getter for the PythonTreeNodes writer
	 * @return writer that this object uses
	 */
	public PythonTreeNodes getHelper() {
		return helper;
	}
	/**
	 * A null helper is replaced by a fresh one, and the current writer is handed over so a swapped
	 * helper keeps the same output.
	 */
	public void setHelper(PythonTreeNodes value) {
		if (null == value) {
			value = new PythonTreeNodes();
		}
		this.helper = value;

		if (null != writer) {
			helper.setWriter(writer);
		}
	}

	//Helper Properties
	//Indent Property
	public int getIndentIncr() {
		return helper.getIndentIncr();
	}

	public void setIndentIncr(int value) {
		helper.setIndentIncr(value);
	}

	//Width Value Property
	public String getWidthFrmt() {
		return helper.getWidthFrmt();
	}

	public void setWidthFrmt(String value) {
		helper.setWidthFrmt(value);
	}

	//Indent Property
	protected int indent = 11;
	@Override
	public void setIndent(int value) {
		this.indent = value;		
	}
	/**
	 * This no-argument form is the indent getter declared by ScriptWriter.
	 */
	@Override
	public int setIndent() {
		return indent;		
	}

	//Data Properties
	protected String head = null;
	public void setHead(String value) {
		this.head = value;
	}
	public String getHead() {
		return head;
	}

	protected String tail = null;
	public void setTail(String value) {
		this.tail = value;
	}
	public String getTail() {
		return tail;
	}

	/**
	 * The map gives lookup by name; the list keeps insertion order, which HashMap does not.
	 */
	protected HashMap<String, ScriptWriter> properties = new HashMap<String, ScriptWriter>();
	protected List<String> propertyNames = new ArrayList<String>();

	//Map like Property
	public void putProperty(String propertyName, ScriptWriter property) {

		// A null name or writer is ignored without notice.
		if ((null == propertyName) || (null == property)) {
			return;
		}
		// Re-adding a name keeps its first place in the order list, while the map keeps only the
		// latest writer for it.
		if (!properties.containsKey(propertyName)) {
			propertyNames.add(propertyName);
		}
		properties.put(propertyName, property);
	}

	public ScriptWriter getProperty(String propertyName) {
		if (null == propertyName) {
			return null;
		}
		return properties.get(propertyName);
	}
	public List<String> getProperty() {
		// Read-only view of the live list, so later puts and clears show through it.
		return Collections.unmodifiableList(propertyNames);
	}

	public void clear() {
		propertyNames.clear();
		properties.clear();
	}

	/**
	 * Walks the names in insertion order and resets each child's written flag; names without a
	 * writer are skipped.
	 */
	public void clearChildScriptWritten() {
		int size = propertyNames.size();
		for (int p = 0;p < size;p++) {
			String propertyName = propertyNames.get(p);
			ScriptWriter property = properties.get(propertyName);
			if (null != property) {
				property.clearScriptWritten();
			}
		}
	}
}
