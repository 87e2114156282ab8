/*
 * Selects peaks that fall on any of a set of named strips. It keeps one SlicePeakSelect per strip
 * name in a map, rebuilt when an AbstractStrips source sends an "updateStrips" property change.
 * Selectors dropped by clear go onto a stack and are reused by newPeakSelectStrip before new ones
 * are made. checkData accepts a point when any strip selector accepts it. halfWidth is shared by
 * every strip selector, and changes are announced through a change manager created lazily when the
 * first listener is added.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.ExtremaSelect;
import gov.nih.dgarrett.jecand.strips.AbstractStrips;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.jecand.strips.StripSelector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class StripPeakSelect implements StripSelector, AxisConstants, PropertyChangeListener, Cloneable
{

   /**
    * Given to each new strip selector and pushed to all current ones by setHalfWidth.
    */
   protected double halfWidth = 0.5;
   /**
    * Maps strip name to its SlicePeakSelect.
    */
   protected HashMap stripSelector = new HashMap(8);
   /**
    * Holds selectors freed by clear; they are reused in last-in, first-out order.
    */
   protected Stack poolStrips = new Stack();
   private AbstractStrips strips = null;

   /**
    * Null until a listener is added; while null, firePropertyChange does nothing.
    */
   protected PropertyChangeNoDuplicate changeManager = null;

   protected int debugLevel = 0;


   /** Determine if a DataTap is compatible with the PeakSelection Class.
    * 
    * @param dataTap the DataTap to check for compatibility.
    * @return <code>true</code> if the dataTap is compatible, <code>false</code> otherwise
    */
   public boolean compatibleDataTap(IDataTap dataTap)
   {
      // Only the first element is checked. A null tap, an empty tap or a null first element all
      // count as compatible.
      boolean isOK = true;
      if (null != dataTap) {
         IDataElement dataElement = null;
         Iterator<IDataElement> iter = dataTap.iterator();
         if (iter.hasNext()) {
            dataElement = iter.next();
         }
         if (null != dataElement) {
            isOK = dataElement instanceof PeakPick;
         }
      }
      return isOK;
   }



   /**
    * Returns every current selector to the pool and empties the map; pooled selectors keep their
    * old settings until newPeakSelectStrip resets them.
    */
   public void clear()
   {
      if (debugLevel >= 30) {
         System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++");
         System.out.println("StripPeakSelect.clear: projectName= " + strips.getProjectName());
         System.out.println("   Numb of Old Strips " + stripSelector.size());
         System.out.println("   Numb of New Strips " + strips.size());
      }
      SlicePeakSelect peakSelectStrip = null;
      Iterator iterator = stripSelector.values().iterator();
      while (iterator.hasNext()) {
         peakSelectStrip = (SlicePeakSelect) iterator.next();
         poolStrips.push(peakSelectStrip);
      }
      stripSelector.clear();
   }



   /**
    * Slice, half width and a 0 to Integer.MAX_VALUE ID range are set on every call, so a pooled
    * selector keeps none of its earlier settings.
    */
   protected SlicePeakSelect newPeakSelectStrip(StripElement stripElement)
   {
      SlicePeakSelect peakSelectStrip = null;
      if (poolStrips.empty()) {
         peakSelectStrip = new SlicePeakSelect();
      }
      else {
         peakSelectStrip = (SlicePeakSelect) poolStrips.pop();
      }
      peakSelectStrip.setSliceSelect(stripElement);
      peakSelectStrip.setHalfWidth(halfWidth);
      peakSelectStrip.setIDFilter(0, Integer.MAX_VALUE);
      return peakSelectStrip;
   }



   /**
    * Null or empty strips are ignored and leave the current selectors in place. Otherwise the map
    * is rebuilt with one selector per strip name, and "updateStrips" is fired with null old and
    * new values.
    */
   public void updateStrips(AbstractStrips strips)
   {
      if ( (null == strips) || strips.isEmpty()) {
         return;
      }
      clear();
      if (debugLevel >= 30) {
         System.out.println("*************************************************");
         System.out.println("StripPeakSelect.updateStrips: projectName= " + strips.getProjectName());
         System.out.println("StripPeakSelect.updateStrips: strip Size= " + strips.size());
         System.out.println("   this " + this);
      }
      String stripName = null;
      StripElement stripElement = null;
      SlicePeakSelect peakSelectStrip = null;
      Iterator iter = strips.namesIterator();
      while (iter.hasNext()) {
         stripName = (String) iter.next();
         stripElement = strips.getStripElement(stripName);
         if (debugLevel >= 30) {
            System.out.println("     Adding stripName: " + stripName);
         }
         stripSelector.put(stripName, newPeakSelectStrip(stripElement));
      }
      if (debugLevel >= 30) {
         System.out.println("StripPeakSelect.updateStrips: size= " + stripSelector.size());
      }
      firePropertyChange("updateStrips", null, null);
   }

   /**
    * The map and the stack are copied shallowly, so the clone shares its SlicePeakSelect objects
    * with this instance. The strips reference is shared as well; the change manager is not.
    */
   public Object clone()
   {
      // The clone starts with no change manager, so listeners must be added to it again.
      try {
         StripPeakSelect stripSelect = (StripPeakSelect) super.clone();
         stripSelect.changeManager = null;
         stripSelect.stripSelector = (HashMap) this.stripSelector.clone();
         stripSelect.poolStrips = (Stack) this.poolStrips.clone();
         return stripSelect;
      }
      catch (CloneNotSupportedException e) { // should never get here
         throw new InternalError();
      }
   }

   /**
    * Combines the halfWidth hash h with the map hash as h + 31*h + mapHash, which is 32*h +
    * mapHash; it uses the same fields as equals.
    */
   public int hashCode()
   {
      final int MULT = 31;
      int h = (new Double(halfWidth)).hashCode();
      h += MULT * h + stripSelector.hashCode();
      return h;
   }

   public boolean equals(Object obj)
   {
      if (this == obj) { // self check
         return true;
      }
      if (null == obj) { // null check
         return false;
      }
      if (false == (obj instanceof StripPeakSelect)) { // type check and cast
         return false;
      }
      StripPeakSelect other = (StripPeakSelect) obj;
      // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
      return (new Double(halfWidth)).equals(new Double(other.halfWidth))
         && stripSelector.equals(other.stripSelector);
   }

   /**
    * Against an ExtremaSelect, this is a subset only when that selector has no filter enabled.
    * Against another StripPeakSelect, two empty maps give true and a non-empty map against an
    * empty one gives false. Otherwise halfWidth must be strictly smaller (0.4 against 0.5 passes,
    * 0.5 against 0.5 fails), and each strip selector here must be a subset of some selector in the
    * other; an empty map here then yields true.
    */
   public boolean isSubset(Object obj)
   {
      if (this == obj) { // self check
         return true;
      }
      if (debugLevel >= 30) {
         System.out.println("StripPeakSelect.isSubset: Before PeakPickSelect");
         System.out.println("   this.toString(): " + this.toString());
         System.out.println("   full.toString(): " + obj.toString());
      }
      if (obj instanceof ExtremaSelect) {
         // A subset only of an ExtremaSelect with no filter enabled
         ExtremaSelect full = (ExtremaSelect) obj;
         return ! (full.isFilterEnabled());
      }
      if (debugLevel >= 30) {
         System.out.println("   Before instanceof test");
      }
      if (null == obj) { // null check
         return false;
      }
      if (false == (obj instanceof StripPeakSelect)) {
         return false;
      }
      if (debugLevel >= 30) {
         System.out.println("   Before first empty test");
      }
      // We have an instance of a StripPeakSelect
      StripPeakSelect fullSelect = (StripPeakSelect) obj;
      if (this.stripSelector.isEmpty() && fullSelect.stripSelector.isEmpty()) {
         return true;
      }
      if (debugLevel >= 30) {
         System.out.println("   Before second empty test");
      }
      if ( !this.stripSelector.isEmpty() && fullSelect.stripSelector.isEmpty()) {
         return false;
      }
      if (debugLevel >= 30) {
         System.out.println("   Before halfWidth test");
      }
      if (this.halfWidth >= fullSelect.halfWidth) {
         return false;
      }
      if (debugLevel >= 30) {
         System.out.println("   Before checking each stripSelector");
      }
      boolean found = false;
      SlicePeakSelect thisPeakSelect = null;
      SlicePeakSelect fullPeakSelect = null;
      Iterator fullIter = null; // Initialize at every use
      Iterator thisIter = this.stripSelector.values().iterator();
      while (thisIter.hasNext()) {
         found = false;
         thisPeakSelect = (SlicePeakSelect) thisIter.next();
         fullIter = fullSelect.stripSelector.values().iterator();
         while (fullIter.hasNext() && !found) {
            fullPeakSelect = (SlicePeakSelect) fullIter.next();
            found = thisPeakSelect.isSubset(fullPeakSelect);
         }
         if (!found) {
            return false;
         }
      }
      return true;
   }

   /**
    * Answers from the first selector met in HashMap order whose slice is a StripElement, and
    * returns false when there is none.
    */
   public boolean isAxisOnStrip(int axis)
   {
      ElementRange eRange = null;
      SlicePeakSelect peakSelect = null;
      Iterator iter = stripSelector.values().iterator();
      while (iter.hasNext()) {
         peakSelect = (SlicePeakSelect) iter.next();
         eRange = peakSelect.getSliceSelect();
         if (eRange instanceof StripElement) {
            return ( (StripElement) eRange).isAxisOnStrip(axis);
         }
      }
      return false;
   }

   /**
    * True as soon as one strip selector accepts the peak; an empty map gives false.
    */
   public boolean checkData(PeakPick test)
   {
      SlicePeakSelect peakSelect = null;
      Iterator iter = stripSelector.values().iterator();
      while (iter.hasNext()) {
         peakSelect = (SlicePeakSelect) iter.next();
         if (peakSelect.checkData(test)) {
            return true;
         }
      }
      return false;
   }

   public boolean checkData(ExtremaPoint test)
   {
      SlicePeakSelect peakSelect = null;
      Iterator iter = stripSelector.values().iterator();
      while (iter.hasNext()) {
         peakSelect = (SlicePeakSelect) iter.next();
         if (peakSelect.checkData(test)) {
            return true;
         }
      }
      return false;
   }

   public boolean checkData(Object test)
   {
      if (test instanceof PeakPick) {
         return checkData( (PeakPick) test);
      }
      // An exact class match is required, so ExtremaPoint subclasses other than PeakPick, which is
      // tested first, are rejected.
      if (test.getClass() == ExtremaPoint.class) {
         return checkData( (ExtremaPoint) test);
      }
      return false;
   }

   // Accessor Methods

   public SlicePeakSelect get(String name)
   {
      // A null name returns null without a map lookup.
      if (null == name) {
         return null;
      }
      return (SlicePeakSelect) stripSelector.get(name);
   }

   // setHalfWidth:  Also applies the new halfWidth value to all of the
   // the currently active peak select strips.
   public void setHalfWidth(double value)
   {
      // The old and new values are sent with the "setHalfWidth" property change.
      Double oldValue = new Double(halfWidth);
      halfWidth = value;
      Iterator iterator = stripSelector.values().iterator();
      while (iterator.hasNext()) {
         ( (SlicePeakSelect) iterator.next()).setHalfWidth(halfWidth);
      }
      firePropertyChange("setHalfWidth",
                         oldValue,
                         new Double(value));
   }

   public double getHalfWidth()
   {
      return halfWidth;
   }


   public int getDebugLevel()
   {
      return debugLevel;
   }

   public void setDebugLevel(int value)
   {
      debugLevel = value;
   }


   // PropertyChangeListener

   public void propertyChange(PropertyChangeEvent propEvent)
   {
      Object sourceObj = propEvent.getSource();
      String propName = propEvent.getPropertyName();
      Object oldValue = propEvent.getOldValue();
      // Only "updateStrips" is handled; the event source is stored as the current strips and the
      // selectors are rebuilt from it.
      if (propName.equals("updateStrips")) {
         strips = (AbstractStrips) sourceObj;
         if (debugLevel >= 30) {
            System.out.println("StripPeakSelect.propertyChange:  strips" + strips);
            if (null != strips) {
               System.out.println("   projectName " + strips.getProjectName());
            }
         }
         updateStrips( (AbstractStrips) sourceObj);
      }
   }


   // PropertyChangeListener supporting classes

   protected void firePropertyChange(String name,
                                     Object oldVal,
                                     Object newVal)
   {
      if (changeManager != null) {
         changeManager.firePropertyChange(name, oldVal, newVal);
      }
   }

   public synchronized void addPropertyChangeListener(
                               PropertyChangeListener listener)
   {
      // The change manager is created on first use inside the synchronized method.
      if (changeManager == null) {
         changeManager = new PropertyChangeNoDuplicate(this);
      }
      changeManager.addPropertyChangeListener(listener);
   }

   public synchronized void removePropertyChangeListener(
                               PropertyChangeListener listener)
   {
      if (changeManager != null) {
         changeManager.removePropertyChangeListener(listener);
      }
   }


}
