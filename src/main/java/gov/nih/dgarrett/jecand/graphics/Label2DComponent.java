package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.IMutator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Draws labels (labels and border) in a image pane.  This is a component of ImagePane.
 * <p> Labels can be specified by both index and value.<p>
 *
 */
public class Label2DComponent extends ImageComponent  {
	/** the data selector of SortedMatrixRange.  You can also be referenced to a sub-set of data by specifing a 
	 * list of one or more SortedRange in the DataElements.
	 */
	protected IDataElements dataElements = null;
	/** the converter of the data object to its double value. Used if values are give instead of indexes. */
	protected IMutator mutator = null;

    private List selectorList = null;
    private Graphics lastG = null;
	private PropertyChangeNotifier changeNotifier = null;

	/** Creates a default X Y label. 
	 * 
	 */
	public Label2DComponent() {
		this(null);
	}

	/** Creates an X Y label with the given dataElements. 
	 * 
	 */
	public Label2DComponent(IDataElements dataElements) {
		// Labels are drawn in the overlay layer, with a black background and a light foreground by
		// default.
		super();
		setBackground(Color.black);
		setForeground(new Color(245, 222, 179));
         setInOverlay(true);
		
		// The list is created before setDataElements runs, and no method shown sets it back to
		// null.
		selectorList = new LinkedList();
		setDataElements(dataElements);
    }

	/*********************************************************************/
	//
	//  Paint methods to draw this componentio the image buffer.
	//
	/*********************************************************************/
	public void paintMyComponent(Graphics g) {
		if (debugLevel >= 30) {
			System.out.println("Label2DComponent.paintMyComponent: At top");
			System.out.println("   selectorList: " + selectorList);
			System.out.println("   dataElements: " + dataElements);
			System.out.println("        mutator: " + mutator);
		}
		// Nothing is drawn until both dataElements and mutator are set.
		if ((null == selectorList) || (null == g) ||
			(null == dataElements) || (null == mutator)) {
			return;
		}
		
		Font font = getFont();
		if (null != font) {
			g.setFont(font);
		}
		Insets margin = imageView.getMargin();
		int widthDrawn = imageView.getWidthDrawn();
		int heightDrawn = imageView.getHeightDrawn();
		// The clip is limited to the plotted area inside the margins, so labels falling outside it
		// are cut off.
		g.setClip(margin.left, margin.top, widthDrawn, heightDrawn);

		Iterator  labelIter = null;
        Label2DSelector labelSelector = null;
        Iterator selectorIter = selectorList.listIterator(0);        
        while (selectorIter.hasNext()) {
            labelSelector = (Label2DSelector) selectorIter.next();
            // Each selector gets a fresh iterator because it reads the elements from the start.
            labelIter = dataElements.iterator();
            labelSelector.paintLabel(g, labelIter, 
                                     mutator);
        }
        // The last Graphics is kept for hit testing in getLabel2DAtDisplay; it is null before the
        // first paint.
        lastG = g;
	}
    
    
    public void addLabel2DSelector(Label2DSelector value) {
        if (value == null) {
            return;
        }
        // Null is ignored. The selector is also registered with the current notifier, if there is
        // one, so it gets bean property changes.
        value.setParent(this);
        
        //  Copy changeNotifier register from SettableDensity (connected to bean) to 
        // DataSelector.
        if (null != changeNotifier) {
            if (debugLevel >= 30) {
                System.out.println("   Setting changeNotifier " + changeNotifier);
                }
            changeNotifier.addPropertyChangeListener(value);
        }	
        
        selectorList.add(value);
    }
    
    public Iterator iterator() {
        if (null == selectorList) {
            return new EmptyIterator();
        }
        return selectorList.iterator();
    }
    
    /** removes all Label2DSelectors */
    public void clear() {
        //  Unregister each DataSelector from the changeNotifier.
        if (null != changeNotifier) {
            // Data selectors are unregistered before the list is emptied; once the list is cleared
            // they can no longer be reached.
            IDataSelector dataSelector = null;
            Label2DSelector labelSelector = null;

            Iterator iterator = selectorList.iterator();
            while (iterator.hasNext()) {
                labelSelector = (Label2DSelector) iterator.next();
                changeNotifier.removePropertyChangeListener(labelSelector);
                dataSelector = labelSelector.getRawDataSelector();
                if (null != dataSelector) {
                    changeNotifier.removePropertyChangeListener((PropertyChangeListener) dataSelector);
                }
            }
        }
        selectorList.clear();
    }

    /** returns the number of Labels to be drawn
     * @return  total number of Labels
     */
    public int getCount() {
        if (selectorList == null) {
            return 0;
        }
        int count = 0;
        
        Iterator labelIter = null;
        Label2DSelector labelSelector = null;
        
        Iterator iterator = selectorList.iterator();
        while (iterator.hasNext()) {
            labelSelector = (Label2DSelector) iterator.next();
            // dataElements must be set whenever the list is non-empty, because it is dereferenced
            // here without a check.
            labelIter = dataElements.iterator();
            count += labelSelector.getCount(labelIter);
        }
        
        return count;
    }
    
    /** returns the Label2D currently at the  display pixel coordinates.
     * @param mouse pixel coordinates - array is {X, Y}
     * @return the result of the selection or null if no Label2D at given coordinates
     */
    public ILabel2D getLabel2DAtDisplay(int[] mouse) {
        if (selectorList == null) {
            return null;
        }
        
        ILabel2D label2D = null;
        
        Iterator labelIter = null;
        Label2DSelector labelSelector = null;
        
        Iterator iterator = selectorList.iterator();
        // The first selector that reports a hit wins, so the order in which selectors were added
        // sets priority.
        while ((label2D == null) && iterator.hasNext()) {
            labelSelector = (Label2DSelector) iterator.next();
            labelIter = dataElements.iterator();
            label2D = labelSelector.getLabel2DAtDisplay(lastG, mouse,
                                                labelIter, mutator);
        }
        
        return label2D;
    }

	/** sets the data items that this labels.
     * @param value iterator which is offset appropriately for "current" slice
     */
    public void setDataElements(IDataElements value) {
		dataElements = value;
	}
	/** returns the data items that this labels.
     * @return iterator which is offset appropriately for "current" slice
     */
    public IDataElements getDataElements() {
		return dataElements;
	}

	/** sets the Mutator used to convert the Object labeled into a single floating point number.  
     * Class needs to implement IMutator.
     * @param value the converter object.
     */
    public void setMutator(IMutator value) {
		mutator = value;
	}
	/** returns the Mutator used to convert the Object labeled into a single floating point number.
     * @return the converter object.
     */
    public IMutator getMutator() { 
		return mutator;
	}

   /**
     * Called by the an SwingContourBean when it is connected to this slice.  
     * The slice keeps track of the connected bean for notifying of future property changes.
     * A reference to the bean's PropertyChangeNotifier is passed.
     * <p>
     *  (This code is a bit messy as it is also comparable to a bound 
     * property but is not labeled that way to allows bean properties to 
     * be directly connected to DataSelectors.)
     * @param value notifier of the bean this slice is connected to.
     */
    public void setChangeNotifier(PropertyChangeNotifier value) {
        // value must be non-null whenever selectors exist. Each raw data selector must be a
        // PropertyChangeListener; it is moved from the old notifier to the new one.
        IDataSelector dataSelector = null;
        Label2DSelector labelSelector = null;
        Iterator iterator = selectorList.iterator();
        while (iterator.hasNext()) {
            labelSelector = (Label2DSelector) iterator.next();
            dataSelector = labelSelector.getRawDataSelector();

            if (null != changeNotifier) {
                changeNotifier.removePropertyChangeListener(labelSelector);
                changeNotifier.removePropertyChangeListener((PropertyChangeListener) dataSelector);
            }
            value.addPropertyChangeListener(labelSelector);
            value.addPropertyChangeListener((PropertyChangeListener) dataSelector);
        }
        // The old notifier is replaced only after the loop, because the loop uses it to unregister
        // the selectors.
        changeNotifier = value;    
    }

    /**
     * Returns the bean contour bean that is this is connected to.
     * @return the notifier object for the bean this is connected to.
     * @see setChangeNotifier
     */
    public PropertyChangeNotifier getChangeNotifier() { 
        return changeNotifier;
    }

}
