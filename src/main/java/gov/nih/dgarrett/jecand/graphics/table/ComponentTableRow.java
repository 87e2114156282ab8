package gov.nih.dgarrett.jecand.graphics.table;

import java.awt.Component;

/**
 * Line heights, top position and one component per column for a row. fullHeight only grows, except
 * through setFullHeight.
 */
public class ComponentTableRow {
  // data direct member variables
  protected int[] height= null; // { y }
  /**
   * -1 means not yet computed, so any real sum replaces it.
   */
  protected int fullHeight= -1; // { y }
  protected int separatorHeight= 0; // { y }
  protected int position= 0; // { y }
  protected Component[] components= null;
  protected int debugLevel= 0;


  public ComponentTableRow( int columnCount) {
    this.components= new Component[ columnCount];
    setHeight( null);
  }

  public ComponentTableRow( int[] newHeight, int columnCount) {
    this.components= new Component[ columnCount];
    setHeight( newHeight);
  }


  /**  getFullHeight.
   *  Get Table Row representation of full height.
   *  @return fullHeight - the full height of all the lines
   */
	public int getFullHeight() {
		return this.fullHeight;
	}

  /**  setFullHeight.
   *  Set Table Row representation of full height.
   *  @param value - the new full height
   */
	public void setFullHeight( int value) {
		this.fullHeight= value;
	}

  /**  updateFullHeight.
   *  Update Table Row representation of full height
   *    with respect to value.
   *  fullHeight update to value, if value is larger.
   *  Does not set line height.
   *  @param value - the new full height
   */
	public void updateFullHeight( int value) {
    if (value > this.fullHeight) {
      setFullHeight( value);
    }
	}

  /**  protected void updateFullHeight()
   *  Update Table Row representation of fullHeight
   *    from sum of line heights.
   */
	protected void updateFullHeight() {
		if (null == this.height) {
      return;
    }
		// The sum includes the separator. Example: heights {10,15} and separator 2 give 27,
		// applied only if larger than fullHeight. Call setFullHeight(-1) first to let it shrink.
		int sumHeight= this.separatorHeight;
    for (int i=0; i < this.height.length; i++) {
      sumHeight += this.height[i];
    }
    updateFullHeight( sumHeight);
	}

  /**  getHeight
   *  Get Table Row representation of line height
   *  @return a copy of the line heights
   */
	public int[] getHeight() {
		if (null == this.height) {
       return new int[0];
     }
     // A copy is returned so callers cannot change the stored heights. No heights give an empty
     // array.
     return this.height.clone();
	}

  /**  getHeight
   *  Get Table Row representation of line height
   *  @param line the index of the line
   *  @return the height of the line, or 0 if not known
   */
	public int getHeight( int line) {
    if ((null == this.height)
       || (line < 0)
       || (line >= this.height.length)) {
       return 0;
     }
     return this.height[line];
	}

  /**  setHeight
   *  Set Table Row representation of line height.
   *    fullHeight only grows to the new sum of line heights.
   *  @param value - new height arrays
   */
	public void setHeight( int[] value) {
    if (null == value) {
	    this.height= null;
    } else {
  		// A copy is stored so later changes to the caller's array have no effect.
  		this.height= value.clone();
    }
		updateFullHeight();
	}
  public void setHeight( int line, int value) {
    // The height array must exist and line must be in range, otherwise this throws.
    this.height[line]= value;
		updateFullHeight();
  }

  /**  getSeparatorHeight
   *  Get Table Row representation of height below last line
   *  @return the separator line height
   */
	public int getSeparatorHeight() {
		return this.separatorHeight;
	}

  /**  setSeparatorHeight
   *  Set Table Row representation of height below last line
   *  @param value - the new separator line height
   */
	public void setSeparatorHeight( int value)  {
		this.separatorHeight= value;
		updateFullHeight();
	}

	public int getLineCount()  {
		if (null == this.height) {
          return 0;
        }
        return this.height.length;
	}

	/**
	 * New lines get height 0 and shrinking drops trailing heights. fullHeight is not updated here.
	 */
	public void setLineCount( int lineCount)  {
      // Special Check
      if (null == this.height) {
        this.height= new int[ lineCount];
        for (int i= 0; i < lineCount; i++) {
          this.height[i]= 0;
        }
        return;
      }
      if (this.height.length == lineCount) {
        return;
      }

      int[] newHeight= new int[ lineCount];
      if (this.height.length < lineCount) {
        System.arraycopy( this.height, 0, newHeight, 0, this.height.length);
      } else {
        System.arraycopy( this.height, 0, newHeight, 0, lineCount);
      }
      this.height= newHeight;
	}

	/**
	 *  @param line the line to determine the position
	 *  @return the position of the line, where position zero is the top of the column
	 *           for a line height of zero, the position will be the same as the next line in the same column
	 */
	public int getPosition( int line)  {
		if (null == this.height) {
            return this.position;
        }

    // A line past the end gives the bottom of the last line, excluding the separator. Example:
    // position 50 with heights {10,15}: line 0 gives 50, 1 gives 60, 2 or more gives 75.
    if (line > this.height.length) {
      line= this.height.length;
    }
		int linePos= this.position;
    for (int i= 0; i < line; i++) {
      linePos += this.height[i];
    }
    return linePos;
	}

  public int getPosition()  {
    return this.position;
	}

  public void  setPosition( int value) {
    this.position= value;
  }

	public int getComponentCount()  {
		// The constructors always create the array, so this does not return null.
		return this.components.length;
	}

	public Component  getComponents( int column)  {
    if ((null == this.components)
       || (column < 0)
       || (column >= this.components.length)) {
       return null;
     }
     return this.components[column];
	}

	public void setComponents( int column, Component value)  {
    if ((null == this.components)
       || (column < 0)
       || (column >= this.components.length)) {
       return;
     }
		this.components[column]= value;
	}

	public int getDebugLevel() {
		return this.debugLevel;
	}

	public void setDebugLevel( int value) {
		this.debugLevel= value;
	}

}
