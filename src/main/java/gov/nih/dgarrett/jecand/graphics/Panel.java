/*
 * Holds a single JTabbedPane, created on the first addTab call and added to this panel, and puts
 * every tab into it; removeTabAt works on that same pane.
 */
package gov.nih.dgarrett.jecand.graphics;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel which allows adding several tabs.
 */
public class Panel extends JPanel {
    
    protected JTabbedPane tabbedPane = null;
    
    public void addTab(String name, Component component) {
        if (null == this.tabbedPane) {
            tabbedPane = new JTabbedPane();
            super.add(tabbedPane);
        }
        tabbedPane.addTab(name, component);
        revalidate();
        repaint();
    }
    
    /**
     * Requires an earlier addTab, because tabbedPane stays null until then.
     */
    public void removeTabAt(int index) {
        tabbedPane.removeTabAt(index);
    }
}
