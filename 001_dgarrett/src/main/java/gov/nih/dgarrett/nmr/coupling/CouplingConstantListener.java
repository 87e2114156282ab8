/*
 * Keeps a CouplingConstantTable in step with peak picks. Each peak that is added, removed or
 * edited is mapped through CouplingConstant.getKey, using the study, to a Long key, and is
 * attached to or detached from the CouplingConstant stored under that key. The listener registers
 * itself on each peak it adds, so later property changes on that peak come back through
 * propertyChange. Edits to assignment, intensity or label move the peak from the coupling of its
 * old key to the coupling of its new one; every other event goes to the superclass.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CouplingConstantListener
extends AbstractPeakListener 
implements PropertyChangeListener,
		WithDebugLevel 
{
	/**
	 * Receives all coupling updates and supplies the data server returned by getTargetDataServer;
	 * it must be set before any peak arrives, because the add and remove paths use it without a
	 * null check.
	 */
	protected CouplingConstantTable couplingTable = null;
	protected Study study = null;
	
	/**
	 * Returns null until a coupling table is set.
	 */
	@Override
	protected DataServer getTargetDataServer()
	{
		if ( null == couplingTable ) return null;
		return couplingTable.getCouplingServer();
	}

	
	/**
	 * Finds the coupling whose key matches the peak and adds the peak to it, creating a new
	 * coupling with the table's model when none exists yet; the newAssignForPPM flag is not read
	 * here.
	 */
	@Override
	protected void addTable(PeakPick peakPick, boolean newAssignForPPM )
	{
		if ( debugLevel >= 30 )
		{
			System.out.println();
			System.out.println("CouplingConstantListener.addTable(PeakPick)");
			if ( null != peakPick )
			{
				System.out.println("   projectName:   "+peakPick.getProjectName() );
				System.out.println("   peak ID:       "+peakPick.getID ()         );
				System.out.println("   assignment:    "+peakPick.getAssignment()  );
				System.out.println("   label:         "+peakPick.getLabel     ()  );
			}

		}
		if ( null == peakPick ) return;
		// Peaks without a project name are skipped and are not listened to.
		if ( null == peakPick.getProjectName() ) return;

		// Registered before the key checks, so a peak whose key is null or not a Long is still
		// listened to and can join a coupling after a later edit.
		peakPick.addPropertyChangeListener( this );
		Object key = CouplingConstant.getKey( peakPick , study );
		if ( null == key ) return;
		if ( ! (key instanceof Long )) return;
		
		CouplingConstant coupling = couplingTable.getCouplingConstant( ((Long) key).longValue() );
		if ( null == coupling )
		{
			if ( debugLevel >= 30 )
			{
				System.out.println("   Created new coupling for key: "+key );
			}
			coupling = new CouplingConstant();
			coupling.setCouplingModel( couplingTable.getCouplingModel() );
			coupling.setKey( key );
			coupling.addPeak( peakPick );
			couplingTable.addCouplingConstant( coupling );
		} else
		{
			// The stored coupling is taken out of the server before its peak list changes and put
			// back afterwards, so the server holds it again in its updated form.
			couplingTable.removeCouplingConstant( coupling );
			coupling.addPeak( peakPick );
			couplingTable.addCouplingConstant( coupling );
			if ( debugLevel >= 30 )
			{
				System.out.println("   ReUsed coupling for key:      "+key );
			}
		}
		return;
	}
	
	/**
	 * Stops listening to the peak and detaches it from the coupling of its current key; a coupling
	 * left with no peaks is dropped from the table.
	 */
	@Override
	protected void removeTable(PeakPick peakPick)
	{
		if ( debugLevel >= 30 )
		{
			System.out.println("CouplingConstantListener.removeTable(PeakPick)");
			System.out.println("  key:           "+CouplingConstant.getKey(peakPick, study));
			if ( null == peakPick )
			{
				System.out.println("  peakPick:      null");
			} else
			{
				System.out.println("  projectName:   "+peakPick.getProjectName() );
				System.out.println("   peak ID:      "+peakPick.getID ()         );
			}
		}
		if ( null == peakPick ) return;
		peakPick.removePropertyChangeListener( this );
		Object key = CouplingConstant.getKey( peakPick , study );
		if ( null == key ) return;
		if ( ! (key instanceof Long )) return;

		CouplingConstant coupling = couplingTable.getCouplingConstant( ((Long) key).longValue() );
		if ( null == coupling ) return;

		coupling.removePeak( peakPick );
		if ( 0 == coupling.getPeaksCount() )
		{
			couplingTable.removeCouplingConstant( coupling );
		}
		
	}
	
	/**
	 * Rebuilds the previous key from the old property value, detaches the peak from that coupling,
	 * then lets addTable file the peak under the key of its current state. Example: a label change
	 * with old key 12 and new key 15 removes the peak from coupling 12, deleting that coupling if
	 * it becomes empty, and adds the peak to coupling 15.
	 */
	protected void updateTable( PeakPick peakPick , Object oldValue )
	{
		if ( debugLevel >= 30 )
		{
			System.out.println();
			System.out.println("CouplingConstantListener.updateTable(PeakPick,Object)");
			if ( null == peakPick )
			{
				System.out.println("   peakPick:      null");				
			} else
			{
				System.out.println("   projectName:   "+peakPick.getProjectName() );
				System.out.println("   peak ID:       "+peakPick.getID        () );
			}

		}

		if ( null == peakPick ) return;

		Object oldKey = null;
		// The old value may be a Table or a String; any other type, such as an old intensity,
		// yields no old key, so nothing is removed and only the add step runs.
		if ( oldValue instanceof Table )
		{
			oldKey = CouplingConstant.getKey( (Table) oldValue , study );
		} else if ( oldValue instanceof String )
		{
			oldKey = CouplingConstant.getKey( (String) oldValue , study );
		}
		peakPick.removePropertyChangeListener( this );
		if ( debugLevel >= 30 )
		{
			System.out.println("   oldKey is a: "+ObjectFactory.className(oldKey)  );
			System.out.println("   oldKey is:   "+oldKey                           );
		}

		if ( null == oldKey ) {/* do nothing */}
		else if ( oldKey instanceof Long )
		{

			CouplingConstant coupling = couplingTable.getCouplingConstant( ((Long) oldKey).longValue() );
			if ( null != coupling )
			{
				coupling.removePeak( peakPick );
				if ( 0 == coupling.getPeaksCount() )
				{
					couplingTable.removeCouplingConstant( coupling );
				}
			}
		}
		addTable( peakPick );
		if ( debugLevel >= 30 )
		{
			System.out.println();
			System.out.println("CouplingConstantListener.updateTable(PeakPick,Table)");
			System.out.println("   After coupling.removePeak and addTable");
		}
	}


	/**
	 * Handles only assignment, intensity and label changes whose source is a PeakPick, passing
	 * along the event's old value so the previous key can be found.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent) 
	{
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		propEvent.getNewValue();
		if ( debugLevel >= 30 )
		{
			System.out.println("CouplingConstantListener.propertyChange: propName "+propName );
			System.out.println("   sourceObj "+sourceObj.getClass().getName()               );
			System.out.println("   oldValue is a "+ObjectFactory.className(oldValue));
			System.out.println("   oldValue is "+oldValue);
		}

		if (  ( sourceObj instanceof PeakPick )
					&& ( propName.equals("assignment") || propName.equals("intensity") || propName.equals("label") )
					)
		{
			updateTable( (PeakPick) sourceObj , oldValue );
		} else
		{
			super.propertyChange( propEvent );
		}

	}
	
	public void setCouplingTable(CouplingConstantTable value)
	{
		couplingTable = value;
	}
	
	public CouplingConstantTable getCouplingTable()
	{
		return couplingTable;
	}
	
	
	public void setStudy( Study value )
	{
		study = value;
	}
	
	public Study getStudy() 
	{
		return study;
	}
		
}
