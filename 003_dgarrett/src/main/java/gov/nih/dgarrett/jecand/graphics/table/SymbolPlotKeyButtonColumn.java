/*
 * A table column whose cell is a ButtonPopup labelled with a SymbolPlot's name, taken from the
 * plot's key. A String key is used as the text directly. A Long key is looked up as a moiety in
 * the study or a residue in the segment, by the same 10000 split, once both have been set.
 * updateComponent applies that name to the button face, and updateMenuChoices applies it as the
 * action command of each popup menu button. Every plot shares one menu, keyed "all".
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.actions.MappedActionItemListener;
import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.plotXY.SymbolPlot;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/**
    * This class returns a <code>ButtonPopup</code> that mirrors a JMenrItem,
	 * or <code>JCheckBoxMenuItem</code>
	 * whithin the defaultMenuBar.
    * 
    *
    */
public class SymbolPlotKeyButtonColumn extends ButtonPopupColumnValue implements ColumnValue, Cloneable {
	protected Study study = null;
	protected Segment segment = null;

   /** All plots share the same menu key.
    *  
    **/
	protected String getKey(Object source) {
        return "all";
    }
    
	/** Update ButtonPopup Menu button with values from newMenuComp.
	 * 
	 **/
	protected void updateMenuChoices(JComponent newMenuComp, 
		JComponent defMenuComp, ButtonPopup buttonPopup,
		ColumnValue managedColumn, Object source) {
		if (null == newMenuComp || null == defMenuComp || null == source) return;
		if (!(source instanceof SymbolPlot)
			|| !(newMenuComp instanceof AbstractButton) 
			|| !(defMenuComp instanceof AbstractButton)) return;
		SymbolPlot symbolPlot = (SymbolPlot)source;
		Object key = symbolPlot.getKey();
		if (null == key || !((key instanceof Long) || key instanceof String )) return;
		// Only buttons whose default action is a MappedActionItemListener are configured; other
		// actions leave the button unchanged.
		Action action = ((AbstractButton)defMenuComp).getAction();
		if (null == action) return;
		AbstractButton button = ((AbstractButton)newMenuComp);
		if (action instanceof MappedActionItemListener) {
			MappedActionItemListener mappedAction = (MappedActionItemListener)action;
			// Each button gets its own clone of the default action rather than sharing that
			// instance.
			MappedActionItemListener newAction = (MappedActionItemListener)((MappedActionItemListener)action).clone();
			button.setAction(newAction);
            // Swing's setAction copies the action's name into the button text, so the default
            // item's text is set again after it.
            button.setText(((AbstractButton)defMenuComp).getText());
			// With a Long key but no study or segment set, the action command is left as it was.
			if (null != study && null != segment&& key instanceof Long) {
				long id = ((Long)key).longValue();
				// ids from 10000 up denote moieties, lower ids residues
				if (id >= 10000L) {
					Moiety moiety = study.getMoiety(id);
					if (null != moiety) {
						button.setActionCommand(study.moietyName(moiety));
					}
				} else {
					Residue residue = segment.get((int)id);
					if (null != residue) {
						button.setActionCommand(study.residueName(residue));
					}
				}
			} else if (key instanceof String) {
				button.setActionCommand((String)key);
            }
		}
	}

	public Object getValue(Object source) {
		// The cell value is the plot itself, so updateComponent receives the SymbolPlot; any other
		// source yields noValue.
		if (null == source || !(source instanceof SymbolPlot)) return noValue;

		return source;
	}

	protected void createDefaultButtonFace() {
    	super.createDefaultButtonFace();
    	// The true and false texts are cleared so that the label comes only from the base text set
    	// in updateComponent.
    	buttonFace.setTrueText(null);
    	buttonFace.setFalseText(null);
	}
    
    public void updateComponent(ButtonPopup buttonPopup, Object source) {
    	if (null == buttonPopup || null == source 
    		|| !(source instanceof SymbolPlot)) return;
		// The superclass update runs first, and the base text is then set over it. When no name
		// can be found, the base text is left as is.
		super.updateComponent(buttonPopup, source);
    	SymbolPlot symbolPlot = (SymbolPlot)source;
		Object key = symbolPlot.getKey();
		Residue residue = null;
		Moiety moiety = null;
		ButtonFace buttonface = buttonPopup.getButtonFace();
		if (null ==  study || null == segment || !(key instanceof Long)) {
            if (key instanceof String) {
                buttonface.setBaseText((String)key);
            }
        } else {
			long id = ((Long)key).longValue();
			if (id >= 10000L) {
				moiety = study.getMoiety(id);
				if (null != moiety) {
					buttonface.setBaseText(study.moietyName(moiety));
				}
			} else {
				residue = segment.get((int)id);
				if (null != residue) {
					buttonface.setBaseText(study.residueName(residue));
				}
			}
    	}
    }

   /** Set the segment used to name residue keys.
    * 
    **/
	public void setSegment(Segment value) {
		segment = value;
	}

	public Segment getSegment() {
		return segment;
	}

	public Study getStudy() {
		return study;
	}

	public void setStudy(Study value) {
		study = value;
	}
}
