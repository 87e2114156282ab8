/*
 * Handles window-closing events by finding which model entity owns the window, closing that
 * entity, and shutting the JVM down once the master model counts no active entities. windowClosing
 * tries an active edit, then an active study, then the XIPP panel window, and each path ends in
 * exitIfNoWindows. Closing a study disposes all of its windows, runs and drops its
 * PersistDataServers entry, and runs a JarBackup when the study carries a fileNode. Persistence is
 * registered with putPersistData under the study's full name, which is how closeStudy finds it.
 * The master model is taken from Main once, at construction.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.actions.JarBackup;
import gov.nih.dgarrett.jecand.actions.PersistDataServers;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.dialog.XippPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Set;

import javax.swing.SwingUtilities;

/** Window closing Listener.  When no active entities remain,
 * the persisted data is flushed and the application exits.
 */
public class WindowClosingListener
    extends WindowAdapter
    implements  WithDebugLevel
{
    //      key= Study Full Name
    protected HashMap<String,PersistDataServers> persistDataMap
         = new HashMap<>( 12 );

    /**
     * Every close path reads and edits this model, so it must be non-null before any window event
     * arrives.
     */
    protected MasterModel masterModel;

    protected int debugLevel = 0;
    
    public WindowClosingListener() {
        super();
        // Main's master model must exist before this listener is built; the reference is cached
        // here.
        this.masterModel = Main.getMasterModel();
    }
    
    public void exitIfNoWindows() {
        // Shut down only when no active entities remain.
        if(  0 == masterModel.countActiveEntities() )
        {
            Set<String> keySet = this.persistDataMap.keySet();
            for( String key : keySet ) {
                PersistDataServers persistData
                    = this.persistDataMap.get( key );
                // Flushes any study whose persistence is still registered, that is, one not closed
                // through closeStudy, before System.exit ends the JVM.
                this.persistDataMap.get( key )
                    .actionPerformed(  (ActionEvent)null );
            }
            System.out.println();
            System.out.println(
                "*************************************************"
            );
            System.out.println(
                "WindowClosingListener:  Last Window Closing"
            );
            System.out.println(
                "WindowClosingListener:  Shutting down JVM via System.exit(0)"
            );
            // No code after this call runs.
            System.exit(0);
        }
    }

    public void closeActiveEdit
    ( NamedNode activeEditNode ) {
        if(  null == activeEditNode ) {
            return;
        }
        String nodeName = activeEditNode.getName();
        WindowMaker windowMaker
            = (WindowMaker)activeEditNode
            .getProperty( "windowMaker" );
        // The node leaves the model before exitIfNoWindows runs, so the count it reads already
        // excludes this edit.
        this.masterModel.removeNodeFromParent(
            activeEditNode 
        );
        if(  null != windowMaker ) {
            Window aWindow = windowMaker.getWindow();
            if(  null != aWindow ) {
                // Detaching first stops this listener from receiving further events for a window
                // already handled.
                aWindow.removeWindowListener( this );
                aWindow.dispose();
            }
        }
        exitIfNoWindows();
    }
        
    public void closeStudy
    ( NamedNode activeStudyNode ) {
        if(  null == activeStudyNode ) {
            return;
        }
        NamedNode fileNode = null;
        if(  activeStudyNode.hasMetaData(
            "fileNode"
        ) ) {
            // Captured while the study node is still in hand, for the backup step at the end.
            fileNode = (NamedNode)activeStudyNode.getMetaData(
                "fileNode"
            );
        }
        // This name is the key looked up in persistDataMap, so persistence registered under any
        // other string is not flushed here.
        String studyFullName = activeStudyNode.getName();
        HashMap<String,Window> windowsMap
            = EntityViaPy.getWindowsMap( activeStudyNode );
        this.masterModel.removeNodeFromParent(
            activeStudyNode
        );
        if(  null != windowsMap ) {
            Set<String> keySet = windowsMap.keySet();
            for( String frameName : keySet ) {
                Window aWindow = windowsMap.get( frameName );
                aWindow.removeWindowListener( this );
                aWindow.dispose();
            }
        }
        PersistDataServers persistData
            = persistDataMap.get( studyFullName );
        if(  null != persistData ) {
            // Persistence runs here and the entry is removed, so exitIfNoWindows does not run it
            // again.
            persistData.actionPerformed(  (ActionEvent)null );
            persistDataMap.remove( studyFullName );
        }
        if(  null != fileNode ) {
            JarBackup jarBackup = new JarBackup();
            jarBackup.setUseRelative( true );
            jarBackup.setUseCommonBase( true );
            // The event's source is the file node; the command string is passed to JarBackup as
            // is.
            ActionEvent ae 
                = new ActionEvent( 
                    fileNode,
                    ActionEvent.ACTION_PERFORMED, 
                    "E"
                );
            jarBackup.setFileNode( fileNode );
            jarBackup.actionPerformed( ae );
        }
        exitIfNoWindows();
    }
        
    
    public void windowClosing
    ( WindowEvent e ) {
        Frame aFrame = null;
        Window aWindow = e.getWindow();
        if(  aWindow instanceof Frame ) {
            aFrame = (Frame)aWindow;
        }
        NamedNode activeEntityNode
            = this.masterModel.windowToActiveEdit( aWindow );
        if(  null != activeEntityNode ) {
            this.closeActiveEdit( activeEntityNode );
            return;
        }
        //
        // Treat it like a Study
        //
        activeEntityNode
            = this.masterModel.windowToActiveStudy( aWindow );
        if(  null != activeEntityNode ) {
            this.closeStudy( activeEntityNode );
            return;
        }
        // Is it perhaps the XIPP permanent window?
        XippPanel xippPanel = Main.getXippPanel();
        if(  null != xippPanel ) {
            // The XIPP window is matched as the top-level ancestor of Main's panel; any other
            // unmatched window falls through with no action here.
            if(  aWindow == SwingUtilities.getWindowAncestor(  xippPanel  ) ) {
                Main.removeXippPanel();
                exitIfNoWindows();
                return;
            }
        }
    }

    /**
     * @param key
     */
    public PersistDataServers getPersistData
    ( String key ) {
        if(  null == key ) {
            return null;
        }
        return this.persistDataMap.get( key );
    }

    /**
     * @param key
     * @param value
     */
    public void putPersistData
    ( String key, PersistDataServers value ) {
        // Null keys and values are ignored. An existing key is overwritten, replacing the earlier
        // PersistDataServers without running it.
        if(  null == key ) {
            return;
        }
        if(  null == value ) {
            return;
        }
        this.persistDataMap.put( key, value );
    }

    /* (non-Javadoc)
     * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#getDebugLevel()
     */
    public int getDebugLevel() {
        return this.debugLevel;
    }

    /* (non-Javadoc)
     * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#setDebugLevel(int)
     */
    public void setDebugLevel( int value ) {
        this.debugLevel = value;
    }

}
