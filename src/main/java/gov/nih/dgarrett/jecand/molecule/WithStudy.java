/*
 * Lets an object hold and expose the Study it belongs to.
 */
package gov.nih.dgarrett.jecand.molecule;

public interface WithStudy
{
    public void setStudy(Study value);
    public Study getStudy();
}
