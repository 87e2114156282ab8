package gov.nih.dgarrett.jecand.graphics;

/** The ILabel2D  interface defines what standard methods a 2D label
 *  must support.
 *
 */

public interface ILabel2D {

  //------------------------------------------------------------------------

  public String getText();

  /** Gets the position of the label in pixel locations of the image.
   */
  public int[] getDisplayPosition(ImageView imageView);


} // end interface ILabel2D
