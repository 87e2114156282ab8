/*
 * Places the origin of symmetry-box views at a picked peak and keeps linked views on the same
 * origin. setOrigin finds the peak's registered project, converts the peak's data position on each
 * axis shown in the view into ppm, and passes that map to setSliceCmprOrigin. The base class then
 * calls updateSliceCmprOrigin here, which writes each axis value into the symmetry component.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ImageComponent;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;

public class UpdateSymmetryPosition extends UpdateSliceCmprPosition
{

public UpdateSymmetryPosition(){
}

@Override
protected void updateSliceCmprOrigin(ImageComponent imageComponent, HashMap<String, Double> sliceCmprOrigin
				, boolean addPpmCursor)
{
// Only symmetry-box components take an origin, and any other component is skipped.
if((null == sliceCmprOrigin) || (null == imageComponent) || (! (imageComponent instanceof SymmetryBoxComponent))){
return;
}
SymmetryBoxComponent symComponent = (SymmetryBoxComponent)imageComponent;

for(String axisName : sliceCmprOrigin.keySet()){
symComponent.putSymmetryOrigin(axisName, sliceCmprOrigin.get(axisName).doubleValue());
}
}

@Override
public void setOrigin(PeakPick peakPick, String symExtremaName)
{
if((null == peakPick)
|| (null == symExtremaName)
|| (0 == sliceCmprCompMap.size()))
{
return;
}
String projectName = peakPick.getProjectName();
String symProject = getSliceCmprProjectName(projectName);
if(null == symProject){
return;
}

IData1D peakPos = peakPick.getPosition();

RefParams refParams = refParamsMap.get(symProject);
// The RefParams come from the project the peak maps to, but the component is looked up under
// symExtremaName.
SymmetryBoxComponent symComponent = (SymmetryBoxComponent)sliceCmprCompMap.get(symExtremaName);
if((null == peakPos) || (null == refParams) || (null == symComponent)){
return;
}
PeakPick origPeak = peakPickMap.get(symProject);
// Records this peak as the latest one picked for the project.
peakPickMap.put(symProject, peakPick);

HashMap<String, Double> sliceCmprOrigin = new HashMap<String, Double>(4);
ImageView imageView = symComponent.getImageView();
String[] axisOnPlane = imageView.getAxisOnPlane();
// For each axis on the view's plane, looks up that axis index in RefParams and converts the peak's
// data coordinate to ppm under the axis name.
for(String axisName : axisOnPlane){
	int axis = refParams.getAxis(axisName);
	AbstractConvert data2User = refParams.getData2User(axis);
	double ppm = data2User.convertValue(peakPos.doubleValue(axis));
	sliceCmprOrigin.put(axisName, ppm);
}
// When symExtremaName is linked, every linked symmetry view gets the same ppm origin.
boolean projLinked = isLinked(symExtremaName);
if( ! projLinked){
	setSliceCmprOrigin(symExtremaName, sliceCmprOrigin, false);
} else{
	for(String aProject : sliceCmprCompMap.keySet()){
		projLinked = isLinked(aProject);
		if(projLinked){
			setSliceCmprOrigin(aProject, sliceCmprOrigin, false);
		}
	}
}
	validXY = true;
}
}
