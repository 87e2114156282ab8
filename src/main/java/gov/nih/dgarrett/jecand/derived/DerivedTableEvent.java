/*
 * Carries the source table, the derived value a table change concerns and the index of the changed
 * element. An index of -1 marks a change with no element index, and the shorter constructors fill
 * in null and -1 for the missing arguments.
 */
package gov.nih.dgarrett.jecand.derived;

import java.util.EventObject;

public class DerivedTableEvent extends EventObject {


	protected DerivedValue derivedValue = null;
	protected int elementChanged = -1;


	public DerivedTableEvent(Object source) {
		this(source, (DerivedValue) null, -1);
	}
	public DerivedTableEvent(Object source, DerivedValue value) {
		this(source, value, -1);
	}
	public DerivedTableEvent(Object source, DerivedValue value, int elementIndex) {
		super(source);

		derivedValue = value;
		elementChanged = elementIndex;
	}


	public DerivedValue getDerivedValue() {
		return derivedValue;
	}
	public void setDerivedValue(DerivedValue value) {
		derivedValue = value;
	}

	public int getElementChanged() {
		return elementChanged;
	}
	public void  setElementChanged(int value) {
		elementChanged = value;
	}

}
