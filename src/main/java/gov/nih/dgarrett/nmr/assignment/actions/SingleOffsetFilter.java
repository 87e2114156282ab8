/*
 * Narrows a peak's automatic assignments along one axis by checking a linked spectrum. Each
 * unassigned atom that may sit at several residue offsets, linkedOffset among them, is tested by
 * searching linkedLocator around the peak's ppm position. If something is found, the atom's
 * offsets shrink to linkedOffset alone; if not, linkedOffset is dropped. The narrowed offsets
 * select candidate atoms, which ShiftTable resolves to an atom with a known shift, an unassigned
 * atom, or the same atom with fewer offsets. Per-axis ppm tolerances live in ppmErrorMap and are
 * pushed to the locator whenever either one is set.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;

public	class SingleOffsetFilter
		extends AbstractAssignerLink
		implements  ChainableAction {

	/**
	 * Converts data-point positions on each axis to ppm; while it is null, filterOffset returns
	 * atoms unchanged.
	 */
	protected		RefParams			refParams				=  null;
	protected		ExtremaLocator		linkedLocator 			=  null;
	/**
	 * The residue offset this filter tests; -1 until set.
	 */
	protected		int					linkedOffset 			=    -1;
	protected		String				axisName 				=  null;
	/**
	 * Per-axis ppm tolerance. Its keys are also the axes on which filterOffset centres the linked
	 * search.
	 */
	protected	HashMap<String,Double>	ppmErrorMap 			=  new HashMap<String,Double>(5);
	protected  	ShiftTable			shiftTable				=  null;

	/* default constructor */						public
	SingleOffsetFilter() {
	    super();
	}

	public						SingleOffsetFilter(ActionChain value) {
		super(value);
	}

	public						SingleOffsetFilter(String value) {
		super(value);
	}

	public						SingleOffsetFilter(String value1,ActionChain value2) {
		super(value1,value2);
	}

	/**
	 * Fills the inherited toStringFormat with a fixed label and the axis name.
	 */
	public  String toString() {
		return String.format(toStringFormat,
				"SingleOffsetFindStrip ", axisName);
	}

	public  Object  extractStateData(ActionEvent ae) {
		return ae.getSource();
	}


	/**
	 * True when the atom may sit at linkedOffset. An atom with no offsets counts as offset 0, so
	 * it matches only when linkedOffset is 0.
	 */
	protected boolean	containsOffset(UnassignedAtom unassignedAtom) {
		if (null == unassignedAtom) {
			return false;
		}
		int[] resOffset = unassignedAtom.getResOffset();
		if ((null == resOffset) || (0 == resOffset.length)) {
			return (0 == linkedOffset);
		}
		for(int i=0;i<resOffset.length;i++) {
			if (linkedOffset == resOffset[i]) {
				return true;
			}
		}
		return false;
	}


	protected	Atom	filterOffset(UnassignedAtom unassignedAtom,IData1D position) {
		if (debugLevel >= 30) {
			System.out.println("SingleOffsetFilter.filterOffset: ");
			System.out.println("   position=       " + position);
			System.out.println("   unassignedAtom= " + study.atomName(unassignedAtom));
			System.out.println("   linkedLocator= " + linkedLocator);
		}
		Moiety targetMoiety = study.getMoiety(unassignedAtom);
		// A missing locator, atom, position or refParams returns the atom unchanged.
		if ((null == linkedLocator) || (null == unassignedAtom) || (null == position) || (null == refParams)) {
			return unassignedAtom;
		}
		int[]	prevResOffset = unassignedAtom.getResOffset();
		// With fewer than two offsets there is nothing to choose between, so the atom is kept as
		// it is.
		if ((null == prevResOffset) || (prevResOffset.length < 2)) {
			return unassignedAtom;
		}
		if (debugLevel >= 40) {
			System.out.println("   prevResOffset=  " + prevResOffset);
		}


		/* Validate against the linkedLocator	*/
		Iterator				iter   = ppmErrorMap.keySet().iterator();
		AbstractConvert			data2User = null;
		String					axisNm;
		int						axisID;
		// The ranges are reset, then centred on the peak's ppm on each axis in ppmErrorMap. Their
		// widths come from the setErrorRange calls made earlier.
		linkedLocator.initRanges();
		while(iter.hasNext()) {
			axisNm  = (String)iter.next();
			axisID  = refParams.getAxis(axisNm);
			data2User  = refParams.getData2User(axisID);
			double  valueInPPM = data2User.convertValue(
					position.doubleValue(axisID));
			linkedLocator.updateRangesByCenter(axisNm,valueInPPM,true);
		}
		linkedLocator.findExtrema();
		if (debugLevel >= 30) {
			System.out.println(" {SingleOffsetFilter}");
			System.out.println("   results Size=   " + linkedLocator.getResultsSize());
			System.out.println("   linkedOffset=   " + linkedOffset);
		}
		// Example with offsets {0, -1} and linkedOffset -1: a hit in the linked spectrum leaves
		// {-1}, and no hit leaves {0}.
		int[]	resOffset = null;

		/* Found the chemical shift so assume it is correct */
		if (linkedLocator.getResultsSize() >= 1) {
			resOffset = new int[]{ linkedOffset };
		}
		else {
			int		indx = 0;
			// The array is sized for linkedOffset appearing once in prevResOffset; the caller's
			// containsOffset check ensures it appears.
			resOffset = new int[ prevResOffset.length - 1 ];
			for(int i=0;i<prevResOffset.length;i++) {
				if (prevResOffset[i] != linkedOffset) {
					resOffset[indx] = prevResOffset[i];
					indx++;
				}
			}
		}
		

		Atom				filteredAtom = null;
		String				atomName     = unassignedAtom.getName();
		// Candidates are the atoms with this atom's name at the narrowed offsets within its
		// moiety.
		Atom []				testAtoms    = targetMoiety.get(atomName,resOffset);
		unassignedAtom.getNameList();
		/* Hydrogen atoms use a tighter error tolerance than heavy atoms */
		double				maxError     = 0.3;
		if ((null != atomName) && atomName.startsWith("H")) {
			maxError     = 0.1;
		}

		// The shift match uses the peak's ppm on this filter's own axis, not on the linked axes.
		axisID = refParams.getAxis(axisName);
		data2User = refParams.getData2User(axisID);
		double valueInPPM = data2User.convertValue(position.doubleValue(axisID));
		// The closest known shift within maxError wins. Failing that, the table's unassigned atom
		// among the candidates is used. Failing both, the input atom is kept.
		Shift shift = shiftTable.closestShift(testAtoms, valueInPPM, maxError);
		if (null != shift) {
			filteredAtom = study.getAtom(shift.getId());
		}


		if (null == filteredAtom) {
			filteredAtom = shiftTable.unassignedAtom(testAtoms);
		}
		if (null == filteredAtom) {
			// The narrowed offsets are written onto the input atom itself, which is the object
			// already held in the row.
			unassignedAtom.setResOffset(resOffset);
			filteredAtom  = unassignedAtom;
		}
		return filteredAtom;
	}

	/**
	 * Does nothing unless it gets a PeakPick, a linked locator, an assignment table at
	 * assignerIndx and a non-empty axisName column.
	 */
	public void  linkActionPerformed(Object data) {
		PolymerNameFormat	toName     = null;
		if (debugLevel >= 30) {
			System.out.println("SingleOffsetFilter.linkActionPerformed: ");
			System.out.println("   projectName    ");
			System.out.println("     by Peak=       " +
					((data instanceof PeakPick) ? ((PeakPick)data).getProjectName() : "Null"));
			System.out.println("     by Locator=    " +
					((null != linkedLocator) ? linkedLocator.getProjectName() : "Null"));
			System.out.println("   axisName=      " + axisName);
			System.out.println("   data=          " + data);
			System.out.println("   data is a      " + ObjectFactory.className(data));
			System.out.println("   linkedLocator= " + linkedLocator);
			System.out.println("   peakPick ID:   " +
					((data instanceof PeakPick) ? ((PeakPick)data).getID() : "Null"));
			toName = new PolymerNameFormat();
			toName.setStudy(study);
		}
		if (null == data                        ) { return; }
		if (!(data instanceof PeakPick)         ) { return; }
		if (null == linkedLocator)                { return; }
		PeakPick peak = (PeakPick)data;
		CompositeTable   assignTable = (CompositeTable)peak.getAutoAssignment(assignerIndx);
		if (null     == assignTable   ) { return; }
		Table  oldValue = assignTable.get(axisName);
		ObjectTable results  = new ObjectTable();


		if (debugLevel >= 30) {
			System.out.println("   printTable(assignTable)");
			printTable(assignTable);
			System.out.println("   autoAssign Size=   " + peak.getAutoAssignmentSize());
			System.out.println("   assignerIndx=      " + assignerIndx);
			System.out.println("   oldValue=          " + oldValue);
			if (null != oldValue) { System.out.println("   oldValueSize      " + oldValue.size()); }
		}
		if ((null == oldValue) || (0 == oldValue.size())) { 
			return; 
		}

		IData1D		observedPosition = null;
		observedPosition   = peak.getPosition();
		Atom  atom = null;
		Row row    = null;

		// Every row is kept. A row whose unassigned atom can sit at linkedOffset gets the filtered
		// atom, and all other rows pass through unchanged.
		Iterator rowIter = assignTable.iterator(axisName);
		while(rowIter.hasNext()) {
			Atom filteredAtom = null;
			row   = (Row)rowIter.next();
			atom = (Atom)row.get(axisName);
			if (atom instanceof UnassignedAtom) {
				if (containsOffset((UnassignedAtom)atom)) {
					filteredAtom = filterOffset(
							(UnassignedAtom)atom,
							observedPosition);
				}
			}
			if (null != filteredAtom) {
				row.put(axisName,filteredAtom);
			}
			results.add(row);
			if (debugLevel >= 40) {
				System.out.println("   filteredAtom(id)=  " + study.atomName(filteredAtom,true));
				System.out.println("   atom(id)=          " + study.atomName(atom,true));
				if (atom instanceof UnassignedAtom) {
					int[] ro = ((UnassignedAtom)atom).getResOffset();
					System.out.println("   atom.resOffset Count:  " +
						((null != ro) ? ro.length : "Null"));
				}
			}
		}

		/* install filterered atoms */
		assignTable.remove(axisName);
		// Installing happens after the loop, so assignTable is not changed while its row iterator
		// is in use. oldValue serves only to report the size before filtering.
		assignTable.add(results);

		if (debugLevel >= 20) {
			System.out.println("  *** oldValue.size()= " + oldValue.size());
			System.out.println("  *** results.size()=  " + results.size());
			System.out.println();
		}
	}

	/**
	 * Pushes every stored tolerance to the locator. setLinkedLocator calls this so that tolerances
	 * set before the locator still apply.
	 */
	protected void	updateLocatorLimits(ExtremaLocator locator) {
		if (null == locator) { return ; }

		Iterator 	iter  = ppmErrorMap.keySet().iterator();
		String		name  = null;

		Double		valueInPPM = (double)0;
		while(iter.hasNext()) {
			name = (String)iter.next();
			valueInPPM = ppmErrorMap.get(name);
			locator.setErrorRange(name,valueInPPM);
		}
	}

	public void setRefParams(RefParams value) {
		refParams = value;
	}

	public RefParams 			getRefParams() {
		return this.refParams;
	}

	public void setLinkedLocator(ExtremaLocator value) {
		this.linkedLocator = value;
		updateLocatorLimits(linkedLocator);
	}

	/**
	   @return	ExtremaLocator
	 */
	public ExtremaLocator		getLinkedLocator() {
		return this.linkedLocator;
	}

	public void setLinkedOffset(int value) {
		this.linkedOffset = value;
	}

	public int getLinkedOffset() {
		return this.linkedOffset;
	}

	/**
	   @param value --  Name of axis
	 */
	public void setAxisName(String value) {
		this.axisName = value;
	}

	public String getAxisName() {
		return this.axisName;
	}

	/**
	   @param key --  Name of axis
	 */
	public void putPpmErrorMap(String key,double value) {
		if (debugLevel >= 30) {
			System.out.println("SingleOffsetStripList.putPpmErrorMap");
			System.out.println("   key        " + key);
			System.out.println("   value      " + value);
		}
		// A null key is ignored. A repeated key overwrites its tolerance. The value is also sent
		// to the current locator, so map and locator agree whichever is set first.
		if (null == key)  { 
			return ; 
		}
		ppmErrorMap.put(key,new Double(value));

		if (null != linkedLocator) {
			linkedLocator.setErrorRange(key,value);
		}
	}

	/**
	 * Returns NaN when the key is null or has no stored tolerance.
	 */
	public double getPpmErrorMap(Object key) {
		if ((null != key) && ppmErrorMap.containsKey(key)) {
			return ppmErrorMap.get(key).doubleValue();
		}
		return Double.NaN;
	}

	public void setShiftTable(ShiftTable value) {
		this.shiftTable = value;
	}

	public ShiftTable getShiftTable() {
		return this.shiftTable;
	}
}
