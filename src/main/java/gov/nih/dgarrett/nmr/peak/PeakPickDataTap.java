/*
 * Declares a data tap for peak picks that returns an ExtremaMap chosen by a PeakPickSelect, stores
 * an ExtremaMemoryTap, and carries reference parameters and a project name.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaMemoryTap;
import gov.nih.dgarrett.jecand.reference.RefParams;

public interface PeakPickDataTap extends IDataTap
{
    ExtremaMap getData(PeakPickSelect dataSelect);
    boolean putData(ExtremaMemoryTap map);
    void setRefParams(RefParams ref);
    RefParams getRefParams();
    void setProjectName(String projectName);
    String getProjectName();
}
