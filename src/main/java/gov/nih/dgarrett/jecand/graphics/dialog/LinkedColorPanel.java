/*
 * Edits the color properties kept under one tree node: a foreground color, a background color, and
 * two multi-color lists for contours and peak labels. The foreground and background colors are
 * read from the node's "foreground" and "background" children into two ColorButtonAction instances
 * by updateActions and updateContainer. The actions hold the colors while the user picks new ones
 * through a color dialog, and saveProperties writes them back into those same children. Both
 * ColorListProperty panels get the same property node and master model, and they load and save
 * their own entries whenever this panel does.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.EditMultiColorChooser;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRootPane;

public class LinkedColorPanel extends TypedPropertyPanel
{
    
    protected JLabel foregroundLabel = new JLabel("Foreground");
    protected JButton foregroundButton = new JButton("Click To Set");
    /**
     * Holds the current foreground color between load and save; saveProperties reads the color
     * from here, not from the button text.
     */
    protected ColorButtonAction foregroundAction = new ColorButtonAction();
    
    protected JLabel backgroundLabel = new JLabel("Background");
    protected JButton backgroundButton = new JButton("Click To Set");
    protected ColorButtonAction backgroundAction = new ColorButtonAction();
    
    /**
     * Two-column list of positive and negative contour colors, configured in initColorLists.
     */
    protected ColorListProperty contours = new ColorListProperty();
    /**
     * Three-column list of peak label colors, configured in initColorLists.
     */
    protected ColorListProperty peakLabels = new ColorListProperty();
    
    public LinkedColorPanel( )
    { this(BoxLayout.Y_AXIS, null); }

    public LinkedColorPanel( int myAxis )
    { this(myAxis, null); }
    
    public LinkedColorPanel( NamedNode myNode )
    { this(BoxLayout.Y_AXIS, myNode); }

    /**
     * Actions are bound first and the color lists configured next. boxSize is then replaced with
     * 600 by 16, so the rows that addPropertyComponents fixes to boxSize are that wide once
     * updateContainer runs.
     */
    public LinkedColorPanel( int myAxis, NamedNode myNode )
    { 
        super(myAxis, myNode); 

        updateActions();
        initColorLists();
        
        boxSize = new Dimension(600,16);
        
        updateContainer();
    }

    /**
     * Each list gets a property name, a label, one header per column and the child names its
     * colors are stored under, in matching order: two for contours, three for peak labels. Each
     * list gets its own EditMultiColorChooser bound back to it. A list receives the node and model
     * only when they are already set, because setPropertyNode and setMasterModel pass them on
     * later.
     */
    protected void initColorLists()
    {
        contours.setPropertyName("contours");
        contours.setLabelText("Contour Colors");
        contours.setHeaderText( new String[] { "Positive Colors","Negative Colors" });
        contours.setColorNames( new String[] {"posColor","negColor"});
        
        EditMultiColorChooser editAction = new EditMultiColorChooser("Edit");
        editAction.setColorList(contours);
        contours.setEditAction(editAction);
        
        if ( null != propertyNode )
            contours.setPropertyNode(propertyNode);
        
        if ( null != masterModel )
            contours.setMasterModel(masterModel);
        
        
        peakLabels.setPropertyName("peakLabels");
        peakLabels.setLabelText("Peak Label Colors");
        peakLabels.setHeaderText( new String[] { "Positive On Slice", "Negative On Slice", "Off Slice"});
        peakLabels.setColorNames( new String[] {"onSlicePosColor","onSliceNegColor","offSliceColor"});
        
        editAction = new EditMultiColorChooser("Edit");
        editAction.setColorList(peakLabels);
        peakLabels.setEditAction(editAction);
        
        if ( null != propertyNode )
            peakLabels.setPropertyNode(propertyNode);
        
        if ( null != masterModel )
            peakLabels.setMasterModel(masterModel);
        
    }
    
    protected void updateActions()
    {
        // Returns early when no node is set, or when this runs before this class's field
        // initializers, which is the case for any call made from the superclass constructor.
        if ( null == propertyNode || null == foregroundAction || null == backgroundAction ) return;
        
        Color color = null;
        NamedNode rgbNode = null;
        
        rgbNode = propertyNode.getChildWithName("foreground");
        color = ColorListProperty.node2Color(rgbNode);
        foregroundAction.setColor(color);
        foregroundAction.setTitle("foreground Color");
        // Binding the action makes the button take its text from the action's NAME, which setColor
        // has just set to the color's RGB string.
        foregroundButton.setAction(foregroundAction);
        
        rgbNode = propertyNode.getChildWithName("background");
        color = ColorListProperty.node2Color(rgbNode);
        backgroundAction.setColor(color);
        backgroundAction.setTitle("background Color");
        backgroundButton.setAction(backgroundAction);
        
    }
    
    protected void addPropertyComponents()
    {
        super.addPropertyComponents();
        
        // The guard covers calls made before this class's fields exist; only the superclass
        // components are added then.
        if ( null == peakLabels || null == contours 
                || null == backgroundButton || null == foregroundButton ) 
            return;
        
        // Each color row is a horizontal box fixed at boxSize, holding an indent, a fixed-width
        // label, an offset and then the button; the background row is placed above the foreground
        // row.
        add(Box.createVerticalStrut(4));
        Box aBox = Box.createHorizontalBox();
        
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));


        backgroundLabel.setMinimumSize(labelSize);
        backgroundLabel.setMaximumSize(labelSize);
        backgroundLabel.setPreferredSize(labelSize);
        aBox.add(backgroundLabel);

        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        aBox.add(backgroundButton);

        add(aBox);
        
        
        add(Box.createVerticalStrut(6));
        aBox = Box.createHorizontalBox();
        
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));


        foregroundLabel.setMinimumSize(labelSize);
        foregroundLabel.setMaximumSize(labelSize);
        foregroundLabel.setPreferredSize(labelSize);
        aBox.add(foregroundLabel);

        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        aBox.add(foregroundButton);

        add(aBox);

        // The two color lists follow as full sub-panels, separated by 6-pixel struts.
        add(Box.createVerticalStrut(6));
        add(contours);
        
        add(Box.createVerticalStrut(6));
        add(peakLabels);
        add(Box.createVerticalStrut(6));
    }
    
    public void updateContainer()
    {
        
        if ( null == propertyNode || null == typeValue || null == contours
                || null == peakLabels ) 
            return;
        
        Color color = null;
        NamedNode rgbNode = null;
        
        rgbNode = propertyNode.getChildWithName("foreground");
        color = ColorListProperty.node2Color(rgbNode);
        // The RGB text is set on the button directly as well as through the action, so it shows
        // even if the button is not yet bound to the action.
        setForegroundButtonText( ColorListProperty.color2RGBString(color) );
        if ( null != foregroundAction )
            foregroundAction.setColor(color);
        
        rgbNode = propertyNode.getChildWithName("background");
        color = ColorListProperty.node2Color(rgbNode);
        setBackgroundButtonText( ColorListProperty.color2RGBString(color) );
        if ( null != backgroundAction )
            backgroundAction.setColor(color);
        
        contours.updateContainer();
        peakLabels.updateContainer();
        
        // The panel is marked unmodified after reloading, so values just read from the tree do not
        // count as user edits; the superclass update runs last.
        setModified(false);
        super.updateContainer();
    }
    
    public void saveProperties()
    {
        if ( null == propertyNode || null == foregroundAction || null == backgroundAction )
            return;
        
        Color color = null;
        NamedNode rgbNode = null;
        
        // Colors come from the actions, which hold either the last dialog choice or the last
        // loaded value. Each is written into the child returned by createNamedNode for that name.
        color = foregroundAction.getColor();
        rgbNode = propertyNode.createNamedNode(masterModel, "foreground", 
                propertyNode.getParentNodeClass(),false);
        ColorListProperty.color2Node(color, rgbNode, masterModel);
        
        color = backgroundAction.getColor();
        rgbNode = propertyNode.createNamedNode(masterModel, "background", 
                propertyNode.getParentNodeClass(),false);
        ColorListProperty.color2Node(color, rgbNode, masterModel);
        
        // The lists save their own children before the superclass saves its properties.
        contours.saveProperties();
        peakLabels.saveProperties();
        
        super.saveProperties();
        
    }
    
    public void setPropertyNode( NamedNode newNode )
    {
        // The superclass call comes first so that updateActions reads the new node. The lists are
        // null-checked because this can run from the superclass constructor before they exist.
        super.setPropertyNode(newNode);
        
        updateActions();
        
        if ( null != contours )
            contours.setPropertyNode(newNode);
        
        if ( null != peakLabels )
            peakLabels.setPropertyNode(newNode);
    }
    
    public void setMasterModel( MasterModel model )
    {
        super.setMasterModel(model);
        
        contours.setMasterModel(model);
        peakLabels.setMasterModel(model);
        
    }
    
    /**
     * Button action holding one color and a dialog title; the enclosing panel keeps one instance
     * per color button.
     */
    public class ColorButtonAction extends AbstractAction implements Action
    {
        protected Color color = Color.BLACK;
        protected String title = "Select Color";
        
        public void actionPerformed( ActionEvent actionEvent )
        {
            Object source = actionEvent.getSource();
            
            // Ignores events that do not come from a JButton, because the button supplies both the
            // dialog's parent and the text to update.
            if ( null == source || !(source instanceof JButton) ) return;
            
            JButton sourceButton = (JButton)source;
            
            JRootPane rootPane = sourceButton.getRootPane();
            
            // showDialog blocks until the dialog closes, starts from the current color and returns
            // null on cancel, in which case nothing changes.
            Color results = JColorChooser.showDialog(
                    rootPane,
                    title,
                    color);
            
            if ( null == results ) return;
            
            setColor(results);
            sourceButton.setText(ColorListProperty.color2RGBString(results));
            
            // Flags the enclosing panel as modified, not the action.
            setModified(true);
            
        }
        
        public void setColor( Color newColor )
        {
            color = newColor;
            // Setting NAME also updates the text of any button bound to this action to the RGB
            // string.
            putValue(Action.NAME, ColorListProperty.color2RGBString(color));
        }
        
        public Color getColor()
        {
            return color;
        }
        
        public void setTitle( String newTitle )
        {
            title = newTitle;
        }
        
        public String getTitle()
        {
            return title;
        }
        
        
    }

    public String getBackgroundButtonText()
    {
        return backgroundButton.getText();
    }
    
    public void setBackgroundButtonText( String newText  )
    {
        backgroundButton.setText(newText);
    }

    public String getForegroundButtonText()
    {
        return foregroundButton.getText();
    }
    
    public void setForegroundButtonText( String newText  )
    {
        foregroundButton.setText(newText);
    }
    
    public ColorListProperty getContours()
    {
        return contours;
    }
    
    public void setContours( ColorListProperty newContours )
    {
        contours = newContours;
    }
    
    public ColorListProperty getPeakLabels()
    {
        return peakLabels;
    }
    
    public void setPeakLabels( ColorListProperty newPeakLabels )
    {
        peakLabels = newPeakLabels;
    }
}
