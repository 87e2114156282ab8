/*
 * Merges several child shift tables into one composite table. Methods that take an index send the
 * call to child indx, or to the composite itself when indx is -1. Getters without an index use the
 * composite's own field first, then the first child in list order that has a value. Before a shift
 * is added, removed, read or moved, its atom is swapped for the atom with the same residue number
 * in that child's segment. After each change the abstract hooks update a subclass's assigned-shift
 * data, and the composite listens to each child's DataServer so edits made directly on a child
 * reach the same hooks.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.MissingAtomException;
import gov.nih.dgarrett.jecand.molecule.MissingResidueException;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ShiftTableList extends ShiftTable implements PropertyChangeListener
{
	/**
	 * Position in this list is the indx used by every per-table method; each child here has this
	 * object set as its parent table.
	 */
	protected ArrayList<ShiftTable> tables = new ArrayList<ShiftTable>(4);
	
	/**
	 * Called with the atom of each shift changed through this class or reported by a child
	 * DataServer event.
	 */
	protected abstract void updateAssignedShift(Atom atom);
	/**
	 * Called after addTables or setTables changes the children, and when a bulk edit ends.
	 */
	protected abstract void initializeAssignedShifts();
	/**
	 * Called with the removed child only when removeTables leaves at least one child.
	 */
	protected abstract void updateAssignedTable(ShiftTable aTable);
	
	/**
	 * Finds the atom with the same residue number in the segment of child indx. For example, an
	 * atom in segment 5, residue 12, looked up for a child in segment 7 is matched against residue
	 * 12 of segment 7. The origin atom is returned unchanged when there is no study or residue,
	 * when either side has no segment, or when the segments already match. It throws when the
	 * target residue or a counterpart atom cannot be found.
	 */
	protected Atom findEquivalentAtom(int indx, Atom originAtom)
	{
		if(null==study || null==originAtom)
		{
			return originAtom;
		}
		// if segment matches then get equivalent atom from self
		// else get equivalent residue for atom from segment[indx]
		Residue originResidue = study.getResidue(originAtom);
		if(null==originResidue)
		{
			return originAtom;
		}
		long originSegmentID = originResidue.getSegmentID();
		// A segment ID of UNASSIGNED means "no segment", so an atom without a segment is used as
		// is.
		if(WithUniqueID.UNASSIGNED==originSegmentID)
		{
			return originAtom;
		}
		long tableSegmentID = getSegmentID(indx);
		if(WithUniqueID.UNASSIGNED==tableSegmentID || originSegmentID==tableSegmentID)
		{
			// if table has no seg or if both have same seg, nothing to do
			return originAtom;
		}
		int resID = originResidue.getResID();
		Segment segmentFromTable = study.getSegment(tableSegmentID);
		Residue residueFromTable = segmentFromTable.get(resID);
		if(null==residueFromTable)
		{
			throw new MissingResidueException(resID,segmentFromTable);
		}
		
		// first check if table has assigned to this atom (ambig/deg)
		// if not, look for equivalent in the residue
		// if none and the atom is ambiguous, make one
		Atom equivalentAtom = null;
		// With indx -1 this asks the composite itself. Only a single match counts; zero or several
		// matches fall through to the residue's own equivalent.
		ShiftTable table = getTables(indx);
		Atom[] atoms = table.assignedAtoms(originAtom,residueFromTable);
		if(null!=atoms && 1==atoms.length)
		{
			equivalentAtom = atoms[0];
		}
		if(null==equivalentAtom)
		{
			equivalentAtom = residueFromTable.findEquivalent(originAtom);
		}
		// special case - ambig atom
		if(null==equivalentAtom && originAtom instanceof AmbiguousAtom)
		{
			AmbiguousAtom ambigSource = (AmbiguousAtom)originAtom; 
			if(ambigSource.size()>1)
			{
				AmbiguousAtom equivalentAmbig = new AmbiguousAtom();
				equivalentAtom = equivalentAmbig;
				// The id comes from the new object's unique ID so shifts can refer to it by id.
				equivalentAtom.setId(equivalentAtom.getUniqueID());
				equivalentAmbig.setAtoms(ambigSource.getAtoms());
				equivalentAtom.setBonds(ambigSource.getBonds());
				equivalentAtom.setComment(ambigSource.getComment());
				residueFromTable.add(equivalentAtom);
			}
		}
			
		if(null==equivalentAtom)
		{
			throw new MissingAtomException(originAtom.getName() + " Not in Residue " + study.residueName(residueFromTable));
		}
		return equivalentAtom;
	}
	/**
	 * Changes the id of the caller's Shift object in place, so after this call the shift points at
	 * the equivalent atom; exceptions from findEquivalentAtom pass through to the caller.
	 */
	protected void fixAtomInShift(int indx, Shift value)
	{
		if(null==study || null==value)
		{
			return;
		}
		Atom atomFromShift = study.getAtom(value.getId());
		Atom equivalentAtom = findEquivalentAtom(indx, atomFromShift);
		if(null!=equivalentAtom && equivalentAtom.getId()!=value.getId())
		{
			value.setId(equivalentAtom.getId());
		}
	}
	
	/**
	 * indx -1 is accepted and means the composite itself. The hook gets the atom looked up after
	 * the id was changed, so it sees the equivalent atom, not the original one.
	 */
	public boolean addShift(int indx, Shift value)
	{
		if(null==study || null==value || indx < -1 ||indx >= tables.size())
		{
			return false;
		}
		// move the shift onto the equivalent atom in the segment of table[indx]
		fixAtomInShift(indx, value);
		
		ShiftTable table = getTables(indx);
		if(null==table)
		{
			return false;
		}
		table.addShift(value);

		// update assignedAtoms
		Atom atom = study.getAtom(value.getId());
		updateAssignedShift(atom);
		return true;
	}

	/**
	 * The shift is matched in the child by its changed id, so a shift given for another segment
	 * removes the counterpart entry.
	 */
	public boolean removeShift(int indx, Shift value)
	{
		if(null==study || null==value || indx < -1 || indx >= tables.size())
		{
			return false;
		}
		// move the shift onto the equivalent atom in the segment of table[indx]
		fixAtomInShift(indx, value);

		ShiftTable table = getTables(indx);
		if(null==table)
		{
			return false;
		}
		table.removeShift(value);
		
		Atom atom = study.getAtom(value.getId());
		updateAssignedShift(atom);
		return true;
	}
	
	/**
	 * key is an atom id. When the study has no atom for it, findEquivalentAtom returns null and
	 * the lookup falls back to the raw key.
	 */
	public Shift getShift(int indx, long key)
	{
		ShiftTable table = getTables(indx);
		if(null==table || null==study)
		{
			return null;
		}
		Atom atom = study.getAtom(key);
		Atom equivalentAtom = findEquivalentAtom(indx, atom);
		if(null==equivalentAtom)
		{
			return table.getShift(key); // stay with the given atom
		}
		return table.getShift(equivalentAtom.getId());
	}
		
	/**
	 * Both the selected atom and the origin shift are mapped into the segment of child indx before
	 * the child moves the shift. The hooks then run for the destination atom and for the atom the
	 * origin shift points to after the move. The child's result is returned only if it is a
	 * different object; otherwise originShift is returned.
	 */
	public Shift moveShift(int indx, Shift originShift, Atom selAtom, boolean useSelectedShift, boolean useAverageShift, boolean useOriginShift)
	{
		if(null==study || null==originShift || indx < -1 || indx >= tables.size())
		{
			return originShift;
		}

		// find equivalentSelected in same segment as table[indx]
		Atom equivalentSelected = findEquivalentAtom(indx, selAtom);
		
		// find equivalentOrigin in segment of table indx
		fixAtomInShift(indx, originShift);
		
		ShiftTable table = getTables(indx);
		if(null==table)
		{
			return originShift;
		}
		if(null==equivalentSelected)
		{
			return originShift;
		}
		Shift aShift = table.moveShift(originShift,equivalentSelected,useSelectedShift,useAverageShift,useOriginShift);
		
		updateAssignedShift(equivalentSelected);
		
		Atom atom = study.getAtom(originShift.getId());
		updateAssignedShift(atom);
		
		if(null!=aShift && aShift!=originShift)
		{
			return aShift;
		}
		return originShift;
	}
	
	public WrappedShifts getWrappedShifts(int indx, WrappedSelector wrappedSelector)
	{
		if(null==wrappedSelector)
		{
			return null;
		}
		ShiftTable table = getTables(indx);
		if(null==table)
		{
			return null;
		}
		return table.getWrappedShifts(wrappedSelector);
	}
	
	/**
	 * longValue keeps only the low 64 bits, so a larger value changes silently.
	 */
	public void setSegmentID(int indx, BigInteger value)
	{
		if(null==value)
		{
			return;
		}
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doSetSegmentID(value.longValue());
	}
	public void setSegmentID(int indx, Long value)
	{
		if(null==value)
		{
			return;
		}
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doSetSegmentID(value);
	}
	public long getSegmentID(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getSegmentID();
		return WithUniqueID.UNASSIGNED;
	}
	/**
	 * Returns the composite's own segment when set, otherwise the first child in list order with
	 * an assigned segment. The getters for name, comment, shifts, study, peak listener, reference
	 * parameters and backbone map below use the same fallback.
	 */
	@Override
	public long getSegmentID()
	{
		if(WithUniqueID.UNASSIGNED!=segmentID)
		{
			return segmentID;
		}
		long value = WithUniqueID.UNASSIGNED;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getSegmentID(indx);
			if(WithUniqueID.UNASSIGNED!=value)
			{
				return value;
			}
		}
		return WithUniqueID.UNASSIGNED;
	}
	
	public void setName(int indx, String value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doSetName(value);
	}
	public String getName(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getName();
		return null;
	}
	@Override
	public String getName()
	{
		if(null!=name)
		{
			return name;
		}
		String value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getName(indx);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}
	
	public void setComment(int indx, String value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doSetComment(value);		
	}
	public String getComment(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getComment();
		return null;
	}
	@Override
	public String getComment()
	{
		if(null!=comment)
		{
			return comment;
		}
		String value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getComment(indx);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}
	
	public void setShifts(int indx, DataServer value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.setShifts(value);		
	}
	public DataServer getShifts(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getShifts();
		return null;
	}
	@Override
	public DataServer getShifts()
	{
		// addTables creates this server when it is null, so right after a child is added this
		// returns the composite's own server, not a child's.
		if(null!=shifts)
		{
			return shifts;
		}
		DataServer value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getShifts(indx);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}
	
	public void setStudy(int indx, Study value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doSetStudy(value);		
	}
	public Study getStudy(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getStudy();
		return null;
	}
	@Override
	public Study getStudy()
	{
		if(null!=study)
		{
			return study;
		}
		Study value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getStudy(indx);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}

	public void setPeakListener(int indx, ShiftPeakListener value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.setPeakListener(value);		
	}
	public ShiftPeakListener getPeakListener(int indx)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getPeakListener();
		return null;
	}
	@Override
	public ShiftPeakListener getPeakListener()
	{
		if(null!=peakListener)
		{
			return peakListener;
		}
		ShiftPeakListener value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getPeakListener(indx);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}
	
	public void putRefParamsMap(int indx, String key, RefParams value)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			table.doPutRefParamsMap(key,value);		
	}
	public RefParams getRefParamsMap(int indx, String key)
	{
		ShiftTable table = getTables(indx);
		if(null!=table)
			return table.getRefParamsMap(key);
		return null;
	}
	@Override
	public RefParams getRefParamsMap(String key)
	{
		// containsKey is checked rather than a null result, so a key stored with a null value in
		// the composite's own map returns null without asking the children.
		if(refParamsMap.containsKey(key))
			return refParamsMap.get(key);
		RefParams value = null;
		for(int indx=0; indx<tables.size(); indx++)
		{
			value = getRefParamsMap(indx, key);
			if(null!=value)
			{
				return value;
			}
		}
		return null;
	}

	public int tablesSize()
	{
		if(null==tables)
		{
			return 0;
		}
		return tables.size();
	}
	/**
	 * No duplicate check: the same table added twice takes two indices. The child is stored and
	 * linked before initializeAssignedShifts, so the hook already sees it.
	 */
	public void addTables(ShiftTable value)
	{
		if(null==value)
		{
			return;
		}
		tables.add(value);
		value.setParentTable(this);
		if(null==shifts)
		{
			// The merged server is created once, with a single TreeMap tap for both get and put,
			// so reads see what was written.
			shifts = new DataServer();
			shifts.setName("Hybrid-AssignmentServer");
			DataTap dataTap = new DataTapTreeMap();
			shifts.addTapsForGet(dataTap);
			shifts.addTapsForPut(dataTap);
		}
		initializeAssignedShifts();
		
		DataServer valueShifts = value.getShifts();
		if(null!=valueShifts)
		{
			valueShifts.addPropertyChangeListener(this);
		}
	}
	/**
	 * ArrayList.remove drops only the first occurrence, and later children move down one index, so
	 * stored indices can become stale. The parent link is cleared even when the table was not in
	 * the list.
	 */
	public void removeTables(ShiftTable value)
	{
		if(null==value)
		{
			return;
		}
		tables.remove(value);
		value.setParentTable(null);
		if(tables.size()<1)
		{
			// With no children left the merged server is dropped, and the next addTables builds a
			// fresh one.
			shifts = null;
		}
		else
		{
			updateAssignedTable(value);
		}
		
		DataServer valueShifts = value.getShifts();
		if(null!=valueShifts)
		{
			valueShifts.removePropertyChangeListener(this);
		}
	}
	/**
	 * Only replaces existing positions 0 to size-1; -1 is rejected here. The old child is unlinked
	 * and unsubscribed before the new one is registered, so events from a replaced table stop
	 * reaching this listener.
	 */
	public void setTables(int indx, ShiftTable value)
	{
		if(null==value || indx < 0 || indx >= tables.size())
		{
			return;
		}
		ShiftTable oldValue = getTables(indx);
		if(null!=oldValue)
		{
			oldValue.setParentTable(null);
			DataServer oldValueShifts = oldValue.getShifts();
			if(null!=oldValueShifts)
			{
				oldValueShifts.removePropertyChangeListener(this);
			}
		}
		tables.set(indx, value);
		value.setParentTable(this);
		initializeAssignedShifts();
		
		DataServer valueShifts = value.getShifts();
		if(null!=valueShifts)
		{
			valueShifts.addPropertyChangeListener(this);
		}
	}
	
	/**
	 * -1 returns the composite itself; any other index out of range gives null, which callers
	 * treat as a failed lookup.
	 */
	public ShiftTable getTables(int indx)
	{
		if(-1==indx)
		{
			// wrapper, ourself
			return (ShiftTable)this;
		}
		if(indx >= 0 && indx < tables.size())
		{
			return tables.get(indx);
		}
		return null;
	}
	@Override
	public BackboneAssignMap getBackboneAssignMap()
	{
		if(null!=backboneAssignMap)
		{
			return backboneAssignMap;
		}
		BackboneAssignMap bam = null;
		Iterator<ShiftTable> it = tables.iterator();
		while(it.hasNext())
		{
			ShiftTable aTable = it.next();
			bam = aTable.getBackboneAssignMap();
			if(null!=bam)
			{
				return bam;
			}
		}
		return null;
	}
	
	/**
	 * Handles events from the children's DataServers. Ending a bulk edit rebuilds all assigned
	 * shifts before the flag is cleared. Shift events update the old shift's atom, then the new
	 * shift's atom, unless the new one matches the old one so that it is not updated twice.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent)
	{
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		Object newValue = propEvent.getNewValue();
		
		// A bulkEdit of true only forwards the flag; a rebuild happens only when it turns false.
		if( "bulkEdit".equals( propName ) && newValue instanceof Boolean)
		{
			if( ! ((Boolean)newValue).booleanValue() )
			{
				initializeAssignedShifts();
			}
			this.setBulkEdit( ((Boolean)newValue) );
		}
		else if( null!=study && (sourceObj instanceof DataServer) &&  (oldValue instanceof Shift || newValue instanceof Shift) )
		{
			Atom oldAtom = null;
			Atom newAtom = null;
			if(null!=oldValue && oldValue instanceof Shift)
			{
				oldAtom = study.getAtom(((Shift)oldValue).getId());
				updateAssignedShift(oldAtom);
			}
			if(null!=newValue && newValue instanceof Shift)
			{
				newAtom = study.getAtom(((Shift)newValue).getId());
				if(null==oldAtom || !oldAtom.equals(newAtom))
				{
					updateAssignedShift(newAtom);
				}
			}
		}
	}

}
