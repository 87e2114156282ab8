/*
 * Adds a Save button below a configuration file chooser panel. Pressing it saves the panel's
 * properties onto the property node and has the configured ScriptWriter write that node as a
 * script, in UTF-8, into the selected file.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.ScriptWriter;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;

public class SaveFilePanel extends ConfigFileChooserPanel {

  protected JButton saveButton = new JButton("Save");
  protected Action saveAction = null;
  protected ScriptWriter<NamedNode> scriptWriter = null;

  public SaveFilePanel() {
    this((String)null, (String)null);
  }

  public SaveFilePanel(String fileName) {
    this((String)null, fileName);
  }

  public SaveFilePanel(String pathName, String fileName) {
    super(pathName, fileName);
    // The default action is named "Save"; installing it through setSaveAction also sets the
    // button's text from that name.
    setSaveAction(new DefaultSaveAction("Save"));
    if (getClass() == SaveFilePanel.class) {
      buildPanel();
    }
  }

  protected void addPropertyComponents() {
    super.addPropertyComponents();
    Box aBox = Box.createHorizontalBox();
    aBox.add(Box.createHorizontalGlue());
    aBox.add(saveButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
  }

  public ScriptWriter<NamedNode> getScriptWriter() {
    return scriptWriter;
  }

  public void setScriptWriter(ScriptWriter<NamedNode> value) {
    scriptWriter = value;
  }



  public String getSaveButtonText() {
    return saveButton.getText();
  }

  public void setSaveButtonText(String value) {
    saveButton.setText(value);
  }

  /**
   * JButton.setAction takes the button's text and enabled state from the action; a null value is
   * stored but leaves the previous action on the button.
   */
  public void setSaveAction(Action value) {
    saveAction = value;
    if (null != saveAction) {
      saveButton.setAction(saveAction);
    }
  }

  public Action getSaveAction() {
    return saveAction;
  }



  public class DefaultSaveAction extends AbstractAction implements Action {

    public DefaultSaveAction() {
      super();
    }

    public DefaultSaveAction(String name) {
      super(name);
    }

    /**
     * Returns silently unless a script writer, a property node and a non-directory file are all
     * present; saveProperties runs first so the written script reflects the panel's current
     * values.
     */
    public void actionPerformed(ActionEvent actionEvent) {
      File selectedFile = getSelectedFile();
      if ((null == scriptWriter) || (null == propertyNode)) return;
      if ((null == selectedFile) || (selectedFile.isDirectory())) return;
      saveProperties();
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(selectedFile);
      } catch (IOException e) {
        System.out.println("SaveFilePanel.DefaultSaveAction.axtionPerformed");
        System.out.println("   FileNotFound:  " + selectedFile.getName());
        e.printStackTrace(System.out);
        return;
      }
      FileChannel fileChannel = fos.getChannel();
      Writer channelWriter = Channels.newWriter(fileChannel, "UTF-8");
      // The channel writer encodes text as UTF-8, and the buffer in front of it collects output
      // until the writer is closed.
      Writer writer = new BufferedWriter(channelWriter);
      scriptWriter.setWriter(writer);
      scriptWriter.setSource(propertyNode);
      scriptWriter.writeScript();
      try {
        // Closing the buffered writer first flushes the buffered script text to the file.
        if (null != writer) writer.close();
        if (null != fileChannel) fileChannel.close();
        if (null != fos) fos.close();
      } catch (IOException e) {
        System.out.println("SaveFilePanel.DefaultSaveAction.actionPerformed");
        System.out.println("   Write failed, file may be incomplete:  " + selectedFile.getName());
        e.printStackTrace(System.out);
      }
      writer = null;
      fileChannel = null;
      channelWriter = null;
      fos = null;
    }

  }


}
