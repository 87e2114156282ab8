/*
 * Turns an action on an image pane into an event that carries a new MarkData. triggeredActionEvent
 * requires a configured command code and an ImagePane source. It builds the MarkData from the
 * pane's default view, the command code and the incoming event. It returns an ACTION_PERFORMED
 * event whose source is that MarkData and whose command is this action's Name value, the form
 * MarkInitLink.extractStateData accepts.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionTrigger;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class MousePos2MarkData extends ActionTrigger
  implements Action, WithDebugLevel {

/**
 * Must be set through setCommandCode before any trigger; while it is still the NOT_A_COMMAND
 * default, triggeredActionEvent throws IllegalStateException.
 */
protected int commandCode = MarkData.NOT_A_COMMAND;

  public MousePos2MarkData() {
  	super();
  }
  public MousePos2MarkData(String name) {
  	super(name);
  }
  public MousePos2MarkData(String name, Action value) {
  	super(name, value);
  }

  public ActionEvent triggeredActionEvent(ActionEvent actionEvent) {
    if(commandCode == MarkData.NOT_A_COMMAND) {
       throw new IllegalStateException(
         "commandCode Must not be MarkData.NOT_A_COMMAND");
    }
    if(null==actionEvent) {
      throw new IllegalStateException("Must set actionEvent can not be null");
    }
    Object source = actionEvent.getSource();
    if(null==source) {
      throw new IllegalStateException("actioneEvent.getSource() can not be null");
    }
    if(!(source instanceof ImagePane)) {
      throw new IllegalStateException("actioneEvent.getSource() must be an ImagePane");
    }
    ImagePane imagePane = (ImagePane) source;
    ImageView imageView = imagePane.getDefaultImageView();
    MarkData markData = new MarkData();
    // The command code and view are applied before update reads the event.
    markData.setCommandCode(commandCode, imageView);
    markData.update(actionEvent);
    ActionEvent markEvent = new ActionEvent(
      markData, ActionEvent.ACTION_PERFORMED,
      (String) getValue("Name")
    );
    if(debugLevel>=30) {
      System.out.println("MousePos2MarkData@triggeredActionEvent: markEvent= "+markEvent);
    }
    return markEvent;
  }

  public void setCommandCode(int value) {
  	commandCode = value;
  }
  public int getCommandCode() {
  	return commandCode;
  }
  
}
