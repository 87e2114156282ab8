/*
 * Listens for peak picks being added, removed and changed, and files each one into the Gamma2 of a
 * GammaTable whose key is the Long that Gamma2.getKey derives from the peak's assignment or label,
 * using the study to resolve assigned atoms. The first peak for a key creates a new Gamma2, and an
 * entry whose last peak is removed is dropped from the table. The listener registers itself on
 * each added peak, so later assignment, intensity or label changes reach propertyChange and move
 * the peak between entries. gammaTable is dereferenced once a peak has a key, so it must be set
 * first.
 */
package gov.nih.dgarrett.nmr.pre;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the Gamma2 entries of a GammaTable in step with added, removed
 * and changed peak picks.
 */
public class GammaListener extends AbstractPeakListener 
                    implements PropertyChangeListener, WithDebugLevel {
	
	/** properties gammaTable; <BR> **/
	protected GammaTable gammaTable = null;
	/** As: #setStudy() **/
	protected Study study = null;
	
	/**
	 *   This gets the DataServer from the Table, which is the real
	 * target.
	 */
	protected DataServer getTargetDataServer() {
		// Returns the table's DataServer of Gamma2 entries, or null while no table is set.
		if( null == gammaTable ) {
			return( null );
		}
		return( gammaTable.getGammas() );
	}
	
	protected void addTable( PeakPick peakPick, boolean newAssignForPPM )
	{
		if( this.debugLevel >= 30 ) {
		    System.out.println();
		    System.out.println( "GammaListener.addTable(PeakPick)" );
		    if( null != peakPick ) {
		        System.out.println( "   projectName:   " + peakPick.getProjectName() );
		        System.out.println( "   peak ID:       " + peakPick.getID()          );
	                System.out.println( "   assignment:    " + peakPick.getAssignment()  );
		        System.out.println( "   label:         " + peakPick.getLabel()  ); 
		    }
	        }
	        // Peaks without a project name are skipped, because Gamma2.addPeak needs that name to
	        // find the peak's slot.
	        if( null == peakPick || null == peakPick.getProjectName() ) {
			return;
		}
		// Registering before the key check means a peak with no usable key still reports later
		// assignment or label changes, and updateTable can then file it.
		peakPick.addPropertyChangeListener( this );
		Object key = Gamma2.getKey( peakPick, this.study );
		
		if( null == key || ! (key instanceof Long) ) {
			return;
		}
		Gamma2 gamma = gammaTable.getGamma( ((Long)key).longValue() );
		if( null == gamma ) {
			if( this.debugLevel >= 30 ) {
			    System.out.println( "   Created new gamma for key: " + key );
		        }
			gamma = new Gamma2();
			// The model is set before addPeak because addPeak throws when it is missing.
			gamma.setPreModel( this.gammaTable.getPreModel() );
			gamma.setKey( key );
			gamma.addPeak( peakPick );
			gammaTable.addGamma( gamma );
		} else {
			// The existing entry is taken out of the table while addPeak changes its peaks and
			// value, and then put back.
			gammaTable.removeGamma( gamma );
			gamma.addPeak( peakPick );
			gammaTable.addGamma( gamma );
			if( this.debugLevel >= 30 ) {
			    System.out.println( "   ReUsed gamma for key:      " + key );
		        }
		}
	}


	/**
	 *   This removes a single PeakPick. 
	 */
	protected void removeTable( PeakPick peakPick )
	{
		if( this.debugLevel >= 30 ) {
		    System.out.println( "GammaListener.removeTable(PeakPick)" );
		    // Gamma2.getKey returns null for a null peak, so this debug line runs before the null
		    // check without failing.
		    System.out.println( "  key:           " + Gamma2.getKey( peakPick, this.study ) );
                    if( null == peakPick ) {
		      System.out.println( "  peakPick:      null" );
                    } else {
		      System.out.println( "  projectName:   " + peakPick.getProjectName() );
                      System.out.println( "   peak ID:      " + peakPick.getID()          );
		    }
                }
		if( null == peakPick ) {
			return;
		}
		peakPick.removePropertyChangeListener( this );
		
		Object key = Gamma2.getKey( peakPick, this.study );
		if( null == key || ! (key instanceof Long) ) {
			return;
		}
		Gamma2 gamma = gammaTable.getGamma( ((Long)key).longValue() );
		if( null != gamma ) {
		   gamma.removePeak( peakPick );
 		   // An entry with no peaks left is dropped from the table.
 		   if( 0 == gamma.getPeaksCount() ) {
  		       gammaTable.removeGamma( gamma );
		   }
		}
	}


	
	protected void updateTable( 
            PeakPick peakPick,
            Object   oldValue ) 
	{
		if( this.debugLevel >= 30 ) {
		    System.out.println();
		    System.out.println( "GammaListener.updateTable(PeakPick,Object)" );
                    if( null == peakPick ) {
		      System.out.println( "   peakPick:      null" );
                    } else {
		      System.out.println( "   projectName:   " + peakPick.getProjectName() );
		      System.out.println( "   peak ID:       " + peakPick.getID()          );
		    }
                }
		if( null == peakPick ) {
			return;
		}
		// The changed property's old value gives the key the peak was filed under: a Table for an
		// assignment change and a String for a label change. Any other old value, such as an
		// intensity, leaves oldKey null, so nothing is removed.
		Object oldKey = null;
		if( oldValue instanceof Table ) {
			oldKey = Gamma2.getKey( (Table)oldValue, this. study );
		} else if( oldValue instanceof String ) {
			oldKey = Gamma2.getKey( (String)oldValue, this.study );
		}
                // addTable registers the listener again, so it is taken off here first.
                peakPick.removePropertyChangeListener( this );
		if( this.debugLevel >= 30 ) {
		      System.out.println( "   oldKey is a: " + ObjectFactory.className( oldKey ) );
		      System.out.println( "   oldKey is:   " + oldKey );
                }	
		
		// Example: a label changed from ":12" to ":15" gives oldKey 12, removes the peak from
		// entry 12 (dropping that entry if it is now empty), and addTable then files the peak
		// under 15.
		if( null != oldKey && oldKey instanceof Long ) {
		    Gamma2 gamma = gammaTable.getGamma( ((Long)oldKey).longValue() );
		    if( null != gamma ) {
		      gamma.removePeak( peakPick );
                      if( 0 == gamma.getPeaksCount() ) {
                          gammaTable.removeGamma( gamma );
		      }
		    }
		}
		// Files the peak again under its current key; after an intensity change it lands in the
		// same slot, and addPeak recomputes the value.
		addTable( peakPick );
		if( this.debugLevel >= 30 ) {
		    System.out.println();
		    System.out.println( "GammaListener.updateTable(PeakPick,Table)" );
		    System.out.println( "   After gamma.removePeak and addTable" );
                }
	}


	/**
	 * Only PeakPick sources with an assignment, intensity or label change go to updateTable; every
	 * other event goes to the superclass.
	 */
	public void propertyChange( PropertyChangeEvent propEvent ) {
            Object sourceObj = propEvent.getSource();
            String propName  = propEvent.getPropertyName();
	    Object oldValue  = propEvent.getOldValue();
	    propEvent.getNewValue();
            if( this.debugLevel >= 30 ) {
	      System.out.println( "GammaListener.propertyChange: propName " + propName );
	      System.out.println( "   sourceObj "   + sourceObj.getClass().getName() );
	      System.out.println( "   oldValue is a " + ObjectFactory.className( oldValue ) );
	      System.out.println( "   oldValue is "   + oldValue );
            }
	    
	    if(    (sourceObj instanceof PeakPick)
		&& ( propName.equals( "assignment" )
		     || propName.equals( "intensity" )
		     || propName.equals( "label" ) ) )
	    {
		updateTable( (PeakPick)sourceObj, oldValue );
	    } else {
		super.propertyChange( propEvent );
	    }
	}
	
	/**
	 *   setGammaTable takes the table of Gammas, and returns nothing.
	 */
	public void setGammaTable( GammaTable value ) {
		this.gammaTable = value;        
        }
	
	/**
	 *   getGammaTable does not take anything, 
	 * and returns the current gammaTable.
	 */
	public GammaTable getGammaTable() {
		return( this.gammaTable );        
        }
	
	/**
	 *   setStudy() takes a Study and returns nothing.
	 */
	public void setStudy( Study value ) {
		this.study = value;        
        }
	
	/**
	 *   getStudy() does not take anything
	 * and returns the current study.
	 */
	public Study getStudy() {
		return( this.study );        
        }

}
