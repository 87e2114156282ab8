/*
 * Builds the peak-label filters for a Label2DComponent. addAllNewSelectors clears the component
 * and reads the ImageView's contour axes and RefParams matrix size. From them it makes an
 * ElementRange covering the whole matrix, then adds one Label2DSelector per filter. Each selector
 * pairs a SlicePeakSelect, made by newSlicePeakSelect with a position window on every plane axis
 * beyond X and Y, with a color and a new LabelStyle instance. With three or more dimensions,
 * off-slice selectors are added first: before-plane and after-plane bands on each plane axis, then
 * positive and negative ones over the whole off-slice window. The positive and negative on-slice
 * pair is added last.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.BoxLabel;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.Label2DComponent;
import gov.nih.dgarrett.jecand.graphics.Label2DSelector;
import gov.nih.dgarrett.jecand.graphics.LabelStyle;
import gov.nih.dgarrett.jecand.graphics.OvalLabel;
import gov.nih.dgarrett.jecand.graphics.PointDown;
import gov.nih.dgarrett.jecand.graphics.PointLeft;
import gov.nih.dgarrett.jecand.graphics.PointRight;
import gov.nih.dgarrett.jecand.graphics.PointUp;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.peak.SlicePeakSelect;

import java.awt.Color;

public class Label2DSelectorFactory implements AxisConstants {
	protected Label2DComponent parentComponent = null;

	/**
	 * Half-width of the plane position window for off-slice peaks. Together with onSliceMax it
	 * bounds the before and after bands, by default -2.5 to -0.5 and 0.5 to 2.5 around the current
	 * plane.
	 */
	protected double offSliceMax = 2.5;

	/**
	 * Half-width of the window that counts as on the current plane, giving -0.5 to 0.5 by default.
	 * It is also the inner edge of the off-slice bands.
	 */
	protected double onSliceMax = 0.5;

	protected Color onNegSliceColor =
		new Color(
			255,
			0,
			255);

	protected Color onPosSliceColor =
		new Color(
			245,
			222,
			179);

	protected Color offSliceColor =
		new Color(
			245,
			10,
			10);

	/**
	 * Styles are kept as classes, so each selector gets its own LabelStyle through newInstance.
	 * Any class set here needs an accessible no-argument constructor, or the addAll methods throw.
	 */
	protected Class onSliceStyle = BoxLabel.class;

	protected Class offSliceStyle = OvalLabel.class;

	protected Class prevZSliceStyle = PointUp.class;

	protected Class nextZSliceStyle = PointDown.class;

	protected Class prevASliceStyle = PointLeft.class;

	protected Class nextASliceStyle = PointRight.class;

	public Label2DSelectorFactory() {
		// do nothing
	}

	public Label2DSelectorFactory(Label2DComponent parentComponent) {
		setParentComponent(parentComponent);
	}

	public void setParentComponent(Label2DComponent value) {
		parentComponent = value;
	}

	public Label2DComponent getParentComponent() {
		return parentComponent;
	}

	/**
	 * Unboxes the argument, so a null Double throws NullPointerException.
	 */
	public void setOffSliceMax(Double value) {
		offSliceMax = value.doubleValue();
	}

	public void setOffSliceMax(double value) {
		offSliceMax = value;
	}

	public double getOffSliceMax() {
		return offSliceMax;
	}

	public void setOnSliceMax(Double value) {
		onSliceMax = value.doubleValue();
	}

	public void setOnSliceMax(double value) {
		onSliceMax = value;
	}

	public double getOnSliceMax() {
		return onSliceMax;
	}

	public void setOnNegSliceColor(Color value) {
		onNegSliceColor = value;
	}

	public Color getOnNegSliceColor() {
		return onNegSliceColor;
	}

	public void setOnPosSliceColor(Color value) {
		onPosSliceColor = value;
	}

	public Color getOnPosSliceColor() {
		return onPosSliceColor;
	}

	public void setOffSliceColor(Color value) {
		offSliceColor = value;
	}

	public Color getOffSliceColor() {
		return offSliceColor;
	}

	public void setOnSliceStyle(Class value) {
		// A class that is not a LabelStyle subtype is ignored silently and the previous style
		// stays. A null class makes isAssignableFrom throw NullPointerException. The other style
		// setters follow the same rule.
		if (LabelStyle.class.isAssignableFrom(value))
			onSliceStyle = value;
	}

	public Class getOnSliceStyle() {
		return onSliceStyle;
	}

	public void setOffSliceStyle(Class value) {
		if (LabelStyle.class.isAssignableFrom(value))
			offSliceStyle = value;
	}

	public Class getOffSliceStyle() {
		return offSliceStyle;
	}

	public void setPrevZSliceStyle(Class value) {
		if (LabelStyle.class.isAssignableFrom(value))
			prevZSliceStyle = value;
	}

	public Class getPrevZSliceStyle() {
		return prevZSliceStyle;
	}

	public void setNextZSliceStyle(Class value) {
		if (LabelStyle.class.isAssignableFrom(value))
			nextZSliceStyle = value;
	}

	public Class getNextZSliceStyle() {
		return nextZSliceStyle;
	}

	public void setPrevASliceStyle(Class value) {
		if (LabelStyle.class.isAssignableFrom(value))
			prevASliceStyle = value;
	}

	public Class getPrevASliceStyle() {
		return prevASliceStyle;
	}

	public void setNextASliceStyle(Class value) {
		if (LabelStyle.class.isAssignableFrom(value))
			nextASliceStyle = value;
	}

	public Class getNextASliceStyle() {
		return nextASliceStyle;
	}

	/**
	 * Returns a filter over eRange that accepts peaks whose offset from the current plane lies
	 * between minPosition and maxPosition on every plane axis. With two dimensions no position
	 * window is set.
	 */
	protected SlicePeakSelect newSlicePeakSelect(
		ElementRange eRange,
		int dimCount,
		double minPosition,
		double maxPosition) {
		SlicePeakSelect slicePeakSelector = new SlicePeakSelect(eRange);
		if (dimCount > 2) {
			// the given minPosition and maxPosition are applied to all higher planes
			for (int axis = AXIS_Z; axis < dimCount; axis++) {
				// Offsets are indexed by axis minus two. With dimCount 4, the loop sets indexes
				// AXIS_Z - 2 and AXIS_Z - 1.
				slicePeakSelector.setMinPositionOffset(minPosition, axis - 2);
				slicePeakSelector.setMaxPositionOffset(maxPosition, axis - 2);
			}
		}
		slicePeakSelector.setIDFilter(0, Integer.MAX_VALUE);
		return slicePeakSelector;
	}

	/**
	 * Adds two on-slice selectors with the same position window, one for each intensity sign. Each
	 * uses onSliceStyle and a color matching its sign. Nothing is added without a range or a
	 * parent.
	 */
	protected void addAllNewOnSliceSelectors(ElementRange eRange, int dimCount) throws InstantiationException, IllegalAccessException {
		if (null == eRange || null == parentComponent)
			return;

		SlicePeakSelect slicePeakSelector =
			newSlicePeakSelect(
				eRange,
				dimCount,
				-1.0 * onSliceMax,
				onSliceMax);
		// positive on slice peaks
		slicePeakSelector.setIntensityFilter(
			new Double(0.0),
			Double.MAX_VALUE);
		Label2DSelector labelSelector = new Label2DSelector(slicePeakSelector);
		labelSelector.setForeground(onPosSliceColor);
		labelSelector.setLabelStyle((LabelStyle)onSliceStyle.newInstance());
		parentComponent.addLabel2DSelector(labelSelector);

		// A fresh filter is needed here because the first one stays owned by the selector already
		// added to the parent.
		slicePeakSelector = newSlicePeakSelect(eRange, dimCount, -1.0 * onSliceMax, onSliceMax);
		// negative on slice peaks
		slicePeakSelector.setIntensityFilter(
			-1.6179238213760842E308,
			new Double(0.0));
		labelSelector = new Label2DSelector(slicePeakSelector);
		labelSelector.setForeground(onNegSliceColor);
		// Each selector gets its own style instance rather than sharing one.
		labelSelector.setLabelStyle((LabelStyle)onSliceStyle.newInstance());
		parentComponent.addLabel2DSelector(labelSelector);

	}

	/**
	 * For each plane axis it adds two band selectors, colored offSliceColor, for peaks just before
	 * and just after the current plane on that axis. It then adds positive and negative selectors
	 * over the full off-slice window. With dimCount 3 this adds four selectors, and with dimCount
	 * 4 it adds six.
	 */
	protected void addAllNewOffSliceSelectors(ElementRange eRange, int dimCount) throws InstantiationException, IllegalAccessException {
		if (null == eRange)
			return;

		double posMinIntens = 0.0;
		double posMaxIntens = Double.MAX_VALUE;
		double negMinIntens = -1.6179238213760842E308;
		double negMaxIntens = 0.0;
		SlicePeakSelect slicePeakSelector = null;
		Label2DSelector labelSelector = null;

		for (int axis = AXIS_Z; axis < dimCount; axis++) {
			// all off planes peaks
			slicePeakSelector = newSlicePeakSelect(eRange, dimCount, -1.0 * offSliceMax, offSliceMax);
			// Overrides the window on this axis only, giving the before band
			// -offSliceMax..-onSliceMax. The other plane axes keep the full ±offSliceMax set by
			// newSlicePeakSelect.
			slicePeakSelector.setMinPositionOffset(-1.0 * offSliceMax, axis - 2);
			slicePeakSelector.setMaxPositionOffset(-1.0 * onSliceMax, axis - 2);
			labelSelector = new Label2DSelector(slicePeakSelector);
			labelSelector.setForeground(offSliceColor);
			// The Z axis uses the Z styles, and every later plane axis shares the A styles.
			if (AXIS_Z == axis)
				labelSelector.setLabelStyle((LabelStyle)prevZSliceStyle.newInstance());
			else
				labelSelector.setLabelStyle((LabelStyle)prevASliceStyle.newInstance());
			parentComponent.addLabel2DSelector(labelSelector);

			slicePeakSelector = newSlicePeakSelect(eRange, dimCount, -1.0 * offSliceMax, offSliceMax);
			// After band, onSliceMax..offSliceMax, for example 0.5..2.5 with the defaults.
			slicePeakSelector.setMinPositionOffset(onSliceMax, axis - 2);
			slicePeakSelector.setMaxPositionOffset(offSliceMax, axis - 2);
			labelSelector = new Label2DSelector(slicePeakSelector);
			labelSelector.setForeground(offSliceColor);
			if (AXIS_Z == axis)
				labelSelector.setLabelStyle((LabelStyle)nextZSliceStyle.newInstance());
			else
				labelSelector.setLabelStyle((LabelStyle)nextASliceStyle.newInstance());
			parentComponent.addLabel2DSelector(labelSelector);

		}

		// positive peaks from all planes within the off slice range
		slicePeakSelector = newSlicePeakSelect(eRange, dimCount, -1.0 * offSliceMax, offSliceMax);
		// This window also covers the on-slice range, so on-slice peaks match these selectors as
		// well as the on-slice ones added later.
		slicePeakSelector.setIntensityFilter(posMinIntens, posMaxIntens);
		labelSelector = new Label2DSelector(slicePeakSelector);
		labelSelector.setForeground(onPosSliceColor);
		labelSelector.setLabelStyle((LabelStyle)offSliceStyle.newInstance());
		parentComponent.addLabel2DSelector(labelSelector);

		// negative peaks from all planes within the off slice range
		slicePeakSelector = newSlicePeakSelect(eRange, dimCount, -1.0 * offSliceMax, offSliceMax);
		slicePeakSelector.setIntensityFilter(negMinIntens, negMaxIntens);
		labelSelector = new Label2DSelector(slicePeakSelector);
		labelSelector.setLabelStyle((LabelStyle)offSliceStyle.newInstance());
		labelSelector.setForeground(onNegSliceColor);
		parentComponent.addLabel2DSelector(labelSelector);

	}

	/**
	 * Rebuilds every selector from scratch, so repeated calls do not pile up duplicates. Any
	 * exception from instantiating a style class reaches the caller.
	 */
	public void addAllNewSelectors() throws InstantiationException, IllegalAccessException {
		if (null == parentComponent)
			return;

		// clear out all peakSelectors and labelSelectors
		parentComponent.clear();

		ImageView imageView = parentComponent.getImageView();
		if(null == imageView)
		{
			// The component has already been cleared at this point, so an early return leaves it
			// with no selectors.
			System.out.println("Label2DSelectorFactory.addAllNewSelectors: ");
			System.out.println("   Unable to get imageView from parentComponent");
			return;		
		}
		
		RefParams refParams = imageView.getRefParams();
		if(null == refParams)
		{
			System.out.println("Label2DSelectorFactory.addAllNewSelectors: ");
			System.out.println("   Unable to get refParams from imageView");
			System.out.println("   projectName is: "+imageView.getProjectName());
			return;		
		}
		// Holds one entry per matrix axis, indexed by axis number in the loop below.
		int[] matrixSize = refParams.getSize();

		// create element range from the contour axes and matrix size
		int[] rangeList = imageView.getContourAxis();
		ElementRange eRange = new ElementRange(rangeList, matrixSize);
		// Counts the range axes plus the perpendicular plane axes, for example 2 + 1 = 3 for a 3D
		// matrix shown as XY contours.
		int dimCount = eRange.getRangeCount() + eRange.getPerpCount();
		for (int axis = 0; axis < dimCount; axis++) {
			// start all at element 0
			eRange.setStart(0, axis);
			// only set size in range axes
			if (eRange.isRangeAxis(axis))
				eRange.setSize(matrixSize[axis], axis);
		}

		// With only two dimensions there are no other planes, so only the on-slice pair is added.
		if (dimCount >= 3)
			addAllNewOffSliceSelectors(eRange, dimCount);
		
		addAllNewOnSliceSelectors(eRange, dimCount);
	}
}
