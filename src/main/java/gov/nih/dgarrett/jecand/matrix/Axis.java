/*
 * Maps an axis name to its array index by case-insensitive lookup in the inherited short and long
 * name tables, giving UNKNOWN when neither matches.
 */
package gov.nih.dgarrett.jecand.matrix;

public class Axis 
  implements AxisConstants
{

  private Axis() { }

  public final static int 
  name2Axis(String name)
  {
    for (int axis=0; axis < shortName.length; axis++) {
      if (name.equalsIgnoreCase(shortName[axis])) {
        return axis;
      }
    }
    // Long names are tried only after no short name matched.
    for (int axis=0; axis < longName.length; axis++) {
      if (name.equalsIgnoreCase(longName[axis])) {
        return axis;
      }
    }
    return UNKNOWN;
  }

//Axis
}
