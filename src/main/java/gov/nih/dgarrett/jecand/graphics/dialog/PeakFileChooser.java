package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.event.MutuallyExclusiveComboListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.DataTapFile;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.WithRefParams;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithProjectName;
import gov.nih.dgarrett.nmr.peak.PeakPickSelect;
import gov.nih.dgarrett.nmr.peak.PeakTableFile;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

/**
 * A JPanel to select a Peak file to open or save with the appropriate 
 * filename filter and order of dimensions(if any) in the peak file.
 * The file formats recognized are Pipp ASG, Pipp PCK,
 * Sparky peak list format and any other added by the putFormatClassMap() method. 
 */
public class PeakFileChooser
extends FileChooserPanel
implements PropertyChangeListener, WithRefParams, WithProjectName {
   
   /** reference parameters to use as template for created peakfile */
   protected RefParams refParams = null;
   
   /** number of peaks found in the selected file, -1 if not read */
   protected int peaksFound = -1;
   /** label showing the project name */
   protected JLabel projectNameLabel = new JLabel();
   /** combo box used to select the peak file format */
   protected JComboBox formatChooser = new JComboBox();
   /** labels used for axis order */
   protected JLabel axisOrderLabel = new JLabel( "Axis Order" );
   /** combo boxes used for axis order */
   protected JComboBox axisOrderChooser[] = null;
   /** Axis listener so fields are mutx exclusive */
   protected MutuallyExclusiveComboListener axisOrderListener = null;
   /** labels used for peaks found */
   protected JLabel peaksFoundLabel = new JLabel();
   
   /** Map between the formats displayed in Chooser above and the 
    * name of the class that reads them. */
   public static HashMap<String, String> formatClassMap
                                   = new HashMap<String, String>( 6 );
   
   /** Map from full class name to short label displayed.  (inverse 
    * of formatClassMap without guaranteed 1:1 mapping) */
   public static HashMap<String, String> class2ShortName
                                   = new HashMap<String, String>( 6 );
   
   /** Map between the formats displayed in Chooser above and the 
    * approrpiate filefilter. */
   public HashMap<String, FileFilter> formatFileFilter
                               = new HashMap<String, FileFilter>( 6 );
   
   
   /** formatChooser index that flags that peakfile class not defined. */
   public static String UNDEFINED_LABEL = "Undefined";
   /** formatChooser index that flags peakfile class for asg peak file. */
   public static String PIPP_ASG_LABEL = "Pipp ASG";
   /** formatChooser index that flags peakfile class for pck peak file. */
   public static String PIPP_PCK_LABEL = "Pipp PCK";
   
   /** initialize default file format set */
   static {
      // Registered once per class load into the shared static maps. Labels are the combo box
      // entries; values are the reader class names passed to Class.forName.
      putFormatClassMap( PIPP_ASG_LABEL,   
        "gov.nih.dgarrett.nmr.peak.PippASGPeakFile" );
      putFormatClassMap( PIPP_PCK_LABEL,   
        "gov.nih.dgarrett.nmr.peak.PippPCKPeakFile" );
      putFormatClassMap( "Sparky Peaks",
        "gov.nih.dgarrett.nmr.peak.SparkyPeakListFile" );
   }
   
   
   /**
    * Constructor.
    */
   public PeakFileChooser() {
      this( BoxLayout.Y_AXIS, ( NamedNode )null );
   }
   
   /**
    * Constructor.
    *
    * @param axisIn   int same as in Box's Constructor.
    */
   public PeakFileChooser( int axisIn ) {
      this( axisIn, ( NamedNode )null );
   }
   
   /**
    * Constructor.
    *
    * @param propertyNodeIn   NamedNode to read and write Properties to.
    */
   public PeakFileChooser( NamedNode propertyNodeIn ) {
      this( BoxLayout.Y_AXIS, propertyNodeIn );
   }
   
   /**
    * Constructor.
    *
    * @param axisIn   int same as in Box's Constructor.
    * @param propertyNodeIn   NamedNode to read and write Properties to.
    */
   public PeakFileChooser( int axisIn, NamedNode propertyNodeIn ) {
      super( axisIn, propertyNodeIn );
      
      initFormatChooser();
      initChoosableFileFilters();
      
      this.setBoxAbove( new Header() );
      
      updateDimensions();
      // Listeners are attached only after initFormatChooser has filled the combo box. Adding the
      // first item to an empty JComboBox selects it and fires item events, which would otherwise
      // trigger a file reread and mark the panel modified during construction.
      formatChooser.addItemListener( this );
      fileChooser.addPropertyChangeListener( this );
      fileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
      
      // Only an exact PeakFileChooser builds its panel here. A subclass's own field initializers
      // have not run yet at this point, so a subclass must call buildPanel itself once it is fully
      // constructed.
      if ( getClass() == PeakFileChooser.class ) {
         buildPanel();
      }
   }
   
   /**
    * Returns a description of this FileChooserPanel.
    *
    * @return   toString result
    */
   public String toString() {
      return null;
   }
   
   /**
    * Tests if UserValues are ok.
    * @return  true if user initiated values in the wrong or illegal format
    *          or incomplete.
    */
   public boolean errorInUserValues() {
      errorNotice.clear();
      // Starts ignorable. Every mandatory failure below clears it, and fileReadOK clears it on its
      // own failures.
      errorIgnorable = true;
      boolean errorFound = false;
      
      File selectedFile = getSelectedFile();
      if ( null == selectedFile ) {
         errorNotice.add( "Must Select a File (Mandatory)" );
         errorFound = true;
         errorIgnorable = false;
         return true;
      }
      
      String formatName = null;
      if ( null != formatChooser ) {
         formatName = ( String )formatChooser.getSelectedItem();
      }
      if ( ( null == formatName ) || formatName.equals( "Undefined" ) ) {
         errorNotice.add( 
         "Peak File Format Must not be 'Undefined' (Mandatory)" );
         formatName = null;
         errorFound = true;
         errorIgnorable = false;
      }
      
      // A file that does not exist yet is accepted, since it can still be created on save. No
      // permission checks or test read are made for it.
      if ( ( ! selectedFile.exists() ) && ( ! errorFound ) ) {
         return false;
      }
      
      if ( ( null != selectedFile ) && ( selectedFile.exists() ) ) {
         if ( selectedFile.isDirectory() ) {
            errorNotice.add( "Must Select a File not a directory (Mandatory)" );
            errorFound = true;
            errorIgnorable = false;
         }
         if ( ! selectedFile.canWrite() ) {
            errorNotice.add( "Must have Write Permission on File (Mandatory)" );
            errorFound = true;
            errorIgnorable = false;
         }
         
         // The test read runs only when a defined format is selected. It adds its own messages to
         // errorNotice and updates peaksFound.
         if ( ( null != formatName ) && ( ! fileReadOK( selectedFile, formatName ) ) ) {
            errorNotice.add( "Format Error while Reading File (Mandatory)" );
            errorFound = true;
            errorIgnorable = false;
         }
      }
      
      // The path is appended only when some error was found.
      if ( errorFound && ( null != selectedFile ) ) {
         errorNotice.add( "selectedFile is " + selectedFile.getPath() );
      }
      
      return errorFound;
   }
   
   /**
    * Tests reading the selectedFile and returns true if no error messages 
    * generated.
    * Sets peaksFound to the number of peaks found in selectedFile.
    *
    * @param selectedFile   the file to read.
    * @param formatName     the short name of the peak file format.
    * @return   true if reading was ok.
    */
   protected boolean fileReadOK( File selectedFile, String formatName ) {
      // Reset first so that every failure path leaves peaksFound at -1.
      peaksFound = -1;
      if ( ! formatClassMap.containsKey( formatName ) ) {
         errorNotice.add( "Error in PeakFileChooser formatClassMap does NOT contain " + formatName );
         errorNotice.add( "   Select a different Peak File Format" );
         errorIgnorable = false;
         return false;
      }
      
      Class classObj = null;
      String className = formatClassMap.get( formatName );
      DataTapFile dataTap = null;
      
      try {
         classObj = Class.forName( className );
      } catch ( ClassNotFoundException e ) {
         errorNotice.add( "Error in PeakFileChooser calling Class.forName" );
         errorNotice.add( "   Exception: " + ObjectFactory.className( e ) );
         errorNotice.add( "   in class " + className );
         errorNotice.add( "   Select a different Peak File Format" );
         errorIgnorable = false;
         
         return false;
      }
      
      try {
         // The reader class must be a DataTapFile with an accessible no-argument constructor. A
         // class of the wrong type fails the cast, and that failure is caught by the generic
         // Exception branch below.
         dataTap = ( DataTapFile )classObj.newInstance();
         // refParams is passed as a template before reading, and only to readers that implement
         // WithRefParams.
         if ( ( null != dataTap ) 
           && ( null != refParams )
           && ( dataTap instanceof WithRefParams ) ) {
            ( ( WithRefParams )dataTap ).setRefParams( refParams );
         }
      } catch ( InstantiationException e ) {
         errorNotice.add( "Error in PeakFileChooser InstantiationException " );
         errorNotice.add( "   in class " + className );
         errorNotice.add( "   Select a different Peak File Format" );
         errorIgnorable = false;
         return false;
      } catch ( IllegalAccessException e ) {
         errorNotice.add( "Error in PeakFileChooser IllegalAccessException " );
         errorNotice.add( "   in class " + className );
         errorNotice.add( "   Select a different Peak File Format" );
         errorIgnorable = false;
         return false;
      } catch ( Exception e ) {
         errorNotice.add( "Error in PeakFileChooser calling newInstance()" );
         errorNotice.add( "   Exception: " + ObjectFactory.className( e ) );
         errorNotice.add( "   in class " + className );
         errorNotice.add( "   Select a different File or Peak File Format" );
         errorIgnorable = false;
         return false;
      }
      
      dataTap.setFile( selectedFile );
      String axisOrder[] = getAxisOrder();
      // Axis order is applied only to PeakTableFile readers. A null axis order (a single Undefined
      // box) leaves the reader with the file's own order.
      if ( ( null != axisOrder ) && ( dataTap instanceof PeakTableFile ) ) {
         ( ( PeakTableFile )dataTap ).setAxisOrderInFile( axisOrder );
      }
      
      IDataElements peakList = null;
      try {
         peakList = dataTap.getData( new PeakPickSelect() );
      } catch ( Exception e ) {
         errorNotice.add( "Error in PeakFileChooser calling dataTap.getData" );
         errorNotice.add( "   Exception: " + ObjectFactory.className( e ) );
         errorNotice.add( "   in class " + className );
         errorNotice.add( "   Select a different File or Peak File Format" );
         errorIgnorable = false;
         
         return false;
      }
      
      if ( null == peakList ) {
         errorNotice.add( "Error in PeakFileChooser (null == peakList) for class "
                        + className );
         errorNotice.add( "   from call to dataTap.getData( new PeakPickSelect() )" );
         errorNotice.add( "   Select a different Peak File Format" );
         errorIgnorable = false;
         
         return false;
      }
      
      // Reached only after a successful read. For example, a list of 12 peaks makes peaksFound 12,
      // which is shown in peaksFoundLabel.
      peaksFound = peakList.size();
      
      return true;
   }
   
   
   /**
    * (re)Initializes the formatChooser ComboBox according to the 
    * name/class maps holding which file formats are available.
    */
   protected void initFormatChooser() {
      if ( ( null == formatChooser )
        || ( null == formatClassMap ) ) {
         return;
      }
      
      // The current choice is remembered so that it survives the rebuild.
      String selectedItem = null;
      if ( formatChooser.getItemCount() > 0 ) {
         selectedItem = ( String )formatChooser.getSelectedItem();
      }
      
      formatChooser.removeAllItems();
      formatChooser.addItem( UNDEFINED_LABEL );
      
      // HashMap order is undefined, so formats after "Undefined" do not appear in registration
      // order.
      Iterator<String> keyIter = formatClassMap.keySet().iterator();
      String key;
      while ( keyIter.hasNext() ) {
         key = keyIter.next();
         formatChooser.addItem( key );
      }
      
      if ( null == selectedItem ) {
         formatChooser.setSelectedItem( "Undefined" );
      } else {
         // If the remembered item is no longer in the list, a non-editable JComboBox ignores this
         // call. The selection then stays on the first item added, "Undefined".
         formatChooser.setSelectedItem( selectedItem );
      }
   }
   
   /**
    * Initializes the formatChooser ComboBox according to the 
    * strings used as shortnames in the name/class maps.
    */
   public void initFormatChooser( String values[] ) {
      if ( ( null == formatChooser )
           || ( null == formatClassMap ) ) {
         return;
      }
      
      String selectedItem = null;
      if ( formatChooser.getItemCount() > 0 ) {
         selectedItem = ( String )formatChooser.getSelectedItem();
      }
      
      formatChooser.removeAllItems();
      formatChooser.addItem( UNDEFINED_LABEL );
      
      // With no values, only "Undefined" remains. Short names that are not keys of formatClassMap
      // are still added, and reading with them fails in fileReadOK.
      if ( null == values ) {
         formatChooser.setSelectedItem( "Undefined" );
         return;
      }
      
      for ( String shortName: values ) {
         formatChooser.addItem( shortName );
      }
      
      if ( null == selectedItem ) {
         formatChooser.setSelectedItem( "Undefined" );
      } else {
         formatChooser.setSelectedItem( selectedItem );
      }
   }
   
   /**
    * (Re)Initialize the comboboxes used to identify the Peak axis order 
    * and the enablement of axis order comboxes.
    * The axis order should be in assending column or matlab index order 
    * with the leftmost column is axis order 0,
    * and the second left most is axis order 1.
    *
    * @param axisNames  the names the axes are known by.
    * @param axisOrderInData   the order the axis names are set in their 
    *                 default order.  Should have same size, or null.
    */
   public void initAxisOrderChooser( String  axisNames[],
                                     String  axisOrderInData[] ) {
      // A saved axis order takes precedence over axisOrderInData when choosing each box's initial
      // value.
      String axisOrder[] = ( String[] )propertyNode.getProperties( "axisOrder" );
      
      String undefined = "Undefined";
      
      axisOrderListener = new MutuallyExclusiveComboListener();
      axisOrderListener.setExclusiveValues( axisNames );
      axisOrderListener.setCommonValues( new String[] { undefined } );
      
      // Box count precedence: refParams dimension count, then the saved axis order, then
      // axisOrderInData, then axisNames.
      int size = -1;
      if ( null != refParams ) {
         size = refParams.getDimCount();
         // refParams takes axisOrderInData as its axis names, even when null.
         refParams.setAxisName( axisOrderInData );
      }
      
      if ( ( -1 == size ) && ( null != axisOrder ) ) {
         size =  axisOrder.length;
      }
      if ( ( -1 == size ) && ( null != axisOrderInData ) ) {
         size =  axisOrderInData.length;
      }
      if ( ( -1 == size ) && ( null != axisNames ) ) {
         size =  axisNames.length;
      }
      
      // Old boxes are detached from this listener so that they no longer trigger rereads once they
      // are replaced.
      if ( null != axisOrderChooser ) {
         for ( JComboBox chooser: axisOrderChooser ) {
            chooser.removeItemListener( this );
         }
      }
      
      // With no size source, a single disabled "Undefined" box is shown. getAxisOrder returns null
      // for it.
      if ( -1 == size ) {
         axisOrderLabel.setEnabled( false );
         axisOrderChooser = new JComboBox[ 1 ];
         axisOrderChooser  [ 0 ] = new JComboBox();
         axisOrderChooser  [ 0 ].addItem( undefined );
         axisOrderChooser  [ 0 ].setSelectedItem( undefined );
         axisOrderChooser  [ 0 ].setEnabled( false );
         return;
      }
      
      axisOrderChooser = new JComboBox[ size ];
      for ( int c = 0; c < size; c++ ) {
         axisOrderChooser  [ c ] = new JComboBox();
         axisOrderChooser  [ c ].addItem( undefined );
         
         for ( int i = 0; i < axisNames.length; i++ ) {
            axisOrderChooser  [ c ].addItem( axisNames[ i ] );
         }
         if (   ( null != axisOrder )
             && ( c < axisOrder.length ) ) {
            axisOrderChooser  [ c ].setSelectedItem( axisOrder[ c ] );
         } else if (   ( null != axisOrderInData )
                    && ( c < axisOrderInData.length ) ) {
            axisOrderChooser  [ c ].setSelectedItem( axisOrderInData[ c ] );
         } else {
            axisOrderChooser  [ c ].setSelectedItem( undefined );
         }
         // The mutually exclusive listener is added before this one. itemStateChanged asks it
         // whether it is still adjusting sibling boxes, and skips rereading the file while it is.
         axisOrderChooser  [ c ].addItemListener( axisOrderListener );
         axisOrderChooser  [ c ].addItemListener( this );
      }
      axisOrderListener.setComboBoxes( axisOrderChooser );
      // Enablement depends on the selected format, so it is reapplied to the new boxes.
      updateAxisOrderEnabled();
      
      // The header is rebuilt because the number of axis boxes may have changed.
      if ( null != boxAbove ) {
         boxAbove.buildPanel();
      }
   }
   
   /**
    * Initialize the file filters for the Pipp file formats and registers 
    * them in formatFileFilter.
    */
   protected void initChoosableFileFilters() {
      if ( null == fileChooser ) {
         return;
      }
      
      //  Init file filters, if there is one for the format.
      FileFilter fileFilter = null;
      
      //   Default to first file type added.
      fileFilter = new SuffixFileFilter( new String[] { ".asg" },
                                                 "Pipp (*.ASG)" );
      // Pipp ASG gets the default filter. Only the two Pipp formats get suffix filters here.
      putFormatFileFilter( PIPP_ASG_LABEL, fileFilter );
      
      fileChooser.addChoosableFileFilter( fileFilter );
      
      setDefaultFileFilter( fileFilter );
      
      fileFilter = new SuffixFileFilter( new String[] { ".pck" },
                                             "Pipp (*.PCK)" );
      fileChooser.addChoosableFileFilter( fileFilter );
      putFormatFileFilter( PIPP_PCK_LABEL, fileFilter );
      
      
      // The accept-all filter is kept so that formats without their own filter can still pick
      // files.
      fileChooser.setAcceptAllFileFilterUsed( true );
      
      if ( null != defaultFileFilter ) {
         fileChooser.setFileFilter( defaultFileFilter );
      }
   }
   
   /**
    * Force the enablement of the axis order comboboxes to match 
    * the selected file format.
    * <BR> - asg file format peak file doesn't need reordering axes.
    * <BR> - If formatChooser == null - Do nothing.
    */
   protected void updateAxisOrderEnabled() {
      if ( ( null == axisOrderChooser ) 
        || ( null == formatChooser ) ) {
         return;
      }
      
      String formatName = ( String )formatChooser.getSelectedItem();
      
      // Axis boxes are enabled only for a defined format other than Pipp ASG. For example, "Pipp
      // PCK" enables them, while "Pipp ASG" and "Undefined" disable them.
      boolean enabled = ( ( null != formatName )
                       && ( ! formatName.equals( PIPP_ASG_LABEL ) )
                       && ( ! formatName.equals( UNDEFINED_LABEL ) ) );
      
      for ( JComboBox chooser: axisOrderChooser ) {
         chooser.setEnabled( enabled );
      }
      
      axisOrderLabel.setEnabled( enabled );
   }
   
   /**
    * Reads the selected file with the selected format and shows the 
    * number of peaks found or an error text.
    */
   protected void updateFileSelected() {
      if ( ( null == fileChooser )
        || ( null == formatChooser ) ) {
         return;
      }
      
      File selectedFile = getSelectedFile();
      String formatName = ( String )formatChooser.getSelectedItem();
      
      // The file is read only when a file and a defined format are selected. Otherwise the label
      // keeps its previous text.
      if ( ( null != selectedFile )
        && ( null != formatName )
        && ( ! "Undefined".equals( formatName ) ) ) {
         //  read in file, generate wrning or lablel.
         boolean canRead = selectedFile.canRead();
         if ( canRead ) {
            if ( fileReadOK( selectedFile, formatName ) ) {
               peaksFoundLabel.setText( String.valueOf( peaksFound ) );
            } else {
               peaksFoundLabel.setText( "Read Error" );
            }
         } else {
            // An unreadable selection, including one that does not exist yet, shows "No File"
            // without any read attempt.
            peaksFoundLabel.setText( "No File" );
         }
      }
   }
   
   /**
    * Puts the properties values into the gui elements.
    */
   public void updateContainer() {
      if ( ( null == propertyNode )
        || ( null == fileChooser )
        || ( null == formatChooser ) ) {
         return;
      }
      
      super.updateContainer();
      // The format list is rebuilt after super.updateContainer and before the header loads the
      // stored format, so the stored format can be selected.
      initFormatChooser();
      if ( null != boxAbove ) {
         boxAbove.updateContainer();
      }
      if ( null != boxBelow ) {
         boxBelow.updateContainer();
      }
      
      // Cleared last, because the loads above fire item events that set modified.
      setModified( false );
   }
   
   /**
    * Puts the gui values into the properties values.
    */
   public void saveProperties() {
      if ( null != boxAbove ) {
         boxAbove.saveProperties();
      }
      if ( null != boxBelow ) {
         boxBelow.saveProperties();
      }
      // Header and footer values are written before the superclass saves its own.
      super.saveProperties();
   }
   
   /**
    * Sets the axis order comboboxes, if they exist, to the axis name order given.
    * Runs initAxisOrderChooser if no Combo boxes exist or they are more 
    * than the axisOrder given.
    *
    * @param value   Axis name set to the comboboxes in the order given.
    */
   public void setAxisOrder( String value[] ) {
      if ( null == value ) {
         return;
      }
      
      // With enough values, the first axisOrderChooser.length values are applied and any extras
      // are ignored. With fewer, the boxes are rebuilt: for example, 3 boxes and a 2-value array
      // yields 2 boxes that use those values as both names and defaults.
      if (   ( null != axisOrderChooser )
          && ( value.length >= axisOrderChooser.length ) ) {
         for ( int i = 0; i < axisOrderChooser.length; i++ ) {
            axisOrderChooser[ i ].setSelectedItem( value[ i ] );
         }
         return;
      }
      
      initAxisOrderChooser( value, value );
   }
   
   /**
    * Return the selected value of the axis Order ComboBox for the peak file.
    *
    * @return  the dimension name to data file dimension number mapping.
    *          -  null if axisChooser doesn't exist or is a single
    *             "Undefined" combobox.
    *          - the dimension index number to dimension name for all other
    *             cases.
    */
   public String[] getAxisOrder() {
      if ( null == axisOrderChooser )  {
         return null;
      }
      
      // A one-box chooser set to "Undefined" returns null, whether it is the disabled placeholder
      // or a real one-axis chooser. Otherwise entries may still be "Undefined".
      if (   ( 1 == axisOrderChooser.length )
          && ( "Undefined".equals( axisOrderChooser[ 0 ].getSelectedItem() ) ) ) {
         return null;
      }

      String axisOrder[] = new String[ axisOrderChooser.length ];

      for ( int i = 0; i < axisOrderChooser.length; i++ ) {
         axisOrder[ i ] = ( String )axisOrderChooser[ i ].getSelectedItem();
      }
      
      return axisOrder;
   }
   
   /**
    * WithRefParams interface.
    *
    * @param value  RefParams to set for this PeakFileChooser.
    */
   public void setRefParams( RefParams value ) {
      refParams = value;
   }

   /**
    * WithRefParams interface.
    *
    * @return  RefParams being used by this PeakFileChooser.
    */
   public RefParams getRefParams() {
      return refParams;
   }

   /**
    * Accessor to get the peaksFound in the selectedFile.
    *
    * @return  The peaksFound in the selectedFile.
    */
   public int getPeaksFound() {
      return peaksFound;
   }
   
   /**
    * WithProjectName interface.
    *
    * @return   The current Project Name.
    */
   public String getProjectName() {
      return projectNameLabel.getText();
   }
   
   /**
    * WithProjectName interface.
    *
    * @param value   The name to set as the current Project Name.
    */
   public void setProjectName( String value ) {
      projectNameLabel.setText( value );
   }
   
   /**
    * Return the selected value of the Format ComboBox.
    *
    * @return  the short name of the selected peak file format.
    */
   public String getFormatChooserValue() {
      if ( null == formatChooser )  {
         return null;
      }
      
      return ( String )formatChooser.getSelectedItem();
   }
   
   /**
    * Set the selected value of the Format ComboBox.
    *
    * @param value   The short name of the peak file format to select.
    */
   public void setFormatChooserValue( String value ) {
      formatChooser.setSelectedItem( value );
      // Enablement is updated directly, because with listeners muted itemStateChanged would not do
      // it.
      updateAxisOrderEnabled();
   }
   
   
   /**
    * Puts a new Format to this PeakFileChooser, or replaces one 
    * of the same name.  Overrides changes in other FileChoosers since
    * the formatClassMap is static (shared).
    *
    * @param  key
    * @param  value
    */
   public static void putFormatClassMap( String key, String value ) {
      if ( ( null != key )
        && ( null != value ) ) {
         // Both maps are static and shared by every instance. Re-pointing a key to a new class
         // leaves the old class-to-name entry in class2ShortName. Two keys for one class keep the
         // last key there.
         formatClassMap.put( key, value );
         class2ShortName.put( value, key );
      }
   }
   
   /**
    * Returns the name of the class that reads the format given by key.
    *
    * @param  key
    * @return  name of the reading class if found.  null if not found.
    */
   public static String getFormatClassName( String key ) {
      if ( ( null != key )
        && ( formatClassMap.containsKey( key ) ) ) {
         return formatClassMap.get( key );
      }
      return null;
   }
   
   /**
    * Returns the short name of the file format read by the class 
    * named by key.
    *
    * @param  key
    * @return  name of format short name if found.  null if not found.
    */
   public static String getFormatShortName( String key ) {
      if ( ( null != key )
        && ( class2ShortName.containsKey( key ) ) ) {
         return class2ShortName.get( key );
      }
      return null;
   }
   
   
   /**
    * Puts a new Format to the current map of file filters, or replaces one 
    * of the same name.  For addition to FileChooser use 
    * addChoosableFileFilter( FileFilter ) .
    *
    * @param  key
    * @param  value
    */
   public void putFormatFileFilter( String key, FileFilter value ) {
      if ( null != key ) {
         // A null filter may be stored. getFormatFileFilter then returns null and the format uses
         // accept-all.
         formatFileFilter.put( key, value );
      }
   }
   
   /**
    * Gets the current FileFilter for the given file format name.
    *
    * @param  key
    */
   public FileFilter getFormatFileFilter( String key ) {
      if ( ( null != key )
           && ( formatFileFilter.containsKey( key ) ) ) {
         return formatFileFilter.get( key );
      }
      
      return null;
   }
   
   /**
    * accessor to fileChooser.addChoosableFileFilter( FileFilter ).
    *
    * @param  filter
    */
   public void addChoosableFileFilter( FileFilter filter ) {
      fileChooser.addChoosableFileFilter( filter );
   }
   
   /**
    * accessor to fileChooser.removeChoosableFileFilter( FileFilter ).
    *
    * @param  filter
    */
   public void removeChoosableFileFilter( FileFilter filter ) {
      fileChooser.removeChoosableFileFilter( filter );
   }
   
   /**
    * accessor to fileChooser.getChoosableFileFilters().
    *
    * @return  FileFilter[] of existing choosable filters.
    */
   public FileFilter[] getChoosableFileFilters() {
      return fileChooser.getChoosableFileFilters();
   }
   
   
   /**
    * Implementation of PropertyChangeListeners interface.
    *
    * @param event  a PropertyChangeEvent thrown by something we listen to.
    */
   public void propertyChange( PropertyChangeEvent event ) {
      if ( null == event ) {
         return;
      }
      
      String name = event.getPropertyName();
      
      if ( null == name ) {
         return;
      }
      
      // Only selected-file changes cause a reread. Other file chooser properties are ignored.
      if ( name.equals( JFileChooser.SELECTED_FILE_CHANGED_PROPERTY ) ) {
         updateFileSelected();
      }
   }
   
   /**
    * Implementation of ItemListeners.itemStateChanged().
    * On a format change it sets the matching file filter and the axis 
    * order enablement, then rereads the selected file.
    */
   public void itemStateChanged( ItemEvent itemEvent ) {
      if ( ( listenerMuted )
        || ( null == itemEvent )
        || ( null == formatChooser ) ) {
         return;
      }
      
      Object source = itemEvent.getSource();
      if ( source == formatChooser ) {
         String formatName = ( String )formatChooser.getSelectedItem();
         
         FileFilter fileFilter = getFormatFileFilter( formatName );
         // Formats without a registered filter (for example "Sparky Peaks" or "Undefined") fall
         // back to accept-all.
         if ( null == fileFilter ) {
            fileFilter = fileChooser.getAcceptAllFileFilter();
         }
         // The filter is set only when it differs from the current one, so an unchanged filter is
         // not reset.
         if ( ( null != fileFilter )
           && ( ! fileFilter.equals( fileChooser.getFileFilter() ) ) ) {
            fileChooser.setFileFilter( fileFilter );
         }
         updateAxisOrderEnabled();
      }
      // While the axis order listener is rewriting sibling combo boxes, the file is not reread for
      // each intermediate value.
      if ( ( null == axisOrderListener )
           || ( ! axisOrderListener.isUpdatingValues() ) ) {
         updateFileSelected();
      }
      
      // Any unmuted item event marks the panel modified, including axis order changes.
      setModified( true );
   }
   
   /**
    * Small Box to hold constant panels for this FileChooser to sit above.
    *
    */
   public class Header
   extends AGuiBox {
      
      /**
       * Constructor.
       * Sets up boxAxis = BoxLayout.Y_AXIS labelSize = 125,16 titleSize 400,16
       */
      public Header() {
         this( BoxLayout.Y_AXIS, ( NamedNode ) null );
      }
      
      public Header( int axisIn, NamedNode propertyNodeIn ) {
         super( axisIn );
         boxAxis = axisIn;
         labelSize = new Dimension( 125, 16 );
         titleSize = new Dimension( 400, 16 );
         // The header shares the outer panel's box size. addPropertyComponents refreshes it at
         // each build.
         boxSize = PeakFileChooser.this.boxSize;
         if ( null != propertyNodeIn ) {
            setPropertyNode( propertyNodeIn );
         }
      }
      
      /**
       * Overriden Accessor
       */
      public void buildPanel() {
         this.removeAll();
         addPropertyComponents();
      }
      
      protected void addPropertyComponents() {
         boxSize = PeakFileChooser.this.boxSize;
         
         Box aBox = Box.createHorizontalBox();
         
         JLabel aLabel = new JLabel( "Project Name" );
         aLabel.setMinimumSize( labelSize );
         aLabel.setMaximumSize( labelSize );
         aLabel.setPreferredSize( labelSize );
         aBox.add( aLabel );
         aBox.add( Box.createHorizontalStrut( PeakFileChooser.this.horizontalOffset ) );
         
         PeakFileChooser.this.projectNameLabel.setMinimumSize( titleSize );
         PeakFileChooser.this.projectNameLabel.setMaximumSize( titleSize );
         PeakFileChooser.this.projectNameLabel.setPreferredSize( titleSize );
         aBox.add( PeakFileChooser.this.projectNameLabel );
         aBox.add( Box.createHorizontalGlue() );
         add( aBox );

         aBox = Box.createHorizontalBox();
         aLabel = new JLabel( "Peak File Format" );
         aLabel.setMinimumSize( labelSize );
         aLabel.setMaximumSize( labelSize );
         aLabel.setPreferredSize( labelSize );
         aBox.add( aLabel );
         aBox.add( Box.createHorizontalStrut( PeakFileChooser.this.horizontalOffset ) );
         aBox.add( PeakFileChooser.this.formatChooser );
         aBox.add( Box.createHorizontalGlue() );
         add( aBox );

         add( Box.createVerticalStrut( 3 * 2 ) );
         aBox = Box.createHorizontalBox();
         PeakFileChooser.this.axisOrderLabel.setMinimumSize( labelSize );
         PeakFileChooser.this.axisOrderLabel.setMaximumSize( labelSize );
         PeakFileChooser.this.axisOrderLabel.setPreferredSize( labelSize );
         aBox.add( PeakFileChooser.this.axisOrderLabel );
         aBox.add( Box.createHorizontalStrut( PeakFileChooser.this.horizontalOffset ) );
         // Without axis boxes, a plain "Undefined" label holds their place.
         if ( null == PeakFileChooser.this.axisOrderChooser ) {
            aBox.add( new JLabel( "Undefined" ) );
         } else {
            for ( int i = 0; i < PeakFileChooser.this.axisOrderChooser.length; i++ ) {
               aBox.add( PeakFileChooser.this.axisOrderChooser[ i ] );
               // Wide struts go only between boxes, not after the last one.
               if ( i + 1 <  PeakFileChooser.this.axisOrderChooser.length ) {
                  aBox.add( Box.createHorizontalStrut( 4 * PeakFileChooser.this.horizontalOffset ) );
               }
            }
         }
         aBox.add( Box.createHorizontalGlue() );
         add( aBox );
         
         add( Box.createVerticalStrut( 3 * 2 ) );
         aBox = Box.createHorizontalBox();
         PeakFileChooser.this.readOnly.setMinimumSize( labelSize );
         PeakFileChooser.this.readOnly.setMaximumSize( labelSize );
         PeakFileChooser.this.readOnly.setPreferredSize( labelSize );
         aBox.add( PeakFileChooser.this.readOnly );
         aBox.add( Box.createHorizontalStrut( PeakFileChooser.this.horizontalOffset ) );
         
         aLabel = new JLabel( "# Peaks Found" );
         aLabel.setMinimumSize( labelSize );
         aLabel.setMaximumSize( labelSize );
         aLabel.setPreferredSize( labelSize );
         aBox.add( aLabel );
         aBox.add( Box.createHorizontalStrut( PeakFileChooser.this.horizontalOffset ) );
         
         aBox.add( PeakFileChooser.this.peaksFoundLabel );
         aBox.add( Box.createHorizontalGlue() );
         add( aBox );
         add( Box.createVerticalStrut( 3 * 2 ) );
      }
      
      /**
       * Puts the properties value into the ui values (actual gui elements).
       * Then clears the Modified flag for this Component.  (Assumes 
       * everything is set)
       */
      public void updateContainer() {
         NamedNode propertyNodeHold = PeakFileChooser.this.propertyNode;
         
         if ( null == propertyNodeHold ) {
            return;
         }
         // Listeners stay muted while stored values are pushed into the combo boxes, so loading
         // neither rereads the file nor sets the modified flag. They are unmuted at the end of
         // this method.
         PeakFileChooser.this.listenerMuted = true;
         
         String formatName = null;
         // The property holds the full reader class name, not the label shown. It is mapped back
         // to a short name by searching formatClassMap. If several short names share one class,
         // the first found in HashMap order wins.
         String formatClassName = ( String )propertyNodeHold.getProperty( "fileFormat" );
         if ( null != formatClassName ) {
            Iterator<String> iter = formatClassMap.keySet().iterator();
            while ( iter.hasNext() && ( null == formatName ) ) {
               String key = iter.next();
               if ( formatClassName.equals( formatClassMap.get( key ) ) ) {
                  formatName = key;
               }
            }
         }
         // A missing, unknown or Undefined stored format falls back to Pipp ASG.
         if ( ( null == formatName ) || ( UNDEFINED_LABEL.equals( formatName ) ) ) {
            formatName = PIPP_ASG_LABEL;
         } 
         PeakFileChooser.this.setFormatChooserValue( formatName );
         
         String axisOrder[] = ( String[] )propertyNodeHold.getProperties( "axisOrder" );
         PeakFileChooser.this.setAxisOrder( axisOrder );
         
         setModified( false );
         PeakFileChooser.this.listenerMuted = false;
      }
      
      /**
       * Puts the ui values value into the properties values.
       */
      public void saveProperties() {
         NamedNode propertyNodeHold = PeakFileChooser.this.propertyNode;
         
         if ( null == propertyNodeHold ) {
            return;
         }
         MasterModel model = PeakFileChooser.this.masterModel;
         
         String formatClassName = null;
         String formatShortName = PeakFileChooser.this.getFormatChooserValue();
         if ( null != formatShortName ) {
            // The class name is stored, not the short label. "Undefined" has no map entry, so it
            // is saved as null.
            formatClassName = formatClassMap.get( formatShortName );
         }
         propertyNodeHold.setProperty( model, 
                                       "fileFormat",
                                       formatClassName );
         
         propertyNodeHold.setProperty( model,
                                       "axisOrder", 
                                       PeakFileChooser.this.getAxisOrder(), 
                                       java.lang.String.class );
         
         
         super.saveProperties();
      }
   }
}
