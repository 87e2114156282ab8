/*
 * Window maker that also carries the index tree, so EditEntityAction's OK handler can revalidate
 * and repaint it after a non-study edit.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import javax.swing.JTree;

/**
 * Overrides NonModalWindowMaker to simply add a JTree indexTree.
 */
public class EntityPanelWindowMaker extends NonModalWindowMaker implements
		WindowMaker {
	protected JTree indexTree = null;

	public void setIndexTree(JTree value) {
		indexTree = value;
	}

	public JTree getIndexTree() {
		return indexTree;
	}

	public EntityPanelWindowMaker() {
		super();
	}

}
