/*
 * Validation contract: clear markups, name bad settings, or report whether settings pass.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

public interface ConfirmSettings {
  public void clearSettingsMarkups();
  public String identifyBadSettings();
  public String identifyBadSettings(boolean markupSettings);
  public boolean checkSettingsOK();
}
