package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data1DServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Holds a list of <code>LinearMark</code>s (traces and cursors) and
 * paints them. The first mark in the list is drawn on top.
 */
public class MarkComponent extends ImageComponent
                           implements AxisConstants {

	private Data1DServer data1DServer = null;
	private List markList = null;
	private LinearMark selectedMark = null;
	private boolean drawTag = true;		/* should mark tag's be drawn */

	public MarkComponent(){
		this(null);
	}

	public MarkComponent(Data1DServer  tempDataServer){
		super();
		setBackground(Color.black);
		setForeground(new Color(245,222,179));	/* wheat */
		setInOverlay(true);
		data1DServer = tempDataServer;
		markList = new LinkedList();

	}

	public Iterator getMarkIterator(){
		return markList.iterator();
	}

	/**
	 * Draws all enclosed Trace's.
	 */
	public void paintMyComponent(Graphics g){

		if(debugLevel >= 30) System.out.println("MarkComponent.paintMyComponent: Top of method");

		/* BAIL out if not displaying */
		if(markList == null || data1DServer == null)
			return;

		if(debugLevel >= 30) System.out.println("   markList.size= " + markList.size());

		/*
		 *	Do Set up and draw Trace's
		 */

		Font f = getFont();
		if(f != null)
			g.setFont(f);

		LinearMark mark = null;

		/* DRAW the bottom Trace first */
		int size = markList.size();
		// Walks backwards from the end so the last mark is painted first and index 0 is painted
		// last, which leaves the first mark on top.
		ListIterator iter = markList.listIterator(size);
		while(iter.hasPrevious()){
			mark = (LinearMark) iter.previous();

			/* DRAW selected trace in different color */
			if(selectedMark == mark){
				// The selected mark is painted in red by swapping its own foreground and restoring
				// it afterwards. Only the selected mark is painted with the drawTag flag.
				Color origColor = mark.getForeground();
				mark.setForeground(new Color(200,20,20));
				if(debugLevel >= 30) System.out.println("    Painting mark " + mark);
				mark.paintMyComponent(g,drawTag);
				mark.setForeground(origColor);
			}
			else
				mark.paintMyComponent(g);
		}

	} /* paintMyComponent */

	/**
	 * Changes the <code>Data1DServer</code> attached to this
	 * <code>MarkComponent</code>.
	 * @param tempDataServ	new server.
	 */
	public void setData1DServer(Data1DServer tempDataServ){
		data1DServer = tempDataServ;
		// A null server is stored, but the marks keep the server they already had.
		if(tempDataServ == null)
			return;

		/* set server for all marks associated with this component */
		LinearMark mark = null;
		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();
			if( mark instanceof Trace)
				((Trace) mark).setData1DServer(tempDataServ);
		}

	} /* setData1DServer */

	public Data1DServer getData1DServer(){return data1DServer;}

	/**
	 * Adds a new mark to the front of the mark list (drawn on top).
	 */
	public void addMark(LinearMark mark){

		// A Trace always takes this component's server, even when that server is null.
		if( mark instanceof Trace){
			((Trace) mark).setData1DServer(data1DServer);
		}

		mark.setImageView(imageView);

		/* set tag according to data/matrix */
		if( data1DServer != null)
			mark.setTag(data1DServer.getShortName());
		else if(mark.getClass() == CursorMark.class)
			mark.setTag("Cursor");
		else if(mark.getClass() == PlaneTrace.class)
			mark.setTag("PlaneTrace");
		else if(mark.getClass() == PerpTrace.class)
			mark.setTag("PerpTrace");

		/* set Component pointer for mark */
		mark.setParent(this);

		/* place in mark list */
		markList.add( 0 ,mark);

		if(debugLevel >= 20){
			System.out.println("MarkComponent.addMark: added mark=>");
			System.out.println(mark);
		}

	} /* addMark */

	/**
	 * Changes the <code>ImageView</code> for this mark and all enclosed marks.
	 */
	public void setImageView(ImageView tempImageView){
		if(tempImageView == null)
			return;

		/* set view for all marks associated with this component */
		LinearMark mark = null;
		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();
			mark.setImageView(tempImageView);
		}

		// The marks are updated before the superclass. A null view is ignored entirely and leaves
		// the current view in place.
		super.setImageView(tempImageView);
	}

	/**
	 * Removes all the Marks and sets the number to zero.
	 */
	public void clear(){

		/* unregister each mark as a listener before dropping it */
		LinearMark mark = null;
		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();
			// Each mark must be a PropertyChangeListener, otherwise this cast throws. A non-empty
			// list also requires imageView to be set.
			imageView.removePropertyChangeListener((PropertyChangeListener) mark);
			ContourPlaneSelect cps = mark.getContourSelect();
			if( null != cps)
				cps.removePropertyChangeListener((PropertyChangeListener) mark);
		}
		markList.clear();
	}

	/**
	 * Returns the first Mark in the Iterator.
	 */
	public LinearMark getFirstMark(){
		if( markList.isEmpty())
			return null;
		// Index 0 is the top-most mark, as painted.
		return (LinearMark) markList.get(0);
	}

	/**
	 * Returns the first Mark in the Iterator which lies along the
	 * given <code>matrixAxis</code>.
	 */
	public LinearMark getFirstMark(int matrixAxis){
		LinearMark mark = null, temp = null;

		ListIterator iter = markList.listIterator();
		// Scans from the top, so the top-most mark on the axis wins. Returns null when no mark
		// matches.
		while(mark == null && iter.hasNext()){
			temp = (LinearMark) iter.next();
			if(temp.getMatrixAxisAlong() == matrixAxis)
				mark = temp;
		}

		return mark;
    }

    /**
     * Counts the number of marks defined on the given axis.
     */
	public int getCount(int matrixAxis){
		int count = 0;
		LinearMark mark = null;

		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();
			if(mark.getMatrixAxisAlong() == matrixAxis)
				++count ;
		}

		return count;

	}

	public int getCount(){
		return markList.size();
	}

	/**
	 * Sets the scale of all the traces which lie along
	 * <code>matrixAxis</code>.
	 */
	public void setLinkedScale(double value, int matrixAxis){
		LinearMark mark = null;
		Trace trace = null;

		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();
			if( !(mark instanceof Trace))
				continue;
			trace = (Trace) mark;
			if(trace.getMatrixAxisAlong() == matrixAxis)
				trace.setScale(value);
		}

	}

	/**
	 * Links the selectors of all <code>PlaneTrace</code>'s and
	 * <code>CursorMark</code>'s which lie along <code>axis</code> with <code>pos</code>.
	 * Only an integer representing the new selector point is passed.
	 * This allows this method to be called from non ImageView objects.
	 */
	public void setLinkedSelector(int pos, int axis){
		LinearMark mark = null;

		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();

			// Exact class comparison, so subclasses of PlaneTrace or CursorMark are not moved.
			if(mark.getClass() == PlaneTrace.class){
				PlaneTrace planeTrace = (PlaneTrace) mark;
				if(planeTrace.getMatrixAxisAlong() == axis)
					planeTrace.setSelectorPosition(pos);
			}

			if(mark.getClass() == CursorMark.class){
				CursorMark cursor = (CursorMark) mark;
				if(cursor.getMatrixAxisAlong() == axis)
					cursor.setSelectorPosition(pos);
			}

		}

	}

	/**
	 * Links the selectors of all <code>PerpTrace</code>'s which lie along
	 * <code>axis</code> with <code>pos[]</code>.
	 */
	public void setLinkedSelector(int[] pos, int axis, boolean doMax){
		if(pos == null)
			return;

		LinearMark mark = null;
		PerpTrace perpMark = null;

		ListIterator iter = markList.listIterator();
		while(iter.hasNext()){
			mark = (LinearMark) iter.next();

			if(mark.getClass() == PerpTrace.class){
				perpMark = (PerpTrace) mark;
				if(perpMark.getMatrixAxisAlong() == axis)
					perpMark.setPixelPoint(pos, doMax);
			}

		}

	}

	/**
	 * Sets whether or not the component should draw the tag name
	 * in the top right corner of each <code>LinearMark</code>
	 * contained within this MarkComponent.
	 */
	public void setDrawTag(boolean value){drawTag = value;}

	/**
	 * Returns whether or not render's will paint the tag for each Mark
	 * associated with this <code>MarkComponent</code>.
	 */
	public boolean isDrawTag(){return drawTag;}

	/**
	 * Returns mark that contains the coords given by <code>mouse</code>.
	 * Null is returned if no mark found.
	 * @param mouse [0] should be x, [1] should be y.
	 * @return null if no mark found, the mark found if any.
	 */
	public LinearMark getMarkFromTagBox(int[] mouse){

		/* BAIL if this component is not being displayed */
		if( ! willDrawComponent() )
			return null;

		LinearMark mark = null, temp = null;
		ListIterator iter = markList.listIterator();
		// The first hit from the top wins. The selector box is tested only for PlaneTrace marks.
		while(mark == null && iter.hasNext()){
			temp = (LinearMark) iter.next();

			/* check the title box regardless */
			if( temp.isInDisplayBox(mouse) || ( temp instanceof PlaneTrace ? ((PlaneTrace) temp).isInSelectorBox(mouse) : false))
				mark = temp;
		}

		/* mark found? */
		if( mark != null){

			/* reorganize order so mark on top */
			selectedMark = mark;
			// Removes the found mark through the iterator before re-inserting it at index 0.
			// Adding first would invalidate the iterator. Moving the mark to the front puts it on
			// top and makes it the first hit next time.
			iter.remove();
			markList.add( 0 ,mark);
		}

		/* return the mark */
		return mark;

	}

	/**
	 * Sets the selected Mark. Ie the Mark which is drawn with a
	 * different color.
	 */
    public void setSelectedMark(LinearMark tempMark){selectedMark = tempMark;}
	public LinearMark getSelectedMark(){return selectedMark;}

} /* MarkComponent */
