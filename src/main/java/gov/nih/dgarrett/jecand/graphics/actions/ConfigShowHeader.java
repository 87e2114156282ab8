/*
 * Shows a read-only ShowHeaderPanel for a data file in a non-modal dialog, titled with the project
 * name. The setters for path, fileName and projectName each call updateEnabled, which enables the
 * action only if the file name, once formatted, names a readable file. actionPerformed builds a
 * JOptionPane inside a JDialog owned by the window of the button that fired it. Window, component
 * and property listeners on the dialog and pane work together: closing the window or pressing the
 * button changes the pane's value, and the property listener then disposes the dialog.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.ShowHeaderPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Show the header of a file in a non-modal dialog.
 * <p>
 * 
 */
public class ConfigShowHeader extends AbstractAction implements Action {

    /*********************
     * Attributes
     ********************/

    protected String  path = null;

    protected String  fileName = null;

    protected String  projectName = null;


    /*********************
     * Methods
     ********************/

    /**
     * Constructor
     */
    public ConfigShowHeader() {
    }


    /**
     * Constructor
     */
    public ConfigShowHeader( final String name ) {
        super(name);
    }


    /**
     * Show a non-modal dialog with a <code>ShowHeaderPanel</code>.
     */
    public void actionPerformed( final ActionEvent actionEvent ) {

        // Guards direct calls made while updateEnabled has found no readable file.
        if ( !isEnabled() ) {
            return;
        }

        final ShowHeaderPanel queryMessage = new ShowHeaderPanel(path, fileName);
        queryMessage.setProjectName(projectName);

        JComponent sourceComponent = null;
        JRootPane rootPane = null;
        final Object source = actionEvent.getSource();
        if ( null != source && source instanceof JComponent ) {
            sourceComponent = (JComponent) source;
            rootPane = ((JComponent) source).getRootPane();
        }

        String title = null;
        if ( null != projectName ) {
            // For example, a projectName of P1 gives the title "RefParams: P1". Without a project
            // name the title is just the prefix.
            title  = new String("RefParams: " + projectName);
        } else {
            title  = new String("RefParams: ");
        }

        // DEFAULT_OPTION gives a single OK button. Pressing it sets the pane's value, which the
        // property listener below reacts to.
        final JOptionPane optionPane =
                new JOptionPane(queryMessage, JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.DEFAULT_OPTION);
        // Owned by the window the button is in, so a modal dialog holding the button (the data file
        // chooser) does not block it; without a source component, by the shared frame.
        final Window owner = (null == rootPane) ? JOptionPane.getFrameForComponent(rootPane)
                : SwingUtilities.getWindowAncestor(rootPane);
        // The dialog is non-modal. Closing it from the window frame disposes it.
        final JDialog dialog = new JDialog(owner, title);
        dialog.setContentPane(optionPane);
        dialog.setComponentOrientation(optionPane.getComponentOrientation());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // pack runs first so the dialog has its size before it is placed. A null rootPane centres
        // it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(rootPane);

        final WindowAdapter adapter = new WindowAdapter() {
            // Makes sure selectInitialValue runs only on the first focus gain, not every time the
            // dialog is focused again.
            private boolean gotFocus = false;


            @Override
            public void windowClosing( final WindowEvent we ) {
                // Setting null changes the value from UNINITIALIZED_VALUE, so the property
                // listener below disposes the dialog.
                optionPane.setValue(null);
            }


            @Override
            public void windowGainedFocus( final WindowEvent we ) {
                /*
                 * Once window gets focus, set initial focus
                 */
                if ( !gotFocus ) {
                    optionPane.selectInitialValue();
                    gotFocus = true;
                }
            }
        };
        // WindowAdapter implements both listener interfaces, so one instance handles both closing
        // and focus.
        dialog.addWindowListener(adapter);
        dialog.addWindowFocusListener(adapter);

        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown( final ComponentEvent ce ) {
                /*
                 * reset value to ensure closing works properly
                 */
                optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            }
        });

        optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange( final PropertyChangeEvent e ) {
                final String prop = e.getPropertyName();

                // A button press disposes the dialog here.
                if ( dialog.isVisible() && (e.getSource() == optionPane) &&
                        prop.equals(JOptionPane.VALUE_PROPERTY) ) {
                    dialog.dispose();
                    return;
                }
            }
        });

        // The dialog is modeless, so this call returns at once and actionPerformed ends while the
        // dialog stays open.
        dialog.setVisible(true);
    }


    protected void updateEnabled() {

        if ( null == fileName || 0 == fileName.length() ) {
            setEnabled(false);
            return;
        }

        File       aFile = null;
        try {
            // fileName is used as a format pattern and the number 1 is put into up to five
            // arguments. For example, data%03d.txt is checked as data001.txt. A bad pattern
            // throws, which leaves aFile null and disables the action.
            final String testFile = String.format(fileName, 1, 1, 1, 1, 1);
            // When path is null, the test file is looked up relative to the working directory.
            aFile = new File(path, testFile);
        }
        catch (final RuntimeException exception) {
            aFile = null;
        }

        setEnabled( null != aFile && aFile.exists() && aFile.canRead());
    }


    /**
     * path and fileName both feed the file check, so the enabled state is right once the last of
     * them has been set, in any order.
     */
    public void setPath( final String value ) {
        path = value;
        updateEnabled();
    }


    public String getPath() {
        return path;
    }


    public void setFileName( final String value ) {
        fileName = value;
        updateEnabled();
    }


    public String getFileName() {
        return fileName;
    }


    public void setProjectName( final String value ) {
        projectName = value;
        updateEnabled();
    }


    public String getProjectName() {
        return projectName;
    }

}
