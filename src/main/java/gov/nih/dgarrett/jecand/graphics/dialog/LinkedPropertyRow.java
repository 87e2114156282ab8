/*
 * Builds the dialog row for one linked-selection entry. The row's label is the node's "name"
 * property. Its query message is a LinkedPanel for the child with that name under the "Linked"
 * node, which sits under the experiment's "Graphics" properties node. That panel is wrapped with a
 * chooser on top and a save panel at the bottom, and the save panel listens for the panel's
 * property changes.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.MissingTreeNodeException;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Query for linked selections
 */
public class LinkedPropertyRow extends AbstractPropertyRow implements
        PropertyRow, WithDebugLevel
{
    
    /**
     * Graphics properties node found by the last lookup; createQueryMessage overwrites it on every
     * call.
     */
    protected NamedNode graphicsNode = null;
    
    public LinkedPropertyRow()
    {
        setName("Linked");
    }
    
    /**
     * Finds the Graphics node from any node. If the node is itself "Graphics" under "Properties",
     * it is used directly. Otherwise the path is walked from the node toward the root for an
     * "Experiments" element, and the element before it is taken as the study node, whose
     * Properties/Graphics child is read. For the path Root, StudyA, Experiments, Exp1 the walk
     * stops at index 2 and uses StudyA. Any step not found leaves graphicsNode null.
     */
    protected void orig_upateGraphicsNode( NamedNode myNode )
    {
        graphicsNode = null;

        if ( null == myNode ) 
            return;


        if ( "Graphics".equals(myNode.getName()) 
                && "Properties".equals( ((NamedNode)myNode.getParent()).getName()) )
        {
            graphicsNode = myNode;
            return;
        }

        NamedNode studyNode = null;
        TreeNode pathToNode[] = myNode.getPath();

        for ( int i=pathToNode.length-1; i>0 && null == studyNode; i-- )
        {
            if ( "Experiments".equals(pathToNode[i].toString())
                    && i>0 && pathToNode[i-1] instanceof NamedNode )
            {
                studyNode = (NamedNode)pathToNode[i-1];
            }
        }

        if ( null == studyNode )
        {
            return;
        }

        NamedNode propertiesNode = studyNode.getChildWithName("Properties");

        if ( null == propertiesNode )
        {
            return;
        }

        graphicsNode = propertiesNode.getChildWithName("Graphics");
    }
    
    public JComponent createQueryMessage( NamedNode myNode )
    {
        if ( null == myNode )
            return null;
        
        // The "name" property chooses which child of "Linked" is edited, and it is also the label
        // text.
        String linkedName = (String) myNode.getProperty("name");

        
        graphicsNode = masterModel.expNodeToPropertiesNode(myNode,"Graphics");
        
        // A missing Graphics or Linked node is reported by throwing MissingTreeNodeException with
        // the tree path, rather than by returning null.
        if ( null == graphicsNode )
        {
            TreePath path = new TreePath(myNode.getPath());
            throw new MissingTreeNodeException("No 'Graphics' node from path: "+path.toString());
        }
        
        NamedNode parentLinkedNode = graphicsNode.getChildWithName("Linked");
        
        if ( null == parentLinkedNode )
        {
            TreePath path = new TreePath(graphicsNode.getPath());
            throw new MissingTreeNodeException("No 'Linked' node under: "+path.toString());
        }
        
        NamedNode childNode = parentLinkedNode.getChildWithName(linkedName);
        
        LinkedPanel queryPanel = new LinkedPanel(childNode);
        
        queryPanel.setExpPropertyNode(myNode);
        queryPanel.setMasterModel(masterModel);
        queryPanel.setParentNode(parentLinkedNode);
        
        ChooseTypedPropertyPanel chooser = new ChooseTypedPropertyPanel(queryPanel);
        chooser.setNameLabelText("Linked Name");
        chooser.setSelectedItem(childNode);
        chooser.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
        queryPanel.setTopComponent(chooser);
        
        SaveTypedPropertyPanel saver = new SaveTypedPropertyPanel(queryPanel);
        saver.setSeparator(new JSeparator(SwingConstants.HORIZONTAL));
        // The save panel is registered as a property change listener so that it sees changes made
        // in the query panel.
        queryPanel.addPropertyChangeListener(saver);
        queryPanel.setBottomComponent(saver);
        
        return queryPanel;
        
    }
    
    public String createLabelText( NamedNode myNode )
    {
        String name = null;
        if ( null != myNode ) 
        {
            name = (String)myNode.getProperty("name");
        }
        
        // A null node or a missing name gives "<Undefined>".
        if ( null == name ) return "<Undefined>";
        
        return name;
    }
    
    public String createHeaderText( NamedNode myNode )
    {
        return "Linked ";
    }
    
    
    

}
