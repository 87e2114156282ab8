package gov.nih.dgarrett.jecand.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets any Swing FileFilter be passed where a java.io.FileFilter is required.
 */
public class Swing2IOFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
	
	protected FileFilter swingFilter = null;
	
	public Swing2IOFileFilter() {
		this((FileFilter)null);
	}
	
	public Swing2IOFileFilter(FileFilter value) {
		setSwingFilter(value);
	}

	/**
	 * Calls swing FileFilter.accept, and returns the result.   Mainly used to
	 * call one of the many Swing FileFilter classes in Java.io classes
	 **/
	public boolean accept(File file) {
		if(null == swingFilter) {
			// With no Swing filter set, every file is rejected.
			return false;
		} else {
			return swingFilter.accept(file);
		}
	}

    /**
     * Sets swing filter to call
     * @param value
     */
    public void setSwingFilter(FileFilter value) {
    	swingFilter = value;
    }
    
    /**
     * Returns swing FileFilter in use
     * @return
     */
    public FileFilter getSwingFilter() {
    	return swingFilter;
    }

    /**
     * returns the description for the swing FileFilter
     * @return
     */
    public String getDescription() {
    	// Null when no Swing filter is set.
    	if(null == swingFilter) {
    		return null;
    	} else {
    		return swingFilter.getDescription();
    	}
    }

}
