/*
 * Writes a tree map of CouplingConstant objects to a text file as a table, replacing any existing
 * file; nothing is read back. putData stores the map and starts the file write. putDataFile then
 * takes the stored map and writes a generic header, a literature reference, the coupling model
 * details, VARS and FORMAT lines, a column header, and one row for each coupling that has enough
 * peaks. The coupling model comes from the first coupling in the map and supplies the experiment
 * type, the number of intensity columns and the minimum peak count.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

/**
* Write-only TAP that writes the {@link CouplingConstant} contents of a
* DataTapTreeMap as a text table, replacing any existing file.
*  
* @see DataTapTreeMap
* 
*/
public class WriteCouplingConstantTable
extends DataTapTextFile
implements IDataTap
{

	/**
	 * Column headers are built from these formats by replacing the precision and conversion with
	 * s. The formats must therefore contain a part such as .4f; otherwise the header format keeps
	 * a numeric conversion and fails on the string titles.
	 */
	protected String   couplingFormat  = "%10.4f";
	protected String   valueColumn     = "Coupling";
	/**
	 * Titles for the first intensity columns; any further columns are titled by their number.
	 */
	protected String[] intensityColumns = {"Ref.","Atten."};
	protected String   couplingErrorFormat = "%8.4f";
	protected boolean  showIntensity   = true;
	protected String   intensityFormat = "%10.4g";

	private IDataSelector lastDataSelector = null;
	/**
	 * Holds the map from the last putData call so that putDataFile and getCouplingModel, which
	 * take no arguments, can reach it; initObject clears it.
	 */
	private DataTapTreeMap             lastDataList     = null;
	private Comparator<CouplingConstant> comparator = null;
	protected Study study    = null;


	/**
	 * Constructs a writer with no file set.
	 */
	public WriteCouplingConstantTable()
	{
		this( (String) null , (String) null );
	}


	/**
	 * Constructs a writer for the file "file"
	 * @param file String name of file
	 */
	public WriteCouplingConstantTable ( String file )
	{
		this( (String) null , file );
	}

	/**
	 * Constructs a writer for the file "directory/filename";
	 * @param directory String absolute path to file without file name attached
	 * @param filename String file name without path attached
	 */
	public WriteCouplingConstantTable
	( 
		String directory, 
		String filename 
	)
	{
		// Makes the writer writable; setReadOnly below also forces this to false.
		readOnly = false;
		setFile( directory , filename );

	}


	/* 
	 * NOT NEEDED
	 */
	@Override
	protected void updateFile()
	{
	}

	/**
	 * Always false, since the writer offers nothing to read.
	 */
	@Override
	public boolean isDataAvailable(IDataSelector dataSelector)
	{
		return false;
	}


	/**
	 * Only a DataTapTreeMap is written; any other element collection is refused with false.
	 */
	@Override
	public boolean putData(IDataElements dataValues)
	{
		if ( dataValues instanceof DataTapTreeMap )
		{
			return putData( (DataTapTreeMap) dataValues );
		}
		return false;
	}

	/**
	 * Issue file write with new data contents stored in data obj
	 * @param dataValues {@link DataTapTreeMap}
	 * @return result of the file write
	 */
	public boolean putData(DataTapTreeMap dataValues)
	{
		if ( dataValues == null )
			throw new NullPointerException( "dataValues can NOT be null" );

		// A missing file is reported with whatever directory and file name were given, joined with
		// the platform separator.
		if ( null==file )
		{
			StringBuffer sBuff = new StringBuffer(30);
			if ( null!=pathName ) sBuff.append( pathName+File.separator );
			if ( null!=fileName) sBuff.append( fileName );
			throw new FileNotSetException
			( 
					"putData: (null == file) " +
					sBuff.toString()
			);
		}

		System.out.println("nmr.assignment.WriteCouplingConstantTable.putData:  saving File "+ fileName);

		// Stored before writing so the write step finds the data; the method returns the result of
		// writeFile.
		lastDataList = dataValues;
		
		return writeFile();
	}



	/**
	 * Output goes through the normal file write, never a shared channel.
	 */
	@Override
	protected void openSharedChannel()
	throws IOException, FileNotFoundException
	{
		throw new UnsupportedOperationException("Class does does support Shared Channel to File "+file.getPath());
	}


	// write-only: nothing is read from the file
	@Override
	protected void getDataFile()
	throws IOException
	{
	}


	/**
	 * Takes the model from a single coupling, so all couplings in the map are expected to share
	 * it. It uses the entry under the first key, or, when the first key is null, the first
	 * non-null coupling from the iterator. Returns null for a missing or empty map.
	 */
	protected AbstractCouplingModel getCouplingModel()
	{
		AbstractCouplingModel couplingModel = null;
		if ( 
				( null == lastDataList ) ||
				( 0 == lastDataList.size() ) 
		)
		{
			return null;
		}

		CouplingConstant coupling = null;
		
		Object key = lastDataList.firstKey();
		if ( null == key )
		{
			Iterator<CouplingConstant> iter = lastDataList.iterator();
			while ( 
					( null == coupling ) &&
					( iter.hasNext() )
				)
			{
				coupling = iter.next();
			}
		} else
		{
			coupling = (CouplingConstant) lastDataList.get( key );
		}
		if ( null == coupling ) return null;

		couplingModel = coupling.getCouplingModel();
		return couplingModel;
	}
	
	/**
	 * Writes the generic header and a fixed literature reference. When a model is given, it also
	 * writes the experiment type (Unknown if unset), the model's class name, its comment, the
	 * dephasing time in the model's own time format, and the project names with their positions.
	 */
	private void putHeader( 
			BufferedWriter w, 
			String identifier , 
			String prefix ,
			AbstractCouplingModel couplingModel 
		) throws IOException
	{
		
		putGenericHeader( w , identifier , prefix );

		w.write(  prefix+"Reference:"                                                );
		w.newLine();
		w.write(  prefix+"   N.C. Fitzkee and A. Bax  J. Biol NMR (2010)"            );
		w.newLine();
		w.write(  prefix+"        Facile measurement of 1H-15N residual dipolar couplings"  );
		w.newLine();
		w.write(  prefix+"        in larger perdeuterated proteins."            );
		w.newLine();
		w.write(  prefix+"        http://dx.doi.org/10.1007/s10858-010-9441-9"            );
		w.newLine();		
		w.newLine();
		
		if ( null != couplingModel )
		{
			
			String expType = couplingModel.getExpType();
			if ( null == expType )
			{
				expType = "Unknown";
			}
			w.write(  prefix+"Exp. Type:\t"+expType                                                );
			w.newLine();		
			
			w.write(  prefix+"CouplingConstant Model Class:  "+ObjectFactory.className(couplingModel)  );
			w.newLine();		

			w.write(   prefix+"Comment:\t"+couplingModel.getComment()                              );
			w.newLine();

			String timeFormat = couplingModel.getTimeFormat();
			double time       = couplingModel.getTime();
			w.write(  prefix+"Dephasing Time(S):  "+String.format( timeFormat , time )          );
			w.newLine();		
			
			String[] projectNames = couplingModel.getProjects();
			if (
					null != projectNames &&
					projectNames.length > 0 
					)
			{
				w.write(   prefix+"   Project-Names:");
				w.newLine();		
				for ( int i = 0 ; i < projectNames.length ; i++ )
				{
					w.write(   prefix+"      "+projectNames[i]+" At Pos: "+i );
					w.newLine();			
				}
				
			}
			else w.write(   prefix+"   Projects: Undefined" );
		}
		
		w.newLine(); w.newLine();
		
	}



	/**
	 * Writes nothing at all, not even the header, when the map is empty or no coupling model can
	 * be found.
	 */
	@Override
	protected void putDataFile()
	throws IOException
	{
		if ( 
				( null == lastDataList ) ||
				( 0 == lastDataList.size()       ) 
			)
		{
			return;
		}

		AbstractCouplingModel couplingModel = getCouplingModel();
		if ( null == couplingModel ) return;

		putHeader( bw , "# CouplingConstant Table" , "#     " , couplingModel );
		
		int dataSize    = 0;
		int minDataSize = 10000;		
		if ( null != couplingModel )
		{
			dataSize    = couplingModel.getDataSize();
			minDataSize = couplingModel.getMinDataSize();
		}
		
		String expType = couplingModel.getExpType();
		if ( null == expType )
		{
			expType = "Coupling";
		}
		
		PeakPick[] peaks = null;
		
		// Build Column Header
		String hdrCoupling      = couplingFormat.replaceFirst(
				"\\.[0-9]+[egfd]" , 
				"s"                              );
		String hdrCouplingError = couplingErrorFormat.replaceFirst(
				"\\.[0-9]+[egfd]" , 
				"s"                              );
		String hdr2Frmt         = "#%4s "+hdrCoupling+" "+hdrCouplingError;
		StringBuilder hdr2 = new StringBuilder( String.format
				( 
						hdr2Frmt , 
						"Key"       ,
						valueColumn ,
						"Error"     ) );
		
		
		String frmtBase        = " %4s "+couplingFormat+" "+couplingErrorFormat;
		String frmtErrorBase   = " %4s "+hdrCoupling   +" "+hdrCouplingError   ;
		// The VARS and FORMAT lines name and format the table columns. When intensities are shown,
		// they gain INTENSITY_1 through INTENSITY_n and one intensityFormat each, where n is the
		// model's data size.
		StringBuilder gdbVars  = new StringBuilder("VARS   KEY RATE ERROR");                      
		StringBuilder gdbFormat= new StringBuilder("FORMAT %4d "+couplingFormat +" "+couplingErrorFormat);
		
		String hdrIntensFrmt   = intensityFormat.replaceFirst
									( "\\.[0-9]+[egfd]" , "s" )
									;
		
		if ( showIntensity )
		{
			String gdbIntens = " INTENSITY_%1d";
			// Example with the default titles and a data size of 3: the intensity headers are
			// Ref., Atten. and Int.3, each padded to the width of intensityFormat, which is 10 for
			// %10.4g.
			for ( int i = 0 ; i < dataSize ; i++ )
			{
				gdbVars.append(    String.format(gdbIntens,i+1) );			
				gdbFormat.append( " "+intensityFormat);
				// Points beyond the entries of intensityColumns are titled with their number.
				hdr2.append( String.format	( hdrIntensFrmt , ( i < intensityColumns.length ) ? intensityColumns[i] : "Int." + ( i+1 )	) );
				if ( i+1 < dataSize ) hdr2.append(" ");
			}
		}
		bw.write( gdbVars.toString       () );
		bw.newLine();
		bw.write( gdbFormat.toString     () );
		bw.newLine();
		bw.newLine();
		

		int peaksCount = 0;
		bw.write( hdr2.toString() );
		bw.newLine();

		Iterator<CouplingConstant> iter = lastDataList.iterator();
		while ( iter.hasNext() )
		{
			CouplingConstant coupling = iter.next();
			Object key = coupling.getKey();
			peaks = coupling.getPeaks();
			peaksCount = coupling.getPeaksCount();
			
			// check coupling
			if (
					( null != peaks              ) &&
					( peaksCount >= minDataSize  )
				)
			{
				double value = coupling.getValue();
				bw.write( String.format
						( 
							frmtBase                 , 
							key.toString()           ,
							Double.valueOf(  value ) ,
							Double.valueOf(  coupling.getErrorEstimate() )
						)
				);

				if ( showIntensity )
				{
					// Writes one intensity per slot of the peak array, each preceded by a space;
					// an empty slot is written as NaN in the intensity format.
					for ( int i = 0 ; i < peaks.length ; i++ )
					{
						bw.write(" ");
						if ( null == peaks || null == peaks[i] )
						{
							bw.write(
									String.format
									(
										intensityFormat , 
										Double.valueOf( Double.NaN )  
									)
								);
						} else
						{
							bw.write(
									String.format
									(
										intensityFormat , 
										Double.valueOf( peaks[i].getIntensity() )  
									)
								);
						}
					}
				} // if showIntensity is true
				bw.newLine();
				
				

			} // if good coupling

		} // while (no more couplings)
		
		bw.newLine();

	}







	@Override
	protected void initObject() {
		// Clears the stored map and selector after resetting the superclass state.
		super.initObject();

		lastDataSelector  = null;
		lastDataList      = null;

	}


	/**
	 * The argument is ignored, so the writer stays writable.
	 */
	@Override
	public void setReadOnly( boolean value )
	{
		readOnly = false;
	}


	/**
	 * @param value the showIntensity to set
	 */
	public void setShowIntensity(boolean value) {
		showIntensity = value;
	}


	/**
	 * @return the showIntensity
	 */
	public boolean isShowIntensity() {
		return showIntensity;
	}

	
	/**
	 * @return the study
	 */
	public Study getStudy() {
		return study;
	}

	/**
	 * @param value the study to set
	 */
	public void setStudy(Study value) {
		study = value;
	}


	/**
	 * @param value the couplingFormat to set
	 */
	public void setCouplingFormat(String value) {
		couplingFormat = value;
	}


	/**
	 * @return the couplingFormat
	 */
	public String getCouplingFormat() {
		return couplingFormat;
	}


	/**
	 * @param value the valueColumn to set
	 */
	public void setValueColumn(String value) {
		valueColumn = value;
	}


	/**
	 * @return the valueColumn
	 */
	public String getValueColumn() {
		return valueColumn;
	}


	/**
	 * @param value the intensityColumns to set
	 */
	public void setIntensityColumns(String[] value) {
		intensityColumns = value;
	}


	/**
	 * @return the intensityColumns
	 */
	public String[] getIntensityColumns() {
		return intensityColumns;
	}


	/**
	 * @param value the couplingErrorFormat to set
	 */
	public void setCouplingErrorFormat(String value) {
		couplingErrorFormat = value;
	}


	/**
	 * @return the couplingErrorFormat
	 */
	public String getCouplingErrorFormat() {
		return couplingErrorFormat;
	}


	/**
	 * @param value the intensityFormat to set
	 */
	public void setIntensityFormat(String value) {
		intensityFormat = value;
	}


	/**
	 * @return the intensityFormat
	 */
	public String getIntensityFormat() {
		return intensityFormat;
	}


	
	/**
	 * @param value the comparator to set
	 */
	public void setComparator(Comparator<CouplingConstant> value) {
		comparator = value;
	}


	/**
	 * @return the comparator
	 */
	public Comparator getComparator() {
		return comparator;
	}


	
}
