/*
 * Keeps a ProfileTable in step with picked peaks. Each peak is filed into the ProfilePeaks profile
 * for its key, at the position its project holds in the table's series model. Keys come from
 * ProfilePeaks.getKey with the current study: an assignment's key, else a leading residue number
 * in the label as a Long, else "@" and the peak ID. Each peak with a project name passed to
 * addTable gets this object as a property listener. A change to its assignment, intensity or label
 * then removes it under the key its old values gave and files it again under its current key.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ProfileListener extends AbstractPeakListener
                               implements PropertyChangeListener, WithDebugLevel {

protected ProfileTable profileTable = null ;
/**
 * Passed to every ProfilePeaks.getKey call here, so changing it between adding and removing a peak
 * can give the two calls different keys.
 */
protected Study study = null ;




/********************************************************
*
*  Returns the DataServer of the profileTable,
*  or null if there is no profileTable
*********************************************************/
@Override
protected DataServer getTargetDataServer() {
    if ( null == profileTable ) { return null ; }
    return profileTable.getDataServer() ;
    }

/**
 * addTable creates profiles only through this method, so overriding it changes the ProfilePeaks
 * type placed in the table.
 */
protected ProfilePeaks newProfilePeaks() {
    return new ProfilePeaks() ;
    }

@Override
protected void addTable( PeakPick peakPick, boolean newAssignForPPM ) {
    if ( debugLevel >= 30 ) {
        System.out.println() ;
        System.out.println( "ProfileListener.addTable(PeakPick)") ;
        if ( null != peakPick ) {
            System.out.println( "   projectName:   " + peakPick.getProjectName() ) ;
            System.out.println( "   peak ID:       " + peakPick.getID() ) ;
            System.out.println( "   assignment:    " + peakPick.getAssignment() ) ;
            System.out.println( "   label:         " + peakPick.getLabel() ) ;
            }
        }
    // A peak with no project name cannot be placed in a profile, so it is skipped and not listened
    // to.
    if ( null == peakPick
            || null == peakPick.getProjectName() ) { return ; }
    // Listening starts before the key check, so a peak whose key is rejected below still reports
    // its changes to propertyChange.
    peakPick.addPropertyChangeListener( this ) ;
    Object key = ProfilePeaks.getKey( peakPick, study ) ;
    // The label and ID rules give Long or String keys, such as 45 for a label "A45N", or "@7" for
    // peak 7 with no assignment key and no leading number. Keys of any other type are not filed.
    if ( null == key
           || ! (key instanceof Long  || key instanceof String) ) { return ; }
    /********************************************
    *                    See if the profilePeaks already exist.
    *                    If peaks exist, add this one.
    *                    If does not exist, then create a new one...
    *********************************************/
    boolean elementAdded = profileTable.addElement( key, peakPick ) ;
    // A false result from profileTable.addElement leads to the lookup below. It creates a profile
    // when none exists for the key, and otherwise adds the peak to the profile found.
    if ( elementAdded) {
        if ( debugLevel >= 30 ) {
            System.out.println( "   ReUsed profile for key:      " + key ) ;
            System.out.println( "   Called profileTable.addElement()") ;
            System.out.println( "   key is a:      " + key.getClass().getName()) ;
            }
    } else {
        ProfilePeaks profile = profileTable.getData( key ) ;
        if ( null == profile ) {
            if ( debugLevel >= 30 ) {
                System.out.println( "   Created new profile for key: " + key ) ;
                System.out.println( "   Added profile to table:      " + profileTable.getName() ) ;
                }
            profile = newProfilePeaks() ;
            // The model must be set before addPeak, which throws NullPointerException without it
            // and uses its project map and data size to place the peak.
            profile.setDataModel( profileTable.getSeriesModel()) ;
            profile.setKey( key ) ;
            profile.addPeak( peakPick ) ;
            // The profile reaches the table only after its key and first peak are set.
            profileTable.addValue( profile ) ;
        } else {
            profile.addPeak( peakPick ) ;
            if ( debugLevel >= 30 ) {
                System.out.println( "   ReUsed profile for key:      " + key ) ;
                System.out.println( "   Called profile.addPeak()") ;
                System.out.println( "   key is a:      " + key.getClass().getName()) ;
                }
            }
        }
    } // end addTable()



@Override
protected void removeTable( PeakPick peakPick ) {
    if ( debugLevel >= 30 ) {
        System.out.println( "ProfileListener.removeTable(PeakPick)") ;
        System.out.println( "  key:           "+ ProfilePeaks.getKey(peakPick,study) ) ;
        if ( null == peakPick ) {
            System.out.println( "  peakPick:      null") ;
        } else {
            System.out.println( "  projectName:   " + peakPick.getProjectName() ) ;
            System.out.println( "   peak ID:      " + peakPick.getID() ) ;
            }
        }
    if ( null == peakPick ) { return ; }
    // Listening stops even when the key is then rejected.
    peakPick.removePropertyChangeListener( this ) ;
    Object key = ProfilePeaks.getKey( peakPick, study ) ;
    if ( null == key
           || ! (key instanceof Long  || key instanceof String) ) { return ; }
    // profileTable must already be set, as in addTable; neither path checks it for null.
    profileTable.removeElement( key, peakPick ) ;
    } // end removeTable




/********************************************************
*   The SeriesModel is being used as the "DataModel"
*   and the elements of each profile has the same
*   ordered position as the elements in the SeriesModel
***********************************************************/
protected void updateTable( PeakPick peakPick, String propName, Object oldValue ) {
    if ( debugLevel >= 30 ) {
        System.out.println() ;
        System.out.println( "ProfileListener.updateTable(PeakPick,String,Object)") ;
        if ( null == peakPick ) {
            System.out.println( "   peakPick:      null") ;
        } else {
            System.out.println( "   projectName:   " + peakPick.getProjectName() ) ;
            System.out.println( "   peak ID:       " + peakPick.getID() ) ;
            }
        }
    if ( null == peakPick ) { return ; }
    /********************************************
    *  Determine the oldKey by the rule that filed the peak,
    *  with the changed property at its old value
    ********************************************/
    Table oldAssignment = peakPick.getAssignment() ;
    // Start from the peak's current values and put back only the property that changed, so the old
    // key is the one the peak was filed under. For a label change from "A45" to "A46" with no
    // assignment key, oldLabel is "A45" and oldKey is 45. An intensity change swaps nothing, so
    // the peak is removed and filed again under the same key.
    String oldLabel = peakPick.getLabel() ;
    if ( propName.equals( "assignment") ) {
        oldAssignment = (Table)oldValue ;
    } else if ( propName.equals( "label") ) {
        oldLabel = (String)oldValue ;
        }
    Object oldKey = ProfilePeaks.getKey( peakPick, oldAssignment, oldLabel, study ) ;
    // addTable below adds this listener again, so it is removed first.
    peakPick.removePropertyChangeListener( this ) ;
    if ( debugLevel >= 30 ) {
        System.out.println( "   oldKey is a: " + ObjectFactory.className(oldKey) ) ;
        System.out.println( "   oldKey is:   " + oldKey ) ;
        }
    if ( null != oldKey
           &&  (oldKey instanceof Long  || oldKey instanceof String) ) {
        // The table removes the profile once it has no more peaks, and tells its views of the
        // change, as for a peak removed from the experiment.
        profileTable.removeElement( oldKey, peakPick ) ;
        }
    // Files the peak again under the key its current values give.
    addTable( peakPick ) ;
    if ( debugLevel >= 30 ) {
        System.out.println() ;
        System.out.println( "ProfileListener.updateTable(PeakPick,Table)") ;
        System.out.println( "   After profile.removePeak and addTable") ;
        }
    } // end updateTable



@Override
public void propertyChange( PropertyChangeEvent propEvent ) {
    Object sourceObj = propEvent.getSource() ;
    String propName = propEvent.getPropertyName() ;
    Object oldValue = propEvent.getOldValue() ;
    propEvent.getNewValue() ;
    if ( debugLevel >= 30 ) {
        System.out.println( "ProfileListener.propertyChange: propName " + propName ) ;
        System.out.println( "   sourceObj " + sourceObj.getClass().getName()) ;
        System.out.println( "   oldValue is a " + ObjectFactory.className( oldValue )) ;
        System.out.println( "   oldValue is " + oldValue ) ;
        }
    // Only these three PeakPick properties lead to refiling; any other event goes to
    // AbstractPeakListener's handler.
    if ( sourceObj instanceof PeakPick
            && ( propName.equals( "assignment")
                || propName.equals( "intensity")
                || propName.equals( "label"))) {
        updateTable( (PeakPick)sourceObj, propName, oldValue ) ;
    } else {
        super.propertyChange( propEvent ) ;
        }
  }



public void setProfileTable( ProfileTable value) {
    profileTable = value ;
    }
public ProfileTable getProfileTable ( ) {
    return profileTable ;
    }

public void setStudy ( Study value ) { study = value ; }
public Study getStudy ( ) {  return study ; }




}
