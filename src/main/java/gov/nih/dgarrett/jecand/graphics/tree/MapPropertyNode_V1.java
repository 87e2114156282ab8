/*
 * Holds keyed values as ValueNode_V1 children, each child's name serving as its key, and converts
 * them to and from XML through the nested XStream converter. marshal takes the component class
 * from the first non-null child value and writes one entry element per child with a key attribute.
 * unmarshal rebuilds one child per entry in document order, setting both name and value. Every
 * non-null value is assumed to have the same class as the first one.
 */
package gov.nih.dgarrett.jecand.graphics.tree;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.HashMap;

public class MapPropertyNode_V1 extends Node_V1 implements Cloneable, PropertyNode {

  /**
   * Gives the clone its own copies of the childType and metaData maps; HashMap.clone is shallow,
   * so the entries themselves are still shared.
   */
  @Override
  public Object clone() {
    MapPropertyNode_V1 ditto = (MapPropertyNode_V1) super.clone();
    ditto.childType = (HashMap) childType.clone();
    ditto.metaData = (HashMap) metaData.clone();
    return ditto;
  }

  public static class XMLConverter implements Converter {

    public boolean canConvert(Class testClass) {
      return MapPropertyNode_V1.class == testClass;
    }

    public void marshal(Object objNode, HierarchicalStreamWriter writer,
                        MarshallingContext context) {

      MapPropertyNode_V1 node = (MapPropertyNode_V1) objNode;
      writer.addAttribute("name", node.getName());

      // An empty map writes only its name; with no componentClass attribute, unmarshal returns a
      // node without children.
      if (node.getChildCount() < 1) {
        return;
      }

      ValueNode_V1 valueNode = null;
      Object value = null;
      // Stops at the first non-null value; if all values are null, componentClass becomes the text
      // null and no entries are written, so unmarshal rebuilds a node without children.
      for (int i = 0; i < node.getChildCount() && null == value; i++) {
        valueNode = (ValueNode_V1) node.getChildAt(i);
        value = (null == valueNode) ? null : valueNode.getUserObject();
      }
      if (null == value) {
        writer.addAttribute("componentClass", "null");
        return;
      }
      int sz = node.getChildCount();

      Class valueClass = value.getClass();
      writer.addAttribute("componentClass", valueClass.getName());

      // For a child named alpha holding Double 2.5, componentClass is java.lang.Double and the
      // entry gets key alpha and value 2.5.
      if (ObjectFactory.isPrimitiveOrWrapper(valueClass) ||
          (value instanceof CharSequence)) {
        for (int i = 0; i < sz; i++) {
          valueNode = (ValueNode_V1) node.getChildAt(i);
          value = valueNode.getUserObject();
          writer.startNode("entry");
          writer.addAttribute("key", valueNode.getName());
          writer.addAttribute("value", (null == value) ? "null" : value.toString());
          writer.endNode();
        }
      }
      else {
        // Other types nest a value element inside entry for XStream to fill; a null value uses a
        // value attribute of null instead, which unmarshal checks before looking for the nested
        // element.
        for (int i = 0; i < sz; i++) {
          writer.startNode("entry");
          valueNode = (ValueNode_V1) node.getChildAt(i);
          writer.addAttribute("key", valueNode.getName());
          value = valueNode.getUserObject();
          if (null == value) {
            writer.addAttribute("value", "null");
          }
          else {
            writer.startNode("value");
            context.convertAnother(value);
            writer.endNode();
          }
          writer.endNode();
        }
      }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

      MapPropertyNode_V1 node = new MapPropertyNode_V1();
      node.setName(reader.getAttribute("name"));
      node.setAllowsChildren(true);

      // Populate child objects here
      String valueClassName = reader.getAttribute("componentClass");
      if (null == valueClassName || "null".equals(valueClassName)) {
        return node;
      }

      Class valueClass = ObjectFactory.classForName(valueClassName);

      while (reader.hasMoreChildren()) {
        reader.moveDown();
        String valueStr = reader.getAttribute("value");
        String key = reader.getAttribute("key");
        Object value;
        // A present value attribute holds either the null marker or text parsed for a primitive,
        // wrapper or CharSequence class; any other class stops conversion with an exception.
        if (null != valueStr) {
          if ("null".equals(valueStr)) {
            value = null;
          }
          else {
            if (!isValueAttributeClass(valueClass)) {
              throw new ConversionException("Unsupported componentClass for value attribute: " +
                                            valueClassName);
            }
            value = ObjectFactory.valueFromString(valueClass, valueStr);
          }
        }
        else {
          // Enters the nested value element written by marshal, converts its content as valueClass
          // and leaves it again, so this moveUp and the one after it balance the two moveDown
          // calls.
          reader.moveDown();
          value = context.convertAnother(node, valueClass);
          reader.moveUp();
        }

        reader.moveUp();
        // Each entry becomes one new ValueNode_V1 child named by its key; a missing key attribute
        // leaves that name null.
        ValueNode_V1 valueNode = (ValueNode_V1) node.createNamedNode(null, null, ValueNode_V1.class, false);
        valueNode.setName(key);
        valueNode.setUserObject(value);
      }

      return node;
    }

    private static boolean isValueAttributeClass(Class valueClass) {
      return null != valueClass &&
          (ObjectFactory.isPrimitiveOrWrapper(valueClass) ||
           CharSequence.class.isAssignableFrom(valueClass));
    }
  }
}
