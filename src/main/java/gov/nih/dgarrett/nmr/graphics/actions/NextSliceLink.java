/*
 * Moves the contour display to the next plane along the first axis perpendicular to the view.
 * extractStateData reads the current plane, adds one with wraparound and returns it in user units
 * as a Double. linkActionPerformed converts that value back to a data index separately for each
 * image view, sets it as the start on the perpendicular axis, then invalidates and repaints the
 * pane. setParams reloads the contour selection, reference parameters, axis and converters from
 * ObjectCache before each use.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.actions.LinkedChainableAction;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.ObjectCache;

import java.awt.event.ActionEvent;
import java.util.Iterator;

//*********************
// NextSliceLink
//*********************

public class NextSliceLink extends LinkedChainableAction
  implements ChainableAction {

  /**
   * Overwritten by every setParams call and valid only after that call returns true.
   */
  private ContourPlaneSelect contourSelect = null;
  private RefParams refParams = null;
  private int perpAxis;
  private AbstractConvert data2User = null;
  private AbstractConvert user2Data = null;

  public NextSliceLink() {
    super();
  }
  public NextSliceLink(String name) {
    super(name);
  }
  public NextSliceLink(String name, ActionChain value)  {
    super(name, value);
  }

  public NextSliceLink(ActionChain value) {
    super(value);
  }

  private boolean setParams() {
    if(imagePane==null) { return false; }
    return setParams(imagePane.getDefaultImageView());
  }

  /**
   * Publishes the canvasName and projectName globals, then fetches from ObjectCache. It returns
   * false when an object or converter is missing or when there is no perpendicular axis (-99), and
   * leaves the globals set on return.
   */
  private boolean setParams(ImageView imageView) {
    if(imagePane == null)  { return false; }
    String canvasName = imagePane.getName();      // making sure we have the correct canvasName
    ObjectCache.setGlobalVariable("Gui", "canvasName", canvasName);
    if(imageView == null) { return false; }
    String projectName = imageView.getProjectName();
    ObjectCache.setGlobalVariable("Property", "projectName", projectName);
    contourSelect = (ContourPlaneSelect)
        ObjectCache.get("ContourSelect", null);
    refParams = (RefParams)
        ObjectCache.get("RefParams", null);
    if(contourSelect==null||refParams==null) {
      return false;
    }
    ElementRange contourElRange = contourSelect.getElementRange();
    perpAxis = contourElRange.getPerpAxis(0);
    if(perpAxis==-99) {
      return false;
    }
    data2User = refParams.getData2User(perpAxis);
    user2Data = refParams.getUser2Data(perpAxis);
    if(data2User==null||user2Data==null) {
      return false;
    }
    return true;
  }

  public Object extractStateData(ActionEvent ae) {
    if(!setParams()) {
      System.out.println("NextSliceLink@extractStateData: setParams Failed");
      return null;
    }
    int perpSize = refParams.getSize(perpAxis);
    // Wraps to 0 after the last plane: with perpSize 8 and a current start of 7, the ID becomes 8
    // and is reset to 0.
    int perpSliceID = contourSelect.getStart(perpAxis)+1;
    if(perpSliceID==perpSize) {
      perpSliceID = 0;
    }
    // Passed in user units so that each view can convert it with its own reference.
    return new Double( data2User.convertValue(perpSliceID) );
  }

  public void linkActionPerformed(Object data) {
    if(data == null)  { return; }
    if(!(data instanceof Double)) {
      return;
    }
    // The default view is checked once before the loop; setParams is then called again for each
    // view.
    if(!setParams()) {
      return;
    }
    int newSlice = 0;
    ImageView imageView = null;
    double userValue = ((Double) data).doubleValue();

    Iterator iter = imagePane.imageViewIterator();
    while(iter.hasNext()) {
      imageView = (ImageView) iter.next();
      // setting params for each imageview
      if(!setParams(imageView)) { continue; }
      // Views whose setParams fails are skipped. Rounding picks the nearest data plane; a
      // converted value of 4.6 gives slice 5.
      newSlice = (int) Math.round( user2Data.convertValue(userValue) );
      contourSelect.setStart(newSlice, perpAxis);
    }

    // The buffer is invalidated once, after every view has its new start.
    imagePane.invalidateBuffer();
    imagePane.repaint();
  }

}
