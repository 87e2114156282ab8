package gov.nih.dgarrett.jecand.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

/**
 * There is no constructor taking a file, so it must be set through setFile before openReader.
 */
public class FileReaderSource implements ReaderSource {
	
	/**Underlying File used to create FileReader */
	protected File file = null;
	
	/**
     * Build a FileReader to the file
     * 
     * @return A Reader if it can be opened, otherwise null
     **/
	public Reader openReader() {
		if(null == file) {
			return null;
		}
		Reader reader = null;
		// Any failure, including unchecked ones, yields null for the caller to check.
		try {
			// FileReader decodes with the platform default charset.
			reader = new FileReader(file);
		} catch (FileNotFoundException e) {
			reader = null;
		} catch (Throwable e) {
			//Unexpected condition!!!!!!!!!!!!!
		}
		
		return reader;
	}


	/**
     * See if FileReader can be opened
     * 
     * @return true if file is readable, otherwise false
     **/
	public boolean canRead() {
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

	public void setFile(File value) {
		File oldValue = file;
		file = value;
	}


	public File getFile() {
		return file;
	}

}
