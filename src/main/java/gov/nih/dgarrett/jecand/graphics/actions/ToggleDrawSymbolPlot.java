/*
 * Abstract base for actions that switch a symbol plot on or off in a plot component;
 * setPlotComponent must be called before toggleSymbolPlot.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class ToggleDrawSymbolPlot extends AbstractAction implements
		Action {
	protected SymbolPlotComponent plotComponent = null;

	public ToggleDrawSymbolPlot() {
		super();
	}

	public ToggleDrawSymbolPlot(String name) {
		super(name);
	}


	public void toggleSymbolPlot(SymbolPlot symbolPlot) {
		if (null == symbolPlot) { return; }
		
		boolean inAutoPlot = plotComponent.autoPlotContains(symbolPlot);
		boolean inUserPlot = plotComponent.userPlotContains(symbolPlot);
		
		// A plot in neither list is added to the user list. A plot found in either list, or both,
		// is removed from every list that holds it, so a plot from the auto list is turned off,
		// not moved.
		if (!inAutoPlot && !inUserPlot) {
			plotComponent.addUserPlot(symbolPlot);
		}
		else {
			if (inAutoPlot){
				plotComponent.removeAutoPlot(symbolPlot);
			}
			if (inUserPlot){
				plotComponent.removeUserPlot(symbolPlot);
			}
		}
		
		// Revalidate and repaint so the layout and the drawing both reflect the change.
		plotComponent.revalidate();
		plotComponent.repaint();
		
	}

	public void setPlotComponent(SymbolPlotComponent value) {
		plotComponent = value;
	}

	public SymbolPlotComponent getPlotComponent() {
		return plotComponent;
	}

}
