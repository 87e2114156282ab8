package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * as the name suggests, this writes the more general pippa run script
 * that calls all of the custom writers
 *
 */

public class PythonRunWriter extends PythonWriters implements ScriptWriter<NamedNode[]>, WithDebugLevel {

	public PythonRunWriter() {
		setHelper(new PythonTreeNodes());
	}
		
	
	/**
	 * writes the head, then each child writer in order, then the tail
	 */
	public void writeScript(NamedNode[] treeNodes) {
		// Without a writer nothing is written, not even the head, and scriptWritten stays false.
		if (null == writer) // nothing to do
			return;
		int size = propertyNames.size();
				
		try {			
			writer.write(head);
			// With no nodes only the head and tail are written. The return skips setting
			// scriptWritten.
			if (null == treeNodes || 0==treeNodes.length) {
				if (null != tail)
					writer.write(tail);
				return;
			}
			clearChildScriptWritten();
			// Child writers run in the order of propertyNames. Each gets the same nodes, writer
			// and helper, so their output follows one another in one stream.
			for(int p=0; p< size; ++p) {
				String propertyName = propertyNames.get(p);
				// Every name in propertyNames must have an entry in properties; a missing one
				// throws NullPointerException on the next line.
				ScriptWriter<NamedNode[]> property = properties.get(propertyName);
				property.setSource(treeNodes);
				property.setWriter(writer);
				if (property instanceof PythonDataWriter)
					((PythonDataWriter)property).setHelper(helper);
				if (property instanceof PythonGraphicsWriter)
					((PythonGraphicsWriter)property).setHelper(helper);							
				property.writeScript();
			}						
			if (null != tail)
				writer.write(tail);			
		}
		catch (IOException exception)
		{
			System.out.println("PythonRunWriter.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
			throw new RuntimeException("PythonRunWriter.writeScript IOException", exception);
		}		
		scriptWritten = true;
	}
	
	public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode) {
		return false;
	}
			
	
	public boolean checkData(NamedNode treeNode) {
		return true;
	}


	/**
	 * @param value the writer to set
	 */
	@Override
	public void setWriter(Writer value) {
		super.setWriter(value);
		helper.setWriter(value);
    }


	/**
	 * @return the helper
	 */
	public PythonTreeNodes getHelper() {
		return helper;
	}
	/**
	 * @param value the helper to set
	 */
	@Override
	public void setHelper(PythonTreeNodes value) {
		if (null == value)
			value = new PythonTreeNodes();
		helper = value;
		if (null != writer)
			helper.setWriter(writer);
	}


	/**
	 * @return the indentIncr
	 */
	public int getIndentIncr() {
		return helper.getIndentIncr();
	}
	/**
	 * @param value the indentIncr to set
	 */
	public void setIndentIncr(int value) {
		helper.setIndentIncr(value);
    }


	/**
	 * @return the widthFrmt
	 */
	public String getWidthFrmt() {
		return helper.getWidthFrmt();
    }
	/**
	 * @param value the widthFrmt to set
	 */
	public void setWidthFrmt(String value) {
		helper.setWidthFrmt(value);
    }
	
	/**
	 * @param value the indent to set
	 */
	public void setIndent(int value) {
		this.indent = value;
	}


	/**
	 * @return the indent
	 */
	public int setIndent() {
		return this.indent;
	}
}
