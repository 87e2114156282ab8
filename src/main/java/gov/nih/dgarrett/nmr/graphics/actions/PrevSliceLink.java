/*
 * Steps a contour display back one plane along the axis perpendicular to the visible plane, as a
 * linked action. extractStateData computes the previous plane as a user-unit value, and
 * linkActionPerformed applies that value to every image view of the pane. setParams loads the
 * contour plane selection, the reference parameters and the perpendicular axis's unit converters
 * from ObjectCache into fields. Both methods read those fields, so setParams has to succeed before
 * either does its work.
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

public class PrevSliceLink
  extends LinkedChainableAction
  implements ChainableAction {

  private ContourPlaneSelect contourSelect = null;
  private RefParams refParams = null;
  private int perpAxis;
  private AbstractConvert data2User = null;
  private AbstractConvert user2Data = null;

  public PrevSliceLink() {}

  public PrevSliceLink(String name) {
    super(name);
  }

  public PrevSliceLink(String name, ActionChain value) {
    super(name, value);
  }

  public PrevSliceLink(ActionChain value) {
    super(value);
  }

  private boolean setParams() {
    if (imagePane == null) {
      return false;
    }
    return setParams(imagePane.getDefaultImageView());
  }

  private boolean setParams(ImageView imageView) {
    if (imagePane == null) {
      return false;
    }

    String canvasName = imagePane.getName();
    // The canvas and project names are published as globals before the ContourSelect and RefParams
    // lookups that follow.
    ObjectCache.setGlobalVariable("Gui", "canvasName", canvasName);

    if (imageView == null) {
      return false;
    }
    String projectName = imageView.getProjectName();
    ObjectCache.setGlobalVariable("Property", "projectName", projectName);

    contourSelect = (ContourPlaneSelect) ObjectCache.get("ContourSelect", null);
    refParams = (RefParams) ObjectCache.get("RefParams", null);

    if (contourSelect == null || refParams == null) {
      return false;
    }

    ElementRange contourElRange = contourSelect.getElementRange();
    perpAxis = contourElRange.getPerpAxis(0);
    // -99 marks a missing perpendicular axis
    if (perpAxis == -99) {
      return false;
    }
    data2User = refParams.getData2User(perpAxis);
    user2Data = refParams.getUser2Data(perpAxis);
    if (data2User == null || user2Data == null) {
      return false;
    }
    return true;
  }

  public Object extractStateData(ActionEvent ae) {
    if (! setParams()) {
      System.out.println("PrevSliceLink@extractStateData: setParms Failed");
      return null;
    }

    int perpSize = refParams.getSize(perpAxis);
    // Wraps around: with start 0 and a perpendicular size of 64, the previous plane is -1, which
    // becomes 63.
    int perpSliceID = contourSelect.getStart(perpAxis) - 1;
    if (perpSliceID < 0) {
      perpSliceID = perpSize - 1;
    }
    // Passing a user-unit value rather than an index lets each linked view convert it with its own
    // reference.
    return new Double(data2User.convertValue(perpSliceID));
  }

  public void linkActionPerformed(Object data) {
    if (data == null || ! (data instanceof Double)) {
      return;
    }
    if (! setParams()) {
      return;
    }

    int newSlice = 0;
    ImageView imageView = null;
    Iterator iter = imagePane.imageViewIterator();
    double userValue = ( (Double) (data)).doubleValue();
    while (iter.hasNext()) {
      imageView = (ImageView) iter.next();
      // setParams is rerun for each view so that contourSelect and user2Data belong to that view;
      // any view whose setup fails is skipped.
      if (! setParams(imageView)) {
        continue;
      }
      // Rounded to the nearest data index, so 12.6 becomes plane 13.
      newSlice = (int) Math.round(user2Data.convertValue(userValue));
      contourSelect.setStart(newSlice, perpAxis);

    }
    // Redraws once, after all views have been updated.
    imagePane.invalidateBuffer();
    imagePane.repaint();
  }
}
