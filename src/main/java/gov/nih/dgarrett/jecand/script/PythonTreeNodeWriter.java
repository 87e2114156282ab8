package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**This class is an interface to script printer for named tree nodes.
 *
 */
public class PythonTreeNodeWriter extends ScriptFromTreeNode implements ScriptWriter<NamedNode>, WithDebugLevel {

	//-----------------------------------------------------------------//
	// constructors
	//-----------------------------------------------------------------//
	/** Construct a PythonTreeNodeWriter
	 * 
	 */
	public PythonTreeNodeWriter() {
		// Goes through setHelper so the helper is never null after construction.
		setHelper(new PythonTreeNodes());
	}

	//-----------------------------------------------------------------//
	//Compliance with ScriptWriter
	//-----------------------------------------------------------------//

	/**Write out a functioning python tree node script.
	 *
	 * @param treeNode  tree for which a functioning python script should be built.
	 */
	@Override
	public void writeScript(NamedNode treeNode) {
		// Each early return leaves scriptWritten untouched; only a call that reaches the write
		// block marks the script as written.
		if (null == helper) {
			return;
		}
		
		if (null == writer) {
			return;
		}
		
		if (null == treeNode) {
			return;
		}



		try {

			if (null != head) {
				writer.write(head);
			}

			// The prefix from the starting indent is used only for the two map entries; the tree
			// traversal gets the raw indent count.
			String prefix = toSpaces(indent);

			//Foundation Operations
			helper.writePythonValueInMap("className", "PyTreeNode",prefix);
			helper.writePythonValueInMap("varName", "javaObject",prefix);

			// Heart of the work - traverse the tree.
			helper.writeTreeNode(treeNode, indent);

			if (null != tail) {
				writer.write(tail);
			}

		} catch (IOException exception) {
			// The IOException is printed, not rethrown, so callers get no failure signal.
			System.out.println("PythonTreeNodeWriter.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);
		}
		// Set even when the write above failed partway, so a failed script still reports as
		// written.
		scriptWritten = true;
	}

	@Override
	public boolean checkData(NamedNode treeNode) {
		// Accepts any node, including null.
		return true;
	}

	/**Sets the Writer to pipe script to
	 * 
	 * @param value writer to pipe script to.
	 */
	@Override
	public void setWriter(Writer value) {
		super.setWriter(value);
		// Keeps the helper writing to the same stream as head and tail.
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

	//Helper Properties
	//Indent Property
	public int getIndentIncr() {
		// Indent step and width format live in the helper, so replacing the helper resets them.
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

}
