package gov.nih.dgarrett.nmr.graphics.event;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/*     package:  gov.nih.dgarrett.nmr.graphics.event;

       File:     PeakLabelActionListener.java

       Purpose:  Catch events from peak label fields and update
 peak label when changed.
*/

public class PeakLabelActionListener implements ActionListener {
	
	/**
	 * Both fields must be set before any event has an effect.
	 */
	protected PeakPick peakPick=null;
	protected JTextField textField=null;
	
	public PeakLabelActionListener() {
		super();
	}
	
	public void actionPerformed(ActionEvent actionEvent)
	{
		if ( (null == actionEvent) || (null == peakPick ) )
			return;
		
		Object source= actionEvent.getSource();
		// Only events from the configured field count. This is an identity test, not equals.
		if ( ( null == source ) || (source != textField) )
			return;
		
		String textLabel=textField.getText();

		String peakLabel=peakPick.getLabel();
			
		// The label is written only when the text differs, with nulls handled. Two nulls, or equal
		// strings, leave the label alone.
		if ( ( null == peakLabel && null != textLabel ) ||
			 ( null != peakLabel && ! peakLabel.equals(textLabel) ))
			peakPick.setLabel(textLabel);
	}
		
	/**
	 * @param peakPick the peakPick to set
	 */
	public void setPeakPick(PeakPick peakPick) {
		this.peakPick = peakPick;
	}
	/**
	 * @return the peakPick
	 */
	public PeakPick getPeakPick() {
		return peakPick;
	}
	/**
	 * @param textField the textField to set
	 */
	public void setTextField(JTextField textField) {
		this.textField = textField;
	}
	/**
	 * @return the textField
	 */
	public JTextField getTextField() {
		return textField;
	}
}
