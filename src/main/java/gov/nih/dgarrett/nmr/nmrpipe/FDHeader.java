package gov.nih.dgarrett.nmr.nmrpipe;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The 2048-byte header of an NMRPipe file: FDATASIZE float words in the
 * byte order of the machine that wrote it, found from the FDFLTORDER probe.<p>
 *
 * Words are read raw with getParm(loc), or per current dimension
 * (CUR_XDIM..CUR_ADIM) with getParm(ND code, dim): the dimension order
 * words give the F-dimension whose words hold the value. Sizes follow the
 * current axes: X from FDSIZE, Y from FDSPECNUM, Z from FDF3SIZE, A from
 * FDF4SIZE.<p>
 *
 * A file that is missing, shorter than a header or without the probe in
 * either byte order gives testHdr() == 2 and a blank one-dimensional
 * header (size 0, time domain), so readers built on it stay usable.
 */
public class FDHeader implements FDConstants {

	private static final int HEADER_BYTES = 4*FDATASIZE;

	private static final int[] DEFAULT_DIM_ORDER = {2, 1, 3, 4};
	// Current-axis size words for X, Y, Z, A
	private static final int[] SIZE_LOC = {FDSIZE, FDSPECNUM, FDF3SIZE, FDF4SIZE};
	// Per F-dimension words, indexed by F1..F4 - 1
	private static final int[] SW_LOC       = {FDF1SW, FDF2SW, FDF3SW, FDF4SW};
	private static final int[] OBS_LOC      = {FDF1OBS, FDF2OBS, FDF3OBS, FDF4OBS};
	private static final int[] ORIG_LOC     = {FDF1ORIG, FDF2ORIG, FDF3ORIG, FDF4ORIG};
	private static final int[] FTFLAG_LOC   = {FDF1FTFLAG, FDF2FTFLAG, FDF3FTFLAG, FDF4FTFLAG};
	private static final int[] LABEL_LOC    = {FDF1LABEL, FDF2LABEL, FDF3LABEL, FDF4LABEL};
	private static final int[] QUADFLAG_LOC = {FDF1QUADFLAG, FDF2QUADFLAG, FDF3QUADFLAG, FDF4QUADFLAG};
	private static final int[] CAR_LOC      = {FDF1CAR, FDF2CAR, FDF3CAR, FDF4CAR};
	private static final int[] CENTER_LOC   = {FDF1CENTER, FDF2CENTER, FDF3CENTER, FDF4CENTER};
	private static final int[] FTSIZE_LOC   = {FDF1FTSIZE, FDF2FTSIZE, FDF3FTSIZE, FDF4FTSIZE};
	private static final int[] TDSIZE_LOC   = {FDF1TDSIZE, FDF2TDSIZE, FDF3TDSIZE, FDF4TDSIZE};

	private String    fileName;
	private byte[]    bytes = new byte[HEADER_BYTES];	// raw header, text words are read from here
	private float[]   words = new float[FDATASIZE];
	private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	private int       status = 2;		// testHdr: 0 big-endian, 1 little-endian, 2 not a header

	public FDHeader(String fileName) {
		this.fileName = fileName;
		if ( null != fileName && readBytes(fileName) ) {
			if ( isOrderProbe(ByteOrder.BIG_ENDIAN) ) {
				byteOrder = ByteOrder.BIG_ENDIAN;
				status = 0;
			} else if ( isOrderProbe(ByteOrder.LITTLE_ENDIAN) ) {
				byteOrder = ByteOrder.LITTLE_ENDIAN;
				status = 1;
			}
		}
		if ( 2 == status ) {
			// Not an NMRPipe header: a blank 1D header
			bytes = new byte[HEADER_BYTES];
			words = new float[FDATASIZE];
			words[FDDIMCOUNT] = 1.0f;
			return;
		}
		ByteBuffer.wrap(bytes).order(byteOrder).asFloatBuffer().get(words);
	}

	private boolean readBytes(String name) {
		try (RandomAccessFile in = new RandomAccessFile(name, "r")) {
			if ( in.length() < HEADER_BYTES ) {
				return false;
			}
			in.readFully(bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isOrderProbe(ByteOrder order) {
		float probe = ByteBuffer.wrap(bytes).order(order).getFloat(4*FDFLTORDER);
		return Math.abs(probe - FDORDERCONS) < 1.0e-5;
	}

	/**
	 * 0 = NMRPipe header in big-endian order, 1 = byte-swapped (little-endian),
	 * 2 = not an NMRPipe header.
	 */
	public int testHdr() {
		return status;
	}

	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	/** Current dimension code (CUR_XDIM..) of a 0-based matrix axis (X=0). */
	public int toAxis(int axis) {
		return axis + CUR_XDIM;
	}

	/** Raw header word loc (0 .. FDATASIZE-1). */
	public double getParm(int loc) {
		return words[loc];
	}

	public int getIntParm(int loc) {
		return (int)words[loc];
	}

	/**
	 * Generalized parameter code (NDSIZE, NDSW, ...) of a current dimension
	 * (CUR_XDIM..CUR_ADIM); 0 for an unknown code or dimension.
	 */
	public double getParm(int code, int dim) {
		if ( dim < CUR_XDIM || dim > CUR_ADIM ) {
			return 0.0;
		}
		if ( NDSIZE == code ) {
			return words[SIZE_LOC[dim - CUR_XDIM]];
		}
		int[] locs = fDimLocs(code);
		if ( null == locs ) {
			return 0.0;
		}
		return words[locs[fDim(dim) - 1]];
	}

	public int getIntParm(int code, int dim) {
		return (int)getParm(code, dim);
	}

	/**
	 * NDFTFLAG gives "Freq" or "Time", NDLABEL the dimension label (empty when
	 * none is stored); other codes give the value as text. Never null.
	 */
	public String getParmStr(int code, int dim) {
		if ( NDFTFLAG == code ) {
			return (0.0 != getParm(code, dim)) ? "Freq" : "Time";
		}
		if ( NDLABEL == code ) {
			if ( dim < CUR_XDIM || dim > CUR_ADIM ) {
				return "";
			}
			return getText(LABEL_LOC[fDim(dim) - 1], SIZE_NDLABEL);
		}
		return String.valueOf(getParm(code, dim));
	}

	/** Text stored in raw character order from word loc, cut at the first NUL. */
	private String getText(int loc, int length) {
		int start = 4*loc;
		int end = start;
		while ( end < start + length && end < HEADER_BYTES && 0 != bytes[end] ) {
			end++;
		}
		return new String(bytes, start, end - start, StandardCharsets.ISO_8859_1).trim();
	}

	/** The F-dimension (1..4) stored on a current dimension, from FDDIMORDER. */
	private int fDim(int dim) {
		int f = (int)words[FDDIMORDER + dim - CUR_XDIM];
		if ( f < 1 || f > 4 ) {
			f = DEFAULT_DIM_ORDER[dim - CUR_XDIM];
		}
		return f;
	}

	private static int[] fDimLocs(int code) {
		switch (code) {
			case NDSW:       return SW_LOC;
			case NDOBS:      return OBS_LOC;
			case NDORIG:     return ORIG_LOC;
			case NDFTFLAG:   return FTFLAG_LOC;
			case NDQUADFLAG: return QUADFLAG_LOC;
			case NDCAR:      return CAR_LOC;
			case NDCENTER:   return CENTER_LOC;
			case NDFTSIZE:   return FTSIZE_LOC;
			case NDTDSIZE:   return TDSIZE_LOC;
			default:         return null;
		}
	}

	/** A readable dump of the header, one parameter a line, one column per dimension. */
	public String toString() {
		StringBuilder sBuff = new StringBuilder();
		sBuff.append("NMRPipe Header: ").append(fileName).append("\n");
		if ( 2 == status ) {
			sBuff.append("   Not an NMRPipe header (unreadable, short, or no byte order mark at word 2)\n");
			return sBuff.toString();
		}
		int dimCount = Math.max(1, Math.min(4, getIntParm(FDDIMCOUNT)));
		sBuff.append(String.format("%-16s%s%n", "Byte Order:", byteOrder));
		sBuff.append(String.format("%-16s%d%n", "Dimensions:", getIntParm(FDDIMCOUNT)));
		sBuff.append(String.format("%-16s%d%n", "Quad Flag:", getIntParm(FDQUADFLAG)));
		sBuff.append(String.format("%-16s%d%n", "Pipe Flag:", getIntParm(FDPIPEFLAG)));
		sBuff.append(String.format("%-16s%d%n", "File Count:", getIntParm(FDFILECOUNT)));
		sBuff.append(String.format("%-16s%d%n", "Transposed:", getIntParm(FDTRANSPOSED)));
		sBuff.append(String.format("%-16s%d%n", "2D Phase:", getIntParm(FD2DPHASE)));
		sBuff.append(String.format("%-16s%g%n", "Tau:", getParm(FDTAU)));
		sBuff.append(String.format("%-16s%g%n", "Max:", getParm(FDMAX)));
		sBuff.append(String.format("%-16s%g%n", "Min:", getParm(FDMIN)));
		sBuff.append(String.format("%-16s%04d-%02d-%02d %02d:%02d:%02d%n", "Date:",
			getIntParm(FDYEAR), getIntParm(FDMONTH), getIntParm(FDDAY),
			getIntParm(FDHOURS), getIntParm(FDMINS), getIntParm(FDSECS)));
		sBuff.append(String.format("%-16s%s%n", "Title:", getText(FDTITLE, 60)));
		sBuff.append(String.format("%-16s%s%n", "Source:", getText(FDSRCNAME, 16)));
		sBuff.append(String.format("%-16s%s%n", "User:", getText(FDUSERNAME, 16)));
		sBuff.append(String.format("%-16s%s%n", "Operator:", getText(FDOPERNAME, 32)));
		sBuff.append("\n");

		String[] axisNames = {"X", "Y", "Z", "A"};
		sBuff.append(String.format("%-16s", ""));
		for (int a = 0; a < dimCount; a++) {
			sBuff.append(String.format("%16s", axisNames[a] + " Axis"));
		}
		sBuff.append("\n");
		sBuff.append(String.format("%-16s", "Label:"));
		for (int a = 0; a < dimCount; a++) {
			sBuff.append(String.format("%16s", getParmStr(NDLABEL, toAxis(a))));
		}
		sBuff.append("\n");
		sBuff.append(String.format("%-16s", "F Dimension:"));
		for (int a = 0; a < dimCount; a++) {
			sBuff.append(String.format("%16s", "F" + fDim(toAxis(a))));
		}
		sBuff.append("\n");
		sBuff.append(String.format("%-16s", "Domain:"));
		for (int a = 0; a < dimCount; a++) {
			sBuff.append(String.format("%16s", getParmStr(NDFTFLAG, toAxis(a))));
		}
		sBuff.append("\n");
		appendRow(sBuff, "Size:",        NDSIZE,     dimCount, "%16d");
		appendRow(sBuff, "Quad Flag:",   NDQUADFLAG, dimCount, "%16d");
		appendRow(sBuff, "SW (Hz):",     NDSW,       dimCount, "%16.3f");
		appendRow(sBuff, "OBS (MHz):",   NDOBS,      dimCount, "%16.3f");
		appendRow(sBuff, "ORIG (Hz):",   NDORIG,     dimCount, "%16.3f");
		appendRow(sBuff, "CAR (PPM):",   NDCAR,      dimCount, "%16.3f");
		appendRow(sBuff, "Center:",      NDCENTER,   dimCount, "%16.3f");
		appendRow(sBuff, "FT Size:",     NDFTSIZE,   dimCount, "%16d");
		appendRow(sBuff, "TD Size:",     NDTDSIZE,   dimCount, "%16d");
		return sBuff.toString();
	}

	private void appendRow(StringBuilder sBuff, String title, int code, int dimCount, String format) {
		sBuff.append(String.format("%-16s", title));
		for (int a = 0; a < dimCount; a++) {
			if ( format.endsWith("d") ) {
				sBuff.append(String.format(format, getIntParm(code, toAxis(a))));
			} else {
				sBuff.append(String.format(format, getParm(code, toAxis(a))));
			}
		}
		sBuff.append("\n");
	}
}
