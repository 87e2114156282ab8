package gov.nih.dgarrett.jecand.graphics.tree;

/**
 * An interface that defines methods to hold a dialog name.
 * Use:  TreeSelectionEvent tse;
 *       WithDialogName selection;
 *
 *       Object obj = tse.getNewLeadSelectionPath().getLastPathComponent();
 *       if(obj instanceof WithDialogName)
 *           selection = (WithDialogName)obj;
 *
 * @see gov.nih.dgarrett.jecand.graphics.tree.NamedNode
 */
public interface WithDialogName {

  public void setDialogName(String name);
  public String getDialogName();
}
