/*
 * Draws peak labels strip by strip: each strip is a Label2DComponent held in componentStrips under
 * its name, and painting visits every strip that will draw. newComponent builds or reuses pooled
 * strips, gives each one this component's dataElements, mutator and view, and then two
 * Label2DSelectors. The first selector picks positive intensities drawn in posColor, and the
 * second picks negative ones drawn in negColor. When the strip's element range is known, both
 * selectors are limited to it. halfWidth is shared by every SlicePeakSelect in the strips; it is
 * copied from the data elements' selector when those are set. Cache update events from the data
 * elements cause a redraw.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.data.CachedDataElements;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.strips.ContourStripSelect;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.nmr.peak.PeakPickSelect;
import gov.nih.dgarrett.nmr.peak.SlicePeakSelect;
import gov.nih.dgarrett.nmr.peak.StripPeakSelect;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;

/**
    <P>description: Component that draws labels in strips.</P>
*/
public class LabelStripComponent extends StripComponent implements PropertyChangeListener, AxisConstants {

  /* -------------------------------- Variables --------------------------------- */
  protected IDataElements dataElements = null;
  /**
   * Turns each data object into the ILabel2D that the strips draw; it is handed to a strip only
   * when the strip is set up, so a later setMutator reaches only strips set up afterwards.
   */
  protected IMutator mutator = null;

  /**
   * Half-width given to every SlicePeakSelect created or updated here; starts at 0.5.
   */
  protected double halfWidth = 0.5;


  /* ----------------------------------- graphics methods ---------------------- */
  public void paintMyComponent(Graphics g) {
    if (debugLevel >= 30) {
      System.out.println("LabelStripComponent.paintMyComponent: size= " + componentStrips.size());
      System.out.println("   strips " + strips);
      System.out.println("   this " + this);
      if (null != strips) System.out.println("   projectName " + strips.getProjectName());
    }
    
    // With no graphics or no strips there is nothing to draw.
    if ((g == null) || (componentStrips.isEmpty())) return;

    if (debugLevel >= 30) {
      ImagePane imagePane = (ImagePane) getParent();
      System.out.println("   imagePane is " + imagePane);
    }

    int[] mapAxis = imageView.getMapAxis();

    // Saved and restored after the loop, so later painting with g is not held to any clip set
    // while strips paint.
    Rectangle originalClip = g.getClipBounds();

    String stripName = null;
    Label2DComponent labelStrip = null;
    Iterator iter = componentStrips.keySet().iterator();
    while (iter.hasNext()) {
      stripName = (String) iter.next();
      if (debugLevel >= 30) {
        System.out.println("   stripName " + stripName);
      }

      labelStrip = (Label2DComponent) componentStrips.get(stripName);

      // Strips switched off with setDrawComponent(false) are skipped.
      if (labelStrip.willDrawComponent()) {
        if (debugLevel >= 30) {
          System.out.println("   Calling labelStrip.paintMyComponent(g)");
        }
        labelStrip.paintMyComponent(g);
      }
    }

    g.setClip(originalClip);
  }


  /**
   * Fallback when no element range is known: PeakPickSelect selectors are not tied to a slice. One
   * selector takes intensities from 0.0 up in posColor, and the other takes those up to 0.0 in
   * negColor, both with IDs 0 to Integer.MAX_VALUE. With no imageView or RefParams, nothing is
   * added, so the cleared strip is left with no selectors.
   */
  protected void addIntensityFilter(Label2DComponent labelStrip) {
    if (null == imageView) return;

    RefParams refParams = imageView.getRefParams();
    if (null == refParams) return;

    int[] rangeList = new int[2];
    rangeList[0] = refParams.getAxis(imageView.getAxisOnPlane(0));
    rangeList[1] = refParams.getAxis(imageView.getAxisOnPlane(1));
    int[] matrixSize = refParams.getSize();

    ElementRange eRange = new ElementRange(rangeList, matrixSize);

    PeakPickSelect peakSelector = new PeakPickSelect();
    peakSelector.setIntensityFilter(new Double(0.0), Double.MAX_VALUE);
    peakSelector.setIDFilter(0, Integer.MAX_VALUE);
    Label2DSelector labelSelector = new Label2DSelector(peakSelector);
    labelSelector.setForeground(posColor);
    labelSelector.setLabelStyle(new BoxLabel());
    labelStrip.addLabel2DSelector(labelSelector);

    peakSelector = new PeakPickSelect();
    peakSelector.setIntensityFilter(-1.6179238213760842E308, new Double(0.0));
    peakSelector.setIDFilter(0, Integer.MAX_VALUE);
    labelSelector = new Label2DSelector(peakSelector);
    labelSelector.setForeground(negColor);
    labelSelector.setLabelStyle(new BoxLabel());
    labelStrip.addLabel2DSelector(labelSelector);
  }

  
  protected void addStripSelectors(Label2DComponent labelStrip, ContourPlaneSelect contourSelect) {
    if (null == labelStrip) return;
    // Clearing first keeps a pooled strip from keeping selectors from its earlier use.
    labelStrip.clear();

    // No selector or no element range means the selectors cannot be bound to a slice, so the
    // unbounded intensity filters are used.
    if ((null == contourSelect) || (null == contourSelect.getElementRange())) {
      addIntensityFilter(labelStrip);
      return;
    }

    ElementRange eRange = contourSelect.getElementRange();
    // A blank strip (a residue without shifts) has no matrix size and no peaks to label.
    if ((eRange instanceof StripElement) && ((StripElement) eRange).isBlankStrip()) return;
    
    // Each SlicePeakSelect is bound to this strip's element range and the current halfWidth; the
    // positive and negative pair split intensities the same way as the fallback.
    SlicePeakSelect peakSelector = new SlicePeakSelect(eRange);
    peakSelector.setIntensityFilter(new Double(0.0), Double.MAX_VALUE);
    peakSelector.setIDFilter(0, Integer.MAX_VALUE);
    peakSelector.setHalfWidth(halfWidth);
    Label2DSelector labelSelector = new Label2DSelector(peakSelector);
    labelSelector.setForeground(posColor);
    labelSelector.setLabelStyle(new BoxLabel());
    labelStrip.addLabel2DSelector(labelSelector);

    peakSelector = new SlicePeakSelect(eRange);
    peakSelector.setIntensityFilter(-1.6179238213760842E308, new Double(0.0));
    peakSelector.setIDFilter(0, Integer.MAX_VALUE);
    peakSelector.setHalfWidth(halfWidth);
    labelSelector = new Label2DSelector(peakSelector);
    labelSelector.setForeground(negColor);
    labelSelector.setLabelStyle(new BoxLabel());
    labelStrip.addLabel2DSelector(labelSelector);
  }

  
  /**
      newComponent - Create new Label2DComponent from IDataSelector parameter
      
      @param dataSelector IDataSelector - Must be an instance of a ContourStripSelect
         or subclass
      @return ImageComponent - A new Label2DComponent
  */
  protected ImageComponent newComponent(IDataSelector dataSelector) {
    // Only a ContourStripSelect is accepted; any other selector throws before a strip is taken
    // from the pool.
    if (! (dataSelector instanceof ContourStripSelect)) {
      throw new ClassCastException("dataSelector Must be a ContourPlaneSelect");
    }

    ContourPlaneSelect contourSelect = (ContourPlaneSelect) dataSelector;

    Label2DComponent labelStrip = null;

    // A pooled strip is reused with the current dataElements, as a new strip is built with them.
    // Every strip then gets the mutator, view and fresh selectors below.
    if (poolStrips.empty()) {
      labelStrip = new Label2DComponent(dataElements);
    }
    else {
      labelStrip = (Label2DComponent) poolStrips.pop();
      labelStrip.setDataElements(dataElements);
    }

    // These settings apply to new and pooled strips alike, so a reused strip draws again and
    // buffers like a new one.
    labelStrip.setMutator(mutator);
    labelStrip.setImageView(imageView);
    labelStrip.setDrawComponent(true);
    labelStrip.setEnabled(true);
    labelStrip.setUseBuffer(true);

	 // Adds the selectors last, after the strip has its view and data.
	 addStripSelectors(labelStrip, contourSelect);

    return labelStrip;
  }

  /**
   * Pushes halfWidth into every SlicePeakSelect wrapped by a strip's Label2DSelectors. Each
   * selector in a strip is cast to Label2DSelector, which holds for those added by
   * addStripSelectors.
   */
  protected void updateHalfWidth() {
    String stripName = null;
    Iterator iter;
    Label2DComponent labelStrip;
    Set stripNames = componentStrips.keySet();
    iter = stripNames.iterator();
    while (iter.hasNext()) {
      stripName = (String) iter.next();
      labelStrip = (Label2DComponent) componentStrips.get(stripName);

	 	  Iterator selectIter = labelStrip.iterator();
  	 	 Label2DSelector labelSelector;
  	 	 IDataSelector rawSelector;
	 	  while (selectIter.hasNext()) {
		 	 labelSelector = (Label2DSelector) selectIter.next();

      	 rawSelector = labelSelector.getRawDataSelector();

      	 if (rawSelector instanceof SlicePeakSelect) {
          	 ((SlicePeakSelect) rawSelector).setHalfWidth(halfWidth);
			 }
		 }
    }
  }

  /**
   * Moves this listener from the old data elements to the new ones, so cache events come only from
   * the current source. The half-width is then taken from its selector, which runs setHalfWidth
   * and so updates the strips and the canvas.
   */
  public void setDataElements(IDataElements value) {
    if ((null != dataElements) && (dataElements instanceof PropertyChangeNotifier))
      ((PropertyChangeNotifier) dataElements).removePropertyChangeListener(this);

    dataElements = value;

    if ((null != dataElements) && (dataElements instanceof PropertyChangeNotifier))
      ((PropertyChangeNotifier) dataElements).addPropertyChangeListener(this);

    if (null != dataElements) {
      IDataSelector dataSelector = dataElements.getDataSelector();
      if ((null != dataSelector) && (dataSelector instanceof SlicePeakSelect)) {
        setHalfWidth(((SlicePeakSelect) dataSelector).getHalfWidth());
      }
      if ((null != dataSelector) && (dataSelector instanceof StripPeakSelect)) {
        setHalfWidth(((StripPeakSelect) dataSelector).getHalfWidth());
      }
    }
  }

  public IDataElements getDataElements() {
    return dataElements;
  }

  public void setMutator(IMutator value) {
    mutator = value;
  }

  public IMutator getMutator() {
    return mutator;
  }

  /**
   * Order matters: store the value, push it into the existing selectors, then redraw with them.
   */
  public void setHalfWidth(double value) {
    halfWidth = value;
    updateHalfWidth();
    updateCanvas();
  }

  public double getHalfWidth() {
    return halfWidth;
  }

  /* -------------------------------- PropertyChangeListener ------------------------------ */
  public void propertyChange(PropertyChangeEvent propEvent) {
    // The superclass handles the event first; this override adds only the cache redraw.
    super.propertyChange(propEvent);
    
    Object sourceObj = propEvent.getSource();
    String propName = propEvent.getPropertyName();
    
    // Redraws only for "updateDataCache" events from CachedDataElements; any other property name
    // is left to the superclass.
    if (propName.equals("updateDataCache") && (sourceObj instanceof CachedDataElements)) {
      if (debugLevel >= 30) {
        System.out.println("LabelStripComponent.propertyChange:  updateDataCache");
      }
      
      updateCanvas();
    }
  }


}
