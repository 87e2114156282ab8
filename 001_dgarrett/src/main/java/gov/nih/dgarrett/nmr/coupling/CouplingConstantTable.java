/*
 * Wraps a DataServer of CouplingConstant objects as a lookup table keyed by long coupling keys,
 * with add, remove and single-result lookup. Each lookup sets the key on one shared MapKeySelector
 * and asks the server for matching elements; more than one match for a key is treated as an error.
 * The table also carries the coupling model given to new couplings, a name and a study. It can
 * print its contents with one intensity column per model data point.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

/**
 * Defines a Coupling Constant lookup & aggregation Table   
 *
 */
public class CouplingConstantTable 
{ 
	/**
	 * Must be set before add, remove or lookup calls, which use it without a null check;
	 * printTable needs it only for the data rows.
	 */
	protected DataServer            couplingServer = null;
	/**
	 * Reused for every lookup, with each call overwriting its key.
	 */
	protected MapKeySelector        keySelector    = new MapKeySelector();
	protected AbstractCouplingModel couplingModel  = null;
	protected long                  sampleID       = Integer.MIN_VALUE;
	protected String                name      = null;
	protected Study study     = null;

	public CouplingConstantTable()
	{
	}
	
	/**
	 * Print the table contents to standard output.
	 */
	public void printTable()
	{
		String intensFrmt = "I(%1d)";
		
		// Without a coupling model, the header shows an empty experiment type and six intensity
		// columns, I(1) through I(6).
		String expType = ( null == couplingModel)?"":couplingModel.getExpType();
		System.out.println("# "+expType+" CouplingConstant Table for : "+name);
		
		
		System.out.print("# Key   I(eq)  CouplingConstant    Error   ");		
		int size = (null == couplingModel)?6:couplingModel.getDataSize();
		for ( int i = 0 ; i < size ; i++ )		
		{
			String intensBuff = String.format( intensFrmt , i+1 );
			System.out.printf( "%8s" , intensBuff );		
		}
		System.out.println("");
		
		if ( null == couplingServer ) return;
		
		
		PeakPick[] peaks = null;		
		Iterator iter = couplingServer.iterator();
		while ( iter.hasNext() )
		{
			CouplingConstant coupling = (CouplingConstant) iter.next();
			Object key = coupling.getKey();
			peaks = coupling.getPeaks();
			System.out.printf("  %5s %7.4f %7.5f  ", 
					key.toString(), 
					Double.valueOf(coupling.getValue()),
					Double.valueOf(coupling.getErrorEstimate())
				);
			// Prints one intensity per stored peak, so the row width follows the peak array rather
			// than the header; an empty slot prints as NaN.
			for ( int i = 0 ; null != peaks && i < peaks.length ; i++ )
			{
				double intens = ( null == peaks[i] ) ? Double.NaN : peaks[i].getIntensity();
				System.out.printf( "%8e" , intens );
				if ( i+1 < peaks.length) System.out.print(" ");
			}
			System.out.println("");
		}
		
		System.out.println("");
	}

	/**
	 * Add the {@link CouplingConstant} to the lookup table.
	 * @param value {@link CouplingConstant} to add to lookup table
	 */
	public void addCouplingConstant( CouplingConstant value )
	{
		// Null values are ignored, leaving the server unchanged.
		if ( null == value ) return;
		couplingServer.putData( value );
	}
	
	public void removeCouplingConstant( CouplingConstant value )
	{
		if ( null == value ) return;
		couplingServer.deleteData( value );
	}
	

	/**
	 * Each overload widens its key to long and delegates to getCouplingConstant(long).
	 */
	public CouplingConstant getCoupling( int key )
	{
		return getCouplingConstant( (long) key );
	}
	
	public CouplingConstant getCoupling( long key )
	{
		return getCouplingConstant( (long) key );
	}
	
	public CouplingConstant getCouplingConstant( int key )
	{
		return getCouplingConstant( (long) key );
	}

	/**
	 * Returns null when there is no result or the result is empty, and the single element when
	 * there is exactly one match. Throws IllegalStateException when the server returns two or more
	 * elements for the key.
	 */
	public CouplingConstant getCouplingConstant( long key )
	{
		keySelector.setKey( key );
		IDataElements dataElements = couplingServer.getData( keySelector );
		if ( ( null == dataElements ) || ( dataElements.size() == 0) ) return null;
		else if ( dataElements.size() == 1 )
		{
			Object[] objArray = dataElements.toArray();
			return (CouplingConstant) objArray[0];
		} else
		{
			throw new IllegalStateException("multiple matches found for couplingID "+key);
		}
	}


	/**
	 * @param value String
	 */
	public void setName(String value)  
	{
		name = value;
	}

	/**
	 * Assigned Name of vRDC Table
	 * @return String
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * @param value the couplingServer to set
	 */
	public void setCouplingServer(DataServer value) 
	{
		couplingServer = value;
	}

	/**
	 * @return the couplingServer
	 */
	public DataServer getCouplingServer() 
	{
		return couplingServer;
	}

	/**
	 * @param value the couplingModel to set
	 */
	public void setCouplingModel(AbstractCouplingModel value) 
	{
		couplingModel = value;
	}

	/**
	 * @return the couplingModel
	 */
	public AbstractCouplingModel getCouplingModel() 
	{
		return couplingModel;
	}


	public void setStudy(Study value)  
	{
		study = value;
	}

	public Study getStudy() 
	{
		return study;
	}

}
