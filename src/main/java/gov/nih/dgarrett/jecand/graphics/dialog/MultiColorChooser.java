package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MultiColorChooser establishes a series of JColorChooser that can be used to
 * set the colors of an element of a ColorListProperty.
 * 
 * @see ListProperty
 * @see ListElementPanel
 */
public class MultiColorChooser extends ListElementPanel
        implements ChangeListener
{
    /**
     * One label per color name, at the same index as the matching chooser.
     */
    protected JLabel[] chooserLabel = null;

    protected JColorChooser[] colorChooser = null;

    /**
     * Construct an empty MultiColorChooser
     */
    public MultiColorChooser()
    {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    /**
     * Construct an empty MultiColorChooser
     * 
     * @param axis
     *            establishes the orientation of the property panel (e.g.
     *            X_AXIS or Y_AXIS)
     */
    public MultiColorChooser(int axis)
    {
        this(axis, (NamedNode) null);
    }

    /**
     * Construct a MultiColorChooser from the contents of a propertyNode.
     * 
     * @param propertyNode
     *            contains properties to be shown in the table
     */
    public MultiColorChooser(NamedNode propertyNode)
    {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * Construct a MultiColorChooser from the contents of a propertyNode.
     * 
     * @param propertyNode
     *            contains properties to be shown in the table
     * @param axis
     *            establishes the orientation of the property panel (e.g.
     *            X_AXIS or Y_AXIS)
     */
    public MultiColorChooser(int axis, NamedNode propertyNode)
    {
        super(axis, propertyNode);
        boxSize = new Dimension(600, 16);

        updateContainer();
    }

    /**
     * Add components of the MultiColorChooser.
     * 
     * @see PropertyPanel
     */
    protected void addPropertyComponents()
    {
        // Nothing is added until updateContainer has built the label and chooser arrays.
        if (null == chooserLabel || null == colorChooser
                || null == propertyList) return;

        getTypeValueText();

        add(Box.createVerticalStrut(2));

        for (int i = 0; i < colorChooser.length; i++) {

            if (null == chooserLabel[i] || null == colorChooser[i]) continue;

            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);

            chooserLabel[i].setMinimumSize(titleSize);
            chooserLabel[i].setMaximumSize(titleSize);
            chooserLabel[i].setPreferredSize(titleSize);

            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(chooserLabel[i]);

            add(aBox);
            add(Box.createVerticalStrut(4));

            aBox = Box.createHorizontalBox();
            // Choosers sit at twice the label indent, under their label.
            aBox.add(Box.createHorizontalStrut(2 * indent));
            aBox.add(colorChooser[i]);

            add(aBox);
            add(Box.createVerticalStrut(8));
        }
    }

    /**
     * Update the GUI with contents from the propertyNode.
     */
    public void updateContainer()
    {

        // Without a color list, a valid element id and color names, the arrays are dropped and no
        // choosers are shown.
        if (null != propertyList && id >= 0
                && null != ((ColorListProperty) propertyList).getColorNames()) {

            ColorListProperty colorList = (ColorListProperty) propertyList;
            String[] colorNames = colorList.getColorNames();

            // Choosers are rebuilt only when the number of colors changes; reusing them keeps one
            // listener per chooser.
            if (null == chooserLabel || null == colorChooser
                    || chooserLabel.length != colorNames.length
                    || null == colorChooser[0]) {

                chooserLabel = new JLabel[colorNames.length];
                colorChooser = new JColorChooser[colorNames.length];

                for (int i = 0; i < colorNames.length; i++) {
                    chooserLabel[i] = new JLabel();
                    colorChooser[i] = new JColorChooser();
                    // An empty box replaces the chooser's preview panel.
                    colorChooser[i].setPreviewPanel(Box.createHorizontalBox());
                    ColorSelectionModel aModel = colorChooser[i]
                            .getSelectionModel();
                    aModel.addChangeListener(this);
                }
            }

            // Colors of list element id, keyed by color name; a name missing from the map gives a
            // null color.
            HashMap<String, Color> colorMap = colorList.getJListValue(id);

            for (int i = 0; i < colorNames.length; i++) {
                chooserLabel[i].setText(colorList.getHeaderText(i));
                colorChooser[i].setColor(colorMap.get(colorNames[i]));
            }

            // Setting the chooser colors above fires change events that mark the panel modified;
            // clearing the flag keeps a load from counting as an edit.
            setModified(false);
        } else {
            chooserLabel = null;
            colorChooser = null;
        }
    }

    /**
     * Save the MultiColorChooser to the propertyNode.
     * 
     * @see gov.nih.dgarrett.jecand.graphics.tree.PropertyTreeModel
     */
    public void saveProperties()
    {
        if (null == propertyList || null == colorChooser) return;

        ListModel aModel = propertyList.getJList()
                .getModel();

        // An id outside the list model leaves the element unchanged.
        if (null == aModel || id < 0 || id >= aModel.getSize()) {
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Color> colorMap = (HashMap<String, Color>) aModel
                .getElementAt(id);

        if (null == colorMap) return;

        String[] colorNames = ((ColorListProperty) propertyList)
                .getColorNames();

        for (int i = 0; i < colorNames.length; i++) {
            // The element's map is changed in place, so the list model sees the new colors without
            // replacing the element.
            colorMap.put(colorNames[i], colorChooser[i].getColor());
            propertyList.setModified(true);
        }

        // make sure that the list updates graphically
        propertyList.revalidate();
        propertyList.repaint();

        setModified(false);
    }

    /**
     * Set a flag to record any changes in state associated with a particular
     * event.
     * 
     * @param a_event
     *            The ChangeEvent associated with the colorChooser
     */
    public void stateChanged(ChangeEvent a_event)
    {
        a_event.getSource();
        // Any color change in any chooser marks the panel modified.
        setModified(true);
    }

    /**
     * Sets the ListProperty that is to be part of this ListElementPanel.
     * 
     * The value must be a ColorListProperty.
     * 
     * @param value
     *            the ListProperty that is to be displayed in the GUI
     */
    public void setPropertyList(ListProperty value)
    {
        // Null is ignored and leaves the current list in place.
        if (null == value) {
            return;
        }

        // Other methods cast propertyList to ColorListProperty, so any other list type is rejected
        // here.
        if (!(value instanceof ColorListProperty)) {
            throw new ClassCastException("propertyList is a "
                    + ObjectFactory.className(value)
                    + "  It should be a ColorListProperty");
        }

        super.setPropertyList(value);
    }

    /**
     * Gathers the text associated with the label for the chooser panel.
     * 
     * @return An array of Strings for the labels.
     */
    public String[] getChooserLabelText()
    {
        if (null == chooserLabel) {
            // No choosers built gives an empty array, never null.
            return new String[0];
        }

        String[] results = new String[chooserLabel.length];

        for (int i = 0; i < chooserLabel.length; i++) {
            results[i] = chooserLabel[i].getText();
        }

        return results;
    }
}
