/*
 * Turns the intensities of one peak across a saturation transfer series into ratios against the
 * first, reference spectrum, and renders the model's independent values and project names as text.
 * The array form of calculateValue treats index 0 as the reference and calls the two-argument form
 * for each later entry. toString reads the inherited expType, independent, projectMap and
 * getProjects() state. Two models are equal only when the SeriesModel comparison says so.
 */
package gov.nih.dgarrett.nmr.expSeries;

/**
 * 
 * SaturationTransferModel: creates the mathematical models to convert a group
 * of spectra in a saturation transfer study to intensity ratios.
 * 
 * For each spectrum, the ratio is the ratio of the intensity of a peak in that
 * spectrum (the numerator) to the intensity of the same peak in the reference
 * spectrum (the denominator).
 * 
 * 
 * @see gov.nih.dgarrett.nmr.expSeries.SeriesModel
 */
public class SaturationTransferModel extends SeriesModel {

    public SaturationTransferModel() {
        super();
    }

    /**
     * Plain double division with no guard: a zero reference intensity yields Infinity or NaN. For
     * example, a reference of 200 and an intensity of 50 give 0.25.
     */
    public double calculateValue(double refIntensity, double intensity) {
        return intensity / refIntensity;
    }

    public double[] calculateValue(double[] intensities) {
        // Null or empty input returns null rather than an empty array.
        if (null == intensities || intensities.length < 1) {
            return null;
        }
        // The result holds one entry fewer than the input, because the reference has no ratio of
        // its own. {200, 100, 50} gives {0.5, 0.25}, and a single-element array gives an empty
        // result.
        double[] values = new double[intensities.length - 1];
        for (int i = 1; i < intensities.length; i++) {
            values[i - 1] = calculateValue(intensities[0], intensities[i]);
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sBuff = new StringBuilder(this.getClass().getName());
        if (null != expType) {
            sBuff.append(" " + expType + ":\n");
        } else {
            sBuff.append(":\n");
        }
        int count = 0;
        String nameUnits = null, format = null;
        double[] values = null;
        if (null != independent) {
            count = independent.getCount();
            format = independent.getFormat();
            values = independent.getValues();
            nameUnits = independent.getNameUnits();
        }
        String[] projectNames = getProjects();
        // The aligned table is used only when there is one project name per independent value. Any
        // mismatch falls back to a flat value list followed by a project list.
        if (null != values && null != projectNames && null != format && projectNames.length > 0
                && projectNames.length == count) {
            // Strips the precision and conversion so the header prints the label as a string at
            // the same width; "%10.4f" becomes "%10s".
            String hdrX = format.replaceFirst("\\.[0-9]+[egfd]", "s");

            String hdrFormat = "   %3s %-16s " + hdrX + "%n";
            String frmt = "   %3d %-16s " + format + " %n";

            sBuff.append(String.format(hdrFormat, "Exp #", "Project-Name", nameUnits));
            for (int i = 0; i < projectNames.length; i++) {
                // Experiment numbers are 1-based, while the values and names are indexed from 0.
                sBuff.append(String.format(frmt, i + 1, projectNames[i], values[i]));
            }
        } else {
            sBuff.append("   " + nameUnits + ": ");
            if (null == values) {
                sBuff.append("Undefined");
            } else {
                for (int i = 0; i < count; i++) {
                    // Falls back to String.valueOf when the independent has no format string.
                    sBuff.append(null != format ? String.format(format, values[i]) : String.valueOf(values[i]));
                    if (i + 1 < count) {
                        sBuff.append(", ");
                    }
                }
            }
            sBuff.append("\n");

            if (null != projectNames && projectNames.length > 0) {
                sBuff.append("   Projects:\n");
                for (int i = 0; i < projectNames.length; i++) {
                    // Each position comes from projectMap, looked up by project name.
                    sBuff.append("      " + projectNames[i] + " At Pos: "
                            + projectMap.get(projectNames[i]) + "\n");
                }
            } else {
                sBuff.append("   Projects: Undefined\n");
            }
        }
        return sBuff.toString();
    }

    /**
     * equals: equal when the SeriesModel state matches.
     */
    public boolean equals(SaturationTransferModel b) {
        if (this == b)
            return true;
        // The class declares no fields, so equality rests entirely on the inherited comparison.
        if (!super.equals(b)) {
            return false;
        }
        return true;
    }

    /**
     * equals: only another SaturationTransferModel can be equal.
     */
    @Override
    public boolean equals(Object b) {
        // instanceof is false for null, so equals(null) returns false.
        if (b instanceof SaturationTransferModel) {
            return this.equals((SaturationTransferModel) b);
        }
        return false;
    }
}
