/*
 * Routes a peak-pick event from a strip display to a list of peak links that add, delete, move or
 * copy peaks. A "updateStrips" property change from a ResidueStripListener rebuilds the list. The
 * old links go into a pool, and newPeakLink makes one link per non-blank strip, reusing a pooled
 * link or cloning the project's default. actionPerformed first sets the load, move and copy flags
 * on AddPeakLinks from the shared MovePeakBuffer and aligns their minimum unique IDs. It then
 * resolves the clicked point, choosing a vector's direction by intensity, and either picks at the
 * averaged position, forwards the event to qualifying subchains, or lets the superclass dispatch
 * it. In subset view the links are themselves PeakPickActionChains, and most methods repeat their
 * work on each one.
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

import javax.swing.Action;

/**Chain of Actions for Peak Pick Actions
 */
public class PeakPickActionChain extends LinkedActionChain implements PropertyChangeListener, AxisConstants {

	/**
	 * When true and the move buffer holds entries, actionPerformed only clears the buffer and
	 * returns; it also stops actionPerformed from recomputing the move flags.
	 */
	protected boolean deletePeaks = false;
	/**
	 * When false, the unique-ID methods do nothing and findGlobalUniqueID returns -1.
	 */
	protected boolean idLinked = true;


	/** Flag for using average position action.
	 */
	protected boolean useAveragePosition = false;
	
	/** Flag for using SubsetView.
	 */
	protected boolean useSubsetView = false;

	/** Store the expID for Subset View to determine if the peak intensity is above the threshold.
	 */
	protected int subsetViewExpID = -1;
	
	/** Store the alias name for Subset View.
	 */
	protected String aliasNameForSubsetView = null;
	
	
    /** Store the default PeakLink for each project.
     */
    protected HashMap<String, PeakLink> defaultLink = new HashMap<String, PeakLink>(8);


    /** Buffer to keep track of peaks that need to be moved.
	 */
	protected MovePeakBuffer movePeakBuffer = null;

	/** Flag for moving peak enabled.
	 */
	protected boolean movePeaks = false;
	
	/**
	 * Derived flags, rewritten by updateMovePeaksLinks on each non-subset action; movePeak and
	 * copyPeak are read again at the end of actionPerformed to decide whether to clear the buffer.
	 */
	private boolean loadPeak = false;
	private boolean movePeak = false;
	private boolean copyPeak = false;

    /** The pool of reusable Peak Links.
     */
    protected Stack<PeakLink> poolStrips = new Stack<PeakLink>();

    /** The current set of Strips for the List.
     */
    private AbstractStrips strips = null;


    public PeakPickActionChain(){
        super();
    }

    public PeakPickActionChain(String aName){
        super(aName);
    }
	
	
	
    /**
     * Derives the three flags from the buffer and movePeaks. With no buffer all are false. With
     * movePeaks true and an empty buffer only loadPeak is set. With a non-empty buffer movePeak is
     * set and copyPeak follows movePeaks. With movePeaks false and an empty buffer all are false.
     */
    protected void updateMovePeaksLinks() {
            
    	// In subset view this chain's own flags are left as they were; each enabled subchain
    	// computes flags from its own buffer.
    	if (useSubsetView) {
    		//To be safe, call this method on subsets of chains
    		for (ChainableAction link : links) {
                if (null != link && link.isLinkEnabled()) {
                    if (link instanceof PeakPickActionChain) {
                    	((PeakPickActionChain)link).updateMovePeaksLinks();
                    }
                }
            }
    		return;
    	}	
    	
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
            System.out.println("PeakPickActionChain.updateMovePeaksLinks: name " + ((String) getValue(Action.NAME)));
            System.out.println("   movePeaks:    " + movePeaks);
            System.out.println("   buffer Empty: " + (null == movePeakBuffer ? "null" : String.valueOf(movePeakBuffer.isEmpty())));
            System.out.println("   loadPeak:     " + loadPeak);
            System.out.println("   movePeak:     " + movePeak);
            System.out.println("   copyPeak:     " + copyPeak);
        }
        
        // Only enabled AddPeakLinks receive the flags; disabled links and other link types keep
        // their previous settings.
        Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
        	
            ChainableAction link = iter.next();
            if (null != link && link.isLinkEnabled()) {
                if (link instanceof AddPeakLink) {
                	AddPeakLink peakLink = (AddPeakLink)link;
                    peakLink.setLoadPeak(loadPeak);
                	peakLink.setMovePeak(movePeak);
                	peakLink.setCopyPeak(copyPeak);
                }
            }
        }

    }

    /**
     * Returns the largest getMinUniqueID over enabled AddPeakLinks that have a peak server, or -1
     * if there are none; for example, servers at 12 and 40 give 40.
     */
    public int findGlobalUniqueID() {
        
    	if (!idLinked) return -1;
    	
        int globalUniqueID = -1;

        ChainableAction link = null;
        ExtremaServer peakServer = null;

        Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
        	
            link = iter.next();
            if (null != link && link.isLinkEnabled()) {

                if (link instanceof PeakLink) {
                    peakServer = ((PeakLink)link).getPeakServer();
                    
                    if (null != peakServer) {
                        if (link instanceof AddPeakLink) {

                            if (peakServer.getMinUniqueID() > globalUniqueID) {
                                globalUniqueID = peakServer.getMinUniqueID();
                            }
                        }
                    }
                }
            }
        }
       
        return globalUniqueID;
    }

    /**
     * A negative value is ignored, so the -1 that findGlobalUniqueID returns for an empty chain
     * never reaches a server.
     */
    public void setGlobalUniqueID(int value) {
        
        if (value < 0 || !idLinked) return;
        
        ChainableAction link = null;
        ExtremaServer peakServer = null;

        Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
        	
            link = iter.next();
            if (null != link && link.isLinkEnabled()) {

                if (link instanceof PeakLink) {
                    peakServer = ((PeakLink)link).getPeakServer();
                    
                    if (null != peakServer) {
                        if (link instanceof AddPeakLink) {
                            peakServer.setMinUniqueID(value);
                        }
                    }
                }
            }
        }
       
    }

    /**
     * Makes every enabled AddPeakLink's server share the largest minimum unique ID found.
     */
    protected void updateGlobalUniqueID() {

    	if (!idLinked) return;
    	
        int globalUniqueID = -1;
        
    	// Two passes are used so the maximum over all subchains is known before any is set; each
    	// subchain still applies its own idLinked check when setting.
    	if (useSubsetView) {
    		//To be safe, call this method on subsets of chains
    		for (ChainableAction link : links) {
                if (null != link && link.isLinkEnabled()) {
                    if (link instanceof PeakPickActionChain) {
                    	PeakPickActionChain peakLinkAC = (PeakPickActionChain)link;
                        int linkMinID = peakLinkAC.findGlobalUniqueID();
                    	if (linkMinID > globalUniqueID) globalUniqueID = linkMinID;
                    }
                }
            }
            for (ChainableAction link : links) {
                if (null != link && link.isLinkEnabled()) {
                    if (link instanceof PeakPickActionChain) {
                    	PeakPickActionChain peakLinkAC = (PeakPickActionChain)link;
                        peakLinkAC.setGlobalUniqueID(globalUniqueID);
                    }
                }
            }
    		return;
    	}	
    	
    	globalUniqueID = findGlobalUniqueID();
    	setGlobalUniqueID(globalUniqueID);
    }
	
	
	
	/** Return the PointOnDisplay that's stored in the source of the Action Event.  If
	 * the source is VectorOnDisplay, return its end PointOnDisplay.
	 * 
	 * Also use the intensity to determine the correct [non-]zoomed versions of the 
	 * up-field and down-field residue strips.
	 * 
	 * @param actionEvent	The action event from a Strip Pane
	 */
	protected PointOnDisplay checkVectorOnDisplay(ActionEvent actionEvent) {
		
		// A plain point is used as is; any source that is neither a point nor a vector yields
		// null.
		Object source = actionEvent.getSource();
		if (source instanceof PointOnDisplay) {
			return (PointOnDisplay)source;
		} else if (!(source instanceof VectorOnDisplay)) {
			return null;
		}
		
		// Every enabled subchain is asked in turn, and the first non-null point in link order is
		// returned. Each call can swap the shared vector, so later subchains see the vector as
		// earlier ones left it.
		if (useSubsetView) {
			//Determine which chain should get the signal.
    		PointOnDisplay linkPOD = null;
    		PointOnDisplay pointOnDisplay = null;
    		for (ChainableAction link : links) {
                if (null != link && link.isLinkEnabled()) {
                    if (link instanceof PeakPickActionChain) {
                    	PeakPickActionChain linkAC = (PeakPickActionChain) link;
                        linkPOD = linkAC.checkVectorOnDisplay(actionEvent);
                        if (null == pointOnDisplay && null != linkPOD) {
                        	pointOnDisplay = linkPOD;
                        }
                    }
                }
            }
    		return pointOnDisplay;
		}
		
		VectorOnDisplay vectorOnDisplay = (VectorOnDisplay)source;
		PointOnDisplay origin = vectorOnDisplay.getOrigin();
		PointOnDisplay end = vectorOnDisplay.getEnd();
		
		// Assumes the first and last links are PeakLinks; with a single link first equals last,
		// and the vector check below returns null.
		PeakLink first = (PeakLink)links.getFirst();
		PeakLink last = (PeakLink)links.getLast();
		
		if (null != origin && null != end && null != first && null != last && first != last) {

			double[] userPosition;
			double vectorSum = 0.0;
			
			// Scores the vector as drawn: origin placed on the first link, end on the last, and
			// their intensities summed.
			userPosition = origin.getUserPosition(first.getImageView());
			first.updatePosition(userPosition, origin.getAxisName());
			vectorSum = first.getIntensity();
			
			userPosition = end.getUserPosition(last.getImageView());
			last.updatePosition(userPosition, end.getAxisName());		
			vectorSum += last.getIntensity();
			
			// Scores the reversed assignment. For example, vectorSum 10 and swappedSum 12 give 12
			// >= 12, so the vector is swapped; swappedSum 11.9 keeps it. Both links are left
			// positioned at the swapped assignment.
			double swappedSum = 0.0;
 
			userPosition = end.getUserPosition(first.getImageView());
			first.updatePosition(userPosition, end.getAxisName());
			swappedSum = first.getIntensity();
			
			userPosition = origin.getUserPosition(last.getImageView());
			last.updatePosition(userPosition, origin.getAxisName());		
			swappedSum += last.getIntensity();

			//Arbitrarily choose to switch, requires swappedSum exceed
			//original vectorSum by factor=1.2
			if (swappedSum >= 1.2 * vectorSum) vectorOnDisplay.swapOriginEnd();
			
			// Returns the end after any swap, so the point with the stronger pairing is the one
			// picked.
			return vectorOnDisplay.getEnd();
		}
		
		return null;		
	}
	


    
    
    /**
     * Returns -1 for an empty chain. In subset view the first subchain reporting a positive count
     * wins, whether or not it is enabled. Otherwise the first link's count is used, with 0 mapped
     * to -1.
     */
    public int getDimCount() {
        
        if ( 0 == size() ) return -1;
        
        if (useSubsetView) {
        	
        	int dimCount = -1;

			for ( ChainableAction link : links) {
				
	            if (link instanceof PeakPickActionChain) {
	                dimCount = ((PeakPickActionChain)link).getDimCount();
	                if (dimCount > 0) return dimCount;
	            }
            }
			return dimCount;
        }
        
        ChainableAction aLink = links.getFirst();
        if (null != aLink && aLink instanceof PeakLink) {
            
        	int dimCount =  ((PeakLink)aLink).getDimCount();
            if (0 == dimCount) return -1;
            
            return dimCount;
        }
        
        return -1;
    }


    
	
    /** Calculate the Sum of the User Positions for the Links.
     * 
     */
	public int calcSumUserPosition(double[] sumPos, int dimCount, PointOnDisplay pointOnDisplay) {

        double[] userPosition;
        String[] displayAxisNames;
        double[] displayPosition;
        
        // The display position is computed once in the first link's image view and then handed to
        // every link.
        PeakLink first = (PeakLink)links.getFirst();
        
        displayAxisNames = pointOnDisplay.getAxisName();
        displayPosition = pointOnDisplay.getUserPosition(first.getImageView());
		
		int counter = 0;
		userPosition = null;
		
		ChainableAction aLink = null;
		Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
            aLink = iter.next();
            if (null != aLink && aLink.isLinkEnabled()) {
                
                if (aLink instanceof PeakLink) {
                	PeakLink peakLink = (PeakLink)aLink;

                    peakLink.setPointOnDisplay(pointOnDisplay);

                    peakLink.updatePosition(displayPosition, displayAxisNames);
                    userPosition = peakLink.getUserPosition();
                    if (null !=  userPosition && userPosition.length == dimCount) {
                        for (int i = 0; i < dimCount; i++) {
                            sumPos[i] += userPosition[i];
                        }
                        counter++;
                    }
                }
            }
        }
        
        return counter;
	}

	/** Calculate the average of the User Positions for the Links.
	 * 
	 */
	public double[] calcAverageUserPosition(PointOnDisplay pointOnDisplay) {

        int dimCount = getDimCount();
        if (dimCount < 0) return null;

		if (null == pointOnDisplay || null == links || 0 == links.size()) return null;

		
		int counter = 0;
		double[] sumPos = new double[dimCount];
		for (int i = 0; i < dimCount; i++) {
            sumPos[i] = 0.0;
        }
		
		// In subset view the sums and counts of all enabled subchains are pooled into one average,
		// rather than averaging each subchain separately.
		if (useSubsetView) {
			//Be safe and call on subsets of chains
			for (ChainableAction link : links) {
	            if (null != link && link.isLinkEnabled()) {
	                if (link instanceof PeakPickActionChain) {
	                	PeakPickActionChain linkAC = (PeakPickActionChain) link;
	                    counter += linkAC.calcSumUserPosition(sumPos, dimCount, pointOnDisplay);
	                }
	            }
	        }
		} else {	

			counter += calcSumUserPosition(sumPos, dimCount, pointOnDisplay);
		}

        double[] aveUserPos = null;
        if (counter > 0) {
        	aveUserPos = new double[dimCount];
            for (int i = 0; i < dimCount; i++) {
                aveUserPos[i] = sumPos[i] / counter;
            }
        }	
        
        return aveUserPos;
	}


    /** Update the Peak Picking Action Listeners.
     *  @param userPosition  The PPM values of the point.
     */
    public void updatePeakPick(double[] userPosition) {
        
    	if (null == userPosition) return;
    	
    	// In subset view the position is passed unchanged to each enabled subchain.
    	if (useSubsetView) {
        	
        	int dimCount = -1;

			for ( ChainableAction link : links) {
	            if (null != link && link.isLinkEnabled() && link instanceof PeakPickActionChain) {
	                ((PeakPickActionChain)link).updatePeakPick(userPosition);
	            }
            }
			return;
        }
    	
    	ChainableAction link = null;
        Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
            link = iter.next();
            if (null != link && link.isLinkEnabled()) {
                
                if (link instanceof AddPeakLink) {
                	AddPeakLink peakLink = (AddPeakLink)link;
                    peakLink.updateDataPosition(userPosition);
                	peakLink.defaultPeakPick();
                } else if (link instanceof DeletePeakLink) {
                	DeletePeakLink peakLink = (DeletePeakLink)link;
                    peakLink.updateDataPosition(userPosition);
                	peakLink.deletePeakPick();
                }
            }
        }
    }


    /**
     * expID is an index into this chain's links, and indexes count only non-blank strips. Returns
     * true when that link is a PeakLink whose data position is non-null after being moved to the
     * point. An out-of-range index or a negative value such as the default -1 gives false.
     */
    public boolean intensAboveThreshold(final int expID, PointOnDisplay pointOnDisplay) {

		if (null == links || null == pointOnDisplay || expID < 0 || expID >= links.size()) {
			return false;
		}

		ChainableAction link = links.get(expID);
		
		if (!(link instanceof PeakLink)) return false;

		PeakLink peakLink = (PeakLink) link;
		
		ImageView imageView = peakLink.getImageView();
		String[] displayAxisNames = pointOnDisplay.getAxisName();
		double[] displayPosition = pointOnDisplay.getUserPosition(imageView);

		// The check updates the link's stored point and position, so it changes link state as well
		// as testing it.
		peakLink.setPointOnDisplay(pointOnDisplay);
		peakLink.updatePosition(displayPosition, displayAxisNames);

		return (null != peakLink.getDataPosition());
    }

	
    /** Force the linked Action Chain to perform it's Actions.  This method is
     * meant to be called by the code that "fired" the Action Event, rather than
     * from the Action Event.
     */
    public void linkActionPerformed(Object data) {
        
        if (!linkEnabled) return;

        final String name = (String)getValue(Action.NAME);
        ActionEvent ae = new ActionEvent(data, ActionEvent.ACTION_PERFORMED, name);

        actionPerformed(ae);
    }

    
    
    
    /**
     *@param actionEvent The ActionEvent
     */
    public void actionPerformed(ActionEvent actionEvent){
        
        Object source = (null != actionEvent) ? actionEvent.getSource() : null;
        
        if (debugLevel >= 30) {
            System.out.println("PeakPickActionChain.actionPerformed: size= " + links.size());
            System.out.println("   strips " + strips);
            System.out.println("   useAveragePosition:  " + useAveragePosition);
			System.out.println("   subsetViewExpID:     " + subsetViewExpID);
			System.out.println("   useSubsetView:       " + useSubsetView);
            System.out.println("   deletePeaks:         " + deletePeaks);
            if (null != strips)
            System.out.println("   projectName " + strips.getProjectName());
        }
		
        
        // A delete with peaks waiting in the move buffer clears the buffer (argument true) instead
        // of deleting anything.
        if (deletePeaks && null != movePeakBuffer && 0 != movePeakBuffer.size()) {
        	if (debugLevel >= 30) {
	            System.out.println("   Clearing movePeakBuffer then return");
	        }
        	movePeakBuffer.clear(true);
        	return;
        }
        
        if (!deletePeaks) updateMovePeaksLinks();
        updateGlobalUniqueID();
                
        PointOnDisplay pointOnDisplay = checkVectorOnDisplay(actionEvent);
        
        // The average path ignores subset view's threshold routing and the superclass dispatch; it
        // picks at the averaged position and repaints.
        if (useAveragePosition && null != pointOnDisplay) {

        	double[] aveUserPosition = calcAverageUserPosition(pointOnDisplay);
            
            updatePeakPick(aveUserPosition);
            
            updateImagePane();
            
        } else {
        	
        	// Each enabled subchain gets the original event only if its link at subsetViewExpID
        	// has a data position at the point, so several or none may receive it. A null point
        	// makes every check false.
        	if (useSubsetView) {
        		//Determine which chain should get the signal.
        		
        		for (ChainableAction link : links) {
                    if (null != link && link.isLinkEnabled()) {
                        if (link instanceof PeakPickActionChain) {
                        	PeakPickActionChain linkAC = (PeakPickActionChain) link;
                            
                        	if (linkAC.intensAboveThreshold(subsetViewExpID, pointOnDisplay)) {
                                if (debugLevel >= 30) {
                                    System.out.println("   Calling linkAC.actionPerformed");
								}
                                linkAC.actionPerformed(actionEvent);
							}
                        }
                    }
                }
				updateImagePane();
        	} else {
        		// Outside subset view and averaging, the superclass dispatches the event to the
        		// links.
        		super.actionPerformed(actionEvent);
        	}
        }
        
        // After a move or copy, the buffer is cleared with argument false.
        if ((movePeak || copyPeak) && null != movePeakBuffer) movePeakBuffer.clear(false);
    }
    
    
    /**
     * Pushes every current link onto the pool for newPeakLink to reuse, then empties the list;
     * every link is cast to PeakLink.
     */
    public void clear() {
        
        if (debugLevel >= 60) {
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("PeakPickActionChain.clear: projectName= " + (null == strips ? "null" : strips.getProjectName()));
            System.out.println("   Numb of Old Strips " + links.size());
            System.out.println("   Numb of New Strips " + (null == strips ? "null" : String.valueOf(strips.size())));
        }

        PeakLink contour2D = null;
        
        Iterator iterator = links.iterator();
        while (iterator.hasNext()) {

            contour2D = (PeakLink)iterator.next();
            
            poolStrips.push(contour2D);
        }
        //Remove all the Peak Pick Links
        links.clear();
    }

    
    /**
     * Looks up the project's default link first, so a missing default throws even when the pool is
     * not empty. A pooled link is taken whenever one exists; the default is cloned only when the
     * pool is empty. Either way the strip's selector and image view are set on it.
     */
    protected PeakLink newPeakLink(ContourStripSelect contourSelect, ImageView stripImageView, String projectName) {
        
        PeakLink defLink = defaultLink.get(projectName);
        
        if (null == defLink) {
            throw new NullPointerException("defaultLink missing project " + projectName);
        }
        
        PeakLink peakLink = null;
        if (poolStrips.empty()) {
            peakLink = (PeakLink)defLink.clone();
        } else {
            peakLink = poolStrips.pop();
        }
        
        //Store the Contour Selector
        peakLink.setContourSelector(contourSelect);
        peakLink.setImageView(stripImageView);
        
        return peakLink;
    }
    
    /**
     * Appends one link per non-blank strip without clearing the list first; null or empty strips
     * do nothing. Links go straight into links, so the add override that hands them the move
     * buffer is not applied here.
     */
    public void updateStrips(AbstractStrips strips) {
        
        if (debugLevel >= 60) {
            System.out.println("*************************************************");
            System.out.println("PeakPickActionChain.updateStrips: strips= " + strips);
            if (null != strips) {
                System.out.println("   strips.isEmpty() " + strips.isEmpty());
            }
        }
        
        if (null == strips || strips.isEmpty()) return;
        
        if (debugLevel >= 30) {
            System.out.println("*************************************************");
            System.out.println("PeakPickActionChain.updateStrips: projectName= " + strips.getProjectName());
            System.out.println("PeakPickActionChain.updateStrips: # strip= " + strips.size());
            System.out.println("   strips " + strips);
        }

        String stripName = null;
        StripElement stripElement = null;
        ContourStripSelect contourSelect = null;
        
        String projectName = strips.getProjectName();
        
        Iterator iter = strips.namesIterator();
        while (iter.hasNext()) {
            
            stripName = (String)iter.next();
            stripElement = strips.getStripElement(stripName);

            // Blank strips get no link, so link positions follow only the non-blank strips.
            if (!stripElement.isBlankStrip()) {
                
                contourSelect = strips.getContourSelect(stripName);
                
                if (debugLevel >= 30) {
                    System.out.println("     Adding stripName: " + stripName);
                }
                
                links.add( newPeakLink(contourSelect, 
                                           stripElement.getImageView(),
                                           projectName) );
            }
        }
        
        if (debugLevel >= 30) {
            System.out.println("PeakPickActionChain.updateStrips: size= " + links.size());
            System.out.println("*************************************************");
        }
    }
    
    
    /**
     * Read by actionPerformed on each event.
     */
    public void setUseAveragePosition(boolean value) {
    	useAveragePosition = value;
    }
	
    public boolean isUseAveragePosition() {
    	return useAveragePosition;
    }

	public void setUseSubsetView(boolean value) {
		useSubsetView = value;
	}

	public boolean isUseSubsetView() {
		return useSubsetView;
	}

	/**
	 * Index passed to each subchain's intensAboveThreshold; the default -1 makes every check
	 * false.
	 */
	public void setSubsetViewExpID(int value) {
		subsetViewExpID = value;
	}

	public int getSubsetViewExpID() {
		return subsetViewExpID;
	}

	public void setAliasNameForSubsetView(String value) {
		aliasNameForSubsetView = value;
	}

	public String getAliasNameForSubsetView() {
		return aliasNameForSubsetView;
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
	 * A null key is ignored. A null value is stored, and newPeakLink treats it the same as a
	 * missing project.
	 */
	public void putDefaultLink(final String key, final PeakLink value) {
		
		if (debugLevel >= 30 && null != value) {
            System.out.println("PeakPickActionChain.putDefaultLink: key is " + key);
            if (value instanceof AddPeakLink) {
                System.out.println("   projectName " + ((AddPeakLink)value).getProjectName());
            }
        }
		
		if (null != key) defaultLink.put(key, value);
	}

	/**
	 * Returns null for a null key or an unknown project.
	 */
	public PeakLink getDefaultLink(final String key) {
 
		if (null == key) return null;

		return defaultLink.get(key);
	}
    
    /**
     * Hands the new buffer to every current PeakLink; links added later through add receive it
     * too.
     */
    public void setMovePeakBuffer(MovePeakBuffer value) {
    	movePeakBuffer = value;
    	
    	Iterator<ChainableAction> iter = links.iterator();
        while (iter.hasNext()) {
            ChainableAction link = iter.next();
            if (link instanceof PeakLink) {
            	((PeakLink)link).setMovePeakBuffer(movePeakBuffer);
            }
        }
    }

    /**
     * Gives a PeakLink the current move buffer, possibly null, before it joins the chain.
     */
    public boolean add(ChainableAction value) {
    	
    	if (null != value && value instanceof PeakLink) {
    		((PeakLink)value).setMovePeakBuffer(movePeakBuffer);
    	}
        
    	return super.add(value);
    }

    public MovePeakBuffer getMovePeakBuffer() {
    	return movePeakBuffer;
    }

    /**
     * Takes effect at the next actionPerformed, when updateMovePeaksLinks recomputes the flags.
     */
    public void setMovePeaks(boolean value) {
    	movePeaks = value;
    }
    
    public boolean isMovePeaks() {
    	return movePeaks;
    }
    
    
    /** Here we listen for update messages from other objects.
     */
    public void propertyChange(PropertyChangeEvent propEvent) {

        Object sourceObj = propEvent.getSource();
        
        String propName = propEvent.getPropertyName();

        if (debugLevel >= 30) {
            System.out.println("PeakPickActionChain.propertyChange: propName " + propName);
            if (sourceObj instanceof ResidueStripListener) {
                System.out.println("   Numb of AbstractStrips: " + ((ResidueStripListener)sourceObj).size() );
            }
        }
		
        //Receive Strips from Strip List, when updating a Peak Pick list.
        if (null != sourceObj && sourceObj instanceof ResidueStripListener
        		&& propName.equals("updateStrips")) {

        	//Clear out the PeakPickActionChain
			clear();
			
        	ResidueStripListener stripListener = (ResidueStripListener)sourceObj;
    
        	
        	Iterator iter = stripListener.iterator();
    		while (iter.hasNext()) {
    			strips = (AbstractStrips)iter.next();
                updateStrips(strips);
    		}

        }
    }	      

}
