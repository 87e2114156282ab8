package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataServer;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class Data1DServer
    extends DataServer
    implements IDataServer
{

    public Data1DServer()
    {
	super();
    }

    /**
     * Wrapper for DataServer.getData(ElementRange), which checks for correct
     * rangeCount of 1 and casts return value as Data1D. See DataServer for
     * details.
     * 
     * @param   elementRange ElementRange
     * @return  Data1D The ranged Data object
     */
    public Data1D getData(ElementRange elementRange)
    {
	// A null elementRange throws NullPointerException here. If the server returns anything other
	// than a Data1D, the cast throws ClassCastException.
	if (elementRange.getRangeCount() != 1)
	  {
	    throw new IllegalArgumentException("Data1DServer.getData: "
		+ "rangeCount must be 1 for elementRange: "
		+ elementRange);
	  }
	return (Data1D) super.getData(elementRange);
    }

    public RefParams getRefParams()
    {
	// The cast expects the server's params to be RefParams.
	return (RefParams) super.getDataParams();
    }
}
