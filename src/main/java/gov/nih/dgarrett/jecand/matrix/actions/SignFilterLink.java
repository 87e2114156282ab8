/*
 * Forwards peak data from an action chain to a SignFilter: the event source becomes the link's
 * data, and when that data is a PeakPick its auto-assignment table and intensity are handed to the
 * filter's doFilter. The link does nothing until a SignFilter has been set.
 */
package gov.nih.dgarrett.jecand.matrix.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.SignFilter;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * SignFilterLink passes a peak's auto-assignments and intensity
 * to a SignFilter object.
 */
public class SignFilterLink extends AbstractChainableAction implements ChainableAction {

	SignFilter signFilter = null;

	public SignFilterLink() {
		super();
	}

	public SignFilterLink(ActionChain value) {
		super(value);
	}

	public SignFilterLink(String name) {
		super(name);
	}

	public SignFilterLink(String name, ActionChain value) {
		super(name, value);
	}

	public String toString() {
		return "SignFilter";
	}

	/**
	 * The source object is passed on as the data for linkActionPerformed, which acts only when it
	 * is a PeakPick.
	 */
	public Object extractStateData(ActionEvent ae) {
		return ae.getSource();
	}

	/**
	 * Filters the auto-assignments of a PeakPick by the sign
	 * of its intensity.
	 */
	public void linkActionPerformed(Object data) {

		if (debugLevel >= 20) {
			System.out.println("SignFilterLink.linkActionPerformed: At top");
			System.out.println("   signFilter is: " + signFilter);
			System.out.println("   data is: " + data);
			boolean isPeakPick = data instanceof PeakPick;
			System.out.println("   data isPeakPick: " + isPeakPick);
		}
		// With no filter set or no data there is nothing to pass on, so the call returns quietly.
		if (null == signFilter || null == data) {
			return;
		}
		if (data instanceof PeakPick) {

			PeakPick peak = (PeakPick)data;
			// The cast fails with a ClassCastException if the auto-assignment is not a
			// CompositeTable.
			CompositeTable assigns = (CompositeTable)peak.getAutoAssignment();

			signFilter.doFilter(assigns, peak.getIntensity());


		}
	}
	
	public void setSignFilter(SignFilter value) {
		signFilter = value;
	}
	
	public SignFilter getSignFilter() {
		return signFilter;
	}
}
