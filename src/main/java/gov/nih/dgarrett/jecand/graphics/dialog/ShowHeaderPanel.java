/*
 * Displays the project, path and file name of a data file with the text of its header, read
 * through FDRealFile, in a read-only text area. Each setter writes its label and then calls
 * updateContainer, which reads the header again whenever the file name is non-empty. The labels
 * hold the state, so the getters read them back. updateContainer also sets textLines, which
 * addPropertyComponents uses to size the text area's box, so the header has to be loaded before
 * the panel is built.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.nmr.nmrpipe.FDHeader;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ShowHeaderPanel extends PropertyPanel {
    protected JLabel projectLabel = new JLabel( "Project Name" );
    protected JLabel projectValue = new JLabel();
    protected JLabel fileLabel = new JLabel( "File Name" );
    protected JLabel fileValue = new JLabel();
    protected JLabel pathLabel = new JLabel( "Path Name" );
    protected JLabel pathValue = new JLabel();
    protected JTextArea textArea = new JTextArea( 30, 60 );
    protected Insets textAreaMargin = new Insets( 4, 10, 4, 10 );
	protected int textLines = 0;

    public ShowHeaderPanel() {
		this( BoxLayout.Y_AXIS, (String) null, (String) null);
    }

    public ShowHeaderPanel(String path, String fileName) {
		this( BoxLayout.Y_AXIS, path, fileName);
    }

    public ShowHeaderPanel(int axis, String path, String fileName) {
      	super(axis);
      	// Path and file name are set before buildPanel so that textLines already holds the
      	// header's line count when the text box is sized. setPath alone reads nothing because the
      	// file name is still empty; setFileName then triggers the read.
      	boxSize = new Dimension(700,16);
      	Font currentFont = textArea.getFont();
      	// Keeps the current point size but switches to a bold monospaced font, so every character
      	// of the header text takes the same width.
      	textArea.setFont( new Font("Monospaced", Font.BOLD, currentFont.getSize() ) );
      	textArea.setEditable( false );
      	textArea.setMargin( textAreaMargin );
      	setPath( path );
		setFileName( fileName );
      	buildPanel();
    }

    @Override
    protected void addPropertyComponents() {
      	Box box = null;
      	// These fields are null if this is reached from the superclass constructor, before this
      	// class's field initializers run.
      	if ( null != fileValue  &&  null != projectLabel  &&  null != projectValue  &&  null != textArea ) {
	      	// Add the project name
	      	box = Box.createHorizontalBox();
	      	box.setMinimumSize( boxSize );
	      	box.setMaximumSize( boxSize );
	      	box.setPreferredSize( boxSize );
	      	projectLabel.setMinimumSize( labelSize );
	      	projectLabel.setMaximumSize( labelSize );
	      	projectLabel.setPreferredSize( labelSize );
	      	box.add( projectLabel );
	      	box.add( Box.createHorizontalStrut( horizontalOffset ) );
	      	// Value labels are 600 wide and as tall as labelSize; the same size is reused for the
	      	// path and file values below.
	      	Dimension projectSize = new Dimension( 600, labelSize.height );
	      	projectValue.setMinimumSize( projectSize );
	      	projectValue.setMaximumSize( projectSize );
	      	projectValue.setPreferredSize( projectSize );
	      	box.add( projectValue );
	      	add( box );
	      	add( Box.createVerticalStrut( 6 ) );
	      	// Add the path name
	      	box = Box.createHorizontalBox();
	      	box.setMinimumSize( boxSize );
	      	box.setMaximumSize( boxSize );
	      	box.setPreferredSize( boxSize );
	      	pathLabel.setMinimumSize( labelSize );
	      	pathLabel.setMaximumSize( labelSize );
	      	pathLabel.setPreferredSize( labelSize );
	      	box.add( pathLabel );
	      	box.add( Box.createHorizontalStrut( horizontalOffset ) );
	      	pathValue.setMinimumSize( projectSize );
	      	pathValue.setMaximumSize( projectSize );
	      	pathValue.setPreferredSize( projectSize );
	      	box.add( pathValue );
	      	add( box );
	      	add( Box.createVerticalStrut( 3 ) );
	      	// Add the file name
	      	box = Box.createHorizontalBox();
	      	box.setMinimumSize( boxSize );
	      	box.setMaximumSize( boxSize );
	      	box.setPreferredSize( boxSize );
	      	fileLabel.setMinimumSize( labelSize );
	      	fileLabel.setMaximumSize( labelSize );
	      	fileLabel.setPreferredSize( labelSize );
	      	box.add( fileLabel );
	      	box.add( Box.createHorizontalStrut( horizontalOffset ) );
	      	fileValue.setMinimumSize( projectSize );
	      	fileValue.setMaximumSize( projectSize );
	      	fileValue.setPreferredSize( projectSize );
	      	box.add( fileValue );
	      	add( box );
	      	add( Box.createVerticalStrut( 6 ) );
	      	// Add the header
	      	box = Box.createHorizontalBox();
	      	if ( indent > 0 ) {box.add( Box.createHorizontalStrut( indent ));}
	     	// The box height is textLines rows of boxSize.height, so textLines 42 gives 42 * 16 =
	     	// 672. Before any header is read, textLines is 0 and the box has zero height.
	     	Dimension textSize = new Dimension( boxSize.width, textLines * boxSize.height );
	      	box.setMinimumSize( textSize );
	      	box.setMaximumSize( textSize );
	      	box.setPreferredSize( textSize );
	      	box.add( textArea );
	      	add( box );
      	}
    }

    @Override
    public void updateContainer() {
      	// Guards against a call made before the field initializers have run.
      	if ( null != textArea  &&  null != fileValue ) {
	  	String path = getPath();
	  	String fileName = getFileName();
	  	// With a null or empty file name nothing changes, so the previous header text and
	  	// textLines remain.
	  	if (   null != fileName  &&  0 != fileName.length()  ) {

		    	// Initialize the contents of the text area
	      	textArea.setText( null );

	      	// Update the project label
	      	if ( null != propertyNode ) {
		  		// getProjectName is overridden to read projectValue, so this writes the label's
		  		// own text back and replaces a null text with "<Undefined>".
		  		String projectName = getProjectName();
		  		if ( null == projectName ) {projectName = "<Undefined>";}
		  		projectValue.setText( projectName );
	      	}

	      	// Get the header from the file
		  	FDHeader header = null;
	      	FDRealFile pipeFile = new FDRealFile( path, fileName );
		  	// When no header comes back, the text area stays empty after the clear above, and
		  	// textLines keeps its old value.
		  	if ( null != pipeFile ) {header = pipeFile.getHeader();}

	      	// Update the text area
		  	if ( null != header ) {
		  		String headerStr = header.toString();
		      	// Lets count up the number of lines for the text box size
		      	String findNewLines[] = headerStr.split("\r\n|\r|\n");
				textArea.setText( headerStr );
				// 6 is the fallback when headerStr is null; otherwise textLines is the line count
				// plus 2, so a 40-line header gives 42.
				textLines = 6;
				if ( null != headerStr ) {
			    	textLines = findNewLines.length + 2;
				}
	      	}
	  	}
      	}
    }

    /**
     * Setting the path reads the header again only if a file name is already set.
     */
    public void setPath(String value) {
      	pathValue.setText( value );
      	updateContainer();
    }

    public String getPath() {
    	return pathValue.getText();
    }

	public void setFileName(String value) {
	  	fileValue.setText( value );
      	updateContainer();
	}

    public String getFileName() {
    	return fileValue.getText();
    }

    /**
     * updateContainer reloads the header from the path and file name on every call, so this reads
     * the file again as well.
     */
    public void setProjectName(String value) {
    	projectValue.setText( value );
      	updateContainer();
    }

    @Override
    public String getProjectName() {
    	return projectValue.getText();
    }
}
