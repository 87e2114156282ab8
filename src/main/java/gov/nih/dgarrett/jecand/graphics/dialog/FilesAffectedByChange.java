/*
 * Shows a titled, scrollable list of unique strings, headed "Studies/Files to Change" by default,
 * with an optional editable name row. The list lives in a DefaultListModel, and the model methods
 * wrap it while keeping its entries non-null strings. The panel saves no node properties of its
 * own: updateContainer only clears the modified flag, and saveProperties only calls the inherited
 * save. setShowName rebuilds the layout to add or drop the name row.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public class FilesAffectedByChange extends PropertyPanel {

	protected boolean showName = false;
	protected JLabel title = new JLabel();
	protected JLabel nameLabel = new JLabel("Name");
	protected JTextField nameField = new JTextField(8);
	protected JLabel listHeader = new JLabel("Studies/Files to Change");
	protected DefaultListModel model = new DefaultListModel();
	protected JList list = new JList(model);
	protected JScrollPane scrollPane = new JScrollPane(list);

	public FilesAffectedByChange(){
		this((String)null);
	}
	
	public FilesAffectedByChange(String name){
		// Set before buildPanel, so every row below is 300 by 16 unless a subclass changes it.
		boxSize = new Dimension(300,16);
		if(null != name) nameField.setText(name);
		Document document = nameField.getDocument();
		document.addDocumentListener(this);
		if(getClass() == FilesAffectedByChange.class) buildPanel();
	}
	
	@Override
	protected void addPropertyComponents() {
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aBox.add(title); aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		if(showName){
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
			nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
			nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
			nameLabel.setMinimumSize(labelSize); nameLabel.setMaximumSize(labelSize); nameLabel.setPreferredSize(labelSize);
			aBox.add(nameLabel); aBox.add(Box.createHorizontalStrut(6));
			nameField.setMinimumSize(titleSize); nameField.setMaximumSize(titleSize); nameField.setPreferredSize(titleSize);
			aBox.add(nameField); aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(6));
		}

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aBox.add(listHeader); aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(3));
		// Room for seven rows of height plus 8: with the default height of 16 that is 7 * 24 =
		// 168, giving a fixed 300 by 168 list area.
		Dimension minScrollSize = new Dimension(boxSize.width,7*(8+boxSize.height));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize); scrollPane.setMaximumSize(minScrollSize); scrollPane.setPreferredSize(minScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}
	
	@Override
	public void updateContainer() {
		setModified(false);
	}

	@Override
	public void saveProperties() {
		super.saveProperties();
	}

	public void setShowName(boolean value){
		// Rebuilds only when the value changes, because the name row is added only when the layout
		// is built.
		boolean callBuildPanel = value != showName;
		showName = value;
		if(callBuildPanel) buildPanel();
	}
	
	public boolean isShowName(){
		return showName;
	}
	
	public void setTitle(String value){
		title.setText(value);
	}
	
	public String getTitle(){
		return title.getText();
	}

	/**
	 * Overrides Component.setName, so the component's name is this text field's content rather
	 * than a separate value.
	 */
	@Override
	public void setName(String value){
		nameField.setText(value);
	}
	
	@Override
	public String getName(){
		return nameField.getText();
	}
	
	public void setListHeader(String value){
		listHeader.setText(value);
	}
	
	public String getListHeader(){
		return listHeader.getText();
	}
	
	public int modelSize(){
		return model.size();
	}
	
	public boolean isModelEmpty(){
		return model.isEmpty();
	}
	
	public boolean modelContains(Object value){
		// Non-String values always give false.
		if(null != value && value instanceof String) return model.contains(value);
		else return false;
	}
	
	public List<String> modelAsList(){
		// Copies into a fresh array, so the fixed-size list does not follow later changes to the
		// model.
		String[] stringArr = modelToArray(new String[modelSize()]);
		return Arrays.asList(stringArr);
	}
	
	public Iterator<String> modelIterator(){
		List<String> asList = modelAsList();
		return asList.iterator();
	}
	
	public Object[] modelToArray(){
		return model.toArray();
	}
	
	public String[] modelToArray(String[] asArray){
		int sz = modelSize();
		// A given array is reused when it is long enough, and entries past the model size are left
		// as they were: an array of 5 filled from 3 elements keeps its last 2 values.
		if(null == asArray || asArray.length < sz) asArray = new String[sz];
		for(int i = 0; i < sz; i++) asArray[i] = (String) model.get(i);
		return asArray;
	}
	
	public boolean modelAdd(String value){
		// Rejects null and duplicates, returning true only when the element was added.
		if(null != value && !model.contains(value)) {
			model.addElement(value);
			return true;
		}
		return false;
	}
	
	public boolean modelRemove(Object value){
		if(null != value && model.contains(value)) {
			model.removeElement(value);
			return true;
		}
		return false;
	}
	
	public void modelClear(){
		model.clear();
	}
	
	public String modelGet(int position){
		return (String)model.get(position);
	}
	
	public String modelSet(int position, String value){
		// A null value leaves the entry unchanged and returns it; otherwise the method returns the
		// value it replaced.
		if(null == value) return modelGet(position);
		return (String)model.set(position, value);
	}
	
	public void modelAdd(int position, String value){
		// Inserts at the index without the duplicate check of the single-argument add; null is
		// ignored.
		if(null != value) model.add(position, value);
	}
	
	public String modelRemove(int position){
		// The index is not checked here, so an out-of-range position throws from the model.
		return (String)model.remove(position);
	}
	
}
