package gov.nih.dgarrett.jecand.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Opens a FileOutputStream on demand and returns null instead of throwing.
 */
public class FileOutputStreamSource implements OutputStreamSource {
	
	/**Underlying File used to create OuputStream */
	protected File file = null;
	
	public FileOutputStreamSource(File source) {
		file = source;
	}
	public FileOutputStreamSource() {
	}
	
	/**
     * Build an OutputStream to the file
     * 
     * @return An OutputStream if it can be opened, otherwise null
     **/
	public OutputStream openOutputStream() {
		if(null == file) {
			return null;
		}
		OutputStream writer = null;
		try {
			// Opening without append truncates any existing file.
			writer = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			writer = null;
		} catch (Throwable e) {
			//Unexpected condition!!!!!!!!!!!!!
		}
		
		return writer;
	}


	/**
     * See if OutputStream can be built and is writable
     * 
     * @return true if file is writable, otherwise false
     **/
	public boolean canWrite() {
		// Checks permission only; a file that does not yet exist reports false even if it could be
		// created.
		return ((null != file) && file.canWrite());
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
