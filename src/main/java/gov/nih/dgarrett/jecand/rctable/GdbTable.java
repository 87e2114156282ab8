package gov.nih.dgarrett.jecand.rctable;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParsePosition;

// NOTE: An outer loop can be added to handle multiple tables
public class GdbTable extends RctTable
{
	// column formats taken from the FORMAT line
	CStyleFormat[] cFormat;

	// File Access
	private FileReader fir = null;
	/**
	 * This reader stays null when the file is missing; loadHeader and loadDataTable then return
	 * without reading.
	 */
	private LineNumberReader lnr = null;

	// Header Constants
	static final String anyVars = "VARS";
	static final String anyForm = "FORMAT";

	// Layout Constants
	static final String rowStringPad = "     ";

	/**
	 * Create a GDB Table instance
	 */
	public GdbTable()
	{
		super();
	}

	/**
	 * Create a GDB Table instance for the specified filename, and read the table from disk
	 * @param filename -- the filename to read and load into the created table instance
	 */
	public GdbTable(String filename)
	{
		super();
		// A null or empty name leaves the table empty and reads nothing.
		if ((filename == null) || (filename.length() == 0)) return;
		// The file name is stored first because loadGdbTable() opens the file by that name.
		super.setFileName(filename);
		loadGdbTable();
		return;
	}

	/**
	 * Open a GDB Table file using the default filename (fileName)
	 * @throws IOException
	 */
	public void openGdbTable() throws IOException
	{
		openGdbTable(super.getFileName());
	}

	/**
	 * Open a GDB Table file using the specified filename
	 * @param fileName - the name of the file to open
	 * @throws IOException
	 */
	public void openGdbTable(String fileName) throws IOException
	{
		File f = new File(fileName);
		// A missing file only prints a warning and no exception, so callers continue with no rows
		// and no columns.
		if ((f != null) && (f.exists()))
		{
			fir = new FileReader(f);
			lnr = new LineNumberReader(fir);
		}
		else
		{
			System.err.println("Warning File Not Found: " + fileName);
		}
		return;
	}

	/**
	 * Close the GDB Table file and free resources
	 */
	public void closeGdbTable()
	{
		try
		{
			// Each close is tried on its own, so a failure closing lnr still lets fir be closed.
			if (lnr != null) lnr.close();
		}
		catch (IOException ignored)
		{
		}
		try
		{
			if (fir != null) fir.close();
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * Load the GDB Table from a file assumed to already have a name. This method assumes the header section precedes the
	 * data section in the GDB Table file.
	 */
	public void loadGdbTable()
	{
		try
		{
			openGdbTable();
			// The header must be read first. loadDataTable() needs cFormat, and it reads on from
			// the line where the header loop stopped.
			loadHeader();
			loadDataTable();
		}
		catch (IOException e)
		{
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			System.out.println("GdbTable: " + super.getFileName() + " I/O Exception");
		}
		finally
		{
			// The file is closed on every path, including after an IOException.
			closeGdbTable();
		}
		return;
	}

	/**
	 * Load the GDB Table Header (FORMAT and VARS) from lnr (LineNumberReader)
	 */
	public void loadHeader()
	{
		if (lnr == null) return;
		int indx;

		boolean varsNotFound = true;
		boolean formatNotFound = true;
		RctColHdr[] colHdr = null;

		try
		{
			String inLine;

			// Lines before both keywords are skipped. The loop stops once VARS and FORMAT have
			// both been seen, so the next line read is the first data line.
			while ((varsNotFound || formatNotFound) && ((inLine = lnr.readLine()) != null))
			{
				// break line into tokens
				ParsedLine parsed = new ParsedLine(inLine);

				if (isFormat(parsed))
				{
					formatNotFound = false;
					// The first token is the keyword itself, so "FORMAT %5d %8.2f" gives 2
					// formats. A later FORMAT line would replace these.
					cFormat = new CStyleFormat[parsed.size() - 1];
					// next() skips the keyword token before the copy starts.
					for (indx = 0, parsed.initListPos(), parsed.next(); parsed
						.hasNext(); indx++, parsed.next())
						cFormat[indx] = new CStyleFormat(parsed.getString());
				}
				if (isVars(parsed))
				{
					varsNotFound = false;
					// Column IDs are zero-based positions in the VARS line and index cFormat,
					// views and row cells.
					colHdr = new RctColHdr[parsed.size() - 1];
					super.setColHdr(colHdr);
					super.setColInUse(colHdr.length);
					for (indx = 0, parsed.initListPos(), parsed.next(); parsed
						.hasNext(); indx++, parsed.next())
					{
						colHdr[indx] = new RctColHdr(indx);
						colHdr[indx].setName(parsed.getString());
					}
				}

			}
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			System.exit(2);
		}
		// checks for required headers
		if (varsNotFound || formatNotFound)
		{
			System.err.println("Error: Missing VARS or FORMAT");
			System.exit(2);
		}

		// One view is made per VARS column, paired with the format at the same index. FORMAT must
		// list at least as many entries as VARS.
		super.setFullView(new RctView[colHdr.length]);
		for (indx = 0; indx < colHdr.length; indx++)
			super.setFullView(new RctView(indx, cFormat[indx]), indx);
		super.setCurView();
	}

	/**
	 * Load the GDB Table Data Section from lnr (LineNumberReader) - column headers with VARS, column type and layout
	 * with FORMAT, data columns
	 */
	public void loadDataTable()
	{

		if (lnr == null) return;
		int ind1;
		int size = 0;
		RctRowHdr curRow = null;

		try
		{
			String inLine;
			// The data section ends at end of file or at the first empty line. A line of only
			// blanks gives zero tokens and is skipped.
			while (((inLine = lnr.readLine()) != null) && (inLine.length() > 0))
			{
				// break line into tokens
				ParsedLine parsed = new ParsedLine(inLine);
				if (parsed.size() == 0) continue;

				// add row header
				curRow = super.getAppendNewRow();
				// Token i is parsed with cFormat[i], so a data line may not have more tokens than
				// there are formats. Each token gets a fresh ParsePosition at 0.
				for (ind1 = 0, parsed.initListPos(); parsed.hasNext(); ind1++, parsed.next())
					// add data
					curRow.getCurCellRow(ind1).setValue(cFormat[ind1]
						.parseObject(parsed.getString(), new ParsePosition(0)));
				// update the column header sort linked list
				super.updateColSort(curRow);
			}
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			System.exit(2);
		}
	}

	/**
	 * Build the FORMAT and VARS header lines for the current view
	 */
	public String toHeaderString()
	{
		// Returns null when no FORMAT has been loaded or there is no current view.
		if ((this == null) || (cFormat == null) || (super.getCurView() == null)) return null;

		int viewID;
		int colID;
		CStyleFormat cf;
		RctColHdr colHdr;
		StringBuffer formBuff = new StringBuffer(anyForm);
		// "VARS" plus two spaces is 6 characters, like "FORMAT", so both lines start their columns
		// at the same offset.
		StringBuffer varsBuff = new StringBuffer(anyVars + "  ");

		// Columns come out in current-view order, not in file order.
		for (viewID = 0; viewID < super.getCurViewLength(); viewID++)
		{
			colID = super.getCurView(viewID).getColID();
			cf = cFormat[colID];
			colHdr = super.getColHdr(colID);
			// The format text and the column name are both passed through that column's own
			// format.
			formBuff.append(" " + cf.format(cf.getCString()));
			varsBuff.append(" " + cf.format(colHdr.getName()));
		}
		return formBuff.toString() + "\n" + varsBuff.toString();
	}

	/**
	 * Row string with the row padding prepended
	 */
	public String toRowString()
	{
		// The same five-space pad indents wrapped lines in RctRowHdr.toString().
		return rowStringPad + super.getRowString();
	}

	/**
	 * Row string of the given row with the row padding prepended
	 */
	public String toRowString(RctRowHdr value)
	{
		return rowStringPad + super.getRowString(value);
	}

	/**
	 * Row string of the given cells with the row padding prepended
	 */
	public String toRowString(RctCell[] cellList)
	{
		return rowStringPad + super.getRowString(cellList);
	}

	/**
	 * Determine if a tokenized input line is a FORMAT statement
	 *
	 * @param pl
	 * @returns bool - true is the input line is a FORMAT statement
	 */
	public boolean isFormat(ParsedLine pl)
	{
		// The keyword counts only as the first token of the line.
		return ((pl != null) && (pl.size() > 0) && (pl.equals(0, anyForm)));
	}

	/**
	 * Determine if a tokenized input line is a VARS statement
	 *
	 * @param pl
	 * @returns bool - true is the input line is a VARS statement
	 */
	public boolean isVars(ParsedLine pl)
	{
		return ((pl != null) && (pl.size() > 0) && (pl.equals(0, anyVars)));
	}
}
