/*
 * Writes the "rateTables" list of a Python script from rate table tree nodes. writeScript opens
 * the list and calls writeRateTableNode for each node. That method writes the table name,
 * className and projectNames, looking up each project's experiment node through the master model.
 * It then hands those nodes to writeRateModel and writes the "outFile" child through writeOutFile.
 * All text goes through the writer and the helper, which setWriter keeps on the same stream.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;

public class PythonRateTableWriter extends ScriptFromNodeList 
implements ScriptWriter<NamedNode[]>, WithDebugLevel {

    /**
     * Formats keys, values and paths; its indent increment and width format drive getIndentIncr
     * and getWidthFrmt here.
     */
    protected PythonTreeNodes helper;
    
    /**
     * Column, in spaces, at which the rateTables list header starts.
     */
    protected int indent = 11;

    public PythonRateTableWriter() {
        setHelper(new PythonTreeNodes());
    }

    
    /**
     * Writes the "rateModel" map: objectName from the "type" metadata, then expType, time and errorEstimate.
     * expNodes is parallel to the table's project names and may be null.
     */
    public void writeRateModel(NamedNode node, NamedNode[] expNodes, String prefix )
    throws IOException {

    	// A null node or prefix writes nothing at all, not even the key.
    	if ( null == node || null == prefix ) {
    		return;
    	}
    	
        // The helper's width format is spliced into the pattern and applied to the quoted key,
        // followed by " : {".
        String frmt = prefix+getWidthFrmt()+" : {%n";
        writer.write( String.format( frmt, toQuoted("rateModel") ) );

        String newPrefix = prefix+toSpaces(getIndentIncr());
        // objectName comes from the "type" metadata, while expType comes from a property; the same
        // local holds both in turn.
        String type = (String)node.getMetaData( "type" );
        if ( null == type  ) {
            type = "SingleExponentialModel";
        }
        helper.writePythonValueInMap( "objectName", type, newPrefix );
        Object typeProp = node.getProperty( "expType" );
        // A missing or non-String expType is written as "Not-Set".
        if ( null != typeProp && typeProp instanceof String ) {
            type = (String)typeProp;
        } else {
            type = "Not-Set";
        }
        helper.writePythonValueInMap( "setProperty.expType", type, newPrefix );
        Object[] timeObj = node.getProperties( "time" );
        Double[] time = null;
        if ( null == timeObj ) {
            // Without a time property, a fixed list of eight values is written.
            time = new Double[] {0.016, 0.128, 0.288, 0.480, 0.720, 0.960, 1.200, 1.400};
        } else {
            time = new Double[timeObj.length];
            for ( int i = 0; i < timeObj.length; i++ ) {
            	double value;
            	// Entries that are not Numbers become NaN so the array keeps its length; for
            	// example {0.1, "x"} is written as {0.1, NaN}.
            	if ( null != timeObj[i]  && timeObj[i] instanceof Number ) {
            		value = ((Number)timeObj[i]).doubleValue(); 
            	} else {
            		value = Double.NaN;
            	}
            	time[i] = value;
            }
        }
        helper.writePythonValueInMap( "setProperty.time", time, true, newPrefix );
        // errorEstimate is written only when experiment nodes were looked up, with one entry per
        // project in the same order.
        if ( null != expNodes ) {
            Double[] errorEstimate = new Double[expNodes.length];
            for ( int i = 0; i < errorEstimate.length; i++ ) {
                // 500000.0 stands in when the experiment node is null, it has no "NMR Data File"
                // child, or that child has no errorEstimate.
                errorEstimate[i] = 500000.0;
                if ( null != expNodes[i] ) {
                    NamedNode aNode = expNodes[i].getChildWithName("NMR Data File");
                    if ( null != aNode ) {
                        // The property is cast to Double; a null value falls back to the default
                        // below.
                        errorEstimate[i] = (Double)aNode.getProperty("errorEstimate");
                        if ( null == errorEstimate[i] ) {
                            errorEstimate[i] = 500000.0;
                        }
                    }
                }
            }
            helper.writePythonValueInMap( "setProperty.errorEstimate", errorEstimate, true, newPrefix );
        }


        writer.write( prefix+"},\n" );
    }


    /**
     * Writes the "outFile" map only when fileName is non-empty; otherwise nothing is written.
     * objectName defaults to WriteRateTable, and each optional path, format or flag is written
     * only when its property is set.
     */
    public void writeOutFile(NamedNode node, String prefix )
    throws IOException {

    	if ( null == node || null == prefix ) {
    		return;
    	}
    	String newPrefix = prefix+toSpaces(getIndentIncr());
    	String type = (String)node.getMetaData( "type" );
    	if ( null == type ) {
    		type = "WriteRateTable";
    	}
        String path = (String)node.getProperty( "path" );
        String fileName = (String)node.getProperty( "fileName" );
        if ( null != fileName && fileName.length() > 0 ) {
            String frmt = prefix+getWidthFrmt()+" : {%n";
            writer.write( String.format( frmt, toQuoted("outFile") ) );
            helper.writePythonValueInMap( "objectName", type, newPrefix );
            helper.writePythonPathInMap( "fileName", fileName, newPrefix );
            if ( null != path ) {
                helper.writePythonPathInMap( "pathName", path, newPrefix );
            }//--pathName
            String format = (String)node.getProperty( "rateFormat" );
            if ( null != format ) {
                helper.writePythonValueInMap( "setProperty.rateFormat", format, newPrefix );
            }//--setProperty.rateFormat
            format = (String)node.getProperty( "rateErrorFormat" );
            if ( null != format ) {
                helper.writePythonValueInMap( "setProperty.rateErrorFormat", format, newPrefix );
            }//--setProperty.rateErrorFormat
            format = (String)node.getProperty( "amplitudeFormat" );
            if ( null != format ) {
                helper.writePythonValueInMap( "setProperty.amplitudeFormat", format, newPrefix );
            }//--setProperty.amplitudeFormat
            format = (String)node.getProperty( "amplitudeErrorFormat" );
            if ( null != format ) {
                helper.writePythonValueInMap( "setProperty.amplitudeErrorFormat", format, newPrefix );
            }//--setProperty.amplitudeErrorFormat
            Boolean showIntensity = (Boolean)node.getProperty( "showIntensity" );
            if ( null != showIntensity ) {
                helper.writePythonValueInMap( "setProperty.showIntensity", showIntensity, newPrefix );
            }//--setProperty.showIntensity
            format = (String)node.getProperty( "intensityFormat" );
            if ( null != format ) {
                helper.writePythonValueInMap( "setProperty.intensityFormat", format, newPrefix );
            }//--setProperty.intensityFormat
            writer.write( prefix+"},\n" );
        }

    }


    public void writeRateTableNode( NamedNode node, String prefix) 
    throws IOException {

    	if ( null == node || null == prefix ) {
    		return;
    	}

    	// The master model maps each project name to its experiment node, which supplies the
    	// errorEstimate values.
    	MasterModel masterModel = Main.getMasterModel( );

        // Opens this table's map with its tableName; the closing brace below carries no comma, so
        // the caller chooses the separator.
        helper.writePythonHeaderMapInList( "tableName", node.getName(), prefix );
        String newPrefix = prefix+toSpaces(2);
        int newIndent = indent + 2;

        String type = (String)node.getProperty( "type" );
        if ( null == type  ) {
            type = "SingleExponentialAssignedPeaks";
        }
        helper.writePythonValueInMap( "className", type, newPrefix );

        NamedNode[] expNodes = null;
        String[] projects = (String[])node.getProperties( "projects" );
        if ( null != projects && projects.length > 0 ) {
            expNodes = new NamedNode[projects.length];
            // Later project names are aligned under the first: prefix2 is as wide as the whole key
            // text including " : [ ".
            String frmt = newPrefix+getWidthFrmt()+" : [ ";
            String key = String.format( frmt, toQuoted("projectNames") );
            writer.write( key ); 
            String prefix2 = toSpaces(key.length());
            for ( int i = 0; i < projects.length; i++ ) {
                if ( i > 0 ) {
                    writer.write( prefix2 );
                }
                // expNodes stays parallel to projects, index by index, for writeRateModel.
                expNodes[i] = masterModel.getExpNode( projects[i], node );
                writer.write( toQuoted(projects[i]) );
                // The comma and newline go only between items; the last item is followed by " ],".
                if ( i + 1 < projects.length ) {
                    writer.write( ",\n" );
                }
            }
            writer.write( " ],\n" );
        }

        // The rateModel and outFile children are optional; when one is missing its map is left
        // out.
        NamedNode rateModelNode = node.getChildWithName( "rateModel" );
        if ( null != rateModelNode ) {
            writeRateModel( rateModelNode, expNodes, newPrefix );
        }

        NamedNode outFileNode = node.getChildWithName( "outFile" );
        if ( null != outFileNode ) {
            writeOutFile( outFileNode, newPrefix );
        }


        // No comma or newline here: writeScript adds a comma between tables and a newline after
        // each one.
        writer.write( prefix+"}" );

    }
    
    /**
     * @param treeNodes the rate table nodes to write
     */
    @Override
    public void writeScript( NamedNode[] treeNodes ) {
        // Null or empty input writes nothing, not even the list header.
        if ( null == treeNodes || 0 == treeNodes.length ) {
            return;
        }
        String prefix = toSpaces( indent );
        try {
            helper.writePythonListHeader( "rateTables", prefix );
            String newPrefix = prefix+toSpaces(getIndentIncr());
            for ( int n = 0; n < treeNodes.length; n++ ) {
                writeRateTableNode( treeNodes[n], newPrefix );
                // With three nodes, commas follow the first two only, so the last table is
                // followed by just a newline.
                if ( n+1 < treeNodes.length ) {
                    writer.write( "," );
                }
                writer.write( "\n" );
            }
            writer.write( prefix+"],\n" );
        } catch ( IOException exception ) {
            System.out.println( "PythonRateTableWriter.writeScript IOException" );
            System.out.println( "   exception: "+exception );
            System.out.println( "Stack Trace: " );
            exception.printStackTrace( System.out );    
        }


    }
    
    
    @Override
    public boolean checkData(NamedNode propertyNode) {
        if ( null == propertyNode ) {
            return false;
        }
        String name = propertyNode.getName();
        String type = (String)propertyNode.getProperty( "type" );
        // A table needs a non-empty name and a type, and that type must be
        // SingleExponentialAssignedPeaks, although writeRateTableNode would default a missing type
        // to that value.
        if ( name == null || null == type || 0 == name.length() ) {
            return false;
        }
        if ( !type.equals("SingleExponentialAssignedPeaks") ) {
            return false;
        }
        String[] projects = (String[])propertyNode.getProperties( "projects" );
        // At least one project is required, since the project names feed both projectNames and the
        // errorEstimate lookups.
        if ( null == projects || projects.length <= 0 ) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setWriter( Writer value ) {
        super.setWriter( value );
        // The helper writes through its own writer reference, so both must point at the same
        // stream.
        helper.setWriter( value );
    }

    public PythonTreeNodes getHelper() { 
        return helper; 
    }
    
    public void setHelper(PythonTreeNodes value) {
        
        // A null helper is replaced with a fresh one, and any writer already set is passed on so
        // the helper can write at once.
        if ( null == value ) {
            value = new PythonTreeNodes( );
        }
        helper = value;
        
        if ( null != writer ) {
            helper.setWriter( writer );
        }
    }
    
    public int getIndentIncr() { return helper.getIndentIncr(); }
    
    public void setIndentIncr( int value ) {
        
        helper.setIndentIncr( value );
    }
    
    public String getWidthFrmt() { return helper.getWidthFrmt(); }
    
    public void setWidthFrmt( String value ) {
        
        helper.setWidthFrmt( value );
    }

    @Override
    public void setIndent(int i) {
        
        indent = i;
    }

    @Override
    public int setIndent() {
        
        return indent;
    }
}
