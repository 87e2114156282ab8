package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the "molecules" list of the script, one map per node, in the order of the array.
 */
public class PythonMoleculeWriter extends ScriptFromNodeList  implements ScriptWriter<NamedNode[]>, WithDebugLevel {

	protected PythonTreeNodes helper;

	protected int indent = 11;

	

	public PythonMoleculeWriter() {
		setHelper(new PythonTreeNodes());
	}

	
	
	
	
	
	public void writeSequence(String s, String prefix)
	throws IOException {
		if (null == s)
			return;
		if (null==prefix)
			return;
		// print a molecule node
		String frmt = prefix + getWidthFrmt() + " : ";
		String key = String.format(frmt, toQuoted("sequence"));
		
		writer.write(key);			
		
		// break the sequence up into lines. groups of 10 letters, four groups per line
		// wrap long sequences with the '\'. white space and backslashes are removed first
		String newPrefix = toSpaces(key.length());
		
		int resGroupSize = 10;
		int spaceSize = 2; // characters between each group of resGroupSize
		int groupsPerLine = 4;
		// Backslashes, '|' and all whitespace are removed so only sequence letters are counted and
		// split into groups.
		String fullSequence = s.replaceAll("[\\\\|\\s|\n]", "");
		int length = fullSequence.length();
		if (length == 0) {
			writer.write("\"\"\n");
			return;
		}
		int resPerLine = resGroupSize * groupsPerLine;
		// The line count is rounded up. For example, 95 letters at 40 per line gives ceil(2.375) =
		// 3 lines holding 40, 40 and 15 letters.
		double tmp = Math.ceil(((double)length)/resPerLine);
		int size = (int)(tmp);
		int start=0;
		String sepSpace = toSpaces(spaceSize);
		for(int line=0; (start<length && line < size); ++line) {		
			if (line > 0)
				writer.write(newPrefix);
			// start the string
			writer.write("\"");
			
			for(int group=0; group<groupsPerLine; ++group) {
				// start is recomputed from line and group on every pass, so after the inner loop
				// it holds the start of the last group tried.
				start = line*resPerLine + group*resGroupSize;
				if (start >= length)
					break;
				int groupSize = resGroupSize;
				if (length - start < groupSize)
					groupSize = length-start;	
				String subSequence = fullSequence.substring(start, start+groupSize);
				writer.write(subSequence);
				// A separator follows every group except the fourth. A partial last group still
				// gets one, so a short last line can end in spaces inside the quotes.
				if (group+1 < groupsPerLine)
					writer.write(sepSpace);
			}
			
			writer.write("\"");

			// start multi-line string
			int nextStart = (line+1)*resPerLine;	
			// Only a line followed by more letters ends in " + \", which joins the quoted pieces
			// into one Python string expression.
			if (nextStart < length && line+1<size) {
				writer.write(" + \\");
			}			
			// end of line
			writer.write("\n");
		}
		return;
	}

		
	public void writeMoleculeNode(NamedNode node, String prefix) 
	throws IOException
	{
		helper.writePythonHeaderMapInList("name", node.getName(), prefix);
		
		String newPrefix = prefix + toSpaces(2);
		int newIndent = indent + 2;

		helper.writePythonValueInMap("className", (String)node.getProperty("type"), newPrefix);
		
		// The stored groups are joined without separators and then regrouped by writeSequence.
		String[] seqGroups = (String[])node.getProperties("sequence");
		if (null == seqGroups) {
			this.writeSequence("", newPrefix);
		}
		else {
			StringBuilder sBuff = new StringBuilder();
			for(int i=0; i<seqGroups.length; ++i)
				sBuff.append(seqGroups[i]);			
			this.writeSequence(sBuff.toString(), newPrefix); 
		}

		writer.write(prefix + "}");				
	}
	
	public void writeScript(NamedNode[] treeNodes) {
		if (null == treeNodes || 0 == treeNodes.length)
			return;		
		String prefix = toSpaces(indent);					
		
		try {
			helper.writePythonListHeader("molecules", prefix);
			
			String newPrefix = prefix + toSpaces(getIndentIncr());
			for(int n=0; n<treeNodes.length; ++n) {
				writeMoleculeNode(treeNodes[n], newPrefix);
				if (n+1 < treeNodes.length)
					writer.write(",");
				writer.write("\n");
			}
			writer.write(prefix + "],\n");
			scriptWritten = true;
		}
		catch (IOException exception)
		{
			System.out.println("PythonMoleculeWriter.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
		}
		// scriptWritten is set only when the whole list was written without an IOException.
	}
	
	
	public boolean checkData(NamedNode propertyNode) {
		if (null == propertyNode)
			return false;
		MasterModel masterModel = Main.getMasterModel();
		return masterModel.isValidMoleculeNode(propertyNode);		
	}

	
	/**
	 * @param value the writer to set
	 */
	public void setWriter(Writer value) {
		// The helper shares this writer so its output lands in the same stream, in call order.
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
