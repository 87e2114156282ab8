/*
 * Builds a modeling script for a set of experiment nodes by driving the property writers held in
 * the inherited propertyNames list and properties map. writeScript first writes head, then runs
 * updateMissing over every node. updateMissing finds each property's node, checks its data and
 * registers complete nodes as sources of that property writer. If any node lacks data, an HTML
 * warning listing them is thrown before any property is written. Otherwise molecule names are
 * shared with the table and structure writers, each property writer is given this object's indent
 * and writer and writes its part in list order, and tail ends the output.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ShowWarningPanelException;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * PythonDataWriter creates the script for the modeling
 * 
 */
public class PythonDataWriter extends PythonWriters implements ScriptWriter<NamedNode[]>,
                                    WithDebugLevel {
    // Constructors
    public PythonDataWriter() {
        setHelper(new PythonTreeNodes());
    }

    // ! Methods from ScriptWriter
    public void writeScript(NamedNode[] treeNodes) {
        // Without a writer nothing is written, head and tail included.
        if (null == writer) return;
        MasterModel masterModel = Main.getMasterModel();
        try {
            if (null != head) writer.write(head);

            // With no nodes the output is just head followed by tail.
            if (null == treeNodes || 0 == treeNodes.length) {
                if (null != tail) writer.write(tail);
                return;
            }
            int size = propertyNames.size();

            // Check all expNodes and build a list of nodes with missing data
            List<NamedNode> missingDataNodes = new ArrayList<NamedNode>();
            // Besides collecting incomplete nodes, each call adds complete property nodes as
            // sources of their writers, and the write loop below outputs them.
            for (int n = 0; n < treeNodes.length; n++) {
                updateMissing(missingDataNodes, treeNodes[n]);
            }
            // If there is any missing data, a warning exception is thrown.
            if (missingDataNodes.size() > 0) {
                // The warning is raised after head has already been written, and no property
                // output follows it.
                StringBuilder buff = new StringBuilder(180);
                buff.append("<html>");
                Iterator<NamedNode> iter = missingDataNodes.iterator();
                while (iter.hasNext()) {
                    NamedNode aNode = iter.next();
                    // A null entry still adds an error line to the message instead of ending the
                    // report.
                    if (null == aNode) {
                        buff.append("Error (J130206) Showing Study<br>");
                        buff.append("&nbsp;&nbsp;&nbsp;node is null<br>");
                        continue;
                    }
                    NamedNode fileNode = masterModel.getFileNode(aNode);
                    NamedNode studyNode = masterModel.getRootStudyNode(aNode);
                    String studyName = fileNode.getName() + " ("
                                                    + studyNode.getName() + ")";
                    buff.append("Error (J130206) Showing Study " + studyName + "<br>");
                    String path = (String) aNode.getProperty("path");
                    String fileName = (String) aNode.getProperty("fileName");
                    // A node with no fileName property gets only its study line, and the blank
                    // separator line below is skipped as well.
                    if (null == fileName) continue;
                    // An empty fileName shows as <Not Set> without the path. Otherwise a set path
                    // is joined with the platform separator, so path "/data" and fileName "a.ft2"
                    // give "/data/a.ft2" where the separator is "/".
                    if (0 == fileName.length()) fileName = "<Not Set>";
                    else if (null != path) fileName = path + File.separator + fileName;
                    buff.append("&nbsp;&nbsp;&nbsp;Check File: " + fileName + "<br>");
                    if (iter.hasNext()) buff.append("<br>");
                }
                buff.append("</html>");
                throw new ShowWarningPanelException(buff.toString());
            }

            // Set AssignedPeakTable molecule names
            PythonAssignTableWriter tableWriter = null;
            PythonStructureWriter structureWriter = null;
            PythonMoleculeWriter moleculeWriter = null;
            PythonExperimentalDataWriter expWriter = null;
            // If the list holds several writers of one kind, the last one found is used.
            for (int p = 0; p < size; p++) {
                String propertyName = propertyNames.get(p);
                ScriptWriter property = properties.get(propertyName);
                if (property instanceof PythonAssignTableWriter)
                    tableWriter = (PythonAssignTableWriter) property;
                if (property instanceof PythonStructureWriter)
                    structureWriter = (PythonStructureWriter) property;
                if (property instanceof PythonMoleculeWriter)
                    moleculeWriter = (PythonMoleculeWriter) property;
                if (property instanceof PythonExperimentalDataWriter)
                    expWriter = (PythonExperimentalDataWriter) property;
            }
            for (int n = 0; n < treeNodes.length; n++) {
                String moleculeName = masterModel.expNameToPropertyName(treeNodes[n],
                                                "Molecules");
                String tableName = masterModel.expNameToPropertyName(treeNodes[n],
                                                "Assign Tables");
                String structureName = masterModel.expNameToPropertyName(treeNodes[n],
                                                "Structures");
                // Names are linked only when the molecule writer already has the experiment's
                // molecule as a source. For table "T1" and molecule "M", both "T1" and "_T1" map
                // to "M".
                if (null != moleculeName && null != moleculeWriter
                                                && moleculeWriter.containsSourceName(moleculeName)) {
                    if (null != tableWriter) {
                        tableWriter.putMoleculeName(tableName, moleculeName);
                        tableWriter.putMoleculeName("_" + tableName, moleculeName);
                    }
                    if (null != structureWriter) {
                        structureWriter.putMoleculeName(structureName, moleculeName);
                    }
                }
            }

            // Write all properties
            for (int p = 0; p < size; p++) {
                String propertyName = propertyNames.get(p);
                ScriptWriter property = properties.get(propertyName);
                // Every property shares this object's indent and stream, so the order of
                // propertyNames decides the order of sections in the script.
                property.setIndent(indent);
                property.setWriter(writer);
                // Only the experimental data writer is handed this object's helper; the others
                // keep their own.
                if (property instanceof PythonExperimentalDataWriter) ((PythonExperimentalDataWriter) property)
                                                .setHelper(helper);
                property.writeScript();

            }
            if (null != tail) writer.write(tail);
        } catch (IOException exception) {
            // Only IOException is caught here. It is printed and swallowed, so the output may stop
            // partway.
            System.out.println("PythonDataWriter.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
        }
    }

    public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode) {
        // Returns true when any property of the experiment node lacks data. As a side effect, it
        // calls addSource on each property writer whose node passed its check.
        MasterModel masterModel = Main.getMasterModel();
        int size = propertyNames.size();
        boolean missingDataInExpNode = false;
        // Loop over each property
        for (int p = 0; p < size; p++) {
            String propertyName = propertyNames.get(p);
            ScriptFromNodeList property = (ScriptFromNodeList) properties
                                            .get(propertyName);
            // Every name in propertyNames must map to a writer; a gap stops the scan with
            // NoSuchElementException.
            if (null == property)
                throw new NoSuchElementException("Missing property with name: " + propertyName);
            NamedNode propertyNode;
            // The experimental data writer works on the experiment node itself. Every other writer
            // gets the node the master model links to that property. A property with no linked
            // node is neither checked nor counted as missing.
            if (property instanceof PythonExperimentalDataWriter) propertyNode = expNode;
            else propertyNode = masterModel.expNodeToPropertyNode(expNode, propertyName);
            if (null != propertyNode) {
                boolean missingData;
                // This prevents duplicate missing data errors from being displayed.
                missingData = missingDataNodes.contains(propertyNode);
                // A node already in the list counts as missing for this experiment too, but it is
                // not checked or listed a second time and is not added as a source.
                if (!missingData) {
                    // Nested PythonWriters are checked through their own updateMissing with the
                    // same list. Other writers use checkData, and a failing node is listed here.
                    if (property instanceof PythonWriters)
                                                    missingData = ((PythonWriters) property)
                                                                    .updateMissing(
                                                                                    missingDataNodes,
                                                                                    propertyNode);
                    else if (!property.checkData(propertyNode)) {
                        missingData = true;
                        missingDataNodes.add(propertyNode);
                    }
                }
                missingDataInExpNode = missingDataInExpNode || missingData;
                if (!missingData) property.addSource(propertyNode);
            }
        }
        return missingDataInExpNode;
    }

    @Override
    public boolean checkData(NamedNode treeNode) {
        // Superclass method.
        List<NamedNode> missingDataNodes = new ArrayList<NamedNode>();
        // A fresh list is used on each call, so the result reflects only this node, yet the source
        // registration inside updateMissing still takes place.
        return !updateMissing(missingDataNodes, treeNode);
    }

    // ! Java Bean Methods
    // Writers
    public void setWriter(Writer value) {
        super.setWriter(value);
        helper.setWriter(value);
    }

    public PythonTreeNodes getHelper() {
        return helper;
    }

    public void setHelper(PythonTreeNodes value) {
        // A null helper is replaced by a new one. The current writer, if already set, is attached
        // so the helper's output joins the same stream.
        if (null == value) value = new PythonTreeNodes();
        helper = value;
        if (null != writer) helper.setWriter(writer);
    }

    // Indent increment from helper
    public int getIndentIncr() {
        return helper.getIndentIncr();
    }

    public void setIndentIncr(int value) {
        helper.setIndentIncr(value);
    }

    // Width format from helper
    public String getWidthFrmt() {
        return helper.getWidthFrmt();
    }

    public void setWidthFrmt(String value) {
        helper.setWidthFrmt(value);
    }

    // Indent
    public void setIndent(int value) {
        indent = value;
    }

    public int setIndent() {
        return indent;
    }
}
