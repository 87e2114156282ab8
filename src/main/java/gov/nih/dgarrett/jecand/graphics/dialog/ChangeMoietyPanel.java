package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Displays the operation of replacing a selected moiety (original)
 * with another moiety (selected).
 * If the user wishes to create a new moiety (newMoiety), they
 * may modify this new moiety with another panel and then assign
 * it to be the selected moiety.
 */
public class ChangeMoietyPanel
	extends PropertyPanel
	implements ItemListener
{
	/**
	 * The moiety to replace (initial). The default value is null.
	 */
	protected Moiety origin = null;
	/**
	 * The moiety to replace the origin. The
	 * default value is null.
	 */
	protected Moiety selected = null;
	/**
	 * The study which defines the context of the origin moiety.
	 * The default value is null.
	 */
	protected Study study = null;
	/**
	 * The segment within the study for which the origin moiety
	 * is a member.
	 */
	protected Segment segment = null;
	/**
	 * The list of possible residues to chose from.
	 */
	protected Residue[] residues = null;
	/**
	 * The new moiety which may be chosen as the replacement.
	 */
	protected Moiety newMoiety = null;
	/**
	 * The list of possible moieties to select.
	 */
	protected Moiety[] moieties = null;
	/**
	 * Whether to rebuild (reconstruct) this panel.
	 */
	protected boolean rebuildPanel = true;
	/**
	 * The label for the panel.
	 */
	protected JLabel changeLabel = new JLabel("Change Moiety");
	/**
	 * The button to specify whether to use the existing residue as an option.
	 */
	protected JCheckBox useResidue = new JCheckBox("Use Residue:");
	/**
	 * The maximum number of residue chooser buttons to place in a popup
	 * menu. When there are more residue selections than this value,
	 * it becomes unwieldy to place all the buttons in a single row.
	 * Thus, the buttons are grouped together in sets and any set
	 * displayed through a popup menu.
	 */
	protected int residuePerGroup = 10;
	/**
	 * The maximum number of residue choosers to display directly.
	 * When there are more choosers, they are grouped into popup menus.
	 */
	protected int maxResidueNoGroup = 100;
	/**
	 * The popup menu for the group of residue chooser buttons.
	 */
	protected JPopupMenu[] residueGroupPopup = null;
	/**
	 * The listeners for the residue choosers popup menus.
	 */
	protected PopupListener[] residueGroupListener = null;
	/**
	 * The grouping of residue chooser buttons. Each group
	 * is accessible from a popup menu.
	 */
	protected JButton[] residueGroup = null;
	/**
	 * The number of residue group buttons to display per line
	 * in the panel.
	 */
	protected int residueGroupPerLine = 10;
	/**
	 * The maximum number of lines of residue group buttons to display
	 * in a single instance. If more residue group buttons exist,
	 * they are accessed through a scroll bar.
	 */
	protected int maxResidueGroupLines = 8;
	/**
	 * The buttons for selecting all the possible residues.
	 * The text displays the residue information.
	 */
	protected JRadioButton[] residueChooser = null;
	/**
	 * The number of residue buttons to display per line
	 * in the panel.
	 */
	protected int residueChooserPerLine = 10;
	/**
	 * The maximum number of lines of residue buttons to display
	 * in a single instance. If more residue buttons exist,
	 * they are accessed through a scroll bar.
	 */
	protected int maxResidueChooserLines = 10;
	/**
	 * The label for displaying the choice of creating a new moiety.
	 */
	protected JLabel useNewMoiety = new JLabel("Create New Moiety:");
	/**
	 * The maximum number of moiety chooser buttons to place in a popup
	 * menu. When there are more moiety selections than this value,
	 * it becomes unwieldy to place all the buttons in a single row.
	 * Thus, the buttons are grouped together in sets and any set
	 * displayed through a popup menu.
	 */
	protected int moietyPerGroup = 10;
	/**
	 * The maximum number of moiety choosers to display directly.
	 * When there are more choosers, they are grouped into popup menus.
	 */
	protected int maxMoietyNoGroup = 100;
	/**
	 * The popup menu for the group of moiety chooser buttons.
	 */
	protected JPopupMenu[] moietyGroupPopup = null;
	/**
	 * The listeners for the moiety choosers popup menus.
	 */
	protected PopupListener[] moietyGroupListener = null;
	/**
	 * The grouping of moiety chooser buttons. Each group
	 * is accessible from a popup menu.
	 */
	protected JButton[] moietyGroup = null;
	/**
	 * The number of moiety group buttons to display per line
	 * in the panel.
	 */
	protected int moietyGroupPerLine = 10;
	/**
	 * The maximum number of lines of moiety group buttons to display
	 * in a single instance. If more moiety group buttons exist,
	 * they are accessed through a scroll bar.
	 */
	protected int maxMoietyGroupLines = 8;
	/**
	 * The button for selecting the action of creating a new moiety
	 * option.
	 */
	protected JRadioButton newMoietyChooser = new JRadioButton();
	/**
	 * The button to specify whether to use the existing moiety as an option.
	 */
	protected JCheckBox useMoiety = new JCheckBox("Use Moiety:");
	/**
	 * The buttons for selecting all the possible moieties.
	 * The text displays the moiety id.
	 */
	protected JRadioButton[] moietyChooser = null;
	/**
	 * The number of moiety buttons to display per line
	 * in the panel.
	 */
	protected int moietyChooserPerLine = 10;
	/**
	 * The maximum number of lines of moiety buttons to display
	 * in a single instance. If more moiety buttons exist,
	 * they are accessed through a scroll bar.
	 */
	protected int maxMoietyChooserLines = 10;
	/**
	 * The button group to ensure only one choosers is selected at a time.
	 */
	protected ButtonGroup chooserButtonGroup = new ButtonGroup();
	
	/**
	 * Creates a blank table context panel using a top down (Y) axis.
	 */
	public ChangeMoietyPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode) null);
	}
	
	/**
	 * Creates a blank table context panel using the given axis.
	 * 
	 * @param axis One of:
	 * SwingConstants.HORIZONTAL,
	 * BoxLayout.LINE_AXIS, or
	 * BoxLayout.X_AXIS to specify a left to ricght orientation; or
	 * SwingConstants.VERTICAL,
	 * BoxLayout.PAGE_AXIS, or
	 * BoxLayout.Y_AXIS to specify a top down orientation.
	 */
	public ChangeMoietyPanel(int axis) {
		this(axis, (NamedNode)null);
	}
	
	/**
	 * Creates a top down (Y) axis property panel with the given
	 * property tree node.
	 * 
	 * @param propertyNode The node for the tree item.
	 */
	public ChangeMoietyPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	/**
	 * Creates  panel with the given
	 * property tree node using the given axis.
	 * 
	 * @param axis One of:
	 * SwingConstants.HORIZONTAL,
	 * BoxLayout.LINE_AXIS, or
	 * BoxLayout.X_AXIS to specify a left to ricght orientation; or
	 * SwingConstants.VERTICAL,
	 * BoxLayout.PAGE_AXIS, or
	 * BoxLayout.Y_AXIS to specify a top down orientation.
	 * @param propertyNode The node for the tree item.
	 */
	public ChangeMoietyPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// set up listeners
		newMoietyChooser.addItemListener(this);
		// prepare button group
		chooserButtonGroup.add(newMoietyChooser);
		// define visible dimensions
		boxSize = new Dimension(200, 16);
	} // ChangeMoietyPanel constructor

	/**
	 * Returns true if the essential components of this panel have
	 * been created and intialized.
	 * 
	 * @return true if the essential components of this panel have
	 * been created and intialized.
	 */
	public boolean componentsExists() {
		// All four must be set before addPropertyComponents lays anything out. The chooser arrays
		// exist only after setStudy and setSegment have run their updates.
		if(null == study || null == segment
		|| null == residueChooser || null == moietyChooser)
			return false;
		return true;
	} // componentsExists method
	
	//-----------------------------------------------------------------
	// Following methods provide for GUI construction.
	//-----------------------------------------------------------------
	/**
	 * Adds the chooser buttons to the panel.
	 * If there are more buttons than desired to show,
	 * then a scroll box is presented.
	 * 
	 * @param chooser The array of buttons to add to the panel.
	 * @param buttonsPerRow The number of buttons to add per row in the panel.
	 * @param maxRows The maximum number of rows without scrolling. This
	 * should be a maximum, meaning that if there are less rows used
	 * than this value, then all the rows used are visible.
	 * @param buttonSize The dimensions of each button within the panel.
	 * @param rowSize The dimensions of each row within the panel.
	 */
	protected void addChooserButtons(
		AbstractButton[] chooser,
		int buttonsPerRow, // display setup
		int maxRows,
		Dimension buttonSize,
		Dimension rowSize
	) {
		// build scrollpane setup for chooser buttons
		// Since the number of possible choices can be large,
		// the list is placed in a scroll pane.
		// The scroll pane is restricted to a minimum and a maximum size.
		//		If the scroll pane has a fixed size even less than the maximum,
		//		when the pane is collapsed, there will be a large amount of
		//		wasted space between this pane and the components below it.
		//		Thus, if there are less choosers than the maximum number
		//		of displayed rows, then the scroll pane region equals
		//		the size needed for all choosers
		Box scrollView = Box.createVerticalBox();
		// for all the choosers create a button in the panel
		// - the horizontal box for a row
		// - add a horizontalStrut offset
		// - add the button
		// - add a horizontal strut
		// - repeat for button per row
		// - when maximum button per row reached
		//		- complete the row box
		Box aBox = null;
		int rowsUsed = 0; // number of rows used
		for (int i = 0; i < chooser.length; i++) {
			// The first chooser always opens a row, and every buttonsPerRow-th chooser after it
			// opens a new one. buttonsPerRow must not be zero, or the modulo throws.
			if(null == aBox || 0 == i%buttonsPerRow) {
				// new row
				if(null != aBox) {
					// done with previous row
					scrollView.add(aBox);
					scrollView.add(Box.createVerticalStrut(4));
				}
				rowsUsed++;
				aBox = Box.createHorizontalBox();
				aBox.setMinimumSize(rowSize);
				aBox.setMaximumSize(rowSize);
				aBox.setPreferredSize(rowSize);				
				aBox.add(Box.createHorizontalStrut(indent)); // offset for row
			} // new row
			chooser[i].setMinimumSize(buttonSize);
			chooser[i].setMaximumSize(buttonSize);
			chooser[i].setPreferredSize(buttonSize);
			aBox.add(chooser[i]);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));
		} // for all the choosers
		// With no choosers, a rigid placeholder of boxSize keeps the scroll view from being empty.
		// rowsUsed stays 0 in that case, so maxRows becomes 0 below.
		if(null == aBox) {
			aBox = Box.createHorizontalBox();
			aBox.add(Box.createRigidArea(boxSize));
		}
		scrollView.add(aBox);				
		scrollView.add(Box.createVerticalStrut(4));				
		// determine number of rows to display
		if(rowsUsed<maxRows)
			maxRows = rowsUsed; // show all the rows
		// the scroll area around it
		Dimension minScrollSize
			= new Dimension(
				boxSize.width+20,
				3*(6+rowSize.height)
			);
		// Each row takes its own height plus 6 pixels of spacing. For example, with a row height
		// of 16 and 10 rows, the height is 10*(6+16) = 220. The minimum height is always three
		// such rows, 66 pixels.
		Dimension maxScrollSize
			= new Dimension(
				boxSize.width+20,
				maxRows*(6+rowSize.height)
			); // 20 for the vertical scroll bar
		JScrollPane scrollPane
			= new JScrollPane(scrollView);
		// not to have a horizontal scrolling
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		scrollPane.setPreferredSize(maxScrollSize);
		add(scrollPane); // make sure to add the scroll pane, not the view
	} // addChooserButtons method
	
	/**
	 * Displays the data. The study, segment, residueChooser,
	 * and moietyChooser must exist; otherwise nothing is added.
	 * After the components are added, rebuildPanel is cleared.
	 */
	@Override
	protected void addPropertyComponents() {
		// show properties as a list of strings
		if(!componentsExists())
			return; // no panel components to show
		// define visible sections
		Dimension residueSize = new Dimension(
			80,labelSize.height
		); // one row in height
		// Group buttons are two label rows high because their HTML text holds two lines separated
		// by a break.
		Dimension residueGroupSize = new Dimension(
			80,2*labelSize.height
		); // two rows in height
		Dimension moietySize = new Dimension(
			80,labelSize.height
		); // one row in height
		Dimension moietyGroupSize = new Dimension(
			80,2*labelSize.height
		); // two rows in height
		// Each row holds its chooser count times the button width plus the gap. For example, with
		// a horizontalOffset of 5 this gives 10*(80+5) = 850.
		int residueWidth
			= residueChooserPerLine*(residueSize.width+horizontalOffset);
		int moietyWidth
			= moietyChooserPerLine*(moietySize.width+horizontalOffset);
		int rowWidth = residueWidth>=moietyWidth ? residueWidth : moietyWidth;
		Dimension rowSize = new Dimension(rowWidth,labelSize.height);
		Dimension rowGroupSize = new Dimension(rowWidth,2*labelSize.height);
		// boxSize is reset here, and addChooserButtons uses it for the empty-row placeholder and
		// the scroll width. It must therefore be set before the chooser scroll panes are added.
		boxSize = new Dimension(rowWidth,labelSize.height);
		// all the property components should conform to
		// the current boxSize value
		Box aBox;
		// ----------------------------------------------
		// title area
		//	-----------------------------------------------------
		//	| changeLabel                             _ ^ X |  |
		//	-----------------------------------------------------		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);						 			
		aBox.add(changeLabel);
	    aBox.add(Box.createHorizontalGlue()); // flexible gap skeleton
		add(aBox);
		// ----------------------------------------------
		// residueChooser panel
		//	-----------------------------------------------------
		//	| [x] Use Residue:                                |  |
		//	|--------------------------------------------------
		//	| [ ] ARG10 [ ] LYS11 [ ] ARG12 [ ] LYS13         |  |
		//	-----------------------------------------------------		
		add(Box.createVerticalStrut(8)); // space below title
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		aBox.add(useResidue);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		//	-----------------------------------------------------
		// spacing gap
		add(Box.createVerticalStrut(4));
		// ----------------------------------------------
		// The residue choosers, or their groups when there are too many,
		// are placed in a scroll pane.
		if(null == residueGroup) {
			addChooserButtons(
				residueChooser,
				residueChooserPerLine,
				maxResidueChooserLines,
				residueSize,
				rowSize
			);
		} else {
			addChooserButtons(
				residueGroup,
				residueGroupPerLine,
				maxResidueGroupLines,
				residueGroupSize,
				rowGroupSize
			);
		}
		// ----------------------------------------------------
		// show separator line.
		//------------------------------------------------------
		//	-----------------------------------------------------
		//	| --------------------------------------------- |  |
		//  --------------------------------------------------------
			add(Box.createVerticalStrut(6));
			add(
				new JSeparator(
					SwingConstants.HORIZONTAL
				)
			); // separate sections
			add(Box.createVerticalStrut(6));
		// --------------------------------------------
		// New moiety selection object
		//	-----------------------------------------------------
		//	| Create New Moiety: [ ]                          |  |
		//	-----------------------------------------------------		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);						 			
		aBox.add(useNewMoiety);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		aBox.add(newMoietyChooser);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		//	-----------------------------------------------------
		// spacing gap
		add(Box.createVerticalStrut(8));
			add(Box.createVerticalStrut(6));
			add(
				new JSeparator(
					SwingConstants.HORIZONTAL
				)
			);
			add(Box.createVerticalStrut(6));
		//	-----------------------------------------------------
		//	| [x] Use Moiety:                               |  |
		//	|--------------------------------------------------
		//	| [ ] 112331 [ ] 112332 [ ] 112333 [ ] 112334    |  |
		//	-----------------------------------------------------		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		// modify the button use		
		useMoiety.setMinimumSize(labelSize);
		useMoiety.setMaximumSize(labelSize);
		useMoiety.setPreferredSize(labelSize);
		aBox.add(useMoiety);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		//	-----------------------------------------------------
		// spacing gap
		add(Box.createVerticalStrut(4));
		// ----------------------------------------------
		// The moiety choosers, or their groups when there are too many,
		// are placed in a scroll pane.
		if(null == moietyGroup) {
			addChooserButtons(
				moietyChooser,
				moietyChooserPerLine,
				maxMoietyChooserLines,
				moietySize,
				rowSize
			);
		} else {
			addChooserButtons(
				moietyGroup,
				moietyGroupPerLine,
				maxMoietyGroupLines,
				moietyGroupSize,
				rowGroupSize
			);
		}
		// Later setters rebuild only when an update method sets this flag again.
		rebuildPanel = false; // don't rebuild again until needed
	} // addPropertyComponents method

	//-----------------------------------------------------------------
	// Following methods provide for displaying and saving properties
	//-----------------------------------------------------------------

	/**
	 * Updates the properties to display for a new node to display.
	 * This method calls setModified(false).
	 */
	@Override
	public void updateContainer() {
		if(null == propertyNode)
			return; // nothing to do
		setModified(false);
	} // updateContainer method

	/**
	 * Saves any changes to the properties.
	 * The default implementation simply calls
	 * <code>super.saveProperties()</code>.
	 */
	@Override
	public void saveProperties() {
		// save component values in propertyNode
		if(null == propertyNode)
			return; // nothing to do
		super.saveProperties();
	} // saveProperties method

	//-----------------------------------------------------------------
	// Following methods provide for users to change
	// panel components
	//-----------------------------------------------------------------
	/**
	 * Updates the moiety chooser buttons based on the moieties
	 * of the current study.
	 */
	protected void updateMoietyChooser() {
		if(null == study)
			return; // nothing to do
		// get moiety and study contexts
		DataServer moietyDS = study.getMoietys(); // all moieties
		// organize list of moiety that are not segments
		// or chains
		ArrayList<Moiety> moietyList = new ArrayList<Moiety>(100);
		Iterator iter = moietyDS.iterator();
		while(iter.hasNext()) {
			Moiety test = (Moiety)iter.next();
			// This is an exact class comparison, so every subclass of Moiety is left out. An
			// instanceof test would let subclasses into the list.
			if(test.getClass() == Moiety.class)
				moietyList.add(test);
		} // for all moietys
		// do it this way to preserve order
		moieties = moietyList.toArray(new Moiety[moietyList.size()]);
		// ensure buttons exist
		// ensure number of moieties equals number of moietyChooser sub-components
		if(null == moietyChooser
		|| moietyChooser.length!=moieties.length) {
			// start a new list of moiety choosers
			if(null!=moietyChooser) {
				// Discarded buttons are taken out of the button group and lose this listener, so
				// they can no longer affect the shared selection or fire itemStateChanged.
				for (int i = 0; i < moietyChooser.length; i++) {
					chooserButtonGroup.remove(moietyChooser[i]);
					moietyChooser[i].removeItemListener(this);
				} // for all moieties
			} // old moiety choosers exist
			moietyChooser = new JRadioButton[moieties.length];
			// set up objects and listener for all moietys
			for (int i = 0; i < moieties.length; i++) {
				moietyChooser[i] = new JRadioButton();
				moietyChooser[i].addItemListener(this);
				chooserButtonGroup.add(moietyChooser[i]); // one per group
			} // for all moieties
			// panel objects need to be rebuilt
			rebuildPanel = true;
		} // no components exist or not right size
		// moiety list matches the component list
		// set text for all the moietys
		for (int i = 0; i<moietyChooser.length; i++) {
			// The text is the moiety id. getMoietyChooserIndx accepts a button only when its text
			// starts with a digit.
			moietyChooser[i].setText(String.valueOf(moieties[i].getId()));
		} // for all components
		// if there are too many moiety for a single row
		// then place the moiety into a popup menu.
		if(moietyChooser.length<=maxMoietyNoGroup) {
			// The panel holds the group buttons, so going back to direct choosers requires a
			// rebuild.
			if(null!=moietyGroup)
				rebuildPanel = true; // following will destroy group
			moietyGroup = null;
			moietyGroupListener = null;
			moietyGroupPopup = null;
		} else {
			// first calculate how many group buttons will be needed
			// put at most moietyPerGroup buttons in a popup. So, the
			// size is (moietyChooser.length+moietyPerGroup-1)/moietyPerGroup
			int groupSize = (moietyChooser.length+moietyPerGroup-1)/moietyPerGroup;
			// The arrays are reallocated whenever their length differs from groupSize, so no
			// group button is left over from a larger count.
			if(null == moietyGroup || moietyGroup.length!=groupSize) {
				// create new buttons
				moietyGroup = new JButton[groupSize];
				moietyGroupListener = new PopupListener[groupSize];
				moietyGroupPopup = new JPopupMenu[groupSize];
				for (int i = 0; i < moietyGroup.length; i++) {
					moietyGroup[i] = new JButton();
					moietyGroupPopup[i] = new JPopupMenu();
					moietyGroupListener[i] = new PopupListener(moietyGroupPopup[i]); // one listener per button
					moietyGroup[i].addMouseListener(moietyGroupListener[i]);
				} // for all moiety group buttons
			} // need to create group buttons & popups
			// have group buttons
			// for all moiety choosers,
			// place the chooser in its corresponding popup menu.
			// Indicate the range of moiety.
			int grp = 0;
			// Index 0 exists here because this branch runs only when there are more than
			// maxMoietyNoGroup choosers.
			JRadioButton first = moietyChooser[0];
			moietyGroup[0].removeAll();
			moietyGroupPopup[0].removeAll();
			// place the first moieties in the first moiety group
			for (int i = 0; i < moietyChooser.length; i++) {
				// Adding a component to a popup takes it out of its previous parent container.
				// This moves each chooser out of any earlier popup or row.
				moietyGroupPopup[grp].add(moietyChooser[i]);
				// A group closes after every moietyPerGroup-th chooser, that is at i = 9, 19, 29
				// when the size is 10.
				if(0==(i+1)%moietyPerGroup) {
					// have complete group, finish up
					moietyGroup[grp].setText(
						"<html>"
						+first.getText()
						+"<br>"
						+moietyChooser[i].getText()
						+"</html>"
					);
					// move to next group
					grp++;
					// After the last full group, grp can equal the array length, so the next slot
					// is cleared only when it exists.
					if(grp<moietyGroup.length) {
						moietyGroup[grp].removeAll();
						moietyGroupPopup[grp].removeAll();
					}
					// first is null only when the final group was exactly full, which means no
					// partial group label is left to write.
					if((i+1)<moietyChooser.length) {
						first = moietyChooser[i+1];
					} else
						first = null;
				} // full group
			} // for all moiety choosers
			// finish up - modify last group text
			if(null!=first) {
				// have group label to finish
				JRadioButton last = moietyChooser[moietyChooser.length-1];
				// The last partial group is labelled with its first and last chooser text, for
				// example five choosers in group 10 for 105 moieties.
				moietyGroup[grp].setText(
					"<html>"
					+first.getText()
					+"<br>"
					+last.getText()
					+"</html>"
				);
			}
		} // moiety need to go into groups
	} // updateMoietyChooser method

	/**
	 * Updates the residue chooser buttons based on the residues
	 * of the current segment.
	 */
	protected void updateResidueChooser() {
		if(null == segment
		|| null == study)
			return; // nothing to do
		// organize list of residues within segment
		// in the order found
		// ensure buttons exist
		// ensure number of residues equals number of ResidueChooser sub-components
		if(null == residueChooser
		|| null == residues
		|| residues.length!=segment.size()
		|| residueChooser.length!=segment.size()) {
			// start a new list of residue choosers
			if(null!=residueChooser) {
				for (int i = 0; i < residueChooser.length; i++) {
					chooserButtonGroup.remove(residueChooser[i]);
					residueChooser[i].removeItemListener(this);
				} // for all residues
			} // old residue choosers exist
			// residues is filled from the segment iterator below in iteration order. Chooser i
			// always shows residues[i].
			residues = new Residue[segment.size()];
			residueChooser = new JRadioButton[segment.size()];
			// set up objects and listener for all residues
			for (int i = 0; i < residueChooser.length; i++) {
				residues[i] = null;
				residueChooser[i] = new JRadioButton();
				residueChooser[i].addItemListener(this);
				chooserButtonGroup.add(residueChooser[i]);
			} // for all residues
			// panel objects need to be rebuilt
			rebuildPanel = true;
		} // no components exist or not right size
		// Residue list matches the component list
		// set text for all the residues
		int indx = 0;
		Iterator iter = segment.iterator();
		while (iter.hasNext()) {
			residues[indx] = (Residue)iter.next();
			// Each residue needs its monomer from the study for the letter code. This is why the
			// method returns early without a study.
			Monomer monomer = study.getMonomer(residues[indx]);
			// The format is the monomer char code followed directly by the residue id; width 1
			// adds no padding. getResidueChooserIndx relies on this text starting with a letter.
			residueChooser[indx].setText(
				String.format(
					"%1s%1d",
					monomer.getCharCode(),
					residues[indx].getResID()
				)
			);
			indx++;
		} // for all residues
		// if there are too many residue for a single row
		// then place the residue into a popup menu.
		if(residueChooser.length<=maxResidueNoGroup) {
			if(null!=residueGroup)
				rebuildPanel = true; // following will destroy group
			residueGroup = null;
			residueGroupListener = null;
			residueGroupPopup = null;
		} else {
			// first calculate how many group buttons will be needed
			// put at most residuePerGroup buttons in a popup. So, the
			// size is (residueChooser.length+residuePerGroup-1)/residuePerGroup
			int groupSize = (residueChooser.length+residuePerGroup-1)/residuePerGroup;
			if(null == residueGroup || residueGroup.length!=groupSize) {
				// create new buttons
				residueGroup = new JButton[groupSize];
				residueGroupListener = new PopupListener[groupSize];
				residueGroupPopup = new JPopupMenu[groupSize];
				for (int i = 0; i < residueGroup.length; i++) {
					residueGroup[i] = new JButton();
					residueGroupPopup[i] = new JPopupMenu();
					residueGroupListener[i] = new PopupListener(residueGroupPopup[i]); // one listener per button
					residueGroup[i].addMouseListener(residueGroupListener[i]);
				} // for all residue group buttons
			} // need to create group buttons & popups
			// have group buttons
			// for all residue choosers,
			// place the chooser in its corresponding popup menu.
			// Indicate the range of residue.
			int grp = 0;
			// Index 0 exists because this branch runs only when there are more than
			// maxResidueNoGroup choosers.
			JRadioButton first = residueChooser[0];
			residueGroup[0].removeAll();
			residueGroupPopup[0].removeAll();
			// place the first residues in the first residue group
			for (int i = 0; i < residueChooser.length; i++) {
				residueGroupPopup[grp].add(residueChooser[i]);
				// A group closes after every residuePerGroup-th residue. The group button text is
				// two lines: the first residue and the last residue of the group.
				if(0==(i+1)%residuePerGroup) {
					// have complete group, finish up
					residueGroup[grp].setText(
						"<html>"
						+first.getText()
						+"<br>"
						+residueChooser[i].getText()
						+"</html>"
					);
					// move to next group
					grp++;
					// This guards the move past the final full group, where grp may equal the
					// array length.
					if(grp<residueGroup.length) {
						residueGroup[grp].removeAll();
						residueGroupPopup[grp].removeAll();
					}
					if((i+1)<residueChooser.length) {
						first = residueChooser[i+1];
					} else
						first = null;
				} // full group
			} // for all residue choosers
			// finish up - modify last group text
			if(null!=first) {
				// have group label to finish
				JRadioButton last = residueChooser[residueChooser.length-1];
				residueGroup[grp].setText(
					"<html>"
					+first.getText()
					+"<br>"
					+last.getText()
					+"</html>"
				);
			}
		} // residue need to go into groups
	} // updateResidueChooser method
	
	/**
	 * Updates the change moiety label based on the current setup.
	 */
	protected void updateChangeLabel() {
		// if there is no study
		if(null == study)
			return; // nothing to do
		StringBuilder sBuff = new StringBuilder();
		// build up original moiety description
		if(null == origin)
			sBuff.append("Selected  ");
		else {
			sBuff.append("Change ");
			if(origin instanceof Residue) {
				Residue res = (Residue)origin;
				Monomer monomer = study.getMonomer(res);
				sBuff.append(
					String.format(
						"Residue %1s%1d (%1d)  to  ",
						monomer.getCharCode(),
						res.getResID(),
						res.getId()
					)
				);					
			} else {
				sBuff.append(
					String.format(
						"Moiety *** (%1d)  to  ",
						origin.getId()
					)
				);					
			}
		}
		// build up selected moiety description
		if(null == selected)
			sBuff.append("Moiety Not-Set");
		else if(this.newMoietyChooser.isSelected()
		     && this.newMoiety == selected) {
			sBuff.append(
				String.format(
					"New Moiety *** (%1d)",
					newMoiety.getId()
				)
			);					
		} else if(selected instanceof Residue) {
			Residue res = (Residue)selected;
			Monomer monomer = study.getMonomer(res);
			sBuff.append(
				String.format(
					"Residue %1s%1d (%1d)",
					monomer.getCharCode(),
					res.getResID(),
					res.getId()
				)
			);					
		} else
			sBuff.append(
				String.format(
					"Moiety *** (%1d)",
					selected.getId()
				)
			);					
		changeLabel.setText(sBuff.toString());
	} // updateChangeLabel method
	
	/**
	 * Assigns the moiety to replace.
	 * @param value The moiety to replace (may be null).
	 */
	public void setOrigin(Moiety value) {
		origin = value;
		updateChangeLabel();
		// A rebuild may be pending from an earlier setter that changed the chooser lists.
		if(rebuildPanel)
			buildPanel(); // re-create panel
	} // setOrigin method
	
	/**
	 * Returns the moiety to replace (may be null).
	 */
	public Moiety getOrigin() { return origin; }
	
	/**
	 * Assigns the moiety to use to replace the origin.
	 * @param value The moiety used as a replacement.
	 * Use null to specify the absense of a replacement moiety.
	 */
	public void setSelected(Moiety value) {
		selected = value;
		updateChangeLabel();
		if(rebuildPanel)
			buildPanel(); // re-create panel
	} // setSelected method

	/**
	 * Returns the moiety to replace the origin (may be null).
	 * The selected moiety may be the new moiety.
	 */
	public Moiety getSelected() { return selected; }
	
	/**
	 * Returns true if the moiety is to be replaced with a new moiety.
	 */
	public boolean isNewMoiety() {
		if(null==newMoietyChooser)
			return false;
		// This is true only while the new-moiety button is on and the selection is that very
		// object.
		return (this.newMoietyChooser.isSelected()
		     && null != selected
		     && this.newMoiety == selected);
	} // isNewMoiety method
	
	/**
	 * Returns the newMoiety, in case it is needed.
	 */
	public Moiety getNewMoiety() { return newMoiety; }
	
	/**
	 * Assigns the study from which to choose the moiety replacement.
	 * @param value The study from which to choose moiety replacements.
	 */
	public void setStudy(Study value) {
		study = value;
		// The new moiety is created only once, on the first study. Later studies reuse the same
		// object and id, so the newMoiety == selected tests stay valid.
		if(null == newMoiety) {
			// create the new moiety with a unique id
			newMoiety = new Moiety();
			long uniqueID = newMoiety.getUniqueID();
			newMoiety.setId(uniqueID);
		}
		// The label and both chooser lists are refreshed before a single rebuild. Either update
		// method may set rebuildPanel.
		updateChangeLabel();
		updateResidueChooser();
		updateMoietyChooser();
		if(rebuildPanel)
			buildPanel(); // re-create panel
	} // setStudy method

	/**
	 * Returns the study from which to choose the moiety replacement.
	 */
	public Study getStudy() { return study; }
	
	/**
	 * Assigns the segment from which to choose moiety replacements.
	 * @param value The segment from which to choose the replacement.
	 */
	public void setSegment(Segment value) {
		segment = value;
		// Only the residue choosers depend on the segment. Nothing appears until a study is also
		// set, because updateResidueChooser returns without one.
		updateResidueChooser();
		if(rebuildPanel)
			buildPanel(); // re-create panel
	} // setSegment method

	/**
	 * Returns the segment from which to choose moiety replacements.
	 */
	public Segment getSegment() { return segment; }
	
	/**
	 * Return the index to the corresponding residue chooser
	 * @param source The button to look up.
	 * @return the index of the residue chooser, or -1 if not found.
	 */
	protected int getResidueChooserIndx(AbstractButton source) {
		if(null == residueChooser)
			return -1; // missing panel components
		// The text test filters cheaply before the identity scan. Null or empty text skips the
		// test and goes straight to the scan.
		String text = source.getText();
		// residue chooser text always starts with letter
		if(null!= text
		&& text.length()>0
		&& !Character.isLetter(text.charAt(0)))
			return -1; // not residue chooser
		for (int i = 0; i < residueChooser.length; i++) {
			if(source == residueChooser[i])
				return i;
		}
		return -1; // not found		
	} // getResidueChooserIndx method
	
	/**
	 * Return the index to the corresponding moiety chooser
	 * @param source The button to look up.
	 * @return the index of the moiety chooser, or -1 if not found.
	 */
	protected int getMoietyChooserIndx(AbstractButton source) {
		if(null == moietyChooser)
			return -1; // missing panel components
		// A moiety chooser's text is its numeric id, so a leading non-digit rules the button out.
		String text = source.getText();
		// moiety chooser text always starts with digit
		if(null!= text
		&& text.length()>0
		&& !Character.isDigit(text.charAt(0)))
			return -1; // not moiety chooser
		for (int i = 0; i < moietyChooser.length; i++) {
			if(source == moietyChooser[i])
				return i;
		}
		return -1; // not found		
	} // getMoietyChooserIndx method
	
	/**
	 * Handles changes to the selections in the panel.
	 * Whenever a chooser is selected, that selection is stored
	 * as the selected moiety and the change label is updated.
	 * Events from useResidue and useMoiety are ignored; those
	 * buttons are only set through the chooser selections.
	 * @param itemEvent The event to handle.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		if(listenerMuted
		|| null == itemEvent )
			return;
		Object source = itemEvent.getSource();
		if(null == source)
			return; // no source
		// A source that is not an AbstractButton is cast below anyway, so only buttons may
		// register this listener. The two check boxes return early because only the chooser
		// selections set them.
		if(source instanceof AbstractButton) {
			// either the useResidue, useMoiety, residueChooser, or moietyChooser
			if(source == useResidue
			|| source == useMoiety)
				return; // set through selection only
		}
		// chooser items
		AbstractButton button = (AbstractButton)source;
		// Item events arrive for deselection as well. The button group deselects the previous
		// chooser whenever a new one is picked, so ignoring those events keeps them from
		// overwriting the new selection.
		if(!button.isSelected())
			return; // only interested in selected items
		// The button group has already deselected any residue or moiety chooser, so only the check
		// boxes need clearing here.
		if(source == newMoietyChooser) {
			// select new moiety and unselected existing residue or moiety choosers			
			useResidue.setSelected(false);
			useMoiety.setSelected(false);
			selected = newMoiety;
		} else {
			// residue or moiety choosers
			int indx = getResidueChooserIndx(button);
			// The residue lookup runs first. The leading-letter test in getResidueChooserIndx
			// rejects moiety buttons, whose text starts with a digit, so each button matches at
			// most one list.
			if(-1 != indx) {
				// residue chooser
				useResidue.setSelected(true);
				useMoiety.setSelected(false);
				selected = residues[indx];
				// make sure to hide menu
				if(null!= residueGroupPopup) {
					for (int i = 0; i < residueGroupPopup.length; i++) {
						residueGroupPopup[i].setVisible(false);
					}
				}
			} else {
				indx = getMoietyChooserIndx(button);
				// A button that matches neither list leaves selected unchanged, although the label
				// is still refreshed.
				if(-1 != indx) {
					// moiety chooser
					useResidue.setSelected(false);
					useMoiety.setSelected(true);
					selected = moieties[indx];
					// make sure to hide menu
					if(null!= moietyGroupPopup) {
						for (int i = 0; i < moietyGroupPopup.length; i++) {
							moietyGroupPopup[i].setVisible(false);
						}
					}
				}
			}
		}
		// display the change origin->selection
		updateChangeLabel();
		// selection change may have modified display
		if(rebuildPanel)
			buildPanel(); // re-create panel
	} // itemStateChanged method
	//-----------------------------------------------------------------
	//  Data Modification Classes
	//-----------------------------------------------------------------
	/**
	 * Class for handling mouse events for the popup menus that group
	 * together chooser buttons.
	 * The class only shows the popup; the buttons responsible for
	 * choosing the moiety are handled elsewhere.
	 */
	protected class PopupListener extends MouseAdapter {
		protected JPopupMenu popup = null;
		/**
		 * Creates the PopupListener.
		 * @param value The popup menu to show. 
		 */
		public PopupListener(JPopupMenu value) { popup = value; }
		   
		/**
		 * Handles a mouse press by showing the popup menu.
		 * @param e The event to handle.
		 */
		@Override
		public void mousePressed(MouseEvent e) { showPopup(e); }
		    
		/**
		 * Handles a mouse release; the popup is only shown on a press.
		 * @param e The event to handle.
		 */
		@Override
		public void mouseReleased(MouseEvent e) { showPopup(e); }
		    
		/**
		 * Shows the popup menu if non-null and the mouse event is
		 * a press of button 1 or button 3.
		 * @param e The mouse event to handle.
		 */
		private void showPopup(MouseEvent e) {
			// Release events reach this method too but never show the menu. Only a press of button
			// 1 or button 3 does.
			int id = e.getID();
			int button = e.getButton();
			if(null != popup
			&& MouseEvent.MOUSE_PRESSED == id
			&& (MouseEvent.BUTTON1 == button
			    || MouseEvent.BUTTON3 == button))
				popup.show(e.getComponent(), e.getX(), e.getY());
		} // showPopup method
	} // PopupListener class
} // ChangeMoietyPanel class
