package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.table.AbstractFilter;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 * Filter which passes a pair of atoms only when the study has them bonded
 * to each other.
 */
public class BondFilter
	extends AbstractFilter
	implements TableFilter, WithDebugLevel{

	protected Study study = null;

	public BondFilter() {
		super();
	}

	/**
	 * A single atom has no partner to be bonded to, so it never passes.
	 */
	public boolean passesFilter(Atom atom) {
		return false;
	}

	/**
	 * @return True if the study has atomA and atomB bonded; false without a study.
	 */
	public boolean passesFilter(Atom atomA, Atom atomB) {
		if(null == study || null == atomA || null == atomB)
			return false;

		boolean bonded = study.areBonded( atomA, atomB );

		if(debugLevel >= 30)
			System.out.println( "BondFilter.passesFilter: " + study.atomName( atomA ) + " - "
			                    + study.atomName( atomB ) + " bonded= " + bonded );
		return bonded;
	}

	public void setStudy(Study value) {
		study = value;
	}
	public Study getStudy() {
		return study;
	}
}
