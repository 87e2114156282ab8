/*
 * Writes a Python data script for an array of experiment nodes: the head, then one block from each
 * child writer named in propertyNames, then the tail. Before any block is written, updateMissing
 * walks every experiment and every property. This both checks the data and registers each good
 * property node as a source on its child writer. If any node lacks data, a
 * ShowWarningPanelException carrying an HTML report is thrown instead. Otherwise assign tables and
 * structures are linked to each experiment's molecule, and each child not yet written is given
 * this writer's indent, Writer and, for experimental data, its helper.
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

public class PythonDataWriter extends PythonWriters implements ScriptWriter<NamedNode[]>, WithDebugLevel {
    

    public PythonDataWriter() {
        super();
        setHelper(new PythonTreeNodes());
    }

    @Override
    public void writeScript(NamedNode[] treeNodes) {
        // Without a Writer nothing is written and scriptWritten stays unchanged.
        if (null == writer) return;
        MasterModel masterModel=Main.getMasterModel();
        try{
            if (null != head) writer.write(head);
            
            // An empty or null array still yields head followed by tail, but returns before
            // scriptWritten is set.
            if (null == treeNodes || 0==treeNodes.length) {
                if (null != tail) writer.write(tail);
                return;
            }
            int size=propertyNames.size();
            List<NamedNode> missingDataNodes=new ArrayList<NamedNode>();
            // Besides collecting nodes with missing data, this loop adds every complete property
            // node as a source on its child writer.
            for (int n=0; n<treeNodes.length; n++) {
                updateMissing(missingDataNodes, treeNodes[n]);
            }
            // By this point head has already been written. The report lists, for each missing
            // node, its file and study name, its tree path and a Check File line when fileName is
            // non-null. For example, path "/data" and fileName "a.ucsf" give "/data" +
            // File.separator + "a.ucsf". An empty fileName shows "<Not Set>".
            if (missingDataNodes.size()>0) {
                        StringBuilder buff=new StringBuilder(180);
                        buff.append("<html>");
                        Iterator<NamedNode> iter=missingDataNodes.iterator();
                        while (iter.hasNext()) {
                            NamedNode aNode=iter.next();
                            if (null == aNode) {
                                buff.append("Error (J130206) Showing Study<br>");
                                buff.append("&nbsp;&nbsp;&nbsp;node is null<br>");
                                continue;
                            }
                            NamedNode fileNode=masterModel.getFileNode(aNode);
                            NamedNode studyNode=masterModel.getRootStudyNode(aNode);
                            String studyName=fileNode.getName() + " ("+
                                                     studyNode.getName() + ")";
                            buff.append("Error (J130206) Showing Study "+studyName+"<br>");
                            buff.append("&nbsp;&nbsp;&nbsp;"+aNode.getTreePath()+"<br>");
                            final String path=(String)aNode.getProperty("path");
                            String fileName=(String)aNode.getProperty("fileName");
                            if (null != fileName) {
                                if (0==fileName.length()) {
                                    fileName = "<Not Set>";
                                } else if (null != path) {
                                    fileName = path+File.separator+fileName;
                                }
                                buff.append("&nbsp;&nbsp;&nbsp;Check File: "+fileName+"<br>");
                                if (iter.hasNext()) {
                                    buff.append("<br>");
                                }
                            }
                        }
                        buff.append("</html>");
                // writeScript declares no checked exception, so this exception bypasses the
                // IOException handler and leaves scriptWritten unset.
                throw new ShowWarningPanelException(buff.toString());
                }
            
            PythonAssignTableWriter tableWriter=null;
            PythonStructureWriter structureWriter=null;
            PythonMoleculeWriter moleculeWriter=null;
            PythonExperimentalDataWriter expWriter=null;
            
            // If more than one property is of the same writer class, the last one in propertyNames
            // is used.
            for (int p=0; p<size; p++) {
                String propertyName=propertyNames.get(p);
                ScriptWriter property=properties.get(propertyName);
                if (property instanceof PythonAssignTableWriter) {
                    tableWriter=(PythonAssignTableWriter)property;
                }
                if (property instanceof PythonStructureWriter) {
                    structureWriter=(PythonStructureWriter)property;
                }
                if (property instanceof PythonMoleculeWriter) {
                    moleculeWriter=(PythonMoleculeWriter)property;
                }
                if (property instanceof PythonExperimentalDataWriter) {
                    expWriter=(PythonExperimentalDataWriter)property;
                }
            }
            // link assign tables and structures to the molecule of each experiment
            for (int n=0; n<treeNodes.length; n++) {
                String moleculeName=masterModel.expNameToPropertyName(treeNodes[n], "Molecules");
                String tableName=masterModel.expNameToPropertyName(treeNodes[n], "Assign Tables");
                String structureName=masterModel.expNameToPropertyName(treeNodes[n], "Structures");
                
                // Links are made only when the molecule writer already holds the molecule as a
                // source. The table is registered under both its name and the name prefixed with
                // "_".
                if (null!=moleculeName && null!=moleculeWriter && moleculeWriter.containsSourceName(moleculeName)) {
                    if (null != tableWriter) {
                        tableWriter.putMoleculeName(tableName, moleculeName);
                        tableWriter.putMoleculeName("_"+tableName, moleculeName);
                    }
                    if (null != structureWriter) {
                        structureWriter.putMoleculeName(structureName, moleculeName);
                    }
                }
            }
            // Child flags are cleared first so that each child is written once in this pass; the
            // check below skips any child already marked written.
            clearChildScriptWritten();
            for (int p=0; p<size; p++) {
                String propertyName=propertyNames.get(p);
                ScriptWriter property=properties.get(propertyName);
                if (null != property && !property.isScriptWritten()) {
                    property.setIndent(indent);
                    property.setWriter(writer);
                    if (property instanceof PythonExperimentalDataWriter) {
                        ((PythonExperimentalDataWriter)property).setHelper(helper);
                    }
                    property.writeScript();
                }
            }
            if (null != tail) writer.write(tail);
            // Not set after an IOException was caught.
            scriptWritten=true;
        }catch(IOException exception){
            System.out.println("PythonDataWriter.writeScript IOException");
            System.out.println("   exception: "+exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
        }
    }

    @Override
    public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode) {
        MasterModel masterModel=Main.getMasterModel();
        int size = propertyNames.size();
        boolean missingDataInExpNode=false;
        for (int p = 0; p < size; p++) {
            String propertyName = propertyNames.get(p);
            ScriptFromNodeList property = (ScriptFromNodeList) properties.get(propertyName);
            if (null==property) {
                // Every name in propertyNames must have a writer; the cast above also requires
                // each writer to be a ScriptFromNodeList.
                throw new NoSuchElementException("Missing property with name: "+propertyName);
            }
            NamedNode propertyNode;
            if (property instanceof PythonExperimentalDataWriter) {
                propertyNode= expNode;
            } else {
                propertyNode= masterModel.expNodeToPropertyNode(expNode,propertyName);
            }
            if (null != propertyNode) {
                boolean missingData = missingDataNodes.contains(propertyNode);
                if (!missingData) {
                    if (property instanceof PythonWriters) {
                        missingData = ((PythonWriters)property).updateMissing(missingDataNodes,propertyNode);
                    } else if (!property.checkData(propertyNode)) {
                        missingData = true;
                        missingDataNodes.add(propertyNode);
                    }
                }
                missingDataInExpNode = missingDataInExpNode || missingData;
                
                if (!missingData) {
                    // Only complete nodes become sources, so a child never writes from a node that
                    // failed its check.
                    property.addSource(propertyNode);
                }
            }
        }
        return missingDataInExpNode;
    }

    @Override
    public boolean checkData(NamedNode treeNode) {
        List<NamedNode> missingDataNodes=new ArrayList<NamedNode>();
        // Starts from an empty list, but like updateMissing it still adds sources to the child
        // writers.
        return !updateMissing(missingDataNodes, treeNode);
    }

    @Override
    public void setWriter(Writer value) {
        super.setWriter(value);
        // The helper must write to the same stream as the children and the head and tail.
        helper.setWriter(value);
    }
    
    public PythonTreeNodes getHelper() {
        return helper;
    }

    public void setHelper(PythonTreeNodes value) {
        // A null helper is replaced, so helper is never null, and the current writer is passed on
        // so setHelper and setWriter can be called in either order.
        if (null==value) value=new PythonTreeNodes();
        this.helper = value;
        if (null != writer) helper.setWriter(writer);
    }

    public int getIndentIncr() {
        return helper.getIndentIncr();
    }

    public void setIndentIncr(int value) {
        helper.setIndentIncr(value);
    }
    
    public String getWidthFrmt() {
        return helper.getWidthFrmt();
    }

    public void setWidthFrmt(String value) {
        helper.setWidthFrmt(value);
    }

    public void setIndent(int value) {
        this.indent=value;
    }

    public int setIndent() {
        return indent;
    }

}
