/*
 * Exercises StackedPane, which keeps named child components and shows them either stacked directly
 * or inside a JTabbedPane. The tests check that names stay matched to their components when tabs
 * are inserted or removed by index or by component. They also check that setShowTabs moves the
 * children between the two displays and keeps the selection, and that setTabbedPane replaces the
 * shown tabbed pane. Each test builds its own pane, and JUnit makes a new instance for each test,
 * so the three labels start unparented every time.
 */
package gov.nih.dgarrett.jecand.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class StackedPaneTest {

	private final JLabel a = new JLabel("a");
	private final JLabel b = new JLabel("b");
	private final JLabel c = new JLabel("c");

	@Test
	public void aTabInsertedFirstShiftsTheOtherNames() {
		StackedPane pane = new StackedPane();
		pane.addTab("a", a);
		pane.addTab("b", b);

		// Inserting at index 0 puts "c" first, so both the name list and the name lookups must
		// shift "a" and "b" along by one.
		pane.insertTab("c", c, 0);

		assertArrayEquals(new String[] {"c", "a", "b"}, pane.getTabNames());
		assertSame(c, pane.getComponentAt("c"));
		assertSame(a, pane.getComponentAt("a"));
		assertSame(b, pane.getComponentAt("b"));
	}

	@Test
	public void removingTheFirstChildKeepsTheOthersFoundByName() {
		StackedPane pane = new StackedPane();
		pane.addTab("a", a);
		pane.addTab("b", b);
		pane.addTab("c", c);

		pane.removeTabAt(0);
		pane.setSelectedName("c");

		assertSame(b, pane.getComponentAt("b"));
		assertSame(c, pane.getComponentAt("c"));
		// Once "a" at index 0 is removed, "c" moves from index 2 to index 1, so selecting it by
		// name gives index 1.
		assertEquals(1, pane.getSelectedIndex());
		assertEquals("c", pane.getSelectedName());
	}

	@Test
	public void switchingToTabsAndBackKeepsTheChildrenAndTheSelection() {
		StackedPane pane = new StackedPane();
		pane.addTab("a", a);
		pane.addTab("b", b);
		pane.setSelectedName("b");

		// The children move into the tabbed pane, and the tab order must follow the add order.
		pane.setShowTabs(true);

		assertEquals(2, pane.getTabbedPane().getTabCount());
		assertArrayEquals(new String[] {"a", "b"}, pane.getTabNames());
		assertSame(b, pane.getTabbedPane().getSelectedComponent());
		assertEquals("b", pane.getSelectedName());

		pane.setShowTabs(false);

		// Back in stacked mode, the pane holds the two labels itself again.
		assertEquals(2, pane.getComponentCount());
		assertSame(a, pane.getComponentAt("a"));
		assertSame(b, pane.getComponentAt("b"));
		assertEquals("b", pane.getSelectedName());

		pane.setShowTabs(true);

		// Showing tabs a second time must put the tabbed pane back into the pane.
		assertSame(pane, pane.getTabbedPane().getParent());
		assertEquals(2, pane.getTabbedPane().getTabCount());
	}

	@Test
	public void aTabIsRemovedByItsComponent() {
		StackedPane pane = new StackedPane();
		// Tabs are shown before anything is added, so each addTab goes straight into the tabbed
		// pane.
		pane.setShowTabs(true);
		pane.addTab("a", a);
		pane.addTab("b", b);

		pane.remove(b);

		assertArrayEquals(new String[] {"a"}, pane.getTabNames());
		assertEquals(1, pane.getTabbedPane().getTabCount());
	}

	@Test
	public void aNewTabbedPaneReplacesTheShownOneAndItsTabs() {
		StackedPane pane = new StackedPane();
		pane.setShowTabs(true);
		pane.addTab("a", a);
		pane.addTab("b", b);
		JTabbedPane tabs = new JTabbedPane();

		pane.setTabbedPane(tabs);
		pane.addTab("c", c);

		assertEquals(1, pane.getComponentCount());
		assertSame(tabs, pane.getComponent(0));
		// The old tabs "a" and "b" leave with the replaced tabbed pane, so only "c" is listed.
		assertArrayEquals(new String[] {"c"}, pane.getTabNames());
		assertSame(c, pane.getComponentAt("c"));
	}
}
