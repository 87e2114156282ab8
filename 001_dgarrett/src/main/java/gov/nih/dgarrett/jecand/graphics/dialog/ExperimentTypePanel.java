/*
 * Shows a single-selection list of experiment types taken from a Jython interpreter, and lets
 * callers select or read the chosen type by its name. The constructor runs initAllExpTypes, which
 * executes the generated script, converts the interpreter's pyClassByName array to PyClass objects
 * and keeps those that carry all five required attributes. updateContainer then copies them into
 * the list model behind a leading null entry, and buildPanel lays out a label row above a scrolled
 * list. ExpTypeRenderer draws each entry as padded name and description columns, and boxLines
 * follows expTypeLines according to whether the top component is an ExperimentTypeFilter.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.InterpreterFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.python.core.Py;
import org.python.core.PyClass;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class ExperimentTypePanel extends TypedPropertyPanel 
{
   /**
    * Once updateContainer fills it, row 0 holds null, shown as " None", and the later rows hold
    * PyClass objects.
    */
   protected JList expTypeChooser = new JList();
   /**
    * Filtered types from initAllExpTypes, with one trailing slot left null; it stays null until
    * that method gets a non-null array.
    */
   protected PyClass [] allExpTypes = null;
   /**
    * Interpreter obtained from InterpreterFactory under the key "ConfigSetup" and kept after the
    * script has run.
    */
   protected PythonInterpreter interp = null;
   protected int expTypeLines = 8;
   /**
    * Derived from expTypeLines: equal to it under an ExperimentTypeFilter top component, otherwise
    * twice it, so the default 8 gives 16.
    */
   protected int boxLines = 16;

   public ExperimentTypePanel()
   {
      this( BoxLayout.Y_AXIS, (NamedNode) null );
   }

   public ExperimentTypePanel( int axis )
   {
      this( axis, (NamedNode) null );
   }


   public ExperimentTypePanel( NamedNode propertyNode ) { this( BoxLayout.Y_AXIS, propertyNode ); }

   public ExperimentTypePanel( int axis, NamedNode propertyNode )
   {
      super(axis, propertyNode);

      boxSize = new Dimension(500, 16);

      expTypeChooser.setCellRenderer(new ExpTypeRenderer()); 
      expTypeChooser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      Font currentFont = expTypeChooser.getFont();
      // A monospaced font keeps the padded name and description columns from ExpTypeRenderer
      // aligned.
      expTypeChooser.setFont(new Font(Font.MONOSPACED, Font.BOLD, currentFont.getSize())) ;
      // Order matters: updateContainer returns at once while allExpTypes is null, and buildPanel
      // lays out the list only after it is filled.
      initAllExpTypes();
      updateContainer();

      buildPanel();
   }

   protected void addPropertyComponents()
   {
      // Adds nothing when there is no chooser.
      if( null == expTypeChooser ) { return; }

      this.add( Box.createVerticalStrut( 2 ) );

      Box aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      // The label row is fixed to boxSize on all three size settings, so BoxLayout neither
      // stretches nor shrinks it.
      JLabel aLabel = new JLabel("Experiment Type List");
      aLabel.setMinimumSize(boxSize);
      aLabel.setMaximumSize(boxSize);
      aLabel.setPreferredSize(boxSize);
      aLabel.setHorizontalAlignment(JLabel.CENTER);
      aBox.add(aLabel);
      aBox.add( Box.createHorizontalGlue() );
      this.add( aBox );

      this.add( Box.createVerticalStrut( 2 ) );
      JScrollPane scrollPane = new JScrollPane( expTypeChooser );
      this.add( scrollPane );

      this.add( Box.createVerticalStrut( 2 ) );
   }
   
   
   /**
    * Uses two passes over the converted array: the first counts entries that are non-null and have
    * name, description, dimCount, observedAxis and atomType, and the second copies them in order.
    * For example, 5 entries with 3 matches give an array of 4 whose last slot stays null.
    */
   public void initAllExpTypes()
   {
      String pyScript = createPythonScript();

      interp = InterpreterFactory.getPython( "ConfigSetup" );
      interp.exec( pyScript );

      PyObject pyObj = InterpreterFactory.get( "pyClassByName", interp );
      // Only the runtime class of this array is used, to tell toJava to convert to PyClass[].
      PyClass [] pyArray = new PyClass[4]; 
      PyClass [] pyExps = (PyClass []) (PyClass [])InterpreterFactory.toJava( pyArray.getClass(), pyObj);
      // When the conversion yields null, allExpTypes keeps its previous value and the list is not
      // filled.
      if( null != pyExps )
      {
         int size = 0;
         for( int i = 0; i < pyExps.length; i++ )
         {
            if(    null != pyExps[i] 
                && null != InterpreterFactory.get( "name",        pyExps[i] )
                && null != InterpreterFactory.get( "description", pyExps[i] )
                && null != InterpreterFactory.get( "dimCount",    pyExps[i] )
                && null != InterpreterFactory.get( "observedAxis",pyExps[i] )
                && null != InterpreterFactory.get( "atomType",    pyExps[i] )
             )
            {
                size++;
            }
         }
         allExpTypes = new PyClass[ size + 1 ];
         size = 0;
         for( int i = 0; i < pyExps.length; i++ )
         {
            if(    null != pyExps[i] 
               && null != InterpreterFactory.get( "name",        pyExps[i] )
               && null != InterpreterFactory.get( "description", pyExps[i] )
               && null != InterpreterFactory.get( "dimCount",    pyExps[i] )
               && null != InterpreterFactory.get( "observedAxis",pyExps[i] )
               && null != InterpreterFactory.get( "atomType",    pyExps[i] )
            )
           {
               allExpTypes[size] = pyExps[i];
               size++;
            }
         }
      }
   }

   /**
    * Builds Jython source that imports the nmr modules and defines pyClassByName, an array of
    * every value in assign.pyClassByName, plus assignerPyClass and uniquePyClass, which hold only
    * values that are instances of assign.ExpBase.
    */
   public String createPythonScript()
   {
      StringBuffer sBuff = new StringBuffer(80);
      sBuff.append(  "import jarray%n" );
      sBuff.append(  "import org.python.core.PyClass%n" );
      sBuff.append(  "import nmr.object as object%n" );
      sBuff.append(  "import nmr.assign as assign%n" );
      sBuff.append(  "%n" );
      sBuff.append(  "%n" );
      sBuff.append(  "pyClassByName = jarray.array(assign.pyClassByName.values(), org.python.core.PyClass)%n" );
 
      sBuff.append(  "temp = []%n" );
      sBuff.append(  "for pyClass in assign.pyClassByName.values():%n");
      sBuff.append(  "   if isinstance(pyClass, assign.ExpBase):%n");
      sBuff.append(  "      temp.append( pyClass )%n");
      sBuff.append(  "assignerPyClass = jarray.array(temp, org.python.core.PyClass)%n" );
      
      sBuff.append(  "%n" );
      sBuff.append(  "temp = []%n" );
      sBuff.append(  "for pyClass in assign.uniqueExperimentsByName.values():%n");
      sBuff.append(  "   if isinstance(pyClass, assign.ExpBase):%n");
      sBuff.append(  "      temp.append( pyClass )%n");
      sBuff.append(  "uniquePyClass = jarray.array(temp, org.python.core.PyClass)%n" );

      sBuff.append(  "%n" );

      // String.format turns each %n into the platform line separator, so the script text must not
      // contain any other bare %, which would be read as a format specifier.
      return String.format(sBuff.toString());
   }
   
   /**
    * Refills the list model only while no top component is set; otherwise the model is left as it
    * is. A model that is not a DefaultListModel is replaced by a new one.
    */
   public void updateContainer()
   {
      if( null == allExpTypes ) { return; }
      
      if( null == topComponent )
      {
         DefaultListModel dataModel = null;
         ListModel aModel = expTypeChooser.getModel();
         if( aModel instanceof DefaultListModel )
         {
            dataModel = (DefaultListModel) aModel;
         }
         else
         {
            dataModel = new DefaultListModel();
            expTypeChooser.setModel( dataModel );
         }
         dataModel.clear();
         // Index 0 is a null entry, drawn as " None", so the user can choose no type.
         dataModel.addElement(null);
         for( int i = 0; i < allExpTypes.length; i++ )
         {
            // Skips the trailing null slot of allExpTypes.
            if( null != allExpTypes[i] )
            {
               dataModel.addElement( allExpTypes[i]);
            }
         }
      }
   }
   
   public void saveProperties()
   {
   }
 
   public PyObject getExperimentTypeValue()
   {
      // Returns null when nothing is selected or the leading None entry is selected; the cast
      // assumes every other entry is a PyObject.
      return (PyObject) expTypeChooser.getSelectedValue();
   }
   
   /**
    * Selects the first entry whose name attribute equals value and scrolls to it, or clears the
    * selection when none matches. A null value, the text "None", or a model that is not a
    * DefaultListModel leaves the selection unchanged.
    */
   public void setExperimentTypeName( String value )
   {
      if( null == value || value.equals("None") )
      {
         return;
      }
      DefaultListModel dataModel = null;
      ListModel aModel = expTypeChooser.getModel();
      if( aModel instanceof DefaultListModel )
      {
         dataModel = (DefaultListModel) aModel;
      }
      else
      {
         return;
      }

      int size = dataModel.getSize();
      for( int i = 0; i < size; i++ )
      {
         PyObject expType = (PyObject) dataModel.getElementAt( i );
         PyObject pyObj = InterpreterFactory.get( "name", expType );
         String name = (String) InterpreterFactory.toJava( String.class, pyObj);
         if( null != name && name.equals(value) )
         {
            expTypeChooser.setSelectedIndex( i );
            expTypeChooser.ensureIndexIsVisible( i );
            expTypeChooser.repaint();
            return;
         }
      }
      expTypeChooser.setSelectedIndex( -1 );
      expTypeChooser.repaint();
   }

   /**
    * Returns the name attribute of the selected PyClass, or null when nothing is selected or the
    * selected entry is not a PyClass.
    */
   public String getExperimentTypeName()
   {
      PyObject expType = (PyObject) expTypeChooser.getSelectedValue();
      if(  null != expType && expType instanceof PyClass )
      {
         PyObject pyObj = InterpreterFactory.get( "name", expType );
         return (String) InterpreterFactory.toJava( String.class, pyObj); 
      }
      
      return null;
   }
   
   public void setExpTypeLines( int value )
   {
      // Values below 3 are ignored, but boxLines is still recomputed from the current
      // expTypeLines.
      if( value >= 3 )
      {
         expTypeLines = value;
      }
      
      if( null != topComponent && topComponent instanceof ExperimentTypeFilter )
      {
         boxLines = expTypeLines;
      }
      else
      {
         boxLines = 2*expTypeLines;
      }
   }

   public int getExpTypeLines() { return expTypeLines; }
   
   /**
    * Applies the same boxLines rule as setExpTypeLines after the new top component is stored.
    */
   public void setTopComponent( JComponent value ) 
   {
      super.setTopComponent( value );
      if( null != topComponent && topComponent instanceof ExperimentTypeFilter )
      {
         boxLines = expTypeLines;
      }
      else
      {
         boxLines = 2*expTypeLines;
      }
   }

   /**
    * Renders one experiment type per row using the list's colours, font and focus borders.
    */
   protected class ExpTypeRenderer extends DefaultListCellRenderer
   {
      protected int nameWidth = 24;
      protected int dimCountWidth = 3;
      protected int descriptionWidth  = 50;
      
      public ExpTypeRenderer()
      { }

      public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
      {
         setComponentOrientation( list.getComponentOrientation() );

         if( isSelected ) 
         {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         }
         else
         {
            setBackground(list.getBackground() );
            setForeground(list.getForeground() );
         }

         setIcon(null);
         // Entries lacking a name, description or dimCount fall back to plain text.
         if(    null != value 
             && value instanceof PyClass
             && null != InterpreterFactory.get( "name",        (PyObject) value)
             && null != InterpreterFactory.get( "description", (PyObject) value)
             && null != InterpreterFactory.get( "dimCount",    (PyObject) value)
          )
         {
            // With the default widths this is " %-24s %-50s": a name such as "HNCA" is
            // left-justified and padded with spaces to 24 characters, then the description to 50,
            // so the columns line up in the monospaced font. Longer strings are not cut.
            String frmt = new String(" %-" + nameWidth + "s %-" + descriptionWidth + "s" );
            PyObject expType = (PyObject) value;
            PyObject pyObj = InterpreterFactory.get( "name", expType );
            String name = (String) InterpreterFactory.toJava( String.class, pyObj);
            pyObj = InterpreterFactory.get( "description", expType );
            String description = (String) InterpreterFactory.toJava( String.class, pyObj);
            pyObj = InterpreterFactory.get( "dimCount", expType );
            Py.py2int( pyObj );
            setText( String.format( frmt, name, description ) );
         }
         else
         {
            // The leading null entry shows as " None"; any other value uses its toString.
            setText( (value == null) ? " None" : value.toString());
         }

         setEnabled(list.isEnabled());
         setFont(list.getFont());

         // Focused cells take the look-and-feel highlight border, preferring the selected-cell
         // variant when selected; unfocused cells get a 1-pixel empty border so the text does not
         // shift when focus moves.
         Border border = null;
         if (cellHasFocus) 
         {
            if( isSelected ) 
            {
               border = UIManager.getBorder("List.focusSelectedCellHighlightBorder" );
            }
            if( border == null) 
            {
               border = UIManager.getBorder("List.focusCellHighlightBorder" );
            }
         }
         else
         {
            border = new EmptyBorder(1, 1, 1, 1);
         }
         setBorder(border);

         return this;
      }
   }
}
