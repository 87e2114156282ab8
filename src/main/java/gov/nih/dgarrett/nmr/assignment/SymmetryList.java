package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.matrix.PositionSymmetryLocator;
import gov.nih.dgarrett.jecand.matrix.SymmetryLocator;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * This is a java.util.List which wraps up a SymmetryLocator
 * with its necessary context.
 * It is somewhat odd in that symmetryLocator is an array of SymmetryLocators
 * of which only one, {@link #assignerIndx} is used at this time.
 * The others are there in case the viewer needs to show them as optional
 * symmetries.
 */

public class SymmetryList extends ArrayList implements List, Cloneable{
	/**
	 * Only the entry at assignerIndx is used to build the list.
	 */
	protected SymmetryLocator[] symmetryLocator = null;
	/**
	 * This index determines which {@link #symmetryLocator} to use.
	 */
	protected int assignerIndx = -1;
	/**
	 * Determines whether to use all symmetry or just
	 * assigned symmetry.
	 */
	protected boolean useAllSymmetry = false;

	protected IData1D position = null;
	protected Table assignment = null;
	protected String locatorName = "";

	@Override
	public Object clone(){
		// ArrayList.clone is shallow, so the clone shares the locators, position and assignment.
		SymmetryList aClone = (SymmetryList) super.clone();
		return( aClone );
	}

	// refills this list from the selected locator's results, ordered by their keys.
	protected void updateList(){
		// An index below -1 or past the array leaves the list unchanged.
		if( (null == position) ||
			(null == this.symmetryLocator) ||
			(assignerIndx >= symmetryLocator.length) ||
			(assignerIndx < -1))
			return;
		// -1 selects the first non-null locator, and that choice is kept in assignerIndx.
		for(int i = 0; ( (-1 == assignerIndx) &&
				(i < this.symmetryLocator.length)); i++){
			if(null != this.symmetryLocator[i])
				assignerIndx = i;
		}
		if((-1 == assignerIndx) || (null == this.symmetryLocator[assignerIndx]))
			return;

		// if we got this far then it is worth it to make the list.
		this.clear();
		Iterator iter;
		locatorName = "<no locator>";
		// The TreeMap orders results by key, and a key found for several rows keeps the last
		// value.
		TreeMap map = new TreeMap();
		SymmetryLocator found =
		    symmetryLocator[assignerIndx];
		// The assigned path runs only when useAllSymmetry is false, the assignment has rows, and
		// the locator is not a PositionSymmetryLocator. The locator must then be an
		// AssignedSymmetryLocator, or a ClassCastException follows.
		if( (!useAllSymmetry) && (null != assignment) &&
					(0 != assignment.size())
					 && (found.getClass()
						!= PositionSymmetryLocator.class)){
			if(assignerIndx == 0)
				locatorName = "Assigned Symmetry";
			else
				locatorName = "Expected Range Symmetry";
			AssignedSymmetryLocator assignedLocator = (AssignedSymmetryLocator) found;
			Row row;
			for(iter = assignment.iterator(); iter.hasNext();){
				row = (Row) iter.next();

				assignedLocator.findSymmetry(row, this.position);
				// Results are collected after each row, because the locator is run once per row.
				if(null != found.getResults()){
					map.putAll(found.getResults());
				}
			} // end of loop over assignment rows.
		}
		else{ // if use all symmetry is a good idea.
			// The position range must be set before findAllSymmetry.
			found.initPositionRange(position);
			found.findAllSymmetry();
			locatorName = "All Symmetry";
			if (null != found.getResults()) {
				map.putAll(found.getResults());
			}
		}
		addAll(map.values());
	}
	///////// Java Bean Behaviors
	public void setSymmetryLocator(SymmetryLocator[] value){
		this.symmetryLocator = value;
	}
	public SymmetryLocator[] getSymmetryLocator(){
		return(this.symmetryLocator);
	}
	public void setAssignerIndx(int value){
		int oldValue = assignerIndx;
		this.assignerIndx = value;
		// The list is rebuilt only when the value changes. Setting -1 selects the first non-null
		// locator again.
		if(oldValue != assignerIndx){
			updateList();
		}
	}
	public int getAssignerIndx(){
		return(this.assignerIndx);
	}
	public void setUseAllSymmetry(boolean value){
		boolean oldValue = useAllSymmetry;
		this.useAllSymmetry = value;
		if(useAllSymmetry != oldValue){
			updateList();
		}
	}
	public boolean isUseAllSymmetry(){
		return this.useAllSymmetry;
	}

	public void setPosition(IData1D value){
		IData1D oldValue = this.position;
		this.position = value;
		// A null position, or one equal to the current one, does not rebuild the list.
		if((null != this.position) &&
					(!this.position.equals(oldValue))){
			updateList();
		}
	}
	public IData1D getPosition(){
		return(this.position);
	}

	public void setAssignment(Table value){
		Table oldValue = this.assignment;
		this.assignment = value;
		if((null != this.assignment) &&
					(!this.assignment.equals(oldValue))){
			updateList();
		}
	}
	public Table getAssignment(){
		return(this.assignment);
	}

	public String getLocatorName(){
		return this.locatorName;
	}

}
