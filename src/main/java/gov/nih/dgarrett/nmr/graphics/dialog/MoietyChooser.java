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

public class MoietyChooser extends PropertyPanel implements ChangeListener, MouseListener {
    
    protected JLabel resSpinnerLabel = null;

    protected MoietyChooserSpinner resSpinner = null;

    protected JButton resSelectButton = new JButton("Select");

    protected JLabel moietySpinnerLabel = null;

    protected MoietyChooserSpinner moietySpinner = null;

    protected JButton moietySelectButton = new JButton("Select");

    protected JLabel newMoietyLabel = new JLabel("New Moiety");

    protected JLabel newMoietyIDLabel = null;

    protected JButton newMoietySelectButton = new JButton("Select");

    protected Moiety newMoiety = null;

    protected Moiety selected = null;

    protected Study study = null;

    protected Segment segment = null;

    public MoietyChooser() {
        boxSize = new Dimension(350, 24);
        labelSize = new Dimension(100, 24);
        titleSize = new Dimension(200, 24);
        
        // setAction() copies the action's name into the button text, and these actions are
        // unnamed, so the text is set again on the next line to keep "Select".
        resSelectButton.setAction(new SelectedResidue());
        resSelectButton.setText("Select");

        moietySelectButton.setAction(new SelectedMoiety());
        moietySelectButton.setText("Select");
        
        newMoietySelectButton.setAction(new SelectedNewMoiety());
        newMoietySelectButton.setText("Select");
        
        // Only the exact class builds here. A subclass's own field initializers have not run yet
        // during this constructor, so a subclass must call buildPanel() itself once its fields are
        // set.
        if (MoietyChooser.class == this.getClass()) buildPanel();
    }

    @Override
    protected void addPropertyComponents() {
        // If all panel components are null, return without doing anything.
        if (null == resSpinner && null == moietySpinner && null == newMoietyIDLabel) return;
        int rigidWidth = -1;
        int spinnerWidth = 80;
        // Spinners and the ID label are 80 wide and take their height from labelSize, 24 in this
        // class.
        Dimension spinnerDim = new Dimension(spinnerWidth, labelSize.height);
        rigidWidth = (2 * labelSize.width) + horizontalOffset + spinnerWidth;
        Dimension rigidDim = new Dimension(rigidWidth, labelSize.height);

        if (null != resSpinner && null != resSpinnerLabel) {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(this.boxSize);
            aBox.setMaximumSize(this.boxSize);
            aBox.setPreferredSize(this.boxSize);
            aBox.add(Box.createHorizontalStrut(indent));
            resSpinnerLabel.setMinimumSize(this.labelSize);
            resSpinnerLabel.setMaximumSize(this.labelSize);
            resSpinnerLabel.setPreferredSize(this.labelSize);
            resSpinnerLabel.setHorizontalAlignment(SwingConstants.LEFT);
            aBox.add(resSpinnerLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            resSpinner.setMinimumSize(spinnerDim);
            resSpinner.setMaximumSize(spinnerDim);
            resSpinner.setPreferredSize(spinnerDim);
            aBox.add(resSpinner);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            aBox.add(resSelectButton);
            aBox.add(Box.createHorizontalGlue());
            this.add(aBox);
            this.add(Box.createVerticalStrut(6));
        }
        
        if (null != moietySpinner && null != moietySpinnerLabel) {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(this.boxSize);
            aBox.setMaximumSize(this.boxSize);
            aBox.setPreferredSize(this.boxSize);
            aBox.add(Box.createHorizontalStrut(indent));
            moietySpinnerLabel.setMinimumSize(this.labelSize);
            moietySpinnerLabel.setMaximumSize(this.labelSize);
            moietySpinnerLabel.setPreferredSize(this.labelSize);
            aBox.add(moietySpinnerLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            moietySpinner.setMinimumSize(spinnerDim);
            moietySpinner.setMaximumSize(spinnerDim);
            moietySpinner.setPreferredSize(spinnerDim);
            aBox.add(moietySpinner);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            aBox.add(moietySelectButton);
            aBox.add(Box.createHorizontalGlue());
            this.add(aBox);
            this.add(Box.createVerticalStrut(6));
        }
        
        // newMoietyLabel is created at construction, so this row depends in practice on
        // newMoietyIDLabel being set.
        if (null != newMoietyIDLabel && null != newMoietyLabel) {
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(this.boxSize);
            aBox.setMaximumSize(this.boxSize);
            aBox.setPreferredSize(this.boxSize);
            aBox.add(Box.createHorizontalStrut(indent));
            newMoietyLabel.setMinimumSize(this.labelSize);
            newMoietyLabel.setMaximumSize(this.labelSize);
            newMoietyLabel.setPreferredSize(this.labelSize);
            aBox.add(newMoietyLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            newMoietyIDLabel.setMinimumSize(spinnerDim);
            newMoietyIDLabel.setMaximumSize(spinnerDim);
            newMoietyIDLabel.setPreferredSize(spinnerDim);
            aBox.add(newMoietyIDLabel);
            aBox.add(Box.createHorizontalStrut(horizontalOffset));
            aBox.add(newMoietySelectButton);
            aBox.add(Box.createHorizontalGlue());
            this.add(aBox);
            this.add(Box.createVerticalStrut(4));
        }
        
    }

    @Override
    public void updateContainer() {
        // Only the modified flag is cleared. The selection is kept in this panel and read through
        // getSelected().
        this.setModified(false);
    }
    
    protected void updateResButtonEnabled() {
        if (null == resSpinner || null == segment) return;
        // The spinner value must be a Number. The select button is enabled only when the segment
        // holds a residue with this ID.
        int resID = ((Number) resSpinner.getValue()).intValue();
        boolean enabled = (null != this.segment.get(resID));
        resSelectButton.setEnabled(enabled);
    }
    
    protected void updateMoietyButtonEnabled() {
        // The button is left unchanged while no spinner or study is set.
        if (null == moietySpinner || null == study) return;
        int moietyID = ((Number) moietySpinner.getValue()).intValue();
        boolean enabled = (null != this.study.getMoiety(moietyID));
        moietySelectButton.setEnabled(enabled);
    }

    /**
     * Returns the resSpinnerLabel.
     * 
     * @return the resSpinnerLabel.
     * 
     */
    public JLabel getResSpinnerLabel() {
        return resSpinnerLabel;
    }

    /**
     * Sets the resSpinnerLabel.
     * 
     * @param resSpinnerLabel
     *            the new value of resSpinnerLabel.
     * 
     */
    public void setResSpinnerLabel(JLabel resSpinnerLabel) {
        this.resSpinnerLabel = resSpinnerLabel;
        this.buildPanel();
    }

    /**
     * Returns the resSpinner.
     * 
     * @return the resSpinner.
     * 
     */
    public MoietyChooserSpinner getResSpinner() {
        return resSpinner;
    }

    /**
     * Sets the resSpinner.
     * 
     * @param resSpinner
     *            the new value of resSpinner.
     * 
     */
    public void setResSpinner(MoietyChooserSpinner resSpinner) {
        // The listener is detached from the old spinner so it stops notifying this panel after
        // being replaced.
        if (null != this.resSpinner){
            this.resSpinner.removeChangeListener(this);
        }
        this.resSpinner = resSpinner;
        if (null != this.resSpinner){
            this.resSpinner.addChangeListener(this);
        }
        
        // Every setter for a row component rebuilds the whole panel so the new component takes its
        // place in the layout.
        this.buildPanel();
    }

    /** Returns the moietySpinnerLabel.
     *
     *  @return the moietySpinnerLabel.
     *
     */
    public JLabel getMoietySpinnerLabel() {
        return moietySpinnerLabel;
    }

    /** Sets the moietySpinnerLabel.
     *
     *  @param moietySpinnerLabel the new value of moietySpinnerLabel.
     *
     */
    public void setMoietySpinnerLabel(JLabel moietySpinnerLabel) {
        this.moietySpinnerLabel = moietySpinnerLabel;
        this.buildPanel();
    }

    /** Returns the moietySpinner.
     *
     *  @return the moietySpinner.
     *
     */
    public MoietyChooserSpinner getMoietySpinner() {
        return moietySpinner;
    }

    /** Sets the moietySpinner.
     *
     *  @param moietySpinner the new value of moietySpinner.
     *
     */
    public void setMoietySpinner(MoietyChooserSpinner moietySpinner) {
        if (null != this.moietySpinner){
            this.moietySpinner.removeChangeListener(this);
        }
        this.moietySpinner = moietySpinner;
        if (null != this.moietySpinner){
            this.moietySpinner.addChangeListener(this);
        }
        this.buildPanel();
    }

    /** Returns the newMoietyLabel text.
     *
     *  @return the newMoietyLabel text.
     *
     */
    public String getNewMoietyLabelText() {
        return newMoietyLabel.getText();
    }

    /** Sets the newMoietyLabel text.
     *
     *  @param newMoietyLabelText the new text value of newMoietyLabel.
     *
     */
    public void setNewMoietyLabelText(String newMoietyLabelText) {
        // The label is already in the panel, so changing its text needs no rebuild.
        this.newMoietyLabel.setText(newMoietyLabelText);
    }

    /** Returns the newMoietyIDLabel.
     *
     *  @return the newMoietyIDLabel.
     *
     */
    public JLabel getNewMoietyIDLabel() {
        return newMoietyIDLabel;
    }

    /** Sets the newMoietyIDLabel.
     *
     *  @param newMoietyIDLabel the new value of newMoietyIDLabel.
     *
     */
    public void setNewMoietyIDLabel(JLabel newMoietyIDLabel) {
        this.newMoietyIDLabel = newMoietyIDLabel;
        this.buildPanel();
    }

    /** Sets the selected moiety.
     *
     *  @param selected the new selected moiety.
     *
     */
    public void setSelected(Moiety selected) {
        // No check is made that the moiety belongs to the study or segment.
        this.selected = selected;
    }

    /**
     * Returns the selected moiety. A return value of null indicates that no selection has been
     * made. A non-null return value is either an existing moiety or, if it is the same object
     * as getNewMoiety(), the new moiety.
     * 
     * @return the selected moiety.
     * 
     */
    public Moiety getSelected() {
        return selected;
    }
    
    /**
     * Returns true if the new Moiety selection is chosen and the new Moiety does not exist in the study.
     * 
     * @return true if the new Moiety was chosen, otherwise return false.
     * 
     */
    public boolean isNewMoiety() {
        if (null == newMoietySelectButton) return false;
        // This compares identity, not equals(). study must be set whenever the new moiety is the
        // selection, since it is dereferenced here.
        return (null != selected && (newMoiety == selected) && (!study.exists(newMoiety)));
    }
    
    /**
     * Returns the newMoiety.
     *
     * @return the newMoiety.
     * 
     */
    public Moiety getNewMoiety() {
        return newMoiety;
    }

    /**
     * Sets the newMoiety.
     *
     * @param newMoiety the new value of newMoiety.
     * 
     */
    public void setNewMoiety(Moiety newMoiety) {
        // Setting a new moiety replaces the one made by setStudy(). Passing null lets the next
        // setStudy() call create a fresh one.
        this.newMoiety = newMoiety;
    }
    
    /** Sets the study, creating the new moiety if there is none yet.
     *
     *  @param study the new value of study.
     *
     */
    public void setStudy(Study study) {
        this.study = study;
        // The new moiety is created only on the first call while none exists. Later calls keep the
        // same object, so its ID stays stable across study changes.
        if (null == newMoiety) {
            newMoiety = new Moiety();
            final long uniqueID = newMoiety.getUniqueID();
            newMoiety.setId(uniqueID);
        }
    }

    /** Returns the study.
     *
     *  @return the study.
     *
     */
    public Study getStudy() {
        return study;
    }

    /** Sets the segment.
     *
     *  @param segment the new value of segment.
     *
     */
    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    /** Returns the segment.
     *
     *  @return the segment.
     *
     */
    public Segment getSegment() {
        return segment;
    }

    /**
     * The change listener.
     * 
     * @see javax.swing.event.ChangeListener
     *  
     * @param e the change event to be processed.
     * 
     */
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        // Nothing happens unless the segment and both spinners are set, even for a change on the
        // moiety spinner alone.
        if (null == source || null == this.segment 
                || null == resSpinner || null == this.moietySpinner) return;
        if (source == resSpinner) {
            Integer resID = ((Number) resSpinner.getValue()).intValue();
            this.updateResButtonEnabled();
        }
        if (source == moietySpinner) {
            Long moietyID = ((Number) moietySpinner.getValue()).longValue();
            this.updateMoietyButtonEnabled();
        }
    }
    
    /** Empty mouse listener.
     *
     */
    public void mouseClicked(MouseEvent e) {
    }

    /** Empty mouse listener.
     *
     */
    public void mousePressed(MouseEvent e) {
    }

    /** Empty mouse listener.
     *
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * When the mouse enters a formatted text field, select its whole text.
     *
     */
    public void mouseEntered(MouseEvent e) {
        Object source = e.getSource();
        JFormattedTextField ftf = null;
        if (null != source){
            if (source instanceof JFormattedTextField){
                ftf = (JFormattedTextField)source;
                // Selecting the whole text lets typed input replace the current ID instead of
                // being inserted into it.
                ftf.setSelectionStart(0);
                ftf.setSelectionEnd(ftf.getText().length());
            }
        }
    }

    /**
     * When the mouse leaves the text field of a spinner's editor, commit the edit and, if the
     * value changed, set it as the spinner's value and update the select button.
     *
     */
    public void mouseExited(MouseEvent e) {
        Object source = e.getSource();

        // Only the text fields of the spinner editors are handled. Events from any other component
        // are ignored.
        if (null == source ) return;
        if (!(source instanceof JFormattedTextField)) return;
        
        boolean resChanged = false;
        boolean moietyChanged = false;
        MoietyChooserSpinner spinner = null;
        AbstractMoietyEditor editor = null;
        JFormattedTextField ftf = null;
        
        // Update value of the id field for resSpinner 
        if (null != resSpinner) {
            // The spinner's editor must be an AbstractMoietyEditor, or this cast throws
            // ClassCastException.
            editor = ((AbstractMoietyEditor) resSpinner.getEditor());
        }
        if (null != editor) {
            ftf = editor.getTextField();
        }
        // The residue spinner's field is checked first. The moiety spinner is examined only if the
        // source is not the residue field, so at most one of the two flags is set.
        if (null != ftf && ftf == source) {
            spinner = resSpinner;
            resChanged = true;
        } else {
            // Update value of the id field for moietySpinner 
            if (null != moietySpinner) {
                ftf = null;
                editor = ((AbstractMoietyEditor) moietySpinner.getEditor());
                if (null != editor) {
                    ftf = editor.getTextField();
                }
                if (null != ftf && ftf == source) {
                    spinner = moietySpinner;
                    moietyChanged= true;
                }
            }
        }

        if (null != spinner) {
            // (1) Commit changes made to the text field of the spinner.
            // (2) If the commit changed the value, use it as the spinner's value.
            // (3) Update the enabled state of the residue or moiety select button.
            try {
                // Text that does not parse is ignored. The field then keeps its last valid value,
                // so the comparison below sees no change and the spinner is left as it was.
                ftf.commitEdit();
            } catch (ParseException e1) {
                // ignore
            }
            Object spinnerValue = spinner.getValue();
            Object ftfValue = ftf.getValue();
            // The spinner is set only when the committed value differs from its current value.
            // This avoids a change event for an unchanged value. A null on either side also leaves
            // the spinner alone.
            if (null != spinnerValue && null != ftfValue && (!(ftfValue.equals(spinnerValue)))){
                spinner.setValue(ftfValue);
                // The button state is updated here directly. stateChanged() returns early unless
                // the segment and both spinners are set, so it cannot be relied on for this.
                if (resChanged) {
                    if (null != this.segment) this.segment.get(((Number)ftfValue).intValue());
                    this.updateResButtonEnabled();
                } else if (moietyChanged) {
                    if (null != this.study) this.study.getMoiety(((Number)ftfValue).longValue());
                    this.updateMoietyButtonEnabled();
                }
            }
        }
    }

    
    /**
     * The select residue action.
     * 
     */
    protected class SelectedResidue extends AbstractAction {
        /**
         * Creates an unnamed action.
         */
        public SelectedResidue() {
        }

        /**
         * Creates a named action.
         * 
         */
        public SelectedResidue(String name) {
            super(name);
        }
        
        /**
         * The action handler.
         * 
         * @param actionEvent the event.
         * 
         */
        public void actionPerformed(ActionEvent actionEvent) {
            Object source;
            // The handler acts only on events from the residue select button, and any other source
            // is ignored.
            if (null != actionEvent && null != (source= actionEvent.getSource()) && source == resSelectButton){
                int resID = ((Number) resSpinner.getValue()).intValue();
                Residue residue = segment.get(resID);
                // If no residue has this ID, the previous selection is kept, but the window is
                // still hidden.
                if (null != residue) {
                    selected = residue;
                }
                // The window is hidden, not disposed, so the caller can read getSelected() after
                // the dialog closes.
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }
    }

    /**
     * The select moiety action.
     * 
     */
    protected class SelectedMoiety extends AbstractAction {
        /**
         * Creates an unnamed action.
         */
        public SelectedMoiety() {
        }

        /**
         * Creates a named action.
         * 
         */
        public SelectedMoiety(String name) {
            super(name);
        }
        
        /**
         * The action handler.
         * 
         * @param actionEvent the event.
         * 
         */
        public void actionPerformed(ActionEvent actionEvent) {
            Object source;
            // The handler acts only on events from the moiety select button.
            if (null != actionEvent && null != (source= actionEvent.getSource()) && source == moietySelectButton){
                long moietyID = ((Number) moietySpinner.getValue()).longValue();
                Moiety moiety = study.getMoiety(moietyID);
                // An ID with no moiety in the study keeps the previous selection, and the window
                // is hidden either way.
                if (null != moiety) {
                    selected = moiety;
                }
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }
    }

    /**
     * The select new moiety action.
     * 
     */
    protected class SelectedNewMoiety extends AbstractAction {
        /**
         * Creates an unnamed action.
         */
        public SelectedNewMoiety() {
        }

        /**
         * Creates a named action.
         * 
         */
        public SelectedNewMoiety(String name) {
            super(name);
        }
        
        /**
         * The action handler.
         * 
         * @param actionEvent the event.
         * 
         */
        public void actionPerformed(ActionEvent actionEvent) {
            Object source;
            // newMoiety is non-null once setStudy() has been called, unless setNewMoiety(null) is
            // called later.
            if (null != actionEvent && null != newMoiety && null != (source= actionEvent.getSource()) && source == newMoietySelectButton){
                    selected = newMoiety;
                Window window = SwingUtilities.getWindowAncestor(MoietyChooser.this);
                if (null != window) {
                    window.setVisible(false);
                }
            }
        }
    }

}
