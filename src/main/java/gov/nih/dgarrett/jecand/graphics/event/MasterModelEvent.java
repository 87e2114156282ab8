package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Carries an entity type, a list of nodes and an optional study node.
 */
public class MasterModelEvent extends EventObject {

	protected String entityType;

	protected List<NamedNode> nodes;
	
	protected NamedNode studyNode;
	
	/**
	 * Creates an event with an empty node list and no study node.
	 */
	public MasterModelEvent(Object src, String name) {
		// The node list starts empty, not null.
		this(src, name, new ArrayList(0), (NamedNode) null);
	}

	/**
	 * Creates an event whose node list holds the single given node.
	 */
	public MasterModelEvent(Object source, String name, NamedNode value,
			NamedNode studyNode) {
		super(source);
		entityType = name;
		nodes = new ArrayList();
		// A null value is still added, which gives a list holding one null entry.
		nodes.add(value);
		this.studyNode = studyNode;
	}

	public MasterModelEvent(Object source, String name, List<NamedNode> list,
			NamedNode studyNode) {
		super(source);
		entityType = name;
		// The list is stored as given. Later changes by the caller show through getNodes().
		nodes = list;
		this.studyNode = studyNode;
	}

	/**
	 * Gets the entityType attribute of the MasterModelEvent object
	 *
	 * @return the entityType attribute of the MasterModelEvent object
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * Gets the nodes attribute of the MasterModelEvent object
	 * 
	 * @return the nodes attribute of the MasterModelEvent object
	 */
	public List<NamedNode> getNodes() {
		return nodes;
	}
	
	/**
	 * Gets the studyNode attribute of the MasterModelEvent object
	 * 
	 * @return the studyNode attribute of the MasterModelEvent object
	 */
	public NamedNode getStudyNode() {
		return studyNode;
	}

}
