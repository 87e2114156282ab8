/*
 * Builds and keeps a chemical-shift table from assigned peak picks. When a peak with a one-row
 * assignment is added, each axis assigned to an Atom is handled in turn. Its position is converted
 * to ppm through the project's RefParams plus an optional offset, unfolded into the atom's
 * expected range if needed, and merged into an AveragePeakShift in shiftTable. Removing a peak
 * takes its per-axis contributions back out, and an "assignment" property change removes the old
 * assignment's contributions before adding the new one. RefParams must be registered for every
 * project whose peaks arrive, and setShiftTable supplies the study used for atom lookups.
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

public class ShiftPeakListener extends AbstractPeakListener implements PropertyChangeListener, WithDebugLevel {
	
	// This class can be used to assign shifts by directly picking peaks.
	// Peaks assigned to the same atom are collected in an AveragePeakShift.
	
	protected ShiftTable  shiftTable = null;
	/**
	 * Per-element tolerance in ppm for matching a peak to the closest existing shift. addTable
	 * picks the entry by the first letter of the axis name, so an axis named "HN" uses 0.09.
	 */
	protected HashMap<String,Double> maxErrorMap = new HashMap<String,Double>(18);
	protected Study       study      = null;
	protected HashMap<String,RefParams>  refParamsMap = new HashMap<String,RefParams>(6);
	               // this maps projectNames to RefParams
	protected HashMap<String,Double>  offsetMap = new HashMap<String,Double>(18);
	// the offset in ppm, keyed by axisKey(projectName, axisName).
	protected ExpectedRangeTable  expectedRangeTable  = null;
	
	protected HashMap<String,Action> actionMap = new HashMap<String,Action>(6);
	               // contains the action to perform in response to the
	               //   peak.assignment property change, keyed by the projectName.
	
	public ShiftPeakListener() {
		super();
		initMaxError();
	}
	protected void initMaxError() {
		maxErrorMap.put("H",0.09);
		maxErrorMap.put("C",0.9);
		maxErrorMap.put("N",0.9);
	}
	
	/**
	 * Null until setShiftTable has been given a table.
	 */
	@Override
	protected DataServer getTargetDataServer() {
		if (null==shiftTable) {return null;}
		return this.shiftTable.getShifts();
	}
		
	/**
	 * Maps an axis name to its dimension index through the peak's project RefParams; returns -99
	 * for a null peak and throws RefParamsNotSetException when the project has no RefParams.
	 */
	protected int axisID(String axisName, PeakPick peakPick) {
		if (null==peakPick) {return -99;}
		
		String projectName = peakPick.getProjectName();
		RefParams refParams   = this.getRefParamsMap(projectName);
		if (null==refParams) {throw new RefParamsNotSetException(projectName);}
		
		return refParams.getAxis(axisName);
	}
	
	/**
	 * Returns null when there is no row, the axis value is not an Atom, or the axis index falls
	 * outside 0 to dimCount-1. Otherwise the ppm is the data-to-user conversion of the peak
	 * position on that axis plus the stored offset.
	 */
	protected AxisPeakPick newAxisPeakPick(String axisName, PeakPick peakPick, Row assignRow) {
		if (null==assignRow) { return null; }
		Object assignObj = assignRow.get(axisName);
		if (null!=assignObj && assignObj instanceof Atom) {
		    String projectName = peakPick.getProjectName();
			RefParams refParams   = this.getRefParamsMap(projectName);
			if (null==refParams) {throw new RefParamsNotSetException(projectName);}
			int axis = refParams.getAxis(axisName);
			if (axis<0 || axis >=refParams.getDimCount()) {return null;}
			AbstractConvert conv = refParams.getData2User(axis);
			IData1D position  = peakPick.getPosition();
			double offset ;
			// getOffsetMap returns NaN for a missing key, so the key is checked first and a
			// missing offset counts as 0 rather than turning the ppm into NaN.
			if (this.containsKeyOffsetMap(projectName,axisName)) {
				offset = this.getOffsetMap(projectName,axisName);
			} else {
				offset = 0;
			}
			double peakPPM= conv.convertValue(position.doubleValue(axis)) + offset;
			
			Atom atom = (Atom) assignObj;
			// The expected range is looked up by the range table's key for the atom, falling back
			// to the atom name when the table gives no key.
			String rangeKey = expectedRangeTable.getKey(atom);
			if (null==rangeKey) {rangeKey=atom.getName();}
			ShiftRange shiftRange = expectedRangeTable.getShiftRange(rangeKey);
			// A ppm outside the expected range is re-mapped by the axis's wrap conversion, given
			// the range centre and full width; with no range or no wrap conversion the ppm stays
			// as converted.
			if ( null!=shiftRange && ! shiftRange.isInRange(peakPPM)) {
				WrapConvert wrapConvert = peakPick.getWrapConvert(axis);
				if (null!=wrapConvert) {
					peakPPM = wrapConvert.convertValue(peakPPM,shiftRange.getCenter(), 2*shiftRange.getHalfWidth());
				}
			}
			
			return new AxisPeakPick(axis, peakPPM, peakPick);
		}
		
		return null;
	}
	
	/**
	 * Handles a peak entering the table. The listener is attached before any check, so even a peak
	 * without a usable assignment reports later assignment changes. Only assignments of exactly
	 * one row with a project name are used. When newAssignForPPM is true, the closest shift by ppm
	 * within the element tolerance is chosen, which can move the row to another atom; when false,
	 * the shift already held by the assigned atom is used.
	 */
	@Override
	protected void addTable(PeakPick peakPick, boolean newAssignForPPM) {
		if (this.debugLevel >= 30) {
			System.out.println();
			System.out.println("ShiftPeakListener.addTable(PeakPick)");
			if (null != peakPick) {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
				System.out.println("   assignment:    " + peakPick.getAssignment());
				System.out.println("   label:         " + peakPick.getLabel());
			}
		}
		if (null==peakPick) {return;}
		
		peakPick.addPropertyChangeListener(this);
		
		Table assign = peakPick.getAssignment();
		if (null==assign || 1 != assign.size()) {return;}
		if (null==peakPick.getProjectName()) {return;}
		
		Row assignRow = assign.getFirstRow();
		if (null==assignRow) {
			return;
		}
		
		String isNew = "Old-Shift";
		Object assignObj;
		Iterator iter = assignRow.columnNames().iterator();
		while (iter.hasNext()) {
			String axisName = (String) iter.next();
			assignObj = assignRow.get(axisName);
			// newAxisPeakPick already returns null for non-Atom values, so the check below only
			// guards the cast.
			AxisPeakPick axisPeakPick = newAxisPeakPick(axisName,peakPick, assignRow);
			if (null==axisPeakPick) {continue;}
			if ( null==assignObj  || ! (assignObj instanceof Atom)) {
				continue;
			}
			
			Atom   peakAtom = (Atom)assignObj;
			
			Atom   shiftAtom = null;
			Shift shift 
			= ( newAssignForPPM
					? shiftTable.closestShift(peakAtom,axisPeakPick.getUnwrappedPPM(), maxErrorMap.get(axisName.substring(0,1))) 
					: shiftTable.getShift(peakAtom.getId())
			);
			// An existing shift absorbs the axis pick, and when that shift belongs to a different
			// atom the assignment row is repointed to it.
			if (null!=shift) {				
				shiftAtom = study.getAtom( shift.getId() );
				if ( shiftAtom.getId() != peakAtom.getId() ) {
					assignRow.put(axisName, shiftAtom);
				}
				
				isNew = "Old";
				// The shift is taken out of the table before put and added back after it, so the
				// table never holds it while its averaged value changes.
				if (shift instanceof AveragePeakShift) {
					shiftTable.removeShift(shift);
					((AveragePeakShift)shift).put(axisPeakPick);
					shiftTable.addShift(shift);
				}
				continue;
			} else {
				
				// If the atom already has a shift here, a new atom is created in the same moiety
				// so the peak starts a separate shift. This happens only when matching by ppm,
				// with the atom's own shift outside the tolerance.
				Shift peakShift = shiftTable.getShift( peakAtom.getId() );
				if ( null==peakShift) {
					shiftAtom = peakAtom;
				} else {
					Moiety moiety = study.getMoiety(peakAtom);
					shiftAtom = moiety.createAtom(peakAtom) ;
					assignRow.put(axisName, shiftAtom);
				}
				isNew = "New";
				shift = new AveragePeakShift();
				shift.setId(shiftAtom.getId());
				((AveragePeakShift)shift).put(axisPeakPick);
				
				shiftTable.addShift(shift);
			}
		}
		
		// After all axes are handled, the project's registered Action, if any, is run with the
		// peak as source and the action's class name as command.
		String projectName = peakPick.getProjectName();
		Action updateShiftTable = actionMap.get(projectName);
		if (null != updateShiftTable) {
			String actionCommand = ObjectFactory.className(updateShiftTable);
			ActionEvent actionEvent = new ActionEvent( peakPick, ActionEvent.ACTION_PERFORMED, actionCommand);
			updateShiftTable.actionPerformed(actionEvent);
		}
	}
	
	/**
	 * Undoes addTable's contributions for one assignment row. For each Atom-valued axis, the
	 * peak's key for that axis is dropped from the atom's AveragePeakShift, and a shift left with
	 * no other peak is removed. Shifts that are not AveragePeakShift, or that lack the key, are
	 * left alone. Throws RefParamsNotSetException through axisID when the project has no
	 * RefParams.
	 */
	protected void removeAssignments(PeakPick peakPick, Row assignRow) {
		if (this.debugLevel >= 20) {
			System.out.println("ShiftPeakListener.removeAssignments(PeakPick,Row)");
			if (null != peakPick) {
				System.out.println("  projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:      " + peakPick.getID());
			}
			System.out.println("  assignRow:     " + assignRow);
		}
		if (null==peakPick  || null==assignRow) {return;}
		
		Object assignObj;
		Iterator iter = assignRow.columnNames().iterator();
		while (iter.hasNext()) {
			String axisName = (String) iter.next();
			int axis = axisID(axisName, peakPick);
			String key = AxisPeakPick.getKey(peakPick,axis);
			assignObj = assignRow.get(axisName);
			if ( null!=assignObj  && assignObj instanceof Atom) {
				// The shift is found through the atom now in the row, so a row repointed by
				// addTable leads to the shift the peak actually joined.
				Shift shift = shiftTable.getShift( ((Atom)assignObj).getId() );
				if (this.debugLevel  >= 20) {
					System.out.println("   axisName:     " + axisName);
					System.out.println("   key:          " + key);
					System.out.println("   atom:         " + study.atomName((Atom)assignObj));
					System.out.println("   shift is a:   " + ObjectFactory.className(shift));
					if ( null != shift && shift instanceof AveragePeakShift) {
						System.out.println("   Shift AtomId:  " + shift.getId());
						System.out.println("   # averageShift " + ((AveragePeakShift)shift).size());
						boolean hasKey = ((AveragePeakShift)shift).containsKey(key);
						System.out.println("   shift containsKey " + hasKey);
						if (! hasKey) {
							AveragePeakShift averageShift = (AveragePeakShift) shift;
							System.out.println("   All keys in averageShift");
							AxisPeakPick axisPP = null;
							for (String aKey : averageShift.keySet()) {
								axisPP = averageShift.get(aKey);
								System.out.println("      aKey:         " + aKey);
								System.out.println("      axisPP key:   " + axisPP.getKey());
								System.out.println("      axisPP axis:  " + axisPP.getAxis());
								System.out.println("      axisPP PPM:   " + axisPP.getUnwrappedPPM());
							}
						}
					}
				}
				if (null != shift  && shift instanceof AveragePeakShift && ((AveragePeakShift)shift).containsKey(key)) {
					AveragePeakShift averageShift = (AveragePeakShift) shift;
					// While other peaks remain in the average, only this key is dropped, with the
					// shift removed and re-added around the change as in addTable; otherwise the
					// whole shift is removed.
					if (averageShift.size() > 1) {
						if (this.debugLevel  >= 20) {
							System.out.println("   Remove Shift from table, Remove key from average, Add Shift to table");
						}
						shiftTable.removeShift(shift);
						averageShift.remove(key);
						shiftTable.addShift(shift);
						continue;
					}
					if (this.debugLevel  >= 20) {
						System.out.println("   Remove Shift from table.");
					}
					shiftTable.removeShift(shift);
				}
			}
		}
	}
	
	/**
	 * Detaches the listener before the assignment check, so a removed peak stops reporting
	 * changes; only one-row assignments have contributions to take out.
	 */
	@Override
	protected void removeTable(PeakPick peakPick) {
		if (null==peakPick) {return;}
		Table assign = peakPick.getAssignment();
		if (this.debugLevel  >= 20) {
			System.out.println("ShiftPeakListener.removeTable(PeakPick)");
			System.out.println("  projectName:   " + peakPick.getProjectName());
			System.out.println("   peak ID:      " + peakPick.getID());
			System.out.println("   assign:       " + assign);
		}
		
		peakPick.removePropertyChangeListener(this);
		
		if (null==assign || 1 != assign.size()) {return;}
		Row assignRow = assign.getFirstRow();
		
		removeAssignments(peakPick, assignRow);
	}
	
	
	/**
	 * Runs on an assignment change, given the previous assignment table. Its contributions are
	 * removed first, so a peak moved to another atom does not stay in the old atom's average. The
	 * listener is detached before addTable(peakPick), so that when addTable(PeakPick,boolean)
	 * attaches it again only one registration remains.
	 */
	protected void updateTable(PeakPick peakPick, Table oldAssign) {
		if (this.debugLevel  >= 20) {
			System.out.println();
			System.out.println("ShiftPeakListener.updateTable(PeakPick,Table)");
			if (null==peakPick) {
				System.out.println("   peakPick:      null");
			} else {
				System.out.println("   projectName:   " + peakPick.getProjectName());
				System.out.println("   peak ID:       " + peakPick.getID());
			}
		}
		if (null == peakPick) {return;}
		
		String projectName = peakPick.getProjectName();
		
		// Only a one-row previous assignment is undone, matching what addTable accepts.
		if (null != oldAssign && 1 == oldAssign.size()) {
			Row oldAssignRow = oldAssign.getFirstRow();
			if (null != oldAssignRow) {
				this.removeAssignments(peakPick,oldAssignRow);
			}
		}
		
		
		// remove & replace
		peakPick.removePropertyChangeListener(this);
		addTable(peakPick);
		
		if (this.debugLevel  >= 60) {
			System.out.println();
			System.out.println("ShiftPeakListener.updateTable(PeakPick,Table)");
			System.out.println("   After removeAssignments and addTable");
			shiftTable.printTable();
		}
		
	}
	
	
	/**
	 * Assignment changes from a PeakPick update the shift table. When the project has a data
	 * server whose autosaver has a get tap, that tap is marked modified; every other event is
	 * passed to the superclass.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName  = propEvent.getPropertyName();
		Object oldValue  = propEvent.getOldValue();
		
		if (this.debugLevel  >= 20) {
			System.out.println("ShiftPeakListener.propertyChange: propName " + propName);
			System.out.println("   this is a     " + ObjectFactory.className(this));
			System.out.println("   source is a   " + ObjectFactory.className(sourceObj));
			System.out.println("   oldValue is a " + ObjectFactory.className(oldValue));
		}
		
		// This is for new assignments.   It is not to adjust shifts
		if (   sourceObj instanceof PeakPick
				&& propName.equals("assignment")
		) {
			updateTable((PeakPick) sourceObj, (Table) oldValue);
			String projectName = ((PeakPick)sourceObj).getProjectName();
			if (dataServerMap.containsKey(projectName)) {
				DataServer dataServer = dataServerMap.get(projectName);
				// Any link in this chain may be null, and the tap is marked only when the whole
				// chain exists.
				IAutoSaver autoSaver  = null==dataServer ? null : dataServer.getAutoSaver();
				IDataTap dataTap      = null==autoSaver  ? null : autoSaver.getTapForGet();
				if (null != dataTap) {
					dataTap.setModified(true);
				}
			}
		} else {
			super.propertyChange(propEvent);
		}
	}
	
	/**
	 * Also takes the study from the table, so the table must be set before peaks arrive; passing
	 * null keeps the previous study.
	 */
	public void setShiftTable(ShiftTable value) {
		this.shiftTable = value;
		if (null!=shiftTable) {
			this.study = shiftTable.getStudy();
		}
	}
	public ShiftTable getShiftTable() {
		return this.shiftTable;
	}
	
	public void clearRefParamsMap() {
		refParamsMap.clear();
	}
	public void putRefParamsMap(String key,RefParams value) {
		if (null==key) {return;}
		refParamsMap.put(key, value);
	}
	public void removeRefParamsMap(String key) {
		if (null==key) {return;}
		refParamsMap.remove(key);
	}
	/**
	 * Returns null for a null or unknown project name; axisID and newAxisPeakPick turn that into
	 * RefParamsNotSetException.
	 */
	public RefParams getRefParamsMap(Object key) {
		if (null==key || ! refParamsMap.containsKey(key)) { return null;}
		return refParamsMap.get(key);
	}
	
	/**
	 * Builds the offset key: "proj@N" for project "proj" and axis "N", whichever name is non-null
	 * when the other is null, and null when both are null.
	 */
	public static String axisKey(String projectName, String axisName) {
		if (null==projectName && null==axisName) {return null;}
		String key = null;
		if (null==projectName || null==axisName) {
			key = null!=projectName ? projectName : axisName;
		} else {
			key = projectName +"@"+ axisName;
		}
		return key;
	}
	public void clearOffsetMap() {
		offsetMap.clear();
	}
	public boolean containsKeyOffsetMap(String key) {
		if (null==key) {return false;}
		return offsetMap.containsKey(key);
	}
	public boolean containsKeyOffsetMap(String projectName, String axisName) {
		String key = axisKey(projectName,axisName);
		return containsKeyOffsetMap(key);
	}
	public Iterator<String> offsetMapKeyIterator() {
		return offsetMap.keySet().iterator();
	}
	public void putOffsetMap(String projectName, String axisName, double value) {
		String key = axisKey(projectName,axisName);
		putOffsetMap(key,value);
	}
	/**
	 * Null keys are ignored, including the one axisKey gives for two null names.
	 */
	public void putOffsetMap(String key, double value) {
		if (null==key) {return;}
		offsetMap.put(key, new Double(value));
	}
	public void removeOffsetMap(String projectName, String axisName) {
		String key = axisKey(projectName,axisName);
		if (null==key) {return;}
		offsetMap.remove(key);
	}
	/**
	 * Returns NaN when the key is null or absent, so callers check containsKeyOffsetMap first, as
	 * newAxisPeakPick does.
	 */
	public double getOffsetMap(String key) {
		if (null==key || ! offsetMap.containsKey(key)) { return Double.NaN;}
		return (offsetMap.get(key)).doubleValue();
	}
	public double getOffsetMap(String projectName, String axisName) {
		String key = axisKey(projectName,axisName);
		return getOffsetMap(key);
	}
	
	public void clearActionMap() {
		actionMap.clear();
	}
	public void putActionMap(String key,Action value) {
		if (null==key) {return;}
		actionMap.put(key, value);
	}
	public void removeActionMap(String key) {
		if (null==key) {return;}
		actionMap.remove(key);
	}
	/**
	 * Returns null for a null or unregistered project name, in which case addTable runs no action.
	 */
	public Action getActionMap(Object key) {
		if (null==key || ! actionMap.containsKey(key)) { return null;}
		return actionMap.get(key);
	}
	
	
	/**
	 * Must be set before peaks arrive, because newAxisPeakPick consults it for every Atom-valued
	 * axis.
	 */
	public void setExpectedRangeTable(ExpectedRangeTable value) {
		this.expectedRangeTable = value;
	}
	public ExpectedRangeTable getExpectedRangeTable() {
		return this.expectedRangeTable;
	}
}
