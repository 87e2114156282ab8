/*
 * Edits a list in which each entry maps colour names to Colors, and stores it in a property node.
 * In the node the list is an array of nodes, each with one child per colour carrying integer red,
 * green and blue properties. updateContainer converts the stored nodes to maps with
 * nodes2ColorMaps and loads them into the list. saveProperties turns the list's maps back into
 * nodes with colorMaps2Nodes. The renderer shows each map as columns of RGB numbers in the order
 * given by colorNames.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;

public class ColorListProperty extends ListProperty implements ListSelectionListener {
    
    /**
     * Sets both which colours the renderer shows and their column order. While it is null, cells
     * show the map's toString text.
     */
    protected String[] colorNames = null;
    
    public ColorListProperty() { this(SwingConstants.VERTICAL, ( NamedNode ) null); }
    public ColorListProperty(int axis) { this(axis, ( NamedNode ) null); }
    public ColorListProperty(NamedNode propertyNode) { this(SwingConstants.VERTICAL, propertyNode); }
    public ColorListProperty(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        
        // The new, copy and delete buttons are disabled, so the list's entries come only from the
        // node.
        initButtons();
        jList.setCellRenderer(new ColorMapRenderer());
        
        // Set the font to monospace
        Font currentFont = jList.getFont();
        // The font is set before a renderer is created to measure it, because getTextWidth reads
        // the list's current font.
        Font monoSpaced = new Font("Monospaced", Font.BOLD, currentFont.getSize());
        jList.setFont(monoSpaced);
        
        ColorMapRenderer renderer = new ColorMapRenderer();
        jList.setCellRenderer(renderer);
        
        // The width of one space in the bold monospaced list font. In a monospaced font every
        // character has this width.
        charWidth = renderer.getTextWidth(" ");
        
        // Loads the node's entries right away. When no node was given, this returns without doing
        // anything.
        updateContainer();
        
    }
    
    protected void initButtons() {
        newButton.setEnabled(false);
        copyButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }
    
    /**
     * Each component is left aligned in a width of 5. For example, (255, 0, 128) gives "255   0
     * 128  ". A null colour prints as black.
     */
    public static String color2RGBString(Color color) {
        if (null == color) {
            color = Color.BLACK;
        }
        return String.format("%-5d %-5d %-5d", color.getRed(), color.getGreen(), color.getBlue());
    }
    
    /**
     * Any missing or non-Integer component makes the whole result white, so a partial colour is
     * never built. Integers outside 0..255 make the Color constructor throw
     * IllegalArgumentException.
     */
    public static Color node2Color(NamedNode rgbNode) {
        if (null == rgbNode) {
            return Color.white;
        }
        
        int red = 0;
        Object obj = rgbNode.getProperty("red");
        if (null == obj || !(obj instanceof Integer)) {
            return Color.white;
        }
        red = ( Integer ) obj;

        int green = 0;
        obj = rgbNode.getProperty("green");
        if (null == obj || !(obj instanceof Integer)) {
            return Color.white;
        }
        green = ( Integer ) obj;

        int blue = 0;
        obj = rgbNode.getProperty("blue");
        if (null == obj || !(obj instanceof Integer)) {
            return Color.white;
        }
        blue = ( Integer ) obj;

        return new Color(red, green, blue);
    }
    
    /**
     * Fills in a given node or a new ParentNode_V1 made through ObjectFactory. A null colour is
     * stored as 0, 0, 0, the same black that the renderer and color2RGBString use for null.
     */
    public static NamedNode color2Node(Color color, NamedNode rgbNode, MasterModel userModel) {
        if (null == rgbNode) {
            rgbNode = ( NamedNode ) ObjectFactory.newInstance(ParentNode_V1.class);
        }
        
        if (null == color) {
            rgbNode.setProperty(userModel, "red", 0);
            rgbNode.setProperty(userModel, "green", 0);
            rgbNode.setProperty(userModel, "blue", 0);
            
            return rgbNode;
        }
        
        rgbNode.setProperty(userModel, "red", color.getRed());
        rgbNode.setProperty(userModel, "green", color.getGreen());
        rgbNode.setProperty(userModel, "blue", color.getBlue());
        
        return rgbNode;
    }
    
    public NamedNode color2Node(Color color, NamedNode rgbNode) { return color2Node(color, rgbNode, (MasterModel) null); }
    public NamedNode color2Node(Color color) { return color2Node(color, (NamedNode) null, (MasterModel) null); }
    
    /**
     * Returns one map per node, keyed by child name. If two children share a name, the later
     * child's colour replaces the earlier one. A null array gives an empty array.
     */
    public static HashMap[] nodes2ColorMaps(NamedNode[] nodes) {
        if (null == nodes) {
            return new HashMap[0];
        }
        
        HashMap[] results = new HashMap[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            results[i] = new HashMap<String,Color>();
            
            if (null != nodes) {
                int size = nodes[i].getChildCount();
                NamedNode rgbNode = null;
                for (int j = 0; j < size; j++) {
                    rgbNode = ( NamedNode ) nodes[i].getChildAt(j);
                    results[i].put(rgbNode.getName(), node2Color(rgbNode));
                }
            }
        }
        
        return results;
    }
    
    /**
     * propertyNode must be set, because it supplies the node class. Each map becomes one new node
     * with a child per colour name, and the children are created in the HashMap's iteration order.
     */
    public NamedNode[] colorMaps2Nodes(HashMap<String,Color>[] colorMaps) {
        if (null == colorMaps) {
            return new NamedNode[0];
        }
        
        NamedNode[] results = new NamedNode[colorMaps.length];
        
        for (int i = 0; i < colorMaps.length; i++) {
            results[i] = ( NamedNode ) ObjectFactory.newInstance(propertyNode.getParentNodeClass());
            
            Iterator<String> iter = colorMaps[i].keySet().iterator();
            String colorName = null;
            NamedNode rgbNode = null;
            while (iter.hasNext()) {
                colorName = iter.next();
                
                // The child is created under the colour's name, and color2Node then writes its
                // components with no model passed.
                rgbNode = results[i].createNamedNode(masterModel, colorName, propertyNode.getParentNodeClass(), false);
                rgbNode = color2Node(colorMaps[i].get(colorName), rgbNode);
            }
        }
        
        return results;
    }
    
    public void updateContainer() {
        if (null == propertyNode || null == jList) {
            return;
        }
        
        // Replaces the whole list model with the maps built from the nodes stored under
        // propertyName.
        setJListValue(nodes2ColorMaps(propertyNode.getPropertiesAsNodes(propertyName)));
        
        setModified(false);
    }
    
    public void saveProperties() {
        if (null == propertyNode || null == propertyName) {
            return;
        }
        
        // Stores the list's current maps as a fresh node array under propertyName, which replaces
        // the previous entries.
        propertyNode.setProperty(masterModel, propertyName, colorMaps2Nodes(getJListValue()));
        
        super.saveProperties();
    }
    
    protected void updateHeader() {
        if (null == header) {
            return;
        }
        
        // Initialize bottomHeader
        bottomHeader = new JLabel[3*header.length];
        for (int i = 0; i < bottomHeader.length; i += 3) {
            bottomHeader[i] = new JLabel("Red", SwingConstants.LEFT);
            bottomHeader[i+1] = new JLabel("Green", SwingConstants.LEFT);
            bottomHeader[i+2] = new JLabel("Blue", SwingConstants.LEFT);
        }
        
        // Headers use the list's monospaced font so their text lines up with the rendered RGB
        // columns.
        Font listFont = jList.getFont();
        for (int i = 0; i < header.length; i++) {
            header[i].setFont(listFont);
        }
        for (int i = 0; i < bottomHeader.length; i++) {
            bottomHeader[i].setFont(listFont);
        }
    }
    
    public String[] getColorNames() {
        return colorNames;
    }
    
    public void setColorNames(String[] value) {
        colorNames = value;
    }
    
    public void setJListValue(HashMap[] value) {
        if (null == jList) {
            return;
        }
        
        // The model is assumed to be a DefaultListModel, and the cast fails if it is not. A null
        // value just leaves the list empty.
        DefaultListModel model =  ( DefaultListModel ) jList.getModel();
        model.clear();
                
        if (null == value) {
            return;
        }
          
        model.ensureCapacity(value.length);
        for (int i = 0; i < value.length; i++) {
            model.addElement(value[i]);
        }
    }
    
    public HashMap[] getJListValue() {
        if (null == jList) {
            return new HashMap[0];
        }
        
        DefaultListModel model = ( DefaultListModel ) jList.getModel();
        if (null == model) {
            return new HashMap[0];
        }
        
        HashMap[] listValues = new HashMap[model.getSize()];
        // The array is new, but the maps in it are the same objects the list model holds.
        model.copyInto(listValues);
        
        return listValues;
    }
    
    /**
     * An index outside the list, or a missing list, gives a new empty map rather than null.
     */
    public HashMap<String,Color> getJListValue(int i) {
        if (null == jList || i < 0) {
            return new HashMap<String,Color>();
        }
        
        DefaultListModel model = ( DefaultListModel ) jList.getModel();
        if (null == model || i >= model.getSize()) {
            return new HashMap<String,Color>();
        }
        
        return ( HashMap<String,Color> ) model.getElementAt(i);
    }
    
    /**
     * Follows the usual DefaultListCellRenderer steps but builds the cell text itself. This
     * renderer is also used to measure text for charWidth.
     */
    protected class ColorMapRenderer extends DefaultListCellRenderer {
        public ColorMapRenderer() { }
        
        public int getTextWidth(String value) {
            Font font = jList.getFont();
            FontMetrics fontMetrics = getFontMetrics(font);
            
            return fontMetrics.stringWidth(value);
        }
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			setIcon(null);
			if (null != colorNames && null != value && value instanceof HashMap) {
			    StringBuffer sBuff = new StringBuffer();
			    HashMap<String,Color> colorMap = ( HashMap<String,Color> ) value;
			    Color color = null;
			    for (int i = 0; i < colorNames.length; i++) {
			        color = colorMap.get(colorNames[i]);
			        if (null == color) {
			            color = Color.black;
			        }
			        // Each colour is three right-aligned numbers of width 5, with five spaces
			        // between colours. For example, names {"fg","bg"} with fg red and bg absent
			        // give "  255     0     0         0     0     0".
			        sBuff.append(String.format("%5d %5d %5d", color.getRed(), color.getGreen(), color.getBlue()));
			        if (i+1 < colorNames.length) {
			            sBuff.append("     ");
			        }
			    }
			    setText(sBuff.toString());
			}
			else {
			    setText(( value == null ) ? "" : value.toString());
			}
			
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			Border border = null;
			if (cellHasFocus) {
				if (isSelected) {
					border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
				}
				if (border == null) {
					border = UIManager.getBorder("List.focusCellHighlightBorder");
				}
			}
			else {
				// Unfocused cells get a 1-pixel empty border in place of the focus highlight.
				border = new EmptyBorder(1, 1, 1, 1);
			}
			setBorder(border);
			return this;
		}        
    }
}
