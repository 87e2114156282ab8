/*
 * Read-only summary of a molecule. The inherited name, type and residue-count components are
 * arranged in one row that reads "<name> is a <type> with <count> Residues". The sequence is shown
 * below in a non-editable text area, and a separator closes the panel. The fields and sizes come
 * from MoleculePanel; this class sets only a 535-pixel row width and its own layout.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class MoleculeDisplayPanel extends MoleculePanel
{

    /**
     * Creates a new instance of MoleculeDisplayPanel
     */
    public MoleculeDisplayPanel( )
    { this(BoxLayout.Y_AXIS, null); }

    public MoleculeDisplayPanel( int myAxis )
    { this(myAxis, null); }
    
    public MoleculeDisplayPanel( NamedNode myNode )
    { this(BoxLayout.Y_AXIS, myNode); }
    
    public MoleculeDisplayPanel( int myAxis, NamedNode myNode )
    { 
        super(myAxis, myNode);
        boxSize = new Dimension(535,16);
        // Editing is turned off so the sequence can be shown but not changed.
        sequenceTextArea.setEditable(false);
        
        updateContainer();
    }
    
    protected void addPropertyComponents()
    {
        // Returns early if the inherited components are not yet created, which leaves the panel
        // empty.
        if ( null == nameValue || null == typeValue || null == resCountValue 
                || null == sequenceTextArea ) 
            return;
        
        Box aBox = Box.createHorizontalBox();

        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        aBox.add(nameValue);
        aBox.add(Box.createHorizontalStrut(6));
        
        JLabel aLabel = new JLabel("is a");
        aBox.add(aLabel);
        
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(typeValue);
        
        aBox.add(Box.createHorizontalStrut(6));
        aLabel = new JLabel("with");
        aBox.add(aLabel);
        
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(resCountValue);
        
        aBox.add(Box.createHorizontalStrut(4));
        aLabel = new JLabel("Residues");
        aBox.add(aLabel);
        
        add(aBox);
        
        add(Box.createVerticalStrut(2)); 
        aBox = Box.createHorizontalBox();
        // The sequence row is sequenceLines rows of boxSize height; five lines of 16 pixels would
        // give 80.
        Dimension sequenceSize = new Dimension(boxSize.width, sequenceLines*boxSize.height);

        aBox.setMinimumSize(sequenceSize);
        aBox.setMaximumSize(sequenceSize);
        aBox.setPreferredSize(sequenceSize);
        
        aLabel = new JLabel("Sequence");

        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);

        aBox.add(aLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(sequenceTextArea);

        add(aBox);

        add(Box.createVerticalStrut(6));
        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        
        sep.setMinimumSize(new Dimension(0,6));
        sep.setPreferredSize(new Dimension(0,6));
        // A zero minimum width and a 32767 maximum let the separator stretch to the panel's width
        // while staying 6 pixels tall.
        sep.setMaximumSize(new Dimension(32767,6));
        add(sep);
        
        add(Box.createVerticalStrut(12));
    }

    

}
