/*
 * Runs one target action with the values from a property cache pushed onto their targets. Each run
 * records the previous values, updates all targets, fires the target action with the stored
 * targetActionEvent and then calls resetAllTargets. Without a property cache nothing runs. At
 * debug level 30 or more, each step is logged, along with the contour level selector when the
 * target is an UpdateContourPeakPosition.
 */
package gov.nih.dgarrett.jecand.rule;

import gov.nih.dgarrett.jecand.contour.ContourLevelSelector;
import gov.nih.dgarrett.jecand.matrix.ContourAveragedPosition;
import gov.nih.dgarrett.nmr.peak.actions.UpdateContourPeakPosition;

import java.awt.event.ActionEvent;

public class TransientUpdateRule extends AbstractRule implements Rule, Cloneable {

	
	/*============================================================================
	 *  Constructors and initialization												
	 *============================================================================
	 */	
	
	public TransientUpdateRule() {
		super();
	}
	public TransientUpdateRule(final String name) {
		super (name);
	}


	/*============================================================================
	 *  Interface Methods														
	 *============================================================================
	 */	
	
	@Override //from interface Rule
	public void actionPerformed(final ActionEvent actionEvent) 
	{
		// The level selector is looked up only for the debug output and plays no part in the
		// update.
		ContourLevelSelector levelSelector = null;
		if (debugLevel >= 30) {
			if (targetAction instanceof UpdateContourPeakPosition) {
				final UpdateContourPeakPosition action = (UpdateContourPeakPosition) targetAction;
				final ContourAveragedPosition refine = action.getRefine();
				levelSelector = refine.getContourSelector();
			}
			System.out.println("    VVV   ");
			System.out.println("TransientUpdateRule.actionPerformed");
			System.out.println("   targetAction: " + targetAction);
			System.out.println("   targetActionEvent: " + targetActionEvent);
			System.out.println("   propertyCache: " + propertyCache);
		}
		if (null == propertyCache) return;
		if (debugLevel >= 30) {
			System.out.println("[" + "TransientUpdateRule.actionPerformed" + "]: " 
					+ "Before" + "  propertyCache.updateAllPreviousValues");
			System.out.println("   propertyCache is ");
			System.out.println(propertyCache.toString());
			if (null != levelSelector) {
				System.out.println("   levelSelector is: ");
				System.out.println("   " +levelSelector); 
			}
		}
		// Previous values are recorded before the targets change; resetAllTargets at the end is
		// called after that.
		propertyCache.updateAllPreviousValues();
		if (debugLevel >= 30) {
			System.out.println("[" + "TransientUpdateRule.actionPerformed" + "]: " 
					+ "Before" + " propertyCache.updateAllTargets");
			System.out.println("   propertyCache is ");
			System.out.println(propertyCache.toString());
			if (null != levelSelector) {
				System.out.println("   levelSelector is: ");
				System.out.println("   " +levelSelector); 
			}
		}
		propertyCache.updateAllTargets();
		if (null != targetAction) {
			if (debugLevel >= 30) {
				System.out.println("[" + "TransientUpdateRule.actionPerformed" + "]: " 
						+ "Before" + " targetAction.actionPerformed");
				System.out.println("   propertyCache is ");
				System.out.println(propertyCache.toString());
				if (null != levelSelector) {
					System.out.println("   levelSelector is: ");
					System.out.println("   " +levelSelector); 
				}
			}
			// The target receives the stored targetActionEvent; the incoming actionEvent is not
			// passed on.
			targetAction.actionPerformed(targetActionEvent);
		}
		if (debugLevel >= 30) {
			System.out.println("[" + "TransientUpdateRule.actionPerformed" + "]: " 
					+ "propertyCache.resetAllTargets");
		}
		propertyCache.resetAllTargets();
	}
}
