/*
 * Property node that holds a single value in one ValueNode_V1 child, with an XStream converter
 * that writes and reads that value. Primitive, wrapper and CharSequence values are stored as
 * "value" and "valueClass" attributes; other values go into a nested "value" element with a
 * "class" attribute and are converted by XStream. Reading always rebuilds exactly one value child,
 * e.g. valueClass="java.lang.Integer" value="5" becomes a child holding Integer 5.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.HashMap;

public class SinglePropertyNode_V1 extends Node_V1 implements Cloneable, PropertyNode {

    /**
     * Clones this node together with shallow copies of its child type and metadata maps.
     */
    @Override
    public Object clone() {
        SinglePropertyNode_V1 ditto = (SinglePropertyNode_V1) super.clone();
        // Replacing the map references gives the clone its own maps, so later puts on one node do
        // not show in the other; the entries themselves are shared.
        ditto.childType = (HashMap) childType.clone();
        ditto.metaData = (HashMap) metaData.clone();
        return ditto;
    }

    public static class XMLConverter implements Converter {

        public boolean canConvert(Class testClass) {
            // Exact class match, so subclasses are not handled by this converter.
            return SinglePropertyNode_V1.class == testClass;
        }

        public void marshal(Object objNode, HierarchicalStreamWriter writer, MarshallingContext context) {
            SinglePropertyNode_V1 node = (SinglePropertyNode_V1) objNode;
            writer.addAttribute("name", node.getName());
            // A node with zero or several children is written with only its name; on reading, that
            // gives a single child holding null.
            if (1 != node.getChildCount()) return;
            NamedNode valueNode = (NamedNode) node.getChildAt(0);
            Object value = (null == valueNode) ? null : valueNode.getUserObject();
            if (null == value) {
                // A null value is written with both attributes set to "null"; the reader tests
                // only valueClass for it.
                writer.addAttribute("value", "null");
                writer.addAttribute("valueClass", "null");
                return;
            }
            Class valueClass = value.getClass();
            if (ObjectFactory.isPrimitiveOrWrapper(valueClass) || (value instanceof CharSequence)) {
                writer.addAttribute("valueClass", valueClass.getName());
                writer.addAttribute("value", value.toString());
            } else {
                writer.startNode("value");
                // The class name is recorded so the reader can ask XStream for that type.
                if (null != valueClass) writer.addAttribute("class", valueClass.getName());
                context.convertAnother(value);
                writer.endNode();
            }
        }

        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            SinglePropertyNode_V1 node = new SinglePropertyNode_V1();
            node.setName(reader.getAttribute("name"));
            node.setAllowsChildren(true);
            node.getName();
            String valueStr = reader.getAttribute("value");
            String valueClassName = reader.getAttribute("valueClass");
            Class valueClass;
            Object value;
            // The attribute form is tried first; the nested element is read only when either
            // attribute is missing.
            if (null != valueStr && null != valueClassName) {
                if ("null".equals(valueClassName)) value = null;
                else {
                    valueClass = ObjectFactory.classForName(valueClassName);
                    // A class that cannot be found, or is neither primitive, wrapper nor
                    // CharSequence, leaves the value null.
                    if (null != valueClass && (ObjectFactory.isPrimitiveOrWrapper(valueClass) || CharSequence.class.isAssignableFrom(valueClass)))
                        value = ObjectFactory.valueFromString(valueClass, valueStr);
                    else value = null;
                }
            } else if (reader.hasMoreChildren()) {
                reader.moveDown();
                valueClass = ObjectFactory.classForName(reader.getAttribute("class"));
                // If the recorded class cannot be resolved, XStream is asked for a plain Object
                // instead.
                if (null != valueClass) value = context.convertAnother(node, valueClass);
                else value = context.convertAnother(node, Object.class);
                reader.moveUp();
            } else value = null;
            // The value child is created with no tree model and no name, giving the node the
            // single child that marshal expects.
            ValueNode_V1 valueNode = (ValueNode_V1) node.createNamedNode(null, null, ValueNode_V1.class, false);
            valueNode.setUserObject(value);
            return node;
        }
    }
}
