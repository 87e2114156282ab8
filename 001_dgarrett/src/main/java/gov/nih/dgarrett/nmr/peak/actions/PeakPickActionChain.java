/*
 * Keeps one PeakLink per non-blank strip and runs them as one chained action that adds, moves,
 * copies or deletes peaks. A ResidueStripListener's "updateStrips" property change moves the old
 * links into a reuse pool and rebuilds the chain from every strip set. When the pool is empty, the
 * per-project default link is cloned. On each action the chain first sets the load, move and copy
 * flags of its AddPeakLinks from the shared MovePeakBuffer, then aligns the unique-ID floor of
 * their peak servers, may swap the ends of a drawn vector, and finally runs the links in order.
 */
package gov.nih.dgarrett.nmr.peak.actions;

import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.VectorOnDisplay;
import gov.nih.dgarrett.jecand.graphics.actions.LinkedActionChain;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.strips.AbstractStrips;
import gov.nih.dgarrett.jecand.strips.ContourStripSelect;
import gov.nih.dgarrett.jecand.strips.ResidueStripListener;
import gov.nih.dgarrett.jecand.strips.StripElement;
import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Chain of PeakLinks, one per non-blank strip, that adds, moves or deletes
 * peaks in the strips' peak servers.
 */
public class PeakPickActionChain extends LinkedActionChain implements PropertyChangeListener, AxisConstants {

  /**
   * When true, a click with a non-empty move buffer only empties the buffer, and the load, move
   * and copy flags are not recomputed.
   */
  protected boolean deletePeaks = false;
  /**
   * When true, every AddPeakLink peak server is given the same minimum unique ID before each
   * action.
   */
  protected boolean idLinked = true;
  /**
   * Template links keyed by project name; newPeakLink clones the entry for a strip set's project
   * and throws if there is none.
   */
  protected HashMap<String, PeakLink> defaultLink = new HashMap<String, PeakLink>(8);
  protected MovePeakBuffer movePeakBuffer = null;
  /**
   * Pick-up request: with an empty buffer it turns on loadPeak, and with a filled buffer it makes
   * the drop a copy.
   */
  protected boolean movePeaks = false;

 /**
  * Derived by updateMovePeaksLinks and pushed to every AddPeakLink; movePeak and copyPeak also
  * decide whether the buffer is cleared after the links run.
  */
 private boolean loadPeak = false;
 private boolean movePeak = false;
 private boolean copyPeak = false;


  /**
   * Links removed by clear; newPeakLink pops them, last in first out, before it clones anything
   * new.
   */
  protected Stack<PeakLink> poolStrips = new Stack<PeakLink>();

  /**
   * Last strip set passed to updateStrips from propertyChange; here it is read only for debug
   * output.
   */
  private AbstractStrips strips = null;


  public PeakPickActionChain() {
    super();
  }

  public PeakPickActionChain(String name) {
    super(name);
  }

  /**
   * Cases: a null buffer gives all three flags false; movePeaks with an empty buffer gives only
   * loadPeak; a non-empty buffer gives movePeak, plus copyPeak when movePeaks is set; movePeaks
   * off with an empty buffer gives all false. Only AddPeakLink members receive the flags.
   */
  protected void updateMovePeaksLinks() {
    loadPeak = false;
    movePeak = false;
    copyPeak = false;
    if (null != movePeakBuffer) {
      if (movePeaks && movePeakBuffer.isEmpty()) {
        loadPeak = true;
      } else if (!movePeakBuffer.isEmpty()) {
        movePeak = true;
        copyPeak = movePeaks;
      }
    }

    if (debugLevel >= 30) {
      System.out.println("PeakPickActionChain.updateMovePeaksLinks: name " + (String)getValue("Name") );
      System.out.println("   movePeaks:    " + movePeaks);
      System.out.println("   buffer Empty: " + (null == movePeakBuffer ? "null" : String.valueOf(movePeakBuffer.isEmpty())));
      System.out.println("   loadPeak:     " + loadPeak);
      System.out.println("   movePeak:     " + movePeak);
      System.out.println("   copyPeak:     " + copyPeak);
    }

    ChainableAction link = null;
    Iterator<ChainableAction> iter = links.iterator();
    while (iter.hasNext()) {
      link = iter.next();
      if (link instanceof AddPeakLink) {
        AddPeakLink peakLink = (AddPeakLink)link;
        peakLink.setLoadPeak(loadPeak);
        peakLink.setMovePeak(movePeak);
        peakLink.setCopyPeak(copyPeak);
      }
    }
  }


  /**
   * Raises every AddPeakLink peak server's minimum unique ID to the largest minimum among them, so
   * all the servers share one floor. Example: minima 5, 12 and 7 all become 12. Since the search
   * starts at -1, nothing is set when idLinked is off or when no server reports a minimum of 0 or
   * more.
   */
  protected void updateGlobalUniqueID() {
    //__Re-Set All Peak Servers Indices for Objects
    int globalUniqueID = -1;
    if (idLinked) {
      //Find the Global Peak ID
      Object obj = null;
      ExtremaServer peakServer = null;
      Iterator iter = links.iterator();
      while (iter.hasNext()) {
        obj = iter.next();
        if (obj instanceof PeakLink) {
          peakServer = ( (PeakLink) obj).getPeakServer();
          if (null != peakServer && obj instanceof AddPeakLink &&
              peakServer.getMinUniqueID() > globalUniqueID) {
            globalUniqueID = peakServer.getMinUniqueID();
          }
        }
      }
    }

    //Set All Peak Servers Indices for Objects
    if (idLinked && globalUniqueID >= 0) {
      Object obj = null;
      ExtremaServer peakServer = null;
      Iterator iter = links.iterator();
      while (iter.hasNext()) {
        obj = iter.next();
        if (obj instanceof PeakLink) {
          peakServer = ( (PeakLink) obj).getPeakServer();
          if (null != peakServer && obj instanceof AddPeakLink) {
            peakServer.setMinUniqueID(globalUniqueID);
          }
        }
      }
    }
  }

  /**
   * For a vector dragged between strips, this decides which end belongs to which strip by summing
   * intensities both ways: origin at the first link and end at the last, then the reverse. The
   * ends are swapped only when the reversed sum is at least 1.2 times the direct sum. For example,
   * a direct sum of 10 with a reversed sum of 12 swaps, while 11.9 does not. It returns early for
   * non-vector sources, null points or a chain whose first and last link are the same.
   */
  protected void checkVectorOnDisplay(ActionEvent actionEvent){
    Object source = actionEvent.getSource();
    if( !(source instanceof VectorOnDisplay) ){
      return;
    }
    VectorOnDisplay vectorOnDisplay = (VectorOnDisplay)source;

    PointOnDisplay origin = vectorOnDisplay.getOrigin();
    PointOnDisplay end = vectorOnDisplay.getEnd();

    PeakLink first = (PeakLink)links.getFirst();;
    PeakLink last = (PeakLink)links.getLast();

    if( null == origin || null == end || null == first || null == last || first == last){
      return;
    }

    //__Check to see if link was done MT->MX, vice MX->MT
    double vectorSum = 0.0;
    // updatePosition sets the link's position so getIntensity reads the value there; the first and
    // last links are left at the reversed positions when this method ends.
    double[] userPosition = origin.getUserPosition( first.getImageView());
    first.updatePosition(userPosition,origin.getAxisName());
    vectorSum = first.getIntensity();
    userPosition = end.getUserPosition( last.getImageView() );
    last.updatePosition(userPosition,end.getAxisName());
    vectorSum += last.getIntensity();

    double swappedSum = 0.0;
    userPosition = end.getUserPosition( first.getImageView());
    first.updatePosition(userPosition,end.getAxisName());
    swappedSum = first.getIntensity();
    userPosition = origin.getUserPosition( last.getImageView() );
    last.updatePosition(userPosition,origin.getAxisName());
    swappedSum += last.getIntensity();

    if( swappedSum >= 1.2*vectorSum ){
      vectorOnDisplay.swapOriginEnd();
    }

  }


  //____________________________________
  public void actionPerformed(ActionEvent actionEvent) {
    if (debugLevel >= 30) {
      System.out.println("PeakPickActionChain.actionPerformed: size= " + links.size());
      System.out.println("   strips " + strips );
      System.out.println("   this " + this);
      if(null != strips){
        System.out.println("   projectName " + strips.getProjectName() );
      }
    }

    // In delete mode a filled move buffer is emptied and the links do not run, so that click
    // discards the pending move rather than deleting a peak.
    if (deletePeaks && null != movePeakBuffer && 0 != movePeakBuffer.size() ) {
      if (debugLevel >= 30) {
        System.out.println("   Clearing movePeakBuffer then return" );
      }
      movePeakBuffer.clear(true);
      return;
    }

    // The flags must be pushed to the AddPeakLinks before super.actionPerformed runs them.
    if ( !deletePeaks ) {
      updateMovePeaksLinks();
    }

    updateGlobalUniqueID();

    checkVectorOnDisplay(actionEvent);
    super.actionPerformed(actionEvent);

    // After a move or copy drop the buffer is emptied with clear(false), unlike the clear(true)
    // used by the delete path.
    if( (movePeak || copyPeak) && null != movePeakBuffer ){
      movePeakBuffer.clear(false);
    }

  }

  //_________________________________
  public void clear() {
    // Moves every current link onto poolStrips and empties the chain; the links keep their state
    // until newPeakLink gives them a new selector and view.
    if (debugLevel >= 60) {
      System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++");
      System.out.println("PeakPickActionChain.clear: projectName= " + (null == strips ? "null" : strips.getProjectName()) );
      System.out.println("   Numb of Old Strips " + links.size() );
      System.out.println("   Numb of New Strips " + (null == strips ? "null" : String.valueOf(strips.size())) );
    }

    PeakLink contour2D = null;
    Iterator iterator = links.iterator();

    while (iterator.hasNext()) {
      contour2D = (PeakLink) iterator.next();
      poolStrips.push(contour2D);
    }

    links.clear();
  }

  //_________________________________
  protected PeakLink newPeakLink(ContourStripSelect contourSelect, ImageView stripImageView,String projectName) {
    // This throws NullPointerException when no default link was stored for the project, so
    // putDefaultLink must run for each project before its strips arrive.
    PeakLink defLink = defaultLink.get(projectName);
    if( null == defLink ){
      throw new NullPointerException("defaultLink missing project "+projectName);
    }
    PeakLink peakLink = null;
    // A pooled link is reused whatever default it was cloned from; only its contour selector and
    // image view are replaced below.
    if (this.poolStrips.empty()) {
      //__Pool is empty
      peakLink = (PeakLink)defLink.clone();
    }
    else {
      peakLink = poolStrips.pop();
    }
    peakLink.setContourSelector(contourSelect);
    peakLink.setImageView(stripImageView);
    return peakLink;
  }

  //_________________________________
  public void updateStrips(AbstractStrips strips) {
    if (debugLevel >= 60) {
      System.out.println("*************************************************");
      System.out.println("PeakPickActionChain.updateStrips: strips= " + strips);
      if(null != strips){
        System.out.println("   strips.isEmpty() "+strips.isEmpty() );
      }
    }
    // A null or empty set adds nothing, and blank strips are skipped, so the chain ends with one
    // link per non-blank strip across all the sets processed.
    if (null == strips || strips.isEmpty()) {
      return;
    }
    if (debugLevel >= 30) {
      System.out.println("*************************************************");
      System.out.println("PeakPickActionChain.updateStrips: projectName= " + strips.getProjectName() );
      System.out.println("PeakPickActionChain.updateStrips: # strip= " + strips.size());
      System.out.println("   strips " + strips );
    }

    String                 stripName     = null;
    StripElement           stripElement  = null;
    ContourStripSelect     contourSelect = null;
    String projectName = strips.getProjectName();

    Iterator iter = strips.namesIterator();
    while(iter.hasNext()) {
      stripName = (String)iter.next();
      stripElement = strips.getStripElement(stripName);

      if( stripElement.isBlankStrip() ){
        continue;
      }
      contourSelect = strips.getContourSelect(stripName);
      if (debugLevel >= 30) {
        System.out.println("     Adding stripName: " + stripName );
      }
      // Links go straight into the list without passing through add, so the move buffer is not
      // attached at this point.
      links.add(newPeakLink(contourSelect, stripElement.getImageView(),projectName));
    }
    if (debugLevel >= 30) {
      System.out.println("PeakPickActionChain.updateStrips: size= " + links.size());
      System.out.println("*************************************************");
    }
  }

  public void setIdLinked(boolean value) {
    idLinked = value;
  }

  public boolean isIdLinked() {
    return idLinked;
  }

  public void setDeletePeaks(boolean value) {
    deletePeaks = value;
  }

  public boolean isDeletePeaks() {
    return deletePeaks;
  }

  public void clearDefaultLink() {
    defaultLink.clear();
  }

  /**
   * Null keys are ignored; a null value is stored and then makes newPeakLink throw for that
   * project.
   */
  public void putDefaultLink(String key,PeakLink value) {
    if( debugLevel >= 30 && null != value ){
      System.out.println("PeakPickActionChain.putDefaultLink: key is "+key);
      if( value instanceof AddPeakLink ){
        System.out.println("   projectName "+((AddPeakLink)value).getProjectName());
      }
    }
    if( null != key ){
      defaultLink.put(key,value);
    }
  }

  public PeakLink getDefaultLink(String key) {
    if( null == key ){
      return null;
    }
    return defaultLink.get(key);
  }

  /**
   * Passes the buffer to every PeakLink already in the chain; links added later get it through
   * add.
   */
  public void setMovePeakBuffer(MovePeakBuffer value) {
    this.movePeakBuffer = value;

    ChainableAction link = null;
    Iterator<ChainableAction> iter = links.iterator();
    while (iter.hasNext()) {
      link = iter.next();
      if (link instanceof PeakLink) {
        ((PeakLink)link).setMovePeakBuffer(movePeakBuffer);
      }
    }
  }

  /**
   * Actions that are not PeakLinks are added unchanged.
   */
  public boolean add(ChainableAction value){
    if( null != value && value instanceof PeakLink ){
      ((PeakLink)value).setMovePeakBuffer(movePeakBuffer);
    }
    return super.add(value);
  }

  public MovePeakBuffer getMovePeakBuffer() {
    return movePeakBuffer;
  }

  public void setMovePeaks(boolean value) {
    this.movePeaks = value;
  }

  public boolean isMovePeaks() {
    return movePeaks;
  }

  //_________________________
  public void propertyChange(PropertyChangeEvent propEvent) {
    Object sourceObj    = propEvent.getSource();
    String propName     = propEvent.getPropertyName();
    Object oldValue     = propEvent.getOldValue();
    Object newValue     = propEvent.getNewValue();

    if (debugLevel >= 30) {
      System.out.println("PeakPickActionChain.propertyChange: propName "+propName);
      if (sourceObj instanceof ResidueStripListener) {
        System.out.println("   Numb of AbstractStrips: " + ( (ResidueStripListener) sourceObj).size());
      }
    }
    // Only the "updateStrips" property from a ResidueStripListener rebuilds the chain; every other
    // event is ignored.
    if (null == sourceObj || !(sourceObj instanceof ResidueStripListener) ||
        !propName.equals("updateStrips")) {
      return;
    }

    // Clearing first puts the old links in the pool for the rebuild to draw from; afterwards the
    // strips field holds the listener's last strip set.
    clear();
    ResidueStripListener stripListener = null;
    stripListener = (ResidueStripListener) sourceObj;

    Iterator iter = stripListener.iterator();
    while( iter.hasNext() ){
      strips = (AbstractStrips)iter.next();
      updateStrips(strips);
    }
  }

}
