/*
 * Lays out a checkbox plus threshold, path and file-name fields, and keeps them in step with four
 * keys of the property node: "enabled", "threshold", "fileName" and "path". updateContainer loads
 * those keys into the controls with item events muted and then clears the modified flag;
 * saveProperties writes the controls back and then calls the superclass. The checkbox turns the
 * three fields on and off, and any unmuted item event marks the panel modified. The threshold is
 * held both as a double and as formatted text, and getThreshold decides which of the two wins.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**  Edit the parameters of the Extrema output. The values are read from and saved to the property node
 *   of the panel.
 */
public class ExtremaPanel extends PropertyPanel implements ItemListener, DocumentListener
{
   /**
    * Its selected state is what setEnabled and isEnabled read and write.
    */
   protected JCheckBox enabledCheckBox = new JCheckBox("", false);
   protected String    enabledText = "Extrema Enabled";
   protected JLabel    thresholdLabel = null;
   protected JTextField thresholdTextField = new JTextField(8);
   /**
    * NaN means no threshold has been stored yet; getThreshold then accepts whatever parses from
    * the field.
    */
   protected double    threshold = Double.NaN;
   /**
    * Java %g with precision 2 shows 0.5 as "    0.50" and 1234.5 as " 1.2e+03".
    */
   protected String    thresholdFormat = new String( "%8.2g" );

   /**
    * When all three custom labels are null, addPropertyComponents uses a plain layout with no
    * labels.
    */
   protected JLabel    pathLabel = null;
   protected JTextField pathTextField = new JTextField(24);

   protected JLabel    nameLabel = null;
   protected JTextField nameTextField = new JTextField(16);


   public ExtremaPanel() { this( (String) null, (String) null ); }
   public ExtremaPanel( String fileName ) { this( (String) null, fileName ); }


   public ExtremaPanel( String pathName, String fileName )
   {
      if( null != fileName )
      {
         setFileName(fileName);
      }
      if( null != pathName )
      {
         setPathName(pathName);
      }
      enabledCheckBox.addItemListener(this);
      updateEnabledState();
      
      // The document listeners are registered after the initial names are written, so those writes
      // raise no document events.
      Document document = thresholdTextField.getDocument();
      document.addDocumentListener(this);
      document = pathTextField.getDocument();
      document.addDocumentListener(this);
      document = nameTextField.getDocument();
      document.addDocumentListener(this);
      
      boxSize = new Dimension(500,16);
      // Only an exact ExtremaPanel builds here; a subclass instance skips this step, so its own
      // fields are set before it builds the panel itself.
      if( this.getClass() == ExtremaPanel.class )
      {
          buildPanel();
      }
   }

   protected void addPropertyComponents()
   {
      // With no custom labels, the four controls are simply stacked vertically without any label
      // text.
      if( null == thresholdLabel && null == pathLabel && null == nameLabel )
      {
         Box aBox = Box.createVerticalBox();
         aBox.add(enabledCheckBox);
         aBox.add(thresholdTextField);
         aBox.add(pathTextField);
         aBox.add(nameTextField);
         this.add(aBox);
      }
      else
      {
         // The path and name fields get width 800 and the threshold field 60, both at the label
         // height; boxSize caps each row at 500 wide.
         Dimension textSize = new Dimension(800, labelSize.height);
         Dimension threshSize = new Dimension(60, labelSize.height);
         
         Box aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         JLabel aLabel = new JLabel(enabledText);
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
         aBox.add(aLabel);

         aBox.add( Box.createHorizontalStrut( horizontalOffset ) );
         aBox.add(enabledCheckBox);
         aBox.add( Box.createHorizontalGlue() );
         this.add(aBox);

         aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         // A missing threshold label is replaced by an empty one, so the field still lines up with
         // the rows below.
         if( null != thresholdLabel )
         {
            aLabel = thresholdLabel;
         }
         else
         {
            aLabel = new JLabel();
         } 
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
         aBox.add( Box.createHorizontalStrut( indent ) );
         aBox.add(aLabel);
         
         aBox.add( Box.createHorizontalStrut( horizontalOffset ) );
         thresholdTextField.setMinimumSize(threshSize);
         thresholdTextField.setMaximumSize(threshSize);
         thresholdTextField.setPreferredSize(threshSize);
         aBox.add( thresholdTextField );
         aBox.add( Box.createHorizontalGlue() );
         this.add(aBox);

         aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         if( null != pathLabel )
         {
            aLabel = pathLabel;
         }
         else
         {
            aLabel = new JLabel("Path");
         } 
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
         aLabel.setHorizontalAlignment(JLabel.RIGHT);
         aBox.add( Box.createHorizontalStrut( indent ) );
         aBox.add(aLabel);
         
         aBox.add( Box.createHorizontalStrut( horizontalOffset ) );
         pathTextField.setMinimumSize(textSize);
         pathTextField.setMaximumSize(textSize);
         pathTextField.setPreferredSize(textSize);
         aBox.add( pathTextField );
         aBox.add( Box.createHorizontalGlue() );
         this.add(aBox);

         aBox = Box.createHorizontalBox();
         aBox.setMinimumSize(boxSize);
         aBox.setMaximumSize(boxSize);
         aBox.setPreferredSize(boxSize);
         if( null != nameLabel )
         {
            aLabel = nameLabel;
         }
         else
         {
            aLabel = new JLabel("File Name");
         } 
         aLabel.setMinimumSize(labelSize);
         aLabel.setMaximumSize(labelSize);
         aLabel.setPreferredSize(labelSize);
         aLabel.setHorizontalAlignment(JLabel.RIGHT);
         aBox.add( Box.createHorizontalStrut( indent ) );
         aBox.add(aLabel);
         
         aBox.add( Box.createHorizontalStrut( horizontalOffset ) );
         nameTextField.setMinimumSize(textSize);
         nameTextField.setMaximumSize(textSize);
         nameTextField.setPreferredSize(textSize);
         aBox.add( nameTextField );
         aBox.add( Box.createHorizontalGlue() );
         this.add(aBox);
      }
   }

   /**
    * The node must hold non-null "enabled" and "threshold" values, because they are unboxed to
    * boolean and double.
    */
   public void updateContainer() 
   {
      if( null == propertyNode )
      {
         return;
      }
      // Muting keeps the checkbox change made by setEnabled from marking the panel modified
      // through itemStateChanged.
      itemListenerMuted = true;
      setEnabled( (Boolean) propertyNode.getProperty( "enabled" ) );
      // Called directly because the muted listener returns before it would update the fields.
      updateEnabledState();
      setThreshold( (Double) propertyNode.getProperty( "threshold" ) );
      setFileName( (String) propertyNode.getProperty( "fileName" ) );
      setPathName( (String) propertyNode.getProperty( "path" ) );
      // Freshly loaded values count as unmodified.
      setModified(false);
      itemListenerMuted = false;
   }

   //Writes the panel values to the property node.
   public void saveProperties()
   {
      if( null != propertyNode )
      {
         propertyNode.setProperty( masterModel, "enabled",  isEnabled() );
         propertyNode.setProperty( masterModel, "threshold", getThreshold() );
         propertyNode.setProperty( masterModel, "fileName",  getFileName() );
         propertyNode.setProperty( masterModel, "path",      getPathName() );
      }
      super.saveProperties();
   }

   
   /**
    * Overrides the component's enabled property: it sets the checkbox, not the panel's own enabled
    * state.
    */
   public void setEnabled( boolean value )
   {
       enabledCheckBox.setSelected( value );
    }

    public boolean isEnabled() { return enabledCheckBox.isSelected(); }

    /**
     * The new text appears only on the next buildPanel, unlike the label setters, which rebuild at
     * once.
     */
    public void setEnabledText( String value )
    {
       enabledText = value;
    }
    
    public String getEnabledText() { return enabledText; }

    /**
     * Rebuilds the panel at once so the new label appears.
     */
    public void setThresholdLabel( JLabel value )
    {
       thresholdLabel = value;
       buildPanel();
    }
    
    public JLabel getThresholdLabel() { return thresholdLabel; }

   public void setPathLabel( JLabel value )
    {
       pathLabel = value;
       buildPanel();
    }
    
    public JLabel getPathLabel() { return pathLabel; }

   public void setNameLabel( JLabel value )
    {
       nameLabel = value;
       buildPanel();
    }
    
    public JLabel getNameLabel() { return nameLabel; }

    /**
     * Stores the value and shows it through thresholdFormat, so the field may show fewer digits
     * than are stored.
     */
    public void setThreshold( double value )
    {
       threshold = value;
       thresholdTextField.setText( String.format( thresholdFormat, threshold ) );
    }

    /**
     * Text that does not parse keeps the stored value. Otherwise the parsed value wins when the
     * stored one is NaN, or when it differs by more than 0.001 and the text is not just the stored
     * value reformatted. For example, a stored 1234.5 shows as " 1.2e+03", which parses to 1200;
     * the text matches the formatted stored value, so 1234.5 is kept rather than rounded.
     */
    public double getThreshold() 
    { 
       Double displayedThresh = null;
       try
       {
          displayedThresh =  Double.valueOf(thresholdTextField.getText());
       }
       catch( NumberFormatException exception )
       {
          displayedThresh = null;
       }
       if( null != displayedThresh && ( Double.isNaN(threshold) || ( Math.abs(threshold-displayedThresh) > .001
             && !thresholdTextField.getText().equals( String.format( thresholdFormat, threshold ) ) ) ) )
       {
          threshold =  displayedThresh;
       }

       return threshold; 
    }

    /**
     * Reformats the current threshold right away; the format must accept a single double.
     */
    public void setThresholdFormat( String value )
    {
       thresholdFormat = value;
       thresholdTextField.setText( String.format( thresholdFormat, threshold ) );
    }
    
    public String getThresholdFormat() { return thresholdFormat; }

    public void setFileName( String value )
    {
       nameTextField.setText( value );
    }  

    public String getFileName() { return nameTextField.getText(); }

   public void setPathName( String value )
    {
       pathTextField.setText( value );
    }  

    public String getPathName() { return pathTextField.getText(); }

    /**
     * Greys out the three text fields while the checkbox is clear, and does nothing if any of the
     * controls is null.
     */
    protected void updateEnabledState() 
    {
       if( null == enabledCheckBox || null == thresholdTextField || null == pathTextField || null == nameTextField )
       {
          return;
       }
       boolean enabled = enabledCheckBox.isSelected();
       thresholdTextField.setEnabled(enabled);
       pathTextField.setEnabled(enabled);
       nameTextField.setEnabled(enabled);
    }

    /**
     * The superclass handler runs first in every case. While muted, the event neither refreshes
     * the fields nor marks the panel modified, and events from sources other than the checkbox
     * still mark it modified.
     */
    public void itemStateChanged(ItemEvent itemEvent) 
    {
       super.itemStateChanged(itemEvent);
       if( itemListenerMuted || null == itemEvent || null == enabledCheckBox ) return;
       Object source = itemEvent.getSource();
       if( source == enabledCheckBox)
       {
          updateEnabledState();
      }
      setModified( true );
   }


}
