/*
 * Builds a two-row Swing panel for jumping a slice comparison view, either to a ppm value or to a
 * residue and atom, with each row ending in a Jump button. The five input components are supplied
 * from outside through setters, and each setter calls buildPanel again. Layout is skipped until
 * all five are present. Fixed column widths and computed padding line both Jump buttons up at the
 * same x offset.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.nmr.graphics.FrequencySliceSpinner;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;
import gov.nih.dgarrett.nmr.graphics.UpdateSliceCmprPosition;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SliceCmprJumpPanel extends PropertyPanel
{ protected UpdateSliceCmprPosition updateSliceCmprPos = null;
  protected JLabel ppmSpinnerLabel = null;
  protected FrequencySliceSpinner ppmSpinner = null;
  protected JButton ppmJumpButton = new JButton ("Jump");
  protected Action ppmJumpAction = null;

  //Residue Controls
  protected JComboBox moietyTypeChooser = null;
  protected ResidueJumpSpinner resSpinner = null;
  protected JComboBox atomChooser = null;
  protected JButton resJumpButton = new JButton ("Jump");
  protected Action resJumpAction = null;
  
  public SliceCmprJumpPanel()
  { super();

    // Each row is 400 by 24 pixels; the ppm label and the moiety chooser share the 100-pixel label
    // width, so their columns line up.
    boxSize = new Dimension (400,24);
    labelSize = new Dimension (100,24);
    titleSize = new Dimension (200,24);
    
    // Only an exact SliceCmprJumpPanel builds itself here; a subclass skips this call and must
    // build after its own fields are ready.
    if (SliceCmprJumpPanel.class == getClass())
    { buildPanel();}//end if
  }//end SliceCmprJumpPanel

  /**
   * Returns without adding anything until the ppm label, ppm spinner, moiety chooser, residue
   * spinner and atom chooser are all set, so early setter calls are harmless.
   */
  protected void addPropertyComponents()
  { if ( null == ppmSpinnerLabel ||
         null == ppmSpinner ||
         null == moietyTypeChooser ||
         null == resSpinner ||
         null == atomChooser)
    { return;}//end if: test to see if all components are set
    
    int ppmSpinnerWidth = 120;
    int resSpinnerWidth = 80;
    int atomChooserWidth = 80;
    // With widths of 120, 80 and 80, this gives 80+80-120 = 40, widening the ppm row to match the
    // residue row.
    int padPPMWidth = (resSpinnerWidth + atomChooserWidth - ppmSpinnerWidth);
    if (padPPMWidth < 0)
    { padPPMWidth = 0;}//end if: test to see if there is width to pad

    // Here 120-80-80 = -40, which is clamped to 0, so only the narrower row gets padding.
    int padResWidth = (ppmSpinnerWidth - resSpinnerWidth - atomChooserWidth);
    if (padResWidth < 0)
    { padResWidth = 0;}//end if: test to see if there is width to pad
    
    Dimension ppmSpinDim = new Dimension (ppmSpinnerWidth, labelSize.height);
    Dimension resSpinDim = new Dimension (resSpinnerWidth, labelSize.height);
    Dimension atomDim = new Dimension (atomChooserWidth, labelSize.height);

    Box aBox = Box.createHorizontalBox();
    aBox.setMinimumSize (boxSize);
    aBox.setMaximumSize (boxSize);
    aBox.setPreferredSize (boxSize);

    ppmSpinnerLabel.setMinimumSize (labelSize);
    ppmSpinnerLabel.setMaximumSize (labelSize);
    ppmSpinnerLabel.setPreferredSize (labelSize);
    ppmSpinnerLabel.setHorizontalAlignment (SwingConstants.LEFT);
    aBox.add (ppmSpinnerLabel);
    aBox.add (Box.createHorizontalStrut (horizontalOffset));

    ppmSpinner.setMinimumSize (ppmSpinDim);
    ppmSpinner.setMaximumSize (ppmSpinDim);
    ppmSpinner.setPreferredSize (ppmSpinDim);

    aBox.add (ppmSpinner);
    // The extra 2 mirrors the 2-pixel strut between the residue spinner and atom chooser. Both
    // buttons therefore start after 100+120+40+2+3h pixels, where h is horizontalOffset.
    aBox.add (Box.createHorizontalStrut (padPPMWidth + 2 + 2*horizontalOffset));
    aBox.add (ppmJumpButton);

    // Glue takes up whatever is left of the 400-pixel row, so the button keeps its computed
    // position.
    aBox.add (Box.createHorizontalGlue());
    add (aBox);

    add (Box.createVerticalStrut (8));
    
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize (boxSize);
    aBox.setMaximumSize (boxSize);
    aBox.setPreferredSize (boxSize);
    
    moietyTypeChooser.setMinimumSize (labelSize);
    moietyTypeChooser.setMaximumSize (labelSize);
    moietyTypeChooser.setPreferredSize (labelSize);

    aBox.add (moietyTypeChooser);
    aBox.add (Box.createHorizontalStrut (horizontalOffset));

    resSpinner.setMinimumSize (resSpinDim);
    resSpinner.setMaximumSize (resSpinDim);
    resSpinner.setPreferredSize (resSpinDim);

    aBox.add (resSpinner);
    aBox.add (Box.createHorizontalStrut (2));

    atomChooser.setMinimumSize (atomDim);
    atomChooser.setMaximumSize (atomDim);
    atomChooser.setPreferredSize (atomDim);

    aBox.add (atomChooser);
    aBox.add (Box.createHorizontalStrut (padResWidth + 2*horizontalOffset));
    aBox.add (resJumpButton);

    aBox.add (Box.createHorizontalGlue());
    add (aBox);
  }//end addPropertyComponents method

  /**
   * Only clears the modified flag; the components are never read back or reset here.
   */
  public void updateContainer()
  { setModified (false);
  }//end updateContainer method
  
  /**
   * Unlike the component setters, this one stores the value without rebuilding the panel.
   */
  public void setUpdateSliceCmprPos (UpdateSliceCmprPosition value)
  { updateSliceCmprPos = value;}//end setUpdateSliceCmprPos method
  public UpdateSliceCmprPosition getUpdateSliceCmprPos()
  { return updateSliceCmprPos;}//end getUpdateSliceCmprPos method
  
  /**
   * Rebuilds after each assignment, so the layout appears once the last of the five components
   * arrives, whatever the order they are set in.
   */
  public void setPpmSpinnerLabel (JLabel value)
  { ppmSpinnerLabel = value;
    buildPanel();
  }//end setPpmSpinnerLabel method
  public JLabel getPpmSpinnerLabel()
  { return ppmSpinnerLabel;}//end getPpmSpinnerLabel method

  public void setPpmSpinner (FrequencySliceSpinner value)
  { ppmSpinner = value;
    buildPanel();
  }//end setPpmSpinner method
  public FrequencySliceSpinner getPpmSpinner()
  { return ppmSpinner;}//end getPpmSpinner method
  
  public void setMoietyTypeChooser (JComboBox value)
  { moietyTypeChooser = value;
    buildPanel();
  }//end setMoietyTypeChooser method
  public JComboBox getMoietyTypeChooser()
  { return moietyTypeChooser;}//end getMoietyTypeChooser method
  
  public void setResSpinner (ResidueJumpSpinner value)
  { resSpinner = value;
    buildPanel();
  }//end setResSpinner method
  public ResidueJumpSpinner getResSpinner()
  { return resSpinner;}//end getResSpinner method

  public void setAtomChooser (JComboBox value)
  { atomChooser = value;
    buildPanel();
  }//end setAtomChooser method
  public JComboBox getAtomChooser()
  { return atomChooser;}//end getAtomChooser method
  
}//end class SliceCmprJumpPanel
