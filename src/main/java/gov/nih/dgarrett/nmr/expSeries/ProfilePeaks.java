package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one slot per experiment, indexed by the data model's project map position. A null slot
 * means that experiment has no peak for this key.
 */
public class ProfilePeaks extends DerivedValue

        implements IDataElement, Comparable, Cloneable, SelfMappable {

    protected PeakPick[] peaks = null;

    @Override
    public String toString() {

        StringBuilder sBuff = null;

        sBuff = new StringBuilder("key: " + key);
        if (null != peaks) {
            sBuff.append(";  Intens: {");
            for (int i = 0; i < peaks.length; i++) {
                if (null == peaks[i]) {
                    sBuff.append("NaN");
                } else {
                    sBuff.append(peaks[i].getIntensity());
                }
                if (i + 1 < peaks.length) {
                    sBuff.append(", ");
                }
            }
            sBuff.append("}");
        }
        return sBuff.toString() + "\n";
    }

    public boolean equals(ProfilePeaks b) {

        if (!super.equals(b)) {
            return false;
        }

        /******************************************************************************
         * Each element may be "blank"
         * So only compare the elements if they're both non-blank
         ******************************************************************************/
        if ((peaks != null && b.peaks == null) || (peaks == null && b.peaks != null) || null != peaks && (peaks.length != b.peaks.length)) {
            return false;
        }

        if (null != peaks) {
            for (int i = 0; i < peaks.length; i++) {
                if ((peaks[i] != null && b.peaks[i] == null) || (peaks[i] == null && b.peaks[i] != null) || (peaks[i] != null && !peaks[i].equals(b.peaks[i]))) {
                    return false;
                }

            }
        }

        return true;
    }

    @Override
    public boolean equals(Object b) {
        if (b instanceof ProfilePeaks) {
            return equals((ProfilePeaks) b);
        }
        return false;
    }

    @Override
    public Object clone() {
        // The clone gets its own array, so adding or removing peaks in it leaves the original's
        // slots unchanged.
        ProfilePeaks ditto = (ProfilePeaks) super.clone();
        if (null != peaks) {
            // shallow copy: the PeakPick instances are shared
            ditto.peaks = peaks.clone();
        }
        return ditto;
    }

    /**
     * ***************************************************************************
     * Method to generate a key for a PeakPick.
     * <p>
     * The assignment has precedence; if it gives no key, a leading
     * residue number in the label is used (as a Long, like the keys of
     * assignments, which ProfileListener files).
     * If neither gives a key, "@" + the peak ID is returned.
     ******************************************************************************
     */
    public static Object getKey(PeakPick peakPick, Study study) {
        if (null == peakPick) {
            return null;
        }
        return getKey(peakPick, peakPick.getAssignment(), peakPick.getLabel(), study);
    }

    /**
     * The key that getKey(PeakPick, Study) gives for the peak when it holds the given
     * assignment and label, such as the ones it held before a change.
     */
    public static Object getKey(PeakPick peakPick, Table assignment, String label, Study study) {
        Object key = getKey(assignment, study);
        if ((null == key) && (null != label) && (label.length() > 0)) {
            // Anchored at the start of the label: an optional single letter, then digits. "A45N"
            // gives 45 and "45" gives 45, while "AB12" gives no key. A digit run beyond long range
            // makes Long.valueOf throw NumberFormatException.
            Pattern residPattern = Pattern.compile("[a-zA-Z]?([0-9]+)");
            Matcher matcher = residPattern.matcher(label);
            if (matcher.lookingAt()) {
                if (matcher.groupCount() >= 1) {
                    if (null != matcher.group(1)) {
                        key = Long.valueOf(matcher.group(1));
                    }
                }
            }
        }
        if (null == key) {
            // For example, peak ID 17 gives the String key "@17".
            key = "@" + String.format("%1d", peakPick.getID());
        }
        return key;
    }

    /**
     * Plain setter; does not derive the key like
     * "getKey( PeakPick peakPick, Study study )" does
     */
    @Override
    public void setKey(Object value) {
        key = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    public boolean containsPeak(PeakPick peakPick) {
        if (null == peakPick) {
            return false;
        }
        int elementID = getElementID(peakPick);
        return elementID != -1;
    }

    @Override
    public boolean containsElement(IDataElement element) {
        if (null == element || !(element instanceof PeakPick)) {
            return false;
        }
        return containsPeak((PeakPick) element);
    }

    /**
     * ****************************************************
     * getElementID returns the position of the peak, as
     * given by the dataModel's project map, or -1 if this
     * profile does not hold that peak
     * *****************************************************
     */
    public int getElementID(PeakPick peakPick) {
        // dataModel must be set. The position depends only on the project name, so all peaks of
        // one project share a slot.
        if (null == peakPick || null == peaks || !dataModel.containsProjectMap(peakPick.getProjectName())) {
            return -1;
        }

        int pos = dataModel.getProjectMap(peakPick.getProjectName());
        // The slot must hold a peak equal to this one, not just any peak from the same project.
        if (pos < 0 || pos >= peaks.length || null == peaks[pos] || !peakPick.equals(peaks[pos])) {
            return -1;
        }
        return pos;
    }

    @Override
    public int getElementID(IDataElement element) {
        if (null == element || !(element instanceof PeakPick)) {
            return -1;
        }
        return getElementID((PeakPick) element);
    }

    public double getIntensity(int i) {
        if (null == peaks || i < 0 || i >= peaks.length || null == peaks[i]) {
            return Double.NaN;
        }
        return peaks[i].getIntensity();
    }

    /**
     * A count of zero is what makes ProfileListener drop the profile from its table.
     */
    public int getPeaksCount() {
        if (null == peaks) {
            return 0;
        }

        /**
         * ******************************************************
         * Peaks can be added out of order, so count
         * the non-null positions
         */
        int count = 0;
        for (int i = 0; i < peaks.length; i++) {
            if (null != peaks[i]) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getElementCount() {return getPeaksCount();}

    public void addPeak(PeakPick peakPick) {
        if (null == peakPick) {
            return;
        }
        if (null == dataModel) {
            throw (new NullPointerException("dataModel can not be null"));
        }
        if (!dataModel.containsProjectMap(peakPick.getProjectName())) {
            return;
        }

        int pos = dataModel.getProjectMap(peakPick.getProjectName());
        if (null == peaks) {
            // The array is sized once, on the first add, from the model's data size. Every later
            // project position must be below that size.
            peaks = new PeakPick[dataModel.getDataSize()];
            for (int i = 0; i < dataModel.getDataSize(); i++) {
                peaks[i] = null;
            }
        }

        // Replaces any earlier peak from the same project.
        peaks[pos] = peakPick;
    }


    @Override
    public void addElement(IDataElement element) {
        if (!(element instanceof PeakPick)) {
            throw (new IllegalArgumentException("element must be a PeakPick"));
            //===>>
        }
        addPeak((PeakPick) element);
    }


    public PeakPick getPeaks(int i) {
        if (null != peaks && i >= 0 && i < peaks.length) {
            return peaks[i];
        }
        return null;
    }

    @Override
    public IDataElement getElements(int i) {return getPeaks(i);}


    public PeakPick[] getPeaks() {
        return peaks;
    }

    public IDataElement[] getElements() {return (IDataElement[]) getPeaks();}


    public void removePeak(PeakPick peakPick) {
        if (null == peakPick || null == peaks || null == dataModel || !dataModel.containsProjectMap(peakPick.getProjectName())) {
            return;
        }

        int pos = dataModel.getProjectMap(peakPick.getProjectName());
        // Clears the project's slot whether or not it holds this exact peak.
        peaks[pos] = null;
    }


    @Override
    public void removeElement(IDataElement element) {
        if (!(element instanceof PeakPick)) {
            throw (new IllegalArgumentException("element must be a PeakPick"));
            //===>>
        }
        removePeak((PeakPick) element);
    }

    public void clearPeaks() {
        // The array keeps its length. Only the slots are cleared.
        if (null == peaks) {
            return;
        }
        for (int i = 0; i < peaks.length; i++) {
            peaks[i] = null;
        }
    }

    @Override
    public void clearElements() {clearPeaks();}


    /**
     * ***************************************************************************
     * Getting the "Intensities"
     * returns an array of values where each value represents an intensity
     * of an experiment in the ordered data; missing peaks give 0
     * ***************************************************************************
     */
    public double[] getIntensityValues() {
        if (null == peaks || peaks.length == 0) {
            return null;
        }

        double[] values = new double[peaks.length];

        for (int i = 0; i < peaks.length; i++) {
            if (null == peaks[i]) {
                // A missing experiment gives 0, the same as a real zero intensity.
                values[i] = 0;
            } else {
                values[i] = peaks[i].getIntensity();
            }
        }
        return values;
    }

    /**
     * ****************************************************
     * In this context, an "Intensity Ratio Value" is the
     * intensity value relative to the intensity in the
     * first experiment; missing peaks give 0
     * ****************************************************
     */
    public double[] getIntensityRatioValues() {
        // Slot 0 is the reference. Without it there is no ratio, so null is returned. For example,
        // intensities 200, 100 and a missing peak give 1.0, 0.5, 0.0. A zero first intensity gives
        // Infinity or NaN.
        if (null == peaks || peaks.length == 0 || null == peaks[0]) {
            return null;
        }
        double min = Double.MAX_VALUE;
        double max = 0;
        double firstIntens = peaks[0].getIntensity();
        double[] values = new double[peaks.length];
        for (int i = 0; i < peaks.length; i++) {
            if (null != peaks[i]) {
                values[i] = peaks[i].getIntensity() / firstIntens;
            } else {
                values[i] = 0.0;
            }
            if (values[i] > max) {
                max = values[i];
            }
            if (values[i] < min) {
                min = values[i];
            }
        }
        return values;
    }

    /**
     * ****************************************************
     * Asks the DisperseModel to calculate a value from
     * each pair of:
     *        refIntensity, intens[i+1]
     * where refIntensity is the intensity of the first experiment
     * ****************************************************
     */
    public double[] getModelValues(DisperseModel disperseModel) {
        if (null == disperseModel || null == peaks || peaks.length < 2 || null == peaks[0]) {
            return null;
        }

        /**
         * ****************************************************
         * The first experiment is the reference, so
         * create array with one less element and start
         * filling in values with the second experiment;
         * missing peaks give NaN
         * ****************************************************
         */
        double[] values = new double[peaks.length - 1];
        // For example, 3 peaks give 2 values: (ref, peak 1) and (ref, peak 2).
        double refIntens = peaks[0].getIntensity();
        for (int i = 0; i < peaks.length - 1; i++) {
            if (null == peaks[i + 1]) {
                values[i] = Double.NaN;
            } else {
                values[i] = disperseModel.calculateValue(refIntens, peaks[i + 1].getIntensity());
            }
        }
        return values;
    }

    /**
     * ****************************************************
     * The "User" values will be either:
     *   - Intensities
     *   - Intensity Ratios
     *   - Rates (only for a DisperseModel)
     * depending on valueType
     * ****************************************************
     */
    public double[] getUserValues(String valueType) {
        if (null == peaks) {
            return null;
        }
        // Intensities are the default. A missing type or model, a plain intensity request, or a
        // model that is not a SeriesModel all return them.
        if (null == valueType
                || null == dataModel
                || Dependent.INTENSITY.equals(valueType)
                || !(dataModel instanceof SeriesModel)) {
            return getIntensityValues();
        }
        Dependent dependent = ((SeriesModel) dataModel).getDependent();
        if (null == dependent) {
            return getIntensityValues();
        }
        if (Dependent.INTENS_RATIO.equals(valueType)) {
            return getIntensityRatioValues();
        }
        // RATE applies only with a DisperseModel. With any other model it falls through to
        // intensities.
        if (Dependent.RATE.equals(valueType) && (dataModel instanceof DisperseModel)) {
            return getModelValues((DisperseModel) dataModel);
        }

        return getIntensityValues();
    }


}
