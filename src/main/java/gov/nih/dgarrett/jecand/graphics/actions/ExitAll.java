/*
 * Exits the whole application after the user confirms. It lists the studies under the active
 * node's "Studies/Shown" branch and the dialogs under its "Editing" branch in an HTML
 * confirmation. If the user cancels, it returns before anything is changed. Otherwise it closes
 * every window of each shown study by calling that window's own closing listeners, then hides or
 * disposes it, and finally calls System.exit(0). The MasterModel is taken from Main once, when the
 * action is constructed.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class ExitAll
    extends AbstractAction
    implements WithDebugLevel {
    
    /**
     * Read when the action is constructed, so the MasterModel must already exist in Main by then.
     */
    protected MasterModel masterModel = Main.getMasterModel();

    protected int debugLevel = 0;

    public ExitAll() {
        super();
    }

    public ExitAll(final String name) {
        super(name);
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        ArrayList<NamedNode> activeFileNodes = new ArrayList(12);
        ArrayList<NamedNode> shownStudyList = new ArrayList(12);
        NamedNode fNode = null;
        NamedNode shownNode = null;
        NamedNode aNode = null;
        NamedNode shownStudyNode = null;
        NamedNode activeNode = masterModel.getActiveNode();
        // If there is no "Studies" child or it has no "Shown" child, no studies are listed and
        // shownStudyList stays empty, so no study windows are closed later.
        NamedNode studiesNode = activeNode.getChildWithName("Studies");
        if (null != studiesNode) {
            shownNode = studiesNode.getChildWithName("Shown");
        }
        //check for open studies
        // if detected, list them in the advisory to the user
        StringBuilder buff = new StringBuilder("<html>Click OK to Exit All Studies and XippPanel:<br><br>");
        if (null != shownNode) {
            buff.append("Active Studies being Closed (Data is Saved):<br>");
            // Each shown study is kept in shownStudyList so its windows can be closed once the
            // user agrees.
            Enumeration<NamedNode>enu = (Enumeration) shownNode.children();
            while (enu.hasMoreElements()) {
                shownStudyNode = enu.nextElement();
                shownStudyList.add(shownStudyNode);
                fNode = masterModel.getFileNode(shownStudyNode);
                // The contains check keeps each file node only once, even when several shown
                // studies share the same file.
                if (null != fNode  &&  !activeFileNodes.contains(fNode)) {
                    activeFileNodes.add(fNode);
                }
                buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp " + shownStudyNode.getName() + "<br>");
            }
        }
        //check for open editors
        // if detected, list them in the advisory to the user
        if (masterModel.countEditingEntities() > 0) {
            buff.append("<br>Active Editing Dialogs being Closed (Edits are Lost):<br>");
            NamedNode editingNode = activeNode.getChildWithName("Editing");
            if (null != editingNode) {
                Enumeration<NamedNode>enuTypeName = (Enumeration) editingNode.children();
                while (enuTypeName.hasMoreElements()) {
                    NamedNode typeNameNode = enuTypeName.nextElement();
                    Enumeration<NamedNode>enu = (Enumeration) typeNameNode.children();
                    while (enu.hasMoreElements()) {
                        aNode = enu.nextElement();
                        buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp " + typeNameNode.getName() + " &nbsp;&nbsp " + aNode.getName() + "<br>");
                    }
                }
            }
        }
        buff.append("</html>");
        //show confirmation and stop if user cancels
        if (!AGuiBox.questionReturnsOK(buff.toString(), "Confirm Exit All", actionEvent.getSource())) {
            return;
        }
        // Starts as DISPOSE_ON_CLOSE and is changed only for JFrame windows. A window that is not
        // a JFrame uses the value from the most recent JFrame, or DISPOSE_ON_CLOSE if there has
        // been none.
        int closeOperation = WindowConstants.DISPOSE_ON_CLOSE;
        WindowListener[] windowListeners = null;
        WindowEvent event = null;
        HashMap<String,Window>windowsMap = null;
        Window aWindow = null;
        for (NamedNode shownNodeObj : shownStudyList) {
            windowsMap = EntityViaPy.getWindowsMap(shownNodeObj);
            for (String frameName : windowsMap.keySet()) {
                aWindow = windowsMap.get(frameName);
                // A frame name may map to null; such entries are skipped.
                if (null == aWindow) {
                    continue;
                }
                windowListeners = aWindow.getWindowListeners();
                // The listeners are called directly and run at once on this thread, so their close
                // handling ends before the window is hidden or disposed.
                event = new WindowEvent(aWindow, WindowEvent.WINDOW_CLOSING);
                for (int i = 0; i < windowListeners.length; i++) {
                    windowListeners[i].windowClosing(event);
                }
                if (aWindow instanceof javax.swing.JFrame) {
                    closeOperation = ((javax.swing.JFrame)aWindow).getDefaultCloseOperation();
                }
                // Windows set to DO_NOTHING_ON_CLOSE or EXIT_ON_CLOSE are only given the listener
                // calls here and stay as they are until the exit below.
                if (WindowConstants.HIDE_ON_CLOSE == closeOperation ||
                    WindowConstants.DISPOSE_ON_CLOSE == closeOperation) {
                    aWindow.setVisible(false);
                    if (WindowConstants.DISPOSE_ON_CLOSE == closeOperation) {
                        aWindow.dispose();
                    }
                }
            }
        }
        System.out.println();
        System.out.println("*************************************************");
        //JVM should normally quit
        //however, if some thread is still running, JVM does not quit.
        //and we force quit 
        //Warning, this forces PROGRAM QUIT.
        System.out.println("ExitAll:  Last Window Closing");
        System.out.println("ExitAll:  Shutting down JVM via System.exit(0)");
        // This ends the JVM even if other threads are still running.
        System.exit(0);
        
    }

    /**
     * WithDebugLevel Interface Method
     */
    public int getDebugLevel() {
        return debugLevel;
    }

    /**
     * WithDebugLevel Interface Method
     */
    public void setDebugLevel(final int value) {
        debugLevel = value;
    }

}
