/*
 * Splits one command into three coordinated display updates. The jump action gets the name of the
 * "from" moiety, the table action gets its ID, and every registered canvas action gets the "to"
 * ID. Both IDs are parsed as longs and looked up in the study, which must be set before the action
 * fires. The jump and table actions run at once in the caller's thread. The canvas actions are
 * queued with invokeLater and run after a 20 ms pause, each with a fresh event carrying the
 * original source.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/** Flips the display between the moiety where the peak actually is ("to" moiety)
 *  and the moiety nearest to wherever the user is currently displayed ("from" moiety).
 *
 *  Action Command is "fromMoietyID toMoietyID"
 *
 *  "from" moiety name used to jump "from" spinner.
 *  "from" moietyID used for table.
 *  "to" moietyID used for canvas(es)
 *
 *  A "-" in place of either number leaves that ID at Integer.MIN_VALUE.
 */

public class ShowAdjacentMoiety
  extends AbstractAction
  implements Action, WithDebugLevel {

  protected Study study = null;
  protected Action jumpAction = null;
  /**
   * Canvas actions are kept in the order added; addCanvasActions rejects null, so the loop in
   * actionPerformed never meets one.
   */
  protected List<Action> canvasActions = new ArrayList<Action>(6);
  protected Action tableAction = null;
  protected int debugLevel = 0;

  public ShowAdjacentMoiety() {}

  public ShowAdjacentMoiety(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if (null == actionEvent) {
      return;
    }
    String actionCommand = actionEvent.getActionCommand();
    Object source = actionEvent.getSource();

    if (null == actionCommand) {
      return;
    }
    // Exactly two tokens separated by single spaces are required. "12 57" works, but "12  57"
    // splits into three tokens and is rejected with a printed diagnostic.
    String[] splitAction = actionCommand.split(" ");
    if ( (int) 2 != splitAction.length) {
      System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
      System.out.println("   actionCommand must have exactly 2 int values");
      System.out.println("   actionCommand is: '" + actionCommand + "'");
      System.out.println("--------------------------------");
      new Exception().printStackTrace();
      return;
    }

    // For a command such as "- 57", the table action still fires, with the text "-2147483648" as
    // its ID.
    long moietyIDFrom = Integer.MIN_VALUE;
    if (! splitAction[0].equals("-")) {
      try {
        moietyIDFrom = Long.parseLong(splitAction[0]);
      }
      catch (NumberFormatException exception) {
        System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
        System.out.println("   Unable to get moietyIDFrom via parseInt from: " +
                           splitAction[0]);
        System.out.println("--------------------------------");
        exception.printStackTrace();
        return;
      }
    }
    Moiety moietyFrom = study.getMoiety(moietyIDFrom);

    long moietyIDTo = Integer.MIN_VALUE;
    if (! splitAction[1].equals("-")) {
      try {
        moietyIDTo = Long.parseLong(splitAction[1]);
      }
      catch (NumberFormatException exception) {
        System.out.println("ShowAdjacentMoiety.actionPerformed:  ");
        System.out.println("   Unable to get moietyIDTo via parseInt from: " +
                           splitAction[1]);
        System.out.println("--------------------------------");
        exception.printStackTrace();
        return;
      }
    }
    study.getMoiety(moietyIDTo);

    if (null != jumpAction) {
      String moietyName = study.moietyName(moietyFrom);
      ActionEvent jumpAE = new ActionEvent(source,
                                           ActionEvent.ACTION_PERFORMED,
                                           moietyName);
      jumpAction.actionPerformed(jumpAE);
    }

    if (null != tableAction) {
      ActionEvent tableAE = new ActionEvent(source,
                                            ActionEvent.ACTION_PERFORMED,
                                            Long.toString(moietyIDFrom));
      tableAction.actionPerformed(tableAE);

    }

    // Copied into a final local so the anonymous Runnable can read it.
    final long aMoietyID = moietyIDTo;

    SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          try {
            // An interrupted pause is ignored and the canvas actions still run.
            Thread.sleep(20);
          }
          catch (InterruptedException ie) {}

          for (Action canvasAction: canvasActions) {
            ActionEvent canvasAE = new ActionEvent(source,
                                                   ActionEvent.ACTION_PERFORMED,
                                                   Long.toString(aMoietyID));
            canvasAction.actionPerformed(canvasAE);
          }
        }
      });

  }

  public void setStudy(Study value) {
    study = value;
  }

  public Study getStudy() {
    return study;
  }

  public void setJumpAction(Action value) {
    jumpAction = value;
  }

  public Action getJumpAction() {
    return jumpAction;
  }

  public void addCanvasActions(Action value) {
    if (null == value) {
      return;
    }
    canvasActions.add(value);
  }

  /**
   * Returns null for an out-of-range index instead of throwing.
   */
  public Action getCanvasActions(int indx) {
    if ( (indx < 0) || (indx >= canvasActions.size())) {
      return null;
    }
    return canvasActions.get(indx);
  }

  public void setTableAction(Action value) {
    tableAction = value;
  }

  public Action getTableAction() {
    return tableAction;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(int value) {
    debugLevel = value;
  }
}
