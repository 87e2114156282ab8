/*
 * Checks, on a live display, that selecting a tree node whose dialog name is set fills the
 * listener's dialog panel with one component. The application is started through Main only when no
 * master model exists yet. The tree and listener are built on the event thread, and any exception
 * raised there is carried back to the test thread and rethrown.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;
import gov.nih.dgarrett.jecand.utility.Main;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/**
 * The dialog panel of a selected config node, built by the Python script of DialogTreeListener.
 */
public class DialogTreeListenerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** With the application's master model, selecting a node that names a dialog builds that dialog. */
	@Test
	public void selectingNodeWithMasterModelBuildsItsDialog() throws Exception {
		// Skipped rather than failed where no screen exists, since starting the application and
		// building a Swing tree need one.
		Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
		if (null == Main.getMasterModel()) {
			// The working directory and the --path argument both point to the temporary folder,
			// which the rule deletes after the test.
			System.setProperty("user.dir", tmp.getRoot().getPath());
			Main.main(new String[] { "--path", tmp.getRoot().getPath() });
		}
		assertNotNull(Main.getMasterModel());

		final ParentNode_V1 root = new ParentNode_V1();
		root.setName("root");
		final ParentNode_V1 child = new ParentNode_V1();
		child.setName("Colors");
		child.setDialogName("NodePanel");
		root.add(child);
		final JPanel dialogPanel = new JPanel();
		// A one-element array lets the anonymous Runnable hand an exception back, since it can
		// only capture final locals and run() cannot throw checked exceptions.
		final Exception[] failure = new Exception[1];
		// invokeAndWait blocks until the selection has been handled on the event thread, so the
		// count check below sees its result.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					DialogTreeListener listener = new DialogTreeListener();
					// The interpreter starts without a "tree" of an earlier window.
					PythonInterpreter interp = InterpreterFactory.getPython("ConfigSetup");
					if (interp.getLocals().__finditem__("tree") != null) {
						interp.getLocals().__delitem__(new PyString("tree"));
					}
					JTree tree = new JTree(new DefaultTreeModel(root));
					listener.setDialogPanel(dialogPanel);
					tree.addTreeSelectionListener(listener);
					// Selecting the path down to the child fires the listener, which is expected
					// to put the child's dialog into dialogPanel.
					tree.setSelectionPath(new TreePath(new Object[] { root, child }));
				} catch (Exception ex) {
					failure[0] = ex;
				}
			}
		});
		if (null != failure[0]) {
			throw failure[0];
		}
		assertEquals(1, dialogPanel.getComponentCount());
	}
}
