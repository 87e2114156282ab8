package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.dialog.ActiveEditing;
import gov.nih.dgarrett.jecand.graphics.dialog.ActiveProcesses;
import gov.nih.dgarrett.jecand.graphics.dialog.ActiveStudies;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Opens a frame with a tabbed pane of the active studies, editing and
 * processes.  Each AGuiBox tab of the pane must have
 * <code>updateContainer</code> called
 * whenever the tabbed pane is raised to top level, or they won't
 * update, and the tabbed pane has this action as its 'ChangeListener',
 * so changing tabs also updates the selected tab.
 *
 */
public class ShowActivityMonitor extends AbstractAction
implements Action, ChangeListener {
    
    /**
     * The window and tabbed pane are static and shared by every instance, so a second action
     * raises the existing monitor instead of opening another.
     */
    protected static Window activityMonitorWindow = null;
    protected MasterModel masterModel = null;
    protected NamedNode activeNode = null;
    protected static JTabbedPane activityMonitor = null;
    protected String selectTabName = "Studies";
    
    public ShowActivityMonitor() {
        super();
    }
    public ShowActivityMonitor(String name) {
        super(name);
    }
    
    
    
    /** Shows the activity monitor, bringing it to the top if it already
     *  exists, otherwise constructing it in a new frame, and selects the
     *  selectTabName tab.
     */
    public void actionPerformed(ActionEvent ae) {
        // Do nothing while disabled
        if (!this.isEnabled()) return;
        
        // If we're already visible, turn on top and go.
        if ((null != activityMonitorWindow) && (null != activityMonitor)) {
            // The tab is updated explicitly because setSelectedIndex on the tab already selected
            // fires no change event, so stateChanged would not run.
            AGuiBox.visibleOnTop(activityMonitorWindow);
            int indx = activityMonitor.indexOfTab(this.selectTabName);
            if (( indx >= 0) && (indx < activityMonitor.getTabCount())) {
                activityMonitor.setSelectedIndex(indx);
                updateSelectedTab();
            }//endif we're in range
            return;
        }//endif already there
        
        
        
        // Mmmh, nothing showing yet, gotta construct the activityMonitor.
        initActivityMonitor();
        // If we failed, we're hopeless
        if (null == activityMonitor) return;
        
        
        // Construct the rootPane
        JComponent sourceComponent = null;
        JRootPane rootPane = null;
        Object source = ae.getSource();
        if ((null != source) && (source instanceof JComponent)) {
            sourceComponent = (JComponent)source;
            rootPane = ((JComponent)source).getRootPane();
        }// endif                
        
        String title = "XIPP Activity Monitor"; 
        Frame rootFrame = JOptionPane.getRootFrame();
        JFrame scubaFrame = new JFrame(title);
        // Stored before showing so later calls find and raise this window. windowClosing clears it
        // again.
        activityMonitorWindow = scubaFrame;
        
        // set up the scubaFrame
        scubaFrame.setContentPane(activityMonitor);
        // On close the frame is disposed, but the static tabbed pane is kept. The next call wraps
        // the same tabs in a new frame.
        scubaFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // Final copies for the listener below. selectTabName is captured as it is now, and later
        // changes to it do not reach this window.
        final JTabbedPane tabbedPane = activityMonitor;
        final String defaultTab = this.selectTabName;
        
        
        // Set up the actionWindow
        activityMonitorWindow.pack();
        activityMonitorWindow.setLocationRelativeTo(rootPane);
        WindowAdapter adapter = new WindowAdapter() {
            private boolean gotFocus = false;
            public void windowClosing(WindowEvent we) {
                activeNode = null;
                activityMonitorWindow = null;
            }
            public void windowGainedFocus(WindowEvent we) {
                
                // Only the first focus gain selects the default tab and updates it. Later focus
                // changes leave the user's tab choice alone.
                if (! gotFocus) {
                    // Set the default tab
                    int indx = tabbedPane.indexOfTab(defaultTab);
                    if (( indx >= 0) && (indx < tabbedPane.getTabCount())) {
                        tabbedPane.setSelectedIndex(indx);
                    }
                    // Update the chosen tab
                    Component selectedComp = tabbedPane.getSelectedComponent();
                    if ((null != selectedComp) && (selectedComp instanceof AGuiBox))
                        ((AGuiBox)selectedComp).updateContainer();
                    gotFocus = true;
                }
            }// void: windowGainedFocus(WindowEvent we)
        };
        activityMonitorWindow.addWindowListener(adapter);
        activityMonitorWindow.addWindowFocusListener(adapter);
        
        
        activityMonitorWindow.setVisible(true);
    }// end actionPerformed(ActionEvent ae)
    
    
    
    /**
     * Builds the shared tabbed pane if needed and adds only the Studies, Editing and Processes
     * tabs it lacks, so repeat calls never duplicate tabs. Then it selects selectTabName.
     */
    protected void initActivityMonitor() {
        
        // Init and get the masterModel first
        if (null == this.masterModel) {
            this.masterModel = Main.getMasterModel();
        }
        if (null == this.activeNode) {
            this.activeNode = this.masterModel.getActiveNode();
        }
        
        // Construct the tabbed pane.
        if (null == activityMonitor) {
            activityMonitor = new JTabbedPane(JTabbedPane.BOTTOM);
            // Listening for changes makes every tab switch update the newly selected tab.
            activityMonitor.addChangeListener(this);
        }
        int indx = activityMonitor.indexOfTab("Studies");
        ActiveStudies activeStudies = null;
        if (( indx >= 0) && (indx < activityMonitor.getTabCount()))
            activeStudies = (ActiveStudies)activityMonitor.getComponentAt(indx);
        if (null == activeStudies) {
            activeStudies = new ActiveStudies();
            activityMonitor.addTab("Studies", activeStudies);
        }
        
        indx = activityMonitor.indexOfTab("Editing");
        ActiveEditing activeEdit = null;
        if (( indx >= 0) && (indx < activityMonitor.getTabCount()))
            activeEdit = (ActiveEditing)activityMonitor.getComponentAt(indx);
        if (null == activeEdit) {
            activeEdit = new ActiveEditing();
            activityMonitor.addTab("Editing", activeEdit);
        }

        indx = activityMonitor.indexOfTab("Processes");
        ActiveProcesses activeProcs = null;
        if (( indx >= 0) && (indx < activityMonitor.getTabCount()))
            activeProcs = (ActiveProcesses)activityMonitor.getComponentAt(indx);
        if (null == activeProcs) {
            activeProcs = new ActiveProcesses();
            activityMonitor.addTab("Processes", activeProcs);
        }
        
        // Set the default tab
        indx = activityMonitor.indexOfTab(this.selectTabName);
        // An unknown tab name gives index -1, which leaves the current selection and skips the
        // update.
        if (( indx >= 0) && (indx < activityMonitor.getTabCount())) {
            activityMonitor.setSelectedIndex(indx);
            this.updateSelectedTab();
        }
        
    }// init activity monitor
    
    /**
     * Only AGuiBox tabs are updated; other components and an empty pane are ignored.
     */
    protected void updateSelectedTab() {
        if (null == activityMonitor)
            return;
        Component selectedComp = activityMonitor.getSelectedComponent();
        if (null == selectedComp)
            return;
        if (selectedComp instanceof AGuiBox)
            ((AGuiBox)selectedComp).updateContainer();
    }
    
    
    
    public MasterModel getMasterModel() { return this.masterModel; }
    
    public void setSelectTabName(String in) { this.selectTabName = in; }
    public String setSelectTabName() { return this.selectTabName; }
    
    public void stateChanged(ChangeEvent ae) {
        this.updateSelectedTab();
    }// end stateChanged(ChangeEvent ae)
    
}
