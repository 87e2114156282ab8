/*
 * Presents a moiety or residue as a popup button in a table column, resolving it through a
 * backbone assignment map that links moiety IDs to residue IDs. The resIDColumn flag switches the
 * column between the residue side and the moiety side. getValue picks the cell object,
 * updateComponent sets the button text and color, and updateMenuChoices wires each popup item's
 * action and command according to the type of the default item's action. The map and study must be
 * set before buttons are updated or menus built; the setters keep the popup menu listener in step
 * with the map and flag in either call order.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.actions.MappedActionItemListener;
import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.SelectMoietyAction;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.MoietyButtonPopup;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.actions.UnassignBackboneResidue;
import gov.nih.dgarrett.nmr.graphics.actions.ManualAssignMoiety;
import gov.nih.dgarrett.nmr.graphics.actions.ManualAssignResidue;
import gov.nih.dgarrett.nmr.graphics.event.UpdateBackboneAssignMenu;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public class MoietyButtonInBAM extends MoietyButtonPopup implements ColumnValue, Cloneable {
	/**
	 * Links moiety IDs to residue IDs and supplies the segment ID and assignment confidence
	 * colors.
	 */
	protected BackboneAssignMap backboneAssignMap = null;
	protected boolean resIDColumn = false;
	/**
	 * While this is null, updateComponent leaves the button untouched.
	 */
	protected UpdateBackboneAssignMenu popupMenuListener = null;



	public MoietyButtonInBAM() {
		super();
	}

	/** Set the action and action command of a menu choice for the source object.
	 * 
	 * @param newMenuComp Swing control for the model
	 * @param defMenuComp Swing control for the actionListener
	 * @param buttonPopup owner of the button choices
	 * @param managedColumn the managed column
	 * @param source the source object
	 */
	@Override
	protected void updateMenuChoices(JComponent newMenuComp,
			JComponent defMenuComp, ButtonPopup buttonPopup,
			ColumnValue managedColumn, Object source) {
		// Do Nothing if not all components
		if((null == newMenuComp) || (null == defMenuComp)) return;
		// Do nothing if the default menu is not a button.
		if(!(defMenuComp instanceof AbstractButton)) return;
		// Extract the mapped action from the default menu button.
		Action action = ((AbstractButton)defMenuComp).getAction();
		// The type of the default item's action decides which branch below configures the new
		// item; other action types leave it unchanged.
		if(null == action) return;
		// Do nothing if the source data is not a Moiety
		if(null == source) return;
		if(!(newMenuComp instanceof AbstractButton)) return;
		if(!(source instanceof Moiety)) return;
		AbstractButton button = (AbstractButton)newMenuComp;
		

		// The study must be set here; the segment may come back null, which the branches below
		// tolerate.
		long segmentID = backboneAssignMap.getSegmentID();
		Segment segment = study.getSegment(segmentID);

		// Jump actions are cloned so each button carries its own command. In a resID column the
		// command is the residue name, or "A" plus the residue ID when the assigned residue is
		// missing from the segment, or "#" plus the moiety ID when unassigned. For example,
		// unassigned moiety 17 gives "#17", and a moiety assigned to residue 5 that is absent from
		// the segment gives "A5". In a moiety column a residue gives "NoJump".
		if(action instanceof MappedActionItemListener) {
			MappedActionItemListener newAction = (MappedActionItemListener)((MappedActionItemListener)action).clone();
			button.setAction(newAction);
			button.setText(((AbstractButton)defMenuComp).getText());
			
			Residue residue = null;
			Moiety moiety = (Moiety)source;
			String jumpCommand = null;
			if(resIDColumn) {
				if(source instanceof Residue) {
					jumpCommand = study.residueName((Residue)source);
				} else {
					if(backboneAssignMap.isMoietyIDAssigned(moiety.getId())) {
						int resID = backboneAssignMap.getResID(moiety.getId());
						if(null != segment) {
							residue = segment.get(resID);
						}
						if(null != residue) {
							jumpCommand = study.residueName(residue);
						} else {
							jumpCommand = "A"+Integer.toString(resID);
						}
					} else {
						// Not assigned, so jump by moiety ID.
						jumpCommand = "#"+Long.toString(moiety.getId());
					}
				}
			} else {
				if(source instanceof Residue) {
					jumpCommand = "NoJump";
				} else {
					jumpCommand = "#"+Long.toString(moiety.getId());
				}
			}
			if(null != jumpCommand) button.setActionCommand(jumpCommand);
		} else if(action instanceof ManualAssignResidue) {
			// The action is not cloned, so the map, study and segment are set on the shared
			// instance; study and segment are filled in only when the action has none.
			ManualAssignResidue assignAction = (ManualAssignResidue)action;
			assignAction.setBackboneAssignMap(backboneAssignMap);
			
			Study newStudy = assignAction.getStudy();
			if((null != study) && (null == newStudy)) {
				assignAction.setStudy(study);
				newStudy = study;
			}
			
			Segment newSegment = assignAction.getSegment();
			if((newSegment == null) && (null != segment)) {
				assignAction.setSegment(segment);
			}
			
			int resID = Integer.MIN_VALUE;
			Residue residue = null;
			Moiety moiety = (Moiety)source;
			long moietyID = moiety.getId();
			String actionCommand = null;
			// The command is the residue ID, taken from the residue itself or from the map, for
			// example "12"; an unassigned moiety gives "-".
			if(source instanceof Residue) {
				resID = ((Residue)source).getResID();
				actionCommand = String.valueOf(resID);
			} else {
				// Look up the resID in the assign map
				if(backboneAssignMap.isMoietyIDAssigned(moietyID)) {
					resID = backboneAssignMap.getResID(moietyID);
					actionCommand = String.valueOf(resID);
				} else {
					actionCommand = "-";
				}
			}
			
			button.setAction(assignAction);
			button.setText(((AbstractButton)defMenuComp).getText());
			button.setActionCommand(actionCommand);

		} else if(action instanceof ManualAssignMoiety) {
			// Shared like the residue action above, but its command is always the moiety ID, for
			// example "17".
			ManualAssignMoiety assignAction = (ManualAssignMoiety)action;
			assignAction.setBackboneAssignMap(backboneAssignMap);
			
			Study newStudy = assignAction.getStudy();
			if((null != study) && (null == newStudy)) {
				assignAction.setStudy(study);
				newStudy = study;
			}
			
			Segment newSegment = assignAction.getSegment();
			if((newSegment == null) && (null != segment)) {
				assignAction.setSegment(segment);
			}

			Moiety moiety = (Moiety)source;
			long moietyID = moiety.getId();
			String actionCommand = String.valueOf(moietyID);
			
			button.setAction(assignAction);
			button.setActionCommand(actionCommand);
			button.setText(((AbstractButton)defMenuComp).getText());
		} else if(action instanceof SelectMoietyAction) {
			// Cloned and given the source as its origin; the segment is taken from the study only
			// for a residue source, and no action command is set.
			SelectMoietyAction newAction = (SelectMoietyAction)((SelectMoietyAction)action).clone();
			button.setAction(newAction);
			button.setText(((AbstractButton)defMenuComp).getText());
			newAction.setOrigin((Moiety)source);
			
			Study newStudy = newAction.getStudy();
			if((null != study) && (null == newStudy)) {
				newAction.setStudy(study);
				newStudy = study;
			}
			
			Segment newSegment = newAction.getSegment();
			if((newSegment == null) && (null != newStudy) && (source instanceof Residue)) {
				newAction.setSegment(newStudy.getSegment((Residue)source));
			}
			
		} else if(action instanceof UnassignBackboneResidue) {
			// The shared action gets the column side and the map before its command is built.
			UnassignBackboneResidue unassignAction = (UnassignBackboneResidue)action;
			unassignAction.setResIDColumn(resIDColumn);
			unassignAction.setBackboneAssignMap(backboneAssignMap);
			button.setAction(unassignAction);
			
			int resID = Integer.MIN_VALUE;
			boolean buttonEnabled = false;
			Residue residue = null;
			Moiety moiety = (Moiety)source;
			long moietyID = moiety.getId();
			String actionCommand = null;
			
			// For a residue in a resID column, the moiety ID is replaced by the one the map
			// assigns to that residue; otherwise the moiety's own ID is kept and the residue ID
			// comes from the map.
			if(resIDColumn) {
				if(source instanceof Residue) {
					resID = ((Residue)source).getResID();
					buttonEnabled = backboneAssignMap.isResIDAssigned(resID);
					if(buttonEnabled) moietyID = backboneAssignMap.getMoietyID(resID);
				} else {
					if(backboneAssignMap.isMoietyIDAssigned(moietyID)) {
						resID = backboneAssignMap.getResID(moietyID);
						buttonEnabled = true;
					} else {
						buttonEnabled = false;
					}
				}
			} else {
				moietyID = ((Moiety)source).getId();
				if(backboneAssignMap.isMoietyIDAssigned(moietyID)) {
					resID = backboneAssignMap.getResID(moietyID);
					buttonEnabled = true;
				} else {
					buttonEnabled = false;
				}
			}
			
			// The command is the residue ID and moiety ID separated by a space, so residue 12 and
			// moiety 17 give "12 17"; an unassigned row gives " - - " and a disabled button.
			if(buttonEnabled) {
				actionCommand = String.valueOf(resID)+" "+String.valueOf(moietyID);
			} else {
				actionCommand = " - - ";
			}
			button.setActionCommand(actionCommand);
			button.setEnabled(buttonEnabled);
			button.setText(((AbstractButton)defMenuComp).getText());
		}
	}

	/** In a resID column a residue is returned as is, and a moiety
	 * gives its assigned residue, or noValue if not assigned.
	 * Otherwise a moiety that is not a residue is returned as is, else noValue.
	 * Anything that is not a moiety gives noValue.
	 * 
	 * @param source - The row object.
	 * @return what should be presented in the cell or noValue if no object.
	 */
	@Override
	public Object getValue(Object source) {
		if(null == source) return noValue;
		if(!(source instanceof Moiety)) return noValue;
				
		Object retValue = noValue;
		if(resIDColumn) {
			if(source instanceof Residue) {
				retValue = source;
			} else {
				long id = ((Moiety)source).getId();
				// A null lookup leaves noValue, so an unassigned moiety shows noValue.
				Residue residue = backboneAssignMap.getResidue(id);
				if(null != residue) retValue = residue;
			}
		} else {
			if(!(source instanceof Residue)) {
				retValue = source;
			}
		}
		return retValue;
	}

	@Override
	protected void createDefaultButtonFace() {
		// The parent builds the face first; its true and false texts are then cleared, leaving the
		// base text set in updateComponent.
		super.createDefaultButtonFace();
		buttonFace.setTrueText(null);
		buttonFace.setFalseText(null);
	}



	/** Set base text of the button and color it by assignment confidence.
	 * @param buttonPopup the popup button
	 * @param source the source object
	 */
	@Override
	public void updateComponent(ButtonPopup buttonPopup, Object source) {
		if((null == buttonPopup) || (null == source)) return;
		if(null != popupMenuListener) {
			if((source instanceof Moiety)) {
				super.updateComponent(buttonPopup, source);
				buttonPopup.addPopupMenuListener(popupMenuListener);
				
				Residue residue = null;
				Moiety moiety = (Moiety)source;
				ButtonFace buttonface = buttonPopup.getButtonFace();
				// The base text is the residue name in a resID column, or "*" when the moiety is
				// unassigned or its residue is not found. In a moiety column it is "*" for a
				// residue and "#" plus the ID for a moiety, for example "#17".
				if(resIDColumn) {
					if(source instanceof Residue) {
						residue = (Residue)source;
						buttonface.setBaseText(study.residueName(residue));
					} else {
						if(backboneAssignMap.isMoietyIDAssigned(moiety.getId())) {
							long segmentID = backboneAssignMap.getSegmentID();
							study.getSegment(segmentID);
							residue = backboneAssignMap.getResidue(moiety.getId());
							if(null != residue) {
								buttonface.setBaseText(study.residueName(residue));
							} else {
								buttonface.setBaseText("*");
							}
						} else {
							buttonface.setBaseText("*");
						}
					}
				} else {
					if(source instanceof Residue) {
						residue = (Residue)source;
						buttonface.setBaseText("*");
					} else {
						buttonface.setBaseText("#"+Long.toString(moiety.getId()));
						residue = backboneAssignMap.getResidue(moiety.getId());
					}
				}
				
				// The color is black unless a residue was resolved, then the map's confidence
				// color for that residue ID; in a moiety column this colors an assigned moiety by
				// its residue.
				Color assignColor = Color.BLACK;
				if(null != residue) {
					assignColor = backboneAssignMap.getAssignConfidence(residue.getResID());
				}
				buttonPopup.setForeground(assignColor);
			}
		}
	}

	@Override
	public void setStudy(Study value) {
		super.setStudy(value);
	}



	/**
	 * Pushes the map to an existing listener; setPopupMenuListener does the reverse, so either
	 * call order leaves the listener with the map. A null map is not pushed.
	 */
	public void setBackboneAssignMap(BackboneAssignMap value) {
		backboneAssignMap = value;
		if((null != backboneAssignMap) && (null != popupMenuListener)) {
			popupMenuListener.setBackboneAssignMap(backboneAssignMap);
		}
	}



	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}



	/**
	 * Keeps the listener's residue-button flag matching this column.
	 */
	public void setResIDColumn(boolean value) {
		resIDColumn = value;
		if(null != popupMenuListener) {
			popupMenuListener.setResIDButton(resIDColumn);
		}
	}



	public boolean isResIDColumn() {
		return resIDColumn;
	}



	/**
	 * Copies the current flag, and the map when it is set, into the new listener.
	 */
	public void setPopupMenuListener(UpdateBackboneAssignMenu value) {
		popupMenuListener = value;
		if(null != popupMenuListener) {
			popupMenuListener.setResIDButton(resIDColumn);
			if(null != backboneAssignMap) {
				popupMenuListener.setBackboneAssignMap(backboneAssignMap);
			}
		}
	}



	public UpdateBackboneAssignMenu getPopupMenuListener() {
		return popupMenuListener;
	}
}
