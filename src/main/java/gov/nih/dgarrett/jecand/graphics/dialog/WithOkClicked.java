package gov.nih.dgarrett.jecand.graphics.dialog;

/**
 * Implemented by a component that needs to know when the Ok button of its dialog is pushed.
 */
public interface WithOkClicked {

  /**
   * Called when the user selects "Okay" in the dialog.
   */
  public void okClicked();

}
