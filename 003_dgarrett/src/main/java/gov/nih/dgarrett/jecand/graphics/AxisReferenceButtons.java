/*
 * Places two caller-supplied buttons over an image view by absolute positioning: one centred along
 * the horizontal data range and one beside the vertical data range. setImageView records the
 * view's margin, and each button setter widens that margin so the image leaves room for the
 * buttons. The resize listener recomputes button locations from the view's data-to-pixel mapping
 * on every size change, so positions follow the plotted range rather than the component edges.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;

public class AxisReferenceButtons extends ImageComponent implements AxisConstants {

  protected JButton xRefButton = null;

  protected JButton yRefButton = null;

  protected int xRefOffset = 32;

  protected int yRefOffset = 8;

  protected Insets baseMargin = null;

  protected int xRefMarginOffset = 16;

  protected int yRefMarginOffset = 8;

  public AxisReferenceButtons() {
    super();
    // A null layout is needed because button positions are set by hand in ResizeListener; a layout
    // manager would override them.
    setLayout(null);
    ComponentListener resizeListener = new ResizeListener();
    addComponentListener(resizeListener);
    setBackground(Color.black);
    setForeground(new Color(245, 222, 179)); // wheat
  }

  @Override
  public void paintMyComponent(Graphics g) {
  }

  /**
   * Builds the margin from the saved base each time, so repeated calls from both setters do not
   * stack offsets; e.g. a base bottom of 4 becomes 20 and a base right of 4 becomes 12. Returns
   * early until both a view and its base margin are known.
   */
  protected void updateImageViewMargin() {
    if ((null == imageView) || (null == baseMargin)
        || ((0 == xRefMarginOffset) && (0 == yRefMarginOffset)))
      return;
    // Cloning keeps baseMargin unchanged for later recomputation.
    Insets newMargin = (Insets) baseMargin.clone();
    if (0 != xRefMarginOffset)
      newMargin.bottom += xRefMarginOffset;
    if (0 != yRefMarginOffset)
      newMargin.right += yRefMarginOffset;
    imageView.setMargin(newMargin);
  }

  @Override
  public void setImageView(ImageView value) {
    baseMargin = null;
    if (value == null)
      return;
    super.setImageView(value);
    if (null != imageView) {
      // Captured before any offset is applied, so it stays the reference for
      // updateImageViewMargin.
      baseMargin = imageView.getMargin();
      updateImageViewMargin();
    }

  }

  public void setXRefButton(JButton value) {
    xRefButton = value;
    if (null != xRefButton) {
      updateImageViewMargin();
      add(xRefButton);
    }
  }

  public JButton getXRefButton() {
    return xRefButton;
  }

  public void setYRefButton(JButton value) {
    yRefButton = value;
    if (null != yRefButton) {
      updateImageViewMargin();
      add(yRefButton);
    }
  }

  public JButton getYRefButton() {
    return yRefButton;
  }

  protected class ResizeListener extends ComponentAdapter {

    public ResizeListener() {
    }

    @Override
    public void componentResized(ComponentEvent event) {
      if ((null == event) || (event.getSource() == null))
        return;
      int pxlOrigin[] = new int[2];
      int pxlEnd[] = new int[2];
      // Axis 0 gives the pixel x range and axis 1 the pixel y range used below.
      for (int axis = 0; axis < 2; axis++) {
        pxlOrigin[axis] = (int) Math.round(imageView.valueData2Pixel(imageView.getDataOrigin(axis),
            axis));
        pxlEnd[axis] = (int) Math
            .round(imageView.valueData2Pixel(imageView.getDataEnd(axis), axis));
      }
      if (null != xRefButton) {
        xRefButton.setSize(96, 16);
        int halfWidth = xRefButton.getWidth() / 2;
        // With origin x 40 and end x 440, mid is 240 and the 96-pixel button starts at x 192.
        int mid = (pxlOrigin[0] + pxlEnd[0]) / 2;
        int pxl_y = xRefOffset + pxlOrigin[1];
        int pxl_x = mid - halfWidth;
        xRefButton.setLocation(pxl_x, pxl_y);
        String frmt = "xRefButton Loc:  [%1d, %1d]";
        if (debugLevel >= 30) {
          System.out.println("   xRefButton text: " + xRefButton.getText());
          System.out.println("   xRefButton parent is a: "
              + ObjectFactory.className(xRefButton.getParent()));
          System.out.println("   xRefButton parent layout: " + xRefButton.getParent().getLayout());
          System.out.println("   mid:             " + mid);
          System.out.println("   halfWidth:       " + halfWidth);
        }
      }
      if (null != yRefButton) {
        yRefButton.setSize(48, 16);
        // Centres vertically on the 16-pixel height, so the half is 8; with y pixels 300 and 20,
        // mid is 160 and the button top is 152.
        int halfWidth = yRefButton.getHeight() / 2;
        int mid = (pxlOrigin[1] + pxlEnd[1]) / 2;
        // Sits yRefOffset pixels beyond the pixel x of the data end.
        int pxl_x = yRefOffset + pxlEnd[0];
        int pxl_y = mid - halfWidth;
        yRefButton.setLocation(pxl_x, pxl_y);
        if (debugLevel >= 30) {
          System.out.println("   yRefButton text: " + yRefButton.getText());
          System.out.println("   halfWidth:       " + halfWidth);
          String frmt = "   yRefButton Loc:  [%1d, %1d]";
          System.out.println(String.format(frmt, pxl_x, pxl_y));
        }
      }

    }

  }

}
