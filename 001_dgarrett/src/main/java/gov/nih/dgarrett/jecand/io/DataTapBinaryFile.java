/*
 * File-backed data tap that serves no elements or parameters itself; it reports data available
 * only when the file is a readable regular file. Reading maps the whole file read-only through
 * openSharedChannel, while writing truncates the file and streams through a direct buffer of
 * bufferLength bytes, which subclasses tune in updateBufferLength. Both open methods fill the
 * fileChannel and buffer fields that closeChannel later releases and nulls, so an open must come
 * before any use of them.
 */
package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.NoDataElements;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class DataTapBinaryFile extends DataTapFile implements IDataTap {

  protected long fileLength;

  /**
   * Byte capacity of the direct buffer allocated in openExclusiveChannel; 512 unless a subclass
   * changes it first.
   */
  protected int bufferLength = 512;

  private FileInputStream fis = null;

  private FileOutputStream fos = null;

  public DataTapBinaryFile() {
    this((String) null, (String) null);
  }

  public DataTapBinaryFile(String file) {
    this((String) null, file);
  }

  public DataTapBinaryFile(String directory, String filename) {
    super();
    setFile(directory, filename);
  }

  public IDataElements getData() {
    return new NoDataElements();
  }

  public IDataElements getData(IDataSelector dataSelector) {
    return new NoDataElements();
  }

  public boolean isDataAvailable() {
    return false;
  }

  /**
   * The selector is ignored; a null file, a directory or an unreadable path all give false.
   */
  public boolean isDataAvailable(IDataSelector dataSelector) {
    boolean available = false;
    if (file != null) {
      if (file.canRead() && file.isFile()) {
        available = true;
      }
    }
    return available;
  }

  public IDataParam getDataParams() {
    return (IDataParam) null;
  }

  public boolean putDataParams(IDataParam paramValues) {
    return false;
  }

  public boolean isDataParamsAvailable() {
    return false;
  }

  public boolean putData(IDataElement dataValue) {
    throw new UnsupportedOperationException("Can not store 1 data element to File");
  }

  protected abstract void updateBufferLength();

  @Override
  protected void openSharedChannel() throws IOException, FileNotFoundException {
    fileLength = file.length();
    fis = new FileInputStream(file);
    fileChannel = fis.getChannel();
    // The mapping covers the size at open time, and fileLength is sampled just before, so later
    // growth of the file is not seen.
    buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
  }

  // will overwrite an existing file
  protected void openExclusiveChannel() throws FileNotFoundException {

    // A read-only tap returns without opening anything, leaving fileChannel and buffer unchanged.
    if (readOnly) {
      return;
    }

    FileOutputStream fos = new FileOutputStream(file);
    fileChannel = fos.getChannel();

    buffer = ByteBuffer.allocateDirect(bufferLength);
  }

  /**
   * Expects an open channel; close errors are swallowed and every field is reset anyway, so the
   * tap can be opened again.
   */
  protected void closeChannel() {
    try {
      fileChannel.close();
      if (fis != null)
        fis.close();
      if (fos != null)
        fos.close();
    } catch (IOException e) {}
    fos = null;
    fis = null;
    fileChannel = null;
    buffer = null;
  }
}
