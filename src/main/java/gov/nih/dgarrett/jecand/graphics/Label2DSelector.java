package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.IMutatingSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.SliceSelector;
import gov.nih.dgarrett.jecand.utility.IMutator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
    <P>description: Simple selection of ILabel2D's using an IDataSelector</P>
*/
public class Label2DSelector implements IMutatingSelector, AxisConstants, PropertyChangeListener {

  /* -------------------------------- Variables --------------------------------- */
  protected IDataSelector rawDataSelector = null;
  protected ImageComponent parent = null;
  protected LabelStyle labelStyle = new BoxLabel();
  protected Font font = null;
  private Color foreground = null;


  /* ---------------------------------- Constructors --------------------------------- */
  public Label2DSelector() {
    this(null, null);
  }

  public Label2DSelector (IDataSelector newDataSelector) {
    this(newDataSelector, (ImageComponent)null);
  }

  public Label2DSelector (ImageComponent newParent) {
    this((IDataSelector)null, newParent);
  }

  public Label2DSelector (IDataSelector newDataSelector, ImageComponent newParent) {
    rawDataSelector = newDataSelector;

    setParent(newParent);
  }



  /* ---------------------------------- Painting ---------------------------------- */
  public void paintLabel(Graphics g, Iterator iter, IMutator mutator) {
    // Painting needs a raw selector, a graphics context, a parent (for its ImageView) and a
    // mutator. If any is missing, nothing is drawn and no exception is thrown.
    if (null == rawDataSelector) return;
    if (null == g) return;
    if (null == parent) return;
    if (null == mutator) return;
    ImageView imageView = parent.getImageView();
    if (imageView == null) return;

    // The font is set before measuring so getWidth sizes each box with the same font the style
    // draws with.
    if (font != null) g.setFont(font);

    int count = 0;
    int[] width = null;
    int[] position = null;
    String text = null;
    Object obj = null;
    ILabel2D label2D = null;
    while (iter.hasNext()) {
      obj = iter.next();
      // Only objects the raw selector accepts are converted and drawn. The rest are consumed from
      // the iterator and skipped.
      if (!rawDataSelector.checkData(obj)) continue;
      
      // The mutator must return an ILabel2D for every accepted object, or this cast throws.
      label2D = (ILabel2D) mutator.mutate(obj);

      position = label2D.getDisplayPosition(imageView);

      text = label2D.getText();
      width = getWidth(text, g);
      
      // NoLabel is matched by exact class, so subclasses of NoLabel such as OvalLabel are still
      // painted.
      if (labelStyle.getClass() != NoLabel.class)
        labelStyle.paintLabel(g, text, position, width);
      count++;
    }
  }

  /**
   * Returns {text width + 6, font height + 4} in pixels. For example, a 40-pixel string in a
   * 12-pixel-high font gives {46, 16}. Returns null when there is no graphics context or no font.
   */
  protected int[] getWidth(String text, Graphics g) {
    if (g == null) return null;

    int[] width=null;
    Font font = g.getFont();
    if (font != null) {
      FontMetrics fm = g.getFontMetrics(font);
      width = new int[2];
      width[0] = 6+fm.stringWidth(text);
      width[1] = 4+fm.getHeight();
    }

    return width;
  }

  public boolean compatibleDataTap(IDataTap dataTap) {
    return (null != rawDataSelector) && (rawDataSelector.compatibleDataTap(dataTap));
  }

  public void setRawDataSelector(IDataSelector value) {
    rawDataSelector = value;
  }

  public IDataSelector getRawDataSelector() {
    return rawDataSelector;
  }
  
  public int getCount(Iterator iter) {
    // The iterator is fully consumed. Returns 0 without an iterator or raw selector.
    if ((null == iter) || (null ==  rawDataSelector)) return 0;

    Object obj = null;
    int count = 0;
    while (iter.hasNext()) {
      obj = iter.next();
      if (rawDataSelector.checkData(obj)) count++;
    }

    return count;
  }

  
  /**
      getLabel2DAtDisplay - return the Label2D at a position on the Display

      @param g - Graphics context for this label
      @param mouse - (x, y) position on display screen
      @param iter - Iterator over objects
      @param mutator - Method to create ILabel2D objects from objects in iter

      @return Label at the location, or null if no Label present.
   */
  public ILabel2D getLabel2DAtDisplay(Graphics g, int[] mouse, Iterator iter, IMutator mutator) {
    // Returns the first accepted label whose box contains the mouse. Boxes are measured with the
    // current font of g, so hits match painting only if the same font is set.
    if ((null == parent) || (null == labelStyle) || (null == rawDataSelector)) return null;
    if (null == g) return null;
    if (null == mouse) return null;
    if (null == iter) return null;
    if (null == mutator) return null;
    ImageView imageView = parent.getImageView();
    if (imageView == null) return null;

    Object obj = null;
    ILabel2D test = null;
    ILabel2D label2D = null;
    int[] width = null;
    int[] position = null;
    String text = null;
    // The loop stops at the first hit, leaving the rest of the iterator unread.
    while ((label2D == null) && (iter.hasNext())) {
      obj = iter.next();
      if (!rawDataSelector.checkData(obj)) continue;
      
      test = (ILabel2D) mutator.mutate(obj);

      position = test.getDisplayPosition(imageView);

      text = test.getText();
      width = getWidth(text, g);
      
      if (labelStyle.isInLabel(mouse, position, width)) {
        label2D = test;
      }
    }

    return label2D;
  }

  /* --------------------------- Parent ------------------------------*/
  protected void setParent(ImageComponent value) {
    // The style copies the parent's background at this moment; later changes on the parent are not
    // passed on.
    parent = value;
    if ((parent != null) && (labelStyle != null))
      labelStyle.setBackground(parent.getBackground());
  }

  public ImageComponent getParent() {
    return parent;
  }

  /* --------------------------- Color ------------------------------*/
  public void setForeground(Color value) {
    // The foreground is kept here so a later setLabelStyle can hand it to the new style.
    foreground = value;
    if (labelStyle != null) labelStyle.setForeground(value);
  }

  public Color getForeground() {
    return foreground;
  }

  /* --------------------------- LabelStyle ------------------------------*/
  public void setLabelStyle(LabelStyle value) {
    // A new style takes the parent's background and the stored foreground, replacing colours it
    // already had.
    labelStyle = value;
    if ((parent != null) && (labelStyle != null))
      labelStyle.setBackground(parent.getBackground());

    if ((foreground != null) && (labelStyle != null))
      labelStyle.setForeground(foreground);
  }

  public LabelStyle getLabelStyle() {
    return labelStyle;
  }

  /* --------------------------- Font ------------------------------ */
  public void setFont(Font value) {
    font = value;
  }

  public Font getFont() {
    return font;
  }

  
  /* ---------------------------------- interface IDataSelector ---------------------------------- */
  /**
      Returns true if this IDataSelector will accept
      the parameter as a valid input.

      @param test Object - Check this Object to see if acceptable input
      @return true if this IDataSelector will accept and process this object
  */
  public boolean checkData(Object test) {
    if (rawDataSelector != null) {
      return rawDataSelector.checkData(test);
    }
    else {
      return false;
    }
  }

  
  /**
      Returns true if the parameter describes the same or subset
      of the DataSelector as this instance.  Used for
      combining nested strips which may be overlapping.

      @param obj Object
      @return true if the parameter is the same of a subset of this object, e.g.
          selects the same or a smaller portions of the data.
  */
  public boolean isSubset(Object obj) {
    if (rawDataSelector != null) {
      return rawDataSelector.isSubset(obj);
    }
    else {
      return false;
    }
  }

  /**
   * Only the raw selector is copied; parent, label style, font and foreground are shared with the
   * clone. Returns null if cloning is refused.
   */
  public Object clone() {
    Label2DSelector labelSelector = null;
    try {
      labelSelector = (Label2DSelector) super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }

    if (rawDataSelector != null)
      labelSelector.rawDataSelector = (IDataSelector) rawDataSelector.clone();
    
    return labelSelector;
  }

  private void setStart(int value, int axis) {
    // Only a SliceSelector can move its start; for any other selector the change is ignored.
    if (rawDataSelector instanceof SliceSelector) {
      ((SliceSelector) rawDataSelector).setStart(value, axis);
    }
  }

  /* ---------------------------------- PropertyChangeListener ---------------------------------- */
  public void propertyChange(PropertyChangeEvent event) {
    String name = event.getPropertyName();
    Object newVal = event.getNewValue();
    
    // Names ending in X, Y, Z, A, B, C or D map to axes X to D; any other ending falls back to
    // X. The new value must be an Integer or the cast throws.
    if (name.startsWith("setStart")) {
      int axis = X;
      int newStart = ((Integer) newVal).intValue();

      if (name.endsWith("X")) axis = X;
      else if (name.endsWith("Y")) axis = Y;
      else if (name.endsWith("Z")) axis = Z;

      else if (name.endsWith("A")) axis = A;
      else if (name.endsWith("B")) axis = B;
      else if (name.endsWith("C")) axis = C;
      else if (name.endsWith("D")) axis = D;

      setStart(newStart, axis);
      return;
    }
  }


}
