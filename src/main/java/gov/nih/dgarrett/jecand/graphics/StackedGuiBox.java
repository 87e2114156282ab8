/*
 * Stacks child boxes along one BoxLayout axis and keeps its own size and layout in step with that
 * list. Each add or remove recomputes the size, then rebuilds the panel, which places the children
 * in list order with a strut of boxSeparator pixels between neighbours. Saving and container
 * updates are passed down to every child, and saving children comes before saving this box's own
 * properties.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class StackedGuiBox<T extends AGuiBox> extends AGuiBox implements GuiBox{
	protected ArrayList<T> boxes = new ArrayList<T>();	
	protected int boxSeparator = 2;
	public StackedGuiBox(){
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public StackedGuiBox(int axis){
		this(axis, (NamedNode)null);
	}
	public StackedGuiBox(NamedNode propertyNode){
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	public StackedGuiBox(int axis, NamedNode propertyNode){
		super(axis);
		// addPropertyComponents and updateBoxSize read this axis to pick the strut direction and
		// which dimension to sum.
		this.boxAxis = axis;
		if(null != propertyNode){
			this.setPropertyNode(propertyNode);
		}
	}
	
	
	@Override
	public void buildPanel(){
		this.removeAll();
		addPropertyComponents();
	}
	
	@Override
	protected void addPropertyComponents(){
		if(null == boxes || 0 == boxes.size()){
			return;
		}
		
		//separate the boxes with a strut along the stacking axis
		AGuiBox lastBox = boxes.get(boxes.size() - 1);
		Iterator it = boxes.iterator();
		
		while(it.hasNext()){
			AGuiBox box = (AGuiBox) it.next();
			this.add(box);
			// Skipping the strut after the last box gives n boxes exactly n-1 separators.
			if(box != lastBox){
				if(boxAxis == BoxLayout.Y_AXIS){
					this.add(Box.createVerticalStrut(this.boxSeparator));
				}else{
					this.add(Box.createHorizontalStrut(this.boxSeparator));
				}
			}
		}
	}
	@Override
	public void updateContainer(){
		Iterator it = boxes.iterator();
		while(it.hasNext()){
			GuiBox box = (AGuiBox) it.next();
			box.updateContainer();
		}
	}
		
	@Override
	public void saveProperties(){
		Iterator it = boxes.iterator();
		while(it.hasNext()){
			GuiBox box = (AGuiBox) it.next();
			box.saveProperties();
		}
		
		super.saveProperties();
	}
	
	protected void updateBoxSize(){
		if(null == boxes || boxes.size() == 0){
			// With no children a fixed 250 by 16 size is used.
			boxSize = new Dimension(250,16);
			return;
		}
		
		int sum = 0;
		int max = 0;
		Iterator it = boxes.iterator();
		while(it.hasNext()){
			GuiBox box = (AGuiBox) it.next();		
			if(boxAxis == BoxLayout.Y_AXIS){//stacked vertically: heights add up
				sum+=box.getBoxSize().height;
				if(box.getBoxSize().width > max){
					max = box.getBoxSize().width;
				}
			}else{
				sum+=box.getBoxSize().width;
				if(box.getBoxSize().height > max){
					max = box.getBoxSize().height;
				}				
			}			
			
		}
		if(boxAxis == BoxLayout.Y_AXIS){
			// For example, children of 100x20 and 80x30 stacked on Y give 100 wide (the largest
			// width) by 50 high (the summed heights).
			boxSize = new Dimension(max, sum);
		}else{
			boxSize = new Dimension(sum, max);
		}
	}
	
	
	//----------------------boxes methods
	public void addBoxes(T value){
		// A null value or a box already in the list is ignored, with no resize or rebuild.
		if(null != value && !boxes.contains(value)){
			boxes.add(value);
			updateBoxSize();
			buildPanel();
		}
	}
	
	public void removeBoxes(int indx){
		// An index outside the list makes ArrayList throw IndexOutOfBoundsException before any
		// resize.
		boxes.remove(indx);
		updateBoxSize();
		buildPanel();
	}
	
	public T getBoxes(int indx){
		return boxes.get(indx);
	}
	
	public void clearBoxes(){
		boxes.clear();
		// Only the size is recomputed here, and the panel keeps its components until buildPanel
		// runs.
		updateBoxSize();
	}
	
	public boolean containsBoxes(T value){
		return boxes.contains(value);
	}

		
	public Iterator<T> iterator(){
		return  boxes.iterator();
	}
	//----end boxes methods
	
	//boxSeparator
	public void setBoxSeparator(int value){
		this.boxSeparator = value;
		buildPanel();
	}
	public int getBoxSeparator(){
		return this.boxSeparator;
	}
}
