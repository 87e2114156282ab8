/*
 * Shared constants for the PCK and ASG code: one-character markers that tag fields within ASG
 * tokens, the DATA and DIMCOUNT header keywords, and C-style formats for ASG fields.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public interface PippV4Constants
             extends AxisConstants {
  

	public static final String asg3DSliceOpenKey = "[";
	public static final String asg3DSliceClosedKey = "]";
	public static final String asg4DSliceOpenKey = "{";
	public static final String asg4DSliceClosedKey = "}";
	/**
	 * PippV4 finds these markers either as a whole token or as a token's first character.
	 */
	public static final String asgPeakOpenKey = "(";
	public static final String asgPeakClosedKey = ")";
	public static final String asgPkPickIDKey  = "#";
	public static final String asgAssignOpenKey  = "<";
	public static final String asgAssignClosedKey  = ">";
	public static final String asgIntensKey = "^";
	public static final String asgSliceOffsetKey = "@";
	public static final String DATA_KEY = "DATA";
	public static final String DIMCOUNT_KEY = "DIMCOUNT";
	

	public static final CStyleFormat  asgSliceID = new CStyleFormat("%3d");
	public static final CStyleFormat  asgFreq = new CStyleFormat("%11.6f");
	public static final CStyleFormat  asgPkID = new CStyleFormat("%4d");
	public static final CStyleFormat  asgWidth = new CStyleFormat("%5.1f");
	public static final CStyleFormat  asgSliceOffset = new CStyleFormat("%2d");
	public static final CStyleFormat  asgIntens = new CStyleFormat("%8.4e");
	
	
}
