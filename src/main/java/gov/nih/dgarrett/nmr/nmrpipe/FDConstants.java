package gov.nih.dgarrett.nmr.nmrpipe;

/**
 * Locations and codes of the NMRPipe file header: a header is FDATASIZE
 * float words; FD* values are word indices into it, ND* values are the
 * codes of the generalized per-dimension parameters, and CUR_*DIM name
 * the current dimensions X, Y, Z and A.
 */
public interface FDConstants {
	public static final int FDATASIZE      = 512;	// header size in 4-byte words
	public static final float FDORDERCONS  = 2.345f;	// byte order probe stored at FDFLTORDER
	public static final float FDIEEECONS   = 4008636160.0f;	// float value of 0xeeeeeeee at FDFLTFORMAT

	// Current dimensions
	public static final int CUR_XDIM = 1;
	public static final int CUR_YDIM = 2;
	public static final int CUR_ZDIM = 3;
	public static final int CUR_ADIM = 4;

	// Generalized parameter codes
	public static final int NDPARM     = 1000;
	public static final int NDSIZE     = 1001;
	public static final int NDAPOD     = 1002;
	public static final int NDSW       = 1003;
	public static final int NDORIG     = 1004;
	public static final int NDOBS      = 1005;
	public static final int NDFTFLAG   = 1006;
	public static final int NDQUADFLAG = 1007;
	public static final int NDUNITS    = 1008;
	public static final int NDLABEL    = 1009;
	public static final int NDCAR      = 1013;
	public static final int NDCENTER   = 1014;
	public static final int NDFTSIZE   = 1025;
	public static final int NDTDSIZE   = 1026;

	// Data type and unit codes
	public static final int FD_QUAD   = 0;
	public static final int FD_REAL   = 1;
	public static final int FD_SEC    = 1;
	public static final int FD_HZ     = 2;
	public static final int FD_PPM    = 3;
	public static final int FD_PTS    = 4;

	// General words
	public static final int FDMAGIC      = 0;
	public static final int FDFLTFORMAT  = 1;
	public static final int FDFLTORDER   = 2;
	public static final int FDDIMCOUNT   = 9;
	public static final int FDDIMORDER   = 24;	// FDDIMORDER1..4 at 24..27
	public static final int FDDIMORDER1  = 24;
	public static final int FDDIMORDER2  = 25;
	public static final int FDDIMORDER3  = 26;
	public static final int FDDIMORDER4  = 27;
	public static final int FDPIPEFLAG   = 57;
	public static final int FDSIZE       = 99;
	public static final int FDQUADFLAG   = 106;
	public static final int FDTAU        = 199;
	public static final int FDSPECNUM    = 219;
	public static final int FDTRANSPOSED = 221;
	public static final int FDMAX        = 247;
	public static final int FDMIN        = 248;
	public static final int FD2DPHASE    = 256;
	public static final int FDHOURS      = 283;
	public static final int FDMINS       = 284;
	public static final int FDSECS       = 285;
	public static final int FDSRCNAME    = 286;	// 16 characters
	public static final int FDUSERNAME   = 290;	// 16 characters
	public static final int FDMONTH      = 294;
	public static final int FDDAY        = 295;
	public static final int FDYEAR       = 296;
	public static final int FDTITLE      = 297;	// 60 characters
	public static final int FDCOMMENT    = 312;	// 160 characters
	public static final int FDFILECOUNT  = 442;
	public static final int FDOPERNAME   = 464;	// 32 characters

	public static final int SIZE_NDLABEL = 8;	// characters of a dimension label

	// F2 (direct) dimension words
	public static final int FDF2SW       = 100;
	public static final int FDF2OBS      = 119;
	public static final int FDF2ORIG     = 101;
	public static final int FDF2FTFLAG   = 220;
	public static final int FDF2LABEL    = 16;
	public static final int FDF2QUADFLAG = 56;
	public static final int FDF2CAR      = 66;
	public static final int FDF2CENTER   = 79;
	public static final int FDF2FTSIZE   = 96;
	public static final int FDF2TDSIZE   = 386;

	// F1 dimension words
	public static final int FDF1SW       = 229;
	public static final int FDF1OBS      = 218;
	public static final int FDF1ORIG     = 249;
	public static final int FDF1FTFLAG   = 222;
	public static final int FDF1LABEL    = 18;
	public static final int FDF1QUADFLAG = 55;
	public static final int FDF1CAR      = 67;
	public static final int FDF1CENTER   = 80;
	public static final int FDF1FTSIZE   = 98;
	public static final int FDF1TDSIZE   = 387;

	// F3 dimension words
	public static final int FDF3SIZE     = 15;
	public static final int FDF3SW       = 11;
	public static final int FDF3OBS      = 10;
	public static final int FDF3ORIG     = 12;
	public static final int FDF3FTFLAG   = 13;
	public static final int FDF3LABEL    = 20;
	public static final int FDF3QUADFLAG = 51;
	public static final int FDF3CAR      = 68;
	public static final int FDF3CENTER   = 81;
	public static final int FDF3FTSIZE   = 200;
	public static final int FDF3TDSIZE   = 388;

	// F4 dimension words
	public static final int FDF4SIZE     = 32;
	public static final int FDF4SW       = 29;
	public static final int FDF4OBS      = 28;
	public static final int FDF4ORIG     = 30;
	public static final int FDF4FTFLAG   = 31;
	public static final int FDF4LABEL    = 22;
	public static final int FDF4QUADFLAG = 54;
	public static final int FDF4CAR      = 69;
	public static final int FDF4CENTER   = 82;
	public static final int FDF4FTSIZE   = 201;
	public static final int FDF4TDSIZE   = 389;
}
