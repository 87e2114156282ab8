/*
 * Shows residue-ID cursors over the current plot, driven by a combo box selection. When the
 * selected item holds a Shift, actionPerformed looks up that shift's atom and residue in the
 * study, replaces the active cursors with one for that residue, and repaints the parent pane.
 * Cursors are recycled: clear moves every active cursor onto a pool stack, and
 * newSymbolResIDCursor reuses pooled ones before creating new ones. The axis, image view, study
 * and tag flag set here are pushed to active cursors and applied again to each cursor as it is
 * taken from the pool.
 */
package gov.nih.dgarrett.jecand.graphics.plotXY;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.NameValueLabel;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.graphics.LinearMark;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import javax.swing.JComboBox;

/**
 * Displays residue ID symbol cursors.  The cursors follow the current plot
 * based on the ImageView this component is associated with, and are placed along the axis given by axisDisplayAt.
 * The cursor shown is chosen from a JComboBox selection.<BR>
 */
public class SymbolCursorComponent extends ImageComponent implements ActionListener, AxisConstants {

	/**
	 * Axis the cursors are placed along; setAxisDisplayAt keeps it to X or Y.
	 */
	protected int axisDisplayAt = X;
	/**
	 * Cursors currently drawn, in insertion order; index 0 is what getFirstMark returns.
	 */
	protected List<SymbolResIDCursor> activeCursors = null;
	/**
	 * Cleared cursors kept for reuse so repeated selections do not allocate new cursor objects.
	 */
	protected Stack<SymbolResIDCursor> poolCursors = null;
	protected Study study = null;
	/**
	 * Passed to every cursor's paint call to decide whether its tag is drawn.
	 */
	protected boolean drawTag = true;

	// ************************************************************************
	public SymbolCursorComponent() {
		super();
		setBackground(Color.black);
		setForeground( new Color(245,222,179) );
		// Both collections are created here, so later methods use them without null checks apart
		// from paintMyComponent.
		activeCursors = new LinkedList<SymbolResIDCursor>();
		poolCursors = new Stack<SymbolResIDCursor>();
	}

	/**
	 * Hands out the live list's iterator, so removing through it changes which cursors are
	 * painted.
	 */
	public Iterator<SymbolResIDCursor> iterator(){
		return this.activeCursors.iterator();
	}
	
	// ************************************************************************
	public void paintMyComponent(Graphics g) {

		if (null == activeCursors)
			return;

		if (debugLevel >=30) {
			// Only reached at high debug levels, so a failing project-name lookup cannot affect
			// normal painting.
			String projectName = imageView.getProjectName();	// may throw any number of exceptions
			System.out.println("SymbolCursorComponent.paintMyComponent:  activeCursors.size= "+this.activeCursors.size()+
					"  In projectName= "+projectName);
		}
		Font font = getFont();
		if (font != null)
			g.setFont(font);
		

		// Draw Cursors ***********************************************
		SymbolResIDCursor cursor = null;
		int size = activeCursors.size();
		// Starts the iterator at the end so cursors are painted last to first, leaving the
		// first-added cursor drawn on top.
		ListIterator<SymbolResIDCursor> iter = activeCursors.listIterator( size );
		while (iter.hasPrevious()) {
			cursor = iter.previous();
			// The position is recomputed on every paint so each cursor tracks the plot's current
			// scaling before it is drawn.
			cursor.updateDisplayPosition();
			cursor.paintMyComponent(g, this.drawTag);
		}

	}
	// ************************************************************************
	// ************************************************************************
	public void setAxisDisplayAt(int axis) {
		// Any value other than X or Y throws before the field or any cursor changes.
		if ((axis == X) || (axis == Y))
			axisDisplayAt = axis;
		else
			throw new IllegalArgumentException("SymbolCursorComponent.setAxisDisplayAt: axis must be X or Y");

		LinearMark mark = null;
		// Only active cursors are updated; pooled cursors get the axis when newSymbolResIDCursor
		// takes them.
		Iterator<SymbolResIDCursor> iter = activeCursors.iterator();
		while (iter.hasNext()) {
			mark = iter.next();
			mark.setAxisDisplayAt(axis);
		}
	}
	public int getAxisDisplayAt() {
		return this.axisDisplayAt;
	}

	// ************************************************************************
	public void setImageView(ImageView imageView) {
		// A null view is ignored, so both the cursors and this component keep the previous view.
		if (imageView == null)
			return;

		LinearMark mark = null;
		Iterator<SymbolResIDCursor> iter = activeCursors.iterator();
		while (iter.hasNext()) {
			mark = iter.next();
			mark.setImageView(imageView);
		}
		// The cursors are updated first, then the component's own view through the superclass.
		super.setImageView(imageView);
	}

	// ************************************************************************
	/**
	 * Clear from view _and_ the internal mark list
	 */
	public void clear() {
		if (debugLevel>=30)
			System.out.println("SymbolCursorComponent.clear:  Clearing activeCursors" );

		SymbolResIDCursor cursor = null;

		// Each cursor is cleared and pooled before the list is emptied, so none is lost to the
		// pool.
		Iterator<SymbolResIDCursor> iter = activeCursors.iterator();
		while (iter.hasNext()) {
			cursor = iter.next();
			cursor.clear();
			this.poolCursors.push(cursor);
		}
		activeCursors.clear();

	}

	// ************************************************************************
	public LinearMark getFirstMark(){
		if(this.activeCursors.isEmpty() )
			return null;
		return this.activeCursors.get(0);
	}
	/**
	 * Linear search returning the first active cursor whose matrix axis equals the argument, or
	 * null when none matches or the list is empty.
	 */
	public LinearMark getFirstMark(int matrixAxis){
		LinearMark mark = null;
		LinearMark testMark = null;

		Iterator<SymbolResIDCursor> iter = activeCursors.iterator();
		while (null == mark && iter.hasNext()) {
			testMark = iter.next();
			if( testMark.getMatrixAxisAlong() == matrixAxis )
				mark = testMark;
		}
		return mark;
	}

	
	// ************************************************************************
	/**
     * @return the count
     */
    public int getCount() {
    	return activeCursors.size();
    }

	// ************************************************************************
    /**
     * @param drawTag the drawTag to set
     */
    public void setDrawTag(boolean drawTag) {
	    this.drawTag = drawTag;
    }
    /**
     * @return the drawTag
     */
    public boolean isDrawTag() {
	    return this.drawTag;
    }
    
	// ************************************************************************
	/**
     * @param study the study to set
     */
    public void setStudy(Study study) {
    	this.study = study;
    	// A null study is stored but not passed on, so active cursors keep whichever study they
    	// had.
    	if (null == this.study)
    		return;
    	
    	
		Iterator<SymbolResIDCursor> iter = activeCursors.iterator();
		SymbolResIDCursor cursor = null;
		while (iter.hasNext()) {
			cursor = iter.next();
			cursor.setStudy(this.study);
		}
    }
    /**
     * @return the study
     */
    public Study getStudy() {
	    return this.study;
    }
    
	// ************************************************************************
    protected SymbolResIDCursor newSymbolResIDCursor(Residue residue){
    	// A null residue yields null, and addSymbolResIDCursor already returns before calling this
    	// in that case.
    	if( null == residue )
    		return null;
    	
    	SymbolResIDCursor cursor = null;
    	// Get a cursor from the pool
    	if( this.poolCursors.empty() )
    		cursor = new SymbolResIDCursor( this.axisDisplayAt );
    	else{
    		cursor = this.poolCursors.pop();
    		// A pooled cursor may have been built for another axis, so the current axis is applied
    		// again.
    		cursor.setAxisDisplayAt( this.axisDisplayAt );
    	}
    	
    	// Every cursor, new or pooled, is fully reconfigured from this component's current state,
    	// so stale settings from earlier use do not carry over.
    	cursor.setParent(this);
    	cursor.setImageView( this.imageView );
    	cursor.setStudy( this.study );
    	cursor.setResidue( residue );
    	cursor.setForeground( getForeground() );
   	
    	return cursor;
    }
	// ************************************************************************
	protected void addSymbolResIDCursor(Residue residue) {
		
		if( null == residue )
			return;

    	if (debugLevel >= 40) {
    			System.out.println("SymbolCursorComponent.addSymbolResIDCursor");
    			System.out.println("   resID:     " + residue.getResID() );
                
 		}

		SymbolResIDCursor cursor = newSymbolResIDCursor(residue);
		// Appends without clearing, so a caller that needs a single cursor must call clear first,
		// as actionPerformed does.
		this.activeCursors.add( cursor );
	}
	// ************************************************************************
    public void actionPerformed(ActionEvent ae) {
    	
    	if(null == ae )
    		return;
    		
    	if (debugLevel >= 30) {
    			System.out.println("SymbolCursorComponent.actionPerformed:  actionCommand= "+ae.getActionCommand() );
                ImagePane pane = null;
                if( null != this.imageView ){
           			pane = this.imageView.getParentPane();
                	System.out.println("   projectName:      "+this.imageView.getProjectName() );
                }
                System.out.println("   imagePane name:   "+(null==pane?"Null":pane.getName()));
 		}
    	
    	
    	Object source =  ae.getSource();
    	// Events from anything but a combo box are ignored with no change to the cursors.
    	if( !(source instanceof JComboBox ) )
    		return;

    	if( this.debugLevel >=30 )
    		System.out.println("\tsource Class Name= "+source.getClass().getName() );
    	
    	
    	Object item = ((JComboBox) source).getSelectedItem();
        if (debugLevel >= 30) {
           	System.out.println("\titem is a  "    +ObjectFactory.className(item) );
        	System.out.println("\titem=\t   "    +item );
        }
    	
    	
    	// Get the Containing Pane, for repainting ********************************
        ImagePane pane = null;
        if( null != this.imageView )
   			pane = this.imageView.getParentPane();
        
        
        Residue residue = null;
        if( item instanceof NameValueLabel ){

        	Object value = ((NameValueLabel)item).getValue();
        	// A label without a Shift value clears every cursor and repaints, so choosing an empty
        	// entry removes the display.
        	if(  null == value || !(value instanceof Shift ) ){
        		clear();
        		if( null != pane )
                	pane.repaint();
        		return;
        	}
        	

        	// A study is needed to map the shift to an atom; without one this throws instead of
        	// silently showing nothing.
        	if( null == this.study )
        		throw new StudyNotSetException();

        	// Clearing before adding leaves exactly one cursor for the selected shift.
        	clear();
        	Atom atom = this.study.getAtom( ((Shift)value).getId() );
        	residue = this.study.getResidue( atom );
        }
            
       
        // Reached with a null residue when the item is not a NameValueLabel or no residue was
        // found; the existing cursors are left as they are and nothing is repainted.
        if( null == residue )
        	return;
        
        addSymbolResIDCursor(residue);

    	if( null != pane ){
    		if (debugLevel >= 40)
    			System.out.println("   Calling revalidate & repaint");
       		// Revalidate comes before repaint so the pane lays out again before drawing the new
       		// cursor.
       		pane.revalidate();
    		pane.repaint();
    	}

    }

}
