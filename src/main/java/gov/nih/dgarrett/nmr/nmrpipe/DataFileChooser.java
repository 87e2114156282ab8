/*
 * Lets the user pick an nmrPipe data source: either one file, or a multi-file set named by a
 * printf-style template such as "test%03d.ft3". When the chooser's directory changes, or a width
 * spinner changes, updateFileSetList scans the files that pass the current filter. It derives
 * candidate templates from each name's digit runs and keeps those whose first file's header
 * FDRealFile can read. The three maps keyed by template name hold that scan's results. Choosing a
 * file or a list entry goes through setSelectedFileName or setSelectedSingleFile into
 * updateSelectedFile, which fills the Header's summary labels and the reference action.
 */
package gov.nih.dgarrett.nmr.nmrpipe;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ConfigShowHeader;
import gov.nih.dgarrett.jecand.graphics.dialog.FileChooserPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.SuffixFileFilter;
import gov.nih.dgarrett.jecand.io.Swing2IOFileFilter;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The text of selectedFileSet is the selection itself: a template name, a plain file name, or
 * "Undefined".
 */
public class DataFileChooser extends FileChooserPanel implements
        PropertyChangeListener, ListSelectionListener, ChangeListener,
        WithProjectName {

    /**
     * Holds the header parameters for each template name, read from the set's first file; only
     * filled by checkFileSet and cleared on every rescan.
     */
    protected HashMap<String, RefParams> refParamMap = new HashMap<String, RefParams>(
            6);
    /**
     * Holds, for each template name, a pattern that matches the name of any member file;
     * setSelectedFile uses it to map a clicked file back to its set.
     */
    protected HashMap<String, Pattern> patternMap = new HashMap<String, Pattern>(
            6);
    /**
     * Counts how many listed files matched each template during the current scan; it starts at 1
     * when checkFileSet creates the entry.
     */
    protected HashMap<String, Integer> fileCountMap = new HashMap<String, Integer>(
            6);

    protected JLabel projectNameLabel = new JLabel();
    protected JLabel selectedFileLabel = new JLabel("Selected File");
    protected JLabel selectedFileSet = new JLabel("Undefined");

    protected JButton dispRefButton = new JButton("Data Reference");
    protected ConfigShowHeader dispRefAction = new ConfigShowHeader(
            "Data Reference");

    protected JLabel dimensionLabel = new JLabel("DimCount");
    protected JLabel dimCount = new JLabel();
    protected JLabel pipeAxisLabel = new JLabel("nmrPipe Label");
    /**
     * Stays null until a file with a readable header is shown; updateSelectedFile reallocates it
     * whenever the dimension count changes.
     */
    protected JLabel pipeAxisName[] = null;
    protected JLabel dataSizeLabel = new JLabel("Data Size");
    protected JLabel dataSize[] = null;

    protected JLabel fileSetLabel = new JLabel("3D/4D File-Set Templates:");
    /**
     * Digit width of the Z index, 1 to 6, default 3; it is also the shortest digit run that
     * updateFileSetList treats as an index field.
     */
    protected JSpinner zFormatWidth = new JSpinner(new SpinnerNumberModel(Integer.valueOf(3),
                                                              Integer.valueOf(1), Integer.valueOf(6),
                                                              Integer.valueOf(1)));
    /**
     * Digit width of the A index in 4D templates, 1 to 6, default 2.
     */
    protected JSpinner aFormatWidth = new JSpinner(new SpinnerNumberModel(Integer.valueOf(2),
                                                              Integer.valueOf(1), Integer.valueOf(6),
                                                              Integer.valueOf(1)));
    protected JList fileSetList = new JList();
    protected JScrollPane scrollPane = new JScrollPane(fileSetList);

    /**
     * Uses axis 1 and no property node.
     */
    public DataFileChooser() {
        this(1, (NamedNode) null);
    }

    public DataFileChooser(int axis) {
        this(axis, (NamedNode) null);
    }

    public DataFileChooser(NamedNode propertyNode) {
        this(1, propertyNode);
    }

    /**
     * Filters are installed before the Header exists, and listeners are added only after
     * updateDimensions, so the setup steps fire no events of their own.
     */
    public DataFileChooser(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        dispRefButton.setAction(dispRefAction);

        initChoosableFileFilters();
        setBoxAbove(new Header());
        updateDimensions();

        fileChooser.addPropertyChangeListener(this);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileSetList.addListSelectionListener(this);
        fileSetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        zFormatWidth.addChangeListener(this);
        aFormatWidth.addChangeListener(this);

        // The panel is built here only for this exact class; a subclass is left to call buildPanel
        // itself.
        if (this.getClass() == DataFileChooser.class)
            buildPanel();
    }

    /**
     * Returns true if the current choice cannot be used, filling errorNotice with the reasons.
     * Every check that fails also clears errorIgnorable, so none of these errors is ignorable. For
     * a selected template, getSelectedFile yields the set's first-plane file, so the existence and
     * permission checks apply to that file.
     */
    public boolean errorInUserValues() {
        errorNotice.clear();
        errorIgnorable = true;

        boolean errorFound = false;
        String fileName = getSelectedFileName();
        File selectedFile = getSelectedFile();

        if (null == selectedFile) {
            errorNotice.add("Must Select a File (Mandatory)");
            errorFound = true;
            errorIgnorable = false;
        }

        if (null != selectedFile) {
            if (!selectedFile.exists()) {
                errorFound = true;
                errorIgnorable = false;
                errorNotice.add("File does not Exist (Mandatory)");
            }
            else if (!selectedFile.canRead()) {
                errorNotice.add("No Read Permission for File (Mandatory)");
                errorFound = true;
                errorIgnorable = false;
            }
        }

        // "Undefined" is the text updateSelectedFile shows when nothing valid is chosen, so it
        // counts the same as no name.
        if ((null == fileName) || fileName.equals("Undefined")) {
            errorNotice
                    .add("Selected File Must not be 'Undefined' (Mandatory)");
            fileName = null;
            errorFound = true;
            errorIgnorable = false;
        }
        if (null != selectedFile && selectedFile.exists()) {
            if (selectedFile.isDirectory()) {
                errorNotice
                        .add("Must Select a File not a directory (Mandatory)");
                errorNotice
                        .add("   Select from 3D/4D Multifile or FileChooser");
                errorFound = true;
                errorIgnorable = false;
            }
            // A template's header was already read while scanning, so only a single file is
            // checked here, by reading its header directly; a null result is reported as not an
            // nmrPipe file.
            if (fileSetList.isSelectionEmpty()) {
                RefParams refParams = FDRealFile.fileRefParams(selectedFile
                        .getParent(), selectedFile.getName());
                if (null == refParams) {
                    errorNotice.add("File is not an nmrPipe File (Mandatory)");
                    errorNotice
                            .add("   Unable to read nmrPipe header from selectedFile");
                    errorFound = true;
                    errorIgnorable = false;
                }
            }
        }
        // The offending path is appended once, after all the checks, so it follows every other
        // message.
        if ((errorFound) && (null != selectedFile))
            errorNotice.add("selectedFile is " + selectedFile.getPath());

        return errorFound;
    }

    /**
     * A name with no entry starts at 1; otherwise its count goes up by one.
     */
    protected void incrementFileCount(String fileSetName) {
        Integer countObj = fileCountMap.get(fileSetName);
        if (null == countObj)
            fileCountMap.put(fileSetName, 1);
        else
            fileCountMap.put(fileSetName, 1 + countObj.intValue());
    }

    /**
     * Tests the name against every known pattern, and counts it once for each template it matches,
     * so one file can add to several sets. A true result tells updateFileSetList that the name
     * needs no new templates; a null name gives false.
     */
    protected boolean findExistingFileSetNames(String fileName) {
        if (null == fileName)
            return false;

        Pattern pattern;
        Matcher matcher;
        boolean found = false;

        for (String fileSetName : patternMap.keySet()) {
            pattern = patternMap.get(fileSetName);
            matcher = pattern.matcher(fileName);
            if (matcher.matches()) {
                incrementFileCount(fileSetName);
                found = true;
            }
        }
        return found;
    }

    /**
     * The A index comes before the Z index. For example, prefix "test", zWidth 3, aWidth 2 and
     * suffix ".ft4" give "test%02d%03d.ft4". With aWidth at 0 or below, such as the -1 used for
     * 3D, the result is "test%03d.ft4".
     */
    protected String buildFileSetName(String prefix, int zWidth, int aWidth,
            String suffix) {
        if (aWidth > 0)
            return new StringBuilder().append(prefix).append("%0").append(
                    String.valueOf(aWidth)).append("d").append("%0").append(
                    String.valueOf(zWidth)).append("d").append(suffix)
                    .toString();
        else
            return prefix + "%0" + String.valueOf(zWidth) + "d" + suffix;
    }

    /**
     * Prefix and suffix are quoted so their dots and other characters match literally. The digit
     * count is the total width, so the 4D example above matches "test" plus five digits plus
     * ".ft4".
     */
    protected String buildFileSetRegEx(String prefix, int zWidth, int aWidth,
            String suffix) {
        if (aWidth > 0)
            return Pattern.quote(prefix) + "[0-9]{" + String.valueOf(aWidth + zWidth) + "}"
                    + Pattern.quote(suffix);
        else
            return Pattern.quote(prefix) + "[0-9]{" + String.valueOf(zWidth) + "}" + Pattern.quote(suffix);
    }

    /**
     * Keeps the template only if FDRealFile returns header parameters for its first file. Once
     * kept, the template is recorded in all three maps, so refParamMap and patternMap always share
     * keys.
     */
    protected boolean checkFileSet(String path, String prefix, int zWidth,
            int aWidth, String suffix, String fileName) {
        String fileSetName = buildFileSetName(prefix, zWidth, aWidth, suffix);
        RefParams refParams = FDRealFile
                .firstFileRefParams(path, fileSetName);

        // A name that is found again overwrites the header and pattern but still adds to the
        // count.
        if (null != refParams) {
            refParamMap.put(fileSetName, refParams);

            String regex = buildFileSetRegEx(prefix, zWidth, aWidth, suffix);
            Pattern pattern = Pattern.compile(regex);
            patternMap.put(fileSetName, pattern);
            incrementFileCount(fileSetName);
            return true;
        } else
            return false;
    }

    /**
     * Turns one digit run into candidate templates, trying 3D and 4D layouts. It acts only when
     * prefix and digitField are non-empty and the three parts rebuild fileName. A name that starts
     * with its digit run therefore has an empty prefix and yields nothing.
     */
    protected void createFileSets(String path, String prefix,
            String digitField, String suffix, int zWidth, int aWidth,
            String fileName) {
        int width4D = zWidth + aWidth;
        if ((null != prefix) && 0 != prefix.length() && (null != digitField)
                && 0 != digitField.length() && (null != suffix)
                && (null != fileName)
                && fileName.equals(prefix + digitField + suffix)) {
            // An exact Z-width run is taken as 3D only, and no 4D layout is tried.
            if (zWidth == digitField.length()) //Check 3D
                checkFileSet(path, prefix, zWidth, -1, suffix, fileName);
            else {
                boolean matches4D = false;
                // With zWidth 3 and aWidth 2, a five-digit run is treated as a 4D index.
                if (zWidth + aWidth == digitField.length()) //Check 4D
                    matches4D = checkFileSet(path, prefix, zWidth, aWidth,
                            suffix, fileName);
                else if (width4D < digitField.length()) {
                    // A longer run is scanned with a window of the 4D width, and digits outside
                    // the window move into the prefix or the suffix. For example, prefix "a" with
                    // digits "123456" and widths 3 and 2 gives sz 1. At i=0 the prefix is "a" and
                    // "6" goes ahead of the suffix; at i=1 the prefix is "a1".
                    String newPrefix, newSuffix;
                    int sz = digitField.length() - width4D;
                    for (int i = 0; i <= sz; i++) {
                        newPrefix = prefix + digitField.substring(0, i);
                        newSuffix = digitField.substring(i + width4D, digitField
                                .length())
                                + suffix;
                        if (checkFileSet(path, newPrefix, zWidth, aWidth,
                                newSuffix, fileName))
                            matches4D = true;
                    }
                }
                // If no 4D layout found a readable first file, every window of Z width is tried as
                // 3D. This includes runs shorter than the 4D width: for widths 3 and 2, a
                // four-digit run gives two windows.
                if (!matches4D) {
                    String newPrefix, newSuffix;
                    int sz = digitField.length() - zWidth;
                    for (int i = 0; i <= sz; i++) {
                        newPrefix = prefix + digitField.substring(0, i);
                        newSuffix = digitField.substring(i + zWidth, digitField
                                .length())
                                + suffix;
                        checkFileSet(path, newPrefix, zWidth, -1, newSuffix,
                                fileName);
                    }
                }
            }
        }
    }

    /**
     * Each find of the greedy pattern is a maximal run of at least zWidth digits. For example,
     * "test001.ft3" with zWidth 3 splits into "test", "001" and ".ft3". The "3" in the suffix is
     * too short to count as a run.
     */
    protected void createFileSetNames(String path, String fileName, int zWidth,
            int aWidth, Pattern pattern) {
        if (null == fileName)
            return;

        Matcher matcher = pattern.matcher(fileName);
        String prefix, digitField, suffix;

        // A name with several long digit runs is tried once for each run.
        while (matcher.find()) {
            prefix = fileName.substring(0, matcher.start());
            digitField = fileName.substring(matcher.start(), matcher.end());
            suffix = fileName.substring(matcher.end());

            createFileSets(path, prefix, digitField, suffix, zWidth, aWidth,
                    fileName);
        }
    }

    /**
     * Rebuilds the template list for one directory and then re-shows the previous list selection.
     * All earlier templates and counts are dropped first, so nothing from another directory or
     * from other widths survives.
     */
    protected void updateFileSetList(File pathFile) {
        if ((null == pathFile) || (null == fileSetList)
                || (null == fileChooser))
            return;

        String path = null;
        if (null != pathFile)
            path = pathFile.getPath();

        refParamMap.clear();
        patternMap.clear();
        fileCountMap.clear();

        int zWidth = getZFormatWidth();
        int aWidth = getAFormatWidth();
        // For example, zWidth 3 gives "[0-9]{3,}".
        String regex = "[0-9]{" + String.valueOf(zWidth) + ",}";
        Pattern pattern = Pattern.compile(regex);

        // A Swing filter that is not also a java.io.FileFilter is wrapped so that File.listFiles
        // can apply it. Only files passing the chooser's current filter are scanned.
        FileFilter ioFileFilter = null;
        if (fileChooser.getFileFilter() instanceof FileFilter)
            ioFileFilter = (FileFilter) fileChooser.getFileFilter();
        else
            ioFileFilter = new Swing2IOFileFilter(fileChooser.getFileFilter());

        File[] validFiles = pathFile.listFiles(ioFileFilter);

        String fileName;
        for (File file : validFiles) {
            fileName = file.getName();
            // Files already covered by a template only add to its count; new templates come only
            // from names no known pattern matches.
            if (!findExistingFileSetNames(fileName)) {
                createFileSetNames(path, fileName, zWidth, aWidth, pattern);
            }
        }

        // The old selection is read before setListData replaces the model, since the new model
        // starts with nothing selected.
        String selectedValue = (String) fileSetList.getSelectedValue();
        ArrayList<String> list = new ArrayList<String>(6);
        int fileCount, expFileCount;
        RefParams refParams;

        // expFileCount is taken from the same entry as fileCount, so any template with a count
        // entry is listed. checkFileSet gives every template such an entry. The order comes from
        // the HashMap.
        for (String fileSetName : refParamMap.keySet()) {
            refParams = null;
            if (refParamMap.containsKey(fileSetName))
                refParams = refParamMap.get(fileSetName);
            expFileCount = -1;
            fileCount = 0;
            if (fileCountMap.containsKey(fileSetName)) {
                fileCount = fileCountMap.get(fileSetName).intValue();
                expFileCount = fileCount;
            }

            if (fileCount == expFileCount)
                list.add(fileSetName);

        }
        fileSetList.setListData(list.toArray(new String[list.size()]));
        if (null != selectedValue)
            fileSetList.setSelectedValue(selectedValue, true);

        // If no entry was selected, the null name resets the summary to "Undefined". If the name
        // already shown is passed, setSelectedFileName returns without changing anything.
        setSelectedFileName(path, selectedValue);
    }

    /**
     * Single sink for showing a choice. A null header means nothing usable: the name is forced to
     * "Undefined", the labels are blanked and the summary is disabled. Otherwise the axis labels
     * and sizes are filled from the header, and the reference action gets the path and name.
     */
    protected void updateSelectedFile(String path, String selectedFileName,
            RefParams refParams) {
        if (null == selectedFileName)
            selectedFileName = "Undefined";

        selectedFileSet.setText(selectedFileName);
        // The reference action is cleared first, so it only ends up with a path and name when a
        // header is known.
        dispRefAction.setPath(null);
        dispRefAction.setFileName(null);

        boolean doRebuild = false;
        if (null == refParams) {
            selectedFileSet.setText("Undefined");
            dimCount.setText(" ");
            if (null != pipeAxisName) {
                for (JLabel label : pipeAxisName)
                    label.setText("");
            }
            if (null != dataSize) {
                for (JLabel label : dataSize)
                    label.setText("");
            }

            enableSelectedFileSummary(false);
        } else {
            int size = refParams.getDimCount();

            dimCount.setText(String.valueOf(size));
            // Labels are reused when the dimension count is unchanged. Switching, say, from a 2D
            // to a 3D file reallocates both arrays to length 3, and the Header then has to lay
            // itself out again.
            if ((null != pipeAxisName) && (pipeAxisName.length == size)) {
                for (int i = 0; i < size; i++) {
                    pipeAxisName[i].setText(refParams.getLabel(i));
                }
            } else {
                doRebuild = true;
                pipeAxisName = new JLabel[size];
                for (int i = 0; i < size; i++)
                    pipeAxisName[i] = new JLabel(refParams.getLabel(i));
            }
            if ((null != dataSize) && (dataSize.length == size)) {
                for (int i = 0; i < size; i++) {
                    dataSize[i].setText(String.valueOf(refParams.getSize(i)));
                }
            } else {
                doRebuild = true;
                dataSize = new JLabel[size];
                for (int i = 0; i < size; i++)
                    dataSize[i] = new JLabel(String.valueOf(refParams
                            .getSize(i)));
            }

            dispRefAction.setPath(path);
            dispRefAction.setFileName(selectedFileName);
            enableSelectedFileSummary(true);
        }
        // The Header's buildPanel removes and re-adds its components, which places any newly
        // allocated labels.
        if (doRebuild && (null != boxAbove)) {
            boxAbove.buildPanel();
        }

    }

    /**
     * Installs the nmrPipe suffix filter as the default and adds it to the chooser's filter
     * choices; this does nothing if there is no chooser yet.
     */
    protected void initChoosableFileFilters() {
        if (null == fileChooser)
            return;
        setDefaultFileFilter(new SuffixFileFilter(new String[] { ".dat",
                ".ft3", ".ftxy", ".ft4", ".ft", ".ft1", ".ft2" },
                "nmrPipe (*.DAT, *.ftxy, *.ft[1234])"));
        if (null != defaultFileFilter)
            fileChooser.addChoosableFileFilter(defaultFileFilter);
    }

    /**
     * The reference button is always toggled. The summary labels are only toggled once
     * pipeAxisName exists, that is, after some header has been shown.
     */
    protected void enableSelectedFileSummary(boolean enabled) {
        if (null != dispRefButton) {
            dispRefButton.setEnabled(enabled);
        }

        if ((null != pipeAxisName) && (null != fileSetList)) {
            dimensionLabel.setEnabled(enabled);
            dimCount.setEnabled(enabled);
            pipeAxisLabel.setEnabled(enabled);
            dataSizeLabel.setEnabled(enabled);
            dimensionLabel.setEnabled(enabled);
            dimensionLabel.setEnabled(enabled);

            if (null != pipeAxisName) {
                for (JLabel label : pipeAxisName)
                    label.setEnabled(enabled);
            }
            if (null != dataSize) {
                for (JLabel label : dataSize)
                    label.setEnabled(enabled);
            }
        }
    }

    /**
     * Restores the panel from the property node: the directory first, then the stored template or
     * file name, then the two boxes. setModified(false) comes last, because the selection changes
     * made along the way fire valueChanged, which marks the panel modified.
     */
    @Override
    public void updateContainer() {
        if (null != fileChooser) {
            // Falls back to the JVM's user.dir when no directory was saved earlier.
            File workingDirectory = lastSavedDirectory;
            if ((null == workingDirectory)
                    && (null != System.getProperty("user.dir"))) {
                workingDirectory = new File(System.getProperty("user.dir"));
            }
            if (null != workingDirectory) {
                File prevDirectory = fileChooser.getCurrentDirectory();
                fileChooser.setCurrentDirectory(workingDirectory);
                // An unchanged directory fires no directory change, so its templates are listed
                // here (as for the stored path below).
                if (workingDirectory.equals(prevDirectory))
                    updateFileSetList(workingDirectory);
            }
        }

        // Without a node, or with no stored "fileName", only the directory is restored.
        if ((null == propertyNode) || (null == fileChooser)
                || (null == fileSetList))
            return;

        String path, fileSetName;
        File pathFile;

        path = (String) propertyNode.getProperty("path");
        fileSetName = (String) propertyNode.getProperty("fileName");
        if (null == fileSetName)
            return;

        pathFile = null;
        if (null != path)
            pathFile = new File(path);

        // Changing the directory fires directoryChanged, and propertyChange rescans in response.
        File prevFile = fileChooser.getCurrentDirectory();
        if (null != pathFile) {
            fileChooser.setCurrentDirectory(pathFile);
            if ((null != prevFile) && pathFile.equals(prevFile)) {
                updateFileSetList(pathFile);
            }
        }
        if ((null == path) && (null != fileChooser.getCurrentDirectory()))
            path = fileChooser.getCurrentDirectory().getPath();

        setReadOnly(true);
        // A name counts as formatted when splitting it on a %Nd spec leaves more than one piece.
        // For example, "test%03d.ft3" splits into "test" and ".ft3".
        boolean usingFormatting = fileSetName.split("%[0-9]+d").length > 1;
        if (usingFormatting) {
            // Extra format arguments are ignored, so five 1s fill any 3D or 4D template. For
            // example, "test%02d%03d.ft4" becomes "test01001.ft4".
            String firstPlane = String.format(fileSetName, 1, 1, 1, 1, 1);
            File firstFile = new File(pathFile, firstPlane);
            File firstFileParent = firstFile.getParentFile();
            // When the template itself holds a directory part, that subdirectory is selected in
            // the chooser.
            if (!firstFileParent.equals(pathFile))
                fileChooser.setSelectedFile(firstFileParent);
        } else {
            fileChooser.setSelectedFile(new File(pathFile, fileSetName));
        }
        if (null != fileSetName)
            setSelectedFileName(path, fileSetName);

        if (null != boxAbove)
            boxAbove.updateContainer();
        if (null != boxBelow)
            boxBelow.updateContainer();

        setModified(false);
    }

    /**
     * The boxes save before this panel, and "fileName" is written after the superclass save. The
     * value stored is the label text, which may be a template, a file name or "Undefined".
     */
    public void saveProperties() {
        if (null == propertyNode)
            return;

        if (null != boxAbove)
            boxAbove.saveProperties();
        if (null != boxBelow)
            boxBelow.saveProperties();
        super.saveProperties();
        String fileSetName = getSelectedFileName();
        propertyNode.setProperty(masterModel, "fileName", fileSetName);
    }

    /**
     * Shows one plain file. A null file clears the summary. A directory is only entered in the
     * chooser, and the resulting directoryChanged event rescans it.
     */
    public void setSelectedSingleFile(File value) {
        if (null == value) {
            updateSelectedFile(null, "Undefined", null);
            return;
        } else if (value.isDirectory()) {
            fileChooser.setCurrentDirectory(value);
            return;
        }

        String path = null;
        String selectedFile = "Undefined";
        RefParams refParams = null;
        // The name and parent are kept only if the header is readable. Otherwise
        // updateSelectedFile gets "Undefined" and no header, and clears the summary.
        refParams = FDRealFile.fileRefParams(value.getParent(), value.getName());
        if (null != refParams) {
            selectedFile = value.getName();
            path = value.getParent();
        }

        updateSelectedFile(path, selectedFile, refParams);

    }

    /**
     * Maps a chosen file to the first listed template whose pattern matches its name, checking in
     * list order. If no template matches, the file is shown as a single file. Null values and
     * directories are handled as in setSelectedSingleFile.
     */
    public void setSelectedFile(File value) {
        if (null == value) {
            updateSelectedFile(null, "Undefined", null);
            return;
        } else if (value.isDirectory()) {
            fileChooser.setCurrentDirectory(value);
            return;
        }

        String fileSetName = null;
        RefParams refParams = null;
        String fileName = value.getName();
        String testName = null;
        Matcher matcher;
        ListModel model = fileSetList.getModel();
        Pattern pattern;

        if ((null != model) && (model.getSize() > 0)) {
            for (int i = 0; i < model.getSize(); i++) {
                testName = (String) model.getElementAt(i);
                pattern = patternMap.get(testName);
                matcher = null;
                if (null != pattern)
                    matcher = pattern.matcher(fileName);
                if ((null != matcher) && matcher.matches()) {
                    fileSetName = testName;
                    refParams = refParamMap.get(fileSetName);
                    break;
                }
            }
        }
        // Both a match and a stored header are needed to treat the file as part of a set.
        if ((null != fileSetName) && (null != refParams)) {
            String path = null;

            if (null != fileChooser.getCurrentDirectory())
                path = fileChooser.getCurrentDirectory().getPath();
            if (null == path)
                path = value.getParent();

            // Selecting the entry also fires valueChanged, which already shows the template
            // through setSelectedFileName; the direct call here then passes the resolved path.
            fileSetList.setSelectedValue(fileSetName, true);
            updateSelectedFile(path, fileSetName, refParams);
            return;
        }

        //  default -- Just specifying a single file in the current directory
        setSelectedSingleFile(value);
    }

    /**
     * When a template is selected, the result is the set's first plane: the template is filled
     * with 1s in the chooser's directory. For example, "test%03d.ft3" gives "test001.ft3". The
     * directory comes from the selected file's parent, the selected directory, or else the current
     * directory.
     */
    public File getSelectedFile() {
        if ((null != fileSetList) && (!fileSetList.isSelectionEmpty())) {
            String path = null;
            File pathFile = fileChooser.getSelectedFile();
            if (null == pathFile)
                pathFile = fileChooser.getCurrentDirectory();
            if (null != pathFile) {
                if (!pathFile.isDirectory())
                    pathFile = pathFile.getParentFile();
                path = pathFile.getPath();
            }

            String fileName = String.format(getSelectedFileName(), 1, 1, 1, 1,
                    1);
            return new File(path, fileName);
        }
        return super.getSelectedFile();
    }

    /**
     * Shows a name, which may be a template, and looks up its header in refParamMap. A name not
     * found there, such as a plain file name, gets no header and clears the summary.
     */
    public void setSelectedFileName(String path, String value) {
        String prevValue = getSelectedFileName();
        // This returns early when the same name is already shown, including null after null.
        // Repeat calls from list and chooser events therefore do nothing.
        if (((null == value) && (null == prevValue))
                || ((null != value) && value.equals(prevValue)))
            return;
        // The list entry is only set here when the list has no selection, so an existing selection
        // is never overridden.
        String fileSetListSelected = (String) fileSetList.getSelectedValue();
        if ((null == fileSetListSelected) && (null != value))
            fileSetList.setSelectedValue(value, true);
        RefParams refParams = null;
        String selectedFile = "Undefined";
        if (null != value) {
            selectedFile = value;
            if (refParamMap.containsKey(value))
                refParams = refParamMap.get(value);
        }

        // The current directory fills in a missing path only when the name is a known template.
        if ((null == path) && (null != refParams)
                && (null != fileChooser.getCurrentDirectory()))
            path = fileChooser.getCurrentDirectory().getPath();

        updateSelectedFile(path, selectedFile, refParams);

    }

    /**
     * The answer is the label text, so "Undefined" is returned as an ordinary string rather than
     * null.
     */
    public String getSelectedFileName() {
        if (null == selectedFileSet)
            return null;
        else
            return selectedFileSet.getText();
    }

    public String getProjectName() {
        return projectNameLabel.getText();
    }

    public void setProjectName(String value) {
        projectNameLabel.setText(value);
    }

    /**
     * Changing the spinner value fires stateChanged, and a rescan follows.
     */
    public void setZFormatWidth(int value) {
        if (null == zFormatWidth)
            return;
        zFormatWidth.setValue(value);
    }

    /**
     * Returns 3 when the spinner is absent.
     */
    public int getZFormatWidth() {
        if (null == zFormatWidth)
            return 3;
        else
            return ((Number) zFormatWidth.getValue()).intValue();
    }

    public void setAFormatWidth(int value) {
        if (null == aFormatWidth)
            return;
        aFormatWidth.setValue(value);
    }

    /**
     * Returns 3 when the spinner is absent.
     */
    public int getAFormatWidth() {
        if (null == aFormatWidth)
            return 3;
        else
            return ((Number) aFormatWidth.getValue()).intValue();
    }

    /**
     * Gives 0 for a template not seen in the last scan.
     */
    public int getFileCount(String fileSetName) {
        Integer countObj = fileCountMap.get(fileSetName);
        if (null == countObj)
            return 0;
        else
            return countObj;
    }

    /**
     * The filter chosen in the chooser decides which files the next scan sees. A filter change
     * alone does not rescan, since propertyChange reacts only to selection and directory events.
     */
    public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
        fileChooser.addChoosableFileFilter(filter);
    }

    public void removeChoosableFileFilter(
            javax.swing.filechooser.FileFilter filter) {
        fileChooser.removeChoosableFileFilter(filter);
    }

    public javax.swing.filechooser.FileFilter[] getChoosableFileFilters() {
        return fileChooser.getChoosableFileFilters();
    }

    /**
     * Reacts to the chooser's events: selecting a file or directory, or moving to another
     * directory.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (null == event)
            return;

        Object source = event.getSource();
        String name = event.getPropertyName();

        if (null == name)
            return;

        if (source == fileChooser) {
            File selectedFile = fileChooser.getSelectedFile();

            // The chooser accepts files and directories, so a selected directory is scanned for
            // templates, while a selected file goes through setSelectedFile.
            if ((null != selectedFile)
                    && (name.equals("SelectedFileChangedProperty"))) {
                if (selectedFile.isDirectory()) {
                    selectedFile.getName();
                    updateFileSetList(selectedFile);
                } else {
                    setSelectedFile(selectedFile);
                }
            } else if (name.equals("directoryChanged")) {
                // A directory change is handled here only when the event is not a selection change
                // with a selected file.
                updateFileSetList(fileChooser.getCurrentDirectory());
            }
        }
    }

    /**
     * An emptied list falls back to the chooser's plain file, if any, and returns before
     * setModified, so clearing the list does not mark the panel modified.
     */
    public void valueChanged(ListSelectionEvent event) {
        if ((null == event) || (null == fileSetList))
            return;

        Object source = event.getSource();
        if (source == fileSetList) {
            if (fileSetList.isSelectionEmpty()) {
                File file = fileChooser.getSelectedFile();
                if ((null != file) && file.isFile()) {
                    setSelectedSingleFile(file);
                }
                return;
            }

            String path = null;
            if (null != fileChooser.getCurrentDirectory())
                path = fileChooser.getCurrentDirectory().getPath();
            String fileSetName = (String) fileSetList.getSelectedValue();
            setSelectedFileName(path, fileSetName);
        }
        setModified(true);
    }

    /**
     * Only the two width spinners trigger this. A new width changes which digit runs and templates
     * exist, so the chooser's selected directory, or else its current directory, is scanned again.
     */
    public void stateChanged(ChangeEvent changeEvent) {
        if (null == changeEvent)
            return;

        Object source = changeEvent.getSource();
        if ((source != zFormatWidth) && (source != aFormatWidth))
            return;

        File pathFile = fileChooser.getSelectedFile();

        if (null == pathFile)
            pathFile = fileChooser.getCurrentDirectory();
        else if (!pathFile.isDirectory())
            pathFile = fileChooser.getCurrentDirectory();

        updateFileSetList(pathFile);
    }

    /**
     * Summary box placed above the chooser. It shows the project, the selection, its dimensions,
     * the width spinners and the template list, and it loads and saves those widths.
     */
    public class Header extends AGuiBox {

        public Header() {
            this(1, (NamedNode) null);
        }

        /**
         * Label and title sizes are fixed here, and the box size is copied from the enclosing
         * panel.
         */
        public Header(int axis, NamedNode propertyNode) {
            super(axis);
            boxAxis = axis;
            labelSize = new java.awt.Dimension(125, 16);
            titleSize = new java.awt.Dimension(400, 16);
            boxSize = DataFileChooser.this.boxSize;
            if (null != propertyNode)
                setPropertyNode(propertyNode);
        }

        /**
         * Rebuilding from scratch is what lets updateSelectedFile show a changed number of axis
         * columns.
         */
        public void buildPanel() {
            this.removeAll();
            addPropertyComponents();
        }

        /**
         * Lays out the rows in this order: project name, selected file, reference button with
         * dimension count, axis labels, data sizes, width spinners, then the template list. The
         * shared JLabel fields are re-added on each call, not recreated.
         */
        protected void addPropertyComponents() {
            boxSize = DataFileChooser.this.boxSize;

            // Each axis column is 120 pixels wide, so the rows grow with the dimension count.
            java.awt.Dimension colSize = new java.awt.Dimension(
                    120, labelSize.height);
            Box aBox = Box.createHorizontalBox();
            JLabel aLabel;

            aLabel = new JLabel("Project Name");
            aLabel.setMinimumSize(labelSize);
            aLabel.setMaximumSize(labelSize);
            aLabel.setPreferredSize(labelSize);
            aBox.add(aLabel);

            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));

            projectNameLabel.setMinimumSize(titleSize);
            projectNameLabel.setMaximumSize(titleSize);
            projectNameLabel.setPreferredSize(titleSize);
            aBox.add(projectNameLabel);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(4));
            aBox = Box.createHorizontalBox();

            selectedFileLabel.setMinimumSize(labelSize);
            selectedFileLabel.setMaximumSize(labelSize);
            selectedFileLabel.setPreferredSize(labelSize);
            aBox.add(selectedFileLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            aBox.add(selectedFileSet);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(4));
            aBox = Box.createHorizontalBox();
            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(dispRefButton);
            aBox.add(Box.createHorizontalStrut(8 * DataFileChooser.this.horizontalOffset));

            dimensionLabel.setMinimumSize(labelSize);
            dimensionLabel.setMaximumSize(labelSize);
            dimensionLabel.setPreferredSize(labelSize);
            aBox.add(dimensionLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            aBox.add(dimCount);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(4));
            aBox = Box.createHorizontalBox();

            pipeAxisLabel.setMinimumSize(labelSize);
            pipeAxisLabel.setMaximumSize(labelSize);
            pipeAxisLabel.setPreferredSize(labelSize);
            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(pipeAxisLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            if (null != pipeAxisName) {
                for (int i = 0; i < pipeAxisName.length; i++) {
                    pipeAxisName[i].setMinimumSize(colSize);
                    pipeAxisName[i].setMaximumSize(colSize);
                    pipeAxisName[i].setPreferredSize(colSize);
                    aBox.add(pipeAxisName[i]);
                    // Spacing goes between columns only, not after the last one.
                    if (i + 1 < pipeAxisName.length)
                        aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
                }
            }
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(4));
            aBox = Box.createHorizontalBox();

            dataSizeLabel.setMinimumSize(labelSize);
            dataSizeLabel.setMaximumSize(labelSize);
            dataSizeLabel.setPreferredSize(labelSize);
            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(dataSizeLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            if (null != dataSize) {
                // updateSelectedFile sizes both arrays to the same dimension count, so the
                // axis-label length bounds this loop.
                for (int i = 0; i < pipeAxisName.length; i++) {
                    dataSize[i].setMinimumSize(colSize);
                    dataSize[i].setMaximumSize(colSize);
                    dataSize[i].setPreferredSize(colSize);
                    aBox.add(dataSize[i]);
                    if (i + 1 < dataSize.length)
                        aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
                }
            }
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(6));
            aBox = Box.createHorizontalBox();
            aBox.add(fileSetLabel);
            aBox.add(Box.createHorizontalStrut(4 * DataFileChooser.this.horizontalOffset));
            aLabel = new JLabel("Z Format");
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            aBox.add(zFormatWidth);
            aBox.add(Box.createHorizontalStrut(4 * DataFileChooser.this.horizontalOffset));
            aLabel = new JLabel("A Format");
            aBox.add(aLabel);
            aBox.add(Box.createHorizontalStrut(DataFileChooser.this.horizontalOffset));
            aBox.add(aFormatWidth);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);

            add(Box.createVerticalStrut(6));
            aBox = Box.createHorizontalBox();
            // The list is 650 pixels wide and six box heights tall.
            java.awt.Dimension fileSetListSize = new java.awt.Dimension(
                    650, 6 * boxSize.height);
            scrollPane.setMinimumSize(fileSetListSize);
            scrollPane.setMaximumSize(fileSetListSize);
            scrollPane.setPreferredSize(fileSetListSize);
            aBox.add(Box.createHorizontalStrut(indent));
            aBox.add(scrollPane);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(6));

        }

        /**
         * Loads both widths from the property node, using 3 when a value is absent or not a
         * number. Each set value fires stateChanged, which rescans the directory.
         */
        public void updateContainer() {
            NamedNode node = DataFileChooser.this.propertyNode;
            if ((null == node) || (null == fileChooser))
                return;

            Object obj = node.getProperty("zFormatWidth");

            if ((null != obj) && (obj instanceof Number))
                DataFileChooser.this.setZFormatWidth(((Number) obj)
                        .intValue());
            else
                DataFileChooser.this.setZFormatWidth(3);

            obj = node.getProperty("aFormatWidth");

            if ((null != obj) && (obj instanceof Number))
                DataFileChooser.this.setAFormatWidth(((Number) obj)
                        .intValue());
            else
                DataFileChooser.this.setAFormatWidth(3);

            // The reference action receives the project name shown in this panel.
            String projectName = DataFileChooser.this.getProjectName();
            if ((null != dispRefAction) && (null != projectName))
                dispRefAction.setProjectName(projectName);
            setModified(false);
        }

        /**
         * Saves the selection again along with both widths, so reopening restores the same
         * templates.
         */
        public void saveProperties() {
            NamedNode node = DataFileChooser.this.propertyNode;
            if (null == node)
                return;

            super.saveProperties();
            MasterModel model = DataFileChooser.this.masterModel;
            String selectedFile = DataFileChooser.this.getSelectedFileName();
            node.setProperty(model, "fileName", selectedFile);
            node.setProperty(masterModel, "zFormatWidth",
                    DataFileChooser.this.getZFormatWidth());
            node.setProperty(masterModel, "aFormatWidth",
                    DataFileChooser.this.getAFormatWidth());
        }

    }

}
