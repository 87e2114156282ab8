/*
 * Swing panel that shows one row per experiment series, each with a button that opens that series'
 * panel, a Show check box, a fast-exchange fraction offset field and a comment field.
 * updateContainer loads rows from the property node's "seriesList" and "fractionOffset" properties
 * and from comment and displayEnabled metadata on the matching children of the experiments node.
 * saveProperties writes them back in the reverse direction. setPropertyNode caches the file and
 * experiments nodes, binds button actions and calls buildPanel. identifyBadSettings paints invalid
 * series red and returns an HTML-style report, or null when it finds no problem.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowSeriesPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Row widgets sit in parallel arrays, where index i is row i in every array. The button text of a
 * row is the series name, and that name is the key for the child node lookups under the
 * experiments and study nodes.
 */
public class ExpSeriesListPanel extends PropertyPanel implements ItemListener, ConfirmSettings
{
    protected PropertyPanel parentPanel = null;
    /**
     * Derived from the property node by masterModel.getFileNode; identifyBadSettings uses it to
     * reach the study node.
     */
    protected NamedNode filesNode=null;
    /**
     * Parent of the per-series group nodes that hold each series' comment and displayEnabled
     * metadata; updateCachedNodes derives it from filesNode.
     */
    protected NamedNode experimentsNode=null;
    protected int rowSpacer = 8;
    protected JLabel seriesLabel = new JLabel("Series");
    protected JLabel displayLabel = new JLabel("Show");
    protected JLabel commentLabel = new JLabel("|-------------- Comment --------------|");
    protected JLabel fractionLabel = new JLabel("Fast-Exchange");
    protected JButton[] seriesButtons=null;
    /**
     * Default Show state for every row after the first; row 0 always starts selected in both
     * checkCreateComponents and importSeriesList.
     */
    protected boolean initDisplaySeries = false;
    protected JCheckBox[] displaySeries=null;
    protected JFormattedTextField[] fractionFields=null;
    protected JTextField[] commentFields=null;
    
    /** Creates new ExpSeriesListPanel
     * A series is enabled if its check-box is checked.
     * A series is choosed for display when the button is *pushed* 
     */
    public ExpSeriesListPanel(){ 
        this((NamedNode) null);
    }
    public ExpSeriesListPanel(int axis){ 
        this(axis, (NamedNode) null);
    }
    public ExpSeriesListPanel(NamedNode propertyNode){ 
        this(BoxLayout.Y_AXIS, propertyNode);
    }
    /**
     * Each row box is pinned to 600x16. updateContainer returns at once when the property node is
     * null, so the no-node constructors build no rows.
     */
    public ExpSeriesListPanel(int axis, NamedNode propertyNode){ 
        super(axis, propertyNode);
        boxSize = new Dimension(600,16);
        updateContainer();
    }
    /**
     * Reports whether the button, comment and fraction arrays are all non-empty and whether
     * buttons and comments have equal length; both layout methods do nothing when this is false.
     * The displaySeries length is not compared here.
     */
    public boolean componentsExists(){
        if((null == seriesButtons) || (0 == seriesButtons.length)){
            return(false);
        }
        if((null == commentFields) || (0 == commentFields.length)){
            return(false);
        }
        if((null == fractionFields) || (0 == fractionFields.length)){
            return(false);
        }
        if(seriesButtons.length != commentFields.length){
            return(false);
        }
        return(true);
    }

    /**
     * Gives every button that has no action a ShowExpSeriesPanel bound to its row index. A blank
     * button gets a name from ObjectFactory.id2ABC(i). Buttons that already have an action keep
     * it, so an action stays tied to the index it was created with. Each ShowSeriesPanel action
     * then receives the current property node.
     */
    protected void updateButtonActions() {
        
        if((null == propertyNode) || (null == filesNode)){
            return;
        }
        if((null == seriesButtons) || (0 == seriesButtons.length)){
            return;
        }
        for(int i=0; i< seriesButtons.length; i++){
            String buttonText = seriesButtons[i].getText();
            Action action = seriesButtons[i].getAction();
            if(null == action){
                if((null == buttonText) || (0 == buttonText.length())){
                    buttonText = ObjectFactory.id2ABC(i);
                }
                action = new ShowExpSeriesPanel(buttonText, i); 
                seriesButtons[i].setAction(action);
            }
            if(null != propertyNode){
                if((null != action) && (action instanceof ShowSeriesPanel)){
                    ((ShowSeriesPanel) action).setPropertyNode(propertyNode);
                }
            }
        }
    }
    /**
     * Pins each header label to the same sizes that addLeftTableComponents later gives the row
     * widgets, so header columns and row columns line up.
     */
    protected Box addLeftHeaderComponents(JComponent container, Box aBox,  Dimension columnSize, Dimension displaySize) {
        seriesLabel.setMinimumSize(columnSize);
        seriesLabel.setMaximumSize(columnSize);
        seriesLabel.setPreferredSize(columnSize);
        aBox.add(seriesLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        displayLabel.setMinimumSize(displaySize);
        displayLabel.setMaximumSize(displaySize);
        displayLabel.setPreferredSize(displaySize);
        aBox.add(displayLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        return(aBox);
    }
    /**
     * Adds the comment label, then appends the finished header row to the container with a 6 pixel
     * gap below it.
     */
    protected Box addRightHeaderComponents(JComponent container, Box aBox,  
            Dimension columnSize, Dimension displaySize,
            Dimension commentSize) {
        commentLabel.setMinimumSize(commentSize);
        commentLabel.setMaximumSize(commentSize);
        commentLabel.setPreferredSize(commentSize);
        aBox.add(commentLabel);
        container.add(aBox);
        container.add(Box.createVerticalStrut(6));
        return(aBox);
    }
    /**
     * Adds the header in the same order the rows use: left labels, fraction label, a double strut,
     * then the comment label. Changing this order here without changing it in
     * addPropertyComponents would misalign the columns.
     */
    protected void addHeaderComponents(JComponent container,
            Dimension columnSize, Dimension displaySize,
            Dimension fractionSize,Dimension commentSize){
        if(!componentsExists()){
            return;
        }        
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox = addLeftHeaderComponents(container, aBox, columnSize, displaySize);
        fractionLabel.setMinimumSize(fractionSize);
        fractionLabel.setMaximumSize(fractionSize);
        fractionLabel.setPreferredSize(fractionSize);
        aBox.add(fractionLabel);
        aBox.add(Box.createHorizontalStrut(2*horizontalOffset));
        aBox = addRightHeaderComponents(container, aBox, 
                columnSize, displaySize, commentSize);
    }
    /**
     * rowID must be a valid index into both seriesButtons and displaySeries; this method does not
     * check it.
     */
    protected Box addLeftTableComponents(JComponent container, Box rowBox, int rowID,
            Dimension columnSize, Dimension displaySize) {
        seriesButtons[rowID].setMinimumSize(columnSize);
        seriesButtons[rowID].setMaximumSize(columnSize);
        seriesButtons[rowID].setPreferredSize(columnSize);
        rowBox.add(seriesButtons[rowID]);
        rowBox.add(Box.createHorizontalStrut(horizontalOffset));

        displaySeries[rowID].setMinimumSize(displaySize);
        displaySeries[rowID].setMaximumSize(displaySize);
        displaySeries[rowID].setPreferredSize(displaySize);
        rowBox.add(displaySeries[rowID]);
        rowBox.add(Box.createHorizontalStrut(horizontalOffset));
       return(rowBox);
    }
    /**
     * Finishes a row with its comment field, then adds the whole row to the container followed by
     * rowSpacer pixels of vertical space.
     */
    protected Box addRightTableComponents(JComponent container, Box rowBox, int rowID,
            Dimension columnSize, Dimension commentSize) {
        commentFields[rowID].setMinimumSize(commentSize);
        commentFields[rowID].setMaximumSize(commentSize);
        commentFields[rowID].setPreferredSize(commentSize);
        rowBox.add(commentFields[rowID]);
        container.add(rowBox);
        container.add(Box.createVerticalStrut(rowSpacer));
        return(rowBox);
    }

    /**
     * Lays out the header row and then a scrollable column of rows. It returns without adding
     * anything when componentsExists is false.
     */
    protected void addPropertyComponents(){
        if(!componentsExists()){
            return;
        }        
        Dimension columnSize = new Dimension(120, labelSize.height); 
        Dimension fractionSize = new Dimension(50, labelSize.height); 
        Dimension displaySize = new Dimension(40, columnSize.height); 
        // The comment column spans three series columns plus two offsets; for example, with
        // horizontalOffset 10 it is 3*120+2*10 = 380 wide.
        Dimension commentSize = new Dimension(3* columnSize.width + 2*horizontalOffset, columnSize.height);
        addHeaderComponents(this, columnSize, displaySize, fractionSize, commentSize);
        Box scrollView = Box.createVerticalBox();
        // With the 600x16 row box from the constructor, the scroll pane is 620 wide and 72 to 192
        // tall, which is three to eight rows of 16 pixels plus the 8 pixel default row spacing.
        Dimension minScrollSize = new Dimension(boxSize.width +20, 3 * (8+boxSize.height));  
        Dimension maxScrollSize = new Dimension(boxSize.width +20, 8 * (8+boxSize.height));  
        for(int i=0;i<seriesButtons.length;i++){
            Box aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            aBox = addLeftTableComponents(scrollView, aBox, i, columnSize, displaySize);
            // When there are fewer fraction fields than buttons, a rigid area of the same size
            // takes the place of the missing field, so the comment column stays aligned.
            if(i < fractionFields.length){
                fractionFields[i].setMinimumSize(fractionSize);
                fractionFields[i].setMaximumSize(fractionSize);
                fractionFields[i].setPreferredSize(fractionSize);
                aBox.add(fractionFields[i]);
            }else{
                aBox.add(Box.createRigidArea(fractionSize));
            }
            aBox.add(Box.createHorizontalStrut(2*horizontalOffset));
            aBox = addRightTableComponents(scrollView,aBox, i, columnSize, commentSize);
        }
        JScrollPane scrollPane = new JScrollPane(scrollView);
        // Rows have fixed widths, so only vertical scrolling is allowed.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setMinimumSize(minScrollSize);
        scrollPane.setMaximumSize(maxScrollSize);
        add(scrollPane);
        add(Box.createVerticalStrut(6));
       
    }
    
    
    /**
     * Walks from the property node to its file node and then to the experiments node through the
     * master model. It does nothing when no property node is set.
     */
    protected void updateCachedNodes() {
        if(null == propertyNode){
            return;
        }
        filesNode = masterModel.getFileNode(propertyNode);
        experimentsNode = masterModel.fileNodeToExperimentsNode(filesNode); 
    }  
    /**
     * The order of these calls matters. The cached nodes must exist before importSeriesList, which
     * returns early without an experiments node. Series import sizes the widget arrays before
     * offsets are loaded into them. setModified(false) comes after the import, which may change
     * check boxes and fire itemStateChanged, so the loaded values are not counted as edits.
     */
    public void updateContainer(){
        if(null == propertyNode){
            return;
        }
        updateCachedNodes(); 
        importSeriesList();
        importFractionOffsets();
        setModified(false);
        identifyBadSettings();
    }
    public void commitEdits(){
        if(null == fractionFields) return;
        // used to register changes
        // commitEdit throws on text that does not parse; that field keeps its last committed
        // value, and the later fields are still committed.
        for(int i=0;i< fractionFields.length;i++){
            if(null != fractionFields[i]){
                try{
                    fractionFields[i].commitEdit();
                }catch(Exception e){
                    System.out.println("ExpSeriesListPanel.commitEdits:  Ignoring ParseException");
                    System.out.println("   " + e);
                }
            }
        }
    }
    /**
     * commitEdits runs first so that text typed but not yet committed is what
     * exportFractionOffsets reads through getValue. The superclass save runs last.
     */
    public void saveProperties(){
        if(null == propertyNode){
            return;
        }
        commitEdits();
        exportSeriesList();
        exportFractionOffsets();
        super.saveProperties();
    }

    /**
     * Each array is rebuilt only when it is null or its length differs from seriesCount. With an
     * unchanged count, the existing widgets and their contents are kept. A changed count replaces
     * that array's widgets, and any unsaved edits in them are lost.
     */
    protected void checkCreateComponents(int seriesCount) {
        if(null ==  seriesButtons || (seriesButtons.length != seriesCount) ){
           seriesButtons = new JButton[seriesCount];
            for(int i=0;i<seriesCount;i++){
                seriesButtons[i] = new JButton();
            }
        }
        if(null == displaySeries || (displaySeries.length != seriesCount) ){
            displaySeries = new JCheckBox[seriesCount]; 
            for(int i=0;i<seriesCount;i++){
                displaySeries[i] = new JCheckBox();
                // Each new check box notifies this panel, so toggling Show marks the panel
                // modified and runs the settings check again.
                displaySeries[i].addItemListener(this);
                if(0 == i){
                    displaySeries[i].setSelected(true);
                }else{
                    displaySeries[i].setSelected(initDisplaySeries);
                }
            }
        }
        if(null == fractionFields || (fractionFields.length != seriesCount) ){
            fractionFields = new JFormattedTextField[seriesCount]; 
            for(int i=0;i<seriesCount;i++){
                // Starting from a Double gives the field a numeric formatter, so getValue returns
                // a Number once the text commits.
                fractionFields[i] = new JFormattedTextField(new Double(0.0));
            }
        }
        if(null == commentFields || (commentFields.length != seriesCount) ){
            commentFields = new JTextField[seriesCount]; 
            for(int i=0;i<seriesCount;i++){
                commentFields[i] = new JTextField();
            }
        }
    }
    /**
     * Reads the series names from "seriesList". When that property is missing or empty, it uses
     * the four names A, B, C and D. A row's Show box takes the group node's displayEnabled
     * metadata and falls back to the row default. A comment field is set only when a comment is
     * stored, so a reused field keeps its earlier text otherwise.
     */
    protected void importSeriesList(){
        if((null==propertyNode) || (null == experimentsNode)){
            return;
        }
        String[] seriesNames = (String[]) propertyNode.getProperties("seriesList");
        if((null == seriesNames) || (0 == seriesNames.length)){
            seriesNames = new String[] {"A","B","C","D"};
        }
        int seriesCount = ( null == seriesNames) ? 0 : seriesNames.length;
        checkCreateComponents(seriesCount);
        NamedNode seriesGroupNode = null;
        boolean showSeries;
        for(int i=0;i<seriesCount;i++){
            if(0 == i){
                showSeries = true;
            }else{
                showSeries = initDisplaySeries;
            }
            seriesGroupNode = experimentsNode.getChildWithName(seriesNames[i]);
            seriesButtons[i].setText(seriesNames[i]);
            if(null != seriesGroupNode){
                String comment = (String) seriesGroupNode.getMetaData("comment");
                if(null != comment){
                    commentFields[i].setText(comment);
                }
                showSeries = seriesGroupNode.getBooleanMetaData("displayEnabled", showSeries);
                displaySeries[i].setSelected(showSeries);
            }else{
                displaySeries[i].setSelected(showSeries);
            }
        }
        // in case of change in displaySeries or number of buttons
        updateButtonActions();
    }
    /**
     * Writes the button texts back as "seriesList". Comment and displayEnabled metadata are
     * written only for series that already have a group node under the experiments node; no node
     * is created.
     */
    protected void exportSeriesList() {
        if((null == propertyNode) || (null == experimentsNode)){
            return;
        }
        if((null == seriesButtons) || (0 == seriesButtons.length)){
            return;
        }
        if(seriesButtons.length != commentFields.length) return;
        if(null == commentFields) return;
        int seriesCount = seriesButtons.length;
        String[] seriesNames = new String[seriesCount];
        for(int i=0;i<seriesCount;i++){
            seriesNames[i] = seriesButtons[i].getText();
        }
        propertyNode.setProperty(masterModel, "seriesList", seriesNames, String.class);
        NamedNode seriesGroupNode = null;
        for(int i=0;i<seriesCount;i++){
            seriesGroupNode = experimentsNode.getChildWithName(seriesNames[i]);
            if(null != seriesGroupNode) {
                if((null != commentFields[i]) && (null != commentFields[i].getText())){
                    seriesGroupNode.putMetaData("comment", commentFields[i].getText());
                }
                if(null != displaySeries[i]){
                    seriesGroupNode.putMetaData("displayEnabled", displaySeries[i].isSelected());
                }
            }
        }
    }

    /**
     * Loads stored offsets by row. Rows past the end of the stored array and null entries get 0.0,
     * and extra stored values are ignored. For example, a stored [0.2] with three fields gives
     * 0.2, 0.0, 0.0, and a missing property sets every field to 0.0.
     */
    protected void importFractionOffsets(){
        if((null == propertyNode) || (null == fractionFields) || (0 == fractionFields.length)){
            return;
        }
        Double[] value = (Double[]) propertyNode.getProperties("fractionOffset");
        if(null == value){
            for(int i=0;i< fractionFields.length;i++){
                fractionFields[i].setValue(0.0);
            }
            return;
        }
        for(int i=0;i< fractionFields.length;i++){
            if((i<value.length) && (null != value[i])){
                fractionFields[i].setValue(value[i].doubleValue());
            }else{
                fractionFields[i].setValue(0.0);
            }
        }
    }
    /**
     * Exports only when there is one fraction field per button. A field whose value is not a
     * Number is stored as 0.0, and the whole array is stored as Doubles under "fractionOffset".
     */
    protected void exportFractionOffsets() {
        if((null == seriesButtons) || (0 == seriesButtons.length)){
            return;
        }
        if((null == fractionFields) || (seriesButtons.length != fractionFields.length)){
            return;
        }
        if((null == propertyNode) || (0 == fractionFields.length)){
            return;
        }
        Double[] value = new Double[fractionFields.length]; 
        for(int i=0;i< fractionFields.length;i++){
            Object obj = fractionFields[i].getValue();
            if(null != obj && obj instanceof Number){
                value[i] = ((Number) obj).doubleValue();
            }else{
                value[i] = 0.0;
            }
        }
        propertyNode.setProperty(masterModel, "fractionOffset", value, Double.class);
    }

    public void setParentPanel(PropertyPanel value){ // used for series type and sub-type
        this.parentPanel = value;
    }
    public PropertyPanel getParentPanel(){ 
        return(this.parentPanel);
    }

    /**
     * A null node is ignored and the current node stays in place. A node that is not fully linked
     * raises IllegalStateException before any state changes. After the superclass stores the node,
     * the cached nodes are derived again, actions are rebound, the panel is rebuilt and the
     * settings are checked.
     */
    public void setPropertyNode(NamedNode value){
        if(null == value){
            return;
        }
        if(!masterModel.isFullyLinkedNode(value)){
            throw new IllegalStateException("value must be a specific linked node: "+ value.getTreePath());
        }
        filesNode = masterModel.getFileNode(value);
        super.setPropertyNode(value); // set propertyNode
        updateCachedNodes(); // must follow super. call, use value
        updateButtonActions();
        buildPanel();
        identifyBadSettings(false);
    }
    
    public void setRowSpacer(int value){
        rowSpacer = value;
    }
    public int getRowSpacer(){
        return(rowSpacer);
    }
    public void setSeriesLabelText(String value){
        seriesLabel.setText(value);
    }
    public String getSeriesLabelText(){
        return(seriesLabel.getText());
    }
    public void setDisplayLabelText(String value){
        displayLabel.setText(value);
    }
    public String getDisplayLabelText(){
        return(displayLabel.getText());
    }
    public void setFractionLabelText(String value){
        fractionLabel.setText(value);
    }
    public String getFractionLabelText(){
        return(fractionLabel.getText());
    }
    /**
     * Null or empty input is ignored. When the count differs from the current field count, the
     * fraction fields alone are recreated and the panel is rebuilt; the other row arrays keep
     * their lengths.
     */
    public void setFractionFields(double[] value){ 
        if((null == value) || (0 == value.length)){
            return;
        }
        boolean reBuildPanel = false;
        if((null == fractionFields) || (fractionFields.length != value.length)){
            fractionFields = new JFormattedTextField[value.length];
            for(int i=0;i< value.length;i++){
                fractionFields[i] = new JFormattedTextField(new Double(0.0));
            }
            reBuildPanel = true;
        }
        for(int i=0;i< value.length;i++){
            fractionFields[i].setValue(value[i]);
        }
        if(reBuildPanel){
            buildPanel();
        }
    }
    /**
     * An index at or past the end of the fraction fields is ignored.
     */
    public void setFractionFields(int i, double value){
        if((null == fractionFields) || (fractionFields.length <= i)){
            return;
        }
        fractionFields[i].setValue(value);
    }

    /**
     * Returns null when there are no fields. Each value is read as a Number.
     */
    public double[] getFractionFields(){ 
        if((null == fractionFields) || (0 == fractionFields.length)){
            return(null);
        }
        double[] value = new double[fractionFields.length];
        Number obj = null;
        for(int i=0;i< fractionFields.length;i++){
            obj = (Number) fractionFields[i].getValue();
            value[i] = obj.doubleValue();
        }
        return(value);
    }
    /**
     * Returns NaN for an index at or past the end. ShowExpSeriesPanel reads each row's offset
     * through this method.
     */
    public double getFractionFields(int i){ 
        if((null == fractionFields) || (fractionFields.length <= i)){
            return(Double.NaN);
        }
        Number value = (Number) fractionFields[i].getValue();
        return(value.doubleValue());
    }
    public void setCommentLabelText(String value){
        commentLabel.setText(value);
    }
    public String getCommentLabelText(){
        return(commentLabel.getText());
    }
    /**
     * Returns 0 before any row widgets exist.
     */
    public int buttonsLength(){
        if(null== seriesButtons){
            return(0);
        }
        return (seriesButtons.length);
    }

    public String getSeriesButtonText(int indx){
        if((null== seriesButtons) || (!(indx >= 0)) || (!(indx < seriesButtons.length))){
            return(null);
        }
        return (seriesButtons[indx].getText());
    }
    
    public void setSeriesButtonText(int indx, String value){
        if((null== seriesButtons) || (!(indx >= 0)) || (!(indx < seriesButtons.length))){
            return;
        }
        seriesButtons[indx].setText(value);
    }
    /**
     * Removal is refused when the list has two or fewer rows, so a removal always leaves at least
     * two. For example, removing position 1 from A, B, C, D with offsets a, b, c, d stores A, C, D
     * and a, c, d. Offsets are written back only when some were stored. Missing offset entries
     * become 0.0.
     */
    public void removeSeriesButton(int pos)
    {
        if((null == seriesButtons) 
                || (2 >= seriesButtons.length)
                || (0 > pos) || (pos >= seriesButtons.length)
                || ( null == propertyNode)){
            return;
        }
        int dest = 0;
        int newLength = seriesButtons.length -1;
        String[] seriesList = new String[newLength];
        Double[] offsets = (Double[]) propertyNode.getProperties("fractionOffset");
        Double[] newOffsets = new Double[newLength];
        for(int src=0;src<seriesButtons.length;src++){
            if(src != pos){
                seriesList[dest] = seriesButtons[src].getText();
                newOffsets[dest] = ((null != offsets) && (src < offsets.length) && (null != offsets[src])) ? offsets[src] : 0.0;
                dest++;
            }
        }
        // seriesList is rewritten and stored fraction offsets are shifted with their rows before
        // the panel is reloaded.
        propertyNode.setProperty(masterModel, "seriesList", seriesList, String.class);
        if(null != offsets){
            propertyNode.setProperty(masterModel, "fractionOffset", newOffsets, Double.class);
        }
        // Reloading recreates the widget arrays at the new length; row comments and Show states
        // are then read again from stored metadata before the layout is rebuilt.
        updateContainer();
        buildPanel();
    }
    /**
     * pos is clamped to the range 0 to the current row count, and the new name's row gets offset
     * 0.0. For example, A, B, C with pos 3 and name X stores A, B, C, X. As in removal, offsets
     * are rewritten only when some were stored, and the panel is then reloaded and rebuilt.
     */
    public void insertSeriesButton(int pos, String name)
    {
        // trap bad pos before resize
        if((null== seriesButtons) || (null == propertyNode)){
            return;
        }
        if(pos < 0){
            pos = 0;
        }
        if(pos > seriesButtons.length){
            pos = seriesButtons.length;
        }
         
        int src = 0;
        int newLength = seriesButtons.length +1;
        String[] seriesList = new String[newLength];
        Double[] offsets = (Double[]) propertyNode.getProperties("fractionOffset");
        Double[] newOffsets = new Double[newLength];
        for(int dest=0;dest<newLength;dest++){
            if(src == pos){
                seriesList[dest] = name;
                newOffsets[dest] = 0.0;
              }else{
                seriesList[dest] = seriesButtons[src].getText();
                newOffsets[dest] = ((null != offsets) && (src < offsets.length) && (null != offsets[src])) ? offsets[src] : 0.0;
                src++;
            }
        }
        propertyNode.setProperty(masterModel, "seriesList", seriesList, String.class);
        if(null != offsets){
            propertyNode.setProperty(masterModel, "fractionOffset", newOffsets, Double.class);
        }
        updateContainer();
        buildPanel();
    }
    /**
     * Returns false for a missing array or an out-of-range index; identifyBadSettings relies on
     * this to skip rows.
     */
    public boolean isDisplaySeriesSelected(int indx){
        if((null== displaySeries) || (!(indx >= 0)) || (!(indx < displaySeries.length))){
            return(false);
        }
        return (displaySeries[indx].isSelected());
    }
    public void setDisplaySeriesSelected(int indx, boolean value){
        if((null== displaySeries) || (!(indx >= 0)) || (!(indx < displaySeries.length))){
            return;
        }
        displaySeries[indx].setSelected(value);
    }

    /**
     * Rebinds the button actions after a model change. updateButtonActions does nothing until a
     * property node and a file node are cached.
     */
    public void setMasterModel(MasterModel value) {
        super.setMasterModel(value);
        updateButtonActions();
     }

    /**
     * Button action bound to one row index. It reads that row's widgets from the enclosing panel
     * at call time rather than copying values when it is created.
     */
    protected class ShowExpSeriesPanel extends ShowSeriesPanel implements Action {
        final protected int indx;
        public ShowExpSeriesPanel(int value){
            super();
            this.indx = value;
        }
        public ShowExpSeriesPanel(String name, int value){
            super(name);
            this.indx = value;
        }
        /**
         * Marks the opened series panel with setSoSComponent(true). When the parent panel
         * implements WithSeriesType, it copies the parent's series type, sub-type and value units
         * into the series panel, both as defaults and as current values.
         */
        protected void initExpSeriesPanel(ExpSeriesStudyPanel expSeriesPanel) {
            if(null == expSeriesPanel){
                return;
            }
            expSeriesPanel.setSoSComponent(true);
            if(null != ExpSeriesListPanel.this.parentPanel && ExpSeriesListPanel.this.parentPanel instanceof WithSeriesType){
                WithSeriesType parentSeries = (WithSeriesType) ExpSeriesListPanel.this.parentPanel;
                expSeriesPanel.initDefaults(parentSeries.getSeriesType(), parentSeries.getSeriesSubType(), parentSeries.getValueUnits());
                expSeriesPanel.setSeriesType(parentSeries.getSeriesType());
                expSeriesPanel.setSeriesSubType(parentSeries.getSeriesSubType());
                expSeriesPanel.setValueUnits(parentSeries.getValueUnits());
            }
        }
        /**
         * Selects the Show box of its own row, which fires itemStateChanged and marks the list
         * panel modified. Indexes out of range and null boxes are skipped.
         */
        protected void updateSourcePanel() {
            if((null != ExpSeriesListPanel.this.displaySeries) 
                    && (indx >= 0) && (indx < ExpSeriesListPanel.this.displaySeries.length)
                    && (null != ExpSeriesListPanel.this.displaySeries[indx])){
                ExpSeriesListPanel.this.displaySeries[indx].setSelected(true);
            }
        }
        protected double getFractionOffset() { return(ExpSeriesListPanel.this.getFractionFields(indx));}
    }

    /**
     * Ignored while listenerMuted is set. Otherwise any Show toggle marks the panel modified and
     * checks the series again.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (listenerMuted || (null == itemEvent)) {
            return;
        }
        setModified(true);
        identifyBadSettings(false);
    }

    /**
     * Resets the button and fraction text colors to black, so marks from an earlier check do not
     * remain after a problem is fixed.
     */
    public void clearSettingsMarkups(){
        if((null == seriesButtons) 
                || (null == displaySeries)
                || (null == fractionFields)){
            return;
        }
        for (JButton button : seriesButtons) {
            button.setForeground(Color.black);
        }
        for (int i=0; i<fractionFields.length; i++) { 
            fractionFields[i].setForeground(Color.black);
        }
    }

    public String identifyBadSettings(){
        return(identifyBadSettings(true));
    }
    /**
     * Returns null when no rows exist or no study Properties node is found. For each selected row,
     * it looks for the series table under Properties, in the child named by the linked node's
     * "tableType" property. When that is not found, it falls back to masterModel.getTableNode.
     * Rows that are not selected are never checked.
     */
    public String identifyBadSettings(boolean usePropertyNode){
        clearSettingsMarkups();
        if((null == seriesButtons) 
                || (0 == seriesButtons.length)
                || (null == displaySeries)
                || (null == fractionFields)){
            return(null);
        }
        String tableTypeName = null;
        NamedNode tableTypeNode = null;
        NamedNode propertiesNode = null;
        NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
        if(null != studyNode){
            propertiesNode = studyNode.getChildWithName("Properties");
        }
        if(null == propertiesNode){
            return(null);
        }
        boolean badSettings = false;
        StringBuilder details = new StringBuilder("Problem with Exp. Series Properties<br>");
        for(int i=0;i<seriesButtons.length;i++){
            JButton button = seriesButtons[i]; 
            String seriesName = button.getText();
            tableTypeName = null;
            tableTypeNode = null;
            NamedNode seriesTableNode = null;
            NamedNode seriesLinkedNode = masterModel.getLinkedNode(seriesName, studyNode);
            if(isDisplaySeriesSelected(i)) {
                if(null != seriesLinkedNode){
                    tableTypeName= (String) seriesLinkedNode.getProperty("tableType");
                }
                tableTypeNode = propertiesNode.getChildWithName(tableTypeName);
                if(null != tableTypeNode){
                    seriesTableNode = tableTypeNode.getChildWithName(seriesName);
                }
                if(null == seriesTableNode){
                    seriesTableNode= masterModel.getTableNode(seriesName, studyNode);
                }
                // An invalid or missing table paints the button red and adds the table's tree path
                // to the report.
                if(!masterModel.isValidExperimentSeries(seriesTableNode)){
                    badSettings = true;
                    button.setForeground(Color.red);
                    details.append("<br>Missing or Invalid '"+  seriesName + " Exp. Series at seriesTableNode:<br>");
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ AbstractNode.getTreePath(seriesTableNode) + "<br>");
                } 
            }
        }
        // Series errors are returned before offsets are examined, so negative offsets are reported
        // only when every selected series is valid.
        if(badSettings){
            details.append("<br>");
            return(details.toString());
        } 
        if((null != fractionFields) 
                && (0 < fractionFields.length)){
            boolean writeHeader = true;
            for(int i=0;(i< fractionFields.length) && (i< seriesButtons.length);i++){
                Object value = fractionFields[i].getValue();
                if((null == value) ||  !(value instanceof Number)){
                    continue;
                }
                double fractionOffset = Double.valueOf(((Number) value).doubleValue());
                // Negative offsets are listed by series name with two decimals; for example, -0.5
                // appears as -0.50. Values that are not Numbers are skipped.
                if(fractionOffset < 0.0){
                    badSettings = true;
                    if(writeHeader){
                        writeHeader = false;
                        details.append("<br>");
                        details.append("Fractction Offset can not be negative:<br>");
                    }
                    details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+  seriesButtons[i].getText() + 
                            " Fraction Offset is "+ String.format("%4.2f", fractionOffset) + "<br>");
                }
            }
            if(badSettings){
                details.append("<br>");
                return(details.toString());
            }
        }
        return(null);
    }
    /**
     * Always returns true, whatever identifyBadSettings reports.
     */
    public boolean checkSettingsOK(){
        return(true);
    }

}
