/*
 * Traces contour lines through a 2D grid of samples, one row pair at a time, and returns them as a
 * collection of point lists. Subclasses supply the threshold values and a per-sample level number.
 * Each cell between two rows gets its edge crossings for every level it spans, linearly
 * interpolated, and these are paired into short pieces. The pieces are stitched into growing
 * segments held in per-level maps keyed by end point. A segment is emitted as closed when its two
 * ends meet, and any segment still open after the last row is emitted as open.
 */
package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.DataTap;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.Data2D;
import gov.nih.dgarrett.jecand.matrix.Data2DServer;
import gov.nih.dgarrett.jecand.primitive.FloatPoint1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Only getData(ContourPlaneSelect) produces data; the other read, write, delete and iterator
 * methods return null, false or an empty iterator.
 */
public abstract class AbstractCalcContour extends DataTap implements AxisConstants, IContourSource {

	/**
	 * Holds a clone of the caller's parameters, so later changes to the caller's copy do not reach
	 * this object.
	 */
	protected ContourParams contourParams;
	protected Data2DServer data2DServer=null;
	protected float posMinValue;  // Negative is found in negLevels...
	protected float posMaxValue;  // Negative is found in negLevels...
	protected float negMinValue;  // Positive is found in posLevels...
	protected float negMaxValue;  // Positive is found in posLevels...
	protected float logMinValue;
	protected float logLevelSeperator;
	/**
	 * Threshold values indexed by level index; a crossing between signed levels L and L+1 uses
	 * posLevelValues[L] when L >= 0, else negLevelValues[-(L+1)], so signed level -1 maps to index
	 * 0.
	 */
	protected float [] posLevelValues;
	protected float [] negLevelValues;
	/**
	 * Grid offsets from the current Data2D, overwritten by every getData call and added to cell
	 * indices so output points are in the grid's absolute coordinates.
	 */
	protected int xStart;
	protected int yStart;
	
	/**
	 * One map per level index, from an end point to the LinkedList of points whose first or last
	 * element it is. Nothing in this class allocates these arrays; every element must be non-null
	 * before clearLevelMaps or getData runs.
	 */
	protected HashMap [] posLevelMap;
	protected HashMap [] negLevelMap;
	
	
	private static CStyleFormat f6_2 = new CStyleFormat("%6.2f");	
	// Constructor
	//=============
	public AbstractCalcContour(ContourParams contourParams, Data2DServer data2DServer) {
		// Both arguments are checked before anything is stored, so a failed construction leaves no
		// half-set object in use.
		super();
		if (data2DServer == null) {
			throw new IllegalArgumentException("AbstractCalcContour: data2DServer Must not be null");
		}
		if (contourParams == null) {
			throw new IllegalArgumentException("AbstractCalcContour: contourParams Must not be null");
		}
		this.useAsCache = false;
		this.setCategory(DERIVED_DATA);
		this.contourParams = (ContourParams)contourParams.clone();
		this.data2DServer = data2DServer;
	}

	/**
	 * Expected to fill the threshold arrays; getData reads them but never calls this.
	 */
	public abstract void initLevelValues();
	/**
	 * Must write a signed level into levels[i] for each data[i]. The values must stay within
	 * range: from -negLevelMap.length up to posLevelMap.length, or the block arrays are indexed
	 * out of bounds.
	 */
	abstract protected void calcDataLevel(int[] levels, float[] data); 

    /**
     *
     * @see IDataTap#getData(IDataSelector)
     */
    @Override
    public IDataElements getData(IDataSelector dataSelector) {
    	// A selector of any other type fails here with a ClassCastException.
    	return getData((ContourPlaneSelect) dataSelector);
    }
	/**
	 * Returns null when the server has no data for the range or the grid has fewer than two rows,
	 * since no cell can be formed.
	 */
	public IContourCollection getData(ContourPlaneSelect contourSelect) {
		
		ContourDynamicList contourList = new ContourDynamicList(contourSelect);

		Data2D data2d = data2DServer.getData(contourSelect.getElementRange());
		if (data2d == null) {
			return null;
		}
		
		int xSize = data2d.getXSize();
		int ySize = data2d.getYSize();
		if (ySize < 2) {
			return null;
		}
		xStart = data2d.getXStart();
		yStart = data2d.getYStart();
		if (debugLevel >= 30) {
			System.out.println("AbstractCalcContour.getData: ");
			System.out.println("   data2DServer is "+data2DServer);
			if (null == contourParams) {
				System.out.println("   null == contourParams");
			}
			else {
				System.out.println("   contourParams.getProjectName(): "+contourParams.getProjectName());
			}
			System.out.println("   contourSelect.getElementRange(): "+contourSelect.getElementRange());
			System.out.println("   start: ["+xStart+", "+yStart+"]");
			System.out.println("   size: ["+xSize+", "+ySize+"]");
		}
		// Removes open segments left by an earlier call, so segments never join across calls.
		clearLevelMaps();
		
		// Rows are fetched by absolute index, starting at yStart. Both level buffers take the
		// first row's length, so every row must be at least that long.
		float [] dataSouth = data2d.getData1D(yStart).floatValue();
		int [] levelSouth = new int [dataSouth.length];
		int [] levelNorth = new int [dataSouth.length];
		calcDataLevel(levelSouth, dataSouth);
		
        DataBlock dataBlock = new DataBlock();
        
		// Each pass treats row y as north and the row below as south. The cell at column x spans
		// samples x and x+1 of both rows.
		for (int y=1; y<ySize; ++y) {
			float [] dataNorth = data2d.getData1D(y+yStart).floatValue();
			calcDataLevel(levelNorth, dataNorth);
			for (int x=0; x<xSize-1; ++x) {
				// A cell whose four corners are all level 0 crosses no threshold, so it is
				// skipped.
				if (levelSouth[x] == 0 && levelSouth[x+1] == 0 &&
					levelNorth[x] == 0 && levelNorth[x+1] == 0) {
					// TODO: Make this test extern (or static) so call to calcDataBlock and addDataBlock
					//   do not need to be made
					continue;
				}
				// The cell's lower-left corner is passed as y-1, so north crossings land on
				// y+yStart, the row just fetched.
				calcDataBlock(dataBlock, dataSouth, levelSouth, dataNorth, levelNorth, x, y-1);
				addDataBlock(contourList, dataBlock, dataSouth, dataNorth, x);
			}
			// The north data becomes the next south, and the two level buffers swap, so each row's
			// levels are computed only once.
			dataSouth = dataNorth;
			int [] levelTemp = levelSouth;
			levelSouth = levelNorth;
			levelNorth = levelTemp;
		}
		
		// Segments whose ends never met are emitted last as open contours.
		addIncompleteFromMaps(contourList);
		
		return contourList;
	}

    /**
     * Explicit get never valid
     * @see IDataTap#getData()
     */
    @Override
    public IDataElements getData() {
    	return null;
    }
    /**
     * Iterator never valid
     * @see IDataTap#iterator()
     */
    @Override
    public Iterator iterator() {
		return new EmptyIterator();
    }
    /**
     * Iterator never valid
     * @see IDataTap#iterator(IDataSelector)
     */
    @Override
    public Iterator iterator(IDataSelector dataSelector) {
		return new EmptyIterator();
    }
    /**
     * Write never valid
     * @see IDataTap#putData(IDataElements)
     */
    @Override
    public boolean putData(IDataElements dataValues) {
    	return false;
    }
    /**
     * Write never valid
     * @see IDataTap#putData(IDataElement)
     */
    @Override
    public boolean putData(IDataElement dataValues) {
    	return false;
    }
    /**
     * Write never valid
     */
    @Override
    public boolean putData(IContourCollection dataValues) {
    	return false;
    }
    /**
     * Write never valid
     * @see IDataTap#deleteData(IDataElement)
     */
    @Override
    public boolean deleteData(IDataElement dataValues) {
    	return false;
    }
    /**
     * Write never valid
     * @see IDataTap#deleteData(IDataElements)
     */
    @Override
    public boolean deleteData(IDataElements dataValues) {
    	return false;
    }
    /**
     * @see IDataSource#isDataAvailable(IDataSelector)
     */
    @Override
    public boolean isDataAvailable(IDataSelector dataSelector) {
    	
    	// A null selector reports no data; any other selector must be a ContourPlaneSelect, or the
    	// cast fails.
    	if (dataSelector == null) {
			return false;
		}
    	ContourPlaneSelect contourSelect = (ContourPlaneSelect) dataSelector;
    	return data2DServer.isDataAvailable(contourSelect.getElementRange());
    }
    /**
     * @see IDataSource#isDataAvailable()
     */
    @Override
    public boolean isDataAvailable() {
    	return false;
    }
    /**
     * @see IDataSource#getDataParams()
     */
    @Override
    public IDataParam getDataParams() {
		return contourParams;
    }
    /**
     * @see IDataSource#putDataParams(IDataParam)
     */
    @Override
    public boolean putDataParams(IDataParam dataValues) {
    	return false;
    }
    /**
     * @see IDataSource#isDataParamsAvailable()
     */
    @Override
    public boolean isDataParamsAvailable() {
    	return contourParams != null;
    }

    /**
     * Finds, for every level the cell spans, where each of its four edges crosses that level, and
     * stores the points in dataBlock in north, south, east, west order. Each edge crosses a level
     * at most once, so no level gets more than four points.
     */
    protected void calcDataBlock(DataBlock dataBlock, float []dataSouth, int[] levelSouth,
    		float [] dataNorth, int [] levelNorth, int x, int y) {

    	int northMinLevel;
        int northMaxLevel; 
    	if (levelNorth[x] < levelNorth[x+1]) {
    		northMinLevel = levelNorth[x];
    		northMaxLevel = levelNorth[x+1];
    	}
    	else {
    		northMinLevel = levelNorth[x+1];
    		northMaxLevel = levelNorth[x];
    	}
    	int northSize = northMaxLevel - northMinLevel;						
        int southMinLevel;
        int southMaxLevel; 
    	if (levelSouth[x] < levelSouth[x+1]) {
    		southMinLevel = levelSouth[x];
    		southMaxLevel = levelSouth[x+1];
    	}
    	else {
    		southMinLevel = levelSouth[x+1];
    		southMaxLevel = levelSouth[x];
    	}
    	int southSize = southMaxLevel - southMinLevel;						
        int eastMinLevel;
        int eastMaxLevel; 
    	if (levelSouth[x+1] < levelNorth[x+1]) {
    		eastMinLevel = levelSouth[x+1];
    		eastMaxLevel = levelNorth[x+1];
    	}
    	else {
    		eastMinLevel = levelNorth[x+1];
    		eastMaxLevel = levelSouth[x+1];
    	}
    	int eastSize = eastMaxLevel - eastMinLevel;						
        int westMinLevel;
        int westMaxLevel; 
    	if (levelSouth[x] < levelNorth[x]) {
    		westMinLevel = levelSouth[x];
    		westMaxLevel = levelNorth[x];
    	}
    	else {
    		westMinLevel = levelNorth[x];
    		westMaxLevel = levelSouth[x];
    	}
    	int westSize = westMaxLevel - westMinLevel;						

    	
		// The cell's level span runs from the lowest corner level to the highest. For example,
		// south levels -1 and 2 with north levels 0 and 1 give minLevel -1, maxLevel 2, sizeLevel
		// 3, covering crossings at signed levels -1, 0 and 1.
		if (southMinLevel < northMinLevel) {
			dataBlock.minLevel = southMinLevel;
		}
		else {
			dataBlock.minLevel = northMinLevel;
		}
		if (southMaxLevel > northMaxLevel) {
			dataBlock.maxLevel = southMaxLevel;
		}
		else {
			dataBlock.maxLevel = northMaxLevel;
		}
		dataBlock.sizeLevel = dataBlock.maxLevel - dataBlock.minLevel;
        // Equal corner levels mean no crossing. sizeLevel is still 0 when addDataBlock reads it,
        // so that method does nothing.
        if (dataBlock.sizeLevel == 0) {
        	return;
        }
        
		int i;
        // Only the slots this cell will fill are reset; slots for other levels keep stale points
        // that addDataBlock never reads.
        for(i=0; i<dataBlock.sizeLevel; ++i) {
        	int level = i+dataBlock.minLevel;
        	if (level < 0) {
        		level = -1*(1+level); // From negative level to index...
        		dataBlock.neg[level].size = 0;
			}
			else {
	        	dataBlock.pos[level].size = 0;
			}
        }
        
        // The point is placed at the fraction of the edge where the threshold falls. For example,
        // with samples 2 and 6 and threshold 3, it lands at x+xStart+0.25.
        if (northSize > 0) {
        	// when levelNorth[x] > levelNorth[x+1] value more prob needed early...
        	float northDenom = dataNorth[x+1] - dataNorth[x];
            // Adjacent cells compute a shared edge's crossing with the same float expression from
            // the same samples. The points therefore match bit for bit, which is what lets FPoint
            // keys join pieces across cells.
            float yValue = y+yStart+1;
            for(i=0; i<northSize; ++i) {
            	int level = i+northMinLevel;
            	if (level < 0) {
            		level = -1*(1+level); // From negative level to index...
            		float xValue = x+xStart +
            			(negLevelValues[level] - dataNorth[x]) / northDenom;
            		int indx = dataBlock.neg[level].size;
            		dataBlock.neg[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.neg[level].size++;
    			}
    			else {
            		float xValue = x+xStart +
            			(posLevelValues[level] - dataNorth[x]) / northDenom;
            		int indx = dataBlock.pos[level].size;
            		dataBlock.pos[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.pos[level].size++;
    			}
            }
        }
        if (southSize > 0) {
        	// when levelSouth[x] > levelSouth[x+1] value more prob needed early...
        	float southDenom = dataSouth[x+1] - dataSouth[x];
            float yValue = y+yStart;
            for(i=0; i<southSize; ++i) {
            	int level = i+southMinLevel;
            	if (level < 0) {
            		level = -1*(1+level); // From negative level to index...
            		float xValue = x+xStart +
            			(negLevelValues[level] - dataSouth[x]) / southDenom;
            		int indx = dataBlock.neg[level].size;
            		dataBlock.neg[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.neg[level].size++;
    			}
    			else {
            		float xValue = x+xStart +
            			(posLevelValues[level] - dataSouth[x]) / southDenom;
            		int indx = dataBlock.pos[level].size;
            		dataBlock.pos[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.pos[level].size++;
    			}
            }
        }
        // The east and west edges interpolate y between the south and north samples in the same
        // column, measured from the south row.
        if (eastSize > 0) {
        	// when levelNorth[x+1] > levelSouth[x+1] value more prob needed early...
        	float eastDenom = dataNorth[x+1] - dataSouth[x+1];
            // This is the same x the next cell uses for its west edge, so crossings on the shared
            // edge coincide.
            float xValue = x+1+xStart;
            for(i=0; i<eastSize; ++i) {
            	int level = i+eastMinLevel;
            	if (level < 0) {
            		level = -1*(1+level); // From negative level to index...
            		float yValue = y+yStart +
            			(negLevelValues[level] - dataSouth[x+1]) / eastDenom;
            		int indx = dataBlock.neg[level].size;
            		dataBlock.neg[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.neg[level].size++;
            		}
    			else {
            		float yValue = y+yStart +
            			(posLevelValues[level] - dataSouth[x+1]) / eastDenom;
            		int indx = dataBlock.pos[level].size;
            		dataBlock.pos[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.pos[level].size++;
    			}
            }
        }
        if (westSize > 0) {
        	// when levelNorth[x] > levelSouth[x] value more prob needed early...
        	float westDenom = dataNorth[x] - dataSouth[x];
            float xValue = x+xStart;
            for(i=0; i<westSize; ++i) {
            	int level = i+westMinLevel;
            	if (level < 0) {
            		level = -1*(1+level); // From negative level to index...
            		float yValue = y+yStart +
            			(negLevelValues[level] - dataSouth[x]) / westDenom;
            		int indx = dataBlock.neg[level].size;
            		dataBlock.neg[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.neg[level].size++;
            		}
    			else {
            		float yValue = y+yStart +
            			(posLevelValues[level] - dataSouth[x]) / westDenom;
            		int indx = dataBlock.pos[level].size;
            		dataBlock.pos[level].points[indx] = new FPoint(xValue, yValue);
            		dataBlock.pos[level].size++;
    			}
            }
        }
	}
    /**
     * Passes each spanned level's points to addPointsAtLevel. The signed level is turned into an
     * index, and the map array is picked by sign.
     */
    protected void addDataBlock(ContourDynamicList contourList, DataBlock dataBlock,
    		float []dataSouth, float [] dataNorth, int x) {
        for (int i=0; i<dataBlock.sizeLevel; ++i) {
        	int level = i+dataBlock.minLevel;
        	if (level < 0) {
        		level = -1*(1+level); // From negative level to index...
                addPointsAtLevel(contourList, negLevelMap, dataBlock.neg[level], level, false,
                		dataSouth, dataNorth, x);
    			}
    			else {
                addPointsAtLevel(contourList, posLevelMap, dataBlock.pos[level], level, true,
                		dataSouth, dataNorth, x);
    			}
        }
    }
	protected void addIncompleteFromMaps(ContourDynamicList contourList) {

        // Each open segment is stored under both of its end points; emit it only once.
        IdentityHashMap usedContours = new IdentityHashMap(64);
        // Identity is needed because LinkedList equality compares contents, not which list it is.
        LinkedList aContour = null;
        Iterator iter;
        int level;
        
        int posLevelMax = 0;
    	if (null != posLevelMap) {
    		posLevelMax = posLevelMap.length;
    	}
        // Every open segment is emitted once with isClosed false, and each map is then emptied for
        // the next call.
        for (level=0; level<posLevelMax; ++level) {
        	usedContours.clear();
        	iter = posLevelMap[level].values().iterator();
        	while (iter.hasNext()) {
        		aContour = (LinkedList) iter.next();
        		if (!usedContours.containsKey(aContour)) {
                	addContourSegment(contourList, aContour, level, true, false);
        			usedContours.put(aContour, aContour);
        		}
        	}
        	// Clearing here, as well as at the start of getData, keeps finished segments from
        	// holding points after the call.
        	posLevelMap[level].clear();
        }		
        int negLevelMax = 0;
    	if (null != negLevelMap) {
    		negLevelMax = negLevelMap.length;
    	}
        for (level=0; level<negLevelMax; ++level) {
        	usedContours.clear();
        	iter = negLevelMap[level].values().iterator();
        	while (iter.hasNext()) {
        		aContour = (LinkedList) iter.next();
        		if (!usedContours.containsKey(aContour)) {
                	addContourSegment(contourList, aContour, level, false, false);
        			usedContours.put(aContour, aContour);
        		}
        	}
        	negLevelMap[level].clear();
        }		
    }
	/**
	 * Empties every per-level map. A null array counts as zero levels.
	 */
	protected void clearLevelMaps() {

        int posLevelMax = 0;
    	if (null != posLevelMap) {
    		posLevelMax = posLevelMap.length;
    	}
		if (posLevelMax > 0) {
	        for (int level=0; level<posLevelMax; ++level) {
	        	posLevelMap[level].clear();
	        }		
		}
        int negLevelMax = 0;
    	if (null != negLevelMap) {
    		negLevelMax = negLevelMap.length;
    	}
		if (negLevelMax > 0) {
			for (int level=0; level<negLevelMax; ++level) {
				negLevelMap[level].clear();
			}		
		}
	}
	@Override
	public void clear() {
		clearLevelMaps();
	}
    /**
     * Turns one cell's crossings at one level into pieces. Two points form one piece. Four points
     * mean every edge crossed, a saddle, which is split into two pieces.
     */
    protected void addPointsAtLevel(ContourDynamicList contourList, HashMap [] map, BlockPoints block, int level, boolean isPositive,
    		float[] dataSouth, float[] dataNorth, int x) {
    	
    	if (block.size==0) {
    		return;
    	}
    	if (block.size==2) {
        	addPointPair(contourList, map, block.points[0], block.points[1], level, isPositive);
        	return;
    	}
    	// With four points the order is north, south, east, west. For a positive level whose
    	// north-west sample exceeds the south-west, it pairs north with west and south with east;
    	// otherwise it pairs north with east and south with west. The test is reversed for
    	// negative levels.
    	if (block.size==4) {
			if ((isPositive && dataNorth[x] > dataSouth[x]) ||
				(!isPositive && dataNorth[x] < dataSouth[x])) {
		       	addPointPair(contourList, map, block.points[0], block.points[3], level, isPositive);
	        	addPointPair(contourList, map, block.points[1], block.points[2], level, isPositive);
			}
			else {
		       	addPointPair(contourList, map, block.points[0], block.points[2], level, isPositive);
	        	addPointPair(contourList, map, block.points[1], block.points[3], level, isPositive);
			}
        	return;
    	}
    	
    	// Any other count is only printed, and these points are not added to any segment.
    	System.out.println("AbstractCalcContour:addPointsAtLevel Bad block.size");
		System.out.println("   block.size is: "+block.size);
		System.out.println("   At level: "+level);
		System.out.print("   With Points: ");
		for (int i=0; i<block.size; ++i) {
			System.out.println("   ["+block.points[i].x+","+block.points[i].y+"]");
			if (i+1 < block.size) {
				System.out.println(", ");
			}
		}
    }
    
    /**
     * Adds the piece A–B at one level to the map. It may start a segment, extend one end, join two
     * segments, or close a loop. Each open segment stays stored under exactly its first and last
     * points.
     */
    protected void addPointPair(ContourDynamicList contourList, HashMap [] map, FPoint pointA, FPoint pointB, int level, boolean isPositive) {
    	
    	if (pointA == null || pointB == null) return;
    	// A piece of zero length would key one segment under a single point, so it is dropped.
    	if (pointA.equals(pointB)) {
    		return;
    	}
        // Both end keys are removed at once. They are added back below only where the point stays
        // an end.
        boolean containsA = map[level].containsKey(pointA);	
        boolean containsB = map[level].containsKey(pointB);	
        LinkedList segmentA = null;
        LinkedList segmentB = null;
        if (containsA) {
        	segmentA = (LinkedList) map[level].remove(pointA);
        	assert(segmentA != null) : pointA.toString();
        }
        if (containsB) {
        	segmentB = (LinkedList) map[level].remove(pointB);
        	assert(segmentB != null) : pointB.toString();
        }

        
        
		// Both points were ends of the same segment, so this piece closes it. It is emitted as
		// closed without repeating its first point, and no keys remain for it.
		if (segmentA !=  null && segmentA == segmentB) {
			addContourSegment(contourList, segmentA, level, isPositive, true);
        	return;
        }

        
        // Neither point is an end yet. A two-point segment is started and keyed under both points.
        if (segmentA == null && segmentB == null) {
        	// Create and add new segment for this pair: case 1
            segmentA = new LinkedList();
            segmentA.add(pointA);
            segmentA.add(pointB);
            map[level].put(pointA, segmentA);
            map[level].put(pointB, segmentA);
            return;
        }

        FPoint keyPoint;

        // Only A was an end. B is put on A's side of the list, and both of the segment's ends are
        // keyed again.
        if (segmentA != null && segmentB == null) {
        	// Add this pair to segmentA: case 2
        	keyPoint = (FPoint) segmentA.getFirst();
        	if (keyPoint.equals(pointA)) {  // TODO: && isPositive ???
        		segmentA.addFirst(pointB);
            	keyPoint = (FPoint) segmentA.getLast();
        	}
        	else {
        		segmentA.addLast(pointB);  // TODO: || && !isPositive ???
        	}
        	map[level].put(pointB, segmentA);
        	map[level].put(keyPoint, segmentA);
        	return;
        }

        if (segmentB != null && segmentA == null) {
        	// Add this point to segmentB : case 3
        	keyPoint = (FPoint) segmentB.getFirst();
        	if (keyPoint.equals(pointB)) {   // TODO: && isPositive ???
        		segmentB.addFirst(pointA);
            	keyPoint = (FPoint) segmentB.getLast();
        	}
        	else {
        		segmentB.addLast(pointA);  // TODO: || && !isPositive ???
        	}
        	map[level].put(pointA, segmentB);
        	map[level].put(keyPoint, segmentB);
        	return;
        }
        
        // A and B end different segments. Their far ends are unkeyed first, because only the two
        // outer ends survive the join.
        if (segmentA != null && segmentB != null &&
        	segmentA != segmentB) {
        	// Join these segments: case 4

        	// First we must delete the other end segment keys...
        	keyPoint = (FPoint) segmentA.getFirst();
        	if (keyPoint.equals(pointA)) {
            	keyPoint = (FPoint) segmentA.getLast();
        	}
        	Object rmObject = map[level].remove(keyPoint);
        	assert(rmObject != null) : keyPoint.toString();
        	keyPoint = (FPoint) segmentB.getFirst();
        	if (keyPoint.equals(pointB)) {
            	keyPoint = (FPoint) segmentB.getLast();
        	}
        	rmObject = map[level].remove(keyPoint);
        	assert(rmObject != null) : keyPoint.toString();
            // Now better to add smaller segment to the larger
        	LinkedList fromSegment;
        	LinkedList toSegment;
        	FPoint fromPoint;
        	FPoint toPoint;
        	int fromSize = segmentA.size();
        	int toSize = segmentB.size();
        	// The shorter list is copied onto the longer one; on a tie, segmentB is copied. The
        	// copied list is then dropped, with no keys left pointing at it.
        	if (fromSize < toSize) {
        		fromSegment = segmentA;
        		fromPoint = pointA;
        		toSegment = segmentB;
        		toPoint = pointB;
        	}
        	else {
        		fromSegment = segmentB;
        		fromPoint = pointB;
        		toSegment = segmentA;
        		toPoint = pointA;
        		int temp;
        		temp = fromSize;
        		fromSize = toSize;
        		toSize = temp;
        	}
        	
        	// Determine orientation of each segment
        	FPoint fromBeg = (FPoint)fromSegment.getFirst();
        	FPoint toBeg = (FPoint)toSegment.getFirst();
        	boolean fromBegMatch = fromBeg.equals(fromPoint);
        	boolean toBegMatch = toBeg.equals(toPoint);
        	Iterator iter;
        	ListIterator listIter;
        	// The from list is walked starting at fromPoint, adding each point on the side where
        	// toPoint sits. For example, from [p,a,b] onto [q,c,d] with addFirst gives
        	// [b,a,p,q,c,d], so p and q end up adjacent.
        	if (fromBegMatch) {
        		// orientation forward
        		iter = fromSegment.iterator();
        		while (iter.hasNext()) {
        			if (toBegMatch) {
        				toSegment.addFirst(iter.next());
        			}
        			else {
        				toSegment.addLast(iter.next());
        			}
        		}
        	}
        	else {
        		// orientation reverse
        		listIter = fromSegment.listIterator(fromSize);
        		while (listIter.hasPrevious()) {
        			if (toBegMatch) {
        				toSegment.addFirst(listIter.previous());
        			}
        			else {
        				toSegment.addLast(listIter.previous());
        			}
        		}
        	}
        	// The merged list is keyed under its new outer ends.
        	map[level].put(toSegment.getFirst(), toSegment);
        	map[level].put(toSegment.getLast(), toSegment);
        }
    }
    

    /**
     * Copies the segment's points in order into a FloatPoint1D, with x in column 0 and y in column
     * 1.
     */
    protected void addContourSegment(ContourDynamicList contourList, LinkedList segment, int level, boolean isPositive, boolean isClosed) {
        
    	int contourLength = segment.size();
        FloatPoint1D data1d = new FloatPoint1D(contourLength, IContour1D.CONTOUR_POINT_SIZE);
        int i=0;
		Iterator iter = segment.iterator();
		while (iter.hasNext()) {
			FPoint aPoint = (FPoint)iter.next();
			data1d.setDataValue(aPoint.x, i, 0);
			data1d.setDataValue(aPoint.y, i, 1);
			++i;
		}
        // The level stored is the non-negative index, and the sign is carried only by isPositive.
        Contour1D data = new Contour1D(data1d, level, isPositive, isClosed);
        contourList.add(data);
    }

	public long getFileLength() {
		return 0;
	}

    public Data2DServer getData2DServer() {
    	return this.data2DServer;
    }

    /**
     * A grid-space point used as a map key. Equality and hash both use float bit patterns, so 0.0
     * and -0.0 differ and NaN equals itself.
     */
    protected class FPoint {
    	protected float x;
    	protected float y;
    	protected FPoint(float x, float y) {
    		this.x = x;
    		this.y = y;
    	}
    	@Override
    	public int hashCode() {
    		// Built from the same bit patterns as equals, so equal points always hash alike.
    		return 511 * Float.floatToIntBits(this.x) + Float.floatToIntBits(this.y);
    	}
    	@Override
    	public boolean equals(Object obj) {
    		if (obj == null || !(obj instanceof FPoint)) {
    			return false;
    		}
    		FPoint other = (FPoint) obj;
    		return Float.floatToIntBits(this.x) == Float.floatToIntBits(other.x) &&
    			Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y);
    	}
    	@Override
    	public String toString() {
    		return new String("{"+f6_2.format(x)+","+f6_2.format(y)+"}");
    	}
		/**
		 * Changing x or y of a point while it is a map key would hide it from later lookups.
		 */
		public void setX(float x) {
			this.x = x;
		}
		public float getX() {
			return x;
		}
		public void setY(float y) {
			this.y = y;
		}
		public float getY() {
			return y;
		}
    }
    /**
     * Holds up to four crossing points for one level in one cell; size counts the filled slots.
     */
    protected class BlockPoints {
    	protected FPoint [] points;
    	protected int size;
    	protected BlockPoints() {
    		points = new FPoint [4];
    	}
    }
    /**
     * Reused for every cell. It is sized once from the map arrays, so these must have their final
     * length before getData creates it.
     */
    protected class DataBlock {
    	protected BlockPoints [] pos;
    	protected BlockPoints [] neg;
       	int minLevel;
       	int maxLevel;
       	int sizeLevel;
       	
       	protected DataBlock() {
    		int posLevelMax = 0;
    		if (null != posLevelMap) {
    			posLevelMax = posLevelMap.length;
    		}
    		// With no levels of a sign, that array stays null. The level range from calcDataLevel
    		// must then never reach that sign.
    		if (posLevelMax > 0) {
    			pos = new BlockPoints[posLevelMax];
    			for (int i=0; i<posLevelMax; ++i) {
    				pos[i] = new BlockPoints();
    			}
    		}
    		int negLevelMax = 0;
    		if (null != negLevelMap) {
    			negLevelMax = negLevelMap.length;
    		}
    		if (negLevelMax > 0) {
    			neg = new BlockPoints[negLevelMax];
    			for (int i=0; i<negLevelMax; ++i) {
    				neg[i] = new BlockPoints();
    			}
    		}

       	}
    }
}
