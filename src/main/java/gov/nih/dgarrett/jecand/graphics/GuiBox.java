package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.awt.Font;

/**
 * Boxes show a NamedNode's property list as label and value rows laid out as the MasterModel
 * defines. getBoxAxis reports which direction they are built along.
 */
public interface GuiBox {

  /**
   * This matches Container.removeAll, so a Swing container subclass already satisfies it.
   */
  public void removeAll();

  public void saveProperties();

  public void updateContainer();


  /** setModified sets the modified flags for this box.
   *
   * @param value
   */
   public void setModified(boolean value);

  /** isModified returns the modified flags for this box.
   *
   */
   public boolean isModified();


  /** setMasterModel defines how the box displays the property list.
   *
   * @param value
   */
  public void setMasterModel(MasterModel value);


  /** getMasterModel returns the defined master model.
   *
   */
  public MasterModel getMasterModel();


  /** setPropertyNode defines the property list being displayed.
   *
   * @param value
   */
  public void setPropertyNode(NamedNode value);


  /** getPropertyNode returns the property list being displayed.
   *
   */
  public NamedNode getPropertyNode();


  /** setBoxSize defines the overall display size.
   *
   * @param value
   */
  public void setBoxSize(Dimension value);


  /** getBoxSize returns the display size.
   *
   */
  public Dimension getBoxSize();


  /** setIndent defines how much to indent the labels and values.
   *
   * @param value
   */
  public void setIndent(int value);


  /** getIndent returns the definded indent for labels and values.
   *
   */
  public int getIndent();


  /** setLabelSize defines the widths used between labels and values.
   *
   * @param value
   */
  public void setLabelSize(Dimension value);


  /** getLabelSize returns the defined widths used between
   *  labels and values.
   */
  public Dimension getLabelSize();


  /** getBoxAxis returns how this box is built - i.e. along
   *  X_AXIS or Y_AXIS.
   */
  public int getBoxAxis();


  /** Defines the standard font
   *
   * @param value
   */
  public void setFont(Font value);

  /**
   * setFont and getFont match the java.awt.Component signatures, so a component subclass
   * implements them without extra code.
   */
  public Font getFont();

} // end interface GuiBox
