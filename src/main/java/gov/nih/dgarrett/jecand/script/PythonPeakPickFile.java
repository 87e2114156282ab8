/*
 * Writes one peak-pick input file as a Python map inside a list for the pippp script, and checks
 * beforehand whether the named file can be used. writeScript reduces the fileFormat property to a
 * short format name, and that name decides which optional keys follow the path and file name. The
 * map is closed with "}," so the caller's list can continue after it. Indent increment and width
 * format live in a PythonTreeNodes helper, which must write to the same Writer as this object;
 * setWriter and setHelper keep the two in step.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class PythonPeakPickFile extends ScriptFromTreeNode  implements ScriptWriter<NamedNode>, WithDebugLevel {

	
	protected PythonTreeNodes helper;
	protected int indent = 11;
	
	public PythonPeakPickFile() {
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
			// Default used when fileFormat is unset or has no dot; otherwise the last
			// dot-separated part is taken, e.g. "x.y.SparkyPeakListFile" gives
			// "SparkyPeakListFile".
			String formatName = "PippASGPeakFile";
			String formatFullName = (String)treeNode.getProperty("fileFormat");
			if (null != formatFullName) {
				String[] parsed = formatFullName.split("\\.");
				if (parsed.length > 1) 
					formatName = parsed[parsed.length - 1];	
			}
			helper.writePythonHeaderMapInList("objectName", formatName, prefix);
						
			String newPrefix = prefix + toSpaces(2);

			helper.writePythonPathInMap("pathName", (String)treeNode.getProperty("path"), newPrefix);
			helper.writePythonPathInMap("fileName", (String)treeNode.getProperty("fileName"), newPrefix);
			
			// showLabel is written for every format except the default one, and is true when the
			// node does not set it.
			if (!formatName.equals("PippASGPeakFile")) {
				boolean showLabel = treeNode.getBooleanProperty("showLabel", true);
				helper.writePythonValueInMap("setProperty.showLabel", showLabel, newPrefix);
			}
			
			// readOnly is written only when it is true, so the default false adds no line to the
			// map.
			boolean readOnly = treeNode.getBooleanProperty("readOnly", false);
			if (readOnly)
				helper.writePythonValueInMap("setProperty.readOnly", true, newPrefix);
			helper.writePythonValueInMap("varName", "peakInputFile", newPrefix);

			String[] axisOrder = (String[])treeNode.getProperties("axisOrder");
			// The axis order needs at least two axes and is written only for the PCK and Sparky
			// formats.
			if (null != axisOrder && axisOrder.length >= 2) {
				if (formatName.equals("PippPCKPeakFile") ||
					formatName.equals("SparkyPeakListFile"))
					helper.writePythonValueInMap("setProperty.axisOrderInFile", axisOrder, true, newPrefix);
			}
			// terminate this list element
			writer.write(prefix + "},\n");			
		}
		catch (IOException exception)
		{
			// The IOException is logged to standard output and not rethrown; the return skips
			// setting the flag below.
			System.out.println("PythonPeakPickFile.writeScript IOException");
			System.out.println("   exception: " + exception);
			System.out.println("Stack Trace: ");
			exception.printStackTrace(System.out);			
			return;
		}	
		// This is set only when no IOException occurred.
		scriptWritten = true;		
	}

	
	public boolean checkData(NamedNode propertyNode) {
		if (null == propertyNode)
			return false;
		String fileName = (String)propertyNode.getProperty("fileName");
		if (null == fileName || 0 == fileName.length())
			return false;
		String path = (String)propertyNode.getProperty("path");
		File file =  new File(path, fileName);
		// An existing path must be a readable regular file, while a missing file passes, so an
		// output name that is not yet created is accepted.
		if (file.exists())
			return (file.isFile() && file.canRead());
		return true; // a file that does not exist yet is allowed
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
		// A replacement helper is given this object's current Writer, if one is set, so both write
		// into the same script.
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


	@Override
	public void setIndent(int value) {
		this.indent = value;		
	}


	@Override
	public int setIndent() {
		return this.indent;
	}
	
}
