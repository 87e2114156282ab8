/*
 * Presents a Long or String key as a popup button whose text and menu command are names. Long ids
 * from 10000 up are looked up as moieties in the study, and lower ids as residues in the segment.
 * Both updateMenuChoices and updateComponent use this same mapping, so a menu choice's command
 * matches the button's text. Study and segment must both be set before a Long key can produce a
 * name; String keys are used as they are.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.actions.MappedActionItemListener;
import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public class SymbolPlotKeyButtonColumn extends ButtonPopupColumnValue implements
		ColumnValue, Cloneable
{
	/**
	 * Study and segment are used only together: if either is null, a Long key sets no command or
	 * text and leaves what was there before.
	 */
	protected Study study = null;
	protected Segment segment = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue#getKey(
	 * java.lang.Object)
	 */
	@Override
	protected String getKey(Object source)
	{
		// Every source gets the same key.
		return "all";
	}

	/**
	 * Gives the new menu choice a copy of the default action and sets its
	 * command to the residue or moiety name of the key
	 * 
	 * @param newMenuComp
	 * @param defMenuComp
	 * @param buttonPopup
	 * @param columnValue
	 * @param source
	 */
	@Override
	protected void updateMenuChoices(JComponent newMenuComp,
			JComponent defMenuComp, ButtonPopup buttonPopup,
			ColumnValue columnValue, Object source)
	{
		if (   null == newMenuComp 
			|| null == defMenuComp 
			|| null == source
			|| !(newMenuComp instanceof AbstractButton) 
			|| !(defMenuComp instanceof AbstractButton))
			return;

		Object key = source;
		// The key is never null here because of the check above, so only Long and String keys get
		// past this point.
		if ( null != key && !(key instanceof Long || key instanceof String))
			return;

		AbstractButton defButton = (AbstractButton) defMenuComp;
		Action action = defButton.getAction();
		if(null == action)
		{
			return;
		}
		AbstractButton button = (AbstractButton) newMenuComp;
		// Only a MappedActionItemListener default is copied; any other action type leaves the new
		// choice untouched.
		if (action instanceof MappedActionItemListener )
		{
			MappedActionItemListener mappedAction = (MappedActionItemListener) action;
			// Cloning gives each menu choice its own action object instead of sharing the default
			// one.
			MappedActionItemListener newAction = (MappedActionItemListener) 
					((MappedActionItemListener)(action)).clone();
			button.setAction(newAction);
			// Setting an action on a Swing button takes the button text from the action, so the
			// default button's text is copied back.
			button.setText(defButton.getText());
			if( null != study && null != segment && key instanceof Long)
			{
				long id = (long) key;
				// ids from 10000 up are moieties, lower ones are residues
				if(id >= 10000L)
				{
					Moiety moiety = study.getMoiety(id);
					if(null != moiety)
					{
						button.setActionCommand(study.moietyName(moiety));
					}
				} else
				{
					// An id below 10000 is narrowed to int and passed to the segment; for example
					// 42L looks up segment.get(42), while 10005L would have gone to
					// study.getMoiety(10005).
					Residue residue = segment.get((int)id);
					if(null != residue)
					{
						button.setActionCommand(study.residueName(residue));
					}					
				}
			} else
				if( key instanceof String )
				{
					// A String key becomes the command as it is.
					button.setActionCommand((String) key);				
				}

		} else
			return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue#getValue(java.lang
	 * .Object)
	 */
	@Override
	public Object getValue(Object source)
	{
		// A null source becomes noValue, and any other source is returned unchanged.
		if(null == source)
		{
			return noValue;
		}
		return source;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue#createDefaultButtonFace
	 * ()
	 */
	@Override
	protected void createDefaultButtonFace()
	{
		super.createDefaultButtonFace();
		// After the superclass builds the face, its true and false texts are cleared.
		buttonFace.setTrueText(null);
		buttonFace.setFalseText(null);
	}

	/**
	 * Updates the button text to match the residue or moiety name of the key
	 * 
	 * @param buttonPopup
	 * @param source
	 */
	@Override
	public void updateComponent(ButtonPopup buttonPopup, Object source)
	{
		// A null dataModel stops the update, even though this override reads it only through the
		// superclass call.
		if (   null == buttonPopup 
			|| null == source 
			|| null == dataModel)
			return;

		// The superclass update runs first, so the base text set below is applied last.
		super.updateComponent(buttonPopup, source);
		
		Object key = source;
		Residue residue = null;
		Moiety moiety = null;
		ButtonFace buttonface = buttonPopup.getButtonFace();
		// If the key is neither a resolvable Long nor a String, the base text stays as the
		// superclass left it.
		if( null != study && null != segment && key instanceof Long)
		{
			long id = (long) key;
			if(id >= 10000L)
			{
				moiety = study.getMoiety(id);
				if(null != moiety)
				{
					buttonface.setBaseText(study.moietyName(moiety));
				}
			} else
			{
				residue = segment.get((int)id);
				if(null != residue)
				{
					buttonface.setBaseText(study.residueName(residue));
				}
			}
		} else
			if( key instanceof String )
			{
				buttonface.setBaseText((String) key);
			}

	}
	
	public void setSegment(Segment value)
	{
		segment = value;
	}
	
	public Segment getSegment()
	{
		return(segment);
	}
	
	public Study getStudy()
	{
		return study;
	}
	
	public void setStudy(Study value)
	{
		study = value;
	}
}
