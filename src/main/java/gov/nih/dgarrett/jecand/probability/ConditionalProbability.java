package gov.nih.dgarrett.jecand.probability;

/**
 * E is the type of entity being judged. SimpleCPS multiplies this probability by the level count,
 * so a result below 0 gives a level below 0.
 */
public interface ConditionalProbability<E> {

  /**  determine the conditional probability 
   *  of an observation given <code>E</code>
    * @param entity the entity whose observation is being considered
     * @return the probability of the observed result given entity
   */
  public double probability( E entity );

  //{{{  individual name/description
  /**  Sets the name/key individual name/description
    * @param value the name/key individual name/description
   */
  public void setName( String value );

  /**  Gets the name/key individual name/description
    * @return the name/key individual name/description
   */
  public String getName();
  
  /**  Sets a description of the data
    * @param value a description of the data
   */
  public void setDescription(String value);
  
  /**  Gets a description of the data
    * @return a description of the data
   */
  public String getDescription();

  //}}}
}
