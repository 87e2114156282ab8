package gov.nih.dgarrett.jecand.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Serves both Swing file choosers and java.io listing calls such as File.listFiles.
 */
public class SuffixFileFilter  extends FileFilter implements java.io.FileFilter {
	
	/**
	 * The three constants are the values handleDirectory accepts.
	 */
	public static int ACCEPT_ALL_DIRECTORIES = 0;
	
	public static int REJECT_ALL_DIRECTORIES = 1;
	
	public static int CHECK_DIRECTORY_NAME = 2;
	
	protected String[] allowed = null;
	
	protected String description = null;
	
	protected int handleDirectory = ACCEPT_ALL_DIRECTORIES;
	
	public SuffixFileFilter() {
		this(null, null);
	}
	
	public SuffixFileFilter(String[] allowed, String description) {
		setAllowed(allowed);
		setDescription(description);
	}

	/**
	 * Tells the FileFilter whether or not the given file is
	 * appropriate (in this case, based on its extension).  Any file
	 * ending with one of the allowed suffixes (case-insensitive) will
	 * return true.  Directories are handled according to handleDirectory.
	 * If no suffix was given, no file name matches.
	 **/
	public boolean accept(File file) {

		if(null == file) {
			return false;
		} else if(file.isDirectory() && (handleDirectory != CHECK_DIRECTORY_NAME)) {
			// Any value other than ACCEPT_ALL_DIRECTORIES rejects directories here.
			return (ACCEPT_ALL_DIRECTORIES == handleDirectory);
		} else if(null != allowed) {
			// Lowercased to match the lowercased suffixes, so allowed ".TXT" accepts "Notes.txt".
			// The match is a plain endsWith, so "txt" without a dot also accepts "atxt".
			String fileName = file.getName().toLowerCase();
			for(int i = 0; i < allowed.length; i++) {
				if(fileName.endsWith(allowed[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public void setAllowed(String[] value) {
		// A null or empty array stores null, and then no file name matches.
		if(null == value || (value.length <= 0)) {
			allowed = null;
		} else {
			// Copied and lowercased, so later changes to the caller's array have no effect; a null
			// element throws NullPointerException.
			allowed = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				allowed[i] = value[i].toLowerCase();
			}
		}
	}

    public void setDescription(String value) {
        description = value;
    }

    public String getDescription() {
        return description;
    }
    
    public void setHandleDirectory(int value) {
    	handleDirectory = value;
    }
    
    public int getHandleDirectory() {
    	return handleDirectory;
    }

}
