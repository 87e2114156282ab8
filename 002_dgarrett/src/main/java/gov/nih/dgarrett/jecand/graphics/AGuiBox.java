/*
 * An abstract vertical or horizontal Swing box that edits one NamedNode from the master model and
 * offers static dialog helpers used across the GUI. Setting the property node, box size, indent or
 * label size rebuilds the contents through buildPanel, which calls the subclass's
 * addPropertyComponents; setting the node also calls updateContainer first and then fires a
 * "propertyNode" change. A modified flag tracks unsaved edits, and saveProperties clears it.
 * Change events go only through a PropertyChangeNoDuplicate manager that is created when the first
 * listener is added, so events fired before that reach no one. The dialog helpers wrap
 * JOptionPane, parented on the caller's root pane, and can put long HTML text in a fixed-size
 * scroll pane.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public abstract class AGuiBox extends Box implements GuiBox, WithDebugLevel, WithMasterModel{
    /**
     * True after an edit that saveProperties has not yet written; each change fires a "modified"
     * event.
     */
    protected boolean modified = false;
    protected MasterModel masterModel = Main.getMasterModel();
    /**
     * The node whose properties this box shows; null until setPropertyNode is called.
     */
    protected NamedNode propertyNode = null;
    protected Dimension boxSize = new Dimension( 250, 16 );
    /**
     * Horizontal indent in pixels for nested rows; changing it rebuilds the panel.
     */
    protected int indent = 16;
    protected Dimension labelSize = new Dimension( 100, 16 );
    protected Dimension titleSize = new Dimension( 200, 16 );
    
    /**
     * Created lazily by addPropertyChangeListener; while null, firePropertyChange does nothing.
     */
    protected PropertyChangeNoDuplicate changeManager = null;
    /**
     * Kept because Box does not return its axis; getBoxAxis reads it.
     */
    protected int boxAxis = BoxLayout.Y_AXIS;
    
    protected int debugLevel = 0;

    public AGuiBox() {
        this( BoxLayout.Y_AXIS, (NamedNode) null);
    }
    public AGuiBox(int axis) {
        this( axis, (NamedNode) null);
    }
    public AGuiBox(NamedNode propertyNode) {
        this( BoxLayout.Y_AXIS, propertyNode );
    }
    /**
     * When a node is given, setPropertyNode runs here, so the subclass's updateContainer and
     * buildPanel run during construction. The change event it fires reaches no one, since no
     * listener exists yet.
     */
    public AGuiBox( int axis, NamedNode propertyNode ){
        super( axis );
        this.boxAxis = axis;
        
        if( null != propertyNode ){
            setPropertyNode( propertyNode );
        }
    }
    
    /**
     * Walks up the AWT parent chain and returns the first component that is a GuiBox, which may be
     * comp itself. It returns null when the top of the chain is reached without a match.
     */
    public static  GuiBox parentGuiBox( Component comp ){
        if( null == comp ){
            return null;
        }
        if( comp instanceof GuiBox ){
            return (GuiBox) comp;
        }
        return parentGuiBox( comp.getParent() );
    }

    /**
     * Subclasses put their rows in addPropertyComponents, and every setter that changes the layout
     * calls this method again.
     */
    public void buildPanel(){
        addPropertyComponents();
    }
    
    protected abstract void addPropertyComponents();

    @Override
    public abstract void updateContainer();
    
    @Override
    public void saveProperties(){
        setModified(false);        
    }
    
    /**
     * Raises aWindow, restores a minimized Frame and makes it always-on-top for a moment, then
     * clicks once with a Robot to give it focus. The mouse goes 100 px right of and 5 px below the
     * window's top-left corner, and the pointer is then moved back. Any exception, such as an
     * AWTException where a Robot is not allowed, is ignored, and the finally block always turns
     * always-on-top off again.
     */
    public static void visibleOnTop( Window aWindow ){
        if( null == aWindow ){
            return;
        }
        aWindow.toFront();
        aWindow.requestFocus();
        if( aWindow instanceof Frame ){
            ((Frame) aWindow).setExtendedState(Frame.NORMAL);
        }
        aWindow.setAlwaysOnTop( true );
        try {
            // Gives the window manager time to act on toFront before the synthetic click; an
            // interrupt just ends the wait early.
            Thread.sleep(100);
        } catch (InterruptedException ie) {
        }
        try{
            // Click near the top of the window so it takes focus, then restore the mouse position.
            Point oldMouseLocation = MouseInfo.getPointerInfo().getLocation();
            Robot robot = new Robot();
            int newLocationX = aWindow.getX() + 100;
            int newLocationY = aWindow.getY() + 5;
            robot.mouseMove( newLocationX, newLocationY );
            robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
            robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
            robot.mouseMove( (int) oldMouseLocation.getX(), (int) oldMouseLocation.getY() );
        }  catch ( Exception e) {
        } finally {
            aWindow.setAlwaysOnTop( false );
        }
    }
    
    public static boolean questionReturnsOK( String questionText, String title, Object parent){
        if( null == questionText ){
            return false;
        }
        JLabel question = new JLabel( questionText );
        return questionReturnsOK( question, title, parent );
    }
    
    /**
     * Shows an OK/Cancel confirm dialog and returns true only for OK. Closing the window gives
     * CLOSED_OPTION and returns false. A parent that is not a JComponent leaves rootPane null, so
     * JOptionPane centres the dialog on its default frame.
     */
    public static boolean questionReturnsOK( JComponent question, String title, Object parent){
        if( null == question ){
            return false;
        }
        if( null == title ){
            title = "Click OK or Cancel";
        }
        JRootPane rootPane = null;
        if( null != parent && parent instanceof JComponent ){
            rootPane = ((JComponent) parent).getRootPane();
        }
        int option = JOptionPane.showConfirmDialog( rootPane, question, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
        if( JOptionPane.CLOSED_OPTION != option && JOptionPane.CANCEL_OPTION != option && JOptionPane.NO_OPTION != option ){
            return true;
        }
        return false;
    }

    /**
     * Shows text in a non-editable, borderless text field with a single "Dismiss" button and waits
     * for it to close. It returns false only for null text and otherwise true, whatever the user
     * does. A null title falls back to the text itself.
     */
    public static boolean informationPanel( String text, String title, Object parent){
        System.out.println( "AGuiBox.informationPanel: " );
        System.out.println( "   information:     " + text );
        System.out.println( "   frameTitle:      " + title );
        if( null == text ){
            return false;
        }
        if( null == title ){
            title = text;
        }
        JRootPane rootPane = null;
        if( null != parent && parent instanceof JComponent ){
            rootPane = ((JComponent) parent).getRootPane();
            System.out.println( "   rootPane is a: " + ObjectFactory.className( rootPane ) );
        }
        JTextField textLabel = new JTextField( text );
        textLabel.setEditable( false );
        textLabel.setBorder( null );
        System.out.println( "   Calling JOptionPane.showOptionDialog" );
        JOptionPane.showOptionDialog( rootPane, textLabel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[] {"Dismiss"}, null );
        return true;
    }

    public static boolean warningPanel( String text, String title, Object parent){
        return warningPanel( text, title, "Dismiss", parent, false, -1, null );
    }
    
    /**
     * Shows a modal warning with a single button labelled option and returns true once it has been
     * shown. A null questionText returns false. When useEditorPanel is set, the text is shown as
     * HTML in a read-only JEditorPane; otherwise it goes in a JLabel.
     */
    public static boolean warningPanel( String questionText, String title, String option, Object parent, boolean useEditorPanel, int scrollThresh, Dimension compSize ){
        if( null == questionText ){
            return false;
        }
        if( null == title ){
            title = questionText;
        }
        JRootPane rootPane = null;
        if( null != parent && parent instanceof JComponent ){
            rootPane = ((JComponent) parent).getRootPane();
        }
        boolean useScrollPane = false;
        // A threshold of 1 or less turns the scroll pane off. With scrollThresh 5, text holding
        // six "<br>" tags counts 7 lines, and 7 > 5 selects the scroll pane.
        if( scrollThresh > 1 ){
            int linesFound = countHTMLLines(questionText);
            useScrollPane = linesFound > scrollThresh;
        }
        JComponent question = null;
        if( useEditorPanel ){
            JEditorPane editorPane = new JEditorPane( "text/html", questionText );
            editorPane.setEditable(false);
            // Moves the caret to the start so that the scroll pane opens at the top of the HTML,
            // not at its end.
            editorPane.setCaretPosition(0);
            question = editorPane;  
        } else {
            question = new JLabel( questionText );
        }
        int retValue = 0;
        if( useScrollPane ){
            // The fixed size is applied as minimum, maximum and preferred alike; without it the
            // scroll pane would grow to fit the whole text and never scroll.
            if( null == compSize ){
                compSize = new Dimension( 400, 144 );
            }
            question.setMinimumSize( compSize );
            question.setMaximumSize( compSize );
            question.setPreferredSize( compSize );
            JScrollPane scrollPane = new JScrollPane( question );
            retValue = JOptionPane.showOptionDialog( rootPane, scrollPane, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {option}, null );
        } else {
            retValue = JOptionPane.showOptionDialog( rootPane, question, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {option}, null );
        }
        return true;
    }

    /**
     * Counts one line plus one for each newline, "<br>", "<p>" or "<div>", ignoring case. For
     * example, "a<br>b<P>c" gives 3, and null gives 0. Tags that carry attributes or a slash, such
     * as "<br/>", do not match.
     */
    public static int countHTMLLines( String content ){
        if( null == content ){
            return 0;
        }
        Pattern pattern = Pattern.compile("\\n|<br>|<p>|<div>", Pattern.CASE_INSENSITIVE );
        Matcher matcher = pattern.matcher( content );
        int found = 1;
        while ( matcher.find() ){
            found++;
        }
        return found;
    }
    
    public static boolean questionReturnsOK( String questionText, String title, String[] options, String defaultOption, Object parent){
        return questionReturnsOK( questionText, title, options, defaultOption, parent, false, -1, null );
    }
    
    /**
     * Picks a JLabel or an HTML JEditorPane, wraps it in a fixed-size scroll pane when
     * countHTMLLines exceeds scrollThresh, and passes it to the JComponent overload below.
     * compSize is used only in the scroll case.
     */
    public static boolean questionReturnsOK( String questionText, String title, String[] options, String defaultOption, Object parent, boolean useEditorPanel, int scrollThresh, Dimension compSize ){
        if( null == questionText ){
            return false;
        }
        boolean useScrollPane = false;
        if( scrollThresh > 1 ){
            int linesFound = countHTMLLines(questionText);
            useScrollPane = linesFound > scrollThresh;
        }
        JComponent question = null;
        if( useEditorPanel ){
            JEditorPane editorPane = new JEditorPane( "text/html", questionText );
            editorPane.setEditable(false);
            editorPane.setCaretPosition(0);
            question = editorPane;  
        } else {
            question = new JLabel( questionText );
        }
        if( useScrollPane ){
            if( null == compSize ){
                compSize = new Dimension( 400, 144 );
            }
            question.setMinimumSize( compSize );
            question.setMaximumSize( compSize );
            question.setPreferredSize( compSize );
            JScrollPane scrollPane = new JScrollPane( question );
            return questionReturnsOK( scrollPane, title, options, defaultOption, parent );
        } else {
            return questionReturnsOK( question, title, options, defaultOption, parent );
        }
    }
    
    /**
     * Uses showOptionDialog, which returns the index of the chosen button. Only index 0, which
     * equals both OK_OPTION and YES_OPTION, gives true. With options {"Save","Discard","Cancel"},
     * only "Save" returns true; closing the dialog returns -1 and gives false. With null options,
     * the standard Yes/No buttons are used, and Yes gives true.
     */
    public static boolean questionReturnsOK( JComponent question, String title, String[] options, String defaultOption, Object parent){
        if( null == question ){
            return false;
        }
        if( null == title ){
            title = "Click OK or Cancel";
        }
        JRootPane rootPane = null;
        if( null != parent && parent instanceof JComponent ){
            rootPane = ((JComponent) parent).getRootPane();
        }
        int option = JOptionPane.showOptionDialog( rootPane, question, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, defaultOption );
        if( JOptionPane.OK_OPTION != option && JOptionPane.YES_OPTION != option ){
            return false;
        }
        return true;
    }

    @Override
    public void setModified(boolean value){
        boolean old = this.modified;
        this.modified = value;
        // Boxes the old and new values so the change manager can compare them. The event fires
        // even when the value is unchanged.
        firePropertyChange( "modified", new Boolean(old), new Boolean( this.modified ) );
    }

    @Override
    public boolean isModified(){ return this.modified; }

    @Override
    public void setMasterModel(MasterModel value){
        MasterModel old = this.masterModel;
        this.masterModel = value;
        firePropertyChange( "masterModel", old, this.masterModel );
    }
    
    @Override
    public MasterModel getMasterModel() { return this.masterModel; }
    
    @Override
    public void setPropertyNode(NamedNode value) {
        NamedNode old = this.propertyNode;
        this.propertyNode = value;
        updateContainer();
        buildPanel();
        firePropertyChange( "propertyNode", old, this.propertyNode );
    }
    
    @Override
    public NamedNode getPropertyNode() { return this.propertyNode; }
    
    @Override
    public void setBoxSize(Dimension value) {
        // Only stores the size and rebuilds; no property change is fired for box, indent or label
        // size.
        this.boxSize = value;
        buildPanel();
    }
    
    @Override
    public Dimension getBoxSize() { return this.boxSize; }

    @Override
    public void setIndent(int value) {
        this.indent = value;
        buildPanel();
    }
    
    @Override
    public int getIndent() { return this.indent; }
    
    @Override
    public void setLabelSize(Dimension value) {
        this.labelSize = value;
        buildPanel();
    }
    
    @Override
    public Dimension getLabelSize() { return this.labelSize; }

    @Override
    public int getBoxAxis(){ return boxAxis; }

    @Override
    public int getDebugLevel(){
        return this.debugLevel;
    }

    @Override
    public void setDebugLevel( int value ){
        this.debugLevel = value;
    }

    @Override
    protected void firePropertyChange( String name, Object oldVal, Object newVal){
        if( changeManager != null){
            changeManager.firePropertyChange( name, oldVal, newVal);
        }
    }

    @Override
    public synchronized void addPropertyChangeListener( PropertyChangeListener listener){
        if( changeManager == null ){
            changeManager = new PropertyChangeNoDuplicate( this );
        }
        changeManager.addPropertyChangeListener( listener );
    }

    @Override
    public synchronized void removePropertyChangeListener( PropertyChangeListener listener){
        if( changeManager != null ){
            changeManager.removePropertyChangeListener( listener );
        }
    }
}
