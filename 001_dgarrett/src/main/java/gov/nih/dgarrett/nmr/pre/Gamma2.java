/*
 * Holds one entry keyed by a Long, taken from a residue ID or a peak label, together with the peak
 * picks gathered from several projects and the value and error that an AbstractModel computes from
 * them. A peak goes into the array slot that the model maps its project name to. The value and
 * error are recomputed only once every slot holds a peak, and removing or clearing peaks resets
 * both to NaN. The static getKey overloads derive a key from a peak's single-row assignment table
 * or, failing that, from its label. The model must be set before any peak is added.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class Gamma2  implements IDataElement, Comparable, Cloneable, SelfMappable {
		
	/** key: ResID for assigned amides or label long number for unassigned amides.
	 * As: #getKey() #setKey(Object) #getKey(PeakPick,Study)
	 */
	protected Object key = null;
	/**
	 * One slot per project position as mapped by preModel.getProjectMap, where a null slot means
	 * that project has no peak yet; addPeak allocates it with length preModel.getDataSize().
	 */
	protected PeakPick peaks[] = null;
	/**
	 * Stays NaN until every slot of peaks is filled, as updateValueAndErrorEstimate requires;
	 * removePeak and clearPeaks put it back to NaN.
	 */
	protected double value = Double.NaN;
	protected double errorEstimate = Double.NaN;

	/** As: #getPreModel() **/
	protected AbstractModel preModel = null;
	
	/** property comment; <BR> **/
	protected String comment = null;

	/**
	 * Builds for example "key: 12;  value: NaN;  Intens: {1.5, NaN}" followed by a newline,
	 * printing NaN for empty slots and leaving out the Intens part while peaks is null.
	 */
	public String toString() {
		StringBuilder sBuff = new StringBuilder();
		sBuff.append("key: " + this.key);
		sBuff.append(";  value: "+ this.value );
		if( null != this.peaks ) {
		   sBuff.append(";  Intens: {" );
		   for( int i=0; i<this.peaks.length; i++ ) {
		        if( null == this.peaks[i] ) { 
		            sBuff.append( "NaN" );
		        } else {
		        	sBuff.append(this.peaks[i].getIntensity() );
		        }
		        if( (i+1) < this.peaks.length ) {
		            sBuff.append( ", " );
		        }
                   }
		   sBuff.append("}" );
		}
		sBuff.append("\n" );
		return( sBuff.toString() );
	}
	
	/**
	 * Key, comment and model are matched with equals, and preModel goes through
	 * AbstractModel.equals(AbstractModel) because of its static type; peak arrays must agree in
	 * length before their slots are compared below.
	 */
	public boolean equals( Gamma2 other ) {
		if( null == other 
			|| (Gamma2.this.key == null && other.key != null)
			|| (Gamma2.this.key != null && other.key == null)
			|| (null != Gamma2.this.key   && ! Gamma2.this.key.equals( other.key ))
			|| (Gamma2.this.peaks == null && other.peaks != null)
			|| (Gamma2.this.peaks != null && other.peaks == null)
			|| (null != Gamma2.this.peaks   && Gamma2.this.peaks.length != other.peaks.length)
			|| (Gamma2.this.preModel == null && other.preModel != null)
			|| (Gamma2.this.preModel != null && other.preModel == null)
			|| (null != Gamma2.this.preModel   && ! Gamma2.this.preModel.equals( other.preModel ))
			|| (Gamma2.this.comment == null && other.comment != null)
			|| (Gamma2.this.comment != null && other.comment == null)
			|| (null != Gamma2.this.comment   && ! Gamma2.this.comment.equals( other.comment ))
			
		) {
			return( false );
		} 
		// Double.compare treats two NaN values as equal, so entries whose value is not computed
		// yet can still match.
		if(    0 != Double.compare( Gamma2.this.value, other.value )
               || 0 != Double.compare( Gamma2.this.errorEstimate, other.errorEstimate )
		) {
			return( false );
		}
		if( null == Gamma2.this.peaks ) {
			return( true );
		}
		// Slots match one by one using PeakPick.equals, and a slot that is empty on only one side
		// makes the entries differ.
		for( int i=0; i<Gamma2.this.peaks.length; i++ ) {
			if( (null != this.peaks[i] && null == other.peaks[i])
			    || (null == this.peaks[i] && null != other.peaks[i])
			)  {
				return( false );
			} else if( null != this.peaks[i] && ! this.peaks[i].equals( other.peaks[i] ) ) {
				return( false );
			}
		}
		return( true );
	}
	
	public boolean equals( Object other ) {
		if( other instanceof Gamma2 ) {
			return( this.equals( (Gamma2)other ) );
		}
		return( false );
	}
        
        public Object clone() {
          try {
             // The copy gets its own peaks array, so filling or clearing its slots leaves the
             // original alone; the PeakPick objects, key and preModel stay shared because an array
             // clone is shallow.
             Gamma2 ditto = (Gamma2)super.clone();
             // Copy(clone) the arrays.
             if( null != this.peaks ) {
                ditto.peaks = (PeakPick[])this.peaks.clone();
             }
             return( ditto );
          } catch( CloneNotSupportedException e ) {
             throw new InternalError();
          }
        }	
	
	/**
	 * Reads a key from a label and ignores study: a plain number is taken as is, otherwise the
	 * first character is dropped and the rest parsed, so "123" gives 123 and ":45" gives 45.
	 */
	public static Object getKey( 
	    String label, 
	    Study study 
	) {
		if( null == label ) {
			return( null );
		}
		// If a valid number return number directly.
		Long key = null;
		try {
			key = Long.valueOf( label );
		} catch( NumberFormatException e ) {
			key = null;
		}
		// If the label was of the form :ResID return the ResID number.
		if( null == key && 0 < label.length() ) {
	 		try {
			   key = Long.valueOf( label.substring( 1 ) );
		        } catch( NumberFormatException e ) {
		           key = null;
		        }
		}
		return( key );
	}
	
	/**
	 * Works only on a table with exactly one row, and returns the ResID of the residue that study
	 * finds for the first column holding an Atom; if no column yields one, it returns null.
	 */
	public static Object getKey( 
		Table assignTable, 
		Study study 
	) {
		if( null == study || null == assignTable || 1 != assignTable.size() ) {
			return( null );
		}
		Row assignRow = assignTable.getFirstRow();
		if( null == assignRow ) {
			return( null );
		}
		Iterator iter = assignRow.columnNames().iterator();
		while( iter.hasNext() ) {
		   String axisName = (String)iter.next();
		   Object assignObj = assignRow.get(axisName);
		   if( null == assignObj || ! (assignObj instanceof Atom) ) {
		   	continue;
                   }
		   Atom atom = (Atom)assignObj;
		   Residue res = study.getResidue( atom );
		   if( null == res ) {
			continue;
		   }
		   long resID = res.getResID();
		   // Integer.MIN_VALUE marks a residue with no ID, so that column is skipped and the next
		   // one is tried.
		   if( resID == Integer.MIN_VALUE ) {
			continue;
		   }
		   return( Long.valueOf(resID) );
		}
		return( null );
	}

	/**
	 * The assignment decides first, and the label is the fallback only when the assignment yields
	 * no key; every path returns either a Long or null.
	 */
	public static Object getKey(
	       PeakPick peakPick,
	       Study study ) 
	{
		
		if( null == peakPick ) {
			return( null );
		}
		Object key = getKey (peakPick.getAssignment(),study );
		if( null == key ) {
			key = getKey( peakPick.getLabel(), study );
		}
		return( key );
	}

	public void setKey( Object value )  {
		this.key = value;
	}

	public Object getKey()  {
		return( this.key );
	}

	public double getValue()  {
		return( this.value );
	}

	/**
	 * Each rate getter passes the raw peaks array, which may be null or have empty slots, straight
	 * to the model, and returns NaN while there is no model.
	 */
	public double getDiaRate()  {
		if( null == preModel ) {
			 return( Double.NaN );
		} else {
		   return( this.preModel.calculateDiaRate( this.peaks ) );
		}
	}

	public double getDiaRateError()  {
		if( null == preModel ) {
			return( Double.NaN );
		} else {
		   return( this.preModel.calculateDiaRateError( this.peaks ) );
		}
	}

	public double getParaRate()  {
		if( null == preModel ) {
			return( Double.NaN );
		} else {
		   return( this.preModel.calculateParaRate( this.peaks ) );
		}
	}

	public double getParaRateError()  {
		if( null == preModel ) {
			return( Double.NaN );
		} else {
		   return( this.preModel.calculateParaRateError( this.peaks ) );
		}
	}



	public double getErrorEstimate()  {
		return( this.errorEstimate );
	}

	public void setComment( String value )  {
		this.comment = value;
	}

	public String getComment()  {
		return( this.comment );
	}


	/**
	 * Changing the model drops any peaks already held, since their slots were laid out by the old
	 * model's project map; value and errorEstimate are not reset.
	 */
	public void setPreModel( AbstractModel value )  {
		this.preModel = value;
		if( null != this.peaks && null != this.preModel ) {
		    this.peaks = null;
		}
	}

	public AbstractModel getPreModel()  {
		return( this.preModel );
	}




    /**
     * Example: with a data size of 4 and three peaks added, the values stay as they were until the
     * fourth slot is filled, and then both are computed from the full array.
     */
    protected void updateValueAndErrorEstimate() {
	   if( null != this.preModel && null != this.peaks ) {
	     boolean peaksAllSet = true;
	     for( int i=0; (peaksAllSet && i<this.peaks.length); i++ ) {
		 if( null == this.peaks[i] ) {
  		     peaksAllSet = false;
		 }
              }
	      if( peaksAllSet ) {
	   	 this.value = this.preModel.calculateValue( this.peaks );
		 this.errorEstimate = this.preModel.propogateError( this.peaks );
              }
	   }
    }
    
    public int getPeaksCount() {
    	if( null == this.peaks ) {
    		return( 0 );
    	}
    	int count = 0;
	for( int i=0; i<this.peaks.length; i++ ) {
	  if( null != this.peaks[i] ) {
	    count++;
	  }
        }
        return( count );
    }
    
	/**
	 * Null peaks are ignored. A second peak from the same project overwrites the first in its
	 * slot.
	 */
	public void addPeak( PeakPick value )  {
	    if( null == value ) {
	    	return;
	    }
	    if( null == this.preModel ) {
	    	throw new NullPointerException( "preModel can not be null" );
	    }
	    // An unknown project name makes getProjectMap throw StringIndexOutOfBoundsException before
	    // any array is allocated.
	    int pos = this.preModel.getProjectMap( value.getProjectName() );
	    if( null == this.peaks ) {
		this.peaks = new PeakPick[ this.preModel.getDataSize() ];
	    }
	    this.peaks[ pos ] = value;
	    this.updateValueAndErrorEstimate();
	}

	/**
	 * An index outside the array, or an array not yet allocated, yields null instead of an
	 * exception; GammaTable.printTable relies on this for slots 0 to 3.
	 */
	public PeakPick getPeaks( int i )  {
            if( null == this.peaks || (i<0) || (i >= this.peaks.length) ) {
              return( null );
            }
            return( this.peaks[i] );
	}

	public PeakPick[] getPeaks()  {
		return( this.peaks );
	}


	/**
	 * Clears whatever peak sits in the slot for this peak's project name, and resets value and
	 * error because the array is now incomplete.
	 */
	public void removePeak( PeakPick value )  {
		if( null == value || null == this.peaks || null == this.preModel ) {
			return;
		}
		int pos = this.preModel.getProjectMap( value.getProjectName() ) ;
		this.peaks[ pos ] = null;
		this.value = Double.NaN;
		this.errorEstimate = Double.NaN;
	}

	/**
	 * Keeps the array and its length, so later addPeak calls reuse the same slots.
	 */
	public void clearPeaks()  {
		if( null == this.peaks ) {
			return;
		}
		for( int i=0; i < this.peaks.length; i++ ) {
			this.peaks[ i ] = null;
		}
		this.value = Double.NaN;
		this.errorEstimate = Double.NaN;
	}

  /**
   * A Comparable key alone decides the order, even when it reports a tie. Only for other keys do
   * value, then errorEstimate, then comment break ties.
   */
  public int compareTo( Gamma2 other ) {
        if( this.key instanceof Comparable ) {
               return( ((Comparable)this.key).compareTo(other.key) );
        }
        int cmpr = Double.compare( this.value, other.value );
	if( cmpr != 0 ) {
		return( cmpr );
	}
        cmpr = Double.compare( this.errorEstimate, other.errorEstimate );
	if( cmpr != 0 ) {
		return( cmpr );
	}
        // Entries with a comment sort before those without one, and two missing comments count as
        // equal.
        if( null != this.comment && null != other.comment ) {
           cmpr = this.comment.compareTo( other.comment );
	   if( cmpr != 0 ) {
		return( cmpr );
	   }
        } else if( null != this.comment && null == other.comment ) {
        	return( -1 );
        } else if( null == this.comment && null != other.comment ) {
        	return( 1 );
        }
	return( 0 );
  }

  public int compareTo( Object other ) {
        return( this.compareTo( (Gamma2)other ) );
  }
	
}
