/*
 * Builds a vertical Swing form for defining a new view, with rows for a title, a red warning line,
 * the view name, the view type, a window with a "New" button, and a linked name with a "New"
 * button. The view types and their per-type settings come from a Jython script run at
 * construction, which reads the class map in the nmr.gui module. The window and linked choices are
 * read from the "Windows" and "Linked" children of a graphics tree node. The type list is narrowed
 * to the child types of the selected window when that window defines any. Getters and setters let
 * a dialog fill, read and relabel each row.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithChildType;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.python.core.PyClass;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class NewViewPanel extends Box
{

    /**
     * Fixed size given to every row box and to the title and warning labels; setBoxSize rebuilds
     * the rows so a new value takes effect at once.
     */
    protected Dimension boxSize = new Dimension(250, 16);
    protected JLabel titleLabel = new JLabel("Properties for View");
    protected JLabel warningLabel = new JLabel("");
    protected JLabel nameLabel = new JLabel("View Name");
    protected JTextField nameTextField = new JTextField(16);
    protected JLabel typeLabel = new JLabel("View Type");
    /**
     * Its items depend on the selected window (see updateTypeChooser), so it is refilled rather
     * than set up once.
     */
    protected JComboBox typeChooser = new FixedWidthComboBox(14, new String[0]);
    protected NamedNode graphicsNode = null;
    protected JLabel windowLabel = new JLabel("Window Name");
    protected JComboBox windowChooser = new FixedWidthComboBox(10, new String[0]);
    protected JButton newWindowButton = new JButton("New");
    protected Action newWindowAction = null;
    protected JLabel linkedLabel = new JLabel("Linked Name");
    protected JComboBox linkedChooser = new FixedWidthComboBox(10, new String[0]);
    protected JButton newLinkedButton = new JButton("New");
    protected Action newLinkedAction = null;

    /**
     * Names of every configured view type with a non-null name, in script order; filled by
     * initAllViewTypes.
     */
    protected String[] allViewTypes = null;
    /**
     * Keyed by view type name; only types whose config object has a useBaseRegion attribute get an
     * entry.
     */
    protected HashMap<String, Boolean> hasBaseRegion = new HashMap<String, Boolean>();
    /**
     * Keyed by view type name; only types whose config object has a definedPanels attribute get an
     * entry.
     */
    protected HashMap<String, String[]> definedPanels = new HashMap<String, String[]>();

    /**
     * Width and height of the label column and of the name field; it is read only in buildPanel.
     */
    protected java.awt.Dimension labelSize = new java.awt.Dimension(100, 16);
    protected java.awt.Dimension titleSize = new java.awt.Dimension(200, 16);
    protected int horizontalOffset = 4;
    
    /**
     * Interpreter that ran the config script; it is kept after initAllViewTypes finishes.
     */
    protected PythonInterpreter interp = null;

    /**
     * With no node, both choosers stay empty and the type chooser lists every configured view
     * type.
     */
    public NewViewPanel()
    {
        this((NamedNode)null, (String)null, (String)null);
    }

    public NewViewPanel(NamedNode aNode)
    {
        this(aNode, (String)null, (String)null);
    }

    /**
     * The order matters: view types must be loaded and the graphics node set before the choosers
     * are filled, and the window must be chosen before the type list is built. A non-null window
     * or linked name also locks that choice.
     */
    public NewViewPanel(NamedNode aNode, String windowName, String linkedName)
    {
        super(BoxLayout.Y_AXIS);
        
        // Must run before updateTypeChooser, which reads allViewTypes.
        initAllViewTypes();

        windowChooser.setEditable(false);

        // Set the graphics node
        setGraphicsNode(aNode);

        // Fill the window chooser when appropriate
        initWindowChooser(windowName);
        // A window name supplied by the caller fixes the window, so both its chooser and its "New"
        // button are disabled.
        if (null != windowName)
        {
            windowChooser.setEnabled(false);
            newWindowButton.setEnabled(false);
        }

        // Fill the linked chooser when appropriate
        initLinkedChooser(linkedName);
        if (null != linkedName)
        {
            linkedChooser.setEnabled(false);
            newLinkedButton.setEnabled(false);
        }
        // Runs after the window chooser is filled so the selected window can narrow the type list.
        updateTypeChooser();
        
        buildPanel();
    }

    /**
     * Lays out all six rows from the current sizes and labels; the setters for box size and for
     * the name and type label text call it again.
     */
    protected void buildPanel()
    {
        // Clears the old rows first so that a rebuild does not stack a second copy of every row.
        removeAll();

        // First Row
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        titleLabel.setMinimumSize(boxSize);
        titleLabel.setMaximumSize(boxSize);
        titleLabel.setPreferredSize(boxSize);
        titleLabel.setHorizontalAlignment(JLabel.CENTER);
        // Glue on both sides of the label centers the title within the fixed row width.
        aBox.add(Box.createHorizontalGlue());
        aBox.add(titleLabel);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Second Row
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        warningLabel.setMinimumSize(boxSize);
        warningLabel.setMaximumSize(boxSize);
        warningLabel.setPreferredSize(boxSize);
        warningLabel.setHorizontalAlignment(JLabel.CENTER);
        warningLabel.setForeground(java.awt.Color.red);
        aBox.add(Box.createHorizontalGlue());
        aBox.add(warningLabel);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        // The larger gap separates the title and warning lines from the input rows below.
        add(Box.createVerticalStrut(24));

        // Third Row
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        nameLabel.setMinimumSize(labelSize);
        nameLabel.setMaximumSize(labelSize);
        nameLabel.setPreferredSize(labelSize);
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(nameLabel);
        // The horizontalOffset gap is read on each rebuild, so setHorizontalOffset changes it only
        // at the next buildPanel call.
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        nameTextField.setMinimumSize(labelSize);
        nameTextField.setMaximumSize(labelSize);
        nameTextField.setPreferredSize(labelSize);
        aBox.add(nameTextField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Fourth Row
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        typeLabel.setMinimumSize(labelSize);
        typeLabel.setMaximumSize(labelSize);
        typeLabel.setPreferredSize(labelSize);
        typeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(typeLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(typeChooser);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Fifth Row
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        windowLabel.setMinimumSize(labelSize);
        windowLabel.setMaximumSize(labelSize);
        windowLabel.setPreferredSize(labelSize);
        windowLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(windowLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(windowChooser);
        aBox.add(Box.createHorizontalStrut(4));
        aBox.add(newWindowButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        // Sixth Row
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        linkedLabel.setMinimumSize(labelSize);
        linkedLabel.setMaximumSize(labelSize);
        linkedLabel.setPreferredSize(labelSize);
        linkedLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(linkedLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(linkedChooser);
        aBox.add(Box.createHorizontalStrut(4));
        aBox.add(newLinkedButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));
    }

    /**
     * Runs the config script, converts its pyClassByName list to a Java PyClass array, and makes
     * two passes over it. The first pass counts the entries that have a name, and the second fills
     * allViewTypes, hasBaseRegion and definedPanels.
     */
    public void initAllViewTypes()
    {
        String pyScript = createPythonScript();
        interp = InterpreterFactory.getPython("ConfigSetup");
        interp.exec(pyScript);
        PyObject pyObj = InterpreterFactory.get("pyClassByName", interp);
        PyClass[] pyArray = new PyClass[4];
        // The empty pyArray serves only to supply the PyClass[] class as the conversion target.
        PyClass[] pyExps = (PyClass[])InterpreterFactory.toJava(pyArray.getClass(), pyObj);
        
        if (null != pyExps)
        {
            // Find how many named objects are defined in the config
            int size = 0;
            // The first pass sizes the array exactly by skipping null entries and entries without
            // a name.
            for (int i = 0; i < pyExps.length; i++)
            {
                if (null == pyExps[i] || null == InterpreterFactory.get("name", pyExps[i]))
                    continue;
                
                size++;
            }
            
            // Add each of the defined exps to a list
            allViewTypes = new String[size];
            // Here size becomes the write index, so it can differ from i. For example, if pyExps
            // holds [A, null, B], allViewTypes becomes ["A", "B"].
            size = 0;
            for (int i = 0; i < pyExps.length; i++)
            {
                if (null == pyExps[i] || null == InterpreterFactory.get("name", pyExps[i]))
                    continue;
                
                // Add exp name to list
                pyObj = InterpreterFactory.get("name", pyExps[i]);
                String viewType = (String)InterpreterFactory.toJava(String.class, pyObj);
                allViewTypes[size] = viewType;
               
                pyObj = InterpreterFactory.get("useBaseRegion", pyExps[i]);
                if (null != pyObj)
                {
                    hasBaseRegion.put(viewType, (Boolean)InterpreterFactory.toJava(Boolean.class, pyObj));
                }
            
                pyObj = InterpreterFactory.get("definedPanels", pyExps[i]);
                if (null != pyObj)
                {
                    // allViewTypes.getClass() is String[].class, so it asks for the panel list as
                    // a Java string array.
                    definedPanels.put(viewType, (String[])InterpreterFactory.toJava(allViewTypes.getClass(), pyObj));
                }
            
                size++;
            }
        }
    }

    /**
     * Builds a script that imports jarray and the nmr modules and binds pyClassByName to a Java
     * PyClass array made from the values of gui.pyClassByName.
     */
    public String createPythonScript()
    {
        StringBuffer sBuff = new StringBuffer(80);
        sBuff.append("import jarray%n");
        sBuff.append("import org.python.core.PyClass%n");
        sBuff.append("import nmr.object as object%n");
        sBuff.append("import nmr.gui as gui%n");
        sBuff.append("%n");
        sBuff.append("pyClassByName = jarray.array(gui.pyClassByName.values(), org.python.core.PyClass)%n");
        sBuff.append("%n");
        
        // With no arguments, String.format only turns each %n into the platform line separator; a
        // literal percent sign added to the script would need to be written as %%.
        return String.format(sBuff.toString());
    }

    /**
     * Follows graphicsNode, then its "Windows" child, then the child with the given name, and
     * returns null if any step is missing.
     */
    protected NamedNode getWindowNode(String windowName)
    {
        if (null == graphicsNode || null == windowName)
            return null;

        NamedNode windowsNode = graphicsNode.getChildWithName("Windows");
        if (null == windowsNode)
            return null;

        return windowsNode.getChildWithName(windowName);
    }

    /**
     * Follows the same path as getWindowNode but through the "Linked" child.
     */
    protected NamedNode getLinkedNode(String linkedName)
    {
        if (null == graphicsNode || null == linkedName)
            return null;

        NamedNode parentLinkedNode = graphicsNode.getChildWithName("Linked");
        if (null == parentLinkedNode)
            return null;

        return parentLinkedNode.getChildWithName(linkedName);
    }

    /**
     * Rebuilds the type list for the current window and keeps the old selection when it is still
     * listed.
     */
    protected void updateTypeChooser()
    {
        if (null == typeChooser)
        {
            return;
        }

        // Create a local copy of the existing selected type, if it exists
        String typeSelected = getTypeChooserValue();
        typeChooser.removeAllItems();

        // Restrict the types to the selected window's child types when it defines any
        boolean useAllViewTypes = true;
        String windowName = getWindowChooserValue();
        if (null != graphicsNode && null != windowName)
        {
            NamedNode windowNode = getWindowNode(windowName);
            // A window that is not a WithChildType, or that has zero child types, falls back to
            // the full list of view types.
            if (null != windowNode && windowNode instanceof WithChildType &&
                ((WithChildType)windowNode).getChildTypeSize() > 0)
            {
                useAllViewTypes = false;
                Iterator<String> iter = ((WithChildType)windowNode).getChildTypeKeys().iterator();
                while (iter.hasNext())
                {
                    typeChooser.addItem(iter.next());
                }
            }
        }

        if (useAllViewTypes)
        {
            for (int i = 0; i < allViewTypes.length; i++)
            {
                typeChooser.addItem(allViewTypes[i]);
            }
        }

        // If the old type is not among the new items, the combo box does not switch to it.
        if (null != typeSelected)
        {
            typeChooser.setSelectedItem(typeSelected);
        }
    }

    /**
     * Lists the names of every child of the "Windows" node, skipping children with a null name,
     * and selects the given name only if it is listed. If there is no node or no "Windows" child,
     * the chooser is left as it was, not cleared.
     */
    protected void initWindowChooser(String name)
    {
        if (null == windowChooser || null == graphicsNode)
        {
            return;
        }
        NamedNode parentNode = graphicsNode.getChildWithName("Windows");

        if (null == parentNode)
        {
            return;
        }

        boolean nameFound = false;

        windowChooser.removeAllItems();
        Enumeration enu = parentNode.children();
        while (enu.hasMoreElements())
        {
            NamedNode windowNode = (NamedNode)enu.nextElement();
            String windowName = windowNode.getName();

            if (null == windowName)
            {
                continue;
            }

            windowChooser.addItem(windowName);
            if (windowName.equals(name))
            {
                nameFound = true;
            }
        }

        if (nameFound)
            windowChooser.setSelectedItem(name);
        
        return;
    }

    /**
     * Works like initWindowChooser but reads the "Linked" node and fills linkedChooser.
     */
    protected void initLinkedChooser(String name)
    {
        if (null == linkedChooser || null == graphicsNode)
        {
            return;
        }
        NamedNode parentNode = graphicsNode.getChildWithName("Linked");

        if (null == parentNode)
        {
            return;
        }

        boolean nameFound = false;

        linkedChooser.removeAllItems();
        Enumeration enu = parentNode.children();
        while (enu.hasMoreElements())
        {
            NamedNode linkedNode = (NamedNode)enu.nextElement();
            String linkedName = linkedNode.getName();

            if (null == linkedName)
            {
                continue;
            }

            linkedChooser.addItem(linkedName);
            if (linkedName.equals(name))
            {
                nameFound = true;
            }
        }

        if (nameFound)
            linkedChooser.setSelectedItem(name);
        
        return;
    }

    /**
     * Empty hook called by setGraphicsNode, so an overriding subclass can react whenever the node
     * changes.
     */
    public void updateContainer()
    {
        return;
    }

    public void setBoxSize(Dimension value)
    {
        boxSize = value;
        buildPanel();
    }

    public Dimension getBoxSize()
    {
        return boxSize;
    }

    /**
     * Does not refill the choosers; the constructor fills them after calling this method.
     */
    public void setGraphicsNode(NamedNode value)
    {
        graphicsNode = value;
        updateContainer();
    }

    public NamedNode getGraphicsNode()
    {
        return graphicsNode;
    }

    public void setNameValue(String value)
    {
        nameTextField.setText(value);
    }

    public String getNameValue()
    {
        return nameTextField.getText();
    }

    public void setNameLabelText(String value)
    {
        nameLabel.setText(value);
        buildPanel();
    }

    public String getNameLabelText()
    {
        return nameLabel.getText();
    }

    public void setWarningLabelText(String value)
    {
        warningLabel.setText(value);
    }

    public String getWarningLabelText()
    {
        return warningLabel.getText();
    }

    public void setTypeLabelText(String value)
    {
        typeLabel.setText(value);
        buildPanel();
    }

    public String getTypeLabelText()
    {
        return typeLabel.getText();
    }

    /**
     * The type chooser can be reset here and refilled with addTypeChooserValue; a later
     * updateTypeChooser replaces these items.
     */
    public void clearTypeChooserValue()
    {
        typeChooser.removeAllItems();
    }

    public void addTypeChooserValue(String value)
    {
        if (null != value)
            typeChooser.addItem(value);
    }

    public void removeTypeChooserValue(String value)
    {
        if (null != value)
            typeChooser.removeItem(value);
    }

    /**
     * Returns null for an empty chooser, so callers can tell "no types" apart from a selection.
     */
    public String getTypeChooserValue()
    {
        if (0 != typeChooser.getItemCount())
        {
            return (String)typeChooser.getSelectedItem();
        }
        return null;
    }

    /**
     * Returns null for a null key or a type with no definedPanels entry.
     */
    public String[] getDefinedPanels(String key)
    {
        if (null != key && definedPanels.containsKey(key))
            return definedPanels.get(key);
        
        return null;
    }
    
    /**
     * Returns false for a null key or a type with no useBaseRegion entry.
     */
    public boolean getHasBaseRegion(String key)
    {
        if (null != key && hasBaseRegion.containsKey(key))
            return hasBaseRegion.get(key);
        
        return false;
    }
    
    /**
     * Unlike the name and type label setters, this one does not call buildPanel.
     */
    public void setWindowLabelText(String value)
    {
        windowLabel.setText(value);
    }

    public String getWindowLabelText()
    {
        return windowLabel.getText();
    }

    public void clearWindowChooserValue()
    {
        windowChooser.removeAllItems();
    }

    public void addWindowChooserValue(String value)
    {
        if (null != value)
            windowChooser.addItem(value);
    }

    public void removeWindowChooserValue(String value)
    {
        if (null != value)
            windowChooser.removeItem(value);
    }

    /**
     * Changing the window here does not refresh the type list.
     */
    public void setWindowChooserValue(String value)
    {
        windowChooser.setSelectedItem(value);
    }

    public String getWindowChooserValue()
    {
        if (0 != windowChooser.getItemCount())
        {
            return (String)windowChooser.getSelectedItem();
        }
        return null;
    }

    public void setLinkedLabelText(String value)
    {
        linkedLabel.setText(value);
    }

    public String getLinkedLabelText()
    {
        return linkedLabel.getText();
    }

    public void clearLinkedChooserValue()
    {
        linkedChooser.removeAllItems();
    }

    public void addLinkedChooserValue(String value)
    {
        if (null != value)
            linkedChooser.addItem(value);
    }

    public void removeLinkedChooserValue(String value)
    {
        if (null != value)
            linkedChooser.removeItem(value);
    }

    public void setLinkedChooserValue(String value)
    {
        linkedChooser.setSelectedItem(value);
    }

    public String getLinkedChooserValue()
    {
        if (0 != linkedChooser.getItemCount())
        {
            return (String)linkedChooser.getSelectedItem();
        }
        return null;
    }

    /**
     * Takes effect only at the next buildPanel call, for example through setBoxSize or a label
     * text setter.
     */
    public void setLabelSize(Dimension value)
    {
        labelSize = value;
    }

    public Dimension getLabelSize()
    {
        return labelSize;
    }

    public void setHorizontalOffset(int value)
    {
        horizontalOffset = value;
    }

    public int getHorizontalOffset()
    {
        return horizontalOffset;
    }
}
