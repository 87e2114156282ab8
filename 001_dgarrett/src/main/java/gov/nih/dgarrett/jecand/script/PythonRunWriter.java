/*
 * Writes a whole Python run script: the head text, then the output of each named property writer
 * in the order given by propertyNames, then the tail text. Each property writer gets the same tree
 * nodes and the same output writer just before it runs. Data and graphics writers also get this
 * object's helper, so they share its indent increment and width format. writeScript does nothing
 * until a writer has been set.
 */
package gov.nih.dgarrett.jecand.script;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * PythonRunWriter Writes out a Python run script.
 */
public class PythonRunWriter extends PythonWriters
implements ScriptWriter<NamedNode[]>, WithDebugLevel {

    public PythonRunWriter() {

        setHelper(new PythonTreeNodes());
    }


    /**
     * @param treeNodes the tree nodes handed to every property writer
     */
    @Override
    public void writeScript( NamedNode[] treeNodes ) {
        // Without an output writer nothing is written, not even the head.
        if ( null == writer ) {
            return;
        }
        int size = propertyNames.size();
        try {
            //write the head of the script
            writer.write( head );
            // With no tree nodes the script is only head followed by tail, and no property writer
            // runs.
            if ( null == treeNodes || 0 == treeNodes.length ) {
                writer.write( tail );
                return;
            }
            // The list order of propertyNames fixes the order of the script's sections; each name
            // is looked up in the properties map.
            for ( int p = 0; p < size; p++ ) {
                String propertyName = propertyNames.get(p);
                ScriptWriter<NamedNode[]> property = properties.get(propertyName);
                // Source and writer are set right before each property writes, so it emits the
                // nodes passed here into this script's stream.
                property.setSource( treeNodes );
                property.setWriter(writer);
                // share this writer's helper with the data and graphics writers
                if ( property instanceof PythonDataWriter ) {
                    ((PythonDataWriter)property).setHelper(helper);
                }
                if ( property instanceof PythonGraphicsWriter ) {
                    ((PythonGraphicsWriter)property).setHelper(helper);
                }
                property.writeScript( );
            }
            if ( null != tail ) {
                writer.write( tail );
            }
        } catch ( IOException exception ) {
            System.out.println( "PythonRunWriter.writeScript IOException" );
            System.out.println( "   exception: "+exception );
            System.out.println( "Stack Trace: " );
            exception.printStackTrace( System.out );    
            // After printing, the failure is rethrown so the caller learns the script was left
            // incomplete.
            throw new RuntimeException( "PythonRunWriter.writeScript IOException", exception );
        }
    }


    @Override
    public boolean updateMissing( List<NamedNode> missingDataNodes, NamedNode expNode ) {
        return false;
    }


    @Override
    public boolean checkData( NamedNode treeNode ) {

        return true;
    }



    @Override
    public void setWriter( Writer value ) {

        super.setWriter( value );
        // The helper writes through its own writer reference, so both must point at the same
        // stream.
        helper.setWriter( value );
    }

    @Override
    public PythonTreeNodes getHelper() { return helper; }

    @Override
    public void setHelper( PythonTreeNodes value ) {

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

    @Override
    public int getIndentIncr() { return helper.getIndentIncr(); }

    @Override
    public void setIndentIncr( int value ) {

        helper.setIndentIncr( value );
    }

    @Override
    public String getWidthFrmt() { return helper.getWidthFrmt(); }

    @Override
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
