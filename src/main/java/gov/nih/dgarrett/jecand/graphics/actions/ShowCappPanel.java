/*
 * Configures, runs and reloads an automatic peak pick done by an external CAPP script for one NMR
 * experiment. actionPerformed finds the experiment's "Peak-Pick" node and its "auto" child. When
 * that child is missing, it creates one and seeds it with initAutoNode from the reference, contour
 * and image settings. The user edits the child's properties in a modal dialog. On OK the action
 * writes a script from the node's template, starts it through Execute, and schedules a
 * ResultsTimerTask that polls the process node every three seconds. On completion, and if the user
 * agrees, the task replaces the peak server's in-memory peaks with the results, assigns or labels
 * them through updateAssignPeaks, and installs a new auto-saver. projectName and refParams must be
 * set through the setters before the action fires; without a peak server the results are never
 * loaded.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.contour.ContourParams;
import gov.nih.dgarrett.jecand.data.AutoFixedSaver;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IAutoSaver;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.dialog.CappPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.Tokens;
import gov.nih.dgarrett.jecand.io.DataTapFile;
import gov.nih.dgarrett.jecand.io.TextFiles;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaMap;
import gov.nih.dgarrett.jecand.matrix.ExtremaMemoryTap;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.Execute;
import gov.nih.dgarrett.jecand.utility.FifoStringList;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.ShiftPeakListener;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.SiadNameFormat;
import gov.nih.dgarrett.nmr.assignment.actions.AssignPeakPick;
import gov.nih.dgarrett.nmr.assignment.actions.FixCACBInShiftTable;
import gov.nih.dgarrett.nmr.assignment.actions.FixCOInShiftTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPickSelect;
import gov.nih.dgarrett.nmr.peak.PippASGPeakFile;
import gov.nih.dgarrett.nmr.peak.PippPCKPeakFile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Swing action whose fields are configured through the setters and then shared by actionPerformed,
 * initAutoNode and the inner ResultsTimerTask.
 */
public class ShowCappPanel extends AbstractAction implements Action{
	/**
	 * Used to find the experiment node, as the key for the shift table's update action, and as the
	 * project name of the results files.
	 */
	protected String projectName = null;
	protected CappPanel dialogPanel = null;
	protected ImagePane imagePane = null;
	protected ContourParams contourParams = null;
	protected RefParams refParams = null;
	protected DataServer peakServer = null;
	protected SiadNameFormat assignFormat = null;
	protected AssignPeakPick assignPeakPick = null;
	protected ShiftTable shiftTable = null;
	/**
	 * Stays true from the moment the dialog opens until the user presses OK, so isDialogCancelled
	 * reports the outcome of the last run.
	 */
	protected boolean dialogCancelled = true;
	
	public ShowCappPanel() {
		super("CappPanel");
	}
	public ShowCappPanel(String name) {
		super(name);
	}
	public void actionPerformed(ActionEvent actionEvent  ) {
	    Object source = actionEvent.getSource();
	    MasterModel masterModel = Main.getMasterModel();
	    NamedNode startNode = ObjectCache.getStartNode();
	    // Each early return leaves the tree, the peak server and the auto-saver untouched;
	    // refParams is required because initAutoNode and the timer task both depend on it.
	    if ( null == masterModel || null == startNode || null == projectName || null == refParams) return;
        NamedNode expNode = masterModel.getExpNode( projectName, startNode );
        if (null == expNode) return;
	    NamedNode peakPickNode = expNode.getChildWithName( "Peak-Pick" );
	    if (null == peakPickNode) return;
	    String peakFileName = getPeakFileName(); // null unless the peak server saves to a file
	    boolean isNewAutoNode = false;
	    NamedNode autoNode = peakPickNode.getChildWithName( "auto" );
	    // A new node is only seeded here; it is attached under Peak-Pick after OK, so cancelling
	    // the dialog leaves the tree unchanged.
	    if (null == autoNode) {
	        autoNode = EntityViaPy.createEntityNode( (String) null, "CappAutoNode");
	        initAutoNode( autoNode, expNode, masterModel ); // initially creating a node, get project info
	        isNewAutoNode = true;
	    }
	    dialogPanel = new CappPanel();
	    dialogPanel.setPropertyNode( autoNode );
	    dialogPanel.setMasterModel( masterModel );
	    dialogPanel.setAllowAssignPeaks( null != assignPeakPick );
	    if (null != refParams)
	        dialogPanel.setRefParams( refParams );
	    // When the event source is a Swing component, the dialog is parented to its root pane;
	    // otherwise it opens with no parent.
	    JRootPane rootPane = null;
	    if (null != source && source instanceof JComponent) 
	        rootPane = ((JComponent) source).getRootPane();
	    dialogCancelled = true; //  clear until save is hit
	    int option = JOptionPane.showConfirmDialog(rootPane, 
                dialogPanel, 
                "CAPP Auto Peak-Pick Dialog", 
                JOptionPane.OK_CANCEL_OPTION , 
                JOptionPane.DEFAULT_OPTION);
	    // With OK_CANCEL_OPTION the result is OK, CANCEL or CLOSED, so this branch runs only on
	    // OK.
	    if ((JOptionPane.CANCEL_OPTION != option) && (JOptionPane.CLOSED_OPTION != option)
	            && ( JOptionPane.NO_OPTION != option) ) {
	        dialogCancelled = false;
	        // Called before any auto-node property is read below, so the path, file names,
	        // template and token map come after the save.
	        dialogPanel.saveProperties();
		    // Determine whether the CAPP results file is the current peak file
		    boolean samePeakFile = false;
		    String path = null;
		    String fileName = null;
		    String resultsFileName = null;
		    if (null != peakFileName) {
		        // Only upper-case suffixes are stripped, e.g. "/data/hsqc.ASG" becomes
		        // "/data/hsqc", while "hsqc.asg" is kept whole.
		        if (peakFileName.endsWith( ".ASG" ) || peakFileName.endsWith( ".PCK" ))
		            peakFileName = peakFileName.substring( 0, peakFileName.length() - 4 );
		        path = (String) autoNode.getProperty( "path" );
		        fileName = (String) autoNode.getProperty( "fileName" );
		        if (null != fileName) {
		            if (fileName.endsWith( ".ASG" ) || fileName.endsWith( ".PCK" ))
		                fileName = fileName.substring( 0, fileName.length() - 4 );
	                // If either path or fileName is null, resultsFileName stays null and
	                // samePeakFile ends up false.
	                if (null != path)
	                    resultsFileName = path + File.separator + fileName;
		        }
		        // This is true when the CAPP results path and name match the file the peak server
		        // auto-saves to, both with any ".ASG"/".PCK" suffix removed and compared as absolute,
		        // normalized paths ("././hsqc" names "./hsqc"). In that case CAPP will overwrite the
		        // live peak file.
		        samePeakFile = (null != resultsFileName) && new File( resultsFileName ).getAbsoluteFile().toPath().normalize()
		                .equals( new File( peakFileName ).getAbsoluteFile().toPath().normalize() );
		    }
	        if (isNewAutoNode) {
				// Any "auto" property on Peak-Pick is cleared before the new child, renamed
				// "auto", is appended.
				peakPickNode.clearProperty(masterModel, "auto" );
				autoNode.setName( "auto" );
	            peakPickNode.appendNode(masterModel, autoNode);
	        }
			// When CAPP will overwrite the file the peak server saves to, that server's auto-saver
			// is cancelled before the script starts; the timer task installs a replacement later.
			if (samePeakFile && (null != peakServer)) {
				IAutoSaver autoSaver = peakServer.getAutoSaver();
				if (null != autoSaver)
					autoSaver.cancel();
			}
		    // Placeholders in the stored template are filled from the tokenMap child and the auto
		    // node's own properties to produce the script text.
		    NamedNode tokenMap = autoNode.getChildWithName( "tokenMap" );
		    String templateText = (String) autoNode.getProperty( "templateText" );
		    String runScript = Tokens.replaceVariablesInText(templateText, tokenMap, autoNode);
		    fileName = (String) autoNode.getProperty( "scriptFileName" );
		    // initAutoNode stores "<experiment>_Capp.com"; "capp.com" is used only when that
		    // property is missing or empty.
		    if (null == fileName || fileName.length() == 0)
		        fileName = "capp.com";
			TextFiles.writeNewFile(fileName, runScript);
			// The script file written just above is what the process executes, so the write must
			// happen before the Execute object is created.
			Execute cappExec = Execute.createForFile(fileName);
            cappExec.setName( "CAPP Auto PeakPick" );
            cappExec.setComment(  "PeakPick "+projectName+" Slice(s)" );
            // The process node is what ResultsTimerTask polls for its "state" property.
            NamedNode processNode = cappExec.getMyNode();
            FifoStringList cappOut = new FifoStringList(40);
            cappExec.start( cappOut );
            // The process panel is shown unless the auto node's showProcessPanel property is
            // false; the original event source is passed on to it.
            boolean showPanel = autoNode.getBooleanProperty( "showProcessPanel", true );
            if (showPanel) {
	            ShowProcessPanel showProcessPanel = new ShowProcessPanel(  );
	            showProcessPanel.setTreeNode( processNode );
	            showProcessPanel.setMasterModel( cappExec.getMasterModel() );
	            ActionEvent showProcEvent = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "ShowProcessPanel");
	            showProcessPanel.actionPerformed(showProcEvent);
            }
		    // samePeakFile and shiftTable are captured now, so the task's behavior follows the
		    // settings at launch time.
		    ResultsTimerTask resultsTask = new ResultsTimerTask(processNode, autoNode, peakServer, source, samePeakFile, shiftTable);
	        Timer timer = new Timer();
	        // The task stops itself on "Completed" or "Terminated", or after more than 100 polls
	        // with missing data (about 303 seconds at 3 s each).
	        timer.schedule(resultsTask, 3000, 3000); // start in 3 sec, rerun every 3 sec
		    return;
       }
	}
	/**
	 * Seeds a new auto node with defaults. It returns after setting only projectName, userName and
	 * dimCount when there is no "NMR Data File" child or that child has neither path nor fileName.
	 */
	protected void initAutoNode( NamedNode autoNode, NamedNode expNode, MasterModel masterModel) {
	    if (null == autoNode || null == expNode || null == refParams) return;
	    autoNode.setProperty( masterModel, "projectName", projectName );
	    autoNode.setProperty( masterModel, "userName", System.getProperty( "user.name" ) );
	    int dimCount = refParams.getDimCount();
	    autoNode.setProperty( masterModel, "dimCount", dimCount);
	    NamedNode dataNode = expNode.getChildWithName( "NMR Data File" );
	    if (null == dataNode) return;
	    String path = (String) dataNode.getProperty( "path" );
	    String file = (String) dataNode.getProperty( "fileName" );
	    String expFileName = null;
	    if (null == path && null == file) return;
	    // The experiment file name is the path and the file name joined by the platform separator,
	    // or the bare file name when path is null.
	    if (null != path) 
	        expFileName = path + File.separator + file;
	    else
	        expFileName = file;
	    autoNode.setProperty( masterModel, "expFileName", expFileName );
	    // Worked values: a 3-D experiment named "hnca.ft3" gives true, a name containing "%" gives
	    // false, and any 2-D experiment gives false.
	    if (dimCount > 2 && !expFileName.contains( "%" ))
	        autoNode.setProperty( masterModel, "singleDataFile", Boolean.TRUE);
	    else
	        autoNode.setProperty( masterModel, "singleDataFile", Boolean.FALSE );
	    boolean assignerDefined = false;
	    String[] axisOrder = null;
	    String[] axisNameOnPlane = null;
	    NamedNode assignerNode = expNode.getChildWithName( "Assigner" );
	    if (null != assignerNode) {
	        assignerNode.getProperties( "axisOrder" );
	        // Axis names from the Assigner node are preferred; assignerDefined needs both arrays
	        // to be present.
	        axisOrder = (String[]) assignerNode.getProperties( "axisOrder" );
	        axisNameOnPlane = (String[]) assignerNode.getProperties( "axisOnPlane" );
	        assignerDefined = (null != axisOrder) && (null != axisNameOnPlane);
	    }
	    // Fallback axis names are AxisConstants.longName entries 0 to dimCount-1, in order.
	    if (null == axisOrder) {
	        axisOrder = new String[dimCount];
	        for (int i = 0; i < dimCount; i++)
	            axisOrder[i] = AxisConstants.longName[ i ];
	    }
	    autoNode.setProperty( masterModel, "axisOrder", axisOrder, String.class );
        // The sign filter starts at "All", with both flags 1, and is narrowed below when the
        // contours show only one sign.
        autoNode.setProperty( masterModel, "signFilter", "All" );
        autoNode.setProperty( masterModel, "positiveOnly", 1);
        autoNode.setProperty( masterModel, "negativeOnly", 1 );
	    
	    ImageView imageView = null;
	    if (null != imagePane)
		    imageView = imagePane.getDefaultImageView();
	    // These defaults apply only when no contour parameters are set.
	    double threshold = 800000.0;
	    double multiplier = 1.3;
	    if (null != contourParams) {
	        threshold = contourParams.getMinThreshold();
	        multiplier = contourParams.getLevelSeperator();
	        // Contours with positive levels only give "Positive" with negativeOnly 0; negative
	        // levels only give "Negative" with positiveOnly 0; with both or neither, "All" is
	        // kept.
	        if (0 == contourParams.getMaxNegativeLevel() && 0 != contourParams.getMaxPositiveLevel() ) {
		        autoNode.setProperty( masterModel, "negativeOnly", 0);
		        autoNode.setProperty( masterModel, "signFilter", "Positive" );
	        }
	        if (0 != contourParams.getMaxNegativeLevel() && 0 == contourParams.getMaxPositiveLevel() ) {
		        autoNode.setProperty( masterModel, "positiveOnly", 0);
		        autoNode.setProperty( masterModel, "signFilter", "Negative" );
	        }
	    }
	    autoNode.setProperty( masterModel, "threshold", threshold);
	    autoNode.setProperty( masterModel, "multiplier", multiplier );
	    int[] cntrAxisOnPlane = null;
	    if (null != imageView)
	        cntrAxisOnPlane = imageView.getContourAxis();
	    if (null != cntrAxisOnPlane) { // ImageView override other settings
	        // Each contour axis index is mapped through axisOrder to its name.
	        if (null == axisNameOnPlane)
	            axisNameOnPlane = new String[2];
	        axisNameOnPlane[0] = axisOrder[cntrAxisOnPlane[0]];
	        axisNameOnPlane[1] = axisOrder[cntrAxisOnPlane[1]];
	    } else if (null == axisNameOnPlane) {
	        // With neither a view nor Assigner names, the plane is axes 0 and 1 with their default
	        // long names.
	        cntrAxisOnPlane = new int[] { 0, 1};
	        axisNameOnPlane = new String[2];
            axisNameOnPlane[0] = AxisConstants.longName[0];
	        axisNameOnPlane[1] = AxisConstants.longName[1];
	    } else {
	        // Assigner names are turned back into axis indices by the reference parameters.
	        cntrAxisOnPlane = new int[2];
	        cntrAxisOnPlane[0] = refParams.getAxis( axisNameOnPlane[0] );
	        cntrAxisOnPlane[1] = refParams.getAxis( axisNameOnPlane[1] );
	    }
	    // Keeps the plane axes in ascending order, swapping the names with them, e.g. {2, 0} with
	    // names {a, b} becomes {0, 2} with {b, a}.
	    if (cntrAxisOnPlane[1] < cntrAxisOnPlane[0]) {
	        int tmp = cntrAxisOnPlane[1];
	        cntrAxisOnPlane[1] = cntrAxisOnPlane[0];
	        cntrAxisOnPlane[0] = tmp;
	        String buff = axisNameOnPlane[0];
	        axisNameOnPlane[0] = axisNameOnPlane[1];
	        axisNameOnPlane[1] = buff;
	    }
	    autoNode.setProperty( masterModel, "axisName", axisNameOnPlane, String.class );
	    // The axis indices are boxed because setProperty is given an Integer element type.
	    Integer[] intObj = new Integer[2];
	    intObj[0] = cntrAxisOnPlane[0];
	    intObj[1] = cntrAxisOnPlane[1]; 
	    autoNode.setProperty( masterModel, "axisIDOnPlane", intObj, Integer.class );
	    // Example: "HNCA (3D)-1" becomes "HNCA__3D__1", so the script is "HNCA__3D__1_Capp.com".
	    String expName = expNode.getName().replaceAll( "[ \\-()]", "_" ); // replace spaces, dashes and parentheses with '_'s
	    String scriptFileName = expName + "_Capp.com";
	    autoNode.setProperty( masterModel, "scriptFileName", scriptFileName );
		NamedNode peakPickNode = expNode.getChildWithName( "Peak-Pick" );
		// The results name follows the existing Peak-Pick file, with only an ".ASG" suffix
		// removed; without that node it is "<experiment>_Capp" in the peak file's parent
		// directory, or with a null path when the server saves to no file.
		if (null != peakPickNode) {
		    String name = (String) peakPickNode.getProperty( "fileName" );
		    if (name.endsWith( ".ASG" ))
		        name = name.substring( 0, name.length() - 4 );
		    autoNode.setProperty( masterModel, "fileName", name);
		    name = (String) peakPickNode.getProperty( "path" );
		    autoNode.setProperty( masterModel, "path", name);
		} else {
		    String resultsFileName = expName + "_Capp";
		    autoNode.setProperty( masterModel, "fileName", resultsFileName);
		    autoNode.setProperty( masterModel, "path", getPeakFileParent());
		}
	    int maxSlices = 0;
	    // maxSlices ends as the size of the last axis off the plane, e.g. the third axis of a 3-D
	    // set with plane {0, 1}; in 2-D it stays 0.
	    for (int i = 0; i < dimCount; i++) {
	        if (i == cntrAxisOnPlane[0] || i == cntrAxisOnPlane[1]) continue;
	        maxSlices = refParams.getSize( i );
	    }
	    autoNode.setProperty( masterModel, "maxSlices", maxSlices );
	    autoNode.setProperty( masterModel, "lastSlice", maxSlices );
	    autoNode.setProperty( masterModel, "positiveOnly", 1);
	    autoNode.setProperty( masterModel, "negativeOnly", 1 );
	    // peak ppm fields are %8.4f for H1: %9.3f for others
	    StringBuilder buff = new StringBuilder( "\"" );
	    for (int i = 0; i < dimCount; i++) {
	        if (axisOrder[i].startsWith( "H" ))
	            buff.append( "%8.4f" );
	        else
	            buff.append( "%9.3f" );
            if (i+1 < dimCount) 
                buff.append( " " );
	    }
	    buff.append( "\"" );
	    autoNode.setProperty( masterModel, "peakAxisFormat", buff.toString() );
	    // ppm range of the contoured region and peak radius limits in Hz
	    Double[] minRangePPM = new Double[2];
	    Double[] maxRangePPM = new Double[2];
	    Double[] minRadiusHz = new Double[2];
	    Double[] maxRadiusHz = new Double[2];
	    double[] cntrStart = null;
	    double[] cntrEnd = null;
	    if (null != contourParams) {
	        cntrStart = contourParams.getStart();
	        cntrEnd = contourParams.getEnd();
	    }
	    // Falls back to the whole plane in points, e.g. sizes 1024 and 256 give ends 1023 and 255,
	    // when the contour limits are missing, do not have two values, or span less than 0.01
	    // along either axis.
	    if (null == cntrStart || cntrStart.length != 2 || null == cntrEnd || cntrEnd.length != 2
	            || Math.abs(cntrStart[0]-cntrEnd[0]) < 0.01 || Math.abs(cntrStart[1]-cntrEnd[1]) < 0.01) {
	        cntrStart = new double[] { 0.0, 0.0};
	        cntrEnd = new double[2];
	        cntrEnd[0] = refParams.getSize(cntrAxisOnPlane[0]) - 1.0;
	        cntrEnd[1] = refParams.getSize(cntrAxisOnPlane[1]) - 1.0;
	    }
	    // The end point is converted to the minimum ppm and the start to the maximum; the swap
	    // keeps min <= max whichever way the scale runs.
	    for (int i = 0; i < 2; i++) {
	        AbstractConvert data2User = refParams.getData2User( cntrAxisOnPlane[i] );
	        minRangePPM[i] = data2User.convertValue( cntrEnd[i] );
	        maxRangePPM[i] = data2User.convertValue( cntrStart[i] );
	        if (maxRangePPM[i].compareTo(minRangePPM[i]) < 0) {
	            Double dbl = maxRangePPM[i];
	            maxRangePPM[i] = minRangePPM[i];
	            minRangePPM[i] = dbl;
	        }
	        AbstractConvert data2Hz = refParams.getConvert( "Pts", "Hz", cntrAxisOnPlane[i] );
	        // The points-to-Hz converter must be a Linear1To1; its slope is Hz per point. Example:
	        // a slope of -12.5 gives radii 3.75 and 62.5 Hz.
	        double deltaHz = Math.abs( ((Linear1To1) data2Hz).getSlope() );
	        minRadiusHz[i] = 0.3 * deltaHz; // 0.3 points
	        maxRadiusHz[i] = 5.0 * deltaHz; // 5 points
	    }
	    autoNode.setProperty( masterModel, "minRangePPM", minRangePPM, Double.class);
	    autoNode.setProperty( masterModel, "maxRangePPM", maxRangePPM, Double.class);
	    autoNode.setProperty( masterModel, "minRadiusHz", minRadiusHz, Double.class );
	    autoNode.setProperty( masterModel, "maxRadiusHz", maxRadiusHz, Double.class );
	    // 0.001 keeps the divisors above zero. Example: axis steps of 10 and 20 Hz give radii {3,
	    // 6} and {50, 100}, so minRadiusRatio is 3/100.001 ≈ 0.03 and maxRadiusRatio is 50/6.001 ≈
	    // 8.33.
	    double minRadiusRatio = minRadiusHz[0] / (maxRadiusHz[1] + 0.001);
        autoNode.setProperty( masterModel, "minRadiusRatio", minRadiusRatio);
        double maxRadiusRatio = maxRadiusHz[0] / (minRadiusHz[1] + 0.001);
        autoNode.setProperty( masterModel, "maxRadiusRatio", maxRadiusRatio);
	}

    /**
     * Assigns every peak with a positive ID on the Swing thread and waits for it to finish. Bulk
     * edit is switched off during the work and switched on again afterwards if it was on. Any
     * exception, including an interrupted wait, ends the method silently.
     */
    protected void doAssignAction(final ExtremaMap peakList, final Action updateShiftTable) {
        if (null == peakList) return;
        try {
            SwingUtilities.invokeAndWait( new Runnable() {
                public void run() {
                    boolean changeBulkEdit = peakServer.isBulkEdit();
                    if (changeBulkEdit)
                        peakServer.setBulkEdit( false );
                    HashMap<Long, Moiety> moieties = null;
                    // keep singleton (or small sets)of linked peaks of Actions that
                    //    only update that 1 Moiety
                    if (null != updateShiftTable && (
                            updateShiftTable instanceof FixCACBInShiftTable
                            || updateShiftTable instanceof FixCOInShiftTable))
                        moieties = new HashMap<Long, Moiety>(400); //keys are unique ID of Moiety
                    String peakLabel = null;
                    Table peakAssign = null;
                    // Base moieties are looked up along the axis that the reference parameters map
                    // to the name "N".
                    int matrixAxis = refParams.getAxis( "N" );
                    Iterator<PeakPick> iter = peakList.iterator();
                    // Other update actions get one event per peak, using the action's class name
                    // as the command.
                    String actionCommand = ObjectFactory.className( updateShiftTable );
                    while (iter.hasNext()) {
                        PeakPick peakPick = iter.next();
                        if (peakPick.getID() <= 0) continue;
                        ActionEvent actionEvent = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, "AssignCappPeak");
                        assignPeakPick.assignPeak( actionEvent );
                        if (null != moieties) {
                            Moiety moiety= shiftTable.findBaseMoiety( peakPick, matrixAxis, "N" );
                            if (null != moiety)
                                moieties.put(moiety.getId(), moiety);
                        } else if (null != updateShiftTable) {
                            actionEvent = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, actionCommand);
                            updateShiftTable.actionPerformed( actionEvent );
                        }
                        peakAssign = peakPick.getAssignment();
                        peakLabel = peakPick.getLabel();
                        // A missing or empty label is filled from the new assignment; an existing
                        // label is kept.
                        if (null != assignFormat && null != peakAssign
                                && (null == peakLabel || 0 == peakLabel.length()) ) {
                            peakLabel = assignFormat.format( peakAssign );
                            peakPick.setLabel( peakLabel );
                        }
                    }
                    // clean up singleton Actions
                    if (null != moieties) {
                        for (Long key : moieties.keySet()) {
                            Moiety moiety = moieties.get( key );
                            ((ChainableAction)updateShiftTable).linkActionPerformed( moiety );
                        }
                    }
                    if (changeBulkEdit)
                        peakServer.setBulkEdit( true );
                }
            } );
        } catch (Exception ex) {
            return;            
        }
        
    }

    /**
     * Chooses between two modes. When doAssignPeaks is set and an assigner exists, peaks are
     * assigned through doAssignAction with the shift table's action for this project; that action
     * is null when there is no shift table or listener. Otherwise, when a format is set, labels
     * are parsed back into assignments.
     */
    protected void updateAssignPeaks(final ExtremaMap peakList, boolean doAssignPeaks) {
        if (null == peakList) return;
        if (doAssignPeaks && null != assignPeakPick) {
            PeakPick peakPick = null;
            ActionEvent actionEvent = null;
            Action updateShiftTable = null;
            ShiftPeakListener peakListener = null;
            // The update action is found through the shift table's peak listener, keyed by project
            // name.
            if (null != shiftTable)
                peakListener = shiftTable.getPeakListener(); // get the Action that updates the shift table
            if (null != peakListener)
                updateShiftTable = peakListener.getActionMap( projectName );
            doAssignAction(peakList, updateShiftTable);
        } else if (null != assignFormat) {
            try {
                SwingUtilities.invokeAndWait( new Runnable() {
                    public void run() {
                        Iterator<PeakPick> iter = peakList.iterator();
                        while (iter.hasNext()) {
                            PeakPick peakPick = iter.next();
                            String label = peakPick.getLabel();
                            // Only peaks that have a label and no assignment are parsed; a parse
                            // that gives null or an empty table leaves the peak unchanged.
                            if (null == label || null != peakPick.getAssignment())
                                continue;
                            Table assign = assignFormat.parseSiad( label );
                            if (null == assign || 0 == assign.size()) continue;
                            peakPick.setAssignment( assign );
                        }
                    }
                });
            } catch(Exception ex) {
                return;
            }
        }
        return;
    }
	/**
	 * Must be set before the action fires; actionPerformed does nothing while it is null.
	 */
	public void setProjectName( String value ) {
		this.projectName = value;
	}
	public String getProjectName() {
		return projectName;
	}
	/**
	 * Get the value of dialogPanel.
	 * @return value of dialogPanel.
	 */
	public CappPanel getDialogPanel() {
		return dialogPanel;
	}
	/**
	 * Set the value of imagePane.
	 * @param value  Value to assign to imagePane.
	 */
	public void setImagePane( ImagePane  value ) {
		this.imagePane = value;
	}
	/**
	 * Get the value of imagePane.
	 * @return value of imagePane.
	 */
	public ImagePane getImagePane() {
		return imagePane;
	}
	/**
	 * Set the value of contourParams.
	 * @param value  Value to assign to contourParams.
	 */
	public void setContourParams( ContourParams  value ) {
		this.contourParams = value;
	}
	/**
	 * Get the value of contourParams.
	 * @return value of contourParams.
	 */
	public ContourParams getContourParams() {
		return contourParams;
	}
	/**
	 * Set the value of refParams.
	 * @param value  Value to assign to refParams.
	 */
	public void setRefParams( RefParams  value ) {
		this.refParams = value;
	}
	/**
	 * Get the value of refParams.
	 * @return value of refParams.
	 */
	public RefParams getRefParams() {
		return refParams;
	}
	/**
	 * Set the value of peakServer.
	 * @param value  Value to assign to peakServer.
	 */
	public void setPeakServer( DataServer  value ) {
		this.peakServer = value;
	}
	/**
	 * Get the value of peakServer.
	 * @return value of peakServer.
	 */
	public DataServer getPeakServer() {
		return peakServer;
	}
	/**
	 * Returns the auto-saver's put-tap path only when that tap is a DataTapFile; otherwise it
	 * returns null, which disables the same-file check.
	 */
	public String getPeakFileName() {
	    if (null == peakServer) return null;
	    IAutoSaver autoSaver = peakServer.getAutoSaver();
	    if (null == autoSaver) return null;
	    IDataTap tapForPut = autoSaver.getTapForPut();
	    if (null != tapForPut && tapForPut instanceof DataTapFile)
	        return ((DataTapFile) tapForPut).getPath();
	    return null;
	}
	/**
	 * Same lookup as getPeakFileName, but returns the file's parent directory; initAutoNode uses
	 * it as the default results path.
	 */
	public String getPeakFileParent() {
	    if (null == peakServer) return null;
	    IAutoSaver autoSaver = peakServer.getAutoSaver();
	    if (null == autoSaver) return null;
	    IDataTap tapForPut = autoSaver.getTapForPut();
	    if (null != tapForPut && tapForPut instanceof DataTapFile)
	        return ((DataTapFile) tapForPut).getParent();
	    return null;
	}
	/**
	 * Set the value of assignFormat.
	 * @param value  Value to assign to assignFormat.
	 */
	public void setAssignFormat( SiadNameFormat  value ) {
		this.assignFormat = value;
	}
	/**
	 * Get the value of assignFormat.
	 * @return value of assignFormat.
	 */
	public SiadNameFormat getAssignFormat() {
		return assignFormat;
	}
	/**
	 * Set the value of assignPeakPick.
	 * @param value  Value to assign to assignPeakPick.
	 */
	public void setAssignPeakPick( AssignPeakPick  value ) {
		this.assignPeakPick = value;
	}
	/**
	 * Get the value of assignPeakPick.
	 * @return value of assignPeakPick.
	 */
	public AssignPeakPick getAssignPeakPick() {
		return assignPeakPick;
	}
   /**
	 * Set the value of shiftTable.
	 * @param value  Value to assign to shiftTable.
	 */
	public void setShiftTable( ShiftTable  value ) {
		this.shiftTable = value;
	}
	/**
	 * Get the value of shiftTable.
	 * @return value of shiftTable.
	 */
	public ShiftTable getShiftTable() {
		return shiftTable;
	}
	/**
	 * Set the value of dialogCancelled.
	 * @param value  Value to assign to dialogCancelled.
	 */
	public void setDialogCancelled( boolean  value ) {
		this.dialogCancelled = value;
	}
	/**
	 * Get the value of dialogCancelled.
	 * @return value of dialogCancelled.
	 */
	public boolean isDialogCancelled() {
		return dialogCancelled;
	}
	/**
	 * ResultsTimerTask waits for the CAPP process to complete and then
	 * loads the resulting peak-pick file into the peak server.
	 */
	protected class ResultsTimerTask extends TimerTask {
	    
	    /**
	     * Shadows the outer peakServer and shiftTable with the values captured at launch; the
	     * remaining outer fields, such as projectName and refParams, are read live.
	     */
	    protected DataServer peakServer = null;
	    protected NamedNode processNode = null;
	    protected NamedNode cappNode = null;
	    /**
	     * Counts polls that found missing members or no process state; the task cancels itself
	     * once this exceeds maxNullCount.
	     */
	    protected int nullCounter = 0;
	    protected int maxNullCount = 100;
	    protected boolean samePeakFile = false;
	    protected Object source;
	    protected ShiftTable shiftTable = null;
	    
		public ResultsTimerTask(NamedNode procNode, NamedNode cappNode, DataServer dataServer, Object source, boolean sameFile, ShiftTable shiftTable) {
		    peakServer = dataServer;
		    processNode = procNode;
		    samePeakFile = sameFile;
		    this.source = source;
		    this.cappNode = cappNode;
		    this.shiftTable = shiftTable;
		}

		@Override
		public void run() {
		    if ( null == peakServer || null == processNode || null == cappNode) {
		        nullCounter += 1;
		        if (nullCounter > maxNullCount)
		            cancel();
		        return; // otherwise keep waiting for required data members
		    }
		    String procState = (String) processNode.getProperty( "state" );
		    if (null == procState) {
		        nullCounter += 1;
		        if (nullCounter > maxNullCount)
		            cancel();
		        return;
		    }
		    if (procState.equals( "Terminated" )) {
		        try {
		            cancel();
		        } catch ( IllegalStateException e) { }
		        return;
		    }
		    if (!procState.equals( "Completed" )) {
		        return;
		    }
			// Cancelled before the question is asked, so later ticks cannot start a second load
			// while the dialog is open.
			cancel();
		    String path = (String) cappNode.getProperty( "path" );
		    String fileName =(String) cappNode.getProperty( "fileName" );
		    // The question shows path and fileName, while the files are read and written under
		    // resultsFileName.
		    String resultsName = (String) cappNode.getProperty( "resultsFileName" );
		    StringBuilder question = new StringBuilder(  );
		    if (samePeakFile)
		        question.append( "<html>Read overwritten Capp Peak-Pick File:<br>");
		    else
		        question.append( "<html>Read new Capp Peak-Pick File:<br>");
		    question.append( "&nbsp;&nbsp;&nbsp;&nbsp; Path: ");
		    question.append( path + "<br>&nbsp;&nbsp;&nbsp;&nbsp; File:&nbsp;&nbsp;&nbsp;" + fileName + "</html>" );
		    String frameTitle = "Capp Auto Peak-Pick Completed";
		    // If the user declines, the peak list and the auto-savers are left as they are at this
		    // point.
		    if (!PropertyPanel.questionReturnsOK(question.toString(), frameTitle, source))
		        return;
		    IAutoSaver shiftsAutoSaver = null;
		    if (null != shiftTable) { // disable the Shifts auto save if it is on
		        DataServer shifts = shiftTable.getShifts();
		        if (null != shifts) 
		           shiftsAutoSaver = shifts.getAutoSaver();
		    }
		    if (null != shiftsAutoSaver)
		        shiftsAutoSaver.setSkipTask( true );
		    IAutoSaver autoSaver = null;
		    if (null != peakServer) {
		        autoSaver = peakServer.getAutoSaver();
		        // Only when CAPP wrote a different file are the current peaks persisted before the
		        // list is cleared; the old auto-saver is then cancelled in either case.
		        if (!samePeakFile)
		            peakServer.persistData();
		        if (null != autoSaver)
		            autoSaver.cancel();
		    }
		    try {
		        SwingUtilities.invokeAndWait( new Runnable() {
                    public void run() {
                        // Bulk edit is switched on, on the Swing thread, before the in-memory list
                        // is replaced, and switched off again at the end.
                        peakServer.setBulkEdit( true );
                    }});
		    } catch (Exception e) { }
		    // The results replace the peaks in the in-memory list that is the server's get and put
		    // tap, which every view of the project holds (the labels of its canvases and strip
		    // views), so they all show them. Disk writes happen only through the new auto-saver
		    // built below.
		    PippASGPeakFile peakASGFile = new PippASGPeakFile(resultsName);
		    peakASGFile.setProjectName( projectName );
		    peakASGFile.setRefParams( refParams );
		    // The server's first get tap is assumed to be the in-memory ExtremaMemoryTap that
		    // holds the peaks.
		    final ExtremaMemoryTap peakList = (ExtremaMemoryTap) peakServer.getTapsForGet( 0 );
		    peakList.clear();
		    // The whole list is replaced with the peaks read from the ASG results, filtered by
		    // PeakPickSelect.
		    peakList.putAll( peakASGFile.getData(new PeakPickSelect()) );
		    // assignPeaks defaults to false, which selects the label-parsing mode of
		    // updateAssignPeaks.
		    updateAssignPeaks(peakList, cappNode.getBooleanProperty( "assignPeaks", false ) );
		    PippPCKPeakFile peakPCKFile = new PippPCKPeakFile(resultsName);
		    peakPCKFile.setProjectName( projectName );
		    peakPCKFile.setRefParams( refParams );
		    // The new saver reads from the peak list and writes to both the ASG and the PCK file
		    // of the results name; skipTask stays on until the saver is installed on the server.
		    AutoFixedSaver newAutoSaver = new AutoFixedSaver(  );
		    newAutoSaver.setSkipTask( true );
		    newAutoSaver.setTapForGet( peakList );
		    newAutoSaver.setTapForPut( peakASGFile );
		    newAutoSaver.addTapForPut( peakPCKFile );
		    // set save frequency to the frequency of the old one
		    if (null != autoSaver && autoSaver instanceof AutoFixedSaver)
		        newAutoSaver.setSaveFrequency( ((AutoFixedSaver) autoSaver).getSaveFrequency() );
		    else
		        newAutoSaver.setSaveFrequency( 120000 ); // 2 minutes
	        peakServer.setAutoSaver( newAutoSaver );
	        newAutoSaver.setSkipTask( false );
	        try {
	            SwingUtilities.invokeAndWait( new Runnable() {
	                public void run() {
	                    // The peak tables read the results again when the bulk edit ends, and the
	                    // canvases showing the peaks redraw (views.py PeaksRedraw).
	                    peakServer.setBulkEdit( false );
	                }});
	        } catch (Exception e) { }
	        // The shift table's saver resumes only here, after the peaks have been reloaded and
	        // assigned.
	        if (null != shiftsAutoSaver)
	            shiftsAutoSaver.setSkipTask( false );
		}
		
	}
}
