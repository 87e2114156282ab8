/*
 * Keeps a symbol plot component in step with one ProfileTable: setProfileTable registers this
 * object as the table's listener, addedValue turns each new ProfilePeaks into a ProfileSymbolPlot
 * stored in the SymbolTableModel, removedValue takes it out again, and element changes only
 * trigger a relayout and repaint. Each handler acts only when the table, plot component and symbol
 * model are all set and the event comes from this very table with a ProfilePeaks value. So
 * setSymbolPlotComp and setSymbolModel must be called before events arrive, or those events are
 * ignored.
 */
package gov.nih.dgarrett.nmr.graphics.plotXY;

import gov.nih.dgarrett.jecand.derived.DerivedTableEvent;
import gov.nih.dgarrett.jecand.derived.DerivedTableListener;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.graphics.DisplayPlotXYRegion;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.plotXY.Symbol;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlotComponent;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolTableModel;
import gov.nih.dgarrett.jecand.graphics.plotXY.XSymbol;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;
import gov.nih.dgarrett.nmr.expSeries.ProfileTable;

public class ProfileSymbolListener implements DerivedTableListener {
	protected ProfileTable profileTable = null;
	protected SymbolPlotComponent symbolPlotComp = null;
	protected SymbolTableModel symbolModel = null;

	public ProfileSymbolListener() {
		this(null);
	}

	public ProfileSymbolListener(ProfileTable profTable) {
		setProfileTable(profTable);
	}

	/**
	 * The listener is removed from the old table before switching, so only the current table's
	 * events arrive; passing null detaches it completely.
	 */
	public void setProfileTable(ProfileTable value) {
		if (null != profileTable) {
			profileTable.removeDerivedTableListener(this);
		}
		profileTable = value;
		if (null != profileTable) {
			profileTable.addDerivedTableListener(this);
		}
	}

	public ProfileTable getProfileTable() {
		return profileTable;
	}

	public void setSymbolPlotComp(SymbolPlotComponent value) {
		symbolPlotComp = value;
	}

	public SymbolPlotComponent getSymbolPlotComp() {
		return symbolPlotComp;
	}

	public void setSymbolModel(SymbolTableModel value) {
		symbolModel = value;
	}

	public SymbolTableModel getSymbolModel() {
		return symbolModel;
	}

	/**
	 * Compares the model's user extent, mapped to pixels, with the drawn size. If either end of
	 * either axis lands at 5 pixels or less, or at or beyond the drawn width or height, it resets
	 * the data bounds.
	 */
	public void updateImageViewBounds() {
		if ((null != symbolModel) && (null != symbolPlotComp)) {
			ImageView imageView = symbolPlotComp.getImageView();
			if (null == imageView) return;

			final double maxWidth = imageView.getWidthDrawn();
			final double maxHeight = imageView.getHeightDrawn();
			final double[] maxPixel = {maxWidth, maxHeight};
			boolean doUpdate = false;
			// Index 0 holds the x axis and index 1 the y axis, matching the axis argument passed
			// to the image view.
			double[] minFromModel = symbolModel.getMinUser();
			double[] maxFromModel = symbolModel.getMaxUser();
			// rescale when the model's extent falls near or outside the drawn area
			for (int axis=0; axis<2; axis++) {
				double pxl;
				pxl = imageView.valueUser2Pixel(minFromModel[axis],axis);
				if ((5.0 >= pxl) || (maxPixel[axis] <= pxl)) doUpdate = true;
				pxl = imageView.valueUser2Pixel(maxFromModel[axis],axis);
				if ((5.0 >= pxl) || (maxPixel[axis] <= pxl)) doUpdate = true;
			}
			if (doUpdate) {
				boolean [] autoUpdate = null;

				DisplayPlotXYRegion displayRegion = symbolPlotComp.getDisplayRegion();
				if (null != displayRegion) {
					autoUpdate = displayRegion.getAutoUpdate();
				}
				// With no display region or no flags, both axes are treated as auto-updating.
				if (null == autoUpdate) {
					autoUpdate = new boolean[] {true,true};
				}

				double[] newOrigin = new double[2];
				double[] newEnd = new double[2];

				for (int axis=0; axis<2; axis++) {
					double mid = (maxFromModel[axis]+minFromModel[axis])/2.0;
					// half the extent plus a small margin on each side
					double range = 0.52*(maxFromModel[axis]-minFromModel[axis]);

					if (autoUpdate[axis]) {
						newOrigin[axis] = mid-range;
						newEnd[axis] = mid+range;
					} else {
						// Axes that are not auto-updating keep their current origin and end, while
						// the other axis is still rescaled.
						newOrigin[axis] = imageView.getDataOrigin(axis);
						newEnd[axis] = imageView.getDataEnd(axis);
					}
				}
				imageView.setDataBounds(newOrigin,newEnd);
			}
		}
	}


	public void addedValue(DerivedTableEvent tableEvent) {
		Object sourceObj = tableEvent.getSource();
		DerivedValue derivedValue = tableEvent.getDerivedValue();
		// The source is compared with == rather than equals, so events from any other table
		// instance are ignored.
		if ((null != derivedValue) && (null != profileTable)
				&& (null != symbolPlotComp) && (null != symbolModel)
				&& (derivedValue instanceof ProfilePeaks)
				&& (sourceObj instanceof ProfileTable)
				&& ((ProfileTable) sourceObj)==profileTable ) {
			ProfilePeaks profilePeaks = (ProfilePeaks) derivedValue;
			Symbol symbol = null;
			SymbolPlot symbolPlot;
			Object key = profilePeaks.getKey();

			// Plots are found by key and group name; an existing plot is only re-added as an auto
			// plot, and it gets no new symbol and no bounds update.
			symbolPlot = symbolModel.getSymbolPlot(key, profilePeaks.getGroupName());
			if (null == symbolPlot) {
				symbolPlot = new ProfileSymbolPlot(profilePeaks);
				Class symbolClass = symbolModel.getNextSymbolClass();
				try {
					symbol = (Symbol) symbolClass.newInstance();
				} catch (Exception err) {
					symbol = new XSymbol();
				}
				symbol.setSize(symbolModel.getSymbolSize());
				symbolPlot.setSymbol(symbol);
				symbolPlot.setParent(symbolPlotComp);

				// The plot is stored before the bounds update, so the model's extent is read after
				// the new series is included.
				symbolModel.putData(symbolPlot);

				updateImageViewBounds();
			}
			symbolPlotComp.addAutoPlot(symbolPlot);
		}
	}

	public void removedValue(DerivedTableEvent tableEvent) {
		Object sourceObj = tableEvent.getSource();
		DerivedValue derivedValue = tableEvent.getDerivedValue();
		if ((null != derivedValue) && (null != profileTable)
				&& (null != symbolPlotComp) && (null != symbolModel)
				&& (derivedValue instanceof ProfilePeaks)
				&& (sourceObj instanceof ProfileTable)
				&& ((ProfileTable) sourceObj)==profileTable ) {
			ProfilePeaks profilePeaks = (ProfilePeaks) derivedValue;
			Symbol symbol = null;
			SymbolPlot symbolPlot;
			Object key = profilePeaks.getKey();

			// Uses the same key and group lookup as addedValue, then drops the plot from both the
			// component and the model before relayout and repaint.
			symbolPlot = symbolModel.getSymbolPlot(key, profilePeaks.getGroupName());
			symbolPlotComp.remove(symbolPlot);
			symbolModel.deleteData(symbolPlot);
			symbolPlotComp.revalidate();
			symbolPlotComp.repaint();
		}
	}

	/**
	 * Passes the same guards as addedValue but creates or removes no plot; only relayout and
	 * repaint follow.
	 */
	public void addedElement(DerivedTableEvent tableEvent) {
		Object sourceObj = tableEvent.getSource();
		DerivedValue derivedValue = tableEvent.getDerivedValue();
		Object element = tableEvent.getElementChanged();
		if ((null != derivedValue) && (null != profileTable)
				&& (null != symbolPlotComp) && (null != symbolModel)
				&& (derivedValue instanceof ProfilePeaks)
				&& (sourceObj instanceof ProfileTable)
				&& ((ProfileTable) sourceObj)==profileTable ) {
			ProfilePeaks profilePeaks = (ProfilePeaks) derivedValue;
			Symbol symbol = null;
			SymbolPlot symbolPlot;
			Object key = profilePeaks.getKey();

			symbolPlot = symbolModel.getSymbolPlot(key, profilePeaks.getGroupName());
			
			symbolPlotComp.revalidate();
			symbolPlotComp.repaint();
		}
	}

	/**
	 * As for an added element, the plot reads its values when it paints, so only a relayout and
	 * repaint are needed.
	 */
	public void removedElement(DerivedTableEvent tableEvent) {
		Object sourceObj = tableEvent.getSource();
		DerivedValue derivedValue = tableEvent.getDerivedValue();
		if ((null != derivedValue) && (null != profileTable)
				&& (null != symbolPlotComp) && (null != symbolModel)
				&& (derivedValue instanceof ProfilePeaks)
				&& (sourceObj instanceof ProfileTable)
				&& ((ProfileTable) sourceObj)==profileTable ) {
			symbolPlotComp.revalidate();
			symbolPlotComp.repaint();
		}
	}
}
