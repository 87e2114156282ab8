package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.CursorMark;
import gov.nih.dgarrett.nmr.graphics.LinearMark;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.PerpTrace;
import gov.nih.dgarrett.nmr.graphics.PlaneSelector;
import gov.nih.dgarrett.nmr.graphics.PlaneTrace;
import gov.nih.dgarrett.nmr.graphics.Trace;
import gov.nih.dgarrett.nmr.graphics.actions.MarkData;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * @see gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent
 * @see gov.nih.dgarrett.jecand.actions.ActionChain
  */

public class MarkMouseListener extends MouseAdapter implements WithDebugLevel, AxisConstants
{
  /**
   * Set on press and read on release. A release that is neither a drag nor part of a selector
   * press is treated as a perpendicular trace selection.
   */
  private boolean isPlaneSelector;
  private LinearMark selectedMark = null;
  private MarkComponent selectedComponent = null;
  MarkMouseMotionListener dragListener = null;
  ActionChain actionChain = null;

  /**
   * Uses the x,y location of where the mousePressed occured to find the mark, and based on the
   * location, the selectedMark and selectedComponent are saved.  This method also calls the
   * ActionPerformed method based on what mark was selected.
   */
  
  public void mousePressed(MouseEvent mouseEvent) {
     if (SwingUtilities.isMiddleMouseButton (mouseEvent)) { return;}//end if
    Component [] markComponents = null;
    
    int [] mousePos = {mouseEvent.getX(), mouseEvent.getY()};
    // Must only be registered on an ImagePane; the cast fails for any other source.
    ImagePane imagePane = (ImagePane) mouseEvent.getSource();

    if (imagePane != null) {
      if (null != (markComponents = imagePane.getComponentsWithClass (MarkComponent.class)))
      { int panelID = 0;
        selectedMark = null;
        LinearMark lastSelectedMark = null;
        MarkComponent lastSelectedComponent = null;
        
       // Stops at the first component whose tag box contains the press point, leaving
       // selectedComponent on that component. If nothing is hit, it ends on the last component and
       // is replaced below.
       for (panelID = 0; (selectedMark == null) && (panelID < markComponents.length); panelID++)
        { selectedComponent = (MarkComponent) markComponents [panelID]; 
          selectedMark = selectedComponent.getMarkFromTagBox(mousePos);

          // Remembers the first mark already selected among the components visited, to fall back
          // on when no tag box is hit.
          if (lastSelectedMark == null)
          { lastSelectedMark = selectedComponent.getSelectedMark();
            lastSelectedComponent = selectedComponent;
          }//end if: test to see if to store the last mark
        }//enf for: itr thru mark components

        // A hit makes its mark the only selected mark across all components and brings its
        // component above the others.
        if (selectedMark != null)
        { for (int i = 0; i < markComponents.length; i++)
          { ((MarkComponent) markComponents [i]).setSelectedMark ((LinearMark) null);
            imagePane.moveToBack (markComponents[i]);
          }//end for: unselect all marks
          
          selectedComponent.setSelectedMark (selectedMark);
          imagePane.moveToFront (selectedComponent);
        } else
        { selectedMark = lastSelectedMark;
          selectedComponent = lastSelectedComponent;
        } // end if   
        
        ImageView imageView = selectedComponent.getImageView();
        MarkData markData = null;
        MouseActionEvent mouseAE = null;
        MouseActionEvent actionEvent = null;       
        isPlaneSelector = selectedMark instanceof PlaneSelector;
        
        // Only selectors, or traces pressed with the right button, produce an action on press. Any
        // other press only changes the selection.
        if (isPlaneSelector || 
        ((selectedMark instanceof Trace) && SwingUtilities.isRightMouseButton (mouseEvent)))
        { String actionCommand = null;
          // A cursor mark gets a command even without a drag listener.
          if (selectedMark instanceof CursorMark)
            actionCommand = MarkData.CURSOR_MARK_SELECTOR;
          
          if (dragListener != null)
          { 
            // The drag mode is queried only after initMouseDrag has been given this mark and
            // press.
            dragListener.initMouseDrag (selectedMark, mouseEvent);
            if (dragListener.isDragSelectorPosition())
            { if (debugLevel >= 15)
              { System.out.println ("MarkMouseListener@mousePressed: ");
                System.out.println ("   is RightButton: " + Boolean.toString (SwingUtilities.isRightMouseButton (mouseEvent)));
              }//end if: print debugging info

              if (selectedMark instanceof PlaneTrace)
              { actionCommand = MarkData.PLANE_TRACE_SELECTOR;
              } else
              { actionCommand = MarkData.CURSOR_MARK_SELECTOR;
              }//end if: distinguish between the cursor mark and plane trace
            } else if (dragListener.isDragScaleValue())
            { actionCommand = MarkData.TRACE_SCALE;}
          }//end if: test to see if motion listener used
          // Without a command no event is sent. This happens, for example, for a selector that is
          // not a cursor mark when no drag listener is set.
          if (null != actionCommand)
          { if (debugLevel >= 10)
            { System.out.println ("MarkMouseListener@mousePressed: ");
              System.out.println ("   actionCommand= " + actionCommand);
            }//end if: print debugging statements

            if (null != actionChain) {
              markData = MarkData.create (selectedMark, actionCommand);
              mouseAE = new MouseActionEvent (mouseEvent, actionCommand);
              markData.update (mouseAE, imagePane, imageView);
              actionEvent = new MouseActionEvent (markData, mouseEvent, actionCommand);
              actionChain.actionPerformed (actionEvent);
            }//end if: test to see if to call the chain
          }//end if: test to see if to act upon the selector
          
        }//end if: the selectedMark is a selector or a right-clicked trace
      }//end if: test to see if a component was found from which to get marks
    }//end if: test to see if image pane is not null
  }//end mousePressed method


  /**
   * Sends the dragged selector position, the trace scale or the perpendicular trace selection
   * of the selected mark through the action chain, then ends any mouse drag.
   * @see gov.nih.dgarrett.jecand.actions.ActionChain
   */
  
public void mouseReleased (MouseEvent mouseEvent)
{
    // The same ImagePane-only rule as in mousePressed applies here.
    ImagePane imagePane = (ImagePane) mouseEvent.getSource();
    MarkComponent markComponent;
    ImageView imageView = null;

    // Nothing happens when the press left no mark selected. This also means the drag is not ended
    // and the fields are not cleared.
    if ((imagePane != null) && (selectedMark != null)) {
        boolean dragSelectorPosition = false;
        boolean dragScaleValue = false;
        if (dragListener != null) {
            dragSelectorPosition = dragListener.isDragSelectorPosition();
            dragScaleValue = dragListener.isDragScaleValue();
        }//end if

        MarkData markData = null;
        MouseActionEvent mouseAE = null;

        // The mark's parent must be a MarkComponent to supply the image view.
        markComponent = (MarkComponent) selectedMark.getParent();
        imageView = markComponent.getImageView();
        MouseActionEvent actionEvent = null;

        // Branch order: a selector drag, then a scale drag, then a left release on a mark that was
        // not a selector.
        if (dragSelectorPosition && (selectedMark instanceof PlaneSelector))
        { if (null != actionChain) {
              String actionCommand = null;
              if (selectedMark instanceof PlaneTrace)
              { actionCommand = MarkData.PLANE_TRACE_SELECTOR;
              } else
              { actionCommand = MarkData.CURSOR_MARK_SELECTOR;
              }//end if: distinguish between the cursor mark and plane trace
              markData = MarkData.create (selectedMark, actionCommand);
              mouseAE = new MouseActionEvent (mouseEvent, actionCommand);
              markData.update (mouseAE, imagePane, imageView);
              actionEvent = new MouseActionEvent (markData, mouseEvent, actionCommand);
              actionChain.actionPerformed (actionEvent);
            }//end if: test to see if perform the action
        } else if (dragScaleValue)
        { if (null != actionChain) {
            markData = MarkData.create (selectedMark, MarkData.TRACE_SCALE);
            mouseAE = new MouseActionEvent (mouseEvent, MarkData.TRACE_SCALE);
            markData.update (mouseAE, imagePane, imageView);
            actionEvent = new MouseActionEvent (markData, mouseEvent, MarkData.TRACE_SCALE);
            actionChain.actionPerformed (actionEvent);
          }//end if: test to see if perform the action
        
        } else if (! isPlaneSelector && SwingUtilities.isLeftMouseButton (mouseEvent))
        { if (debugLevel >= 30)
          { System.out.println ("MarkMouseListener.mouseReleased");
          }//end if: print debugging statements
          // A mark reaching this branch must be a PerpTrace; any other type fails the cast.
          PerpTrace perpTrace = (PerpTrace) selectedMark;
          if (debugLevel >= 30)
          { System.out.println ("   actionChain= " + actionChain);
          }//end if: print debugging statements
          if (null != actionChain) {
            markData = MarkData.create (selectedMark, MarkData.PERP_TRACE_SELECTOR);
            mouseAE = new MouseActionEvent (mouseEvent, MarkData.PERP_TRACE_SELECTOR);
            markData.update (mouseAE, imagePane, imageView);
            actionEvent = new MouseActionEvent (markData, mouseEvent, MarkData.PERP_TRACE_SELECTOR);
            actionChain.actionPerformed (actionEvent);
          }//end if: test to see if perform the action
        }//end if: take appropriate action
        
    // Every release that had a mark ends the drag and clears the selection, so the next press
    // starts afresh.
    if (dragListener != null) {
      dragListener.endMouseDrag();
    }//end if

    selectedMark = null;
    selectedComponent = null;

    }//end if: test to see if sections are not null

  }//end mouseReleased method
  
  public void setActionChain (ActionChain value)
  { actionChain = value;
  }//end setActionChain method
  public ActionChain getActionChain ()
  { return actionChain;
  }//end getActionChain method
  
  public void setDragListener (MarkMouseMotionListener value)
  { dragListener = value;
  }//end setDragListener method
  public MarkMouseMotionListener getDragListener ()
  { return dragListener;
  }//end getDragListener method
  
  /**
   * 10 or more prints the pressed action command, 15 or more the button state during a selector
   * drag, and 30 or more the release details.
   */
  protected int debugLevel = 0;
  public int getDebugLevel () { return debugLevel;}
  public void setDebugLevel (int value) { debugLevel = value;}
  
}//end class MarkMouseListener
