package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An Interface that defines how JComponents that hold a reference to
 * the MasterModel, can access it.  Example, a JTable contains a list of nodes
 * based on searching the tree.  This class will be able to access the
 * MasterModel so that updates can be performed.
 *
 * Implementing classes need to implement
 *   A. setMasterModel( ).
 *   B. getMasterModel( ).
 *
 *
 */
public interface WithMasterModel {


/**
 * @param masterModel
 */
public void setMasterModel(MasterModel masterModel);

/**
 * @return MasterModel
 */
public MasterModel getMasterModel();


}
