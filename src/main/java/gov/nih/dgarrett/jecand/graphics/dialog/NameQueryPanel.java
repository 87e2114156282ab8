package gov.nih.dgarrett.jecand.graphics.dialog;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Extends NamePanel to present a name query.
 */
public class NameQueryPanel extends NamePanel
{

    /**
     * Creates an empty NameQueryPanel
     */
    public NameQueryPanel()
    {
        this((String) null);
    }

    /**
     * Construct the NameQueryPanel
     * 
     * @param name
     *            the name to be displayed
     */
    public NameQueryPanel(String name)
    {
        super(name);
        // The label is created only after the superclass constructor, so builds run before this
        // line added no components.
        nameLabel = new JLabel("Name");

        // Rebuilds now that both labels exist.
        buildPanel();
    }

    /**
     * Builds the graphical representation for the panel.
     * 
     * @see gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel#buildPanel()
     */
    public void buildPanel()
    {
        // Clearing first lets the panel be rebuilt repeatedly without adding components twice.
        removeAll();

        // nothing is added until both labels exist
        if (null == titleLabel || null == nameLabel) return;

        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        add(titleLabel);
        add(Box.createVerticalStrut(32));

        addPropertyComponents();
    }
}
