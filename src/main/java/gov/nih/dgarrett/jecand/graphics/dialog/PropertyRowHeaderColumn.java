/*
 * Renders the header cell of a property table row as a button. The cell value is the PropertyRow
 * itself, and newComponent uses it to find the child node of the current tree node. That node, the
 * row and the model are wired into a PropertyButtonAction.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.PropertyButtonAction;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;

// Header column whose cells are buttons that act on the PropertyRow of each row.
public class PropertyRowHeaderColumn extends PropertyColumnValue implements ColumnValue, Cloneable, WithMasterModel, WithNamedNode, WithDebugLevel {

	public PropertyRowHeaderColumn() {
	}

	@Override
	public Object getValue(Object source) {
		return source;
	}

	@Override
	public JComponent newComponent(Object value) {
		// Returns null, so no button appears, when no tree node is set or the value is not a
		// PropertyRow.
		if (null == value || null == treeNode || value instanceof PropertyRow == false)
			return null;

		PropertyRow propertyRow = (PropertyRow) value;

		NamedNode childNode = propertyRow.getChildNode(treeNode);

		PropertyButtonAction action = new PropertyButtonAction();
		action.setMasterModel(masterModel);
		action.setTreeNode(childNode);
		action.setPropertyRow(propertyRow);

		JButton button = new JButton(action);
		// Header text comes from the child node; setText after construction replaces any name the
		// button took from the action.
		String text = propertyRow.createHeaderText(childNode);
		button.setText(text);

		return button;
	}

	@Override
	public void updateComponent(Component component, Object source) {
	}

	@Override
	public void removePropertyChangeNotifiers() {
	}

	@Override
	public Object clone() {
		return super.clone();
	}


}
