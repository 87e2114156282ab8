/*
 * Keeps a shift table in step with the atom assignments of peak picks. When a peak is added, each
 * axis assigned to an atom has its position converted to ppm with the project's reference
 * parameters and offset, and is wrapped into the atom's expected range when needed. The peak then
 * either joins a matching averaged shift or starts a new one. Changes to a peak's "assignment"
 * property first take out the old row's contributions and then add the new ones. Before any peak
 * is handled, setShiftTable, setExpectedRangeTable and a RefParams entry for the peak's project
 * must be in place.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IAutoSaver;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.AbstractPeakListener;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;

public class ShiftPeakListener
	extends AbstractPeakListener
	implements PropertyChangeListener, WithDebugLevel
{

	/**
	 * Supplies shifts and, through setShiftTable, the study used to resolve atoms by id.
	 */
	protected ShiftTable shiftTable = null;
	/**
	 * Matching tolerance in ppm, keyed by the first letter of an axis name; for example, axis "H1"
	 * looks up "H" and gets 0.09.
	 */
	protected HashMap<String,Double> maxErrorMap = new HashMap<String,Double>(18);
	protected Study study = null;

	/**
	 * Keyed by project name; a missing entry makes axisID and newAxisPeakPick throw
	 * RefParamsNotSetException.
	 */
	protected HashMap<String,RefParams> refParamsMap = new HashMap<String,RefParams>(6);
	/**
	 * Keyed by axisKey(project, axis), for example "proj@H1"; the value is added to the converted
	 * ppm.
	 */
	protected HashMap<String,Double> offsetMap = new HashMap<String,Double>(18);
	protected ExpectedRangeTable expectedRangeTable = null;
	/**
	 * Keyed by project name; the action is fired at the end of addTable for that project.
	 */
	protected HashMap<String,Action> actionMap = new HashMap<String,Action>(6);

	public ShiftPeakListener() {
		initMaxError();
	}

	protected void initMaxError() {
		maxErrorMap.put("H", 0.09);
		maxErrorMap.put("C", 0.9);
		maxErrorMap.put("N", 0.9);
	}

	/**
	 * Null until a shift table is set.
	 */
	protected DataServer getTargetDataServer() {
		if (null == shiftTable) return null;
		return shiftTable.getShifts();
	}

	/**
	 * Returns -99 for a null peak; otherwise the axis index comes from the project's reference
	 * parameters.
	 */
	protected int axisID(String axisName,
	                     PeakPick peakPick
                                )
	{
		if (null == peakPick) return -99;

		String projectName = peakPick.getProjectName();
		RefParams refParams = getRefParamsMap(projectName);
		if (null == refParams) {
			throw new RefParamsNotSetException(projectName);
		}
		return refParams.getAxis(axisName);
	}

	/**
	 * Returns null when the row is null, the axis column holds no Atom, or the axis index falls
	 * outside the dimension count. For example, a converted position of 8.30 with an offset of
	 * 0.05 gives a ppm of 8.35.
	 */
	protected AxisPeakPick newAxisPeakPick(String axisName,
	                                         PeakPick peakPick,
	                                         Row assignRow
	                                        )
	{
	     if (null ==  assignRow) return null;

	     Object assignObj = assignRow.get(axisName);
	     if ((null == assignObj) || !(assignObj instanceof Atom)) {
								return null;
     		}

	     String projectName = peakPick.getProjectName();
		RefParams refParams = getRefParamsMap(projectName);
		if (null == refParams) {
			throw new RefParamsNotSetException(projectName);
		}
		int axis = refParams.getAxis(axisName);
		if (axis < 0 || axis >= refParams.getDimCount()) return null;
		AbstractConvert conv = refParams.getData2User(axis);
		IData1D position = peakPick.getPosition();
		double offset;
		// The offset defaults to 0 because getOffsetMap returns NaN for an absent key, which would
		// turn the ppm into NaN.
		if (containsKeyOffsetMap(projectName,axisName)) {
			offset = getOffsetMap(projectName, axisName);
		} else {
			offset = 0;
		}
		double peakPPM = conv.convertValue(position.doubleValue(axis))
		                 +offset;
		Atom atom = (Atom)assignObj;
		// When the table has no key for the atom, the atom's own name is used as the range key.
		String rangeKey = expectedRangeTable.getKey(atom);
		if (null == rangeKey) {
			rangeKey = atom.getName();
		}
		ShiftRange shiftRange = expectedRangeTable.getShiftRange(rangeKey);
		// Wrapping is tried only when a range exists, the ppm lies outside it, and the axis has a
		// wrap converter; the converter gets the range center and full width, which is twice the
		// half-width.
		if ((null != shiftRange) && !shiftRange.isInRange(peakPPM)) {
			WrapConvert wrapConvert = peakPick.getWrapConvert(axis);
			if (null != wrapConvert) {
				peakPPM = wrapConvert.convertValue(peakPPM, shiftRange.getCenter(),
				                                         2.0 * shiftRange.getHalfWidth()
				                                   );
			}
		}
		return new AxisPeakPick(axis, peakPPM, peakPick);
	}

	/**
	 * The listener is registered before any early return, so later assignment changes still arrive
	 * for peaks skipped here. Only a single-row assignment with a project name is processed.
	 */
	protected void addTable(PeakPick peakPick, boolean newAssignForPPM) {
      if (debugLevel >= 30) {
			System.out.println();
			System.out.println("ShiftPeakListener.addTable(PeakPick)");
			if (null != peakPick) {
				System.out.println("   projectName:   "+peakPick.getProjectName());
				System.out.println("   peak ID:       "+peakPick.getID());
				System.out.println(" MoietyID   AtomName(ID)   AxisName   peakPPM  Shift(id)");
			}
		}
		if (null == peakPick) return;
		peakPick.addPropertyChangeListener(this);
		Table assign = peakPick.getAssignment();
		if ((null == assign)  || (1 != assign.size())) return;
		if (null == peakPick.getProjectName()) return;

		Row assignRow = assign.getFirstRow();
		if (null == assignRow) return;
		String isNew = "Old-Shift";

		// Each column name is an axis name, and its value is the assigned object for that axis.
		Iterator iter = assignRow.columnNames().iterator();
		while (iter.hasNext()) {
			String axisName = (String)iter.next();
			Object assignObj = assignRow.get(axisName);

			AxisPeakPick axisPeakPick = newAxisPeakPick(axisName,peakPick,assignRow);
			if ((null != axisPeakPick) && (null != assignObj)
			     && (assignObj instanceof Atom)
			   ) {
				Atom peakAtom = (Atom)assignObj;
				Shift shift;
				Atom shiftAtom = null;
				Moiety moiety;
				// With newAssignForPPM, the closest shift within the element's tolerance is chosen
				// by unwrapped ppm; otherwise the shift is looked up by the atom id.
				if (newAssignForPPM) {
					Double obj = maxErrorMap.get(axisName.substring(0,1));
					double maxError = obj.doubleValue();
					shift = shiftTable.closestShift(peakAtom,
					                                axisPeakPick.getUnwrappedPPM(),
					                                maxError
					                               );
				} else {
					shift = shiftTable.getShift(peakAtom.getId());
				}
				if (null != shift) {
					//  The shiftTable contains the shift corresponding to the assigned
					//  atom in the peakPick for this axis.
					//  - Each entry in a shiftTable can be a simple Shift or can be
					//  an AveragePeakShift that is required to have unique keys.
					//  - If the shift is from the shiftTable then we'll use the reference
					//     to the shift atom, shiftAtom, to replace peakAtom in the
					//     assignRow.
					//  - An AveragePeakShift gets the current peak data added.
					shiftAtom = study.getAtom(shift.getId());
					// Ids are compared so the row ends up referring to the table's atom whenever
					// the matched shift belongs to a different atom.
					if (shiftAtom.getId() != peakAtom.getId()) {
						//  Replace
						assignRow.put(axisName, shiftAtom);
					}
					isNew = "Old";
					// The shift is removed before its peak data changes and added back afterwards,
					// so the table holds it with its updated average.
					if (shift instanceof AveragePeakShift) {
						shiftTable.removeShift(shift);
						((AveragePeakShift)shift).put(axisPeakPick);
						shiftTable.addShift(shift);
					}
				} else {
					//  No matching shift was found for this peak, but the atom may
					//  already have a shift in the shiftTable.
					shift = shiftTable.getShift(peakAtom.getId());
					if (null == shift) {
						// use peakAtom for addShift
						shiftAtom = peakAtom;
					} else {
						//  Create another replica of the atom in the current moiety.
						moiety = study.getMoiety(peakAtom);
						// The atom already has a shift that did not match this peak, so a new
						// replica atom carries the separate shift and takes its place in the row.
						shiftAtom = moiety.createAtom(peakAtom);
						assignRow.put(axisName, shiftAtom);
					}
                     isNew = "New";
                     // The new averaged shift takes the id of shiftAtom, whether that is the
                     // peak's own atom or the new replica.
                     shift = new AveragePeakShift();
                     shift.setId(shiftAtom.getId());
					((AveragePeakShift)shift).put(axisPeakPick);
					shiftTable.addShift(shift);
				}
			}
		}

		// After all axes are done, the project's action runs with the peak as the event source and
		// the action's class name as the command.
		String projectName = peakPick.getProjectName();
		Action updateShiftTable = actionMap.get(projectName);
		if (null != updateShiftTable) {
			String actionCommand = ObjectFactory.className(updateShiftTable);
			ActionEvent actionEvent = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, actionCommand);
			updateShiftTable.actionPerformed(actionEvent);
		}
	}

	/**
	 * For each axis, only an averaged shift that holds this peak's axis key is touched. If it
	 * averages more than one peak, the key is dropped and the shift is re-added; if this peak is
	 * its last, the whole shift leaves the table. For example, two peaks leave one, while one peak
	 * removes the shift.
	 */
	protected void removeAssignments(PeakPick peakPick,Row assignRow) {
      if (debugLevel >= 20) {
			System.out.println("ShiftPeakListener.removeAssignments(PeakPick,Row)");
			if (null != peakPick) {
				System.out.println("  projectName:   "+peakPick.getProjectName());
				System.out.println("   peak ID:      "+peakPick.getID());
			}
			System.out.println("  assignRow:     "+assignRow);
		}
		if ((null == peakPick) || (null == assignRow)) return;
		Iterator iter = assignRow.columnNames().iterator();
		while (iter.hasNext()) {
			String axisName = (String)iter.next();
			// Throws RefParamsNotSetException when the peak's project has no reference parameters.
			int axis = axisID(axisName, peakPick);
			String key = AxisPeakPick.getKey(peakPick, axis);
			Object assignObj = assignRow.get(axisName);
			if ((null != assignObj) && (assignObj instanceof Atom)) {
				Shift shift = shiftTable.getShift(((Atom)assignObj).getId());
				if (debugLevel >= 20) {
					System.out.println("   axisName:     "+axisName);
					System.out.println("   key:          "+key);
					System.out.println("   atom:         "+study.atomName((Atom)assignObj));
					if ((null != shift) && (shift instanceof AveragePeakShift)) {
						System.out.println("   # averageShift "+((AveragePeakShift)shift).size());
					}
				}
				if ((null != shift)
				     && (shift instanceof AveragePeakShift)
				     && ((AveragePeakShift)shift).containsKey(key)
				   ) {
					AveragePeakShift averageShift = (AveragePeakShift)shift;
					if (averageShift.size() > 1) {
					if (debugLevel >= 20) {
						System.out.println("   Remove Shift from table, Remove key from average, Add Shift to table");
					}
						shiftTable.removeShift(shift);
						averageShift.remove(key);
						shiftTable.addShift(shift);
					} else {
					if (debugLevel >= 20) {
						System.out.println("   Remove Shift from table.");
					}
						shiftTable.removeShift(shift);
					}
				}
			}
		}
	}

	/**
	 * The listener is removed before the size check, so even peaks whose assignment is skipped
	 * stop reporting changes.
	 */
	protected void removeTable(PeakPick peakPick) {
		if (null == peakPick) return;
		Table assign = peakPick.getAssignment();
      if (debugLevel >= 20) {
			System.out.println("ShiftPeakListener.removeTable(PeakPick)");
			System.out.println("  projectName:   "+peakPick.getProjectName());
			System.out.println("   peak ID:      "+peakPick.getID());
			System.out.println("   assign:       "+assign);
		}
		peakPick.removePropertyChangeListener(this);
		if ((null == assign) || (1 != assign.size())) return;
		removeAssignments(peakPick,assign.getFirstRow());
	}

	/**
	 * The old row's contributions are removed before the new assignment is added, so a peak never
	 * counts twice in an average.
	 */
	protected void updateTable(PeakPick peakPick, Table oldAssign){
      if (debugLevel >= 20) {
			System.out.println();
			System.out.println("ShiftPeakListener.updateTable(PeakPick,Table)");
			if (null == peakPick) {
				System.out.println("   peakPick:      null");
			} else {
				System.out.println("   projectName:   "+peakPick.getProjectName());
				System.out.println("   peak ID:       "+peakPick.getID());
			}
		}
		if (null == peakPick) return;
		peakPick.getProjectName();
		if ((null != oldAssign) && (1 == oldAssign.size())) {
			removeAssignments(peakPick,oldAssign.getFirstRow());
		}
		// Removing the listener here leaves a single registration once addTable registers it
		// again.
		peakPick.removePropertyChangeListener(this);
		addTable(peakPick);

		if (debugLevel >= 60) {
			System.out.println();
			System.out.println("ShiftPeakListener.updateTable(PeakPick,Table)");
			System.out.println("   After removeAssignments and addTable");
			shiftTable.printTable();
		}
	}

	/**
	 * Only "assignment" changes from a PeakPick are handled here, and the old value is taken to be
	 * the previous Table. All other events go to the superclass.
	 */
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		propEvent.getNewValue();
		if (debugLevel >= 20) {
			System.out.println("ShiftPeakListener.propertyChange: propName "+propName);
			System.out.println("   this is a     "+ObjectFactory.className(this));
			System.out.println("   source is a   "+ObjectFactory.className(sourceObj));
			System.out.println("   oldValue is a "+ObjectFactory.className(oldValue));
		}

		if ((sourceObj instanceof PeakPick) && (propName.equals("assignment"))) {
			updateTable((PeakPick)sourceObj,(Table)oldValue);
			IDataTap tapsForGet;
			String projectName = ((PeakPick)sourceObj).getProjectName();
			// After the table update, the project's autosave tap for reads is flagged as modified
			// when a data server, an autosaver and a tap all exist.
			if (dataServerMap.containsKey(projectName)) {
				DataServer dataServer = dataServerMap.get(projectName);
				IAutoSaver autoSaver = (null == dataServer)? null : dataServer.getAutoSaver();
				tapsForGet = (null == autoSaver)? null : autoSaver.getTapForGet();
				if (null != tapsForGet) {
					tapsForGet.setModified(true);
				}
			}
		} else {
			super.propertyChange(propEvent);
	}

	}

	/**
	 * A null table clears shiftTable but keeps the previous study.
	 */
	public void setShiftTable(ShiftTable value) {
		shiftTable = value;
		if (null != shiftTable) {
			study = shiftTable.getStudy();
		}
	}
	public ShiftTable getShiftTable() {
		return shiftTable;
	}

	public void clearRefParamsMap() {
		refParamsMap.clear();
	}
	public void putRefParamsMap(String key,
	                              RefParams value
	                             )
	{
		if (null == key) return;
		refParamsMap.put(key,value);
	}
	public void removeRefParamsMap(String key) {
		if (null == key) return;
		refParamsMap.remove(key);
	}
	/**
	 * Returns null for a null or unknown key.
	 */
	public RefParams getRefParamsMap(Object key) {
		if ((null != key) && refParamsMap.containsKey(key)) {
			return refParamsMap.get(key);
		}
		return null;
	}

	/**
	 * For example, ("p","H1") gives "p@H1", ("p",null) gives "p", (null,"H1") gives "H1", and two
	 * nulls give null.
	 */
	public static String axisKey(String projectName,String axisName) {
		if ((null == projectName) && (null == axisName)) return null;
		String key = null;
		if ((null != projectName) && (null != axisName)) {
			key = projectName+"@"+axisName;
		} else if (null != projectName) {
			key = projectName;
		} else {
			key = axisName;
		}
		return key;
	}

	public void clearOffsetMap() {
		offsetMap.clear();
	}
	public boolean containsKeyOffsetMap(String key) {
		if (null == key) return false;
		return offsetMap.containsKey(key);
	}
	public boolean containsKeyOffsetMap(String projectName,
	                                         String axisName
	                                        )
	{
		String key = axisKey(projectName,axisName);
		return containsKeyOffsetMap(key);
	}
	public Iterator<String> offsetMapKeyIterator() {
		return offsetMap.keySet().iterator();
	}
	public void putOffsetMap(String projectName,String axisName,double value) {
		String key = axisKey(projectName,axisName);
		putOffsetMap(key,value);
	}
	/**
	 * A null key is ignored, so nothing is stored.
	 */
	public void putOffsetMap(String key,double value) {
		if (null == key) return;
		offsetMap.put(key,new Double(value));
	}
	public void removeOffsetMap(String projectName,String axisName) {
		String key = axisKey(projectName,axisName);
		if (null == key) return;
		offsetMap.remove(key);
	}
	/**
	 * Returns NaN for a missing key, so callers check containsKeyOffsetMap first.
	 */
	public double getOffsetMap(String key) {
		if ((null != key) && offsetMap.containsKey(key)) {
			return offsetMap.get(key).doubleValue();
		}
		return Double.NaN;
	}
	public double getOffsetMap(String projectName,String axisName) {
		String key = axisKey(projectName,axisName);
		return getOffsetMap(key);
	}

	public void clearActionMap() {
		actionMap.clear();
	}
	public void putActionMap(String key,Action value) {
		if (null == key) return;
		actionMap.put(key,value);
	}
	public void removeActionMap(String key) {
		if (null == key) return;
		actionMap.remove(key);
	}
	/**
	 * Returns null for a null or unknown key.
	 */
	public Action getActionMap(Object key) {
		if ((null != key) && actionMap.containsKey(key)) {
			return actionMap.get(key);
		}
		return null;
	}

	/**
	 * Must be set before any peak is added, since newAxisPeakPick uses it without a null check.
	 */
	public void setExpectedRangeTable(ExpectedRangeTable value) {
		expectedRangeTable = value;
	}
	public ExpectedRangeTable getExpectedRangeTable() {
		return expectedRangeTable;
	}

}
