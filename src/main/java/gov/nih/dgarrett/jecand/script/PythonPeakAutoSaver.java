package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the list of output files using auto save.
 * Each output file has its own settings and there is one save frequency.
 */
public class PythonPeakAutoSaver extends ScriptFromTreeNode   implements ScriptWriter<NamedNode>, WithDebugLevel {

	
	protected PythonTreeNodes helper;
	protected int indent = 11;

	public PythonPeakAutoSaver() {
		setHelper(new PythonTreeNodes());
	}
	
	/** 
	 * this writes one of these nodes to the pippp script file
	 */
	public void writeScript(NamedNode treeNode) {
		if (null == treeNode)
			return;
		
		String prefix = toSpaces(indent);		
		try {			
			//peakAutoSaver : {
			String frmt = prefix + helper.getWidthFrmt() + " : {%n";
			writer.write(String.format(frmt, toQuoted("peakAutoSaver")));
			
			String newPrefix = prefix + toSpaces(helper.getIndentIncr());
			// The default is 180 seconds when the node has no saveFrequency.
			int saveFrequency = 180;	
			Integer saveFreqInt = (Integer)treeNode.getProperty("saveFrequency");
			if (null != saveFreqInt)
				saveFrequency = 60*saveFreqInt.intValue(); // value in ui is minutes. pippp uses seconds			
			// don't allow a frequency of less than one minute
			if (saveFrequency <= 60)
				saveFrequency = 60; 
			// Values of one minute or less, including zero and negatives, become 60 seconds. For
			// example, 5 minutes gives 300, written as "300*1000" so Python evaluates it to
			// milliseconds.
			String saveString = String.valueOf(saveFrequency) + "*1000";
			helper.writePythonValueInMap("setProperty.saveFrequency", saveString, false, newPrefix);
			writer.write(newPrefix + "           # saveFrequency units are mS");
			helper.writeLineSeparator();
			
			NamedNode[] outFiles = treeNode.getPropertiesAsNodes("outFiles");
			// The outFiles key is left out entirely when the node has no output files.
			if (null != outFiles && outFiles.length>0) {
				helper.writePythonListHeader("outFiles", newPrefix);
				String prefix3 = newPrefix + toSpaces(3);
				for(int i=0; i<outFiles.length; ++i) {
					NamedNode outFileNode = outFiles[i];
					// notLast lets writeOutFile drop the comma on the final entry.
					boolean notLast = (i+1 < outFiles.length);
					writeOutFile(outFileNode, notLast, prefix3);
				}
				writer.write(newPrefix + "]," );
				helper.writeLineSeparator();
			}
			writer.write(prefix + "}," );
			helper.writeLineSeparator();
		}
		catch (IOException exception)
		{
			System.out.println("PythonPeakAutoSaver.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
			return;
		}	
		// This is set only when no IOException occurred.
		scriptWritten = true;		
	}

	/** 
	 * this writes one output file entry to the pippp script file
	 */
	protected void writeOutFile(NamedNode outFileNode, boolean notLast, String prefix) 
	throws IOException
	{
		if (null == outFileNode)
			return;

		String formatName = "PippASGPeakFile";
		String formatFullName = (String)outFileNode.getProperty("fileFormat");
		if (null != formatFullName) {
			// Only the part after the last dot is kept, so "a.b.SparkyPeakListFile" gives
			// "SparkyPeakListFile". A name with no dot keeps the default.
			String[] parsed = formatFullName.split("\\.");
			if (parsed.length > 1) 
				formatName = parsed[parsed.length - 1];	
		}
		helper.writePythonHeaderMapInList("objectName", formatName, prefix);			

		String newPrefix = prefix + toSpaces(2);

		helper.writePythonPathInMap("pathName", (String)outFileNode.getProperty("path"), newPrefix);		
		helper.writePythonPathInMap("fileName", (String)outFileNode.getProperty("fileName"), newPrefix);
		
		// showLabel is written for every format except the default, and is true when the node does
		// not set it.
		if (!formatName.equals("PippASGPeakFile")) {
			boolean showLabel = outFileNode.getBooleanProperty("showLabel", true);
			helper.writePythonValueInMap("setProperty.showLabel", showLabel, newPrefix);
		}
		
		String[] axisOrder = (String[])outFileNode.getProperties("axisOrder");
		if (null != axisOrder && axisOrder.length >= 2) {
			// axisOrderInFile is written only for these two formats, and only when at least two
			// axes are given.
			if (formatName.equals("PippPCKPeakFile") ||
				formatName.equals("SparkyPeakListFile"))
				helper.writePythonValueInMap("setProperty.axisOrderInFile", axisOrder, true, newPrefix);
		}
		
		// terminate this list element
		if (notLast)
			writer.write(prefix + "},\n");		
		else // don't inculde the comma on last file
			writer.write(prefix + "}\n");	
		helper.writeLineSeparator();
	}

	
	/**
	 * Every node is accepted, including null.
	 */
	public boolean checkData(NamedNode propertyNode) {
		return true;		
	}
	
	/**
	 * @param value the writer to set
	 */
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
