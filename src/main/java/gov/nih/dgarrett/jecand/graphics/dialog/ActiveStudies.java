package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowXippPanel;
import gov.nih.dgarrett.jecand.graphics.event.PropertyPanelPathListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Table of the studies under the "Shown" node, with one row per study giving its name button,
 * start time and file name. When the XippPanel is visible it takes row 0 and the studies follow
 * it.
 */
public class ActiveStudies extends PropertyPanel{

	/** When rebuildPanel is true, on the next update, 
	 * the the scroll pane will be rebuilt 
	 */
	protected boolean rebuildPanel = true;

	/** shownNode holds all of the studies that are currently
	 * being shown. */
	protected NamedNode shownNode = null;

	/** studyNameLabel labels the study name column. The default 
	 * value is "Study".  */
	protected JLabel studyNameLabel = new JLabel("Study");
	
	/** startedLabel labels the started column. The default 
	 * value is "Started".  */
	protected JLabel startedLabel = new JLabel("Started");
	
	/** fileNameLabel labels the file name column. The default 
	 * value is "File".  */
	protected JLabel fileNameLabel = new JLabel("File");
	
	/** showActiveStudy causes one active study to be 
	 * made visible and on top.  This action is performed by 
	 * all the items in the study name column. */
	protected Action showActiveStudy = new ShowActiveStudy();
	
	/** showXippPanel is the action of the XippPanel row, 
	 * which shows the XippPanel. */
	protected Action showXippPanel = new ShowXippPanel();
	
	
	/** showStudyButtons holds the JButtons of the study 
	* name column. The size of 
	* the array changes with the number of studies */
	protected JButton[] showStudyButtons = null;

	/** shownStudyNodes holds references to the 
	 * studies that are being show. */
	protected NamedNode[] shownStudyNodes = null;

	/** startedList holds the formatted start time of each 
	 * study being shown. */
	protected JLabel[] startedList = null;
	
	/** fileNameList holds the file name for each study being shown. */
	protected JLabel[] fileNameList = null;
	
	/** The box that holds the JLabels that define 
	 * the table's columns. The rows are in the scrollView. */
	protected Box propComponents = null;
	
	/** scrollView is used to provide a scroll pane for the table. */
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = new JScrollPane(scrollView);
	
	// Constructors
	public ActiveStudies() {
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}

	public ActiveStudies(int axis) {
		this(axis,(NamedNode)null);
	}

	public ActiveStudies(NamedNode propertyNode) { 
		this(BoxLayout.Y_AXIS,propertyNode); 
	}

	/**
	 * initShownNode must run before updateContainer. With no master model, shownNode stays null
	 * and the import does nothing.
	 */
	public ActiveStudies(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);

		initShownNode();
			
		boxSize = new Dimension(750,16);
		rebuildPanel = true;
		updateContainer();
	}

	/**
	 * Tries to find shownNode first. Returns true only when the per-row arrays are all as long as
	 * shownStudyNodes, so building rows by index stays in bounds.
	 */
	public boolean componentsExists() {
		if( null == shownNode ) initShownNode();
		
		if( null != shownNode && 
			null != shownStudyNodes &&
			null != showStudyButtons &&
			null != startedList &&
			shownStudyNodes.length == showStudyButtons.length &&
			shownStudyNodes.length == fileNameList.length &&
			shownStudyNodes.length == startedList.length ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Finds or creates "Studies" under the active node and then "Shown" under it. It then listens
	 * on the "Shown" path so tree changes reach this panel. Does nothing while masterModel is
	 * null.
	 */
	protected void initShownNode() {
		
		if( null == masterModel ) return;
		
		NamedNode activeNode = masterModel.getActiveNode();
		
		NamedNode studiesNode = activeNode.getChildWithName("Studies");
		if( null == studiesNode ) {
			studiesNode = activeNode.createNamedNode(
											masterModel, "Studies", 
											activeNode.getParentNodeClass() );
		}
		shownNode = studiesNode.getChildWithName("Shown");
		if( null == shownNode ) {
			shownNode = studiesNode.createNamedNode(
					masterModel, "Shown", 
					activeNode.getParentNodeClass() );
		}
		setTreeModelListener(new PropertyPanelPathListener());
		treeModelListener.setTreePath(shownNode.getTreePath());
		masterModel.addTreeModelListener(treeModelListener);

	}
		
	/**
	 * Builds the header row using the same column widths and struts as the table rows so the
	 * columns line up.
	 */
	protected void addHeaderComponents(
			JComponent container,
			Dimension studyNameSize,
			Dimension startedSize,
			Dimension fileNameSize ) {
		
		if( ! componentsExists() ) return;
		
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
	
		studyNameLabel.setMinimumSize(studyNameSize);
		studyNameLabel.setMaximumSize(studyNameSize);
		studyNameLabel.setPreferredSize(studyNameSize);
		studyNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(studyNameLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		startedLabel.setMinimumSize(startedSize);
		startedLabel.setMaximumSize(startedSize);
		startedLabel.setPreferredSize(startedSize);
		startedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(startedLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		fileNameLabel.setMinimumSize(fileNameSize);
		fileNameLabel.setMaximumSize(fileNameSize);
		fileNameLabel.setPreferredSize(fileNameSize);
		fileNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(fileNameLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		container.add(aBox);
		container.add(Box.createVerticalStrut(6));	
	}

	/**
	 * rowID must be a valid index into showStudyButtons, startedList and fileNameList.
	 */
	protected void addTableComponents(
			JComponent container,
			Box rowBox, 
			int rowID, 
			Dimension studyNameSize,
			Dimension startedSize,
			Dimension fileNameSize) {
		
		showStudyButtons[rowID].setMinimumSize(studyNameSize);
		showStudyButtons[rowID].setMaximumSize(studyNameSize);
		showStudyButtons[rowID].setPreferredSize(studyNameSize);
		rowBox.add(showStudyButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		startedList[rowID].setMinimumSize(startedSize);
		startedList[rowID].setMaximumSize(startedSize);
		startedList[rowID].setPreferredSize(startedSize);
		rowBox.add(startedList[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		fileNameList[rowID].setMinimumSize(fileNameSize);
		fileNameList[rowID].setMaximumSize(fileNameSize);
		fileNameList[rowID].setPreferredSize(fileNameSize);
		rowBox.add(fileNameList[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		container.add(rowBox);
		container.add(Box.createVerticalStrut(4));
	}
	
	@Override
	protected void addPropertyComponents(){
		
		if( ! componentsExists() ) return;
		
		// Column widths are 200 + 140 + 400 = 740. With three horizontalOffset struts this fills
		// the 750-wide boxSize.
		Dimension studyNameSize = new Dimension(200, labelSize.height);
		Dimension startedSize = new Dimension(140, labelSize.height);
		Dimension fileNameSize = new Dimension(400, labelSize.height);
		
		// The header and scroll pane are added to this panel only on the first build. Later builds
		// only replace the rows.
		if( null == propComponents ) {
			propComponents = Box.createVerticalBox();
			
			initPropertyComponents(studyNameSize, startedSize, fileNameSize);
		}
		
		// Remove all the table rows in order to rebuild them. 
		scrollView.removeAll();

		// Rows follow the array order, so row i shows entry i of shownStudyNodes.
		for(int i=0; i<showStudyButtons.length; i++) {
					
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			addTableComponents(
					scrollView, aBox, i,
					studyNameSize, startedSize, fileNameSize);
		}	
		
		// Cleared so that later imports update text in place until a row count changes.
		rebuildPanel = false;

	}
	
	protected void initPropertyComponents(
			Dimension studyNameSize,
			Dimension startedSize,
			Dimension fileNameSize) {
		
		// Modify the header columns so they have the correct size.
		addHeaderComponents(
				propComponents, 
				studyNameSize,
				startedSize,
				fileNameSize);
		
		propComponents.add(scrollPane);
				
		propComponents.add(Box.createVerticalStrut(6));

		add(propComponents);
	}
	
	@Override
	public void buildPanel() {
		addPropertyComponents();
	}
	
	@Override
	public void updateContainer() {
		// Clears the modified flag after refreshing from the tree.
		importShownStudyNodes();
		revalidate();
		repaint();
		setModified(false);
	}

	/**
	 * Each array is reallocated only when its length differs from studyCount. New buttons and
	 * labels start blank, and any reallocation forces a rebuild.
	 */
	protected void checkCreateComponents(int studyCount) {
		if( null == showStudyButtons || 
			showStudyButtons.length != studyCount ) {
			
			showStudyButtons = new JButton[studyCount];
			for(int i=0; i<studyCount; i++) {
				showStudyButtons[i] = new JButton();
			}
			rebuildPanel = true;
		}
		if( null == startedList ||
			startedList.length != studyCount ) {
			
			startedList = new JLabel[studyCount];
			for(int i=0; i<studyCount; i++) {
				startedList[i] = new JLabel();
			}
			rebuildPanel = true;
		}
		if( null == fileNameList ||
			fileNameList.length != studyCount ) {
			
			fileNameList = new JLabel[studyCount];
			for(int i=0; i<studyCount; i++) {
				fileNameList[i] = new JLabel();
			}
			rebuildPanel = true;
		}
	}
	
	/**
	 * When the XippPanel is visible, row 0 is reserved and row i reads child i-1. For example, 2
	 * shown studies plus the XippPanel give 3 rows, and rows 1 and 2 read children 0 and 1.
	 */
	protected synchronized void importShownStudyNodes() {
		
		if( null == shownNode ) return;
		
		int studyStart = 0;
		int shownOffset = 0;
	
		int studyCount = shownNode.getChildCount();
		XippPanel xippPanel = Main.getXippPanel();
		if( null != xippPanel && xippPanel.isVisible() ) {
			studyCount++;
			studyStart = 1;
			shownOffset = -1;
		}
		else xippPanel = null;
		
		checkCreateComponents(studyCount);
		
		if( null == shownStudyNodes ||
			studyCount != shownStudyNodes.length ) {
			shownStudyNodes = new NamedNode[studyCount];
			rebuildPanel = true;
		}
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = 
				new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		
		if( null != xippPanel ) {
			showStudyButtons[0].setAction(showXippPanel);
			showStudyButtons[0].setText("XippPanel");
			long startTime = xippPanel.getCreatedAt();
			startedList[0].setText(dateFormat.format(startTime));
			fileNameList[0].setText(xippPanel.getPath().getPath());
			// The XippPanel row has no study node, so entry 0 may be null.
			shownStudyNodes[0] = null;
		}
		
		for(int i=studyStart; i<studyCount; i++) {
			
			shownStudyNodes[i] = (NamedNode)shownNode.getChildAt(i+shownOffset);
			
			String studyFileName = shownStudyNodes[i].getName();
			Object obj = shownStudyNodes[i].getProperty("name");
			String studyName;
			// A missing or non-String "name" property shows as "Unknown".
			if( null != obj && obj instanceof String ) {
				studyName = (String)obj;
			}
			else studyName = "Unknown";
			
			showStudyButtons[i].setAction(showActiveStudy);
			// The node name is the action command. ShowActiveStudy uses it to look up the child
			// again.
			showStudyButtons[i].setActionCommand(studyFileName);
			showStudyButtons[i].setText(studyName);
			
			obj = shownStudyNodes[i].getProperty("startTime");
			long startTime;
			if( null != obj && obj instanceof Number ) {
				startTime = ((Number)obj).longValue();
			}
			else {
				// Without a numeric "startTime", the current time is shown, and it changes on
				// every refresh.
				startTime = System.currentTimeMillis();
			}
			startedList[i].setText(dateFormat.format(startTime));
			
			fileNameList[i].setText(studyFileName);
		}
		
		// Rows are rebuilt only when the row count changed.
		if( rebuildPanel ) buildPanel();
	}

	public void setStudyNameLabelText(String value) { studyNameLabel.setText(value); }
	public String getStudyNameLabelText() { return studyNameLabel.getText(); }
	
	public void setStartedLabelText(String value) { startedLabel.setText(value); }
	public String getStartedLabelText() { return startedLabel.getText(); }
	
	public void setFileNameLabelText(String value) { fileNameLabel.setText(value); }
	public String getFileNameLabelText() { return fileNameLabel.getText(); }
	
	@Override
	public void setMasterModel(MasterModel value) {
		if( null != masterModel && null != treeModelListener )
			masterModel.removeTreeModelListener(treeModelListener);
		super.setMasterModel(value);
		shownNode = null;
		initShownNode();
		importShownStudyNodes();
	}
	
	/**
	 * Brings every window registered for one shown study to the front.
	 */
	protected class ShowActiveStudy extends AbstractAction{
		
		public ShowActiveStudy(){}
		
		/**
		 * Constructs a ShowActiveStudy action as defined by the
		 * {@link AbstractAction} constructor. Any JComponent using this
		 * action will display the specified text.
		 * @param name to set for this Action; used by
		 *                    JComponents to display as text
		*/
		public ShowActiveStudy(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			
			// Ignores the click if there is no event or no "Shown" node.
			if( null == actionEvent ||
				null == shownNode ) {
				return;
			}
			
			String studyFileName = actionEvent.getActionCommand();
			NamedNode shownStudyNode = shownNode.getChildWithName(studyFileName);
			// The study may have been removed since the row was built. In that case nothing
			// happens.
			if( null == shownStudyNode ) return;
			
			HashMap<String, Window> windows = 
				EntityViaPy.getWindowsMap(shownStudyNode);
			Set<String> keys = windows.keySet();
			for( String frameName: keys ) {
				Window aWindow = windows.get(frameName);
				AGuiBox.visibleOnTop(aWindow);
			}
		}
		
	}
	
}
