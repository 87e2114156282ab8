/*
 * Lets the user edit the contour threshold, the level multiplier and a sign filter of a
 * ContourParams, then applies them. The calculator then reinitialises its levels, the memory tap
 * is cleared, and the image pane is revalidated and repainted. The dialog panel is built on first
 * use and filled from the params by initDialogPanel. When createDialogPanel is true, the panel is
 * shown in a modal OK/Cancel dialog and dropped after the values are applied, so the next action
 * rebuilds it. When it is false, a panel given through setDialogPanel, or one built once, is
 * applied directly without any dialog.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.contour.AbstractCalcContour;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.data.MemoryTap;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.dialog.ContourLevelPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.ContourLevelQueryPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class UpdateContourLevel extends AbstractAction implements Action, WithMasterModel, WithNamedNode
{
  protected ContourLevelPanel dialogPanel = null;
  protected ImagePane         imagePane = null;
  protected ContourParams     contourParams = null;
  protected AbstractCalcContour         contourCalc   = null;
  protected MemoryTap         memoryTap    = null;
  /**
   * When true, a ContourLevelQueryPanel is built and shown in a modal dialog; when false, no
   * dialog is shown and the panel's current values are applied at once.
   */
  protected boolean           createDialogPanel = true;
  protected NamedNode         treeNode = null;
  protected MasterModel       masterModel = null;
  protected boolean           standAlone = true;
  /**
   * Starts true and is set true again before each dialog; it becomes false only when values are
   * about to be applied, either after OK or when no dialog is shown.
   */
  protected boolean           dialogCancelled = true;

  public UpdateContourLevel( )
  {super( "Update" );}

  public UpdateContourLevel( String name )
  {super( name );}

  public void initDialogPanel()
  {
    // Does nothing until both the params and the panel exist.
    if( null == contourParams ||
        null == dialogPanel   ) { return; }

    dialogPanel.setThreshold( contourParams.getMinThreshold() );
    dialogPanel.setMultiplier( contourParams.getLevelSeperator() );
    // A zero maximum for one sign means only the other sign is contoured. Example:
    // maxNegativeLevel 0 with maxPositiveLevel 128 gives "positive"; when both are zero or both
    // are non-zero the filter is "all".
    boolean posOnly = ( 0 == contourParams.getMaxNegativeLevel() );
    boolean negOnly = ( 0 == contourParams.getMaxPositiveLevel() );
    if( posOnly && ! negOnly )
    {
      dialogPanel.setSignFilter( "positive" );
    }
    else if( ! posOnly && negOnly )
    {
      dialogPanel.setSignFilter( "negative" );
    }
    else
    {
      dialogPanel.setSignFilter( "all" );
    }
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    // The event must not be null; its source is read without a check.
    Object source = actionEvent.getSource();
    if( null == dialogPanel )
    {
      if( createDialogPanel )
      {
        // The query variant also shows the params' project name as its parent label.
        dialogPanel = new ContourLevelQueryPanel( );
        if( null != contourParams )
        {
          ( ( ContourLevelQueryPanel ) dialogPanel ).setParentLabel( contourParams.getProjectName() );
        }
      }
      else
      {
        dialogPanel = new ContourLevelPanel( );
      }
      
      if( null != treeNode )
      {
        dialogPanel.setPropertyNode( treeNode );
      }
      if( null != masterModel   )
      {
        dialogPanel.setMasterModel( masterModel );
      }
      dialogPanel.setStandAlone( standAlone );

      dialogPanel.setThresholdLabel( new JLabel( "Level" ) );
      dialogPanel.setMultiplierLabel( new JLabel( "Multiplier" ) );
      
      // Only a freshly built panel is filled from the params; a panel supplied through
      // setDialogPanel is used as it stands.
      initDialogPanel();
    }

    if( createDialogPanel )
    {
      JRootPane   rootPane = null;
      // The source's root pane parents the dialog; for a non-component source it stays null and
      // JOptionPane falls back to its default frame.
      if( null != source && source instanceof JComponent )
      {
        rootPane = ( ( JComponent) source ).getRootPane();
      }
      dialogCancelled = true;
      int option = JOptionPane.showConfirmDialog( rootPane, 
                                                  dialogPanel,
                                                  "Contour Level Dialog. . .",
                                                  JOptionPane.OK_CANCEL_OPTION, 
                                                  JOptionPane.PLAIN_MESSAGE );
      // Cancel or closing the window returns before anything is saved, and dialogCancelled stays
      // true.
      if( JOptionPane.CANCEL_OPTION == option ||
          JOptionPane.NO_OPTION     == option || 
          JOptionPane.CLOSED_OPTION == option ) { return; }
    }
    
    dialogCancelled = false;
    // The panel saves its own properties even when no ContourParams is set.
    dialogPanel.saveProperties();
    
    if( null   != contourParams )
    {
      contourParams.setMinThreshold( dialogPanel.getThreshold() );
      contourParams.setLevelSeperator( dialogPanel.getMultiplier() );
      // Both maxima are reset to 128 first, and the filter then zeroes one side. Example:
      // "negative" gives a positive maximum of 0 and a negative maximum of 128; "all", a null
      // filter or any other text leaves both at 128.
      contourParams.setMaxPositiveLevel( 128 );
      contourParams.setMaxNegativeLevel( 128 );
      String signFilter = dialogPanel.getSignFilter();
      if( null != signFilter &&
          ! signFilter.equalsIgnoreCase( "all" ) )
      {
        if( signFilter.equalsIgnoreCase( "positive" ) )
        {
          contourParams.setMaxNegativeLevel( 0 );
        }
        else if( signFilter.equalsIgnoreCase( "negative" ) )
        {
          contourParams.setMaxPositiveLevel( 0 );
        }
      }
      // The calculator recomputes its levels from the updated params before the memory tap is
      // cleared and the pane is redrawn.
      if( null != contourCalc ) { contourCalc.initLevelValues(); }
      if( null != memoryTap ) { memoryTap.clear(); }
      if( null != imagePane )
      {
        imagePane.revalidate();
        imagePane.repaint();
      }
    }
    // Dropping the panel makes the next action build a new one from the params as they are then.
    if( createDialogPanel )
    { dialogPanel = null; }
  }


  public void setDialogPanel( ContourLevelPanel value )
  { dialogPanel = value; }

  public ContourLevelPanel getDialogPanel()
  { return dialogPanel; }

  public void setImagePane( ImagePane value )
  { imagePane = value; }

  public ImagePane getImagePane()
  { return imagePane; }

  public void setContourParams( ContourParams value )
  { contourParams = value; }

  public ContourParams getContourParams()
  { return contourParams; }

  public void setContourCalc( AbstractCalcContour value )
  { contourCalc = value; }

  public AbstractCalcContour getContourCalc()
  { return contourCalc; }

  public void setMemoryTap( MemoryTap value )
  { memoryTap = value; }

  public MemoryTap getMemoryTap()
  { return memoryTap; }

  public void setCreateDialogPanel( boolean value )
  { createDialogPanel = value; }

  public boolean isCreateDialogPanel()
  { return createDialogPanel; }

  public void setTreeNode( NamedNode value )
  { treeNode = value; }

  public NamedNode getTreeNode()
  {return treeNode;}

  public void setMasterModel( MasterModel value )
  {masterModel = value;}

  public MasterModel getMasterModel()
  {return masterModel;}
  
  public void setDialogCancelled( boolean value )
  { dialogCancelled = value; }
  
  public boolean isDialogCancelled()
  { return dialogCancelled; }

  public void setStandAlone( boolean value )
  { standAlone = value; }
  
  public boolean isStandAlone()
  { return standAlone; }
  
}
