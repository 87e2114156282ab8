package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.nmr.graphics.CursorMark;
import gov.nih.dgarrett.nmr.graphics.LinearMark;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.PlaneSelector;
import gov.nih.dgarrett.nmr.graphics.Trace;
import gov.nih.dgarrett.nmr.graphics.actions.MarkData;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

/**
 * Tracks one mark drag at a time, from initMouseDrag to endMouseDrag. At most one of the three
 * drag flags is true, and mouseDragged does nothing while selectedMark is null.
 */
public class MarkMouseMotionListener extends MouseMotionAdapter implements AxisConstants {
    // =================================
  //
  // PRIVATE MEMBER VARIABLES
  //
  // =================================

  private LinearMark selectedMark=null;
  private boolean dragDisplayPosition=false;
  private boolean dragSelectorPosition=false;
  private boolean dragScaleValue=false;
  /**
   * Press point as {x, y}, indexed by axis (0 is x, 1 is y). A display-position drag moves it
   * forward on every event.
   */
  private int [] startDrag=null;
  /**
   * Absolute data value under the press point, used as the scale divisor. Example: pressing on a
   * value of -50 stores 50. Dragging to 100 pixels from the display position then sets scale
   * 100/50 = 2, so that point follows the mouse.
   */
  private double dataValue=1.;
  
protected ActionChain actionChain=null;

  // =================================
  //
  // PRIVATE HELPER FUNCTIONS
  //
  // =================================

  // /////////////////////////////////////////////////
  //
  /**
   * Private helper function for Selector Mark drag
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  private void dragSelectorPosition(PlaneSelector mark, MouseEvent mouseEvent) {
	
    // Get the axis that the selector is using
    int axisSelectorAt=mark.getAxisSelectorAt();
    // -1 means the mark has no selector axis, so there is nothing to move or report.
    if (axisSelectorAt==-1) return;
    
    // Get the mouse position
    int[] mouse= {mouseEvent.getX(), mouseEvent.getY()};
    
    // Set the position of the mark
    mark.setSelectorPosition(mouse[axisSelectorAt]);

    // Invoke the action chain if populated
    if (actionChain!=null) {
		
		// Get the image pane
		ImagePane imagePane=(ImagePane)mouseEvent.getSource();
  
		// Get the component and image view
		MarkComponent selectedComponent=(MarkComponent)mark.getParent();
		ImageView imageView=selectedComponent.getImageView();
		
		// Construct a MarkData instance
		MarkData markData=null;
		// Uses selectedMark rather than mark. Called from mouseDragged, they are the same object.
		// The mark type chooses the action command.
		if (selectedMark instanceof CursorMark) {
			markData=MarkData.create(selectedMark,MarkData.CURSOR_MARK_SELECTOR);
		} else {
			markData=MarkData.create(selectedMark,MarkData.PLANE_TRACE_SELECTOR);
		} // end if-then-else
		
		// Update the mark data
		MouseActionEvent mouseAE=new MouseActionEvent(mouseEvent,markData.actionCommand);
		// The mark data is updated before the event is built, so the chain receives the current
		// position.
		markData.update(mouseAE, imagePane, imageView);
		
		// Now do the action chain
		MouseActionEvent actionEvent=new MouseActionEvent(markData,mouseEvent,markData.actionCommand);
		actionChain.actionPerformed(actionEvent);
		
      
    } // end if-then
  } // end dragSelectorPosition(PlaneSelector, MouseEvent)

  // /////////////////////////////////////////////////
  //
  /**
   * Private helper function for Trace scale drag
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  private void dragScaleValue(Trace trace, MouseEvent mouseEvent) {
	
    // Get the axis that the trace is being displayed on
    int axisDisplayAt=trace.getAxisDisplayAt();
    
    // Get the mouse position
    int[] mouse= {mouseEvent.getX(), mouseEvent.getY()};
    
    // A zero reference value gives no usable scale, so leave the trace as it is
    if (dataValue==0.) return;
    
    // Get the scale
    double newScale=Math.abs((double)(mouse[axisDisplayAt] - trace.getDisplayPosition())) / dataValue;
    
    // Set the trace scale
    trace.setScale(newScale);

    // Invoke the action chain if populated
    if (actionChain!=null) {
		
		// Get the image pane
		ImagePane imagePane=(ImagePane)mouseEvent.getSource();
  
		// Get the component and image view
		MarkComponent selectedComponent=(MarkComponent)trace.getParent();
		ImageView imageView=selectedComponent.getImageView();
		
		// Construct a MarkData instance
		MarkData markData=MarkData.create(selectedMark,MarkData.TRACE_SCALE);
		
		// Update the mark data
		MouseActionEvent mouseAE=new MouseActionEvent(mouseEvent,MarkData.TRACE_SCALE);
		// The scale has already been set on the trace before the chain runs.
		markData.update(mouseAE, imagePane, imageView);
		
		// Now do the action chain
		MouseActionEvent actionEvent=new MouseActionEvent(markData,mouseEvent,MarkData.TRACE_SCALE);
		actionChain.actionPerformed(actionEvent);
		
      
    } // end if-then
  } // end dragScaleValue(Trace, MouseEvent)

  // /////////////////////////////////////////////////
  //
  /**
   * Private helper function for Trace display position drag
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  private void dragDisplayPosition(Trace trace, MouseEvent mouseEvent) {
	
    // Get the axis that the trace is being displayed on
    int axisDisplayAt=trace.getAxisDisplayAt();
    
    // Get the mouse position
    int[] mouse= {mouseEvent.getX(), mouseEvent.getY()};
    
    // Set the trace display position
    trace.offsetDisplayPosition(mouse[axisDisplayAt] - startDrag[axisDisplayAt]);
    
    // Re-basing the start point makes each event apply only the movement since the previous event.
    // Without it, the offsets would add up.
    startDrag[axisDisplayAt]=mouse[axisDisplayAt];
        
    // Update the image view so it will pick up the change
    ImageView imageView=selectedMark.getImageView();
    // A display-position drag only repaints; it never invokes the action chain.
    if (imageView!=null) {
      ImagePane parentPane=imageView.getParentPane();
      if (parentPane!=null) parentPane.repaint();
    } // end if-then

  } // end dragDisplayPosition(Trace, MouseEvent)

  // =================================
  //
  // PUBLIC MOUSE MOTION ADAPTER METHODS
  //
  // =================================

  // /////////////////////////////////////////////////
  //
  /**
   * Process mouseDragged event.
   * @param mouseEvent The mouse event
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public void mouseDragged(MouseEvent mouseEvent) {
    
    // Nothing to do if no mark defined or was it the middle button?
    if (selectedMark==null || SwingUtilities.isMiddleMouseButton(mouseEvent)) return;

    // Left button - this is for the plane mark
    if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
      // Only three choices but only want to drag selector positon  
      if (dragSelectorPosition) {
        // Left drags act only on a PlaneSelector whose press landed on a selector.
        if (selectedMark instanceof PlaneSelector) {
          dragSelectorPosition((PlaneSelector)selectedMark,
                                mouseEvent);
        } // end if-then
      
      }
    } // end if-then left mouse button
    // Right mouse button - these are for the 1D Trace
    else if (SwingUtilities.isRightMouseButton(mouseEvent)) {
      // Scale drag is checked first. initMouseDrag never sets both right-button flags.
      if (selectedMark instanceof Trace) {
        // Only three choices but only want to drag value scale positon  
        if (dragScaleValue) dragScaleValue((Trace)selectedMark,
                                            mouseEvent);
        // only needed if scale not presently active
        else if (dragDisplayPosition) dragDisplayPosition((Trace)selectedMark,
                                                          mouseEvent);
      } // end if-then
    } // end if-then-else

  } // end mouseDragged(MouseEvent)
 
  // =================================
  //
  // PUBLIC MOUSE MARK DRAG METHODS
  //
  // =================================

  // /////////////////////////////////////////////////
  //
  /**
   * Initialize mouse drag operations
   * @param mark Target mark
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public void initMouseDrag(LinearMark mark, MouseEvent mouseEvent) {
    // Nothing to do if no mark defined or was it the middle button?
    if (mark==null || SwingUtilities.isMiddleMouseButton(mouseEvent)) return;

    // Clear every mode so a new press never inherits the previous one, including on the early
    // returns below.
    dragSelectorPosition=false;
    dragDisplayPosition=false;
    dragScaleValue=false;
    
    // Recorded before the button checks. It is the selector target and the origin for
    // display-position drags.
    startDrag=new int[] {mouseEvent.getX(),
                        mouseEvent.getY()};
    
    // Set even when no mode flag ends up true. mouseDragged then finds the mark but does nothing.
    selectedMark=mark;
    
    // Left button - this is for the plane mark
    // We only want to drag the selector position
    if (SwingUtilities.isLeftMouseButton(mouseEvent) &&
        selectedMark instanceof PlaneSelector) {
        
      PlaneSelector planeMark=(PlaneSelector)selectedMark;
      
      // Have we been clicked at the position of a selector?
      int axisSelectorAt=planeMark.getAxisSelectorAt();
      // No, exit
      if (axisSelectorAt==-1) return;
      
      // Yes so initialize the selector
      dragSelectorPosition=true;
      
      // Move the selector now
      planeMark.setSelectorPosition(startDrag[axisSelectorAt]);
      
      // Update the image view so it will pick up the change
      ImageView imageView=selectedMark.getImageView();
      // Repaint so the selector shows at the press point right away.
      if (imageView!=null) {
        ImagePane parentPane=imageView.getParentPane();
        if (parentPane!=null) parentPane.repaint();
      } // end if-then
      
    } 
    // Right mouse button - these are for the 1D Trace
    else if (SwingUtilities.isRightMouseButton(mouseEvent) &&
            selectedMark instanceof Trace) {
      // Are we right on the data or somewhere else?
      ImageView imageView=selectedMark.getImageView();
      // Without an image view, no flag is set and a right drag does nothing.
      if (imageView!=null) {
        Insets margin=imageView.getMargin();
        
        // Outside the drawn trace
        if (startDrag[0]<margin.left ||
            startDrag[1]<margin.top ||
            startDrag[0] > margin.left + imageView.getWidthDrawn() ||
            startDrag[1] > margin.top + imageView.getHeightDrawn()) {
          // A press in the margin, outside the drawn area, drags the trace position.
          dragDisplayPosition=true;
          
        } // no
        // Yes so lets allow the value scale to be rescaled
        else {
          dragScaleValue=true;
          // A press inside the drawn area rescales, taking the press point's value as reference.
          dataValue=Math.abs(((Trace)selectedMark).getDataValue(startDrag));
          
          // Update the image view so it will pick up the change
          ImagePane parentPane=imageView.getParentPane();
          if (parentPane!=null) parentPane.repaint();

        } // end if-then-else
        
      } // end if-then
    } // end if-then-else

  } // end initMouseDrag(LinearMark, MouseEvent)

  // /////////////////////////////////////////////////
  //
  /**
   * End mouse drag operations
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public void endMouseDrag() {
    // Back to idle; mouseDragged returns at once until the next initMouseDrag.
    startDrag=null;
    selectedMark=null;
    dragScaleValue=false;
    dragDisplayPosition=false;
    dragSelectorPosition=false;
  } // end endMouseDrag()

  // =================================
  //
  // PUBLIC STATUS QUERY METHODS
  //
  // =================================

  // /////////////////////////////////////////////////
  //
  /**
   * Is this a drag of the selector position?
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public boolean isDragSelectorPosition() {
    return dragSelectorPosition;
  } // end isDragSelectorPosition()

  // /////////////////////////////////////////////////
  //
  /**
   * Is this a drag of the value scale?
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public boolean isDragScaleValue() {
    return dragScaleValue;
  } // end isDragScaleValue()
  
  // /////////////////////////////////////////////////
  //
  /**
   * Set the action chain
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public void setActionChain( ActionChain value) {
	  this.actionChain=value;
	  } // end setActionChain( ActionChain)
	  
  // /////////////////////////////////////////////////
  //
  /**
   * Get the action chain
   */
  // \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
  public ActionChain getActionChain() {
	  return this.actionChain;
	  } // end getActionChain() 
 
}
