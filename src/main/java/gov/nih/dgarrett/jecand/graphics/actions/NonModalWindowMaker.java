/*
 * Builds a non-modal editing window around a property panel. createPropertyPanel creates the panel
 * class by reflection for the entity node, createOptionPane wraps the panel in a JOptionPane, and
 * createWindow creates a dialog, frame or plain window by reflection to hold that pane. A
 * NonModalWindowListener from createWindowListener listens to both the pane and the window, with
 * OK and cancel actions stored under option keys. setWindowListener and the create methods move
 * listener registrations from old objects to new ones, so a replaced pane or window stops
 * notifying. createOptionPane must run before createWindow.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.event.WindowClosingListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class NonModalWindowMaker extends AbstractWindowMaker implements
WindowMaker {

	protected NonModalWindowListener windowListener = null;

	public NonModalWindowMaker() {
		super();
	}

	/**
	 * Goes through setWindowListener so any earlier listener is detached and the new one is linked
	 * back to this maker.
	 */
	public WindowListener createWindowListener() {
		setWindowListener(new NonModalWindowListener());
		return (WindowListener) windowListener;
	}

	public NonModalWindowListener createWindowListener(Action okAction,
	Action cancelAction) {
		createWindowListener();
		// Read-only entities get no OK action; their pane's only button is "Cancel", so that label
		// is mapped to the cancel action as well.
		if ((null != okAction) && !entityReadOnly) {
			putOptionActions(OK_OPTION_KEY, okAction);
			putOptionActions(YES_OPTION_KEY, okAction);
		}
		if (null != cancelAction) {
			// Closing the window, Cancel and No all run the same cancel action.
			putOptionActions(CLOSED_OPTION_KEY, cancelAction);
			putOptionActions(CANCEL_OPTION_KEY, cancelAction);
			putOptionActions(NO_OPTION_KEY, cancelAction);
			if (entityReadOnly) {
				putOptionActions("Cancel", cancelAction);
			}
		}
		return windowListener;
	}

	/**
	 * The new panel is kept in the field that createOptionPane wraps; returns null when there is
	 * no class name or no instance is created.
	 */
	public PropertyPanel createPropertyPanel(MasterModel masterModel) {
		if (null == panelClassName) {
			return null;
		}
		propertyPanel = (PropertyPanel) ObjectFactory.newInstance(panelClassName);

		if (null == propertyPanel) {
			return null;
		}

		propertyPanel.setPropertyNode(entityNode);
		propertyPanel.setMasterModel(masterModel);
		return propertyPanel;
	}

	/**
	 * Options are stored even when there is no panel and null is returned.
	 */
	public JOptionPane createOptionPane(String[] options) {
		setOptions(options);

		if (null == propertyPanel) {
			return null;
		}
		// Detaches the listener from the discarded pane so it sends no more events.
		if ((null != optionPane) && (null != windowListener)) {
			optionPane.removePropertyChangeListener(windowListener);
		}
		optionPane = null;
		// An editable entity with no options gets OK/Cancel, explicit options are used as given,
		// and a read-only entity with no options gets a single "Cancel".
		if ((null == options) && !entityReadOnly) {
			optionPane = new JOptionPane(propertyPanel, JOptionPane.PLAIN_MESSAGE,
			JOptionPane.OK_CANCEL_OPTION);
		} else if (null != options) {
			optionPane = new JOptionPane(propertyPanel,
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.DEFAULT_OPTION, null, options);
		} else {
			optionPane = new JOptionPane(propertyPanel,
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.DEFAULT_OPTION, null, new String[] {"Cancel"});
		}
		if ((null != optionPane) && (null != windowListener)) {
			optionPane.addPropertyChangeListener(windowListener);
		}
		return optionPane;
	}   

	/**
	 * Needs createOptionPane first and returns null without a pane; throws when the class name is
	 * null, cannot be found, or names something that is not a Window.
	 */
	public Window createWindow(Object windowParent, String windowClassName) {

		if (null == optionPane) {
			return null;
		}

		if (null == windowClassName) {
			throw new NullPointerException("windowClassName can not be null");
		}

		Class windowClass = ObjectFactory.classForName(windowClassName);
		if (null == windowClass) {
			throw new IllegalArgumentException("Can not Find Class name: " +
			windowClassName);
		}
		if (!Window.class.isAssignableFrom(windowClass)) {
			throw new IllegalArgumentException(windowClassName +
			" Must be a sub-class to Window");
		}

		setSource(windowParent);
		JRootPane rootPane = null;
		// Set up Parent
		JComponent sourceComp = null;
		if ((null != windowParent) && (windowParent instanceof JComponent)) {
			sourceComp = (JComponent) windowParent;
			rootPane = ((JComponent) windowParent).getRootPane();
		}

		// Detaches the listener from the previous window before it is replaced.
		if ((null != window) && (null != windowListener)) {
			window.removeWindowListener(windowListener);
			window.removeWindowFocusListener(windowListener);
		}
		window = null;

		Frame rootFrame = JOptionPane.getFrameForComponent(sourceComp);

		// A dialog is built through its (Frame, String, boolean) constructor with false, which
		// makes it non-modal; a frame is built through its (String) constructor.
		if (JDialog.class.isAssignableFrom(windowClass)) {
			Class[] signature = new Class[] {Frame.class, String.class, boolean.class};
			Object[] args = new Object[] {rootFrame, title, Boolean.FALSE};
			JDialog dialog = (JDialog) ObjectFactory.newInstance(windowClassName, args,
			signature);
			if (null == dialog) {
				return null;
			}
			dialog.setContentPane(optionPane);
			dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			window = dialog;
		} else if (JFrame.class.isAssignableFrom(windowClass)) {
			Class[] signature = new Class[] {String.class};
			Object[] args = new Object[] {title};
			JFrame frame = (JFrame) ObjectFactory.newInstance(windowClassName, args,
			signature);
			if (null == frame) {
				return null;
			}
			frame.setContentPane(optionPane);
			frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			window = (Window) frame;
		} else {
			window = new Window(rootFrame);

			if (window instanceof Frame) {
				((Frame) window).setTitle(title);
			} else if (window instanceof Dialog) {
				((Dialog) window).setTitle(title);
			}
		}

		window.setComponentOrientation(optionPane.getComponentOrientation());
		window.pack();

		// Centres the window on the frame of the parent component.
		window.setLocationRelativeTo(rootFrame);
		window.setLocationByPlatform(false);

		// The application-wide closing listener, if any, is added ahead of this maker's listener.
		WindowClosingListener closingListener = Main.
		getClosingListener();
		if (null != closingListener) {
			window.addWindowListener(closingListener);
		}

		if ((null != window) && (null != windowListener)) {
			window.addWindowListener(windowListener);
			window.addWindowFocusListener(windowListener);
		}

		createEditingNode();

		return window;
	}   

	/**
	 * Detaches the old listener from the current window and pane, then attaches the new one; the
	 * cast requires a NonModalWindowListener or null.
	 */
	public void setWindowListener(WindowListener value) {
		if (null != windowListener) {
			if (null != window) {
				window.removeWindowListener(windowListener);
				window.removeWindowFocusListener(windowListener);
			}
			if (null != optionPane) {
				optionPane.removePropertyChangeListener(windowListener);
			}
		}
		windowListener = (NonModalWindowListener) value;
		if (null != windowListener) {
			windowListener.setWindowMaker(this);
			if (null != window) {
				window.addWindowListener(windowListener);
				window.addWindowFocusListener(windowListener);
			}
			if (null != optionPane) {
				optionPane.addPropertyChangeListener(windowListener);
			}
		} 
	}   

	public WindowListener getWindowListener() {
		return windowListener;
	}   

}
