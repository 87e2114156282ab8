package gov.nih.dgarrett.jecand.graphics;

import javax.swing.JComponent;

/** Object to hold an editor Component and its Label text.
 * 
 */
public class SpinnerEditorLabel {
	protected JComponent editor = null;
	protected String text = null;
	
	/**
	 * Returns the label text, which is null until setText is called.
	 */
	public String toString(){
		return text;
	}

	
/************************************************* Begin setBlah getBlah **************************/
	
	public void setEditor(JComponent value) {
		this.editor = value;
	}
	
	public JComponent getEditor() {
		return editor;
	}
	
	public void setText(String value) {
		this.text = value;
	}
	
	public String getText() {
		return text;
	}
	
/************************************************* End setBlah getBlah **************************/
}
