package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataServer;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class Data2DServer
    extends DataServer
    implements IDataServer
{

    public Data2DServer()
    {
	super();
    }

    /**
     * Wrapper for DataServer.getData(ElementRange), which checks for correct
     * rangeCount of 2 and casts return value as Data2D. See DataServer for
     * details.
     * 
     * @param   elementRange ElementRange
     * @return  Data2D The ranged Data object
     */
    public Data2D getData(ElementRange elementRange)
    {
	// A null elementRange throws NullPointerException here. If the server returns anything other
	// than a Data2D, the cast throws ClassCastException.
	if (elementRange.getRangeCount() != 2)
	  {
	    throw new IllegalArgumentException("Data2DServer.getData: "
		+ "rangeCount must be 2 for elementRange: "
		+ elementRange);
	  }
	return (Data2D) super.getData(elementRange);
    }

    public RefParams getRefParams()
    {
	// The cast expects the server's params to be RefParams.
	return (RefParams) super.getDataParams();
    }
}
