/*
 * Draws one ProfilePeaks series as symbols, with x taken from its data model's independent values
 * and y from the peaks' user values for the model's current plot value type. paintSymbols and
 * updateUserMinMax fetch the two arrays the same way, dropping the first independent value when
 * the type is Dependent.RATE, and use them only when both are non-null and of equal length.
 * setProfilePeaks recomputes the user extent each time the peaks change, and the plot's key is
 * read from and written to the peaks object.
 */
package gov.nih.dgarrett.nmr.graphics.plotXY;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.Independent;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;

import java.awt.Graphics;

public class ProfileSymbolPlot extends SymbolPlot {
	/**
	 * The series being plotted; while it is null nothing is painted and the user extent keeps its
	 * sentinel values.
	 */
	protected ProfilePeaks profilePeaks = null;

	public ProfileSymbolPlot() {
		this((ProfilePeaks) null);
	}

	public ProfileSymbolPlot(ProfilePeaks aProfile) {
		setProfilePeaks(aProfile);
	}

	public void paintSymbols (Graphics g) {
		if ((null != g) && (null != symbol)
				&& (null != parent) && (null != profilePeaks)) {
			String valueType;
			DataModel dataModel = profilePeaks.getDataModel();
			if (null == dataModel) return;
			Independent independent = dataModel.getIndependent();
			if (null == independent) return;
			valueType = dataModel.getPlotValueType();
			// Only Dependent.RATE drops the first independent value; a null or any other type
			// keeps all of them.
			final boolean skipFirst = ((null != valueType)
					&& (Dependent.RATE.equals(valueType)));
			double[] yValues = profilePeaks.getUserValues(valueType);
			double[] xValues = dataModel.getIndependentValues(skipFirst);
			if ((null != xValues) && (null != yValues)) {
				// When the lengths differ, nothing is painted and only the diagnostics below are
				// printed.
				if (yValues.length != xValues.length) {
					System.out.println(
							"ProfileSymbolPlot.paintSymbols:  Unable to plot "
									+getKey());
					System.out.println(
							"   Warning 'yValues.length != xValues.length'");
					System.out.println("   yValues.length:    "
							+yValues.length);
					System.out.println("   xValues.length:    "
							+xValues.length);
					System.out.println("   valueType:         "+valueType);
					System.out.println("   skipFirst:         "+skipFirst);
				} else {
					// The pixel range is refreshed before the loop so that every getPixel call
					// maps against the same current extent.
					updatePixelMinMax();
					int[] pixelPoint = null;
					for (int i=0; i<xValues.length; i++) {
						double[] userPoint = {xValues[i], yValues[i]};
						pixelPoint = getPixel(userPoint);
						// Points that getPixel returns as null are skipped, while the rest of the
						// series is still drawn.
						if (null != pixelPoint) {
							symbol.paintSymbol(g,pixelPoint);
						}
					}
				}
			}
		}
	}


	/**
	 * Resets both axes to MAX_VALUE and -MAX_VALUE; if any guard below fails, these sentinels stay
	 * in place.
	 */
	protected void updateUserMinMax()  {
		int axis;
		for (axis=0; axis<2; axis++) {
			minUser[axis] = Double.MAX_VALUE;
			maxUser[axis] = -Double.MAX_VALUE;
		}
		if (null == profilePeaks) return;
		DataModel dataModel = profilePeaks.getDataModel();
		if (null == dataModel) return;
		Independent independent = dataModel.getIndependent();
		if (null == independent) return;
		String valueType = dataModel.getPlotValueType();
		final boolean skipFirst = ((null != valueType)
				&& (Dependent.RATE.equals(valueType)));
		double[] yValues = profilePeaks.getUserValues(valueType);
		double[] xValues = dataModel.getIndependentValues(skipFirst);
		if ((null != yValues) && (null != xValues)
				&& (yValues.length == xValues.length)) {
			for (int i=0; i<xValues.length; i++) {
				if (xValues[i] < minUser[0]) minUser[0] = xValues[i];
				if (xValues[i] > maxUser[0]) maxUser[0] = xValues[i];
				if (yValues[i] < minUser[1]) minUser[1] = yValues[i];
				if (yValues[i] > maxUser[1]) maxUser[1] = yValues[i];
			}
			// Only the y axis sentinels become NaN: for example, with equal-length empty arrays or
			// all-NaN y values, y min and max become NaN, while x keeps MAX_VALUE and -MAX_VALUE.
			if (minUser[1]==Double.MAX_VALUE) minUser[1] = Double.NaN;
			if (maxUser[1]==-Double.MAX_VALUE) maxUser[1] = Double.NaN;
		}
	}

	/**
	 * The key lives on the peaks object, so a plot must have its peaks set before it is given a
	 * key.
	 */
	public void setKey(Object value) {
		if (null == value) throw new NullPointerException(
				"key can not be null");
		if (null == profilePeaks) throw new NullPointerException(
				"profilePeaks can not be null");
		profilePeaks.setKey(value);
	}

	public Object getKey() {
		if (null == profilePeaks) return null;
		return profilePeaks.getKey();
	}

	public void setProfilePeaks(ProfilePeaks value) {
		profilePeaks = value;
		updateUserMinMax();
	}

	public ProfilePeaks getProfilePeaks() {
		return profilePeaks;
	}
}
