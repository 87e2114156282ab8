/*
 * Keeps per-project state for linked slice-compare views and moves their z slice and origin
 * together. Each project is registered once through putMapValues under a key, and every map is
 * looked up by that key. A separate map turns a data project name into that key. The z slice is
 * stored as a 0-based data point on a contour plane selector, shown 1-based in a spinner, and
 * passed between projects as ppm so that views with different referencing line up. Subclasses
 * decide how an origin is drawn on a component and how a picked peak becomes an origin, and this
 * class handles linking and repainting.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.graphics.dialog.SliceCmprJumpPanel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public abstract class UpdateSliceCmprPosition {
/**
 * validXY is set by a subclass's setOrigin and validZ by setZSlice, and isValid needs both.
 */
protected boolean validXY = false;

protected boolean validZ = false;

/**
 * The jump panel, linked button and action maps are filled by their own put or get methods rather
 * than by putMapValues.
 */
protected HashMap<String, SliceCmprJumpPanel> jumpPanelMap = new HashMap<String, SliceCmprJumpPanel>(4);

protected HashMap<String, AbstractButton> linkedButton = new HashMap<String, AbstractButton>(4);
protected HashMap<String, Action> setSlice = new HashMap<String, Action>(4);
protected HashMap<String, ImageComponent> sliceCmprCompMap = new HashMap<String, ImageComponent>(4);

protected HashMap<String, Contour2DComponent> contourCompMap = new HashMap<String, Contour2DComponent>(4);
protected HashMap<String, RefParams> refParamsMap = new HashMap<String, RefParams>(4);

protected HashMap<String, PeakPick> peakPickMap = new HashMap<String, PeakPick>(4);
protected HashMap<String, Integer> axisSliceMap = new HashMap<String, Integer>(4);
/**
 * Maps a data project name to the key that the other maps use, so a peak's own project can find
 * its slice-compare view.
 */
protected HashMap<String, String> toSliceCmprProject = new HashMap<String, String>(4);

protected abstract void updateSliceCmprOrigin(ImageComponent imageComponent, HashMap<String, Double> sliceCmprOrigin
				, boolean addPpmCursor);

/**
 * Returns with no change unless the project is registered with RefParams and the origin has at
 * least one axis. Otherwise it lets the subclass place the origin, then invalidates the pane's
 * buffer before repainting so the cached image is redrawn with the new origin.
 */
protected void setSliceCmprOrigin(String sliceCmprProject, HashMap<String, Double> sliceCmprOrigin
				, boolean addPpmCursor){
    if(     (null  ==  sliceCmprProject)
    		|| 
            (null  ==  sliceCmprOrigin)
            ||
    		( ! sliceCmprCompMap.containsKey(sliceCmprProject))
    ){
        return;
    }
RefParams refParams = refParamsMap.get(sliceCmprProject);
ImageComponent imageComponent = sliceCmprCompMap.get(sliceCmprProject);
if(     (null == refParams)
		||
		(null == sliceCmprOrigin)
		||
		(0 == sliceCmprOrigin.size())
){
    return;
}


updateSliceCmprOrigin(imageComponent, sliceCmprOrigin, addPpmCursor);

ImageView imageView = imageComponent.getImageView();
ImagePane parentPane = imageView.getParentPane();
if(null != parentPane){
	parentPane.invalidateBuffer();
	parentPane.repaint();
}
}


public abstract void setOrigin(PeakPick peakPick, String symExtremaName);

/**
 * Converts ppm to the nearest data point on the project's z axis. The plane, the spinner and the
 * repaint are touched only when that point differs from the current start, so a ppm inside the
 * same point does nothing.
 */
protected void setSliceCmprZSlice(double ppmValue, String sliceCmprProject){
	if(null == sliceCmprProject){
		return;
	}
	Contour2DComponent contourComp = contourCompMap.get(sliceCmprProject);
	if(null == contourComp){
		return;
	}
	ContourPlaneSelect contourSelect = contourComp.getContourSelect();
	if(     (null == contourSelect)
	        ||
	        ( ! axisSliceMap.containsKey(sliceCmprProject))
	){
	    return;
	}
	RefParams refParams = refParamsMap.get(sliceCmprProject);
	int axisID = axisSliceMap.get(sliceCmprProject);
	
	AbstractConvert user2Data = refParams.getUser2Data(axisID);
	// Rounding picks the nearest point, so a converted value of 12.6 selects point 13.
	int newPnt = (int)Math.round(user2Data.convertValue(ppmValue));
	
	int oldPnt = contourSelect.getStart(axisID);
	if(oldPnt != newPnt){
		contourSelect.setStart(newPnt, axisID);
        SliceCmprJumpPanel sliceCmprJumpPanel = jumpPanelMap.get(sliceCmprProject);
        if(null != sliceCmprJumpPanel){
        	FrequencySliceSpinner ppmSpinner = sliceCmprJumpPanel.getPpmSpinner();
        	if(null != ppmSpinner){
            	// The spinner is 1-based, so data point 0 is shown as 1.
            	ppmSpinner.setValue(1 + newPnt);
        	}
        }

        ImageView imageView = contourComp.getImageView();
        ImagePane parentPane = imageView.getParentPane();
        if(null != parentPane){
            parentPane.invalidateBuffer();
            parentPane.repaint();
        }
	}
}



/**
 * If the given project's link button is selected, every project whose button is selected gets the
 * same ppm. Otherwise only the given project moves. Working in ppm lets linked projects with
 * different point spacing each choose their own nearest point.
 */
public void setZSlice(double ppm, String sliceCmprProject){
	if(0     ==   contourCompMap.size()){
		return;
	}
	
	boolean projLinked = isLinked(sliceCmprProject);
	if( ! projLinked){
		setSliceCmprZSlice(ppm, sliceCmprProject);
	} else{
		for(String aProject : contourCompMap.keySet()){
			projLinked = isLinked(aProject);
			if(projLinked){
				setSliceCmprZSlice(ppm, aProject);
			}
		}
	}
    // Set once any project has been asked to move, even if no plane actually changed.
    validZ = true;
}


/**
 * Takes a 1-based slice such as a spinner value. For example, slice 5 becomes point 4, is
 * converted to ppm, and setSliceCmprZSlice rounds it back to point 4, which the spinner then shows
 * as 5.
 */
public void setZSlice(int zSliceSelected, String sliceCmprProject){
	if(    (null   ==   sliceCmprProject)
	        ||
	        (0     ==   sliceCmprCompMap.size())
	){
	    return;
	}
	RefParams refParams = refParamsMap.get(sliceCmprProject);
	ImageComponent sliceCmprComponent = sliceCmprCompMap.get(sliceCmprProject);
	if(     (null == refParams)
			||
	        (null == sliceCmprComponent)
			||
			( ! axisSliceMap.containsKey(sliceCmprProject))
	){
	    return;
	}
	int zAxisSlice = axisSliceMap.get(sliceCmprProject);
	AbstractConvert data2user = refParams.getData2User(zAxisSlice);
	double ppm = data2user.convertValue(zSliceSelected - 1);
	setZSlice(ppm, sliceCmprProject);
	
}

/**
 * Moves one point up by converting the next point to ppm and going through setZSlice, so linked
 * projects follow by the same ppm rather than the same point count.
 */
public void incrementZSlice(String sliceCmprProject){
	if(    (null   ==   sliceCmprProject)
	        ||
	        (0     ==   sliceCmprCompMap.size())
	){
	    return;
	}
	RefParams refParams = refParamsMap.get(sliceCmprProject);
	Contour2DComponent contourComp = contourCompMap.get(sliceCmprProject);
	if(     (null == refParams)
			||
	        (null == contourComp)
			||
			( ! axisSliceMap.containsKey(sliceCmprProject))
	){
	    return;
	}
    ContourPlaneSelect contourSelect = contourComp.getContourSelect();
    if(null == contourSelect){
    	return;
    }
	int zAxisSlice = axisSliceMap.get(sliceCmprProject);
	int oldPnt = contourSelect.getStart(zAxisSlice);
	AbstractConvert data2user = refParams.getData2User(zAxisSlice);
	double ppm = data2user.convertValue(oldPnt +1);
	setZSlice(ppm, sliceCmprProject);
}


public void decrementZSlice(String sliceCmprProject){
	if(    (null   ==   sliceCmprProject)
	        ||
	        (0     ==   sliceCmprCompMap.size())
	){
	    return;
	}
	RefParams refParams = refParamsMap.get(sliceCmprProject);
	Contour2DComponent contourComp = contourCompMap.get(sliceCmprProject);
	if(     (null == refParams)
			||
	        (null == contourComp)
			||
			( ! axisSliceMap.containsKey(sliceCmprProject))
	){
	    return;
	}
    ContourPlaneSelect contourSelect = contourComp.getContourSelect();
    if(null == contourSelect){
    	return;
    }
	int zAxisSlice = axisSliceMap.get(sliceCmprProject);
	int oldPnt = contourSelect.getStart(zAxisSlice);
	AbstractConvert data2user = refParams.getData2User(zAxisSlice);
	// Same as incrementZSlice, one point down. Nothing moves from the first data point.
	if(oldPnt <= 0){
		return;
	}
	double ppm = data2user.convertValue(oldPnt  - 1);
	setZSlice(ppm, sliceCmprProject);
}

/**
 * All six arguments must be non-null or nothing is stored. Registering an existing key or project
 * name again replaces its entries.
 */
public void putMapValues(String key
							, String projectName
							, Contour2DComponent contourComponent
							, ImageComponent sliceCmprComp
							, RefParams refParams
							, Integer axisID
						){
	if(   (    (null == key)
			   ||
			   (null == projectName)
			   ||
			   (null == contourComponent)
			   ||
			   (null == sliceCmprComp)
			   ||
			   (null == refParams)
			   ||
			   (null == axisID)
    	   )
    ){
	       return;
	}
	axisSliceMap.put(key, axisID);
	refParamsMap.put(key, refParams);
	sliceCmprCompMap.put(key, sliceCmprComp);
	toSliceCmprProject.put(projectName, key); 
	contourCompMap.put(key, contourComponent);
	// peakPickMap is filled in setOrigin 
}

/**
 * Counts registered projects, because putMapValues fills refParamsMap once per key.
 */
public int getProjectCount(){
	return refParamsMap.size();
}

public boolean isValid(){
	return (validXY  &&  validZ);
}

public void putJumpPanel(String key, SliceCmprJumpPanel value){
	if(null == key){
		return;
	}
    jumpPanelMap.put(key, value);
}

public SliceCmprJumpPanel getJumpPanel(String key){
	if(null == key){
	    return null;
	}
	return jumpPanelMap.get(key);
}

/**
 * The linked state is read from the button's selection, and a project with no button counts as
 * unlinked.
 */
public boolean isLinked(String key){
	AbstractButton button = getLinkedButton(key);
	if(null == button){
	    return false;
	}
	return button.isSelected();
}

public void putLinkedButton(String key, AbstractButton value){
	if(null == value){
		return;
	}
	linkedButton.put(key, value);
}

public AbstractButton getLinkedButton(String key){
	if(null == key){
		return null;
	}
	return linkedButton.get(key);
}

/**
 * Creates one SetSlice for each project on first request and reuses it afterwards, so every
 * control bound to a project shares one Action.
 */
public Action getSetSlice(String sliceCmprProject){
	if(null == sliceCmprProject){
	    return null;
	}
	Action action = setSlice.get(sliceCmprProject);
	if(null == action){
	    action = new SetSlice(sliceCmprProject);
	    setSlice.put(sliceCmprProject, action);
	}
	return action;
}

public ImageComponent getSliceCmprComp(String sliceCmprProject){
	if(null == sliceCmprProject){
	    return null;
	}
	return sliceCmprCompMap.get(sliceCmprProject);
}

public Contour2DComponent getContourComp(String sliceCmprProject){
	if(null == sliceCmprProject){
	    return null;
	}
	return contourCompMap.get(sliceCmprProject);
}

/**
 * Returns the 0-based start point of the project's z plane. A null key or a project with no
 * registered axis throws NullPointerException.
 */
public int getZSlice(String sliceCmprProject){
	if(null == sliceCmprProject){
	    throw new NullPointerException("sliceCmprProject can NOT be null");
	}
	Contour2DComponent contourComp = getContourComp(sliceCmprProject);
	ContourPlaneSelect contourSelect = contourComp.getContourSelect();
	int axisID = getAxisSlice(sliceCmprProject);
	int pnt = contourSelect.getStart(axisID);
	return pnt;
}

/**
 * In this class the result is always -1.
 */
public int getASlice(String sliceCmprProject){ 
	return -1;
}

/**
 * Accepts either a registration key or a data project name. A key is tried first, then the name is
 * mapped to its key through toSliceCmprProject.
 */
public RefParams getRefParams(String key){
	RefParams value = null;
	if(null == key){
		return null;
	}
	value = refParamsMap.get(key);
	if(null != value){
	    return value;
	}
	String sliceCmprProject = getSliceCmprProjectName(key);
	value = refParamsMap.get(sliceCmprProject);
	return value;
}

/**
 * Returns -1 when the key is null or no RefParams can be found for it.
 */
public int getDimCount(String key){
	if(null == key){
		return -1;
	}
    RefParams refParams = getRefParams(key);
    if(null == refParams){
    	return -1;
    }
    int count = refParams.getDimCount();
    return count;
}

public PeakPick getPeakPick(String sliceCmprProject){
	if(null == sliceCmprProject){
		return null;
	}
	return peakPickMap.get(sliceCmprProject);
}

/**
 * Returns -1 for a null key but throws for a key that has no axis registered.
 */
public int getAxisSlice(String sliceCmprProject){
	if(null == sliceCmprProject){
		return -1;
	}
	Integer intVal = axisSliceMap.get(sliceCmprProject);
	if(null == intVal){
		throw new NullPointerException("axisSliceMap does not have sliceCmprProject: " + sliceCmprProject);
	}
	return intVal;
}

public String getSliceCmprProjectName(String projectName){
	if(null == projectName){
		return null;
	}
	
	return toSliceCmprProject.get(projectName);
}

/**
 * The event's source carries the new position: a Double is read as ppm, and an Integer is read as
 * a 1-based slice. Any other source, a null event or a missing project name is ignored.
 */
protected class SetSlice extends AbstractAction implements Action{
protected String projectName = null;

public SetSlice(){

}

public SetSlice(String value){
    // Also sets the action's name to the project name.
    super(value);
    projectName = value;
}

@Override
public void actionPerformed(ActionEvent actionEvent){
if((null == projectName) || (null == actionEvent)){
return;
}

Object source = actionEvent.getSource();
if(source instanceof Double){
double ppm = ((Double)source).doubleValue();
UpdateSliceCmprPosition.this.setZSlice(ppm, projectName);
} else if(source instanceof Integer){
int slice = ((Integer)source).intValue();
UpdateSliceCmprPosition.this.setZSlice(slice, projectName);
}
}

public String getProjectName(){
	return projectName;
}

public void getProjectName(String value){
	projectName = value;
}

}


}
