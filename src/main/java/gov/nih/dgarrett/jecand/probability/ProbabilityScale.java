package gov.nih.dgarrett.jecand.probability;

import java.awt.Color;

/**  converts conditional probability [0,1] to an descrete integer scale
* least probable 0 ... most probable getNumbLevels-1
 */
public interface ProbabilityScale<E> extends ConditionalProbability<E> {
/** get the level (least probable 0 ... most probable getNumbLevels-1)
  * for an outcome given the held value
  * @param entity the entity whose observation is being considered
   * @return level where 0 is least probable and getNumbLevels-1 is most probable
 */
  public int level(E entity);

  /**  Gets  the color for the level of the entity
  * <p>
    * @param entity the entity whose observation is being considered
    * @return the color for the level of the entity
   */
  public Color levelColor(E entity);

  //{{{  numbLevels

  /**  Sets the number of levels
  * <p>
    * @param value the number of levels
   */
  public void setNumbLevels( int value );

  /**  Gets the number of levels
  * <p>
    * @return the number of levels
   */
  public int getNumbLevels();

  //}}}

  //{{{  LevelColor

  /**  Sets the colors for each level
  * <p>
    * @param value the colors for each level
   */
  public void  setLevelColor( Color[] value );

  /**  Sets the color for the selected level
  * <p>
    * @param indx the level
    * @param value the color for the selected level
   */
  public void setLevelColor( int indx, Color value );

  /**  Gets the colors for each level
  * <p>
   * @return the colors for each level
   */
  public Color[] getLevelColor();

  /**  Gets  the color for the selected level
  * <p>
    * @param indx the selected level
    * @return the color for the selected level
   */
  public Color getLevelColor( int indx );

  //}}}

}
