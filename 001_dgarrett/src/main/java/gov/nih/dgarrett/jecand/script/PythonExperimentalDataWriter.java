/*
 * Writes the "experimentalData" list of a Python-style script, with one map per experiment tree
 * node. Each map holds name, className "FromV4File" and fractionOffset, then the output of each
 * registered property writer run on the matching child node. After an experiment, "AliasExisting"
 * entries may follow: symmetry and sequential-strip ones when the experiment's metadata flag is
 * set and its Extrema child is enabled, and one per paired-jump alias name held by the Assigner
 * child. All text goes to one Writer, which setWriter also passes to the helper, and writeScript
 * produces nothing until that writer is set. updateMissing walks the same property list to collect
 * child nodes that fail their writer's checkData.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.NoSuchElementException;

public class PythonExperimentalDataWriter extends PythonWriters implements ScriptWriter<NamedNode[]>, WithDebugLevel {
    /**
     * Installs a new helper through setHelper, which also hands it the writer if one is already
     * set.
     */
    public PythonExperimentalDataWriter() {setHelper(new PythonTreeNodes());}
    
    /**
     * Writes one experiment map starting at prefix and ending on "}" with no comma or newline, so
     * the caller supplies separators; a null node or prefix writes nothing.
     */
    public void writeExperimentalData(NamedNode expNode,String prefix) throws IOException {
        if (null == expNode || null == prefix) return;
        
        // Property writers start at indent+5; from the first PythonNMRDataFile property on, the
        // value stays at indent+8 for the rest of the loop, so those properties sit inside the
        // "objects" list. With indent 11 that is 16, then 19.
        int propIndent = indent+5;
        
        String newPrefix = prefix+toSpaces(2);
        String projectName = PropertyPanel.getProjectName(expNode);
        String expName = ProjectName.relativeName(2,projectName);
        // Falls back to the node's own name when relativeName gives null for the project name.
        if (null == expName) helper.writePythonHeaderMapInList("name",expNode.getName(),prefix);
        else helper.writePythonHeaderMapInList("name",expName,prefix);
        helper.writePythonValueInMap("className", "FromV4File", newPrefix);
        writer.write("\n");
        
        Double fractionOffset = (Double) expNode.getProperty("fractionOffset");
        // A missing fractionOffset is written as 0.0, so the key is always present.
        if (null == fractionOffset) fractionOffset = 0.;
        helper.writePythonValueInMap("fractionOffset", fractionOffset, newPrefix);
        
        NamedNode node = null;
        boolean wroteObjects = false;
        int size = propertyNames.size();
        for (int p=0;p<size;p+=1) {
            String propertyName = propertyNames.get(p);
            ScriptFromTreeNode property = (ScriptFromTreeNode) properties.get(propertyName);
            
            // Reaching a PythonNMRDataFile property opens the "objects" list and sets the flag
            // that later closes it.
            if (property instanceof PythonNMRDataFile) {
                propIndent = indent+5 + 3;
                wroteObjects = true;
                helper.writePythonListHeader("objects", newPrefix);
            }
            
            // the auto saver node lives under the Peak-Pick node
            if (propertyName.equals("PeakAutoSaver")) {
                // Clearing node when Peak-Pick is absent keeps the previous iteration's node from
                // being written again under this property.
                NamedNode peakInputNode = expNode.getChildWithName("Peak-Pick");
                if (null != peakInputNode) node = peakInputNode.getChildWithName("autoSaver");
                else node = null;
            } else node = expNode.getChildWithName(propertyName);
            
            // Properties with no matching child are skipped. Indent and writer are set just before
            // each write because the same property objects are reused for every experiment.
            if (null != node) {
                property.setIndent(propIndent);
                property.setWriter(writer);
                property.writeScript(node);
            }
        }
        // The objects list is closed only if it was opened; the map's closing brace gets no
        // newline.
        if (wroteObjects) writer.write(newPrefix+"]\n");
        writer.write(prefix+"}");
    }
    
    /**
     * Returns the boolean metadata usesPropName (default false). When requiresExtrema is set, it
     * also needs an "Extrema" child whose "enabled" property is true: usesSymmetry true but no
     * Extrema child gives false.
     */
    public static boolean expUsingSliceCmpr(NamedNode expNode,
            String usesPropName, boolean requiresExtrema )
    {
        if (null == expNode || null == usesPropName) return false;
        
        boolean usesProperty = expNode.getBooleanMetaData(usesPropName, false);
        if (usesProperty && requiresExtrema) {
            NamedNode extremaNode = expNode.getChildWithName("Extrema");
            if (null == extremaNode) return false;
            boolean extremaEnabled = extremaNode.getBooleanProperty("enabled", false);
            return extremaEnabled;
        }
        return usesProperty;
    }
    
    /**
     * Builds parentStudyName + "/" + cmprPrefix + relativeName(1, ...). If those calls return "S"
     * and "E" and cmprPrefix is "Sym-", the result is "S/Sym-E". Either argument null gives null.
     */
    public static String prependSliceCmprType(String projectName, String cmprPrefix) {
        if (null == projectName || null == cmprPrefix) return null;
        String symExpName = ProjectName.relativeName(1,projectName);
        String studyName = ProjectName.parentStudyName(projectName);
        return studyName + "/" + cmprPrefix + symExpName;
    }
    
    /**
     * Writes an alias map named aliasProjectName that points back to the experiment's own project
     * through "existingProjectName", and also under the cmprType key when one is given.
     */
    public void writeAliasExpData(NamedNode expNode, String cmprType, 
            String aliasProjectName, String prefix) throws IOException 
    {
        if (null == expNode || null == prefix || null == aliasProjectName) return;
        
        int propIndent = indent+5;
        
        String newPrefix = prefix+toSpaces(2);
        String compareProject = PropertyPanel.getProjectName(expNode);
        helper.writePythonHeaderMapInList("name",aliasProjectName,prefix);
        helper.writePythonValueInMap("className", "AliasExisting", newPrefix);
        writer.write("\n");
        if (null != cmprType) helper.writePythonValueInMap(cmprType, compareProject, true, newPrefix);
        helper.writePythonValueInMap("existingProjectName", compareProject, true, newPrefix);
        writer.write(prefix+"}");
    }
    
    /**
     * The alias name is the experiment's project name with the comparison prefix put before its
     * last part (prependSliceCmprType), then reduced with relativeName(2, ...). A null result
     * makes writeAliasExpData write nothing.
     */
    public void writeSliceCmprExpData(NamedNode expNode, String cmprType, String cmprPrefix, 
            String prefix) throws IOException
    {
        if (null == expNode || null == prefix) return;
    
        String compareProject = PropertyPanel.getProjectName(expNode);
        String projectName = prependSliceCmprType(compareProject,cmprPrefix);
        String expName = ProjectName.relativeName(2,projectName);

        writeAliasExpData(expNode, cmprType, expName, prefix);
    }
    
    @Override
    public void writeScript(final NamedNode[] treeNodes) {
        // A missing writer or an empty node array produces no list header at all.
        if (null == writer || null == treeNodes || 0 == treeNodes.length) return;
        
        try {
            int size = propertyNames.size();
            
            String prefix   = toSpaces(indent);
            
            helper.writePythonListHeader("experimentalData",prefix);
            // Experiment maps are nested three spaces deeper than the list header.
            String newPrefix = prefix + toSpaces(3);

            for (int n=0;n<treeNodes.length;n+=1) {
                String projectName = PropertyPanel.getProjectName(treeNodes[n]);
                writeExperimentalData(treeNodes[n], newPrefix);
                
                // Each extra entry is preceded by ",\n" because the previous map ends on a bare
                // "}".
                if (expUsingSliceCmpr(treeNodes[n],"usesSymmetry",true)) {
                    writer.write(",\n");
                    writeSliceCmprExpData(treeNodes[n], "symmetryProject", "Sym-", newPrefix);
                }
                if (expUsingSliceCmpr(treeNodes[n],"usesSeqStrip",true)) {
                    writer.write(",\n");
                    writeSliceCmprExpData(treeNodes[n], "seqStripProject", "Seq-", newPrefix);
                }
                if (expUsingSliceCmpr(treeNodes[n],"usesPairedJump",false)) {
                    String[] aliasNames = null;
                    NamedNode assignerNode = treeNodes[n].getChildWithName("Assigner");
                    if (null != assignerNode) aliasNames = (String[]) assignerNode.getProperties("pairedJumpAliasNames");
                    if (null != aliasNames) {
                        for (String aliasName : aliasNames) {
                            // The alias project name is relativeName(2, projectName) + "/" +
                            // aliasName, and one entry is written per name in the Assigner's
                            // array.
                            String aliasProjectName = ProjectName.relativeName(2,projectName) + "/" + aliasName;
                            writer.write(",\n");
                            writeAliasExpData(treeNodes[n], "pairedJumpProject", aliasProjectName, newPrefix);
                        }
                    }
                }
                
                // A comma goes only between experiments; after the last one the list closes with
                // "],\n".
                if (n+1 < treeNodes.length) writer.write(",");
                writer.write("\n");
            }
            writer.write(prefix+"],\n");
        } catch (IOException exception) {
            System.out.println("PythonExperimentalDataWriter.writeScript IOException");
            System.out.println("   exception: " + exception);
            System.out.println("Stack Trace: ");
            exception.printStackTrace(System.out);
            // The IOException is logged to standard output and rethrown unchecked, so callers
            // still see the failure.
            throw new RuntimeException("PythonExperimentalDataWriter.writeScript IOException", exception);
        }
    }

    @Override
    public boolean updateMissing(List<NamedNode> missingDataNodes, NamedNode expNode) {
        boolean missingDataInExpNode = false;
        int size = propertyNames.size();
        for (int p=0;p<size;p+=1) {
            String propertyName = propertyNames.get(p);
            ScriptFromTreeNode property = (ScriptFromTreeNode) properties.get(propertyName);
            
            if (null == property) throw new NoSuchElementException("Missing property with name: "+propertyName);
            
            NamedNode propertyNode = null;
            if (propertyName.equals("PeakAutoSaver")) {
                NamedNode peakInputNode = expNode.getChildWithName("Peak-Pick");
                if (null != peakInputNode) propertyNode = peakInputNode.getChildWithName("autoSaver");
                if (null == propertyNode) continue;
            }
            else propertyNode = expNode.getChildWithName(propertyName);

            if (null == propertyNode) throw new NoSuchElementException("Missing propertyNode with name: "+propertyName);
            
            // Checking the list first avoids adding the same node twice and skips rechecking nodes
            // already known to be missing data.
            boolean missingData = missingDataNodes.contains(propertyNode);
            if (!missingData && !property.checkData(propertyNode)) {
                missingData = true;
                missingDataNodes.add(propertyNode);
            }
            
            missingDataInExpNode = missingDataInExpNode || missingData;
        }
        return missingDataInExpNode;
    }
    
    @Override
    public boolean checkData(NamedNode expNode) {return true;}
    
    @Override
    public void setWriter(Writer value) {super.setWriter(value); helper.setWriter(value);}
    @Override
    public PythonTreeNodes getHelper() {return helper;}
    @Override
    public void setHelper(PythonTreeNodes value) {if (null==value) value = new PythonTreeNodes(); 
                                                  helper = value;  if (null!=writer) helper.setWriter(writer); }
    @Override
    public int getIndentIncr() {return helper.getIndentIncr();}
    @Override
    public void setIndentIncr(int value) {helper.setIndentIncr(value);}
    @Override
    public String getWidthFrmt() {return helper.getWidthFrmt();}
    @Override
    public void setWidthFrmt(String value) {helper.setWidthFrmt(value);}
    @Override
    public void setIndent(int value) {indent = value;}
    @Override
    public int setIndent() {return indent;}
}
