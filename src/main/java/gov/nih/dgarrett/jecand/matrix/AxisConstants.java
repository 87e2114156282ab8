/*
 * Holds the axis codes 0 to 7 with their long and short names, two reserved codes that stand for
 * no axis, and fixed int arrays that list the axes of one-, two- and three-axis ranges. Classes
 * implement the interface so they can use these names without qualifying them. Axis.name2Axis
 * turns a name into a code through shortName and longName. CalculateFloatExtrema passes
 * xyRangeList for its two-axis trigger range and UNDEFINED to rangeIterator.
 */
package gov.nih.dgarrett.jecand.matrix;

// Definitions related to Cartesian X, Y, Z coordinates
public interface AxisConstants
{
  /**
   * Kept apart from UNKNOWN (-1) and from every axis index 0-7.
   */
  public static final int UNDEFINED = -99;
  /**
   * Axis.name2Axis returns this when a name matches neither array; because it is negative, it can
   * never be taken for an index into longName or shortName.
   */
  public static final int UNKNOWN = -1;
  /**
   * Axis constants are also indices into longName and shortName, so both arrays must keep this
   * order and hold eight entries.
   */
  public static final int X = 0;
  /**
   * The codes run from X to E with no gaps, so a loop from 0 to shortName.length visits each axis
   * once, as Axis.name2Axis does.
   */
  public static final int Y = 1;
  public static final int Z = 2;
  public static final int A = 3;
  public static final int B = 4;
  public static final int C = 5;
  public static final int D = 6;
  /**
   * E is the highest code, 7; any code above it has no name in either array.
   */
  public static final int E = 7;
  /** Same axes under the names the graphics marks use. */
  public static final int AXIS_X = X;
  /**
   * The aliases hold the same ints as the plain codes, so AXIS_Y == Y is true and either form can
   * index the name arrays.
   */
  public static final int AXIS_Y = Y;
  public static final int AXIS_Z = Z;

  /**
   * This array is searched only after every short name fails, and the comparison ignores case, so
   * "c_axis" gives C (5). No long name equals a short name, so the search order never changes a
   * result.
   */
  public static final String[] longName = {"X_Axis",
                                            "Y_Axis",
                                            "Z_Axis",
                                            "A_Axis",
                                            "B_Axis",
                                            "C_Axis",
                                            "D_Axis",
                                            "E_Axis"};

  /**
   * Axis.name2Axis searches this array before longName, so "X" and "x_axis" both give X.
   */
  public static final String[] shortName = {"X",
                                             "Y",
                                             "Z",
                                             "A",
                                             "B",
                                             "C",
                                             "D",
                                             "E"};

//*******************Dimension ==> 1


  public static final int xRangeList[] = new int[] {
      X
    };


  /**
   * Each range list names the axes of a range in order, spelled by their short names: yRangeList
   * is {Y} = {1}. Arrays passed with a list as start and size must have the same length as the
   * list.
   */
  public static final int yRangeList[] = new int[] {
      Y
    };


  /**
   * Each one-axis list holds just its own axis code, so zRangeList is {2}; the eight single lists
   * cover X through E.
   */
  public static final int zRangeList[] = new int[] {
      Z
    };


  public static final int aRangeList[] = new int[] {
      A
    };


  public static final int bRangeList[] = new int[] {
      B
    };


  public static final int cRangeList[] = new int[] {
      C
    };


  public static final int dRangeList[] = new int[] {
      D
    };


  /**
   * eRangeList, {7}, is the last single list, and its one entry is the same code as E, which also
   * indexes shortName[7].
   */
  public static final int eRangeList[] = new int[] {
      E
    };


//*******************Dimension ==> 2
  public static final int xyRangeList[] = new int[] {
       X,  Y
    };


  /**
   * The two-axis lists cover every ordered pair of distinct axes, 8 * 7 = 56 lists. Order matters:
   * xzRangeList is {0, 2} while zxRangeList is {2, 0}.
   */
  public static final int xzRangeList[] = new int[] {
       X,  Z
    };


  /**
   * Within a list each axis appears only once; xaRangeList is {0, 3}.
   */
  public static final int xaRangeList[] = new int[] {
       X,  A
    };


  public static final int xbRangeList[] = new int[] {
       X,  B
    };


  public static final int xcRangeList[] = new int[] {
       X,  C
    };


  public static final int xdRangeList[] = new int[] {
       X,  D
    };


  public static final int xeRangeList[] = new int[] {
       X,  E
    };


  /**
   * This reverses xyRangeList: yxRangeList is {1, 0}, a different list from {0, 1} even though
   * both cover the same two axes.
   */
  public static final int yxRangeList[] = new int[] {
       Y,  X
    };


  public static final int yzRangeList[] = new int[] {
       Y,  Z
    };


  public static final int yaRangeList[] = new int[] {
       Y,  A
    };


  public static final int ybRangeList[] = new int[] {
       Y,  B
    };


  public static final int ycRangeList[] = new int[] {
       Y,  C
    };


  public static final int ydRangeList[] = new int[] {
       Y,  D
    };


  public static final int yeRangeList[] = new int[] {
       Y,  E
    };


  public static final int zxRangeList[] = new int[] {
       Z,  X
    };


  public static final int zyRangeList[] = new int[] {
       Z,  Y
    };


  public static final int zaRangeList[] = new int[] {
       Z,  A
    };


  public static final int zbRangeList[] = new int[] {
       Z,  B
    };


  public static final int zcRangeList[] = new int[] {
       Z,  C
    };


  public static final int zdRangeList[] = new int[] {
       Z,  D
    };


  public static final int zeRangeList[] = new int[] {
       Z,  E
    };


  /**
   * Lists led by a non-Cartesian axis, such as axRangeList {3, 0}, still pair it with X, Y and Z,
   * so every axis leads seven pairs.
   */
  public static final int axRangeList[] = new int[] {
       A,  X
    };


  public static final int ayRangeList[] = new int[] {
       A,  Y
    };


  public static final int azRangeList[] = new int[] {
       A,  Z
    };


  public static final int abRangeList[] = new int[] {
       A,  B
    };


  public static final int acRangeList[] = new int[] {
       A,  C
    };


  public static final int adRangeList[] = new int[] {
       A,  D
    };


  public static final int aeRangeList[] = new int[] {
       A,  E
    };


  public static final int bxRangeList[] = new int[] {
       B,  X
    };


  public static final int byRangeList[] = new int[] {
       B,  Y
    };


  public static final int bzRangeList[] = new int[] {
       B,  Z
    };


  public static final int baRangeList[] = new int[] {
       B,  A
    };


  public static final int bcRangeList[] = new int[] {
       B,  C
    };


  public static final int bdRangeList[] = new int[] {
       B,  D
    };


  public static final int beRangeList[] = new int[] {
       B,  E
    };


  public static final int cxRangeList[] = new int[] {
       C,  X
    };


  public static final int cyRangeList[] = new int[] {
       C,  Y
    };


  public static final int czRangeList[] = new int[] {
       C,  Z
    };


  public static final int caRangeList[] = new int[] {
       C,  A
    };


  public static final int cbRangeList[] = new int[] {
       C,  B
    };


  public static final int cdRangeList[] = new int[] {
       C,  D
    };


  public static final int ceRangeList[] = new int[] {
       C,  E
    };


  public static final int dxRangeList[] = new int[] {
       D,  X
    };


  public static final int dyRangeList[] = new int[] {
       D,  Y
    };


  public static final int dzRangeList[] = new int[] {
       D,  Z
    };


  public static final int daRangeList[] = new int[] {
       D,  A
    };


  public static final int dbRangeList[] = new int[] {
       D,  B
    };


  public static final int dcRangeList[] = new int[] {
       D,  C
    };


  public static final int deRangeList[] = new int[] {
       D,  E
    };


  public static final int exRangeList[] = new int[] {
       E,  X
    };


  public static final int eyRangeList[] = new int[] {
       E,  Y
    };


  public static final int ezRangeList[] = new int[] {
       E,  Z
    };


  public static final int eaRangeList[] = new int[] {
       E,  A
    };


  public static final int ebRangeList[] = new int[] {
       E,  B
    };


  public static final int ecRangeList[] = new int[] {
       E,  C
    };


  /**
   * edRangeList, {7, 6}, closes the two-axis group; no list pairs an axis with itself.
   */
  public static final int edRangeList[] = new int[] {
       E,  D
    };


//*******************Dimension ==> 3
  public static final int xyzRangeList[] = new int[] {
       X,  Y,  Z
    };


  /**
   * The three-axis lists always start with X, followed by two of Y, Z, A, B, C in ascending order.
   * That gives 10 lists, and none contain D or E.
   */
  public static final int xyaRangeList[] = new int[] {
       X,  Y,  A
    };


  /**
   * xybRangeList is {0, 1, 4}; the second and third codes rise, so a reordering such as
   * xbyRangeList does not exist.
   */
  public static final int xybRangeList[] = new int[] {
       X,  Y,  B
    };


  public static final int xycRangeList[] = new int[] {
       X,  Y,  C
    };


  public static final int xzaRangeList[] = new int[] {
       X,  Z,  A
    };


  public static final int xzbRangeList[] = new int[] {
       X,  Z,  B
    };


  public static final int xzcRangeList[] = new int[] {
       X,  Z,  C
    };


  public static final int xabRangeList[] = new int[] {
       X,  A,  B
    };


  public static final int xacRangeList[] = new int[] {
       X,  A,  C
    };


  /**
   * xbcRangeList, {0, 4, 5}, is the last and highest combination; no list has four or more axes.
   */
  public static final int xbcRangeList[] = new int[] {
       X,  B,  C
    };

}
