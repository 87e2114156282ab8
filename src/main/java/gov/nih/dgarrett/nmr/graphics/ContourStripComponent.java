package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.contour.ContourServer;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.StripComponent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.DisplayReference;
import gov.nih.dgarrett.jecand.strips.ContourStripSelect;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.Shift;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * This class extends StripComponent to use Contour2DComponents to draw 
 * many strips simultaneously. Each strip is in a single matrix plane. 
 * 
 */
public class ContourStripComponent extends StripComponent 
  implements PropertyChangeListener, AxisConstants {

  // **** Instance Attributes ****
  protected Color frameColor = Color.gray;
  /** ContourServer is used to compute contours */
  protected ContourServer contourServer = null;
  
  /** Frame strips. If false, then no strip rectangle is drawn. */
  protected boolean frameStrips = true;
  /** Show strip name */
  protected boolean showStripName = false;
  /** Show the shift values of the strip. */
  protected boolean showStripReference = false;
  
  /** Formatter for shifts of 80 ppm or more. */
  protected CStyleFormat frmt5_1 = new CStyleFormat("%5.1f");
  /** Formatter for shifts below 80 ppm. */
  protected CStyleFormat frmt5_3 = new CStyleFormat("%5.3f");

  // **** Reused variables ****
  protected int xStart;
  /**
   * These fields are overwritten for each strip by updateStripPosition and then read by the draw
   * methods in the same pass. After each update xStart <= xEnd, yStart <= yEnd, and width and
   * height are never negative.
   */
  protected int yStart;
  protected int xEnd;
  protected int yEnd;
  protected int width;
  protected int height;
  
  /**
   * Default class constructor
   */
	public ContourStripComponent() {
	  this(null);
	} // end method ContourStripComponent
	
  
  /**
   * Alternate class constructor
   */
	public ContourStripComponent(ContourServer conServer) {
	  this.contourServer = conServer;
	} // end method ContourStripComponent


  /**
   * This method calculates the strip position: xStart, xEnd, yStart, yEnd.
   */
  protected void updateStripPosition(Insets margin, int[] map, int orientation, ContourStripSelect stripSelector, ImageView stripView) {
    // An early return leaves the position of the previous strip in place. stripSelector is only
    // read when positionBySequence is false.
    if (null == margin || null == map || null == stripView)
      return;
    
    // The strip covers the view inside its margins. yStart is the bottom edge here; the swap below
    // orders the two edges.
    if (this.positionBySequence)  { // strip fills the whole view
      this.xStart = margin.left;
      this.xEnd = stripView.getWidth() - margin.right;
      
      this.yStart = stripView.getHeight() - margin.bottom;
      this.yEnd = margin.top;
    }
    else if (0 == orientation) { //Drawing vertical strips
      this.xStart = margin.left;
      this.xEnd = stripView.getWidth() - margin.right;
      
      // For vertical strips only the y range comes from the contour limits, converted from the
      // data axis map[1] to pixels on display axis 1.
      this.yStart = (int) Math.round(stripView.valueData2Pixel(stripSelector.getContourStart(map[1]),1));
      this.yEnd = (int) Math.round(stripView.valueData2Pixel(stripSelector.getContourEnd(map[1]),1));
    }
    else { // has rotated axis horizontal strips. 
      // For horizontal strips only the x range comes from the contour limits of data axis map[0].
      this.xStart = (int) Math.round(stripView.valueData2Pixel(stripSelector.getContourStart(map[0]),0));
      this.xEnd = (int) Math.round(stripView.valueData2Pixel(stripSelector.getContourEnd(map[0]),0));
      
      this.yStart = stripView.getHeight() - margin.bottom;
      this.yEnd = margin.top;
    }
    
    // The data-to-pixel conversion can run in either direction, so the start and end may arrive
    // reversed. Swap them so the start is the smaller pixel. For example xStart 300 and xEnd 120
    // become 120 and 300, with width 180.
    if (this.xStart > this.xEnd) {
      this.width = this.xStart - this.xEnd;
      int temp = this.xStart;
      this.xStart = this.xEnd;
      this.xEnd = temp;
    }
    else
      this.width = this.xEnd - this.xStart;
    if (this.yStart > this.yEnd) {
      this.height = this.yStart - this.yEnd;
      int temp = this.yStart;
      this.yStart = this.yEnd;
      this.yEnd = temp;
    }
    else
      this.height = this.yEnd - this.yStart;
    
    if (debugLevel >= 30) {
      System.out.println("ContourStripComponent.updatePosition: ");
      System.out.println("      xStart, xEnd: "+xStart+", "+xEnd);
      System.out.println("      yStart, yEnd: "+yStart+", "+yEnd);
      System.out.println("      width, height: "+width+", "+height);
      DisplayReference[] dispRef = stripView.getDisplayReference();
      if (null != dispRef) {
        System.out.println("     From stripView.getDisplayReference:");
        System.out.println("      xOrigin, xEnd: "+dispRef[0].getDisplayOrigin()+", "+dispRef[0].getDisplayEnd());
        System.out.println("      yOrigin, yEnd: "+dispRef[1].getDisplayOrigin()+", "+dispRef[1].getDisplayEnd());

      }
    }
  } // end method updateStripPosition

  
  /**
   * Draw the strip name
   */
  protected void drawStripName(Graphics g, String stripName, Insets margin, 
      int orientation, FontMetrics fm) {
    if (!this.showStripName)
      return;
    
    int x = 0;
    int y = 0;
    // Orientation 1 centres the name 4 pixels above the top margin. Orientation 0 places it 4
    // pixels to the right of the strip, centred vertically by half the ascent. Any other
    // orientation draws no name.
    if (1 == orientation) {
      x = this.xStart + this.width / 2;
      y = margin.top - 4;      
      g.drawString(stripName, x - fm.stringWidth(stripName) / 2, y);
    }
    else if (0 == orientation) {
      x = this.xStart + this.width + 4;
      y =this.yStart + this.height / 2;
      g.drawString(stripName, x, y + fm.getAscent() /2);
    }
    
  } // end method drawStripName
  
  
  /**
   * Draw the shift values of the strip.
   */
  protected void drawStripReference(Graphics g, StripElement stripRange, Insets margin, 
      ImageView stripView, int orientation, FontMetrics fm) {
    if (!this.showStripReference)
      return;
    
    int x = 0;
    int y = 0;
    // Orientation 1 puts the values under the bottom margin, centred on the strip. Otherwise they
    // start at x = 2, level with the middle of the strip.
    if (1 == orientation) {
      x = this.xStart + this.width / 2;
      y = stripView.getHeight() - margin.bottom + 4 + fm.getAscent();
    }
    else {
      x = 2;
      y = this.yStart + this.height / 2;
    }
    
    // Show the postions of strips. First line is strip axis.
    Row shifts = stripRange.getRow();
    // A strip without a row draws no values at all.
    if (null == shifts)
      return;
    
    String axisNameAt = this.strips.getAxisNameAt();
    Shift shift = (Shift) shifts.get(axisNameAt);
    String value;
    if (null != shift) {
      // Shifts of 80 ppm or more get one decimal, smaller ones get three. For example 120.456
      // prints as "120.5" and 8.2341 prints as "8.234".
      if (shift.getPpm() >= 80.0)
        value = this.frmt5_1.format(shift.getPpm());
      else
        value = this.frmt5_3.format(shift.getPpm());
    }
    else {
      // This placeholder keeps the first line present when the at axis has no shift.
      value = "***";
    }   
    if (1 == orientation) 
      g.drawString(value, x - fm.stringWidth(value) / 2 , y);
    else
      g.drawString(value, x, y );
    
    //Other strips are below skipping over the At axis
    y += fm.getAscent() + 1;
    // Every other axis follows in the iteration order of the column set, one line each. Columns
    // without a shift take no line.
    Set axisNames = shifts.columnNames();
    for (Iterator iter = axisNames.iterator(); iter.hasNext();) {
      String columnName = (String) iter.next();
      if (axisNameAt.equals(columnName))
        continue; // We are currently avoiding the at axis
      if (null == shifts.get(columnName))
        continue;
      
      shift = (Shift) shifts.get(columnName);
      if (shift.getPpm() >= 80.0)
        value = this.frmt5_1.format(shift.getPpm());
      else
        value = this.frmt5_3.format(shift.getPpm());
      if (1 == orientation) 
        g.drawString(value, x - fm.stringWidth(value) / 2, y);
      else
        g.drawString(value, x, y);
      y += fm.getAscent();    
    }
    
  } // end method drawStripReference
  
    
  /**
   * This draws the strips. For each strip it computes the strip position,
   * draws the frame, name and reference, and paints the contours clipped
   * to the strip.
   */
  @Override
  public void paintMyComponent(Graphics g) {
    if (debugLevel >= 30) {
      System.out.println("ContourStripComponent.paintMyComponent: size= "+componentStrips.size());
      System.out.println("   strips "+strips);
      System.out.println("   this "+this);
      if (null != strips) {
        System.out.println("   projectName "+strips.getProjectName());
      }
    }
    
    if (g == null)  // ensure that there is a graphics context
      return; 
    // The debug block above runs before these checks.
    if (this.componentStrips.isEmpty()) // if there are  no strips to draw
      return;

    Set stripNames = this.componentStrips.keySet();
    if (null == stripNames)
      return;
    
    FontMetrics fm = g.getFontMetrics();

    int orientation = getOrientation();
    
    if (debugLevel >= 30) {
      ImagePane imagePane = (ImagePane) getParent();
      System.out.println("   imagePane is "+ imagePane);
    }

    ImageView stripView = null;
    int[] map = this.imageView.getMapAxis();
    
    // This clip is restored between strips and at the end. Each strip narrows the clip to its own
    // rectangle.
    Rectangle originalClip = g.getClipBounds();
    
    String stripName = null;
    Contour2DComponent contourStrip = null;
    ContourStripSelect stripSelector = null;

    for (Iterator iter = stripNames.iterator(); iter.hasNext();) {
      stripName = (String) iter.next();
      if (debugLevel >= 30) {
        System.out.println("   stripName "+ stripName);
      }
      
      contourStrip = (Contour2DComponent) this.componentStrips.get(stripName);
      if (null == contourStrip)
        continue;
      if (!contourStrip.willDrawComponent())
        continue;
      stripView = contourStrip.getImageView();
            
      Insets margin = stripView.getMargin();

      stripSelector = (ContourStripSelect) contourStrip.getContourSelect();

      updateStripPosition(margin, map, orientation, stripSelector, stripView);  
      // The clip is reset first because the previous strip left it at that strip's rectangle.
      // Without this, the frame and labels of this strip would be clipped away.
      g.setClip(originalClip); // to ensure all the strip will be painted

      if (this.frameStrips) {
        g.setColor(this.frameColor);
        // drawRect covers width + 1 by height + 1 pixels, so the sizes are reduced by one to stay
        // inside the strip.
        g.drawRect(this.xStart, this.yStart, this.width - 1, this.height - 1);
      }
      
      drawStripName(g, stripName, margin, orientation, fm);
      
      // get the strip element; blank strips have no contours drawn
      StripElement stripRange = this.strips.getStripElement(stripName);    
      if (null == stripRange)
        continue;
      // Blank strips still get a frame and a name, but no values and no contours.
      if (stripRange.isBlankStrip())
        continue;
      
      drawStripReference(g, stripRange, margin, stripView, orientation, fm);
      
      // Draw the contours per strip.
      g.setClip(this.xStart, this.yStart, this.width, this.height); // constrain to one strip
      contourStrip.paintContours(g);
    } // End foreach strip
    
    g.setClip(originalClip);
    
  } // end method paintMyComponent
  

  /** 
   * Creates a new Contour2DComponent using the ContourPlaneSelector 
   */
  @Override
  protected ImageComponent newComponent(IDataSelector dataSelector) {
    if(null==dataSelector)
      return null;
    // A null selector yields no component, while any other type than ContourPlaneSelect throws.
    if(!(dataSelector instanceof ContourPlaneSelect))
      throw new ClassCastException("dataSelector Must be a ContourPlaneSelect");
    
    ContourPlaneSelect contourSelect = (ContourPlaneSelect) dataSelector;
    Contour2DComponent contourStrip = null;
    // Only new components get the positive and negative colours. Pooled components keep whatever
    // colours they had, and only their server and selection are replaced.
    if (this.poolStrips.empty()) {
      contourStrip = new Contour2DComponent(this.contourServer, contourSelect);
      contourStrip.setPosColor(this.posColor);
      contourStrip.setNegColor(this.negColor);
    }
    else {
      contourStrip = (Contour2DComponent) this.poolStrips.pop();
      contourStrip.setContourServer(this.contourServer);
      contourStrip.setContourSelect(contourSelect);
    }
    
    contourStrip.setDrawComponent(true);
    contourStrip.setEnabled(true);
    contourStrip.setUseBuffer(true); // force buffering of each strip.
    
    return contourStrip;
  } // end method newComponent
  
  
  // **** setters and getters **** //
  public void setContourServer(ContourServer value) {
    this.contourServer = value;
  }
  public ContourServer getContourServer() {
    return this.contourServer;
  }
  
  public void setFrameStrips(boolean value) {
    this.frameStrips = value;
  }
  public boolean isFrameStrips() {
    return this.frameStrips;
  }
  public void setFrameColor(Color value) {
    this.frameColor = value;
  }
  public Color getFrameColor() {
    return this.frameColor;
  }
  public void setShowStripName(boolean value) {
    this.showStripName = value;
  }
  public boolean isShowStripName() {
    return this.showStripName;
  }
  public void setShowStripReference(boolean value) {
    this.showStripReference = value;
  }
  public boolean isShowStripReference() {
    return this.showStripReference;
  }
  
  
} // end class ContourStripComponent
