/*
 * Holds an ordered list of child boxes and stacks them along one BoxLayout axis, with a strut of
 * boxSeparator pixels between neighbours but none after the last. Adding or removing a child first
 * recomputes boxSize, then rebuilds the panel by removing every component and re-adding the
 * children in list order. updateContainer and saveProperties are passed to each child, and this
 * box saves its own properties after its children.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**    Contain multiple GuiBoxes.  Stack horizontally or vertically.
 * 
 */
public class StackedGuiBox<T extends AGuiBox> 
   extends AGuiBox
	implements GuiBox
{
	protected ArrayList<T> boxes = new ArrayList<T>();
	
	protected int boxSeparator = 2;

	public StackedGuiBox(){
		this(BoxLayout.Y_AXIS);
	}

	public StackedGuiBox(int axis){
		this(axis, null);
	}

	public StackedGuiBox(NamedNode propertyNode){
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	public StackedGuiBox(int axis,
			NamedNode propertyNode) {
		super(axis);
		// boxAxis decides both the strut direction in addPropertyComponents and which dimension is
		// summed in updateBoxSize.
		this.boxAxis = axis;
		if (null != propertyNode)
		  setPropertyNode(propertyNode);
	}

	public void buildPanel(){
		removeAll();
		addPropertyComponents();
	}

	protected void addPropertyComponents(){
		if (null == boxes || 0 == boxes.size()) return;
		// The strut is skipped by identity with the last element, and addBoxes refuses duplicates,
		// so only the final box gets no strut.
		AGuiBox lastBox = boxes.get(boxes.size() - 1);
		for (AGuiBox box : boxes){
			add(box);
			if (box != lastBox){
				if (boxAxis == BoxLayout.Y_AXIS)
				  add(Box.createVerticalStrut(boxSeparator));	
				else 
					add(Box.createHorizontalStrut(boxSeparator));
			}
		}
	}

	/** Call updateContainer on each contained box.
	 */
	public void updateContainer(){
		for (GuiBox box : boxes){
			box.updateContainer();
		}
	}
	
	/** Save Properties of all contained boxes, then of this box.
	 * 
	 */
	public void saveProperties(){
		for (GuiBox box : boxes){
			box.saveProperties();
		}
		super.saveProperties();
	}

	
	protected void updateBoxSize(){
		if (null == boxes || boxes.size() == 0) {
			// An empty stack still reports a 250 by 16 size.
			boxSize = new Dimension(250, 16);
			return;
		}
		// Sizes add along the axis and take the maximum across it, with struts not counted:
		// vertical children of 100x20 and 120x30 give 120x50.
		int sum = 0;
		int max = 0;
		for (GuiBox box : boxes){
			if (boxAxis == BoxLayout.Y_AXIS){
				sum += box.getBoxSize().height;
				if (box.getBoxSize().width > max)
					max = box.getBoxSize().width;
			}
			else {
				sum += box.getBoxSize().width;
				if (box.getBoxSize().height > max)
					max = box.getBoxSize().height;
			}
		}
		if (boxAxis == BoxLayout.Y_AXIS)
			boxSize = new Dimension(max, sum);
		else
			boxSize = new Dimension(sum, max);
	}
	
	
	/************************************************* Begain Container Methods ************************/
	
	public void addBoxes(T value) {
		// Null and already-contained boxes are ignored, so the size and layout are left unchanged.
		if (null == value || boxes.contains(value)) return;
		boxes.add(value);
		updateBoxSize();
		buildPanel();
	}

	public void removeBoxes(int indx) {
		boxes.remove(indx);
		updateBoxSize();
		buildPanel();
	}

	public T getBoxes(int indx) {
		return boxes.get(indx);
	}
	
	public void clearBoxes() {
		boxes.clear();
		// No buildPanel here, so the old children stay shown until the panel is next rebuilt.
		updateBoxSize();
	}
	
	public boolean containsBoxes(T value) {
		return boxes.contains(value);
	}
	
	
	public Iterator<T> iterator() {
		return boxes.iterator();
	}
	
	/************************************************* End Container Methods ****************************/
	
	
	/************************************************* Begin setBlah getBlah **************************/
	
	
		
	public void setBoxSeparator(int value){
		this.boxSeparator = value;
		// Rebuilding applies the new strut width, and boxSize is not recomputed.
		buildPanel();
	}
	
	public int getBoxSeparator(){
		return boxSeparator;
	}

	
	
	
	
	/************************************************* End setBlah getBlah **************************/

}
