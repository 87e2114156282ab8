package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataServer;

/**
 * <code>ContourServer</code> is a specialization of
 * <code>DataServer</code> which defines the
 * <code>ContourParams</code> and <code>IContourCollection</code>
 * specialization of the <code>DataParams</code> and
 * <code>IDataElements</code> comprising the input and output
 * of a <code>DataServer</code>.
 *
 *
 * @see DataServer
 * @see ContourParams
 * @see IContourCollection
 *
 */
public class ContourServer extends DataServer implements
        IDataServer {

    /**
     * Calls <code>getData</code> in <code>DataServer</code>,
     * and returns the contour data selected by the passed
     * <code>ContourPlaneSelect</code>.
     *
     * @param contourSelect a <code>ContourPlaneSelect</code>
     *            which describes the contour plane and levels
     *            to be returned by this <code>ContourServer</code>.
     *
     * @return an <code>IContourCollection</code> which contains
     *         any contours contained in this <code>ContourServer</code>
     *         which fall within the region and levels described
     *         by the passed <code>ContourPlaneSelect</code>.
     *
     * @see IContourCollection
     * @see ContourPlaneSelect
     */
    public IContourCollection getData(ContourPlaneSelect contourSelect) {
        // Narrows the result of DataServer.getData; if the data held is not an IContourCollection,
        // a ClassCastException is thrown.
        return (IContourCollection)super.getData(contourSelect);
    }

    /**
     * Returns the contour parameters of this
     * <code>ContourServer</code>, as given by
     * <code>getDataParams</code> in <code>DataServer</code>.
     *
     * @return the <code>ContourParams</code> of this
     *         <code>ContourServer</code>.
     *
     * @see ContourParams
     */
    public ContourParams getContourParams() {
        // Narrows the parameters in the same way; a ClassCastException is thrown if they are not
        // ContourParams.
        return (ContourParams)super.getDataParams();
    }

}
