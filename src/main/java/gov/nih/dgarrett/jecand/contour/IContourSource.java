package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataTap;

/** Interface for a contour data source.
 */

public interface IContourSource extends IDataTap
{
   /**
    * Writes contours into destination and returns a boolean result.
    */
   public boolean putData (IContourCollection destination);
}
