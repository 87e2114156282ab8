/*
 * Opens a modal color chooser for the entry selected in a ColorListProperty's list, and keeps this
 * action enabled only while that list has a selection. setColorList moves the selection listener
 * from the old list to the new one, and valueChanged updates the enabled state. actionPerformed
 * builds a MultiColorChooser with an index chooser above and a save panel below, then shows it in
 * a confirm dialog.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ChooseListPropertyPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ColorListProperty;
import gov.nih.dgarrett.jecand.graphics.dialog.MultiColorChooser;
import gov.nih.dgarrett.jecand.graphics.dialog.SaveTypedPropertyPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Edits the selected entry of a {@link ColorListProperty}
    in a {@link MultiColorChooser}.
*/
public class EditMultiColorChooser
    extends AbstractAction
    implements Action, ListSelectionListener
{
    /**
     * The list being edited. While it is null, actionPerformed does nothing.
     */
    protected ColorListProperty colorList = null;



    public EditMultiColorChooser ()
    {}


    public EditMultiColorChooser (String actionName)
    {
        super(actionName);
    }



    /** Show a {@link MultiColorChooser} dialog for the selected
        entry, and save its properties if OK is chosen.
    */
    public void actionPerformed (ActionEvent actionEvent)
    {
        if (null==colorList)
            return;
        // The selected index becomes the chooser's ID. With no selection JList returns -1, which
        // is passed on unchanged.
        int id = colorList.getJList().getSelectedIndex();
        MultiColorChooser chooser
            = new MultiColorChooser ();
        chooser.setID(id);
        chooser.setPropertyList(colorList);
  
        ChooseListPropertyPanel indexChooser
            = new ChooseListPropertyPanel (chooser);
        indexChooser.setLabelText(colorList.getLabelText() + " ID");
        indexChooser.setSeparator(new JSeparator(JSeparator.HORIZONTAL));
        chooser.setTopComponent(indexChooser);

        // The save panel is registered as a property change listener of the chooser, so it hears
        // the chooser's changes.
        SaveTypedPropertyPanel saver
            = new SaveTypedPropertyPanel (chooser);
        saver.setSeparator(new JSeparator(JSeparator.HORIZONTAL));
        chooser.addPropertyChangeListener(saver); 
        chooser.setBottomComponent(saver);
        
        // The dialog is parented to the root pane of the component that fired the event. For any
        // other source the parent stays null, and JOptionPane falls back to its default frame.
        JComponent stolenSource = null;
        JRootPane stolenRootPane = null;  
        Object source = actionEvent.getSource( );
        if (null==source || !(source instanceof JComponent))
            ; // just use the default
        else
        {
            stolenSource = (JComponent ) source;
            stolenRootPane = stolenSource.getRootPane( );
        }

        String title
            = new String ("MultiColorChooser: "+colorList.getLabelText());
        // showConfirmDialog blocks until the user answers or closes the dialog.
        int result = JOptionPane.showConfirmDialog
            (stolenRootPane, chooser, title, javax.swing.JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Only OK saves; closing the dialog or Cancel leaves the properties
        // unchanged.
        if     (    (JOptionPane.CLOSED_OPTION == result //  CANCEL_OPTION=2, CLOSED_OPTION=-1
                   )
            || (   (javax.swing.JOptionPane.CANCEL_OPTION == result)
                || (javax.swing.JOptionPane.YES_NO_CANCEL_OPTION == result)) )
            ;
        else // OK option
        {
            chooser.saveProperties();
        }
    }


    public void setColorList (gov.nih.dgarrett.jecand.graphics.dialog.ColorListProperty object)
    {
        // Detaching from the previous list first stops that list from still enabling or disabling
        // this action.
        if (null != colorList)
            colorList.getJList().removeListSelectionListener(this);
        this.colorList = object;
        if (null != colorList)
            colorList.getJList().addListSelectionListener(this);
    }


    public gov.nih.dgarrett.jecand.graphics.dialog.ColorListProperty getColorList ()
    {
         return colorList;
    }


    /** Listen to the colorList grouped with this {@link Action}
        for when a new element is selected.
        <p>
        Enable this {@link Action} if
        {@link JList#getSelectedValue()} returns not <b>null</b>.
    */
    public void valueChanged(ListSelectionEvent object)
    {
        // A null event or a null list disables the action.
        if (null == object || null==colorList)
        {
            setEnabled(false);
            return;
        }
        Object sourceObj = object.getSource();
        JList jList = colorList.getJList();
        // Events from any other list are ignored, and the enabled state is left as it is.
        if (sourceObj == jList)
        {
            Object value = jList.getSelectedValue();
            setEnabled (value != null);
        }
    }

}
