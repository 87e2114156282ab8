package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

/**
 * Holds Gamma2 entries in a DataServer, looked up by their Long key. gammas must be set before
 * adding, removing or looking up entries.
 */
public class GammaTable {
	
	/** properties gammas; <BR> **/
	protected DataServer gammas = null;
	protected MapKeySelector keySelector = new MapKeySelector();
	
	/** As: #getPreModel() **/
	protected AbstractModel preModel = null;
        protected long sampleID = Integer.MIN_VALUE;

	
	/**  property name;
	 */
	protected String name = null;
	/** properties study; <BR> **/
	protected Study study = null;


	/**
	 * The columns assume positions 0 and 1 are diamagnetic and 2 and 3 paramagnetic. Missing peaks
	 * print NaN.
	 */
	public void printTable() {
		System.out.println( "# Gamma2 Table for : " + this.name );
		System.out.println( "# Key   Value    Sigma   Dia(0)  Dia(dT)   Para(0) Para(dT) " );
		if( null == this.gammas ) {
			return;
		}
		Iterator iter = this.gammas.iterator();
		while( iter.hasNext() ) {
			Gamma2 gamma = (Gamma2)iter.next();
			Object key = gamma.getKey();
			PeakPick   d0 = gamma.getPeaks( 0 );
			PeakPick   d1 = gamma.getPeaks( 1 );
			PeakPick   p0 = gamma.getPeaks( 2 );
			PeakPick   p1 = gamma.getPeaks( 3 );
			
			System.out.printf( "  %5s %7.4f %7.5f  %11.4e %11.4e %11.4e %11.4e",
			   key.toString(),
			   gamma.getValue(),
			   gamma.getErrorEstimate(),
			   (null == d0 ? Double.NaN :  d0.getIntensity()),
			   (null == d1 ? Double.NaN :  d1.getIntensity()),
			   (null == p0 ? Double.NaN :  p0.getIntensity()),
			   (null == p1 ? Double.NaN :  p1.getIntensity())
			);
			System.out.println();
		}
		System.out.println();
        }
	
	/**
	 * Null is ignored.
	 */
	public void addGamma( Gamma2 value ) {
		if( null == value ){
			return;
		}
		this.gammas.putData( value );
	}
	
	public void removeGamma( Gamma2 value ) {
		if( null == value ){
			return;
		}
		this.gammas.deleteData( value );
	}
	
	/**
	 * An int ResID is widened, so getGamma(7) and getGamma(7L) find the same entry.
	 */
	public Gamma2 getGamma( int ResID ) {
		return( this.getGamma( (long)ResID ) );
	}
	
	/**
	 * No match gives null. More than one match throws IllegalStateException, so each key must be
	 * added at most once.
	 */
	public Gamma2 getGamma( long key ) {
		// keySelector is a single shared instance, reset on every call.
		this.keySelector.setKey( key );
		IDataElements dataElements = this.gammas.getData( keySelector );
		if( null == dataElements || dataElements.size() == 0 ) {
			return( null );
		} else if( dataElements.size() != 1 ) {
			throw new IllegalStateException( 
			          "multiple matches found for gammaID " + key );
		}
		
		// This had better be the only one!!
		Object[] objArray = dataElements.toArray();
		return( (Gamma2)objArray[ 0 ] );
	}

	/**
	 *   name sets the name field, with the given String, and returns nothing.
	 */
	public void setName( String value ) {
		this.name = value;
	}
	
	/**
	 *   name returns the name field, and does not take anything.
	 */
	public String getName() {
		return( this.name );
	}
	
	
	/**
	 *   setGammas takes a DataServer, and returns nothing.
	 */
	public void setGammas( DataServer value ) {
		this.gammas = value;        
        }
	
	/**
	 *   getGammas does not take anything, and returns the DataServer.
	 */
	public DataServer getGammas() {
		return( this.gammas );        
        }
	
	/**
	 *   setPreModel takes an AbstractModel and returns nothing.
	 */
	public void setPreModel( AbstractModel value ) {
		this.preModel = value;        
        }
	
	/**
	 *   getPreModel does not take anything, and returns the current preModel.
	 */
	public AbstractModel getPreModel() {
		return( this.preModel );        
        }

	
	public void setStudy( Study value ) {
		this.study = value;        
        }
	
	public Study getStudy() {
		return( this.study );        
        }
	
}
