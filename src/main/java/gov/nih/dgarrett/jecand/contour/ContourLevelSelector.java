/*
 * Works out which contour levels to select around one observed intensity and tests whether an
 * observed grid point lies inside a contour. Each setter for intensity, width, center or
 * ContourParams stores its value, calls updateLevelRange and then fires a property change.
 * updateLevelRange turns the absolute intensity into a level index on a log scale. It then sets
 * one run of consecutive levels on the positive side or the negative side, depending on the
 * intensity's sign. The logs of the threshold and separator are cached by setContourParams and
 * read by updateLevelRange, so the params must be set before any levels appear.
 */
package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;

/**
 * LevelSelect is a class for selecting ContourLevels (see class ContourLevels)
 * from the Contour class.
 * <p>
 * Protected records:  (where <i>'axis'</i> is replaced by the axis number corresponding to the protected data item)
 * <dl><dt><b>observedIntensity</b> (double, <b>centerOfSelection</b> (double), <b>maxWidthSelected</b> (int), 
 *         <b>contourParams</b>:
 * <dd>'Observed' values, does not directly select any specific set of contour levels.  However, any
 *     change to any of these records causes the <b>selectPositiveLevels</b> and <b>selectNegativeLevels</b> records
 *     to be updated to account for the new inputs.<dd><dd>
 * <dt><b>maxContourLevel</b> (int)
 * <dd>Value of the maximum contour level relative to the <b>observedIntensity</b> record.</dd>
 * </dl>
 * <p>>
 * Relies on: ElementRange(<font color="#CC00CC">2D</font>), AxisConstants, IDataSelector, PropertyChangeNotifier
 * <p>
 * Note: ContourLevelSelector is not fully independent of the contient Contour data.
 */
public class ContourLevelSelector extends ContourPlaneSelect implements IDataSelector,
AxisConstants, PropertyChangeNotifier, Cloneable {
    /**
     * NaN means no intensity has been given yet, and while it stays NaN updateLevelRange leaves
     * both selections null.
     */
    protected double observedIntensity = Double.NaN;
    /**
     * Set only by updateLevelRange, and it keeps its last value when that method returns early for
     * missing inputs.
     */
    protected int maxContourLevel;		// relative to the observedIntensity
    /**
     * Only checkData reads this, indexing it with getContourAxis(0) and getContourAxis(1), so it
     * must be long enough for both axis numbers; changing it does not recompute any levels.
     */
    protected int[] observedPoint = null;	// indexed by the contour axes in checkData
    /**
     * Requested run length; the run can come out shorter when it is clamped at level 0 or capped
     * at maxContourLevel + 2.
     */
    protected int maxWidthSelected = 4;	// controls how many levels are selected.
    /**
     * Fraction of the intensity above the minimum threshold that places the middle of the selected
     * run.
     */
    protected double centerOfSelection = 0.5;	// controls which level is selected
                // between the maxContourLevel and the baseContourLevel
    
    protected ContourParams contourParams = null;
    // derived from contourParams:
    protected double logBaseThresh = Double.NaN;
    /**
     * Natural logs of the threshold and separator, cached by setContourParams; both stay NaN until
     * a non-null ContourParams is set.
     */
    protected double logLevelSep = Double.NaN;


    
    // --- constructors ---

    public ContourLevelSelector(ElementRange elementRange) {
        super(elementRange, (double[]) null, (double[]) null);
    }
    
    public ContourLevelSelector(ElementRange elementRange, double[] contourStart) {
        super(elementRange, contourStart, (double[]) null);
    }
    
    public ContourLevelSelector(ElementRange elementRange,
	                        double[] contourStart, double[] contourEnd) {
        super(elementRange, contourStart, contourEnd);
    }
    
    // --- support routines ---
    
    
    /** Return true if the observed point lies within the bounds of the test contour */
    public boolean checkData(IContour1D test) {
        // The superclass check must pass first, and without an observed point or element range no
        // contour can contain the point.
        if (null != elementRange && null != observedPoint && null != test && super.checkData(test)) {
            int x = observedPoint[getContourAxis(0)];
            int y = observedPoint[getContourAxis(1)];
            // Each axis's bounds are converted to integer indices with intValue, and the test is
            // inclusive at both ends.
            int lowChk0 = test.intValue(test.get1DMin(0), 0);
            int highChk0 = test.intValue(test.get1DMax(0), 0);
            int lowChk1 = test.intValue(test.get1DMin(1), 1);
            int highChk1 = test.intValue(test.get1DMax(1), 1);
            if (x >= lowChk0 && x <= highChk0 && y >= lowChk1 && y <= highChk1) {
                return true;
            }
        }
        return false;
    }
    
    public String toString() {
        StringBuffer sBuff = new StringBuffer(super.toString());
        sBuff.append("   maxWidthSelected=  "+maxWidthSelected);
        sBuff.append("   centerOfSelection= "+centerOfSelection);
        sBuff.append("   observedIntensity= "+observedIntensity);
        
        return sBuff.toString();
    }
    
    public Object clone() {
        // observedPoint is copied so the clone can change it on its own, while contourParams is
        // not copied here and stays shared.
        ContourLevelSelector cntrSelect = (ContourLevelSelector) super.clone();
        if (null != observedPoint)
            cntrSelect.observedPoint = observedPoint.clone();
        return cntrSelect;
    }
    
    public int hashCode() {
        int MULT = 31;
        // Mixes in the same fields that equals compares; observedPoint and maxContourLevel are
        // left out of both.
        int h = MULT * super.hashCode() + Double.valueOf(observedIntensity).hashCode();
        h = MULT * h + Double.valueOf(maxWidthSelected).hashCode();
        h = MULT * h + Double.valueOf(centerOfSelection).hashCode();
        h = MULT * h + (contourParams == null ? 0 : contourParams.hashCode());
        return h;
    }
    
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if ((obj == null) || (!(obj instanceof ContourLevelSelector)) || (! super.equals(obj))) return false;
        ContourLevelSelector cntrSelect = (ContourLevelSelector) obj;
        if ((observedIntensity != cntrSelect.observedIntensity) ||
            (maxWidthSelected != cntrSelect.maxWidthSelected) ||
            (centerOfSelection != cntrSelect.centerOfSelection) ||
            ((contourParams == null) && (cntrSelect.contourParams != null)) ||
            ((contourParams != null) && (cntrSelect.contourParams == null))) return false;
        if ((contourParams != null) && (! contourParams.equals(cntrSelect.contourParams))) return false;
        return true;
    }
    
    
    // --- input resolution routines ---

    protected void initSelectLevels() {
        // Both sides are cleared so that only the side matching the intensity's sign holds levels
        // afterwards.
        selectPositiveLevels = null;
        selectNegativeLevels = null;
    }
    
    protected void initMinMaxLevels() {
        minPositiveLevel = 0;
        maxPositiveLevel = ContourParams.MAX_DEFAULT_LEVEL;
        minNegativeLevel = 0;
        maxNegativeLevel = ContourParams.MAX_DEFAULT_LEVEL;
    }
    
    protected void updateLevelRange() {
        initSelectLevels();
        initMinMaxLevels();
        if (debugLevel >= 80) {
            System.out.println("ContourLevelSelector.updateLevelRange:");
            System.out.println("   centerOfSelection: "+centerOfSelection);
            System.out.println("   maxWidthSelected:  "+maxWidthSelected);
            System.out.println();
            System.out.println("   contourParams: "+ contourParams);
            System.out.println("   observedIntensity: "+ observedIntensity);
            System.out.println("   logBaseThresh: "+ logBaseThresh);
            System.out.println("   logLevelSep: "+ logLevelSep);
        }
        // With any input missing, both selections stay null and the min/max levels stay at their
        // defaults.
        if ((null == contourParams) || Double.isNaN(observedIntensity) ||
            Double.isNaN(logBaseThresh) || Double.isNaN(logLevelSep)) return;
        double absIntens = Math.abs(observedIntensity);
        // For example, with intensity 1e6, threshold 100000 and center 0.5, midIntens = (1e6 -
        // 1e5) * 0.5 = 450000.
        double midIntens = (absIntens - contourParams.getMinThreshold()) * centerOfSelection;
        // With separator 1.3, (ln 1e6 - ln 1e5) / ln 1.3 = 2.3026 / 0.2624 = 8.78, which truncates
        // to 8, so maxContourLevel = 9.
        maxContourLevel = 1 + (int) ((Math.log(absIntens) - logBaseThresh) / logLevelSep);
            // int truncates the data.
        int midContourLevel = (int) Math.round(
                                        (Math.log(midIntens) - logBaseThresh) / logLevelSep);
        // centerOfSelection:
        //           1.0 maxWidthSelected selected Levels at the maxContourLevel.
        //           0.0 maxWidthSelected selected Levels at the baseContourLevel.
        int maxLevel = midContourLevel + (maxWidthSelected / 2);
        // The run is placed around the mid level, so with width 4 maxLevel = 6 + 2 = 8; it is
        // clamped so no index goes below 0.
        if (maxLevel < 0) maxLevel = 0;
        // minLevel = 8 - 4 + 1 = 5, which gives a run of exactly maxWidthSelected levels unless
        // the clamp to 0 cuts it short.
        int minLevel = (maxLevel - maxWidthSelected) + 1;
        if (minLevel < 0) minLevel = 0;
        if (maxLevel > (maxContourLevel+2)) // don't let the range go higher than level max level
                                          // 1 (maxContourLevel is roundoff truncated)
            maxLevel = maxContourLevel+2;
        // Keeps at least one level even after the cap has pulled maxLevel below minLevel.
        if (maxLevel < minLevel) maxLevel = minLevel;
        int numLevels = maxLevel - minLevel + 1;
        int[] levelSelect = new int[numLevels];
        // In the example this fills levelSelect with [5, 6, 7, 8].
        for (int i=0; i<numLevels; i++) levelSelect[i] = i + minLevel;
        // A zero or negative intensity goes to the negative side.
        if (observedIntensity > 0) {
            setSelectPositiveLevels(levelSelect);
        } else {
            setSelectNegativeLevels(levelSelect);
        }
        if (debugLevel >= 80) {
            System.out.println("   observedIntensity: "+ observedIntensity);
            System.out.println("   absIntens: "+ absIntens);
            System.out.println("   midIntens: "+ midIntens);
            System.out.println("   baseThresh: "+ contourParams.getMinThreshold());
            System.out.println("   logBaseThresh: "+ logBaseThresh);
            System.out.println("   levelSep: "+ contourParams.getLevelSeperator());
            System.out.println("   logLevelSep: "+ logLevelSep);
            System.out.println("   midContourLevel: "+ midContourLevel);
            System.out.println("   maxWidthSelected: "+ maxWidthSelected);
            System.out.println("   Range: ["+minLevel+", "+maxLevel+"]");
        }
    }
    
    
    // --- accessor methods ---

    public double getObservedIntensity() {
        return observedIntensity;
    }
    
    public void setObservedIntensity(double value) {
        observedIntensity = value;
        if (debugLevel >= 30) System.out.println("ContourLevelSelector.setObservedIntensity: value "+ value);
        // Levels are recomputed before listeners are told, and the event carries null old and new
        // values.
        updateLevelRange();
        firePropertyChange("setObservedIntensity", null, null);
    }
    
    public int getMaxContourLevel() {
        return maxContourLevel;
    }
    
    public int[] getObservedPoint() {
        return observedPoint;
    }
    
    public void setObservedPoint(int[] value) {
        int[] oldValue= observedPoint;
        observedPoint = value;
        // Unlike the other setters, this does not recompute the levels, because the point only
        // affects checkData.
        firePropertyChange("setObservedPoint", oldValue, observedPoint);
    }

    
    public int getMaxWidthSelected() {
        return maxWidthSelected;
    }
    
    public void setMaxWidthSelected(int value) {
        maxWidthSelected = value;
        // A zero or negative width becomes 1, so the run always asks for at least one level.
        if (maxWidthSelected <= 0) maxWidthSelected = 1;
        if (debugLevel >= 30) System.out.println("ContourLevelSelector.setMaxWidthSelected: value "+ value);
        updateLevelRange();
        firePropertyChange("setMaxWidthSelected", null, null);
    }
    
    public double getCenterOfSelection() {
        return centerOfSelection;
    }
    
    public void setCenterOfSelection(double value) {
        centerOfSelection = value;
        if (debugLevel >= 30) System.out.println("ContourLevelSelector.setCenterOfSelection: value "+ value);
        updateLevelRange();
        firePropertyChange("setCenterOfSelection", null, null);
    }
    
    public ContourParams getContourParams() {
        return contourParams;
    }
    
    public void setContourParams(ContourParams value) {
        if (debugLevel >= 60) {
            System.out.println("ContourLevelSelector.setContourParams: ");
            System.out.println("   oldValue: "+contourParams);
            System.out.println("   newValue: "+value);
        }
        ContourParams oldValue = contourParams;
        contourParams = value;
        // With null params the cached logs keep their old values, which is harmless because
        // updateLevelRange returns early when the params are null.
        if (null != contourParams) {
            logBaseThresh = Math.log(contourParams.getMinThreshold());
            logLevelSep = Math.log(contourParams.getLevelSeperator());
        }
        if (debugLevel >= 30) System.out.println("ContourLevelSelector.setContourParams: value "+ value);
        updateLevelRange();
        firePropertyChange("setContourParams", oldValue, value);
    }

    public void setSelectPositiveLevels(int[] value) {
        super.setSelectPositiveLevels(value);
        // Once a real selection is set, the min/max levels go back to their defaults; a null
        // value, as from initSelectLevels, leaves them alone.
        if (null != value) initMinMaxLevels();
    }
    
    public void setSelectNegativeLevels(int[] value) {
        super.setSelectNegativeLevels(value);
        if (null != value) initMinMaxLevels();
    }

}
