package gov.nih.dgarrett.nmr.nmrpipe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes small real NMRPipe spectra for the tests: X = 1H "HN" (SW 3000 Hz,
 * OBS 600.133 MHz, centre 8.0 ppm), Y = 15N "15N" (SW 1824 Hz, OBS 60.818
 * MHz, centre 117 ppm), Z = 13C "13C" for 3D plane files. The value at (x,y)
 * of plane z is value(x,y,z).
 */
public class PipeTestFiles {

	public static final int NX = 128;
	public static final int NY = 64;

	public static float value(int x, int y, int z) {
		return 1.0e6f*z + 1000.0f*y + x + 0.5f;
	}

	/** ORIG (Hz of the last point) that puts centrePpm on point n/2. */
	public static double orig(double sw, double obs, int n, double centrePpm) {
		return centrePpm*obs - sw*(n - 1)/n + sw/2;
	}

	/**
	 * Writes one 2D plane (plane index z, 0-based) of a dimCount-D set with nz
	 * planes: a 2D spectrum when dimCount is 2.
	 */
	public static void write(File file, ByteOrder order, int dimCount, int nz, int z) throws IOException {
		float[] hdr = new float[512];
		hdr[0] = 0.0f;
		hdr[1] = 4008636160.0f;
		hdr[2] = 2.345f;
		hdr[9] = dimCount;
		hdr[24] = 2; hdr[25] = 1; hdr[26] = 3; hdr[27] = 4;
		hdr[99] = NX;
		hdr[219] = NY;
		hdr[106] = 1;
		hdr[56] = 1; hdr[55] = 1; hdr[51] = 1;
		// X = F2
		hdr[100] = 3000.0f; hdr[119] = 600.133f; hdr[220] = 1;
		hdr[101] = (float)orig(3000.0, 600.133, NX, 8.0);
		// Y = F1
		hdr[229] = 1824.0f; hdr[218] = 60.818f; hdr[222] = 1;
		hdr[249] = (float)orig(1824.0, 60.818, NY, 117.0);
		if ( dimCount > 2 ) {
			// Z = F3
			hdr[15] = nz; hdr[442] = nz;
			hdr[11] = 4000.0f; hdr[10] = 150.902f; hdr[13] = 1;
			hdr[12] = (float)orig(4000.0, 150.902, nz, 55.0);
		}
		ByteBuffer buf = ByteBuffer.allocate(4*(512 + NX*NY)).order(order);
		for (int i = 0; i < 512; i++) {
			buf.putFloat(hdr[i]);
		}
		putText(buf, 16, "HN");
		putText(buf, 18, "15N");
		if ( dimCount > 2 ) {
			putText(buf, 20, "13C");
		}
		buf.position(2048);
		for (int y = 0; y < NY; y++) {
			for (int x = 0; x < NX; x++) {
				buf.putFloat(value(x, y, z));
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buf.array());
		}
	}

	private static void putText(ByteBuffer buf, int word, String text) {
		byte[] bytes = new byte[8];
		byte[] chars = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(chars, 0, bytes, 0, chars.length);
		for (int i = 0; i < 8; i++) {
			buf.put(4*word + i, bytes[i]);
		}
	}
}
