/*
 * Base class for models that turn an array of peak picks, one per project position, into a value,
 * its propagated error, and dia and para rates with their errors; subclasses supply those six
 * calculations. It also holds the settings those calculations share: the delta times with their
 * cached inverses, per-position error estimates, and the map from project name to array position,
 * with positions bounded by dataSize. dataSize starts at -1, so no position can be mapped until a
 * subclass sets it.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractModel {
  
     /** Flags if deltaTimes are same. **/
     protected boolean sameDeltaTime = true;
     /** dt(s) between diamagnetic datapoints. **/
     protected double diaDeltaTime = Double.NaN;
     /** dt(s) between paramagnetic datapoints. **/
     protected double paraDeltaTime = Double.NaN;
     
     /**
      * Cached 1/deltaTime values. The setters update them only when the inverse is finite, so a
      * zero or NaN time leaves the earlier value in place.
      */
     protected double invDiaDeltaT = Double.NaN;
     protected double invParaDeltaT = Double.NaN;
     
     /**
      * One error estimate per project position, indexed the same way as the peak arrays.
      */
     protected double errorEstimate[] = null;

     // projectName -> position of that project's peak in the peak arrays
     protected HashMap<String, Integer> projectMap = new HashMap<String, Integer>();
     /**
      * Length of the peak arrays and the exclusive upper bound on mapped positions; at -1 every
      * position is rejected.
      */
     protected int dataSize = -1;
     
     /** property comment; <BR> **/
     protected String comment = null;


     public abstract double calculateValue( PeakPick peakPicks[] );
     
     public abstract double calculateDiaRate( PeakPick peakPicks[] );
     public abstract double calculateDiaRateError( PeakPick peakPicks[] );
     public abstract double calculateParaRate( PeakPick peakPicks[] );
     public abstract double calculateParaRateError( PeakPick peakPicks[] );
     
     public abstract double propogateError( PeakPick peakPicks[] );
     
     /**
      * Shared squaring helper for the error calculations in subclasses.
      */
     protected double sqr( double value ) {
         return( value * value );
     }
     
     /**
      * Reports the class name and diaDeltaTime, printing "Undefined" while it is NaN; the other
      * settings are not shown.
      */
     public String toString() {
          StringBuilder sBuff = new StringBuilder(
                  this.getClass().getName() + ":\n" );
          sBuff.append("   diaDeltaTime(S): " );
          if( Double.isNaN(this.diaDeltaTime) ) {
              sBuff.append( "Undefined" );
          } else {
              sBuff.append( Double.toString(this.diaDeltaTime) );
          }
          sBuff.append( "\n" );
          return( sBuff.toString() );
      }
      
          /**
           * Compares sameDeltaTime, both delta times, the error estimates slot by slot, and the
           * project map; comment, dataSize and the cached inverses are not compared.
           */
          public boolean equals( AbstractModel other ) {
            if( this == other ) {
                return( true );
            }
            if( null == other 
                || this.sameDeltaTime != other.sameDeltaTime
                || this.projectMap.size() != other.projectMap.size()
                || (   (null == this.errorEstimate &&   null != other.errorEstimate)
                    || (null != this.errorEstimate && null == other.errorEstimate) )
                || (   null != this.errorEstimate
                    && this.errorEstimate.length != other.errorEstimate.length ) ) 
            {
                return( false );
            }
            if(    0 != Double.compare( this.diaDeltaTime  , other.diaDeltaTime ) 
                || 0 != Double.compare( this.paraDeltaTime , other.paraDeltaTime ) ) 
            {
                return( false );
            }
            if( null != this.errorEstimate && null != other.errorEstimate ) {
                for( int i=0; i<this.errorEstimate.length; i++ ) {
                    // Double.compareTo treats NaN as equal to NaN but 0.0 as different from -0.0.
                    if( 0 != Double.valueOf( this.errorEstimate[i] )
                             .compareTo( Double.valueOf( other.errorEstimate[i] ) ) )
                    {
                        return( false );
                    }
                }
            }
            
            // The map sizes already match, so finding each of this map's names at the same
            // position in other shows the two maps are equal.
            String projectKeys[] = this.projectMap.keySet().toArray( new String[0] );
            for( int i=0; i<projectKeys.length; i++ ) {
                if( ! other.projectMap.containsKey( projectKeys[i] ) ) {
                  return( false );
                }
                Integer aPos = this.projectMap.get( projectKeys[i] );
                Integer bPos = other.projectMap.get( projectKeys[i] );
                if( null == aPos || null == bPos || ! aPos.equals( bPos ) ) {
                  return( false );
                }
          }
            return( true );
      }

	public void setSameDeltaTime( boolean value )  {
		this.sameDeltaTime = value;
	}

	public boolean isSameDeltaTime()  {
		return( this.sameDeltaTime );
	}

	public void setDiaDeltaTime( double value )  {
		this.diaDeltaTime = value;
		
		// Example: 0.5 caches an inverse of 2.0, while 0 gives an infinite 1/0, so the cached
		// inverse keeps its previous value.
		if( ! Double.isNaN(this.diaDeltaTime)  
		     && ! Double.isInfinite( 1/this.diaDeltaTime ) )
		{
                    this.invDiaDeltaT = 1/this.diaDeltaTime;
                }
	}

	public double getDiaDeltaTime()  {
		return( this.diaDeltaTime );
	}

	public void setParaDeltaTime( double value )  {
		this.paraDeltaTime = value;
		
		if( ! Double.isNaN( this.paraDeltaTime ) 
		     && ! Double.isInfinite( 1/this.paraDeltaTime ) )
		{
                    this.invParaDeltaT = 1/this.paraDeltaTime;
                }
	}

	public double getParaDeltaTime()  {
		return( this.paraDeltaTime );
	}

	public int getDataSize()  {
		return( this.dataSize );
	}

        public void putProjectMap( String key, int value  ) {
                if( null == key ) {
                   throw new NullPointerException( "key can not be null" );
                }
                // Positions must lie in 0 to dataSize-1; with dataSize 4, 4 throws
                // IndexOutOfBoundsException.
                if( value < 0 || value >= this.dataSize ) {
                  throw new IndexOutOfBoundsException(
                               "value must be >= 0 and < " + this.dataSize );
                }
                this.putProjectMap( key, Integer.valueOf( value ) );        
        }

        public void putProjectMap( String key, Integer value ) {
                if( null == key ) {
                   throw new NullPointerException( "key can not be null" );
                }
                if( null == value ) {
                   throw new NullPointerException( "value can not be null" );
                }
                if( value < 0 || value >= this.dataSize ) {
                  throw new IndexOutOfBoundsException(
                               "value must be >= 0 and < " + this.dataSize );
                }
                this.projectMap.put( key, value );
        }

	/**
	 * Throws StringIndexOutOfBoundsException for a name that was never mapped, which
	 * Gamma2.addPeak passes on to its caller.
	 */
	public int getProjectMap( String key )  {
            if( null == key ) {
               throw new NullPointerException( "key can not be null" );
            }
            if( ! this.projectMap.containsKey( key ) ) {
               throw new StringIndexOutOfBoundsException( 
                       "projectName not defined: " + key );
            }
            return( this.projectMap.get(key).intValue() );
        }


	/**
	 * Returns names indexed by position, of length dataSize, with null where no project is mapped.
	 */
	public String[] getProjects()  {
		String projects[] = new String[ this.dataSize ];
                for( int i=0; i < this.dataSize; i++ ) {
                	projects[i] = null;
                }
                Iterator<String> iter = this.projectMap.keySet().iterator();
                while( iter.hasNext() ) {
                	String projectName = iter.next();
                	// If two names share a position, the one the HashMap iterates last wins.
                	projects[ this.projectMap.get(projectName) ] = projectName;
                }
		return( projects );
	}


	public void setErrorEstimate( double value[] )  {
		if( null == value ) {
		  this.errorEstimate = null;
		  return;
		}
		// The array is stored as a copy, so later changes to the caller's array do not reach the
		// model.
		this.errorEstimate = value.clone();
	}

	/**
	 * Allocates a dataSize-long array on first use, with unset slots left at 0.0.
	 */
	public void setErrorEstimate( int i, double value )  {
		if( null == this.errorEstimate ) {
		  this.errorEstimate = new double[ this.dataSize ];
		}
		this.errorEstimate[i] = value;
	}

	public double[] getErrorEstimate()  {
		return( this.errorEstimate );
	}
	
	/**
	 * Throws NullPointerException while no estimates are set, and ArrayIndexOutOfBoundsException
	 * for an index outside the array.
	 */
	public double getErrorEstimate( int i ) {
		return( this.errorEstimate[i] );
	}
        
	public void setComment( String value )  {
		this.comment = value;
	}

	public String getComment()  {
		return( this.comment );
	}
        
	
}
