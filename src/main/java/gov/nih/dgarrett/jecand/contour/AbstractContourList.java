package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.utility.AbstractIndex;
import gov.nih.dgarrett.jecand.utility.AbstractIterator;

import java.util.Collection;
import java.util.Iterator;

/**
 * Holds contours in two arrays indexed by level, one for positive and one for negative contours. A
 * null array or a null slot means there are no contours at that level. positiveSize and
 * negativeSize count the stored contours and must match what the iterators yield.
 */
public abstract class AbstractContourList implements IContourCollection, IDataElements, AxisConstants {
	
	protected ContourPlaneSelect contourSelect = null;
	protected Collection[] positiveLevels = null;
	protected Collection[] negativeLevels = null;
	protected int positiveSize = 0;
	protected int negativeSize = 0;
	protected int longestLength = 0;
	
	public AbstractContourList() {
		// This runs before any subclass constructor body, so subclasses set contourSelect and the
		// level arrays after this reset.
		clear();
	}

	
	//---------------------- Collection implementation ----------------------
	public void clear() {
		longestLength = 0;
		contourSelect = null;
		positiveLevels = null;
		negativeLevels = null;
		positiveSize = 0;
		negativeSize = 0;
	}
	
	public abstract String toString();
	
	public abstract boolean add(Contour1D aContour);
	
	public boolean isEmpty() {
		return (positiveSize == 0) && (negativeSize == 0);
	}
	
	public int size() {
		return positiveSize + negativeSize;
	}
	
	//---------------------  ContourList-Only metdhods -------------------------------------------------
	public int getPositiveSize() {
		return positiveSize;
	}
	
	public int getNegativeSize() {
		return negativeSize;
	}
	
	public int getLongestLength() {
		return longestLength;
	}
	
	public Object[] toArray() {
		// The array is sized from size(), so the counters must equal the number of contours the
		// iterator yields. A larger count leaves trailing nulls, and a smaller one overflows the
		// array.
		IContour1D[] contourList = new IContour1D[size()];
		int i = 0;
		Iterator iter = iterator();
		while (iter.hasNext()) {
			contourList[i] = (IContour1D)iter.next();
			i++;
		}
		
		// The runtime type is IContour1D[], so callers may cast the result back to that type.
		return (Object[])contourList;
	}
	
	public IDataSelector getDataSelector() {
		return (IDataSelector)getContourSelector();
	}
	
	public ContourPlaneSelect getContourSelector() {
		if (contourSelect == null) {
			return null;
		} else {
			// Returns a copy, so callers cannot change the selector that this list filters and
			// iterates with.
			return (ContourPlaneSelect)contourSelect.clone();
		}
	}
	
	/**
	 * Records where an iterator is: the level and the sign of the collection that the wrapped
	 * iterator walks. decrementSize lowers the counter for that sign.
	 */
	private class Index extends AbstractIndex {
		int level = 0;
		boolean isPositive = true;
		
		private Index() {
			super();
		}
		
		private Index(int lvl, boolean isPos, Iterator iter) {
			super(iter);
			level = lvl;
			isPositive = isPos;
		}
		
		protected void decrementSize() {
			if (isPositive) {
				AbstractContourList.this.positiveSize--;
			} else {
				AbstractContourList.this.negativeSize--;
			}
		}	
	}
	
	/**
	 * Visits levels in ascending order, and within each level the positive collection before the
	 * negative one.
	 */
	private class  Iter extends AbstractIterator implements Iterator  {
		 
		/**
		 * Returns the index to read the next contour from, or null when none remain. start is null
		 * before iteration begins.
		 */
		public AbstractIndex findNext(AbstractIndex start) {
			// start has an iterator with more elements
			if ((start != null) && (start.iterator != null) && (start.iterator.hasNext())) {
				return start;
			}
			
			// no levels to iterate
			if ((AbstractContourList.this.positiveLevels == null) && (AbstractContourList.this.negativeLevels == null)) {
				return (AbstractIndex)null;
			}
			    
			int lvl=0;
			boolean isPos=true;
			Iterator iter=null;

			// Take care of the rest of the first level
			if (start == null) {
				// Find first non-null iterator and return it in a Index;
			
				if (AbstractContourList.this.contourSelect != null) {
					// Scanning starts at the lower of the selector's minimum positive and negative
					// levels, or at level 0 when there is no selector. Lower levels are not visited.
					lvl = Math.min(AbstractContourList.this.contourSelect.getMinPositiveLevel(),
							AbstractContourList.this.contourSelect.getMinNegativeLevel());
				}
				if (AbstractContourList.this.positiveLevels != null) {
					if ((lvl < AbstractContourList.this.positiveLevels.length) && (AbstractContourList.this.positiveLevels[lvl] != null)) {
						iter = AbstractContourList.this.positiveLevels[lvl].iterator();
						if ((iter != null) && (iter.hasNext())) {
							return new Index(lvl, isPos, iter);
						}
					}
				}
			} else {
				lvl = ((Index)start).level;
				isPos = ((Index)start).isPositive;
				iter = ((Index)start).iterator;
			}
			
			// have to drop down one so we can do NON positive for our first level
			if ((isPos) && (AbstractContourList.this.negativeLevels != null)) {
				if ((lvl < AbstractContourList.this.negativeLevels.length) && (AbstractContourList.this.negativeLevels[lvl] != null)) {
					iter = AbstractContourList.this.negativeLevels[lvl].iterator();
					if ((iter != null) && (iter.hasNext())) {
						return new Index(lvl, false, iter);
					}
				}
			}
			
			// Fixed the first level; now look for the first entry in next non-null levels, with negative after completing the positive for that level.
			lvl++;
			// The scan covers the longer of the two arrays, and each array is bounds-checked
			// separately below.
			int maxLevel = 0;
			if (AbstractContourList.this.positiveLevels != null) {
				if (AbstractContourList.this.negativeLevels != null) {
					if (AbstractContourList.this.positiveLevels.length > AbstractContourList.this.negativeLevels.length) {
						maxLevel = AbstractContourList.this.positiveLevels.length;
					} else {
						maxLevel = AbstractContourList.this.negativeLevels.length;						
					}
				} else {
					maxLevel = AbstractContourList.this.positiveLevels.length;
				}
			} else {
				// negativeLevels is non-null here, because the case where both arrays are null
				// returned early above.
				maxLevel = AbstractContourList.this.negativeLevels.length;				
			}
			for (; lvl< maxLevel; lvl++) {
				
				if ((AbstractContourList.this.positiveLevels != null) && (lvl < AbstractContourList.this.positiveLevels.length) && (AbstractContourList.this.positiveLevels[lvl] != null)) {
					iter = AbstractContourList.this.positiveLevels[lvl].iterator();
					if ((iter != null) && (iter.hasNext())) {
						return new Index(lvl, true, iter);
					} 
				}
				
				if ((AbstractContourList.this.negativeLevels != null) && (lvl < AbstractContourList.this.negativeLevels.length) && (AbstractContourList.this.negativeLevels[lvl] != null)) {
					iter = AbstractContourList.this.negativeLevels[lvl].iterator();
					if ((iter != null) && (iter.hasNext())) {
						return new Index(lvl, false, iter);
					} 
				}
			}
			
			return (AbstractIndex)null;
		}
		
		public void setIndex(AbstractIndex newIndex) {
			currentIndex = newIndex;
		}
		
		public Object getNext() {
			return currentIndex.next();
		}
	}
	/**
	 * Return an iterator through the data elements of this container.
	 * For each level the positive contours are returned before the negative ones.
	 */
	public Iterator iterator() {
		return new Iter();
	}
	
	/**
	 * Return an iterator through the data elements of this container.
	 * All positive levels are returned first, then all negative levels.
	 */
	public Iterator iteratorV4() {
		return new IterV4();
	}
	
/**
 * Visits every positive level in ascending order, then every negative level starting from level 0.
 */
private class  IterV4 extends AbstractIterator implements Iterator  {
		 
		public AbstractIndex findNext(AbstractIndex start) {
			// start has an iterator with more elements
			if ((start != null) && (start.iterator != null) && (start.iterator.hasNext())) {
				return start;
			}
			
			// no levels to iterate
			if ((AbstractContourList.this.positiveLevels == null) && (AbstractContourList.this.negativeLevels == null)) {
				return (AbstractIndex)null;
			}
			    
			int lvl=0;
			boolean isPos=true;
			Iterator iter=null;

			// continue after the level of the exhausted index
			if (start != null) {
				lvl = ((Index)start).level;
				isPos = ((Index)start).isPositive;
				iter = ((Index)start).iterator;
				// Resumes at the level after the exhausted one, on the same sign.
				lvl++;
			}
			
			// look through the remaining positive levels first
			int maxLevel = 0;
			boolean found = false;
			// When start was negative, isPos is false and the positive pass is skipped entirely.
			if (isPos && (AbstractContourList.this.positiveLevels != null)) {
				maxLevel = AbstractContourList.this.positiveLevels.length;
				while ((lvl< maxLevel) && (!found)) {
					if ((AbstractContourList.this.positiveLevels[lvl] != null) && 
						((iter = AbstractContourList.this.positiveLevels[lvl].iterator()) != null)) {
						found = iter.hasNext();
					}
					if (!found) {
						lvl++;
					}
				}
				// found a level that has it
				if (found) {
					return new Index(lvl, true, iter);
				}
				
				// were done with the positive, reset and start the negative ones
				lvl = 0;
				isPos = false;
			}
			
			if (AbstractContourList.this.negativeLevels != null) {
				// look for the first entry in next non-null levels
				maxLevel = AbstractContourList.this.negativeLevels.length;
				while ((lvl< maxLevel) && (!found)) {
					if ((AbstractContourList.this.negativeLevels[lvl] != null) && 
					    ((iter = AbstractContourList.this.negativeLevels[lvl].iterator()) != null)) {
						found = iter.hasNext();
					}
					if (!found) {
						lvl++;
					}
				}
				// found a level that has it
				if (found) {
					return new Index(lvl, false, iter);
				}
			}
			
			return (AbstractIndex)null;
		}
		
		public void setIndex(AbstractIndex newIndex) {
			currentIndex = newIndex;
		}
		
		public Object getNext() {
			return currentIndex.next();
		}
	}


	//---------------------  IContourCollection-Only metdhods -------------------------------------------------	
	public ElementRange getElementRange() {
		if (contourSelect != null) {
			return contourSelect.getElementRange();
		}
		return null;
	}

	public boolean isContourAxis(int axis) {
		if (contourSelect != null) {
			return contourSelect.isContourAxis(axis);
		}
		return false;
	}
	public int getContourAxis(int indx) {
		if (contourSelect != null) {
			return contourSelect.getContourAxis(indx);
		}
		// UNDEFINED signals that no selector is set.
		return UNDEFINED;
	}
	
	public double getContourStart(int contourAxis) {
		if (contourSelect != null) {
			return contourSelect.getContourStart(contourAxis);
		}
		// -99.0 signals that no selector is set.
		return -99.0;
	}
	
	public double getContourEnd(int contourAxis) {
		if (contourSelect != null) {
			return contourSelect.getContourEnd(contourAxis);
		}
		return -99.0;
	}

	//---------------------  ContourSelect methods -------------------------------------------
	public int getMinPositiveLevel() {
		if (contourSelect != null) {
			return contourSelect.getMinPositiveLevel();
		}
		return 0;
	}
	
	public int getMaxPositiveLevel() {
		if (contourSelect != null) {
			return contourSelect.getMaxPositiveLevel();
		}
		// Without a selector, the level bounds default to 0 through MAX_DEFAULT_LEVEL.
		return ContourParams.MAX_DEFAULT_LEVEL;
	}
	
	public int getMinNegativeLevel() {
		if (contourSelect != null) {
			return contourSelect.getMinNegativeLevel();
		}
		return 0;
	}
	
	public int getMaxNegativeLevel() {
		if (contourSelect != null) {
			return contourSelect.getMaxNegativeLevel();
		}
		return ContourParams.MAX_DEFAULT_LEVEL;
	}
	
	public boolean getSkipPositiveOddLevels() {
		if (contourSelect != null) {
			return contourSelect.getSkipPositiveOddLevels();
		}
		return false;
	}
	
	public boolean getSkipNegativeOddLevels() {
		if (contourSelect != null) {
			return contourSelect.getSkipNegativeOddLevels();
		}
		return false;
	}
	
	public int[] getSelectPositiveLevels() {
		if (contourSelect != null) {
			return contourSelect.getSelectPositiveLevels();
		}
		return (int[])null;
	}
	
	public int[] getSelectNegativeLevels() {
		if (contourSelect != null) {
			return contourSelect.getSelectNegativeLevels();
		}
		return (int[])null;
	}
	
}
