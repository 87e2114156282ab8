/*
 * Swing panel for picking one of three things, after which it hides its window: a residue by
 * number from a segment, a moiety by ID from a study, or a fresh placeholder moiety. Callers plug
 * in spinners and labels through setters, and each setter calls buildPanel after storing its
 * component. addPropertyComponents lays out one row for each spinner and label that has been
 * supplied. Spinner change events, and mouseExited after the user types into a spinner's field,
 * enable each Select button only when the number names an existing residue or moiety. The three
 * inner actions store the choice in selected, which callers read through getSelected and
 * isNewMoiety. setStudy (or setNewMoiety) must run before the new-moiety button can select
 * anything.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.graphics.AbstractMoietyEditor;
import gov.nih.dgarrett.nmr.graphics.MoietyChooserSpinner;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MoietyChooser extends PropertyPanel 
                           implements ChangeListener, MouseListener {

    protected JLabel             resSpinnerLabel      = null;
    protected MoietyChooserSpinner       resSpinner           = null;
    protected JButton            resSelectButton      = new JButton("Select");

    protected JLabel             moietySpinnerLabel   = null;
    protected MoietyChooserSpinner       moietySpinner        = null;
    protected JButton            moietySelectButton   = new JButton("Select");

    protected JLabel             newMoietyLabel       = new JLabel("New Moiety");
    protected JLabel             newMoietyIDLabel     = null;
    protected JButton            newMoietySelectButton= new JButton("Select");

    /**
     * Placeholder moiety offered by the third row; setStudy creates it on first call if none was
     * set, and isNewMoiety compares selected against it by reference.
     */
    protected Moiety             newMoiety             = null;
    /**
     * Result of the dialog: written by the three Select actions just before the window is hidden,
     * and left unchanged when a residue or moiety lookup finds nothing.
     */
    protected Moiety             selected             = null;
    protected Study              study                = null;
    protected Segment            segment              = null;

    public MoietyChooser() {

        // Row geometry used by addPropertyComponents: every row box is 350x24 and each label
        // 100x24.
        this.boxSize   = new Dimension(350, 24);
        this.labelSize = new Dimension(100, 24);
        this.titleSize = new Dimension(200, 24);

        // setAction copies the action's name into the button text, and these actions are built
        // without a name, so the text is set again afterwards.
        resSelectButton.setAction(new SelectedResidue());
        resSelectButton.setText("Select");

        moietySelectButton.setAction(new SelectedMoiety());
        moietySelectButton.setText("Select");

        newMoietySelectButton.setAction(new SelectedNewMoiety());
        newMoietySelectButton.setText("Select");

        // Builds only for an exact MoietyChooser; in a subclass this constructor runs before the
        // subclass's own field initializers, so building is left to the subclass.
        if (MoietyChooser.class == this.getClass()) {
            this.buildPanel();
        }
    }

    protected void addPropertyComponents() {

       // With no spinner and no ID label configured there is nothing to lay out, so no rows are
       // added.
       if ((null == resSpinner) && (null == moietySpinner)
           && (null == newMoietyIDLabel) ) {
           return;
       }

       // Spinners and the new-moiety ID label share one fixed size, 80 wide by the label height
       // (80x24 with the constructor's defaults).
       int spinnerWidth = 80;
       Dimension spinnerDim = new Dimension(spinnerWidth, this.labelSize.height);
       
       int rigidWidth = (this.labelSize.width + this.horizontalOffset + spinnerWidth) 
                                              + this.labelSize.width;

       // insert spinner and label pane iff both non-null
       if (null != resSpinner && null != resSpinnerLabel) {
           // Row layout, left to right: indent, label, gap, spinner, gap, Select button, then glue
           // that absorbs the leftover width of the fixed 350-wide box.
           Box aBox  = Box.createHorizontalBox();
           aBox.setMinimumSize(this.boxSize);
           aBox.setMaximumSize(this.boxSize);
           aBox.setPreferredSize(this.boxSize);

           aBox.add(Box.createHorizontalStrut(this.indent));

           resSpinnerLabel.setMinimumSize(this.labelSize);
           resSpinnerLabel.setMaximumSize(this.labelSize);
           resSpinnerLabel.setPreferredSize(this.labelSize);
           resSpinnerLabel.setHorizontalAlignment(SwingConstants.LEFT);
           aBox.add(resSpinnerLabel);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

           resSpinner.setMinimumSize(spinnerDim);
           resSpinner.setMaximumSize(spinnerDim);
           resSpinner.setPreferredSize(spinnerDim);
           aBox.add(resSpinner);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

           aBox.add(resSelectButton);
           aBox.add(Box.createHorizontalGlue());

           this.add(aBox);
           this.add(Box.createVerticalStrut(6));
       }

       // insert spinner and label pane iff both non-null
       if (null != moietySpinner && null != moietySpinnerLabel) {
           Box aBox  = Box.createHorizontalBox();
           aBox.setMinimumSize(this.boxSize);
           aBox.setMaximumSize(this.boxSize);
           aBox.setPreferredSize(this.boxSize);

           aBox.add(Box.createHorizontalStrut(this.indent));

           moietySpinnerLabel.setMinimumSize(this.labelSize);
           moietySpinnerLabel.setMaximumSize(this.labelSize);
           moietySpinnerLabel.setPreferredSize(this.labelSize);
           aBox.add(moietySpinnerLabel);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

           moietySpinner.setMinimumSize(spinnerDim);
           moietySpinner.setMaximumSize(spinnerDim);
           moietySpinner.setPreferredSize(spinnerDim);
           aBox.add(moietySpinner);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

           aBox.add(moietySelectButton);
           aBox.add(Box.createHorizontalGlue());

           this.add(aBox);
           this.add(Box.createVerticalStrut(6));
       }


       // insert label-id and select button
       if (null != newMoietyIDLabel && null != newMoietyLabel) {
           Box aBox  = Box.createHorizontalBox();
           aBox.setMinimumSize(this.boxSize);
           aBox.setMaximumSize(this.boxSize);
           aBox.setPreferredSize(this.boxSize);

           aBox.add(Box.createHorizontalStrut(this.indent));

           newMoietyLabel.setMinimumSize(this.labelSize);
           newMoietyLabel.setMaximumSize(this.labelSize);
           newMoietyLabel.setPreferredSize(this.labelSize);
           aBox.add(newMoietyLabel);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

           newMoietyIDLabel.setMinimumSize(spinnerDim);
           newMoietyIDLabel.setMaximumSize(spinnerDim);
           newMoietyIDLabel.setPreferredSize(spinnerDim);
           aBox.add(newMoietyIDLabel);

           aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
           aBox.add(newMoietySelectButton);
           aBox.add(Box.createHorizontalGlue());

           this.add(aBox);
           this.add(Box.createVerticalStrut(4));
       }

    }


    /**
     * updateContainer
     *
     * Resets the modified state of this panel.
     */
    public void updateContainer() {
       
        this.setModified(false);
    }

    /**
     * Enables the residue button only when the segment holds a residue at the spinner's number,
     * e.g. value 42 enables it iff segment.get(42) is non-null; with no spinner or segment the
     * button keeps its current state.
     */
    protected void updateResButtonEnabled() {

        if ((null != resSpinner) && (null != segment)) {

            int resID = ((Number) resSpinner.getValue()).intValue();
            boolean enabled = (null != segment.get(resID));
            resSelectButton.setEnabled(enabled);
        }
    }

    /**
     * Same rule for moieties: the button is enabled iff the study returns a moiety for the
     * spinner's ID; without a spinner or study nothing changes.
     */
    protected void updateMoietyButtonEnabled() {

        if ((null != moietySpinner) && (null != study)) {

            int moietyID = ((Number) moietySpinner.getValue()).intValue();
            boolean enabled = (null != study.getMoiety(moietyID));
            moietySelectButton.setEnabled(enabled);
        }
    }

    /**
     * Each layout setter calls buildPanel right after storing the component, so callers need no
     * separate rebuild step.
     */
    public void setResSpinnerLabel(JLabel value) {

        this.resSpinnerLabel = value;
        this.buildPanel();
    }
    public JLabel getResSpinnerLabel() {

        return this.resSpinnerLabel;
    }


    /**
     * Moves this chooser's change listener from the old spinner to the new one, so only the
     * current spinner drives stateChanged; passing null just removes it.
     */
    public void setResSpinner(MoietyChooserSpinner value) {

        if (null != resSpinner) {
            resSpinner.removeChangeListener(this);
        }

        this.resSpinner = value;

        if (null != resSpinner) {
            resSpinner.addChangeListener(this);
        }
        this.buildPanel();
    }
    public MoietyChooserSpinner getResSpinner() {

        return this.resSpinner;
    }


    public void setMoietySpinnerLabel(JLabel value) {

        this.moietySpinnerLabel = value;
        this.buildPanel();
    }
    public JLabel getMoietySpinnerLabel() {

        return this.moietySpinnerLabel;
    }


    public void setMoietySpinner(MoietyChooserSpinner value) {

        if (null != moietySpinner) {
            moietySpinner.removeChangeListener(this);
        }

        this.moietySpinner = value;

        if (null != moietySpinner) {
            moietySpinner.addChangeListener(this);
        }
        this.buildPanel();
    }
    public MoietyChooserSpinner getMoietySpinner() {

        return this.moietySpinner;
    }


    public String getNewMoietyLabelText() {

        return this.newMoietyLabel.getText();
    }
    /**
     * Changes only the text; the label object stays the one created with the field.
     */
    public void setNewMoietyLabelText(String value) {

        this.newMoietyLabel.setText(value);
    }



    public JLabel getNewMoietyIDLabel() { return this.newMoietyIDLabel; }
    public void setNewMoietyIDLabel(JLabel value) {

        this.newMoietyIDLabel = value;
        this.buildPanel();
    }


    public void setSelected(Moiety value) { this.selected = value; }
    public Moiety getSelected() { return this.selected; }

    /**
     * True only when the chosen object is the very placeholder instance and the study does not yet
     * contain it, meaning the caller still has to add it; this reads study, so a study must be set
     * once the placeholder is selected.
     */
    public boolean isNewMoiety() { 

       // don't select new moiety choice if button is not present
       if (null == this.newMoietySelectButton) {
           return false;
       }

       return ((null != selected) 
               && (this.newMoiety == this.selected) 
               && (!study.exists(newMoiety)));
    }
       
    public Moiety getNewMoiety() { return this.newMoiety; }
    public void setNewMoiety(Moiety value) { this.newMoiety = value; }


    /**
     * Creates the placeholder on the first call and gives it its own unique ID as its id; later
     * calls keep the existing placeholder, even when the study changes.
     */
    public void setStudy(Study value) { 

        this.study = value;
        if (null == newMoiety) {
            newMoiety = new Moiety();

            long uniqueID = newMoiety.getUniqueID();
            newMoiety.setId(uniqueID);
        }
    }
    public Study getStudy() { return this.study; }


    public void setSegment(Segment value) { this.segment = value; }
    public Segment getSegment() { return this.segment; }


    /**
     * stateChanged
     *
     * Updates the enabled state of the select buttons when a spinner
     * value changes.
     * @param e the change event
     */
    public void stateChanged(ChangeEvent e) {

        Object source = e.getSource();

        // Events are ignored until a segment and both spinners are present; the moiety button
        // update additionally needs a study.
        if ((null != source) 
        && (null != this.segment)
        && (null != resSpinner) 
        && (null != moietySpinner)) {

            if (source == resSpinner) {
                int resID = ((Number) resSpinner.getValue()).intValue();
                updateResButtonEnabled();
            }
            if (source == moietySpinner) {
                long moietyID = ((Number) moietySpinner.getValue()).longValue();
                updateMoietyButtonEnabled();
            }
        }
    }

    /**
     * mouseClicked
     * 
     * This procedure is not currently used.
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * mousePressed
     * 
     * This procedure is not currently used.
     * @param e the mouse event
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * mouseReleased
     * 
     * This procedure is not currently used.
     * @param e the mouse event
     */
    public void mouseReleased(MouseEvent e) {
    }
    /**
     * mouseEntered
     * 
     * When the mouse enters a formatted text field, select its
     * entire contents.
     *
     * @param e the mouse event
     */
    public void mouseEntered(MouseEvent e) {

        Object source = e.getSource();
        JFormattedTextField ftf = null;

        if ((null != source) && (source instanceof JFormattedTextField)) {
            ftf = (JFormattedTextField) source;
            // Selecting from 0 to the text length means the next keystroke replaces the whole
            // number instead of appending to it.
            ftf.setSelectionStart(0);
            ftf.setSelectionEnd(ftf.getText().length());
        }
    }
    /**
     * mouseExited
     * 
     * When the mouse leaves the text field of the residue or moiety
     * spinner, commit the edit and update the spinner value to reflect
     * the contents of the text field.
     *
     * @param e the mouse event
     */
    public void mouseExited(MouseEvent e) {

        Object source = e.getSource();

        if ((null != source) && (source instanceof JFormattedTextField)) {

            boolean resChanged = false;
            boolean moietyChanged = false;

            MoietyChooserSpinner spinner = null;

            AbstractMoietyEditor editor  = null;
            JFormattedTextField ftf = null;

            // Finds which spinner's editor field raised the event: the residue spinner is tested
            // first, then the moiety spinner.
            if (null != resSpinner) {
                editor = (AbstractMoietyEditor) resSpinner.getEditor();
            }
            if (null != editor) {
                ftf = editor.getTextField();
            }
            if ((null != ftf) && (ftf == source)) {
                spinner = resSpinner;
                resChanged = true;
            }
            else if (null != moietySpinner) {
                // Clears the residue field reference so that a non-matching residue field is never
                // committed against the moiety spinner.
                ftf = null;

                editor = (AbstractMoietyEditor) moietySpinner.getEditor();
                if (null != editor) {
                    ftf = editor.getTextField();
                }
                if ((null != ftf) && (ftf == source)) {
                    spinner = moietySpinner;
                    moietyChanged = true;
                }
            }

            // verify and update change in text field after edit
            if (null != spinner) {
                // A parse failure is swallowed; the field keeps its last valid value, which is
                // then compared with the spinner below.
                try {
                    ftf.commitEdit();
                }
                catch (ParseException exception) { }

                Object spinnerValue = spinner.getValue();
                Object ftfValue = ftf.getValue();

                // Only a real difference is pushed: if the text commits as 12 while the spinner
                // holds 10, the spinner becomes 12 and the matching Select button is re-evaluated;
                // equal or null values cause no update.
                if ((null != spinnerValue) && (null != ftfValue) 
                    && (!ftfValue.equals(spinnerValue))
                   ) {

                    spinner.setValue(ftfValue);

                    if (resChanged) {
                        // look up Residue in segment
                        Residue residue = (null == segment) ? null
                                : segment.get(((Number) ftfValue).intValue());
                        updateResButtonEnabled();
                    }
                    else if (moietyChanged) {
                        // look up Moiety in study
                        Moiety moiety = (null == study) ? null
                                : study.getMoiety(((Number) ftfValue).longValue());
                        updateMoietyButtonEnabled();
                    }
                }
            }
        }
    }

    /**
     * Reads the residue spinner's number and stores the matching residue as the selection if the
     * segment has one, then hides the window in either case; segment.get is called directly, so a
     * segment must be set.
     */
    protected class SelectedResidue extends AbstractAction {

        public SelectedResidue() {
        }

        public SelectedResidue(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent actionEvent) {

            Object source = actionEvent.getSource();

            if ((null != actionEvent) && (null != source)
               && (source == resSelectButton)) {

                int resID = ((Number) resSpinner.getValue()).intValue();
                Residue residue = segment.get(resID);
                if (null != residue) {
                    selected = residue;
                }

                // hide the enclosing window
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                // The window is only hidden, so the panel and its selected value stay readable
                // afterwards.
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }

    }

    /**
     * Same flow as SelectedResidue, but the spinner value is read as a long moiety ID and looked
     * up in the study.
     */
    protected class SelectedMoiety extends AbstractAction {

        public SelectedMoiety() {
        }

        public SelectedMoiety(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent actionEvent) {

            Object source = actionEvent.getSource();

            if ((null != actionEvent) && (null != source)
               && (source == moietySelectButton)) {

                long moietyID = ((Number) moietySpinner.getValue()).longValue();
                Moiety moiety = study.getMoiety(moietyID);
                if (null != moiety) {
                    selected = moiety;
                }

                // hide the enclosing window
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }

    }

    /**
     * Selects the placeholder itself; while no placeholder exists (before setStudy or
     * setNewMoiety) it does nothing and the window stays open.
     */
    protected class SelectedNewMoiety extends AbstractAction {

        public SelectedNewMoiety() {
        }

        public SelectedNewMoiety(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent actionEvent) {

            Object source = actionEvent.getSource();

            if ((null != actionEvent) && (null != source)
               && (null != newMoiety)
               && (source == newMoietySelectButton)) {

                selected = newMoiety;

                // hide the enclosing window
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }
    }

}
