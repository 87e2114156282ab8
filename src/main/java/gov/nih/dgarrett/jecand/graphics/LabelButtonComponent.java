/*
 * Paints one ILabel2D on the image view's overlay, by default with a CrossHairLabel in red on
 * black. paintMyComponent sets the font, clips to the drawn image area, asks the label for its
 * display position and text, measures the text, and hands the drawing to the LabelStyle.
 * setLabelStyle gives the style this component's colours only where the style has none of its own.
 */
package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
    <P>description: Component to put a single label on ImageView.</P>
*/
public class LabelButtonComponent extends ImageComponent {
  protected ILabel2D label2D = null;
  protected LabelStyle labelStyle = null;

  /**
   * Graphics from the most recent paint that got past the early returns; only written in this
   * file's code.
   */
  private Graphics lastG = null;


  public LabelButtonComponent() {
    this(null);
  }

  /**
   * Colours are set before setLabelStyle so the new CrossHairLabel takes them on. A null label is
   * allowed and paints nothing until setLabel2D is called.
   */
  public LabelButtonComponent(ILabel2D label2D) {
    setBackground(Color.black);
    setForeground(new Color(238, 0, 0));
    setInOverlay(true);

    setLabel2D(label2D);
    setLabelStyle(new CrossHairLabel());
  }

  public void paintMyComponent(Graphics g) {
    if (debugLevel >= 30) {
      System.out.println("LabelButtonComponent.paintMyComponent: At top");
      System.out.println("   label2D: " + label2D);
    }

    if (null == label2D) return;
    if (null == g) return;
    // NoLabel draws nothing, so painting stops before any font or clip work is done.
    if (labelStyle.getClass() == NoLabel.class) return;
    lastG = g;

    Font font = getFont();
    if (font != null) g.setFont(font);

    // Clip to image area
    Insets margin = imageView.getMargin();
    int widthDrawn = imageView.getWidthDrawn();
    int heightDrawn = imageView.getHeightDrawn();
    // Clips labels to the drawn image inside the margins; for example, margin left 40 and top 10
    // with a 300x200 drawing allows x 40 to 339 and y 10 to 209.
    g.setClip(margin.left, margin.top, widthDrawn, heightDrawn);

    int[] position = null;
    String text = null;
    int[] width = null;

    position = label2D.getDisplayPosition(imageView);

    text = label2D.getText();
    width = getWidth(text, g);
    
    labelStyle.paintLabel(g, text, position, width);
  }

  /**
   * Pads the text box by 6 in width and 4 in height; stringWidth 30 and height 12 give {36, 16}.
   * Returns null when g or its font is null.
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

  public void setLabel2D(ILabel2D value) {
    label2D = value;
  }

  public ILabel2D getLabel2D() {
    return label2D;
  }

  /**
   * Only fills in colours the style lacks, so a style with its own foreground or background keeps
   * them.
   */
  public void setLabelStyle(LabelStyle value) {
    labelStyle = value;
    if (null != value) {
      Color current = getForeground();
      if ((null != current) && (null == value.getForeground())) value.setForeground(current);
      current = getBackground();
      if ((null != current) && (null == value.getBackground())) value.setBackground(current);
    }
  }

  public LabelStyle getLabelStyle() {
    return labelStyle;
  }

}
