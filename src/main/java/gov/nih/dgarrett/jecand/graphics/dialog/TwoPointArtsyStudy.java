/*
 * Sets up a two-point derived study panel whose series sub-type chooser offers the ARTSY entry
 * alone. The shorter constructors pass a vertical axis, a null node and true for sosIsTopLevel to
 * the full constructor where these are not given, and that constructor then lays out the panel and
 * initializes its property nodes.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;

import java.awt.event.ItemListener;

import javax.swing.BoxLayout;

public class TwoPointArtsyStudy extends TwoPointDerivedStudy implements ItemListener, WithGroupNode {
	
	public TwoPointArtsyStudy() {
		this(BoxLayout.Y_AXIS, (NamedNode)null, true);
	}

	public TwoPointArtsyStudy(boolean sosIsTopLevel) {
		this(BoxLayout.Y_AXIS, (NamedNode)null, sosIsTopLevel);
	}

	public TwoPointArtsyStudy(int axis) {
		this(axis, (NamedNode)null, true);
	}

	public TwoPointArtsyStudy(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode, true);
	}

	public TwoPointArtsyStudy(int axis, NamedNode propertyNode, boolean sosIsTopLevel) {
		super(axis, propertyNode, sosIsTopLevel);
		twoDeltaTimes = false;
		// A one-entry chooser, ten wide, leaves ARTSY as the only sub-type, and this panel listens
		// for its item changes.
		seriesSubTypeChooser = new FixedWidthComboBox(10, new String[] {ExpSeriesStudyPanel.ARTSY});
		seriesSubTypeChooser.addItemListener(this);
		updateContainer();
		initPropertyPanelNodes();
	}

}
