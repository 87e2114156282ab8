/*
 * Abstract panel showing a titled, scrollable list of entries with New, Edit, Delete and Copy
 * buttons and column headers whose widths are multiples of a character width. Subclasses fill the
 * list model, and they build the optional second header row in updateHeader, which setHeaderText
 * calls after relabelling the top headers. The buttons start disabled. Installing a New or Edit
 * action binds it to its button, and selection events from the list enable Edit only while an
 * entry is selected.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ListProperty extends PropertyPanel implements
        ListSelectionListener
{
    
    protected String propertyName = null;
    protected JLabel label = new JLabel("Property List");
    
    protected JLabel header[] = null;
    protected JLabel bottomHeader[] = null;
    
    /**
     * Given a DefaultListModel and a monospaced bold font in the constructor, so the characters in
     * entries line up in fixed-width columns.
     */
    protected JList jList = new JList();
    /**
     * Pixel width assumed per character; every header width and gap in addPropertyComponents is a
     * multiple of it.
     */
    protected int charWidth = 7;

    
    protected JButton newButton = new JButton("New");
    protected Action newAction = null;
    
    protected JButton editButton = new JButton("Edit");
    protected Action editAction = null;
    
    protected JButton deleteButton = new JButton("Delete");
    protected Action deleteAction = null;
    
    protected JButton copyButton = new JButton("Copy");
    protected Action copyAction = null;
    

    public ListProperty( )
    { this(BoxLayout.Y_AXIS, null); }

    public ListProperty( int myAxis )
    { this(myAxis, null); }
    
    public ListProperty( NamedNode myNode )
    { this(BoxLayout.Y_AXIS, myNode); }
    
    public ListProperty( int myAxis, NamedNode myNode )
    { 
        super(myAxis, myNode); 
        
        initButtons();
        
        boxSize = new Dimension(600,16);

        jList.setModel(new DefaultListModel());
        
        Font currentFont = jList.getFont();
        // Keeps the size of the list's current font and changes only the family and style.
        Font newFont = new Font("Monospaced",Font.BOLD,currentFont.getSize());
        jList.setFont(newFont);

        updateContainer();
    }
    
    /**
     * All four buttons start disabled; a bound action or a list selection can change that.
     */
    protected void initButtons()
    {
        newButton.setEnabled(false);
        editButton.setEnabled(false);
        copyButton.setEnabled(false);
        deleteButton.setEnabled(false);

    }
    
    protected void addPropertyComponents()
    {
        if ( null == jList || null == editButton || null == newButton ) 
            return;
        
        add(Box.createVerticalStrut(4));
        Box aBox = Box.createHorizontalBox();

        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);

        label.setMinimumSize(titleSize);
        label.setMaximumSize(titleSize);
        label.setPreferredSize(titleSize);

        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(label);

        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(newButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(editButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(deleteButton);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(copyButton);
        
        add(aBox);
        
        add(Box.createVerticalStrut(6));
        // With charWidth 7, colWidth is 35 and rgbWidth is 3*35+2*7 = 119, so each top header
        // spans three sub-columns.
        int colWidth = 5*charWidth;
        int rgbWidth = 3*colWidth + 2*charWidth;


        aBox = Box.createHorizontalBox();

        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        Dimension columnSize = new Dimension(rgbWidth,boxSize.height);

        // Both header rows start with the same lead strut so that their columns line up.
        aBox.add(Box.createHorizontalStrut(charWidth+2*indent));
        for ( int i=0; null != header && i<header.length; i++ )
        {
            header[i].setMinimumSize(columnSize);
            header[i].setMaximumSize(columnSize);
            header[i].setPreferredSize(columnSize);     
            aBox.add(header[i]);
            aBox.add(Box.createHorizontalStrut(5*charWidth));
        }

        add(aBox);
        
        add(Box.createVerticalStrut(4));

        if ( null != bottomHeader )
        {
            aBox = Box.createHorizontalBox();

            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            columnSize = new Dimension(colWidth,boxSize.height);

            aBox.add(Box.createHorizontalStrut(charWidth+2*indent));
            for ( int i=0; i<bottomHeader.length; i++ )
            {
                bottomHeader[i].setMinimumSize(columnSize);
                bottomHeader[i].setMaximumSize(columnSize);
                bottomHeader[i].setPreferredSize(columnSize);     
                aBox.add(bottomHeader[i]);
                aBox.add(Box.createHorizontalStrut(charWidth));
                // After every third bottom column, except the last, an extra 4*charWidth strut is
                // added. Three columns then take 3*(35+7)+28 = 154 pixels, which matches one top
                // header plus its gap, 119+35.
                if ( i+1 < bottomHeader.length && 0 == (i+1)%3 )
                    aBox.add(Box.createHorizontalStrut(4*charWidth));
            }

            add(aBox);
            add(Box.createVerticalStrut(4));
        }


        aBox = Box.createHorizontalBox();
        aBox.add(Box.createHorizontalStrut(2*indent));
        // The list area is as wide as a row and twelve rows tall: 600 by 192 with the default box
        // size.
        Dimension listSize = new Dimension(boxSize.width,12*boxSize.height);
        aBox.setMinimumSize(listSize);
        aBox.setMaximumSize(listSize);
        aBox.setPreferredSize(listSize);

        JScrollPane scrollPane = new JScrollPane(jList);
        aBox.add(scrollPane);
        add(aBox);
        
        add(Box.createVerticalStrut(6));
    }

    protected abstract void updateHeader();
   
    public String getPropertyName()
    { return propertyName; }
    
    public void setPropertyName( String newPropertyName )
    {
        propertyName = newPropertyName;
    }
    
    public String getLabelText()
    {
        return label.getText();
    }
    
    public void setLabelText(String newText)
    {
        label.setText(newText);
    }

    public String[] getHeaderText()
    {
        // Never returns null; with no headers the array is empty.
        if ( null == header ) return new String[] { };

        String results[] = new String[header.length];

        for ( int i=0; i<header.length; i++ )
        {
            results[i] = header[i].getText();
        }

        return results;
    }

    public String getHeaderText( int i )
    {
        // An out-of-range index or missing headers gives null instead of throwing.
        if ( null == header || i < 0 || i >= header.length )
            return null;

        return header[i].getText();
    }

    public void setHeaderText(String[] newText)
    {
        // A null array removes both header rows.
        if ( null == newText )
        {
            header = null;
            bottomHeader = null;
            return;
        }

        // Labels are recreated only when the count changes; otherwise the existing labels are
        // relabelled in place.
        if ( null == header || header.length != newText.length )
        {
            header = new JLabel[newText.length];

            for ( int i=0; i<newText.length; i++ )
            {
                header[i] = new JLabel();
            }
        }

        for ( int i=0; i<newText.length; i++ )
        {
            header[i].setText(newText[i]);
        }

        updateHeader();
    }

    public JList getJList()
    {
        return jList;
    }

    public void setCharWidth(int newWidth)
    {
        charWidth = newWidth;
        // Calls buildPanel so the new width can take effect, since the widths in
        // addPropertyComponents are only computed when that method runs.
        buildPanel();
    }

    public int getCharWidth()
    {
        return charWidth;
    }
    
    
    

    public String getEditButtonText()
    {
        return editButton.getText();
    }
    
    public void setEditButtonText(String newText)
    {
        editButton.setText(newText);
    }

    public void setEditAction( Action newAction )
    {
        editAction = newAction;
        
        // A null action is stored in the field, but the button keeps its current action and text.
        if ( null != editAction )
            editButton.setAction(editAction);
    }
    public Action getEditAction()
    {
        return editAction;
    }
    
    public String getNewButtonText()
    {
        return newButton.getText();
    }
    
    public void setNewButtonText(String newText)
    {
        newButton.setText(newText);
    }
    
    
    public void setNewAction( Action action )
    {
        newAction = action;
        
        if ( null != newAction )
            newButton.setAction(newAction);
    }
    public Action getNewAction()
    {
        return newAction;
    }

    
    
    /**
     * Returns 0 when there is no list or no model.
     */
    public int getListSize()
    {
        if ( null == jList ) return 0;
        
        ListModel model = jList.getModel();
        
        if ( null == model ) return 0;
        
        return model.getSize();
    }
    
    
    
    
    public void valueChanged(ListSelectionEvent lsEvent)
    {
        if ( null == lsEvent || null == jList ) return;
        
        Object sourceObj = lsEvent.getSource();
        
        // Events from any other list are ignored; Edit is enabled exactly while jList has a
        // selection.
        if (sourceObj == jList)
        {
            Object selectedValue = jList.getSelectedValue();
            if ( null != editButton )
                editButton.setEnabled(selectedValue != null);
        }
    }

}
