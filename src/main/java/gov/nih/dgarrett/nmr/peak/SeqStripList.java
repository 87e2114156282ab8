package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;

import java.util.List;

/**
 * A list of the extrema in a sequential strip adjacent to an observed peak,
 * found with the <code>ExtremaLocator</code>s it holds.
 * @see SingleOffsetStripList
 * @see DoubleOffsetStripList
 */
public interface SeqStripList extends List<ExtremaPoint>, Cloneable {

    /** Clears the list and searches the strip again. */
    void updateResults();

    void setObservedAxisName(String value);
    String getObservedAxisName();

    void setStripAxisName(String[] value);
    String[] getStripAxisName();

    void setObservedLocator(ExtremaLocator value);
    ExtremaLocator getObservedLocator();

    void setSeqStripLocator(ExtremaLocator value);
    ExtremaLocator getSeqStripLocator();

    void clearPpmErrorMap();
    void putPpmErrorMap(String key, double value);
    double getPpmErrorMap(String key);

    void setObservedPeak(PeakPick value);
    PeakPick getObservedPeak();

    void setIdentKey(String value);
    String getIdentKey();

    Object clone();

}
