package gov.nih.dgarrett.jecand.molecule;

import java.text.Format;

/** A NameFormat converts a (relatively simple) Atom, Residue or Moiety into a string representation, and parses a string representation back into an Atom, Residue or Moiety.
 */
public abstract class NameFormat extends Format {
    /** The Study where the data to be formatted exists */
    protected Study study=null;
    /** The Segment within the Study where the data to be formatted exists */
    protected Segment segment=null;

    /**
     * Format leaves format(Object, StringBuffer, FieldPosition) and parseObject(String,
     * ParsePosition) abstract, so concrete subclasses must supply them as well.
     */
    public NameFormat() { }

    /**
     * The Study and Segment give subclasses their context for formatting and parsing. Both stay
     * null until set, and nothing here checks them.
     */
    public void setStudy(Study value) { this.study=value; }
    public Study getStudy() { return this.study; }
    public void setSegment(Segment value) { this.segment=value; }
    public Segment getSegment() { return this.segment; }

    //formatting methods
    /** Converts an Atom to a String */
    public abstract String format(Atom data);
    /** Converts a Residue to a String */
    public abstract String format(Residue data);
    /** Converts a Moiety to a String */
    public abstract String format(Moiety data);

    //parsing methods
    /** Converts a String to an Atom */
    public abstract Atom parseAtom(String text);
    /** Converts a String to a Moiety, if possible. */
    public abstract Moiety parseMoiety(String text);
    /** Converts a String to a Residue */
    public abstract Residue parseResidue(String text);
    /** Parses the offset values that the String represents */
    public abstract int[] parseOffset(String text);
}
