package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.utility.Main;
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
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This is the base class that implements the GuiBox interface. Most
 * implementations should override this class unless the lower level classes
 * make more sense.
 */

public abstract class AGuiBox extends Box implements GuiBox,
		WithDebugLevel, WithMasterModel {

	protected boolean modified = false;
	
	/**
	 * The master model is taken from Main when the box is constructed.
	 */
	protected MasterModel masterModel = Main.getMasterModel();

	/**
	 * The node that the properties in this box will eventually affect.
	 */

	protected NamedNode propertyNode = null;

	/**
	 * The default size of the box. By default this should be the actual size of
	 * the box at start up time, but a layout handler may change this value.
	 */

	protected Dimension boxSize = new Dimension(250, 16);

	/**
	 * The default indentation. A layout object should update this after startup
	 * if needed.
	 */

	protected int indent = 16;

	/**
	 * The default label size.
	 */

	protected Dimension labelSize = new Dimension(100, 16);

	/**
	 * The default value size for the control. This field has less meaning since
	 * Components within the box may have varied sizes. The primary use of this
	 * size is for a basic box size.
	 */

	protected Dimension titleSize = new Dimension(200, 16);

	/**
	 * The object that creates and manages propertyChange events.
	 */

	protected PropertyChangeNoDuplicate changeManager = null;

	/**
	 * The axis on which this box exists.
	 */

	protected int boxAxis = BoxLayout.Y_AXIS;

	/**
	 * The level of debugging that is being done.
	 */

	protected int debugLevel = 0;

	// ************************** Constructors ****************************

	/**
	 * Simple constructor that assumes this is a vertical box.
	 */

	public AGuiBox() {
		this(BoxLayout.Y_AXIS, (NamedNode) null);
	}

	/**
	 * @param axis
	 *            the axis on which this box lies
	 */

	public AGuiBox(int axis) {
		this(axis, (NamedNode) null);
	}


	public AGuiBox(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}


	public AGuiBox(int axis, NamedNode propertyNode) {
		super(axis);
		this.boxAxis = axis;

		// This runs the subclass's updateContainer and addPropertyComponents from inside the
		// constructor, before the subclass's own field initializers have run. A null node skips
		// all of it.
		if (null != propertyNode)
			setPropertyNode(propertyNode);
	}

	/**
	 * Walks up the parents of the component until a GuiBox is found.
	 * 
	 * @param comp
	 *            The component to start from.
	 * @return The enclosing GuiBox, or null if there is none.
	 */

	public static GuiBox parentGuiBox(Component comp) {
		// This returns comp itself when it is a GuiBox. When the parent chain ends, comp becomes
		// null and null is returned.
		if ((null != comp) && !(comp instanceof GuiBox))
			return parentGuiBox(comp.getParent());

		return (GuiBox) comp;
	}
	
	/**
	 * Build and layout the panel. This code is pretty general in nature.
	 * Specifics are in the addPropertyComponents method which may need to be
	 * updated in each implementation.
	 */

	public void buildPanel() {
		addPropertyComponents();
	}

	/**
	 * This method adds the appropriate components at the current cursor
	 * position. The implementation actually does all the hard work of GUI
	 * building.
	 */

	protected abstract void addPropertyComponents();

	public abstract void updateContainer();



	/**
	 * This method simply resets to false the modified property. Typically you
	 * will need to provide an implementation that gets the components and sets
	 * the proper fields. Then you need to call this method so it can set the
	 * flag back to false.
	 */

	@Override
	public void saveProperties() {
		setModified(false);
	}

	/**
	 * Force a window to be visible on the top for interacting. The window is
	 * brought to the front, made always on top for a moment and a mouse click
	 * is posted near the top of the window, after which the mouse is moved
	 * back.
	 */

	public static void visibleOnTop(Window aWindow) {
		if (null == aWindow)
			return;

		aWindow.toFront();
		aWindow.requestFocus();

		if (aWindow instanceof Frame) {
			// Switch to NORMAL from maximized or minimized.
			((Frame) aWindow).setExtendedState(Frame.NORMAL);
		}

		// Always-on-top is cleared in the finally block, so it is reset even if the Robot fails.
		aWindow.setAlwaysOnTop(true);

		// An interrupt only shortens the 100 ms pause.
		try {
			// Wait for things to update.
			Thread.sleep(100);
		} catch (InterruptedException ie) {
			// Do Nothing.
		}

		// Creating or using the Robot can throw, for example when no screen is available. Any
		// exception is swallowed, and the window is then only brought to the front.
		try {
			// Press the mouse on the very top of the bar.
			Point oldMouseLocation = MouseInfo.getPointerInfo()
					.getLocation();
			Robot robot = new Robot();
			// This points 100 px right of and 5 px below the window's top-left corner, on the
			// title bar.
			robot.mouseMove(aWindow.getX() + 100, aWindow.getY() + 5);

			// Posting a mouse click on the top of the window makes it appear
			// on top of everything.
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

			// Move where the mouse was.
			robot.mouseMove((int) oldMouseLocation.getX(),
					(int) oldMouseLocation.getY());

		} catch (Exception exception) {
			// Do Nothing.
		} finally {
			// Turn off always on top so it can be ignored.
			aWindow.setAlwaysOnTop(false);
		}
	}

	/**
	 * Ask the user to accept the contents of the question, labeled using the
	 * frameTitle. The frameTitle is used to give some better user information
	 * about what to do. This returns true if the user clicks OK and false
	 * otherwise.
	 * 
	 * @param questionText
	 *            The text to be put into a JOptionPane as a label.
	 * @param frameTitle
	 *            A title for the dialog. This would typically be something to
	 *            give some user feedback on what is happening or a name for the
	 *            question.
	 * @param source
	 *            This is the object initiating the call to this method. If not
	 *            null and it is a JComponent, its root pane is used to attach
	 *            the new JOptionPane.
	 * @return True if the return value is OK or false otherwise.
	 */

	public static boolean questionReturnsOK(String questionText,
			String frameTitle, Object source) {
		if (null == questionText)
			return false;
		JLabel question = new JLabel(questionText);
		return questionReturnsOK(question, frameTitle, source);
	}

	/**
	 * Just like above but just pass in a JComponent directly.
	 */

	public static boolean questionReturnsOK(JComponent question,
			String frameTitle, Object source) {
		if (null == question)
			return false;

		// A null title gets a default prompt.
		if (null == frameTitle)
			frameTitle = "Click OK or Cancel";

		JRootPane rootPane = null;

		if ((null != source) && (source instanceof JComponent))
			rootPane = ((JComponent) source).getRootPane();

		int option = JOptionPane.showConfirmDialog(rootPane, question,
				frameTitle, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Only OK returns true. Closing the dialog counts as a cancel.
		if ((JOptionPane.CANCEL_OPTION == option)
				|| (JOptionPane.CLOSED_OPTION == option)
				|| (JOptionPane.NO_OPTION == option)) {
			// Reject the panel and do nothing.
			return false;
		}

		return true;
	}

	/**
	 * Simply present some information.
	 */

	public static boolean informationPanel(String text, String frameTitle,
			Object source) {
		if (null == text)
			return false;

		// A null title falls back to the text itself.
		if (null == frameTitle)
			frameTitle = text;

		JRootPane rootPane = null;

		if ((null != source) && (source instanceof JComponent))
			rootPane = ((JComponent) source).getRootPane();

		JTextField textLabel = new JTextField(text);
		textLabel.setEditable(false);
		textLabel.setBorder(null);

		// There is a single "Dismiss" button, and its result is ignored.
		JOptionPane.showOptionDialog(rootPane, textLabel, frameTitle,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
				(Icon) null, new String[] { "Dismiss" }, null);

		return true;
	}

	public static boolean warningPanel(String text, String frameTitle,
			Object source) {
		return warningPanel(text, frameTitle, "Dismiss", source, false, -1, null);
	}

	/**
	 * Simply present some warning information.
	 */

	public static boolean warningPanel(String questionText, String frameTitle,
			String option, Object source, boolean useEditorPanel,
			int scrollThresh, Dimension compSize) {

		if (null == questionText)
			return false;

		if (null == frameTitle)
			frameTitle = questionText;

		JRootPane rootPane = null;

		if ((null != source) && (source instanceof JComponent))
			rootPane = ((JComponent) source).getRootPane();

		boolean useScrollPane = false;
		// Scrolling is only considered for a threshold above 1, so the default of -1 turns it off.
		if (scrollThresh > 1) {
			int linesFound = countHTMLLines(questionText);
			useScrollPane = (linesFound > scrollThresh);
		}

		JComponent question = null;
		if (useEditorPanel) {
			JEditorPane editorPane = new JEditorPane("text/html", questionText);
			editorPane.setEditable(false);
			editorPane.setCaretPosition(0);

			question = editorPane;
		} else
			question = new JLabel(questionText);

		int retValue = JOptionPane.OK_OPTION; // Do nothing. Just dismiss.

		if (useScrollPane) {
			if (null == compSize)
				compSize = new Dimension(400, 144);

			// Setting the minimum, maximum and preferred size together holds the component at
			// compSize however long the text is. The default is 400 by 144.
			question.setMinimumSize(compSize);
			question.setMaximumSize(compSize);
			question.setPreferredSize(compSize);
			JScrollPane scrollPane = new JScrollPane(question);

			retValue = JOptionPane.showOptionDialog(rootPane, scrollPane, frameTitle,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, (Icon) null,
					new String[] { option }, null);
		} else {
			retValue = JOptionPane.showOptionDialog(rootPane, question, frameTitle,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, (Icon) null,
					new String[] { option }, null);
		}

		// The result is always true once questionText is non-null. The chosen button is ignored.
		return true;
	}

	public static int countHTMLLines(String text) {
		if (null == text)
			return 0;

		Pattern pattern = Pattern.compile("\\n|<br>|<p>|<div>",
				Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(text);
		// Counting starts at 1 because text with no breaks is one line. For example, "a<br>b\nc"
		// counts 3. Matching ignores case, so "<BR>" counts, but "<br/>" and "<p class=x>" do not
		// match.
		int found = 1;
		while (matcher.find())
			found++;

		return found;
	}

	public static boolean questionReturnsOK(String questionText,
			String frameTitle, String[] options, String initialValue,
			Object source) {
		return questionReturnsOK(questionText, frameTitle, options,
				initialValue, source, false, -1, null);
	}

	public static boolean questionReturnsOK(String questionText,
			String frameTitle, String[] options, String initialValue,
			Object source, boolean useEditorPanel, int scrollThresh,
			Dimension compSize) {

		if (null == questionText)
			return false;

		boolean useScrollPane = false;
		if (scrollThresh > 1) {
			int linesFound = countHTMLLines(questionText);
			useScrollPane = (linesFound > scrollThresh);
		}

		JComponent question = null;
		if (useEditorPanel) {
			JEditorPane editorPane = new JEditorPane("text/html", questionText);
			editorPane.setEditable(false);
			editorPane.setCaretPosition(0);

			question = editorPane;
		} else
			question = new JLabel(questionText);

		if (useScrollPane) {

			if (null == compSize)
				compSize = new Dimension(400, 144);

			question.setMinimumSize(compSize);
			question.setMaximumSize(compSize);
			question.setPreferredSize(compSize);
			JScrollPane scrollPane = new JScrollPane(question);

			// The scroll pane goes to the JComponent overload, so the options and initialValue
			// still apply.
			return questionReturnsOK(scrollPane, frameTitle, options,
					initialValue, source);
		} else
			return questionReturnsOK(question, frameTitle, options, initialValue,
					source);
	}

	public static boolean questionReturnsOK(JComponent question,
			String frameTitle, String[] options, String initialValue,
			Object source) {
		if (null == question)
			return false;

		if (null == frameTitle)
			frameTitle = "Click OK or Cancel";

		JRootPane rootPane = null;

		if ((null != source) && (source instanceof JComponent))
			rootPane = ((JComponent) source).getRootPane();

		// showOptionDialog returns the index of the chosen option, so only the first entry of
		// options gives 0 (OK_OPTION and YES_OPTION are both 0) and true. Closing the dialog gives
		// CLOSED_OPTION, which is -1, so it returns false.
		int option = JOptionPane.showOptionDialog(rootPane, question,
				frameTitle, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, (Icon) null, options,
				initialValue);

		if ((JOptionPane.OK_OPTION == option)
				|| (JOptionPane.YES_OPTION == option)) {
			return true;
		} else
			return false;
	}

	public void setModified(boolean value) {
		boolean old = this.modified;
		this.modified = value;
		// Like every property event here, this is sent only once a listener has been added.
		this.firePropertyChange("modified", new Boolean(old), new Boolean(
				this.modified));
	}

	public boolean isModified() {
		return this.modified;
	}

	/**
	 * This method sets the master model.
	 * 
	 * @param value
	 *            The new master model.
	 */

	public void setMasterModel(MasterModel value) {
		MasterModel old = this.masterModel;
		this.masterModel = value;
		this.firePropertyChange("masterModel", old, this.masterModel);
	}

	public MasterModel getMasterModel() {
		return this.masterModel;
	}

	/**
	 * This method sets the node, updates the container and rebuilds the panel.
	 * 
	 * @param value
	 *            The new property node.
	 */

	public void setPropertyNode(NamedNode value) {
		NamedNode old = this.propertyNode;
		// The field is set before updateContainer and buildPanel so they see the new node. The
		// event fires last, after the rebuild.
		this.propertyNode = value;
		this.updateContainer();
		this.buildPanel();
		this.firePropertyChange("propertyNode", old, this.propertyNode);
	}

	public NamedNode getPropertyNode() {
		return this.propertyNode;
	}

	/**
	 * Set the size of the entire box.
	 * 
	 * @param value
	 *            The new box size.
	 */

	public void setBoxSize(Dimension value) {
		// Each size or indent setter rebuilds the panel right away.
		this.boxSize = value;
		this.buildPanel();
	}

	/**
	 * Get the size of the for the entire box.
	 * 
	 * @return The size of the box.
	 */

	public Dimension getBoxSize() {
		return this.boxSize;
	}

	/**
	 * Set the indentation for this Box.
	 * 
	 * @param value
	 *            The new indent size.
	 */

	public void setIndent(int value) {
		this.indent = value;
		this.buildPanel();
	}

	/**
	 * This method gets the current indentation for the box.
	 * 
	 * @return The indent size.
	 */

	public int getIndent() {
		return this.indent;
	}

	/**
	 * Set the size of the label for the entire box. This is for the things that
	 * have an associated label.
	 * 
	 * @param value
	 *            The new labelSize.
	 */

	public void setLabelSize(Dimension value) {
		this.labelSize = value;
		this.buildPanel();
	}

	/**
	 * This gets the label size.
	 * 
	 * @return This dimension object that represents the label size. For label
	 *         objects, this may be the width but the height should still be
	 *         used.
	 */

	public Dimension getLabelSize() {
		return this.labelSize;
	}

	/**
	 * Get the axis of the box. This makes it easier to manage Boxes sometimes.
	 * 
	 * @return The BoxLayout axis value.
	 */

	public int getBoxAxis() {
		return this.boxAxis;
	}

	public int getDebugLevel() {
		return this.debugLevel;
	}

	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}

	/**
	 * This is a function that sends a propertyChange to any listeners that
	 * exist. This class wraps the PropertyChangeNoDuplicate helper class.
	 * 
	 * @param key
	 *            The name of the property.
	 * @param oldVal
	 *            The old value of the property.
	 * @param newVal
	 *            The new value of the property.
	 */

	protected void firePropertyChange(String key, Object oldVal, Object newVal) {
		// changeManager is created on the first addPropertyChangeListener, so changes made before
		// then notify no one.
		if (changeManager != null)
			changeManager.firePropertyChange(key, oldVal, newVal);
	}

	// *****************************Event Listener Methods**************************

	/**
	 * This really needs to be synchronized since we do not want to create a
	 * listener and have it partially constructed if this is called very fast
	 * from a different thread.
	 * 
	 * @param listener
	 *            The new listener.
	 */

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		if (changeManager == null)
			changeManager = new PropertyChangeNoDuplicate(this);
		changeManager.addPropertyChangeListener(listener);
	}
	
	/**
	 * Remove the listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		if (changeManager != null)
			changeManager.removePropertyChangeListener(listener);
	}
}
