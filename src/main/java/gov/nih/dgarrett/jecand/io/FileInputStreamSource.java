package gov.nih.dgarrett.jecand.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a FileInputStream on demand and returns null instead of throwing.
 */
public class FileInputStreamSource implements InputStreamSource {
	
	/**Underlying File used to create InuputStream */
	protected File file = null;
	
	public FileInputStreamSource(File source) {
		file = source;
	}
	public FileInputStreamSource() {
	}
	
	/**
     * Build an InputStream to the file
     * 
     * @return An InputStream if it can be opened, otherwise null
     **/
	public InputStream openInputStream() {
		if(null == file) {
			return null;
		}
		InputStream reader = null;
		// Any failure, including unchecked ones, yields null, so callers must check the result.
		try {
			reader = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			reader = null;
		} catch (Throwable e) {
			//Unexpected condition!!!!!!!!!!!!!
		}
		
		return reader;
	}


	/**
     * See if InputStream can be built and is readable
     * 
     * @return true if file is readable, otherwise false
     **/
	public boolean canRead() {
		// Checks permission only; openInputStream can still fail and return null.
		return ((null != file) && file.canRead());
	}
	

	public void setFile(String path, String value) {
		// If both are null, the current file is kept, not cleared.
		if((null == path) && (null == value)) {
			return;
		} else if(null == path) {
			setFile(new File(value));
		} else if(null == value) { 
			setFile(new File(path));
		} else {
			setFile(new File(path, value));
		}
	}

	public void setFile(String value) {
		// A null name keeps the current file.
		if(null == value) {
			return;
		}
		setFile(new File(value));
	}

	public String getFileName() {
		if(null == file) {
			return null;
		} else {
			return file.getName();
		}
	}

	public String getFileParent() {
		if(null == file) {
			return null;
		} else {
			return file.getParent();
		}
	}

	public String getFilePath() {
		if(null == file) {
			return null;
		} else {
			return file.getPath();
		}
	}

	/**
	 * Accepts null, which clears the file.
	 */
	public void setFile(File value) {
		File oldValue = file;
		file = value;
	}


	public File getFile() {
		return file;
	}

}
