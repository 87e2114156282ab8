/*
 * Renders combo box list cells so that any value implementing WithEnabled that reports itself
 * disabled is drawn in the disabled colour, while all other values use the enabled colour; both
 * colours can be changed through the setters.
 */
package gov.nih.dgarrett.jecand.graphics;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Displays a list for a JCombBox such that disabled items are rendered in grey.
 */
public class EnabledComboBoxRenderer extends BasicComboBoxRenderer implements
		ListCellRenderer<Object> {
	protected Color disabledForeground = Color.gray;
	protected Color enabledForeground = Color.black;

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Component renderer = super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
		// Only WithEnabled values can be greyed; any other value, including null, takes the
		// enabled branch.
		if (value instanceof WithEnabled && !((WithEnabled) value).isEnabled()) {
			if (isSelected) {
				// A disabled item still shows the selection highlight, so only its text colour
				// marks it as disabled.
				renderer.setBackground(list.getSelectionBackground());
			} else {
				renderer.setBackground(list.getBackground());
			}
			renderer.setForeground(disabledForeground);
		} else {
			renderer.setBackground(super.getBackground());
			// This replaces whatever foreground the base renderer chose, so selected enabled items
			// also use enabledForeground.
			renderer.setForeground(enabledForeground);
		}
		return renderer;
	}

	public void setEnabledForeground(Color value) {
		enabledForeground = value;
	}

	public Color getEnabledForeground() {
		return enabledForeground;
	}

	public void setDisabledForeground(Color value) {
		disabledForeground = value;
	}

	public Color getDisabledForeground() {
		return disabledForeground;
	}

}
