/*
 * Shows its text through a VTextIcon set as the label's icon, keeping the string in its own field
 * and reusing one icon across text changes.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import javax.swing.JLabel;

import oreilly.graphics.VTextIcon;

/** Simple extension of JLabel that reproduces example of VTextIcon 
 */
public class VLabel extends JLabel {
	protected VTextIcon textIcon = null;
	protected String vText = null;

	public VLabel( String value ) {
		super( value );

		setIconTextGap( 0 );
	}

	@Override
	public void setText( String value ) {
		// Null text is ignored, leaving the current text and icon as they are.
		if( null == value )
			return;
		
		// Clears JLabel's own text so that only the icon draws it.
		super.setText( "" );
		String oldValue = vText;
		vText = value;

		if( null == this.textIcon ) {
			this.textIcon = new VTextIcon( this, value, 1 );
		} else {
			this.textIcon.setLabel( value );
		}

		updateLabel();
		
		firePropertyChange("text", oldValue, value);
		// The value is never null here, so the layout is redone only when the text actually
		// changed.
		if (value == null || oldValue == null || !value.equals(oldValue)) {
		    revalidate();
		    repaint();
		}
	}
	
	protected void updateLabel() {
		setIcon( textIcon );		
	}
	
}
