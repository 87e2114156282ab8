/*
 * Adds extrema typing to the generic data server. Queries come back cast to ExtremaMap, and the
 * minimum unique ID is read or raised on the memory tap that getData() returns.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataServer;
import gov.nih.dgarrett.jecand.data.NoDataTapException;

/**
 * Base server for extrema point data.
 */
public class ExtremaServer extends DataServer implements IDataServer {
  public ExtremaMap getData(ExtremaSelect extremaSelect) {
    if (debugLevel >= 30) {
      System.out.println("ExtremaServer.getData(ExtremaSelect): At Top");
    }
    return (ExtremaMap) super.getData(extremaSelect);
  }

  public int getMinUniqueID() {
    // The tap from getData() is cast to ExtremaMemoryTap. A null tap raises NoDataTapException
    // rather than returning a default ID.
    ExtremaMemoryTap dataTap = (ExtremaMemoryTap) this.getData();
    if (dataTap == null) {
      throw new NoDataTapException("backing store not available");
    }
    return dataTap.getMinUniqueID();
  }

  public void setMinUniqueID(int value) {
    ExtremaMemoryTap dataTap = (ExtremaMemoryTap) this.getData();
    if (dataTap == null) {
      throw new NoDataTapException("backing store not available");
    }
    // The tap accepts only values above its current minimum, so this call can raise the minimum
    // but never lower it.
    dataTap.setMinUniqueID(value);
  }
}
