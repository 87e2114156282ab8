package gov.nih.dgarrett.jecand.probability;

import java.awt.Color;

/**
 * Subclasses supply only probability; the mapping to levels and colors is done here. By default
 * there are three levels, colored red, orange and green from least to most probable.
 */
public abstract class SimpleCPS<E> implements ProbabilityScale<E> {

  //{{{  members
  protected String  name = null;
  protected String  description = null;
  /**
   * numbLevels matches levelColor.length after setLevelColor(Color[]), while setNumbLevels clears
   * the colors instead of resizing them.
   */
  protected int     numbLevels   = 3;
  protected Color[] levelColor   = new Color[] { Color.RED     , Color.ORANGE,
                                                 Color.GREEN };
  //}}}

  //{{{  level
  /**  converts conditional probability [0,1] to an descrete integer scale
  * least probable 0 ... most probable getNumbLevels-1
  * @param heldValue the value to be judged
   * @return level where 0 is least probable and getNumbLevels-1 is most probable
 */
  public int level( E heldValue ){
    // With 3 levels, probability 0.5 gives floor(1.5) = 1. A probability of exactly 1.0 would give 3,
    // one past the top level, so it is held to the top level.
    return Math.min( (int)Math.floor( numbLevels*probability( heldValue ) ), numbLevels-1 );
  }
  //}}}

  //{{{  levelColor
  /**  Gets  the color for the level of the value,
  * or black when no colors are set or the level is negative
  * <p>
    * @param heldValue the value to be judged
    * @return the color for the level of the value
   */
  public Color levelColor( E heldValue ){
    int lvl = level( heldValue );
    if ( null != levelColor  &&  lvl >= 0 ){
      // Levels past the last color take the last color.
      if  ( lvl >= levelColor.length ){
        lvl = levelColor.length-1;
      }
      return  levelColor[ lvl ];
    }
    // Also reached whenever setNumbLevels has cleared the colors.
    return Color.BLACK;
  }
  //}}}


  //{{{  individual name/description
  /**  Sets the name/key individual name/description
    * @param value the name/key individual name/description
   */
  public void setName( String value ) {
    name = value;
  }
  /**  Gets the name/key individual name/description
    * @return the name/key individual name/description
   */
  public String getName() {
    return name;
  }

  /**  Sets a description of the data
    * @param value a description of the data
   */
  public void setDescription(String value) {
    description = value;
  }

  /**  Gets a description of the data
    * @return a description of the data
   */
  public String getDescription() {
    return description;
  }

  //}}}

  //{{{  numbLevels

  /**  Sets the number of levels; clears the level colors
  * <p>
    * @param value the number of levels
   */
  public void setNumbLevels( int value ){
    if ( value < 2 ){
      throw new IllegalStateException("Rejecting "+value+" numbLevels can NOT be less then 2");
    }
    numbLevels = value;
    // The old colors no longer match the count, so they are dropped. levelColor then returns
    // black, and the indexed color accessors throw NullPointerException until new colors are set.
    levelColor = null;
  }

  /**  Gets the number of levels
  * <p>
    * @return the number of levels
   */
  public int getNumbLevels(){
    return numbLevels;
  }

  //}}}

  //{{{  LevelColor
  /**  Sets the colors for each level
  * <p>
    * @param value the colors for each level
   */
  public void  setLevelColor( Color[] value ){
    if ( value.length < 2 ){
      throw new IllegalStateException("Rejecting levelColor with length "+value.length+" numbLevels can NOT be less then 2");
    }
    // The array is copied so that later changes to the caller's array do not alter the levels. The
    // color count becomes the level count.
    levelColor = new Color[ value.length ];
    System.arraycopy( value, 0, levelColor, 0, value.length );
    numbLevels = value.length;
  }

  /**  Sets the color for the selected level
  * <p>
    * @param indx the level
    * @param value the color for the selected level
   */
  public void setLevelColor( int indx, Color value ){
    levelColor[ indx ] = value;
  }

  /**  Gets the colors for each level
  * <p>
   * @return the colors for each level
   */
  public Color[] getLevelColor(){
    return levelColor;
  }

  /**  Gets  the color for the selected level
  * <p>
    * @param indx the selected level
    * @return the color for the selected level
   */
  public Color getLevelColor( int indx ){
    return levelColor[ indx ];
  }
  //}}}


}
