/*
 * Stores two-dimensional contour sets on disk, one binary file per plane, and reads them back as a
 * disk cache for a contour source. Plane file names come from a template: updateFileNameFormat
 * splits it into a prefix, one integer format per axis perpendicular to the contour plane and a
 * suffix, and setFileName fills those formats with the 1-based plane numbers of an element range.
 * putData converts each contour's points from Pts to Hz and writes them as float pairs, each
 * contour closed by a marker pair, and getData reverses this. A separate text file holds the
 * threshold, level spacing, plane ranges and sign mode; readContourParams reads it and
 * writeContourParams writes it. Name building waits until refParams, contourParams and the
 * template are all set.
 */
package gov.nih.dgarrett.nmr.contour;

import gov.nih.dgarrett.jecand.contour.Contour1D;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.ContourStaticList;
import gov.nih.dgarrett.jecand.contour.IContourCollection;
import gov.nih.dgarrett.jecand.contour.IContourSource;
import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.primitive.FloatPoint1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;

public class V4ContourStreamFile extends DataTap implements
		AxisConstants, IContourSource
{
	/**
	 * Indices of the two axes drawn in each plane, 0 and 1 by default; the remaining axes are the
	 * ones whose plane numbers go into file names.
	 */
	private int[] contourAxis;

	/**
	 * When null, plane and parameter file names are used without a directory.
	 */
	private String path; // Contains dir path of files to contour.
	/**
	 * Name template for plane files; with more than two dimensions its %d or %i conversions stand
	 * for plane numbers, otherwise it is the whole file name.
	 */
	String baseFormatName;

	/**
	 * Byte length of the last plane file read by getData.
	 */
	private long fileLength;

	/**
	 * Text before the first conversion in the template, or the whole template when it has none.
	 */
	private String prefixName;

	/**
	 * One integer format per perpendicular axis, in the order getPerpMatrixID returns the axes;
	 * null in the two-dimensional case.
	 */
	private CStyleFormat[] planeFileFormat;

	@Override
	public String toString()
	{
		return "V4ContourStreamFile(" + shortName[contourAxis[0]] + ","
				+ shortName[contourAxis[1]] + "):  path = " + this.path
				+ ";  prefixName = " + this.prefixName
				+ ";  suffixName = " + this.suffixName + "\n";
	}

	@Override
	public IDataElements getData(IDataSelector dataSelector)
	{
		// Only a ContourPlaneSelect is accepted; any other selector fails the cast with a
		// ClassCastException.
		return getData((ContourPlaneSelect) dataSelector);
	}

	/**
	 * Contour ranges, threshold, level spacing and level limits; while null, file name building is
	 * skipped and putData refuses to write.
	 */
	protected ContourParams contourParams = null;

	/**
	 * Supplies the dimension count, axis sizes and the Hz/Pts converters that the naming and data
	 * methods read.
	 */
	protected RefParams refParams = null;

	/**
	 * Stores non-null contour params and rebuilds the file name format.
	 * 
	 * @param value
	 */
	protected void setContourParams(ContourParams value)
	{
		
		// A null value leaves the current params and file name format in place.
		if (value == null)
			return;
		contourParams = value;
		updateFileNameFormat();
	}
	
	/**
	 * Reads one plane file named from the selector's element range and rebuilds its contours in
	 * point units; returns null if the file is missing or an I/O error occurs.
	 */
	public IContourCollection getData(ContourPlaneSelect contourSelect)
	{
		ContourStaticList contourList = null;
		int cntrX = contourSelect.getContourAxis(0);
		int cntrY = contourSelect.getContourAxis(1);

		float[] buff = null;
		int[] posLevel = new int[128];
		int[] negLevel = new int[128];

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;

		// Updates the shared fileName field, so the name used below belongs to this call's range.
		setFileName(contourSelect.getElementRange());
		File f = null;
		try
		{
			if (path == null)
			{
				f = new File(fileName);
			}
			else
			{
				f = new File(path, fileName);
			}
			if ((f == null) || (!f.exists()))
			{
				System.err.println("Warning File Not Found: " + fileName);
				return (null);
			}
			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis, 128 * 1024); // 128K buffer.
			dis = new DataInputStream(bis);

			// The whole file is loaded as big-endian floats; a trailing fragment of fewer than
			// four bytes is not read.
			fileLength = f.length();
			buff = new float[((int) fileLength) / 4];
			for (int buffPosition = 0; buffPosition < buff.length; buffPosition++)
			{
				buff[buffPosition] = dis.readFloat();
			}
		}
		catch (IOException e)
		{
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			System.out.println("V4ContourStreamFile: " + fileName + " I/O Exception");
			return (null);
		}
		finally
		{
			try
			{
				if (dis != null)
					dis.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
			try
			{
				if (bis != null)
					bis.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{ // do nothing if that can't close file
			}
		}

		int buffPointer = 0;
		int buffPosition = 0;

		// First pass: a marker pair starts with 333333.3, compared within 0.1 because that value
		// is not exact as a float, and its second float is the flags. Here the index is the flags'
		// hundreds part, which is level + 1, so flags -301 adds one to negLevel[3].
		while (buffPointer < buff.length)
		{ // walk through buffer counting contour
			// levels
			if (Math.abs(buff[buffPointer] - 333333.3) <= .1)
			{
				float contourFlags = buff[buffPointer + 1];
				int lvl = Math.abs((int) (contourFlags / 100.0));
				if (contourFlags > 0)
				{
					posLevel[lvl]++;
				}
				else
				{
					negLevel[lvl]++;
				}
			}
			// Only even positions are tested, since data is stored as x, y pairs.
			buffPointer = buffPointer + 2;
		}

		buffPointer = 0;
		contourList = new ContourStaticList(contourSelect, posLevel, negLevel);
		// Converters map the stored Hz values back to points on the selector's axes; a missing
		// converter throws NullPointerException after the file has been read.
		AbstractConvert hz2ptsX = refParams.getConvert("Hz", "Pts", cntrX);
		AbstractConvert hz2ptsY = refParams.getConvert("Hz", "Pts", cntrY);
		if (hz2ptsX == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Hz, Pts, CntrX)");
		if (hz2ptsY == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Hz, Pts, CntrY)");
		while (buffPointer < buff.length)
		{
			int i;
			int contourLength = 0;
			buffPosition = buffPointer;
			// Second pass: count the x, y pairs up to the next marker. Each contour must be
			// followed by a marker pair, since its flags are read from the slot after the marker.
			while ((buffPointer < buff.length)
					&& (Math.abs(buff[buffPointer] - 333333.3) > .1))
			{
				contourLength++;
				buffPointer = buffPointer + 2;
			}
			
			float contourFlags = buff[buffPointer + 1];
			
			// Decodes flags = sign * (100 * (level + 1) + kind), where kind 1 means closed and 2
			// open: -301 gives level 2, negative, closed, and 302 gives level 2, positive, open.
			int lvl = Math.abs((int) (contourFlags / 100.0)) - 1;
			boolean isPositive = (contourFlags > 0);
			int temp = Math.abs((int) contourFlags);
			boolean isClosed = ((temp - 100 * (lvl + 1)) == 1);
			Contour1D data = new Contour1D(new FloatPoint1D(contourLength, 2), lvl, isPositive,
					isClosed);
			// Rewind to the contour's first pair to convert its points now that the length is
			// known.
			buffPointer = buffPosition;

			for (i = 0; i < contourLength; i++)
			{
				
				float fTemp = (float) hz2ptsX.convertValue(buff[buffPointer]);
				data.setDataValue(fTemp, i, 0);
				fTemp = (float) hz2ptsY.convertValue(buff[buffPointer + 1]);
				data.setDataValue(fTemp, i, 1);

				buffPointer = buffPointer + 2;
			}
			// Step over the marker pair to the next contour.
			buffPointer = buffPointer + 2;

			contourList.add(data);
		}

		return (contourList);
	}

	/**
	 * Whole-source reads return nothing; only plane reads by selector return data.
	 */
	public IDataElements getData()
	{
		return (null);
	}

	public Iterator iterator()
	{
		return (new EmptyIterator<IDataElement>());
	}

	public Iterator iterator(IDataSelector dataSelector)
	{
		return (new EmptyIterator<IDataElement>());
	}

	// -------------------- PUT DATA --------------------
	public boolean putData(IDataElement dataValue)
	{
		// Single elements are not stored; only whole contour collections are written.
		return (false);
	}

	public boolean putData(IDataElements dataValues)
	{

		try
		{
			// Delegates to the collection writer; a non-collection argument fails the cast, and
			// state or argument errors pass through unchanged.
			putData((IContourCollection) dataValues);
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			throw e;
		}

		return (true);

	}

	/**
	 * Writes every contour of the collection to the plane file for its element range, creating or
	 * replacing that file.
	 */
	public boolean putData(IContourCollection contourList)
	{
		// A null collection writes nothing and returns false.
		if (contourList == null)
			return false;
		int cntrX = contourAxis[0];
		int cntrY = contourAxis[1];
		Contour1D aContour = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;

		// Params are required here because file naming depends on them.
		if (contourParams == null)
		{
			throw new IllegalStateException(
					"V4ContourStreamFile: ContourParams not set for this object");
		}

		int longestLength = contourList.getLongestLength();
		// Scratch buffer holds the longest contour plus its marker pair, with one spare point.
		FloatPoint1D buff = new FloatPoint1D(longestLength + 2, 2);

		setFileName(contourList.getElementRange());
		File f = null;

		try
		{
			if (path == null)
			{
				f = new File(fileName);
			}
			else
			{
				f = new File(path, fileName);
			}

			// Creates or truncates the plane file; an I/O error is logged, and false is returned.
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);

			int i;
			int size;

			// Points are stored in Hz on this object's own contour axes, not on the collection's.
			AbstractConvert pts2hzX = refParams.getConvert("Pts", "Hz", contourAxis[0]);
			AbstractConvert pts2hzY = refParams.getConvert("Pts", "Hz", contourAxis[1]);
			if (pts2hzX == null)
				throw new NullPointerException(
						"V4ContourStreamFile: Failed getConvert( Pts, Hz, CntrX)");
			if (pts2hzY == null)
				throw new NullPointerException(
						"V4ContourStreamFile: Failed getConvert( Pts, Hz, CntrY)");
			// Marks the cache as changed once the file is open and both converters are found.
			modified = true;
			Iterator iterator = contourList.iteratorV4();

			while (iterator.hasNext())
			{
				aContour = (Contour1D) iterator.next();
				size = aContour.getContour1DLength();
				for (i = 0; i < size; i++)
				{
					float temp = (float) pts2hzX.convertValue(aContour.floatValue(i, 0));
					buff.setDataValue(temp, i, 0);

					temp = (float) pts2hzY.convertValue(aContour.floatValue(i, 1));
					buff.setDataValue(temp, i, 1);
				}
				// The marker pair follows the contour's points at index size: 333333.3, then the
				// flags.
				buff.setDataValue((float) 333333.3, size, 0);
				// flags = 100 * (level + 1), plus 1 for closed or 2 for open, negated for negative
				// contours; level 2, closed and negative gives -301, which getData decodes back.
				float temp = (100 * (1 + aContour.getLevel()));
				if (aContour.getIsClosed())
				{ // Closed
					temp = temp + 1;
				}
				else
				{ // Open
					temp = temp + 2;
				}

				if (!aContour.getIsPositive())
					temp = -1F * temp;
				buff.setDataValue(temp, size, 1);
				// Writes the contour's points and the marker pair stored at index size.
				buff.writeFloat(dos, 0, size + 1);
			}
		}
		catch (IOException e)
		{
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			System.out.println("V4ContourStreamFile: " + fileName + " I/O Exception");
			return (false);
		}
		finally
		{
			try
			{
				if (dos != null)
					dos.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
			try
			{
				if (bos != null)
					bos.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{ // do nothing if that can't close file
			}
		}
		return (true);
	}

	// -------------------- DELETE & CLEAR DATA --------------------
	public boolean deleteData(IDataElement dataValues)
	{
		return (false);
	}

	public boolean deleteData(IDataElements dataValues)
	{
		return (false);
	}

	public void clear()
	{
		// Does nothing
	}

	/**
	 * Reports whether the plane file for the selector's range exists, using the same naming as
	 * getData; it also changes the shared fileName.
	 */
	public boolean isDataAvailable(IDataSelector dataSelector)
	{
		ContourPlaneSelect contourSelect = (ContourPlaneSelect) dataSelector;
		setFileName(contourSelect.getElementRange());
		File f = null;

		if (path == null)
		{
			f = new File(fileName);
		}
		else
		{
			f = new File(path, fileName);
		}
		if ((f == null) || (!f.exists()))
		{
			return (false);
		}
		return (true);
	}

	public boolean isDataAvailable()
	{
		return (false);
	}

	@Override
	public IDataParam getDataParams()
	{
		return contourParams;
	}

	/**
	 * Reads the text parameter file and builds contourParams from it, returning null if the file
	 * is missing or either of its first two lines is absent or empty.
	 */
	private ContourParams readContourParams(RefParams refParams)
	{
		if (refParams == null)
			return null;

		FileReader fir = null;
		LineNumberReader lnr = null;
		ParsedLine parsed;
		String paramName;
		String inLine;

		int[] cntrAxis = new int[2];
		this.contourParams = null;

		// Two-dimensional data has one params file per data file, named after it; higher
		// dimensions share CNTR_PRMS in the directory.
		int dimCount = refParams.getDimCount();
		if (dimCount == 2)
		{
			paramName = fileName + "_PRMS";
		}
		else
		{
			paramName = "CNTR_PRMS";
		}
		// Contour axes default to 0 and 1; a directory ending in .XZ, .YZ and so on picks the
		// pair, with X, Y, Z, A and B as axes 0 to 4.
		cntrAxis[0] = 0;
		cntrAxis[1] = 1;

		File f = null;
		if (path == null)
		{
			f = new File(paramName);
		}
		else
		{
			f = new File(path, paramName);

			// The directory suffix names the contour axes.
			if (this.path.endsWith(".XZ"))
			{
				cntrAxis[0] = 0;
				cntrAxis[1] = 2;
			}
			if (this.path.endsWith(".YZ"))
			{
				cntrAxis[0] = 1;
				cntrAxis[1] = 2;
			}
			if (this.path.endsWith(".XA"))
			{
				cntrAxis[0] = 0;
				cntrAxis[1] = 3;
			}
			if (this.path.endsWith(".YA"))
			{
				cntrAxis[0] = 1;
				cntrAxis[1] = 3;
			}
			if (this.path.endsWith(".ZA"))
			{
				cntrAxis[0] = 2;
				cntrAxis[1] = 3;
			}
			if (this.path.endsWith(".XB"))
			{
				cntrAxis[0] = 0;
				cntrAxis[1] = 4;
			}
			if (this.path.endsWith(".YB"))
			{
				cntrAxis[0] = 1;
				cntrAxis[1] = 4;
			}
			if (this.path.endsWith(".ZB"))
			{
				cntrAxis[0] = 2;
				cntrAxis[1] = 4;
			}
			if (this.path.endsWith(".AB"))
			{
				cntrAxis[0] = 3;
				cntrAxis[1] = 4;
			}
		}
		if ((f == null) || (!f.exists()))
		{
			System.err.println("Warning File Not Found: " + paramName);
			return (null);
		}

		double[] cntrStart = new double[2], cntrEnd = new double[2];
		double thresh = 530.1998;
		double levelSep = 1.3;
		int maxPosLevel = 128;
		int maxNegLevel = 128;
		AbstractConvert[] hz2pts = new AbstractConvert[2];
		// Ranges in the file are in Hz and are converted to points on the chosen axes.
		hz2pts[0] = refParams.getConvert("Hz", "Pts", cntrAxis[0]);
		hz2pts[1] = refParams.getConvert("Hz", "Pts", cntrAxis[1]);
		if (hz2pts[0] == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Hz, Pts, CntrX)");
		if (hz2pts[1] == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Hz, Pts, CntrY)");
		try
		{
			fir = new FileReader(f);
			lnr = new LineNumberReader(fir);

			if ((inLine = lnr.readLine()) == null)
				return (null);
			if (inLine.length() <= 0)
				return (null);
			parsed = new ParsedLine(inLine);
			// First line: threshold, level separation, then for each axis the Hz value taken as
			// the end followed by the one taken as the start.
			thresh = (new Double(parsed.getString(0))).doubleValue();
			levelSep = (new Double(parsed.getString(1))).doubleValue();
			double temp = (new Double(parsed.getString(2))).doubleValue();
			cntrEnd[0] = hz2pts[0].convertValue(temp);
			temp = (new Double(parsed.getString(3))).doubleValue();
			cntrStart[0] = hz2pts[0].convertValue(temp);
			temp = (new Double(parsed.getString(4))).doubleValue();
			cntrEnd[1] = hz2pts[1].convertValue(temp);
			temp = (new Double(parsed.getString(5))).doubleValue();
			cntrStart[1] = hz2pts[1].convertValue(temp);

			if ((inLine = lnr.readLine()) == null)
				return (null);
			if (inLine.length() <= 0)
				return (null);
			parsed = new ParsedLine(inLine);
			// Second line: two integers; a zero in the first limits contours to positive levels
			// and a zero in the second to negative, while two zeros keep both signs.
			int temp2 = (new Integer(parsed.getString(0))).intValue();
			boolean isPosOnly = (temp2 == 0);
			temp2 = (new Integer(parsed.getString(1))).intValue();
			boolean isNegOnly = (temp2 == 0);
			if (isPosOnly && isNegOnly)
			{
				isPosOnly = false;
				isNegOnly = false;
			}
			if (isPosOnly)
			{
				maxNegLevel = 0;
			}
			if (isNegOnly)
			{
				maxPosLevel = 0;
			}

		}
		catch (IOException e)
		{
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			System.out.println("V4ContourStreamFile: " + paramName + " I/O Exception");
		}
		finally
		{
			try
			{
				if (lnr != null)
					lnr.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
			try
			{
				if (fir != null)
					fir.close();
			}
			catch (IOException e)
			{ // do nothing if can't close file
			}
		}
		// Level limits of 128 apply to both signs unless one side was switched off above.
		this.contourParams = new ContourParams(cntrStart, cntrEnd, thresh, levelSep, 1,
				maxPosLevel, maxNegLevel);

		return (this.contourParams);
	}

	
	
	
	/**
	 * Stores new params, rebuilds the file name format with them, then writes the parameter file;
	 * null clears the stored params, writes nothing and returns false.
	 */
	public boolean putDataParams(IDataParam paramValues)
	{
		this.contourParams = (ContourParams) paramValues;
		if (this.contourParams == null)
			return (false);

		// Running the template through updateFileNameFormat again lets naming use the new params;
		// in two dimensions it also sets fileName, from which the params file name is built.
		setBaseFormatName(baseFormatName);
		writeContourParams();
		return (true);

	}

	/**
	 * Writes the params as two text lines in the layout readContourParams parses, and never
	 * overwrites an existing params file.
	 */
	public void writeContourParams()
	{
		if (this.contourParams == null)
			return;

		FileWriter fw = null;
		String paramName;
		File f = null;

		int dimCount = refParams.getDimCount();
		if (dimCount == 2)
		{
			paramName = fileName + "_PRMS";
		}
		else
		{
			paramName = "CNTR_PRMS";
		}

		if (path == null)
		{
			f = new File(paramName);
		}
		else
		{
			f = new File(path, paramName);
		}
		// An existing params file is left alone and reported with IllegalStateException.
		if (f.exists())
		{
			throw new IllegalStateException(
					"V4ContourStreamFile: Can NOT putParams when param file "
							+ paramName + " already exists");
		}

		if (path != null)
		{
			// For axes other than 0 and 1 the directory name must carry the axis pair, such as
			// .XZ, since readContourParams recovers the axes from that suffix.
			if ((contourAxis[0] != 0) || (contourAxis[1] != 1))
			{
				String endTest = "." + shortName[contourAxis[0]]
						+ shortName[contourAxis[1]];

				if (!path.endsWith(endTest))
				{
					throw new IllegalArgumentException("V4ContourStreamFile: path, "
							+ path + ", must end with " + endTest);
				}
			}
		}

		// Create the parent directories if they are missing.
		File dirFile = f.getParentFile();

		if (dirFile != null && !dirFile.exists())
		{
			dirFile.mkdirs();
		}

		double[] cntrStart = new double[2], cntrEnd = new double[2];
		int maxPosLevel = 128;
		int maxNegLevel = 128;
		AbstractConvert[] pts2hz = new AbstractConvert[2];
		pts2hz[0] = refParams.getConvert("Pts", "Hz", contourAxis[0]);
		pts2hz[1] = refParams.getConvert("Pts", "Hz", contourAxis[1]);
		if (pts2hz[0] == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Pts, Hz, CntrX)");
		if (pts2hz[1] == null)
			throw new NullPointerException(
					"V4ContourStreamFile: Failed getConvert( Pts, Hz, CntrY)");
		try
		{

			fw = new FileWriter(f);

			CStyleFormat f1_1 = new CStyleFormat("%1.1f");
			CStyleFormat f1_3 = new CStyleFormat("%1.3f");
			CStyleFormat d1 = new CStyleFormat("%1d");

			// Each axis's Pts end is converted and written first, then its start, the order in
			// which readContourParams reads them back as end and start.
			cntrStart[0] = pts2hz[0].convertValue(this.contourParams.getEnd(0));
			cntrStart[1] = pts2hz[1].convertValue(this.contourParams.getEnd(1));
			cntrEnd[0] = pts2hz[0].convertValue(this.contourParams.getStart(0));
			cntrEnd[1] = pts2hz[1].convertValue(this.contourParams.getStart(1));

			// Line one: threshold with one decimal, then level separation and the four Hz values
			// with three decimals.
			fw.write(//
					"  " + f1_1.format(this.contourParams.getMinThreshold())//
							+ "  "
							+ f1_3.format(this.contourParams.getLevelSeperator())//
							+ "   " + f1_3.format(cntrStart[0])//
							+ "  " + f1_3.format(cntrEnd[0])//
							+ "   " + f1_3.format(cntrStart[1])//
							+ "  " + f1_3.format(cntrEnd[1])//
							+ "\n");

			int maxPos = 0;
			int maxNeg = 0;

			// Second line encodes the sign mode: a zero positive limit writes 0 1, a zero negative
			// limit writes 1 0, and nonzero limits on both sides write 0 0.
			if (this.contourParams.getMaxPositiveLevel() == 0)
				maxNeg = 1;
			if (this.contourParams.getMaxNegativeLevel() == 0)
				maxPos = 1;
			fw.write("     " + d1.format(maxPos)//
					+ "   " + d1.format(maxNeg)//
					+ "\n");

		}
		catch (IOException e)
		{
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			System.out.println("V4ContourStreamFile: " + paramName + " I/O Exception");
			try
			{
				if (fw != null)
					fw.close();
			}
			catch (IOException ex)
			{
				// do nothing if can't close file
			}
			// On a write error the partial file is closed and deleted before the failure is raised
			// as IllegalStateException.
			f.delete();
			throw new IllegalStateException(
					"V4ContourStreamFile: Can NOT write param file " + paramName, e);
		}
		finally
		{
			try
			{
				if (fw != null)
					fw.close();
			}
			catch (IOException e)
			{
				// do nothing if can't close file
			}
		}
		return;
	}

	public boolean isDataParamsAvailable()
	{
		return contourParams != null;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	
	/**
	 * Requires a non-empty template; the directory may be null. The object acts as a disk cache
	 * whose file naming waits until refParams and contourParams are set.
	 */
	public V4ContourStreamFile(String directory, String baseFormatName)
	{
		if ((baseFormatName == null) || (baseFormatName.length() == 0))
		{
			throw new IllegalArgumentException(
					"V4ContourStreamFile: refParams, contourAxis and baseFormatName Must not be null or empty");
		}
		this.contourParams = null;
		useAsCache = true;
		setCategory(DISK_CACHE);
		this.path = directory;
		this.setName("V4ContourFile");
		setBaseFormatName(baseFormatName);
		this.contourAxis = new int[]
		{ 0, 1 };
		// Stays -1 until getData reads a file.
		fileLength = -1;

	}

	
	public int getXContourAxis()
	{
		if (contourAxis == null)
		{
			// UNDEFINED signals that no axes are set.
			return UNDEFINED;
		}
		return contourAxis[0];
	}

	public int getYContourAxis()
	{
		if (contourAxis == null)
		{
			return UNDEFINED;
		}
		return contourAxis[1];
	}

	/**
	 * Changing the template rebuilds the name parts at once, or leaves them unchanged while
	 * refParams or contourParams is unset.
	 */
	public void setBaseFormatName(String value)
	{
		baseFormatName = value;
		updateFileNameFormat();
	}

	public String getPath()
	{
		return path;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getPrefixName()
	{
		return prefixName;
	}

	public String getSuffixName()
	{
		return suffixName;
	}

	public CStyleFormat[] getPlaneFileFormat()
	{
		return planeFileFormat;
	}

	/**
	 * Name of the plane file for the most recent range, shared by getData, putData and
	 * isDataAvailable, and by the params file name in two dimensions.
	 */
	private String fileName;

	/**
	 * Text after the last integer conversion, or .CNTR when the template has none.
	 */
	private String suffixName;

	/**
	 * Splits baseFormatName into prefix, integer formats and suffix. Example: spec%03d.cntr with
	 * three dimensions gives prefix spec, format %03d and suffix .cntr.
	 */
	private void updateFileNameFormat()
	{
		if ((null == refParams) || (null == contourParams) || (null == baseFormatName))
			return;
		
		int dimCount = refParams.getDimCount();
		
		int size, i, n;
		int countDim = 0;
		int prefEnd = -1;
		int suffStart = -1;
		char testChar;

		// Two-dimensional data has a single file, so the template is the file name itself.
		if (dimCount == 2)
		{
			fileName = baseFormatName;
			prefixName = null;
			suffixName = null;
			planeFileFormat = null;
			return;
		}

		size = baseFormatName.length();
		// First scan: record where the first % sits, count the conversions ending in d or i, and
		// note where the text after the last one begins.
		for (i = 0; i < size; i++)
		{
			testChar = baseFormatName.charAt(i);
			if (testChar == '%')
			{
				if (prefEnd == -1)
				{
					prefEnd = i;
				}
				i++;
				while ((i < size) && (baseFormatName.charAt(i) != 'd')
						&& (baseFormatName.charAt(i) != 'i'))
				{
					i++;
				}
				if ((i < size)
						&& ((baseFormatName.charAt(i) == 'd') || (baseFormatName
								.charAt(i) == 'i')))
				{ // found an integer conversion
					suffStart = i + 1;
					countDim++;
				}
			}
		}

		// No conversions: the template becomes the prefix, .CNTR the suffix, and each
		// perpendicular axis gets a zero-padded field as wide as the digit count of its size.
		if (countDim == 0)
		{
			int[] refSize = refParams.getSize();

			int[] perpMatrixID = getPerpMatrixID();
			CStyleFormat sf = new CStyleFormat("%1d");
			suffixName = new String(".CNTR");
			prefixName = baseFormatName;
			if (dimCount == 3)
			{
				planeFileFormat = new CStyleFormat[1];
				size = refSize[perpMatrixID[0]];
				// Three-dimensional names use at least three digits: 64 planes give %03d, while
				// 1500 planes give 1 + floor(log10 1500) = 4 digits, so %04d.
				if (size > 999)
				{
					n = 1 + (int) (Math.log(size) / Math.log(10));
					planeFileFormat[0] = new CStyleFormat("%0" + sf.format(n) + "d");
				}
				else
				{
					planeFileFormat[0] = new CStyleFormat("%03d");
				}
			}
			if (dimCount > 3)
			{
				// Above three dimensions no minimum width applies, so an axis of 64 planes gives
				// %02d.
				planeFileFormat = new CStyleFormat[perpMatrixID.length];
				for (i = 0; i < perpMatrixID.length; i++)
				{
					size = refSize[perpMatrixID[i]];
					n = 1 + (int) (Math.log(size) / Math.log(10));
					planeFileFormat[i] = new CStyleFormat("%0" + sf.format(n) + "d");
				}
			}
			return;
		}

		// A template with conversions needs exactly one per perpendicular axis, that is dimCount -
		// 2.
		if (countDim != dimCount - 2)
		{
			throw new IllegalArgumentException("V4ContourStreamFile: Not enough %d in "
					+ baseFormatName + " for a dimCount of " + dimCount);
		}

		if (prefEnd != -1)
		{
			if (prefEnd == 0)
			{
				prefixName = new String("");
			}
			else
			{
				prefixName = baseFormatName.substring(0, prefEnd);
			}
			if ((suffStart > 0) && (suffStart <= size))
			{
				suffixName = baseFormatName.substring(suffStart);
			}
			else
			{
				suffixName = new String("");
			}
		}

		int endPos;

		// Second scan: copy each conversion, from % through d or i, as its own format, in template
		// order.
		planeFileFormat = new CStyleFormat[countDim];
		i = 0;
		countDim = 0;
		while (i < size)
		{
			testChar = baseFormatName.charAt(i);
			if (testChar == '%')
			{
				endPos = i + 1;
				while ((endPos < size) && (baseFormatName.charAt(endPos) != 'd')
						&& (baseFormatName.charAt(endPos) != 'i'))
				{
					endPos++;
				}
				if ((endPos < size)
						&& ((baseFormatName.charAt(endPos) == 'd') || (baseFormatName
								.charAt(endPos) == 'i')))
				{ // found an integer conversion
					planeFileFormat[countDim] = new CStyleFormat(baseFormatName
							.substring(i, endPos + 1));
					countDim++;
					i = endPos;
				}
			}

			i++;

		}
	}

	/**
	 * Builds fileName from the prefix, the 1-based plane numbers of the range start on each
	 * perpendicular axis, and the suffix. Example: three dimensions, axes 0 and 1 drawn, start
	 * 0,0,4 and the formats from spec%03d.cntr give spec005.cntr.
	 */
	private void setFileName(ElementRange elementRange)
	{
		int dimCount = refParams.getDimCount();
		// Two-dimensional names are set by updateFileNameFormat; while no formats have been built,
		// the previous fileName is kept.
		if (dimCount == 2)
			return;
		if (planeFileFormat == null)
			return;
		int[] matrixID = elementRange.getStart();
		int[] perpMatrixID = getPerpMatrixID();
		int[] perpPlaneID = new int[perpMatrixID.length];

		int i;
		for (i = 0; i < perpMatrixID.length; i++)
		{
			perpPlaneID[i] = matrixID[perpMatrixID[i]] + 1;
		}

		StringBuffer buff;
		if (prefixName != null)
		{
			buff = new StringBuffer(prefixName);
		}
		else
		{
			buff = new StringBuffer(64);
		}
		for (i = 0; i < perpPlaneID.length; i++)
		{
			buff.append(planeFileFormat[i].format(perpPlaneID[i]));
		}
		if (suffixName != null)
		{
			buff.append(suffixName);
		}
		fileName = buff.toString();
	}

	/**
	 * Lists the axes that are not drawn, highest first: five dimensions with axes 0 and 2 drawn
	 * give 4, 3, 1. Plane formats and plane numbers follow this order.
	 */
	private int[] getPerpMatrixID()
	{
		int dimCount = refParams.getDimCount();
		int[] perpID = new int[dimCount - 2];
		int axis;
		int j = 0;
		for (axis = dimCount - 1; axis >= 0; axis--)
		{
			if ((axis != contourAxis[0]) && (axis != contourAxis[1]))
			{
				perpID[j] = axis;
				j++;
			}
		}
		return (perpID);
	}

}
