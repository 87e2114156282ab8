/*
 * Holds the common state of a property row: a name, the master model, a debug level, and an
 * ordered list of child names that getChildNode follows down from a parent node to find the row's
 * node. Subclasses supply the query component, label text and header text, and the update and
 * notifier-removal hooks do nothing here.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public abstract class AbstractPropertyRow implements PropertyRow, WithDebugLevel {

	protected String name = null;
	/**
	 * Ordered path of child names, applied one level per entry; duplicates are kept, so the same
	 * name can appear at two depths.
	 */
	protected List<String> nodeNames = new ArrayList<String>(12);
	protected MasterModel masterModel = null;
	protected int debugLevel = 0;

	public AbstractPropertyRow() {
	}
	
	public abstract JComponent createQueryMessage(NamedNode propertyNode);
	
	public abstract String createLabelText(NamedNode propertyNode);
	
	public abstract String createHeaderText(NamedNode propertyNode);
	
	@Override
	public NamedNode getChildNode(NamedNode parentNode) {
		// With an empty path the parent itself is the row's node.
		if(0 == nodeNames.size()) {
			return parentNode;
		}
		NamedNode childNode = null;
		// Each name is looked up in the node found by the previous one: path ["A","B"] returns
		// child B of child A, and a missing name at any step yields null.
		Iterator<String> iter = nodeNames.iterator();
		while(iter.hasNext()) {
			String childName = iter.next();
			childNode = parentNode.getChildWithName(childName);
			if(null == childNode) {
				return null;
			}
			parentNode = childNode;
		}
		return childNode;
	}
	
	public void updateComponent(Component component, Object dataObject) {
	}
	
	public void removePropertyChangeNotifiers() {
	}

	@Override
	public void setName(String value) {
		this.name = value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setMasterModel(MasterModel value) {
		this.masterModel = value;
	}

	@Override
	public MasterModel getMasterModel() {
		return this.masterModel;
	}

	@Override
	public void addNodeNames(String value) {
		if(null == value) {
			return;
		}
		nodeNames.add(value);
	}

	@Override
	public void removeNodeNames(String value) {
		if(null == value) {
			return;
		}
		// Removes only the first matching entry when the name appears more than once.
		nodeNames.remove(value);
	}

	@Override
	public void clearNodeNames() {
		nodeNames.clear();
	}
	
	@Override
	public int getDebugLevel() {
		return this.debugLevel;
	}

	@Override
	public void setDebugLevel(int value) {
		this.debugLevel = value;
	}

	
}
