/*
 * Node that can hold children, paired with a nested XStream converter that writes and reads whole
 * subtrees. The converter writes the name, dialog name and allowsChildren values as attributes,
 * then the childType and metaData maps through EntityViaPy.mapSKeyConverter, then each child under
 * an element named after the child's simple class name. Reading reverses this: attributes are read
 * first, before any moveDown, and then each section element is handled. The class for a child
 * element is chosen from its name prefix through the node's shared static class getters.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parent Node of Property Tree.
 *
 * <p><b>Outline of this XML structure</b> <blockquote>
 * <pre>
 * attribute	name			Name
 * attribute	dialogName		Dialog name
 * attribute	allowsChildren	Written only when false.
 * 
 * sub element	childType		Map of class names, name is Map Key.
 * sub element	metaData		Map of meta data.
 * 
 * sub element	children		List of child nodes, each element named after the class of the node.
 * </pre></blockquote>
 *
 */
public class ParentNode_V1
		extends Node_V1
		implements Cloneable, NamedNode, WithDialogName, WithChildType
{
	// --------------------------------------------------------------
	//	Special overrides from Node
	// --------------------------------------------------------------

	public Object clone()
	{
		ParentNode_V1 ditto = (ParentNode_V1) super.clone();
		ditto.childType = (HashMap) childType.clone();
		ditto.metaData = (HashMap) metaData.clone();
		return ditto;
	}

	/**
	 * XStream converter to store and retrieve nodes of this tree structure.
	 *
	 */
	public static class XMLConverter
			implements Converter
	{
		public boolean canConvert (Class testClass)
		{

			// Only the exact ParentNode_V1 class matches, so subclasses are not handled by this
			// converter.
			return ParentNode_V1.class == testClass;
		}


		public void marshal (Object objNode, HierarchicalStreamWriter writer, MarshallingContext context)
		{
			ParentNode_V1 node = (ParentNode_V1) objNode;
			// A null name or dialog name is left out, and getAttribute then returns null on
			// reading, which restores the null value.
			if (node.getName() != null) writer.addAttribute ("name", node.getName());
			if (node.getDialogName() != null) writer.addAttribute ("dialogName", node.getDialogName());
			// allowsChildren is written only when it is false. unmarshal sets it to true when the
			// attribute is absent, so the default round-trips.
			if (! node.getAllowsChildren()) writer.addAttribute ("allowsChildren", Boolean.toString(node.getAllowsChildren()));

			// An empty childType or metaData map produces no element at all.
			Map aMap = node.getChildType();
			if (aMap.size() > 0)
			{
				writer.startNode("childType");
				context.convertAnother(aMap, EntityViaPy.mapSKeyConverter);
				writer.endNode();
			}

			aMap = node.getMetaData();
			if (aMap.size() > 0)
			{
				writer.startNode("metaData");
				context.convertAnother (aMap, EntityViaPy.mapSKeyConverter);
				writer.endNode();
			}

			if (node.getChildCount() > 0)
			{
				Enumeration enu = node.children();
				writer.startNode("children");
				while (enu.hasMoreElements())
				{
					NamedNode child = (NamedNode) enu.nextElement();
					// unmarshal matches this element name by prefix. For example, "ParentNode_V1"
					// matches "ParentNode" and is rebuilt as getParentNodeClass(). A child whose
					// simple class name starts with none of the six prefixes cannot be read back.
					String simpleClassName = ObjectFactory.simpleClassName(child);
					writer.startNode(simpleClassName);
					context.convertAnother(child);
					writer.endNode();
				}
				writer.endNode();
			}
		}


		public Object unmarshal (HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			ParentNode_V1 node = null;

			// A fresh node is built here, so the attributes must be read before the loop moves
			// down into child elements.
			node = new ParentNode_V1();

			node.setName (reader.getAttribute("name"));
			node.setDialogName (reader.getAttribute("dialogName"));

			String buff = reader.getAttribute("allowsChildren");
			if (null != buff)
			{
				node.setAllowsChildren (Boolean.valueOf(buff));
			}
			else
			{
				node.setAllowsChildren (true);
			}

			while (reader.hasMoreChildren())
			{
				reader.moveDown();

				String xmlNodeName = reader.getNodeName();
				if (xmlNodeName .equals("childType"))
				{
					// Map values are cast to String. putChildType drops entries with a null key or
					// null value.
					HashMap map = (HashMap) context.convertAnother (node, HashMap.class, EntityViaPy.mapSKeyConverter);
					Set<String> keys = map.keySet();
					for (String key : keys)
					{
						node.putChildType (key, (String) map.get(key));
					}
				}

				else if (xmlNodeName .equals("metaData"))
				{
					// Entries with null values are dropped by putMetaData.
					HashMap map = (HashMap) context.convertAnother (node, HashMap.class, EntityViaPy.mapSKeyConverter);
					Set<String> keys = map.keySet();
					for (String key : keys)
					{
						node.putMetaData(key, map.get(key));
					}
				}

				else if (xmlNodeName .equals("children"))
				{
					while (reader.hasMoreChildren())
					{
						Class childClass = null;

						reader.moveDown();

						String childNodeName = reader.getNodeName();
						if (null != childNodeName)
						{
							if (childNodeName.startsWith("ParentNode"))
								childClass = node.getParentNodeClass();
							else
								if (childNodeName.startsWith("SinglePropertyNode"))
									childClass = node.getSinglePropertyNodeClass();
								else
									if (childNodeName.startsWith("NamedTreeNode"))
										childClass = NamedTreeNode.class;
									else
										if (childNodeName.startsWith("ListPropertyNode"))
											childClass = node.getListPropertyNodeClass();
										else
											if (childNodeName.startsWith("MapPropertyNode"))
												childClass = node.getMapPropertyNodeClass();
											else
												if (childNodeName.startsWith("ValueNode"))
													childClass = node.getValueNodeClass();
						}
						// An element name that matches none of the prefixes aborts reading with
						// the offending name in the message.
						if (null == childClass) throw new NullPointerException(
								"Can Not get childClass for childNodeName= " + childNodeName);

						NamedNode childNode = (NamedNode) context.convertAnother(node, childClass);
						// Each child is appended at the current count, which keeps the saved child
						// order. It is inserted directly on the node, not through a tree model.
						node.insert (childNode, node.getChildCount());

						reader.moveUp();
					}
				}

				// Each section closes here; elements other than the three known names are skipped.
				reader.moveUp();
			}

			return node;
		}

	}
}
