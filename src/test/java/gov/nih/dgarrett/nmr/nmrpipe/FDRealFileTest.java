/*
 * Exercises the NMRPipe reader FDRealFile on spectra that PipeTestFiles writes into a temporary
 * folder. The cases are a 2D file in both byte orders, a 3D set stored as one file per plane and
 * opened through a printf-style name template, files that fail the header test, and a file cut
 * short. Each test writes its files first and opens them with FDRealFile. It then checks the
 * reference parameters derived from the header and reads values back through getData with an
 * ElementRange, comparing them with PipeTestFiles.value.
 */
package gov.nih.dgarrett.nmr.nmrpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.IMatrixElements;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.Linear1ToMany;
import gov.nih.dgarrett.jecand.reference.RefParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FDRealFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole X-Y plane (axes 0 and 1, from point 0 to each axis size) and returns the
	 * value at (x, y); a null block fails the test at the assertion instead of throwing below.
	 */
	private float read2D(FDRealFile pipeFile, int x, int y) {
		RefParams refParams = (RefParams)pipeFile.getDataParams();
		IMatrixElements data = pipeFile.getData(new ElementRange(new int[] {0, 1}, new int[] {0, 0},
			new int[] {refParams.getSize(0), refParams.getSize(1)}, refParams.getSize()));
		assertNotNull(data);
		return data.floatValue(new int[] {x, y});
	}

	@Test
	public void reads2DSpectrumInBothByteOrders() throws IOException {
		// Each byte order's value is kept so the two files can be compared once the loop ends.
		float[] found = new float[2];
		ByteOrder[] orders = {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN};
		for (int i = 0; i < 2; i++) {
			File file = new File(tmp.getRoot(), "test" + i + ".ft2");
			// Writes a 2D spectrum, plane index 0 of a one-plane set, in this loop's byte order.
			PipeTestFiles.write(file, orders[i], 2, 1, 0);

			FDRealFile pipeFile = new FDRealFile(tmp.getRoot().getPath(), file.getName());
			assertEquals(2, pipeFile.getDimCount());
			assertEquals(orders[i], pipeFile.getHeader().getByteOrder());
			RefParams refParams = (RefParams)pipeFile.getDataParams();
			assertEquals(PipeTestFiles.NX, refParams.getSize(0));
			assertEquals(PipeTestFiles.NY, refParams.getSize(1));
			assertEquals("HN", refParams.getLabel(0));
			assertEquals("15N", refParams.getLabel(1));
			// Pts-to-Hz range widths equal the spectral widths in the header, 3000 Hz on X and
			// 1824 Hz on Y, and the PPM-to-Hz slopes equal the observe frequencies 600.133 and
			// 60.818.
			assertEquals(3000.0, ((Linear1ToMany)refParams.getConvert("Pts", "Hz", 0)).getRangeWidth(), 1e-3);
			assertEquals(1824.0, ((Linear1ToMany)refParams.getConvert("Pts", "Hz", 1)).getRangeWidth(), 1e-3);
			assertEquals(600.133, ((Linear1To1)refParams.getConvert("PPM", "Hz", 0)).getSlope(), 1e-4);
			assertEquals(60.818, ((Linear1To1)refParams.getConvert("PPM", "Hz", 1)).getSlope(), 1e-4);
			// Centre points carry the centre shifts
			assertEquals(8.0, refParams.getConvert("Pts", "PPM", 0).convertValue(PipeTestFiles.NX/2), 1e-3);
			assertEquals(117.0, refParams.getConvert("Pts", "PPM", 1).convertValue(PipeTestFiles.NY/2), 1e-3);

			// Point (40, 19) of plane 0 holds 1000*19 + 40 + 0.5 = 19040.5 according to
			// PipeTestFiles.value.
			found[i] = read2D(pipeFile, 40, 19);
		}
		// Zero tolerance is used because the float is written and read back with no arithmetic on
		// it.
		assertEquals(PipeTestFiles.value(40, 19, 0), found[0], 0.0f);
		// The little-endian file must decode to exactly the same float as the big-endian one.
		assertEquals(found[0], found[1], 0.0f);
	}

	@Test
	public void nonPipeFileIsRefusedByHeaderTest() throws IOException {
		// Three hundred lines of 7 to 9 bytes come to 2590 bytes, more than the 2048-byte pipe
		// header, so the reader gets a full header's worth of bytes that are not a pipe header.
		File text = tmp.newFile("notes.txt");
		StringBuilder sBuff = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			sBuff.append("line ").append(i).append('\n');
		}
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write(sBuff.toString().getBytes(StandardCharsets.US_ASCII));
		}
		// An empty file, too short to hold any header.
		File shortFile = tmp.newFile("short.ft2");
		File pipe = new File(tmp.getRoot(), "good.ft2");
		PipeTestFiles.write(pipe, ByteOrder.LITTLE_ENDIAN, 2, 1, 0);

		// The reader stays usable on a refused file (Main reads it before testing the header)
		FDRealFile textFile = new FDRealFile(text.getPath());
		// testHdr gives 2 for both the text file and the empty file, and 1 for a file written by
		// PipeTestFiles.
		assertEquals(2, textFile.getHeader().testHdr());
		assertEquals(1, textFile.getDimCount());
		assertEquals(2, new FDRealFile(shortFile.getPath()).getHeader().testHdr());
		assertEquals(1, new FDRealFile(pipe.getPath()).getHeader().testHdr());
	}

	@Test
	public void reads3DPlaneSet() throws IOException {
		// Writes four plane files, test001.ft3 to test004.ft3; each file's number is the 1-based
		// plane index z + 1.
		int nz = 4;
		for (int z = 0; z < nz; z++) {
			File file = new File(tmp.getRoot(), String.format("test%03d.ft3", z + 1));
			PipeTestFiles.write(file, ByteOrder.LITTLE_ENDIAN, 3, nz, z);
		}
		// Passing the %03d template instead of a single file name opens the whole set as one 3D
		// spectrum whose Z size is the number of files.
		FDRealFile pipeFile = new FDRealFile(tmp.getRoot().getPath(), "test%03d.ft3");
		assertEquals(3, pipeFile.getDimCount());
		RefParams refParams = (RefParams)pipeFile.getDataParams();
		assertEquals(PipeTestFiles.NX, refParams.getSize(0));
		assertEquals(PipeTestFiles.NY, refParams.getSize(1));
		assertEquals(nz, refParams.getSize(2));
		assertEquals("13C", refParams.getLabel(2));

		// Plane index 2 comes from test003.ft3
		ElementRange range = new ElementRange(new int[] {0, 1}, new int[] {0, 0},
			new int[] {PipeTestFiles.NX, PipeTestFiles.NY}, refParams.getSize());
		// Moves the start on axis 2 to plane index 2, which is test003.ft3; its expected value 2e6
		// + 19040.5 = 2019040.5 differs from the value in every other plane.
		range.setStart(2, 2);
		IMatrixElements data = pipeFile.getData(range);
		assertNotNull(data);
		assertEquals(PipeTestFiles.value(40, 19, 2), data.floatValue(new int[] {40, 19, 2}), 0.0f);
	}

	@Test
	public void readsPlaneSetWhoseNameStartsWithTheDesignator() throws IOException {
		for (int z = 0; z < 2; z++) {
			PipeTestFiles.write(new File(tmp.getRoot(), String.format("%03d.ft3", z + 1)),
				ByteOrder.LITTLE_ENDIAN, 3, 2, z);
		}
		// A template that starts with the %03d designator and has no prefix must still open as a
		// 3D set.
		FDRealFile pipeFile = new FDRealFile(tmp.getRoot().getPath(), "%03d.ft3");
		assertNotNull(pipeFile.getDataParams());
		assertEquals(3, pipeFile.getDimCount());
	}

	@Test
	public void truncatedSpectrumGivesNoData() throws IOException {
		File file = new File(tmp.getRoot(), "cut.ft2");
		PipeTestFiles.write(file, ByteOrder.BIG_ENDIAN, 2, 1, 0);
		// Half of the data points are missing, as after an interrupted copy
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Keeps the 2048-byte header plus 2*NX*NY + 2 = 16386 data bytes of the 4*NX*NY =
			// 32768 the plane needs, so getData must return null.
			raf.setLength(2048 + 2*PipeTestFiles.NX*PipeTestFiles.NY + 2);
		}
		FDRealFile pipeFile = new FDRealFile(tmp.getRoot().getPath(), file.getName());
		RefParams refParams = (RefParams)pipeFile.getDataParams();
		assertNull(pipeFile.getData(new ElementRange(new int[] {0, 1}, new int[] {0, 0},
			new int[] {refParams.getSize(0), refParams.getSize(1)}, refParams.getSize())));
	}
}
