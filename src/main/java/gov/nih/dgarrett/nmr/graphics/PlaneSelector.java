package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;

/** An interface (mixin) for things that select planes from a stack of images.
*/
public interface PlaneSelector {
  /** Return the position of the center of the selector box,
   * even if it is off the display.
   */
  public int[] getSelectorBoxCenter(int[] selectorCenter);
  /** returns true if the xy is inside the selector box.
   * Does not check for visibility of the box.
   */
  public boolean isInSelectorBox( int[] xy);

  /** Sets the position of the selector for the inactive axes, such
   * as Z,A, etc.
   */
  public void setSelectorPosition ( int value);
  /** Return the position of the center of the selector box. If it is
   * off the Display, it is constrained to a position on the side of the
   * display. */
  public int getSelectorPosition();

  /** Return the position of the axis not displayed.
   */
  public int getAxisSelectorAt();
  /** Return the ImageComponent used with this.
   */
  public ImageComponent getParent();

  /** Return the MatrixAxis used with this.
   */
  public int getMatrixAxisAlong();
} // ###################### end of Interface ####################################
