package gov.nih.dgarrett.jecand.graphics;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Utility functions for displaying and manipulating panes
 */
public class PaneUtilities {
    /**
     * Finds the currently active ImagePane, if any, in a container.
     * <p><ul>
     * <li>It calls itself recursively on the children of a Container and returns the first ImagePane found.
     * <li>For the special class JTabbedPane, it calls itself on the content of the selected tab
     * <li>For the special class StackedPane, it calls itself on the content at the selected index
     * <li>For JSplitPanes, it calls itself on both the left and right sides.
     * <li>  if a split pane has both sides ImagePanes, the one on the side with the most visible part of the window is considered to be active.
     * </ul><p>
     * note: hasn't yet tried to find correct behavior for JSplitPanes when there is more than one level of them.
     */
    static public ImagePane activeImagePane(Component topComponent) {
        ImagePane imagePane = null;
        // A component that is not a Container cannot hold an ImagePane, so it gives null.
        if (null != topComponent && topComponent instanceof Container) {
            // An ImagePane is returned as found; its own children are not searched.
            if (topComponent instanceof ImagePane) {
                imagePane = (ImagePane) topComponent;
            } else if (topComponent instanceof JTabbedPane) {
                // Only the selected tab is searched, so a pane in a hidden tab is never returned.
                // With no tabs the selection is null, which fails the instanceof test.
                Component comp = ((JTabbedPane)topComponent).getSelectedComponent();
                if (comp instanceof JComponent) {
                    imagePane = activeImagePane((JComponent) comp);
                }
            } else if (topComponent instanceof StackedPane) {
                StackedPane tmpPane = (StackedPane) topComponent;
                int indx = tmpPane.getSelectedIndex();
                Component comp = tmpPane.getComponentAt(indx);
                if (comp instanceof JComponent)
                    imagePane = activeImagePane((JComponent) comp);
            } else if (topComponent instanceof JSplitPane) {
                JSplitPane tmpPane = (JSplitPane)topComponent;
                // Both sides are searched before choosing, so that two panes can be compared.
                ImagePane leftPane = activeImagePane(tmpPane.getLeftComponent());
                ImagePane rightPane = activeImagePane(tmpPane.getRightComponent());
                if (null != leftPane && null == rightPane) imagePane = leftPane;
                else if (null == leftPane && null != rightPane) imagePane = rightPane;
                else if (null == leftPane && null == rightPane) imagePane = null;
                else {
                    // The larger side wins. With a width of 800, a divider at 500 is past 400, so
                    // the left pane is chosen. At exactly 400 the right pane is chosen. In a
                    // VERTICAL_SPLIT the left component is the top one.
                    int dividerLoc = tmpPane.getDividerLocation();
                    int halfLength = 0;
                    if (tmpPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                        halfLength = tmpPane.getHeight();
                    } else {
                        halfLength = tmpPane.getWidth();
                    }
                    if (dividerLoc > (halfLength / 2)) {
                        imagePane = leftPane;
                    } else {
                        imagePane = rightPane;
                    }
                }
            } else {
                Component comps[] = ((Container) topComponent).getComponents();
                int i = 0;
                // This stops at the first child, in container order, that yields a pane.
                for (; i < comps.length && null == imagePane; i++) {
                    imagePane = activeImagePane(comps[i]);
                }
            }
        }
        return imagePane;
    }

    /**
     * Attempts to find the topmost parent component which is a JFrame
     */
    static public JFrame getFrame(Component topComponent) {
        JFrame frame = null;
        Component comp = null;
        Component tmpPane = topComponent;
        // The walk goes up the parents until a JFrame is met. It returns null if there is none,
        // for example inside a JDialog or before the component is added.
        while (null == frame && null != tmpPane) {
            if (tmpPane instanceof JFrame) {
                frame = (JFrame) tmpPane;
            } else {
                comp = tmpPane.getParent();
                // When a JPopupMenu has no parent, the walk goes on from the component that
                // invoked it, so menu items can still reach their frame.
                if (null == comp && tmpPane instanceof JPopupMenu) {
                    tmpPane = ((JPopupMenu) tmpPane).getInvoker();
                } else {
                    tmpPane = comp;
                }
            }
        }
        return frame;
    }
}
