package gov.nih.dgarrett.jecand.graphics.tree;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * XStream converter to handle a Map with string keys and arbitrary object values.
 * 
 * Each entry is written as an "entry" element with the key as an attribute. 
 * 
 * A class attribute is added for non primitive values so the same class can be loaded back.  
 * 
 * The className attribute for the Map itself is optional; without it an empty HashMap is returned.
 * 
 * Primitive, wrapper and CharSequence values are saved as attributes, other values are written as
 * child nodes of the entry.  
 * 
 * NOTES:
 * 1. all input keys must be of type String.
 * 2. Values saved as attributes are rebuilt through a constructor of their class taking a single String.
 *
 */
public class MapSKeyConverter implements Converter {
	public boolean canConvert (Class testClass)
	{
		return HashMap.class == testClass || TreeMap.class == testClass ||
			Hashtable.class == testClass || SortedMap.class == testClass;
	}
	
	public void marshal (Object objNode, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		Map aMap = (Map) objNode;
		
		if (null == aMap || aMap.isEmpty()) return;
			
		writer.addAttribute("className", aMap.getClass().getName());
		Set<String> allKeys = aMap.keySet();
		
		for (String key : allKeys)
		{
			writer.startNode ("entry");
			writer.addAttribute ("key", key);
			
			Object value = aMap.get(key);
			Class cls = null == value ? void.class : value.getClass();
			
			if (ObjectFactory.isPrimitiveOrWrapper(cls) || value instanceof CharSequence)
			{
				if (null == value)
				{
					writer.addAttribute("value", "null");
					writer.addAttribute("valueClass", "null");
				}
				else
				{
					writer.addAttribute("valueClass", cls.getName());
					writer.addAttribute("value", value.toString());
				}
			}
			else
			{
				writer.startNode ("value");
				if (null != cls) writer.addAttribute ("class", cls.getName());
				context.convertAnother(value);
				writer.endNode();
			}
			
			writer.endNode();
		}
	}
		
	public Object unmarshal (HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		String className = reader.getAttribute("className");
		
		if (null == className) return new HashMap<String, Object>();
		
		Class mapClass = ObjectFactory.classForName(className);
		if (null == mapClass || !Map.class.isAssignableFrom(mapClass))
			throw new ConversionException("Not a Map class: " + className);
		
		Map<String,Object> aMap = (Map) ObjectFactory.newInstance (className);
		
		while (reader.hasMoreChildren())
		{ 
			reader.moveDown();
			String key = reader.getAttribute("key");
			
			String valueStr = reader.getAttribute("value");
			String valueClassName = reader.getAttribute("valueClass");
			
			if (null != valueStr && null != valueClassName)
			{
				Object value;
				if ("null".equals(valueClassName))
					value = null;
				else
				{
					Class valueCls = ObjectFactory.classForName(valueClassName);
					if (null == valueCls || !(ObjectFactory.isPrimitiveOrWrapper(valueCls)
							|| CharSequence.class.isAssignableFrom(valueCls)))
						throw new ConversionException("Not a primitive, wrapper or CharSequence class: " + valueClassName);
					value = ObjectFactory.valueFromString(valueCls, valueStr);
				}
				
				aMap.put(key, value);
			}
			else
			{
				reader.moveDown();
		
				Class valueClass = ObjectFactory.classForName(reader.getAttribute("class"));
				Object value;
				if (null != valueClass)
					value = context.convertAnother(aMap, valueClass);
				else
					value = context.convertAnother(aMap, Object.class);
				aMap.put(key, value);
		
				reader.moveUp();
			}
		
			reader.moveUp();
		}
		
		return aMap;
	}
}
