package gov.nih.dgarrett.jecand.matrix.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;

/**
 * SingleOffsetFilter narrows the residue offsets of the UnassignedAtoms
 * in a peak's auto-assignment for one axis. When the linked
 * ExtremaLocator finds an extremum around the peak position, an atom
 * that carries linkedOffset keeps only that offset; otherwise
 * linkedOffset is dropped from its offsets.
 */
public class SingleOffsetFilter extends AbstractAssignerLink implements ChainableAction {

	protected ExtremaLocator linkedLocator = null;
	protected int linkedOffset = -1;
	protected String axisName = null;
	/**
	 * Error ranges are kept by name so that a locator linked later still receives them through
	 * updateLocatorLimits.
	 */
	protected HashMap<String, Double> ppmErrorMap = new HashMap<String, Double>(5);

	public SingleOffsetFilter() {
		super();
	}

	public SingleOffsetFilter(ActionChain value) {
		super(value);
	}

	public SingleOffsetFilter(String name) {
		super(name);
	}

	public SingleOffsetFilter(String name, ActionChain value) {
		super(name, value);
	}

	public String toString() {
		return String.format(toStringFormat, "SingleOffsetFindStrip ", axisName);
	}

	public Object extractStateData(ActionEvent ae) {
		return ae.getSource();
	}

	/**
	 * Returns false if unassignedAtom is null. If it has no residual
	 * offset values, returns whether linkedOffset is 0.
	 * 
	 * @param unassignedAtom
	 * @return
	 */
	protected boolean containsOffset(UnassignedAtom unassignedAtom) {

		if (null == unassignedAtom) {
			return false;
		}
		int[] resOffset = unassignedAtom.getResOffset();
		if (null == resOffset || 0 == resOffset.length) {
			// An atom with no offsets is treated as carrying offset 0.
			return 0 == linkedOffset;
		}
		for (int i = 0; i < resOffset.length; i++) {
			if (linkedOffset == resOffset[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the linked locator around position and narrows the
	 * residual offsets of an atom that has at least two of them.
	 * 
	 * @param unassignedAtom
	 * @param position
	 */
	protected void filterOffset(UnassignedAtom unassignedAtom, IData1D position) {

		if (debugLevel >= 30) {
			System.out.println("SingleOffsetFilter.filterOffset: ");
			System.out.println("   position=       " + position);
			System.out.println("   unassignedAtom= " + unassignedAtom);
			System.out.println("   linkedLocator= " + linkedLocator);
		}
		if (null == linkedLocator || null == unassignedAtom || null == position) {
			return;
		}

		int[] prevResOffset = unassignedAtom.getResOffset();
		// With fewer than two offsets there is nothing to narrow. This check also keeps the
		// removal branch from building an empty array.
		if (null == prevResOffset || prevResOffset.length < 2) {
			return;
		}
		// The locator ranges are reset and then centered on the peak position in every axis before
		// the search.
		linkedLocator.initRanges();
		int dimCount = linkedLocator.getDimCount();
		for (int axisID = 0; axisID < dimCount; axisID++) {
			// The locator centres by axis name and PPM; the standard long names always map to their axis.
			linkedLocator.updateRangesByCenter(AxisConstants.longName[axisID],
					linkedLocator.getRefParams().getData2User(axisID).convertValue(position.doubleValue(axisID)), true);
		}


		linkedLocator.findExtrema();

		if (debugLevel >= 30) {
			System.out.println("   results Size=   " + linkedLocator.getResultsSize());
			System.out.println("   linkedOffset=   " + linkedOffset);
		}
		int [] resOffset = null;
		// With offsets {-1, 0} and linkedOffset -1, finding any extremum leaves {-1}. Finding none
		// leaves {0}.
		if (linkedLocator.getResultsSize() >= 1) {
			// For the time being, we are just going with the current offset
			resOffset = new int[]{linkedOffset};
		} else {

			// There were no results from the matching so we will remove
			// the current offset and take on the left-over offsets

			int indx = 0;
			// The array is sized for exactly one removed entry. linkActionPerformed only calls
			// this method after containsOffset has found linkedOffset among the offsets.
			resOffset = new int[prevResOffset.length-1];
			for (int i = 0; i < prevResOffset.length; i++) {
				if (prevResOffset[i] == linkedOffset) {
					// Don't put into new array...
				} else {
					resOffset[indx] = prevResOffset[i];
					indx++;
				}
			}
		}
		
		unassignedAtom.setResOffset(resOffset);
	}

	/**
	 * Filters the offsets of the UnassignedAtoms in the peak's
	 * auto-assignment table for axisName and puts the rows back
	 * into the table.
	 */
	public void linkActionPerformed(Object data) {

		Atom atom;
		Row row;
		ObjectTable results;
		IData1D observedPosition;
		PolymerNameFormat toName = null;

		if (debugLevel >= 30) {
			System.out.println("SingleOffsetFilter.linkActionPerformed: ");
			System.out.println("   projectName    ");
			System.out.println("     by Peak=       " + (data instanceof PeakPick
					? ((PeakPick)data).getProjectName()
					: "Null"));
			System.out.println("     by Locator=    " + (null != linkedLocator
					? linkedLocator.getProjectName()
					: "Null"));
			System.out.println("   axisName=      " + axisName);
			System.out.println("   data=          " + data);
			System.out.println("   data is a      " + ObjectFactory.className(data));
			System.out.println("   linkedLocator= " + linkedLocator);

			toName = new PolymerNameFormat();
			toName.setStudy(study);
		}

		if (null == data || !(data instanceof PeakPick) || null == linkedLocator) {
			return;
		}

		PeakPick peak = (PeakPick)data;
		CompositeTable assignTable = (CompositeTable)peak.getAutoAssignment(assignerIndx);
		if (null == assignTable) {
			return;
		}
		Table oldValue = assignTable.get(axisName);

		results = new ObjectTable();

		if (debugLevel >= 30) {

			System.out.println("   printTable(assignTable)");
			printTable(assignTable);

			System.out.println("   autoAssign Size=   " + peak.getAutoAssignmentSize());
			System.out.println("   assignerIndx=      " + assignerIndx);
			System.out.println("   oldValue=          " + oldValue);
			if (null != oldValue) {
				System.out.println("   oldValueSize      " + oldValue.size());
			}
		}
		
		// If there was nothing in the assignTable for axisName, then
		// there is nothing to filter
		if (null == oldValue || 0 == oldValue.size()) {
			return;
		}
		
		
		// Now, go through task of filtering non-matching atoms.
		observedPosition = peak.getPosition();

		atom = null;
		row = null;


		// Row ==>   Atom
		for (Iterator rowIter = assignTable.iterator(axisName); rowIter.hasNext();) {

			row = (Row)rowIter.next();
			atom = (Atom)row.get(axisName);

			if (!(atom instanceof UnassignedAtom)) {
				// Not an UnassignedAtom: kept as is.
			} else {

				if (!containsOffset((UnassignedAtom)atom)) {
					// Offset not linked: kept as is.
				} else {

					filterOffset((UnassignedAtom)atom, observedPosition);
				}
			}

			// Every row is kept, and only the offsets of its atom may change, so results has as
			// many rows as oldValue.
			results.add(row);

			if (debugLevel >= 40) {
				System.out.println("   atom(id)=       " + study.atomName(atom)
						+ "(" + atom.getId() + ")");
				if (atom instanceof UnassignedAtom) {
					int[] ro = ((UnassignedAtom)atom).getResOffset();
					System.out.println("   atom.resOffset Count:  " +(null != ro
							? ro.length
							: "Null"));
				}

			}


		}


		// The rebuilt table replaces the previous entry for this axis in the composite table.
		assignTable.remove(axisName);
		assignTable.add(results);

		if (debugLevel >= 20) {
			System.out.println("  *** oldValue.size()= " + oldValue.size());
			System.out.println("  *** results.size()=  " + results.size());
			System.out.println();
		}
	}
	
	/**
	 * Pushes every stored error range to the locator. setLinkedLocator calls this, so ranges put
	 * in before the locator was linked still reach it.
	 */
	protected void updateLocatorLimits(ExtremaLocator locator) {
		
		if (null == locator) {
			return;
		}
		
		// Pass each stored ppm error range on to the locator.
		for (Iterator iter = ppmErrorMap.keySet().iterator(); iter.hasNext();) {
			String name = (String)iter.next();
			Double valueInPPM = ppmErrorMap.get(name);
			locator.setErrorRange(name, valueInPPM.doubleValue());
		}
	}
	
	public void setLinkedLocator(ExtremaLocator value) {
		linkedLocator = value;
		updateLocatorLimits(linkedLocator);
	}
	
	public ExtremaLocator getLinkedLocator() {
		return linkedLocator;
	}
	
	public void setLinkedOffset(int value) {
		linkedOffset = value;
	}
	
	public int getLinkedOffset() {
		return linkedOffset;
	}


	public void setAxisName(String value) {
		axisName = value;
	}
	
	public String getAxisName() {
		return axisName;
	}
	
	/**
	 * Null keys are ignored. The value is also passed straight to the current locator, if there is
	 * one.
	 */
	public void putPpmErrorMap(String key, double value) {

		if (debugLevel >= 30) {
			System.out.println("SingleOffsetStripList.putPpmErrorMap");
			System.out.println("   key        " + key);
			System.out.println("   value      " + value);
		}
		if (null != key) {
			ppmErrorMap.put(key, new Double(value));
			if (null != linkedLocator) {
				linkedLocator.setErrorRange(key, value);
			}
		}
	}
	
	/**
	 * Returns NaN for a null key or for a key that has no stored value.
	 */
	public double getPpmErrorMap(Object key) {
		if (null != key && ppmErrorMap.containsKey(key)) {
			return ppmErrorMap.get(key).doubleValue();	
		} else {
			return Double.NaN;
		}
		
	}



}
