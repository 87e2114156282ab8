/*
 * Lets the user pick a file with a JFileChooser that opens at the path in a bound text field, and
 * writes the chosen path back into that field. The action does nothing until setTextField has
 * given it a field. Subclasses can call updateEnabled to enable the action only while the field
 * names an existing, readable file.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class FileChooserAction
    extends AbstractAction
    implements Action {
    /**
     * The text field to modify when file is chosen.
     */
    protected JTextField textField = null;
      
    public FileChooserAction() {
        super();
    }

    public FileChooserAction(final String name) {
        super(name);
    }
      
    /**
     * @param actionEvent to choose file.  Expects
     *     actionEvent.getSource() to return the
     *     JComponent upon which to place the displayed
     *     JFileChooser.
     */
    public void actionPerformed(final ActionEvent actionEvent) {
        // A null event, an unset text field or null text each end the action without showing a
        // dialog.
        if (null == actionEvent) {
            return;
        }
        if (null == textField) {
            return;
        }
        String fileName = textField.getText();
        if (null == fileName) {
            return;
        }
        // Per JFileChooser's documented behaviour, if the path is a file rather than a directory,
        // the chooser opens in that file's parent directory.
        JFileChooser queryPanel = new JFileChooser(fileName);
        JComponent source = null;
        JRootPane rootPane = null;
        Object o = actionEvent.getSource();
        // rootPane stays null when the source is not a JComponent, so the dialog is then shown
        // without a parent component.
        if (null != o  &&  o instanceof JComponent) {
            source = (JComponent) o;
            rootPane = source.getRootPane();
        }
        int option = queryPanel.showOpenDialog(rootPane);
        // Only the approve option goes on to write a path back into the field.
        if (JFileChooser.CANCEL_OPTION == option ||
            JFileChooser.ERROR_OPTION == option) {
            return;
        }
        File selectedFile = queryPanel.getSelectedFile();
        if (null != selectedFile) {
            textField.setText(selectedFile.getPath());
        }
    }

    /**
     * Convenience Method for subclasses:
     *    Set the enabled state based on textField content.
     */
    protected void updateEnabled() {
        String fileName = textField.getText();
        if (null == fileName) {
            setEnabled(false);
            return;
        }
        File aFile = new File(fileName);
        // Enabled only when the path exists and is readable; a null text disables the action.
        setEnabled(null != aFile  &&  aFile.exists()  &&  aFile.canRead());
    }

    public void setTextField(final JTextField value) {
        textField = value;
        // Binding a field also sets the enabled state from its current text at once.
        updateEnabled();
    }

    public JTextField getTextField() {
        return textField;
    }

}
