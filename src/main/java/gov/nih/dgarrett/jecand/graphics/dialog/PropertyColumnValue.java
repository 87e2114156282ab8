/*
 * Supplies table cells that are buttons, one per PropertyRow value. Each button's action carries
 * the master model, the row, and the child node the row finds under this column's tree node. The
 * setters only store references, which newComponent reads when it creates a button, so later
 * changes reach only new buttons. updateComponent does nothing, so buttons already made are never
 * refreshed.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.PropertyButtonAction;
import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

public class PropertyColumnValue extends AbstractColumnValue
								    implements ColumnValue
										, Cloneable
										, WithMasterModel
										, WithNamedNode
										, WithDebugLevel
{
protected MasterModel masterModel = null;
protected NamedNode treeNode = null;
public PropertyColumnValue()
{
	maxHeight = 32;

}

@Override
public Object getValue(Object source)
{
	// Returns the row object itself, so newComponent receives the PropertyRow rather than a value
	// taken from it.
	return source;
}

@Override
public JComponent newComponent(Object value)
{
	// Null or any value other than a PropertyRow gets no component.
	if (null == value || false==value instanceof PropertyRow)
		return null;

	PropertyRow propertyRow = (PropertyRow)value;
	NamedNode childNode = propertyRow.getChildNode(treeNode);
	
	
	PropertyButtonAction action = new PropertyButtonAction();
	action.setMasterModel(masterModel);
	action.setTreeNode(childNode);
	action.setPropertyRow(propertyRow);
	JButton button = new JButton(action);
	
	// The row's label text replaces the action's name as the button text.
	String text = propertyRow.createLabelText(childNode);

	button.setMinimumSize(new Dimension(128,64));
	button.setText(text);
	return button;
}

@Override
public void updateComponent(final Component component,Object source)
 {
 }
@Override
public void removePropertyChangeNotifiers()
 {
}

@Override
public Object clone()
 {
	return super.clone();
 }
@Override
public int getHeight(Component component)
{
	if (null == component || false == component instanceof AbstractButton)
		return minHeight;
	String text = ((AbstractButton) component).getText();
	if (null == text)
		return minHeight;
	// One minHeight per "<br>"-separated line, e.g. "a<br>b<br>c" gives 3×minHeight; split drops
	// trailing empty parts, so "a<br>" counts as 1.
	String brLines[] = text.split("<br>");
	
	return minHeight*brLines.length;
}
@Override
public void setTreeNode(NamedNode value)
{
	treeNode = value;
}
@Override
public NamedNode getTreeNode()
{
	return treeNode;
}
@Override
public void setMasterModel(MasterModel value)
{
	masterModel = value;
}
@Override
public MasterModel getMasterModel()
{
	return masterModel;
}

}
