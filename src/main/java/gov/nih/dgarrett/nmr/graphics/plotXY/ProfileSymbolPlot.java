package gov.nih.dgarrett.nmr.graphics.plotXY;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;

import java.awt.Graphics;

/**
 * Symbol plot of the values of a <em>ProfilePeaks</em> against the independent values of its <em>DataModel</em>.
 */
public class ProfileSymbolPlot extends SymbolPlot {
	//==========================================================
	//Instance Variables
	//===================================
	//References
	protected ProfilePeaks profilePeaks = null;

	//==========================================================
	//Constructor Methods
	//===================================
	//Initilization methods
	/** Initilizes a ProfileSymbolPlot without <em>ProfilePeaks</em>.
	 */
	public ProfileSymbolPlot() {
		// Runs setProfilePeaks(null), so even a plot with no peaks starts with its user min/max in
		// the cleared state.
		this((ProfilePeaks) null);
	}

	public ProfileSymbolPlot(ProfilePeaks aProfile) {
		setProfilePeaks(aProfile);
	}
	//end constructor methods

	//==========================================================
	//Major Paint Methods
	//===================================
	/**
	 * Paints the Symbols onto the Grapics.
	 * <br>Extendable.
	 */
	@Override
	public void paintSymbols(Graphics g) {
		if (null == g) {
			return;
		}
		if (null == symbol) {
			return;
		}
		if (null == parent) {
			return;
		}
		if (null == profilePeaks) {
			return;
		}
		//Get values
		DataModel dataModel = profilePeaks.getDataModel();
		if (null == dataModel) {
			return;
		}
		Independent independent = dataModel.getIndependent();
		if (null == independent) {
			return;
		}
		String valueType = dataModel.getPlotValueType();
		// For the RATE value type the first independent value is left out, so the x values still
		// pair one-to-one with the rate values.
		boolean skipFirst = (null != valueType) && Dependent.RATE.equals(valueType);
		double[] yValues = profilePeaks.getUserValues(valueType);
		double[] xValues = dataModel.getIndependentValues(skipFirst);
		if ((null == xValues) || (null == yValues)) {
			return;
		}
		// Points are paired by index, so mismatched lengths draw nothing and only print a
		// diagnostic.
		if (yValues.length != xValues.length) {
			System.out.println("ProfileSymbolPlot.paintSymbols:  Unable to plot " + this.getKey());
			System.out.println("   Warning 'yValues.length != xValues.length'");
			System.out.println("   yValues.length:    " + yValues.length);
			System.out.println("   xValues.length:    " + xValues.length);
			System.out.println("   valueType:         " + valueType);
			System.out.println("   skipFirst:         " + skipFirst);
			return;
		}
		// Pixel extents are refreshed before any point is mapped, so a resized plot area maps
		// points to the current size.
		updatePixelMinMax(); //handle plot to screen resize
		//Now paint it
		int[] pixelPoint = null;
		for (int i = 0; i < xValues.length; i++) {
			double[] userPoint = {xValues[i], yValues[i]};
			pixelPoint = getPixel(userPoint);
			// Points that getPixel cannot place are skipped; the rest are still drawn.
			if (null != pixelPoint) {
				symbol.paintSymbol(g, pixelPoint);
			}
		}
	}
	//===================================
	//End major paint methods

	//==========================================================
	//Min/Max Methods
	//===================================
	/**
	 * Update the User Min Max.
	 * <br> If index is known.
	 */
	@Override
	public void updateUserMinMax(int index) {
		//Ensure Values
		if (null == profilePeaks) {
			return;
		}
		DataModel dataModel = profilePeaks.getDataModel();
		if (null == dataModel) {
			return;
		}
		Independent independent = dataModel.getIndependent();
		if (null == independent) {
			return;
		}
		String valueType = dataModel.getPlotValueType();
		boolean skipFirst = (null != valueType) && Dependent.RATE.equals(valueType);
		double[] yValues = profilePeaks.getUserValues(valueType);
		double[] xValues = dataModel.getIndependentValues(skipFirst);
		// index counts the full independent list. With RATE the first entry is dropped, so index 3
		// reads xValues[2], and index 0 becomes -1 and is ignored.
		if (skipFirst) {
			index -= 1;
		}
		//Ensure values
		if (index < 0) {
			return;
		}
		if ((null == yValues) || (null == xValues)) {
			return;
		}
		if (index >= xValues.length) {
			return;
		}
		// Equal lengths keep yValues[index] in range too. Below, a NaN extent counts as unset and
		// takes this point's value; otherwise the point only widens the existing range and nothing
		// is reset.
		if (yValues.length != xValues.length) {
			return;
		}
		//X
		//Minimum
		if (Double.isNaN(minUser[0]) || xValues[index] < minUser[0]) {
			minUser[0] = xValues[index];
		}
		//Maximum
		if (Double.isNaN(maxUser[0]) || xValues[index] > maxUser[0]) {
			maxUser[0] = xValues[index];
		}
		//Y
		//Minimum
		if (Double.isNaN(minUser[1]) || yValues[index] < minUser[1]) {
			minUser[1] = yValues[index];
		}
		//Maximum
		if (Double.isNaN(maxUser[1]) || yValues[index] > maxUser[1]) {
			maxUser[1] = yValues[index];
		}
	}

	/**
	 * Update the User Min Max.
	 * <br> For all points.
	 */
	@Override
	protected void updateUserMinMax() {
		//Clear
		for (int axis = 0; axis < 2; axis++) {
			// Start at the opposite extremes so the first point replaces both bounds. Any early
			// return leaves all four extents at these values.
			minUser[axis] = Double.MAX_VALUE;
			maxUser[axis] = -Double.MAX_VALUE;
		}
		//Ensure Values
		if (null == profilePeaks) {
			return;
		}
		profilePeaks.getPeaksCount();
		DataModel dataModel = profilePeaks.getDataModel();
		if (null == dataModel) {
			return;
		}
		Independent independent = dataModel.getIndependent();
		if (null == independent) {
			return;
		}
		String valueType = dataModel.getPlotValueType();
		boolean skipFirst = (null != valueType) && Dependent.RATE.equals(valueType);
		double[] yValues = profilePeaks.getUserValues(valueType);
		double[] xValues = dataModel.getIndependentValues(skipFirst);
		if ((null == yValues) || (null == xValues)) {
			return;
		}
		if (yValues.length != xValues.length) {
			return;
		}
		//Loop through peaks
		for (int i = 0; i < xValues.length; i++) {
			//X
			//Minimum
			if (xValues[i] < minUser[0]) {
				minUser[0] = xValues[i];
			}
			//Maximum
			if (xValues[i] > maxUser[0]) {
				maxUser[0] = xValues[i];
			}
			//Y
			//Minimum
			if (yValues[i] < minUser[1]) {
				minUser[1] = yValues[i];
			}
			//Maximum
			if (yValues[i] > maxUser[1]) {
				maxUser[1] = yValues[i];
			}
		} //end looping peaks

		//Last Check - A little bit of cleanup
		if (minUser[1] == Double.MAX_VALUE) {
			// A Y range that took no points is marked NaN, which updateUserMinMax(int) treats as
			// unset. The X extents keep their start values.
			minUser[1] = Double.NaN;
		}
		if (maxUser[1] == -Double.MAX_VALUE) {
			maxUser[1] = Double.NaN;
		}
	}
	//===================================
	//end min/max methods

	//==========================================================
	//Key Methods
	//===================================
	@Override
	public void setKey(Object value) {
		// The key lives in the ProfilePeaks, so a key can only be set once one is present. getKey
		// returns null without one.
		if (null == value) {
			throw (new NullPointerException("key can not be null"));
		}
		if (null == profilePeaks) {
			throw (new NullPointerException("profilePeaks can not be null"));
		}
		profilePeaks.setKey(value);
	}

	@Override
	public Object getKey() {
		if (null == profilePeaks) {
			return (null);
		}
		return (profilePeaks.getKey());
	}
	//===================================
	//end key methods

	//==========================================================
	//Getters and Setters
	//===================================
	/**
	 * Sets the <em>ProfilePeaks</em> for the <em>ProfileSymbolPlot</em> and updates the user min/max.
	 * <br> The symbols are drawn using data from the <em>ProfilePeaks</em>.
	 * @param value A <em>ProfilePeaks</em> or <em>null</em>.
	 * @see #getProfilePeaks()
	 */
	public void setProfilePeaks(ProfilePeaks value) {
		// Replacing the peaks always recomputes the extents; passing null leaves them at their
		// cleared start values.
		profilePeaks = value;
		updateUserMinMax();
	}

	/**
	 * Returns the <em>ProfilePeaks</em> for the <em>ProfileSymbolPlot</em>.
	 * <br> The <em>ProfilePeaks</em> returned is the last value passed in to <em>setProfilePeaks(</em>ProfilePeaks<em>)</em>.
	 * <br> <em>null</em> may be returned.
	 * @return A <em>ProfilePeaks</em> or <em>null</em>.
	 * @see #setProfilePeaks(ProfilePeaks)
	 */
	public ProfilePeaks getProfilePeaks() {
		return (profilePeaks);
	}
	//===================================
	//end getters and setters
} //end class
