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

/**
 * Provides a set of controls for saving property data to a file. 
 * Implementations must provide a writer.  The panel shows a
 * file chooser, and lets the user select the file in which
 * to save the data.
 */
public class SaveFilePanel extends ConfigFileChooserPanel {
	/**
	 * The save button's label and behavior come from the action set in the constructor.
	 */
	protected JButton saveButton = new JButton("Save");
	protected Action saveAction = null;
	
	/**
	 * While no script writer is set, the save action does nothing.
	 */
	protected ScriptWriter<NamedNode> scriptWriter = null;
	
	public SaveFilePanel() {
		this((String) null,(String) null);
	}
	
	public SaveFilePanel(String fileName) {
		this((String) null,fileName);
	}
	
	public SaveFilePanel(String pathName,String fileName) {
		super(pathName,fileName);
		setSaveAction( new DefaultSaveAction("Save") );
		// Only the exact class builds here; a subclass builds once its own fields are set.
		if(SaveFilePanel.class == this.getClass()) {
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
	
	/**
	 * @return Returns the scriptWriter.
	 */
	public ScriptWriter<NamedNode> getScriptWriter() {
		return scriptWriter;
	}
	/**
	 * @param value The scriptWriter to set.
	 */
	public void setScriptWriter(ScriptWriter<NamedNode> value) {
		this.scriptWriter = value;
	}
	
	public String getSaveButtonText() {
		return saveButton.getText();
	}
	
	public void setSaveButtonText(String value) {
		saveButton.setText(value);
	}
	
	/**
	 * A null action leaves the button wired to its previous action.
	 */
	public void setSaveAction(Action value) {
		saveAction = value;
		if(null != saveAction) {
			saveButton.setAction(saveAction);
		}
	}
	
	/**
	 * @return Returns the saveAction.
	 */
	public Action getSaveAction() {
		return saveAction;
	}
	
	/**
	 * Uses this panel's script writer to write
	 * the current property node to the file selected by this
	 * panel's file chooser.
	 *
	 */
	public class DefaultSaveAction extends AbstractAction implements Action {
		public DefaultSaveAction() {
			super();
		}
		public DefaultSaveAction(String label) {
			super(label);
		}
		public void actionPerformed(ActionEvent actionEvent) {
			File selectedFile = getSelectedFile();
			// Nothing is written without a writer, a node, and a selected file that is not a
			// directory.
			if(null == scriptWriter || null == propertyNode || null == selectedFile || selectedFile.isDirectory()  ) {
				return;
			}
			// The panel fields are saved into the node first so the file reflects the current
			// edits.
			saveProperties();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(selectedFile);
			} catch(IOException e) {
				// If the file cannot be opened, the save is abandoned and nothing is written.
				System.out.println("SaveFilePanel.DefaultSaveAction.axtionPerformed");
				System.out.println("   FileNotFound:  "+selectedFile.getName());
				e.printStackTrace(System.out);
				return;
			}
			
			FileChannel fileChannel = fos.getChannel();
			
			// Output is encoded as ISO-8859-1, which is one byte per character.
			Writer channelWriter = Channels.newWriter(fileChannel,"ISO-8859-1");
			Writer writer = new BufferedWriter(channelWriter);
			scriptWriter.setWriter(writer);
			scriptWriter.setSource(propertyNode);
			scriptWriter.writeScript();
			
			
			// The buffered writer must be closed first, because closing it flushes the buffered
			// text before the channel closes. Close errors are reported.
			try {
				if(null != writer) {
					writer.close();
				}
				if(null != fileChannel) {
					fileChannel.close();
				}
				if(null != fos) {
					fos.close();
				}
			} catch(IOException e) {
				System.out.println("SaveFilePanel.DefaultSaveAction.actionPerformed");
				System.out.println("   Write failed, file may be incomplete:  "+selectedFile.getName());
				e.printStackTrace(System.out);
			}
			writer = null;
			fileChannel = null;
			channelWriter = null;
			fos = null;
		}
	}

	
}
