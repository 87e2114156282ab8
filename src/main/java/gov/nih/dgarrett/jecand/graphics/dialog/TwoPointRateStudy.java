/*
 * A two-point derived study for rates: it turns off the second delta time and offers a sub-type
 * combo box with the RATE_T1, RATE_T2 and RATE_T1P entries. The study registers itself as that
 * box's item listener. The box is built before updateContainer and initPropertyPanelNodes are
 * called, so both calls see it.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;

import java.awt.event.ItemListener;

import javax.swing.BoxLayout;

public class TwoPointRateStudy extends TwoPointDerivedStudy implements ItemListener, WithGroupNode {
    
    public TwoPointRateStudy() {
        // Constructors that do not take sosIsTopLevel pass true.
        this( BoxLayout.Y_AXIS, (NamedNode)null, true);
    }
    public TwoPointRateStudy(boolean sosIsTopLevel) {
        this( BoxLayout.Y_AXIS, (NamedNode)null, sosIsTopLevel);
    }
    
    public TwoPointRateStudy(int dimension) {
        this( dimension, (NamedNode)null, true);
    }
    
    public TwoPointRateStudy(NamedNode pn) {
        this( BoxLayout.Y_AXIS, pn, true);
    }
    
    public TwoPointRateStudy(int dimension, NamedNode pn, boolean sosIsTopLevel) {
        super(dimension, pn, sosIsTopLevel);
        twoDeltaTimes = false;
        seriesSubTypeChooser = new FixedWidthComboBox(10,
        new String[] {
            ExpSeriesStudyPanel.RATE_T1,ExpSeriesStudyPanel.RATE_T2,ExpSeriesStudyPanel.RATE_T1P
        } );
        seriesSubTypeChooser.addItemListener(this);
        updateContainer();
        initPropertyPanelNodes();
    }
    
}
