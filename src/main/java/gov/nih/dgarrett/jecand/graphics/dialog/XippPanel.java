/*
 * Swing panel that shows a labelled button for choosing the directory from which *.xipp study
 * files are read, and keeps that directory in step with the master model's path. The constructors
 * pull the master path in. updateActions installs a directory-only file chooser on the button
 * once, and the chooser's OK action feeds setPath. initPropertyComponents puts the
 * label-and-button row above the inherited components. setPath and setMasterModel each settle
 * which path wins between panel and model and refresh the button text.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.TreeSelectionListener;

public class XippPanel extends EntityPanel implements TreeSelectionListener,
	ItemListener {
    
    /**
     * Wall-clock time in milliseconds at which the four-argument constructor ran, read through
     * getCreatedAt.
     */
    protected long createdAt = 0;
    protected JLabel pathLabel = new JLabel( "Path:" );
    protected JButton pathButton = new JButton( "." );
    /**
     * Directory chosen for study files; while it is null, setPath and setMasterModel label the
     * button "<null>".
     */
    protected File path = null;
    
    // ************************** Constructors **********************************
    public XippPanel() {
	// The default layout stacks rows vertically, with no property node.
	this( BoxLayout.Y_AXIS, null );
    }
    
    public XippPanel( int axis ) {
	this( axis, null );
    }
    
    public XippPanel( NamedNode propertyNode ) {
	this( BoxLayout.Y_AXIS, propertyNode );
    }
    
    public XippPanel( int axis, NamedNode propertyNode ) {
	super( axis, propertyNode );
	createdAt = System.currentTimeMillis();
	// Each row is pinned to 260 by 16 pixels; initPropertyComponents sizes the label and path
	// button from this width.
	boxSize = new Dimension( 260, 16 );
	// Pulls in the master model's path when a model is set after the superclass constructor; going
	// through setPath also labels the button.
	if( null != masterModel && null == path ) {
	    setPath( masterModel.getPath() );
	}
	// Only an exact XippPanel builds here; a subclass instance skips it, because the subclass's
	// own field initializers have not run yet while this constructor executes.
	if( this.getClass() == XippPanel.class ) {
	    buildPanel();
	}
    }
    
    // **************************************************************************
    protected void updateActions() {
	super.updateActions();
	Action action;
	
	// The chooser action is installed only on the first call that finds the button without an
	// action; later calls leave it as it is.
	action = pathButton.getAction();
	if( null == action ) {
	    ShowPathFileChooser showPanel = new ShowPathFileChooser();
	    showPanel.setTitle( "Select Path to read *.xipp study files" );
	    pathButton.setAction( showPanel );
	    // setAction reconfigures the button text from the action, so the current directory name is
	    // put back afterwards.
	    if( null != path ) {
		pathButton.setText( path.getName() );
	    }
	    // When OK is pressed, the event source is the chooser panel; its selected file goes
	    // through setPath, so the master model and button text follow.
	    showPanel.setOkAction( new AbstractAction() {
		public void actionPerformed( ActionEvent actionEvent ) {
		    Object source = actionEvent.getSource();
		    if( source instanceof FileChooserPanel ) {
			XippPanel.this.setPath( ((FileChooserPanel) source).getSelectedFile() );
		    }
		}
	    });
		
	}
	
    }
    
    // **************************************************************************
    public void buildPanel() {
	addPropertyComponents();
    }
    
    // **************************************************************************
    protected void initPropertyComponents( Dimension[] buttonSize ) {
	Box aBox;
	// The label is 30 pixels narrower than the reference button, and the path button gets the row
	// width less that button's width and a 4-pixel gap: with a 100x20 button the label is 70x20
	// and the path button is 260-4-100 = 156 by 20.
	int labelWidth = buttonSize[0].width - 30;
	Dimension labelSize = new Dimension( labelWidth, buttonSize[0].height );
	int pathWidth = boxSize.width - 4 - buttonSize[0].width;
	Dimension pathSize = new Dimension( pathWidth, buttonSize[0].height );
	
	aBox = Box.createHorizontalBox();
	
	// Minimum, maximum and preferred sizes are all pinned, so BoxLayout keeps the row at exactly
	// boxSize.
	aBox.setMinimumSize( boxSize );
	aBox.setMaximumSize( boxSize );
	aBox.setPreferredSize( boxSize );
	aBox.add( Box.createHorizontalGlue() );
	pathLabel.setMinimumSize( labelSize );
	pathLabel.setMaximumSize( labelSize );
	pathLabel.setPreferredSize( labelSize );
	aBox.add( pathLabel );
	
	aBox.add( Box.createHorizontalStrut( 4 ) );
	pathButton.setMinimumSize( pathSize );
	pathButton.setMaximumSize( pathSize );
	pathButton.setPreferredSize( pathSize );
	aBox.add( pathButton );
	aBox.add( Box.createHorizontalGlue() );
	
	// The path row and a 2-pixel gap are added before the inherited components, so this row comes
	// first.
	add( aBox );
	add( Box.createVerticalStrut( 2 ) );
	super.initPropertyComponents( buttonSize );
    }
    
    // **************************************************************************
    public long getCreatedAt() {
	return createdAt;
    }
    // **************************************************************************
    public void setPath( File value ) {
	// The field is set first. The master model is written only when the value differs: a non-null
	// path unequal to the master's, or null replacing a non-null master path.
	path = value;
	if( null != masterModel ) {
	    File masterPath = masterModel.getPath();
	    if( null != path && !path.equals( masterPath ) ) {
		masterModel.setPath( path );
	    } else if( null == path && null != masterPath ) {
		masterModel.setPath( path );
	    }
	}
	if( null == path ) {
	    pathButton.setText( "<null>" );
	} else {
	    pathButton.setText( path.getName() );
	}
    }
    // **************************************************************************
    public File getPath() {
	return path;
    }
    
    // **************************************************************************
    public void setMasterModel( MasterModel value ) {
	// Unlike setPath, a non-null master path wins here and overwrites the panel's path; only when
	// the master has none is the panel's path pushed to it.
	super.setMasterModel( value );
	if( null != masterModel ) {
	    File masterPath = masterModel.getPath();
	    if( null != masterPath && !masterPath.equals( path ) ) {
		// The field is assigned directly, so the master model is not written back.
		path = masterPath;
	    } else if( null == masterPath && null != path ) {
		masterModel.setPath( path );
	    }
	}
	if( null == path ) {
	    pathButton.setText( "<null>" );
	} else {
	    pathButton.setText( path.getName() );
	}
    }
    
    // **************************************************************************
    protected class ShowPathFileChooser extends ShowPanel {
	
	public ShowPathFileChooser() {
	    super();
	    setPanelClassName( "gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel" );
	}
	
	public ShowPathFileChooser( String name ) {
	    super( name );
	    setPanelClassName( "gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel" );
	}

	protected void initPropertyPanel( PropertyPanel propertyPanel, ActionEvent actionEvent ) {
	    super.initPropertyPanel( propertyPanel, actionEvent );
	    // Any panel that is not a FileChooserPanel is left as the superclass set it up.
	    if( null != propertyPanel && propertyPanel instanceof FileChooserPanel ) {
		FileChooserPanel fileChooserPanel = null;
		JFileChooser fileChooser = null;
		
		// With no path yet, the chooser starts in the JVM working directory; the field is set
		// without setPath, so the button text and master model are not touched here.
		if( null == path ) {
		    String curDir = System.getProperty( "user.dir" );
		    path = new File( curDir );
		}
		
		fileChooserPanel = (FileChooserPanel) propertyPanel;
		fileChooserPanel.setSelectedFile( path );
		fileChooser = fileChooserPanel.getFileChooser();
		// Directory-only mode makes OK yield a folder, which the OK action then hands to setPath.
		fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
	    } else {
		return;
	    }
	}
	    
    }
    
}
