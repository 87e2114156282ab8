/*
 * Declares one extremum record: a settable ID, position, intensity, project name and status code,
 * plus a key object and ordering against an ExtremaPoint or any object.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.primitive.IData1D;

public interface IExtremaPoint extends IDataElement
{
    /**
     * Status codes: the eight values are distinct, and each PERP_..._NEXT value is the negation of
     * its PREV partner.
     */
    public static final int AUTO_CREATED_GOOD =       0;
    public static final int PERP_LW_NEXT_Z =          1;
    public static final int PERP_LW_PREV_Z =         -1;
    public static final int PERP_LW_NEXT_A =          2;
    public static final int PERP_LW_PREV_A =         -2;
    public static final int USER_DEFINED_GOOD =       3;
    public static final int AUTO_CREATED_ARTIFACT =  -3;
    public static final int USER_DEFINED_ARTIFACT =  -4;


    public void setID(int id);
    public int getID();

    public void setPosition(IData1D position);
    public IData1D getPosition();

    public void setIntensity(double intensity);
    public double getIntensity();
   
    public void setProjectName(String projectName);
    public String getProjectName();

    public void setStatus(int status);
    public int getStatus();

    public Object getKey();

    public int compareTo(ExtremaPoint other);
    public int compareTo(Object other);
}
