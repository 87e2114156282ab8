/*
 * Spreads a change made on one mark to every mark sharing its linkID among the MarkComponent
 * children of the linked image pane. extractStateData passes an event source on only when it is a
 * MarkData. linkActionPerformed picks one handler from the MarkData flags and action command, then
 * repaints the pane. The selector handlers convert the user-unit position in MarkData into pixels
 * through each component's own ImageView, so one position lands in the right place on views with
 * different scales; the scale handler copies traceScale. Selectors match marks by exact class,
 * while the scale handler accepts any Trace.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.actions.LinkedChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.nmr.graphics.CursorMark;
import gov.nih.dgarrett.nmr.graphics.Mark;
import gov.nih.dgarrett.nmr.graphics.MarkComponent;
import gov.nih.dgarrett.nmr.graphics.PerpTrace;
import gov.nih.dgarrett.nmr.graphics.PlaneTrace;
import gov.nih.dgarrett.nmr.graphics.Trace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Action event to drive Mark objects.
 */
public class MarkActionLink
extends
   LinkedChainableAction
implements
   ChainableAction, AxisConstants {

   // ###################################################################
   // Protected or private data

   private int size = 0;


   // ###################################################################
   // Constructors

   public MarkActionLink() {
   }

   public MarkActionLink( String name) {
      super( name);
   }

   public MarkActionLink( ActionChain value) {
      super( value);
   }

   public MarkActionLink( String name, ActionChain value) {
      super( name, value);
   }

   // ###################################################################
   // Public methods
   // ###################################################################

   public Object extractStateData( final ActionEvent actionEvent) {
      if ( this.debugLevel >= 10) {
         System.out.println( "MarkActionLink@extractStateData: Top");
      }
      final Object source = actionEvent.getSource();
      // Any other source yields null; linkActionPerformed returns early when given null.
      if ( source instanceof MarkData) {
         return source;
      } else {
         return null;
      }
   }

   /**
    * Moves the selector of each PlaneTrace that shares the linkID to the user position along the
    * display axis the source mark sits at. For example, with displayAxisAt 1 the second user
    * coordinate is converted to a pixel on each trace's own selector axis and rounded to the
    * nearest int.
    */
   private void doPlaneTraceSelector( final ImagePane imagePane,
   final MarkData markData) {
      final double userSelector;
      // The coordinate is read on the axis the mark sits at, which is the position the selector
      // must take.
      userSelector = markData.userPosition[ markData.displayAxisAt];
      final int matrixAxisAlong = markData.matrixAxisAlong;
      final String markMatrixAxisName = markData.axisName[ matrixAxisAlong];
      final long markDataLinkID = markData.getLinkID();
      String traceMatrixAxisName = null;
      String axisName[] = null;
      Mark mark = null;
      PlaneTrace trace = null;
      Iterator markIter = null;
      Component markList[] = null;
      MarkComponent markComponent = null;
      ImageView imageView = null;
      // Only MarkComponent children carry marks; a null result means there is nothing to update.
      markList = imagePane.getComponentsWithClass( MarkComponent.class);

      if ( this.debugLevel >= 40) {
         System.out.println( "MarkActionLink.doPlaneTraceSelector: markList.length "
            + ( null == markList ? "Null" : markList.length));
         System.out.println( "   markMatrixAxisName= "
            + markMatrixAxisName);
      }

      if ( null == markList) {
         return;
      }

      for ( int i = 0; i < markList.length; i++) {
         markComponent = (MarkComponent) markList[i];
         imageView = markComponent.getImageView();
         axisName = imageView.getAxisName();
         if ( this.debugLevel >= 40) {
            System.out.println( "   For projectName: "
               + imageView.getProjectName());
         }

         markIter = markComponent.getMarkIterator();
         while ( markIter.hasNext()) {
            mark = (Mark) markIter.next();
            if ( this.debugLevel >= 40) {
               System.out.println( "   mark.linkID:    "
                  + mark.getLinkID());
               System.out.println( "   mark.getClass:  "
                  + mark.getClass());
               System.out.println( "   PlaneTrace:     "
                  + PlaneTrace.class);
            }
            // Class identity rather than instanceof, so a subclass of PlaneTrace is not moved
            // here.
            if ( markDataLinkID == mark.getLinkID()
            && mark.getClass() == PlaneTrace.class) {
               trace = (PlaneTrace) mark;
               final int axisSelectorAt = trace.getAxisSelectorAt();
               // Each view converts with its own axis mapping, so one user value can become
               // different pixels in different views.
               final int newSelector =
                  (int) Math.round( imageView.valueUser2Pixel(
                     userSelector, axisSelectorAt));
               trace.setSelectorPosition( newSelector);
            }
         }
      }
   }

   /**
    * Moves each PerpTrace with the same linkID, but only in views where the trace runs along an
    * axis whose name equals the source mark's along-axis name. Matching by name rather than by
    * index lets views with a different axis order still line up.
    */
   private void doPerpTraceSelector( final ImagePane imagePane,
   final MarkData markData) {

      if ( this.debugLevel >= 30) {
         System.out.println( "MarkActionLink@doPerpTraceSelector:  markData= "
            + markData);
      }
      final int matrixAxisAlong = markData.matrixAxisAlong;
      final String markMatrixAxisName = markData.axisName[ matrixAxisAlong];
      final long markDataLinkID = markData.getLinkID();
      String traceMatrixAxisName = null;
      String axisName[] = null;
      final int newSelector[] = new int[2];
      Mark mark = null;
      PerpTrace trace = null;
      Iterator markIter = null;
      Component markList[] = null;
      MarkComponent markComponent = null;
      ImageView imageView = null;
      markList = imagePane.getComponentsWithClass( MarkComponent.class);

      if ( null == markList) {
         return;
      }

      for ( int i = 0; i < markList.length; i++) {
         markComponent = (MarkComponent) markList[i];
         imageView = markComponent.getImageView();
         axisName = imageView.getAxisName();
         markIter = markComponent.getMarkIterator();
         while ( markIter.hasNext()) {
            mark = (Mark) markIter.next();
            if ( markDataLinkID == mark.getLinkID()
            && mark.getClass() == PerpTrace.class) {
               trace = (PerpTrace) mark;
               if ( this.debugLevel >= 50) {
                  System.out.println( "   perpTrace= " + trace);
               }

               // The trace's matrix axis index is turned into a name through this view's axis
               // names before comparing.
               traceMatrixAxisName = axisName[ trace.getMatrixAxisAlong()];
               if ( markMatrixAxisName.equals( traceMatrixAxisName)) {
                  if ( this.debugLevel >= 50) {
                     System.out.println( "   Calling trace.setPixelPoint");
                  }
                  // Both display coordinates become pixels. findLocalExtrema, which
                  // MarkData.update clears when Control is held, is passed on to setPixelPoint.
                  newSelector[0] =
                     (int) Math.round( imageView.valueUser2Pixel(
                        markData.userPosition[0], 0));
                  newSelector[1] =
                     (int) Math.round( imageView.valueUser2Pixel(
                        markData.userPosition[1], 1));
                  trace.setPixelPoint( newSelector, markData.findLocalExtrema);
               }
            }
         }
      }
   }

   /**
    * Same as the plane trace case, but moves CursorMark instances matched by exact class.
    */
   private void doCursorMarkSelector( final ImagePane imagePane,
   final MarkData markData) {
      final double userSelector;
      userSelector = markData.userPosition[ markData.displayAxisAt];
      final int matrixAxisAlong = markData.matrixAxisAlong;
      final String markMatrixAxisName = markData.axisName[ matrixAxisAlong];
      final long markDataLinkID = markData.getLinkID();
      String axisName[] = null;
      Mark mark = null;
      CursorMark cursor = null;
      Iterator markIter = null;
      Component markList[] = null;
      MarkComponent markComponent = null;
      ImageView imageView = null;
      markList = imagePane.getComponentsWithClass( MarkComponent.class);
      if ( null == markList) {
         return;
      }

      for ( int i = 0; i < markList.length; i++) {
         markComponent = (MarkComponent) markList[i];
         imageView = markComponent.getImageView();
         axisName = imageView.getAxisName();
         markIter = markComponent.getMarkIterator();
         while ( markIter.hasNext()) {
            mark = (Mark) markIter.next();
            if ( markDataLinkID == mark.getLinkID()
            && mark.getClass() == CursorMark.class) {
               cursor = (CursorMark) mark;
               final int axisSelectorAt = cursor.getAxisSelectorAt();
               final int newSelector =
                  (int) Math.round( imageView.valueUser2Pixel(
                     userSelector, axisSelectorAt));
               cursor.setSelectorPosition( newSelector);
            }
         }
      }
   }

   /**
    * Copies traceScale to every Trace with the same linkID whose along-axis name matches the
    * source mark's, whether it is a plane or a perp trace.
    */
   private void doTraceScale( final ImagePane imagePane,
   final MarkData markData) {
      final int matrixAxisAlong = markData.matrixAxisAlong;
      final String markMatrixAxisName = markData.axisName[ matrixAxisAlong];
      final long markDataLinkID = markData.getLinkID();
      String traceMatrixAxisName = null;
      String axisName[] = null;
      Mark mark = null;
      PlaneTrace trace = null;
      Iterator markIter = null;
      Component markList[] = null;
      MarkComponent markComponent = null;
      ImageView imageView = null;
      markList = imagePane.getComponentsWithClass( MarkComponent.class);
      if ( null == markList) {
         return;
      }

      for ( int i = 0; i < markList.length; i++) {
         markComponent = (MarkComponent) markList[i];
         imageView = markComponent.getImageView();
         axisName = imageView.getAxisName();
         markIter = markComponent.getMarkIterator();
         while ( markIter.hasNext()) {
            mark = (Mark) markIter.next();
            if ( markDataLinkID == mark.getLinkID()
            && ( mark instanceof Trace)) {
               // instanceof here, so subclasses of Trace are included, unlike in the selector
               // handlers.
               traceMatrixAxisName = axisName[ ((Trace) mark).getMatrixAxisAlong()];
               if ( markMatrixAxisName.equals( traceMatrixAxisName)) {
                  ((Trace) mark).setScale( markData.traceScale);
               }
            }
         }
      }
   }

   /**
    * Entry point for a link in the chain; it returns quietly when no image pane is attached or the
    * data is not a MarkData.
    */
   public void linkActionPerformed( final Object data) {
      if ( this.debugLevel >= 30) {
         System.out.println( "MarkActionLink@linkActionPerformed");
         if ( null == data) {
            System.out.println( "   data= null");
         }
         if ( null == this.imagePane) {
            System.out.println( "   imagePane= null");
         }
         if ( !( data instanceof MarkData)) {
            System.out.println( "   data NOT instanceof MarkData");
         if ( null != data) {
            System.out.println( "   data is a " + data.getClass().getName());
         }
         }
      }
      if ( this.imagePane == null || data == null
      || ! ( data instanceof MarkData)) {
         return;
      }
      final MarkData markData = (MarkData) data;

      if ( this.debugLevel >= 30) {
         System.out.println( "   markData.linkID:        " + markData.getLinkID());
         System.out.println( "   markData.isPlaneTrace=  " + markData.isPlaneTrace);
         System.out.println( "   markData.isPerpTrace=   " + markData.isPerpTrace);
         System.out.println( "   markData.isCursorMark=  " + markData.isCursorMark);
         System.out.println( "\tmarkData.actionCommand= " + markData.actionCommand);
      }

      // Branches are tested in order and at most one runs. A selector command acts only when the
      // matching flag is set, so a PlaneTraceSelector command from a perp trace does nothing,
      // while TraceScale needs no flag.
      if ( markData.isPlaneTrace
      && MarkData.PLANE_TRACE_SELECTOR.equals( markData.actionCommand)) {
         doPlaneTraceSelector( this.imagePane, markData);

      } else if ( markData.isPerpTrace
      && MarkData.PERP_TRACE_SELECTOR.equals( markData.actionCommand)) {
         doPerpTraceSelector( this.imagePane, markData);

      } else if ( markData.isCursorMark
      && MarkData.CURSOR_MARK_SELECTOR.equals( markData.actionCommand)) {
         doCursorMarkSelector( this.imagePane, markData);

      } else if ( MarkData.TRACE_SCALE.equals( markData.actionCommand)) {
         doTraceScale( this.imagePane, markData);
      }

      // Repaints even when no branch matched.
      this.imagePane.repaint();
   }

}
