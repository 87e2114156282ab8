package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A JComponent that holds many Component in card panel, stacked by name.
 * 
 *  This container may be a JTabbedPane instead of a regular Container.  The front-end (JTabbedPane or Card Layout) is chosen by calling setShowTabs.
 * 
 *  If the front-end is a JTabbedPane, the selected tab is used for the selected Component.
 */
public class StackedPane
   extends JPanel
   implements ChangeListener, WithDebugLevel
{
	protected boolean showTabs = false;
	/**
	 * -1 means no component is selected.
	 */
	protected int selectedIndex = -1;
		
	protected JTabbedPane tabbedPane = null;
	protected CardLayout cardLayout = null;
	/**
	 * These two maps must match each other and the child order of the active front-end.
	 */
	protected ArrayList<String> index2Name = new ArrayList<String>(6);
	protected HashMap<String,Integer> name2Index = new HashMap<String,Integer>(6);
	
	protected int debugLevel = 0;

// ------------------------------------ Begin Constructor Methods ------------------------

	public StackedPane(){
		super(new CardLayout());
		cardLayout = (CardLayout) getLayout();
	}

	

//-------------------------------------- Begin Override Methods ------------------------
	public void add(Component component, Object constraints, int index){
		// Constraints that are not a String are ignored without notice, because every child needs
		// a name.
		if (null == component || null == constraints || !(constraints instanceof String))
			return;
		add(component, (String)constraints, index);
	}

	@Override
	public void add(Component component, Object constraints){
		if (null == component || null == constraints || !(constraints instanceof String))
			return;
		add(component, (String)constraints, index2Name.size());		
	}

	public Component add(String name, Component component){
		if (null == component || null == name)
			return null;
		add(component, name, index2Name.size());
		return component;
	}

	
	/**
	 * Unnamed adds are refused: CardLayout and the name maps need a name for every child.
	 */
	public Component add(Component component){
		throw new UnsupportedOperationException("add(Component) NOT allowed");
	}
	
	public Component add(Component component, int indx){
		throw new UnsupportedOperationException("add(Component,int) NOT allowed");
	}
	
	public void remove(Component component){
		if (null == component) return;
		int index = indexOfComponent(component);
		// When the component is not found the index is -1, and remove(int) ignores it.
		remove(index);
	}
	
	
	@Override
	public void removeAll()
	{
		// Also empties the name maps, unlike the inherited removeAll.
		clear();
	}

	
	
	//-------------------------------------- Begin Public Methods ------------------------
	/** Return the index of the child component with this intance, or -1.
	 * 
	 * @param component
	 * @return
	 */
	 public int indexOfComponent(Component component){
			if (null == component) return -1;
			int componentCount = index2Name.size();
	
			for (int index = 0; index < componentCount; index ++){
				Component c = getComponentAt(index);
				if (c == component) return index;
			}
			return -1;
		}
	
	/** Same as add(Component, String, int).
	 * 
	 * @param name 
	 * @param component
	 * @param index
	 */
	public void insertTab(String name, Component component, int index){
		add(component, name, index);
	}
	
	public void addTab(String name, Component component){
		add(component, name, index2Name.size());
	}

	public void removeTabAt(int index){
		this.remove(index);
	}

	/**  Return component, or tab.
	 * 
	 * @param index
	 * @return
	 */
	public Component getComponentAt(int index){
		if (showTabs){
			return tabbedPane.getComponentAt(index);
		}
		else {
			return getComponent(index);
		}		
	}

	public Component getComponentAt(String name){
		if (null == name || !tabExists(name)) return null;
		int index = name2Index.get(name);
		if (showTabs){
			return tabbedPane.getComponentAt(index);
		}
		else {
			return getComponent(index);
		}		
	}

	// ----------------------------------------  Begin Name Methods

	protected void addIndexName(int index, String name){
		// An index equal to the size appends the name. A smaller one inserts it, and the later
		// names move up one index.
		if (index == index2Name.size())
			index2Name.add(name);
		else 
			index2Name.add(index, name);
		name2Index.put(name, new Integer(index));
		for (int later = index + 1; later < index2Name.size(); later ++)
			name2Index.put(index2Name.get(later), new Integer(later));
	}
	
	
	/** Add this componet at this index.
	 * 
	 *  The selected index will not be changed.  It will change to new component -only if this is the first component added.
	 * 
	 * @param name The name of the component.  May not be null.
	 * @param component The component to add.  May not be null.
	 * @param index Where to place component.  Negative values place it first, values past the end place it last.
	 */
	public void add(Component component, String name, int index){
		if (debugLevel >= 40){
			System.out.println("StackedPane.add(Component, String, int): At Top");
			System.out.println("   name= " + name + "  index= " + index);
		}
		if (null == component || null == name)  return;
		// Out-of-range indices are clamped: negative values go first, values past the end go last.
		if (index < 0 ) index = 0;
		if (index > index2Name.size())
			index = index2Name.size();
		// --------------------------------
		addIndexName(index, name);
		// --------------------------------
		if (debugLevel >= 40){
			System.out.println("   showTabs= " + showTabs);
		}
		if (showTabs){
			tabbedPane.insertTab(name, null, component, null, index);
		}
		else {
			addImpl(component, name, index);
		}
		// --------------------------------
		if (1 == index2Name.size()){
			setSelectedName(name);
		}
		else {
			component.setVisible(false);
		}
		revalidate();
		repaint();
	}


	protected void removeIndexName(int index){
		String name = index2Name.get(index);
		if (name2Index.containsKey(name))
			name2Index.remove(name);
		index2Name.remove(index);
		// The later names move down one index.
		for (int later = index; later < index2Name.size(); later ++)
			name2Index.put(index2Name.get(later), new Integer(later));
	}
	
	/**
	 * @param index
	 */
	@Override
	public void remove(int index){
		// Out-of-range indices are ignored. The name is dropped before the component is removed.
		if (index < 0 || index >= index2Name.size()) return;
		removeIndexName(index);
		if (showTabs){
		  tabbedPane.removeTabAt(index);
		}
		else {
			super.remove(index);
		}
	}
	
	public void clear(){
		name2Index.clear();
		index2Name.clear();
		// In tab mode only the tabs are removed; the JTabbedPane stays a child of this panel.
		if (showTabs && null != tabbedPane){
			System.out.println(" *********************");
			System.out.println("StackedPane.clear:  tabbedPane.removeAll");
			System.out.println(" *********************");
			tabbedPane.removeAll();		
		}
		else {
			System.out.println(" *********************");
			System.out.println("StackedPane.clear: super.removeAll");
			System.out.println(" *********************");
			super.removeAll();
		}
	}

	/**  Correct Component visibility to match  selectDex.
	 * 
	 */
	protected void updateVisibleComponent(){
		int componentCount = index2Name.size();
			
		for (int index = 0; index < componentCount; index ++){
			Component comp = getComponentAt(index);
			comp.setVisible(index == selectedIndex);
			System.out.println("StackedPane.updateVisibleComponent:  compName= " + index2Name.get(index) + "   Setting visible= " + (index == selectedIndex));
			System.out.println("   selectedIndex= " + selectedIndex);
		}
	}
	
	
	/** Tell the cardLayout to display the component with this name.  This is simular to a change in selected index.
	 * 
	 * @param name [in] Tab or Component name (not tab).
	 */
	protected void displayComponentName(String name){
		Integer oldValue = new Integer(selectedIndex);
		// name must be a key of name2Index, which both callers check. Otherwise unboxing the null
		// throws NullPointerException.
		Integer newValue = name2Index.get(name);
		// Set before the tabbed pane is told, so the ChangeEvent it raises finds equal indices in
		// stateChanged and does not fire a second time.
		selectedIndex = newValue;
		
		if (showTabs){
			tabbedPane.setSelectedIndex(selectedIndex);
		}
		else {
			// Shows the card by the name used as its constraint in add.
			cardLayout.show(StackedPane.this, name);
		}
		firePropertyChange("selectedIndex", oldValue, newValue);
	}
	
	/** Tab was selected by User, not set program.
	 * 
	 */
	public void stateChanged(ChangeEvent changeEvent) {
		// Reacts only in tab mode, and only to events from its own tabbed pane.
		if (!showTabs) return;
		if (null == changeEvent)
			return;
		if (null == tabbedPane) return;
		Object source = changeEvent.getSource();
		if (null != source && source == tabbedPane){
			if (selectedIndex != tabbedPane.getSelectedIndex()){
				Integer oldValue = new Integer(selectedIndex);
				selectedIndex = tabbedPane.getSelectedIndex();
				Integer newValue = new Integer(selectedIndex);
				revalidate();
				repaint();
				firePropertyChange("selectedIndex", oldValue, newValue);
			}
		}
	}


	//-------------------------------------- Begin setBlah getBlah ---------------------------
	public int getSelectedIndex(){
		return selectedIndex;
	}

	public void setSelectedIndex(int value){
		if (value < 0 || value >= index2Name.size())
			return;
		// Selecting the current index does nothing and fires no event.
		if (value == getSelectedIndex())
			return;

		String name = index2Name.get(value);
		if (null == name || !name2Index.containsKey(name)) return;
		this.displayComponentName(name);
	}

	public String getSelectedName(){
		if (selectedIndex < 0  || selectedIndex >= index2Name.size())
			return null;
		return index2Name.get(selectedIndex);		
	}

	public void setSelectedName(String value){
		if (null == value || ! name2Index.containsKey(value)) return;
		this.displayComponentName(value);		
	}

	//-------------------------------------- End setBlah getBlah ---------------------------
	/**  Return the JTabbedPane used when showing tabs, or null.
	 * 
	 * @return
	 */
	public JTabbedPane getTabbedPane(){
		return tabbedPane;
	}
	
	/** Is there a tab with this name?
	 * 
	 * @param tabName
	 * @return
	 */
	public boolean tabExists(String tabName){
		if (null == tabName) return false;
		return name2Index.containsKey(tabName);
	}
	
	/** Return a copy of name array (not tab name if different).
	 * 
	 * 
	 * @return
	 */
	public String[] getTabNames(){
		// Returns a copy of the name list.
		return index2Name.toArray(new String[index2Name.size()]);
	}
	
	/** If this value is not null, accept component and listen for events.
	 * 
	 * @param value
	 */
	public void setTabbedPane(JTabbedPane value){
		// Setting the same pane does nothing.
		if (tabbedPane == value) return;
		if (debugLevel >= 40){
		  System.out.println("StackedPane.setTabbedPane: Near Top");
		  System.out.println("   tabbedPane= " + tabbedPane);
		  System.out.println("        value= " + value);
		  System.out.println("     showTabs= " + showTabs);
		}

		// The old pane loses this listener and all its tabs. It is removed from the panel only
		// when it is shown, and then the names of its tabs go too. It is the only child in tab mode,
		// so the inherited removeAll takes it off without the overridden remove(int).
		if (null != tabbedPane){
			tabbedPane.removeChangeListener(this);
			tabbedPane.removeAll();
			if (showTabs){
				clear();
				super.removeAll();
			}
		}
		JTabbedPane oldValue = tabbedPane;
		
		tabbedPane = value;
		if (null != tabbedPane){
			tabbedPane.addChangeListener(this);
			if (showTabs)
				super.add(tabbedPane);
		}
		firePropertyChange("tabbedPane", oldValue, tabbedPane);
	}

	
	/** True values, the back-end is a JTabbedPane.
	 * 
	 * @return
	 */
	public boolean isShowTabs() {
		return showTabs;
	}



	public void setShowTabs(boolean value) {
		if (debugLevel >= 30){
		  System.out.println("StackedPane.showTabs: At Top");
		  System.out.println("   showTabs= " + showTabs);
		  System.out.println("      value= " + value);
		}
		if (value == showTabs) return;
		// Assigned first so that setTabbedPane and addTab below act on the new front-end.
		showTabs = value;
		// addTab below names the children again in their order, and the selection is then restored.
		String[] names = getTabNames();
		int selected = selectedIndex;
		index2Name.clear();
		name2Index.clear();
		Component[] components = null;
		if (showTabs) {
			// Moves the children across: tab mode takes them off the card panel, and card mode
			// takes them out of the tabbed pane.
			components = super.getComponents();
			super.removeAll();
			setLayout(new FlowLayout());
			if (null == tabbedPane)
				setTabbedPane(new JTabbedPane());
			else
				super.add(tabbedPane);
		}
		else {
			components = tabbedPane.getComponents();
			tabbedPane.removeAll();
			// The tabbed pane is the only child in tab mode.
			super.removeAll();
			setLayout(cardLayout);
		}
		if (null == components) return;
		int componentCount = components.length;
		for (int index = 0; index < componentCount; index ++){
			String name = names[index];
			// Only the selected child stays visible after the move.
			if (index == selectedIndex)
				components[index].setVisible(true);
			else
				components[index].setVisible(false);
			this.addTab(name, components[index]);
		}
		setSelectedIndex(selected);
		revalidate();
		repaint();
	}
	
	/**
	 * @return the debugLevel
	 */
	public int getDebugLevel() {
		return debugLevel;
	}
	/**
	 * @param debugLevel the debugLevel to set
	 */
	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

}
