/*
 * Narrows DataServer results to matrix types by casting: data fetched for an ElementRange comes
 * back as IMatrixElements, and the data parameters come back as RefParams.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataServer;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class MatrixServer extends DataServer implements IDataServer{
	public MatrixServer() {
		super();
	}

	public IMatrixElements getData(ElementRange elementRange){
		return (IMatrixElements)super.getData(elementRange);
	}

	public RefParams getRefParams(){
		return (RefParams)super.getDataParams();
	}
}
