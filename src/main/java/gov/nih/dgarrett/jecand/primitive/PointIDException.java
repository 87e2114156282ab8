/*
 * Unchecked exception for a bad point index; makeMessage builds its text as "pointID= " plus the
 * index padded to three columns.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class PointIDException extends RuntimeException{
    public PointIDException(){
        super();
    }
    public PointIDException(String s){
        super(s);
    }
    public static String makeMessage(int pointID){
        CStyleFormat d3=new CStyleFormat("%3d");
        return new String("pointID= "+d3.format(pointID));
    }
}
