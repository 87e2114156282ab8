/*
 * Writes 3D plane sets into a temporary folder and checks two things: how DataFileChooser
 * recognises their name templates, and how FDRealFile reports a deleted plane as unavailable.
 */
package gov.nih.dgarrett.nmr.nmrpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.matrix.ElementRange;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 3D plane sets: finding their templates in DataFileChooser and checking
 * their planes in FDRealFile.
 */
public class PlaneSetFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes nz little-endian plane files, naming each by formatting the template with the 1-based
	 * plane numbers 1 to nz.
	 */
	private void writePlanes(String template, int nz) throws IOException {
		for (int z = 0; z < nz; z++) {
			PipeTestFiles.write(new File(tmp.getRoot(), String.format(template, z + 1)),
				ByteOrder.LITTLE_ENDIAN, 3, nz, z);
		}
	}

	@Test
	public void chooserFindsPlaneSetWithExtraLeadingDigit() throws IOException {
		// spec1001.ft3 .. spec1004.ft3: the digit run "1001" is one longer than the Z width
		writePlanes("spec1%03d.ft3", 4);
		DataFileChooser chooser = new DataFileChooser();
		// The arguments split the chosen name spec1001.ft3 into prefix, digit run and suffix; the
		// expected key keeps the leading 1 as literal text and pads only three digits.
		chooser.createFileSets(tmp.getRoot().getPath(), "spec", "1001", ".ft3", 3, 2, "spec1001.ft3");
		assertTrue(chooser.refParamMap.containsKey("spec1%03d.ft3"));
	}

	@Test
	public void chooserTakesBracketInNameLiterally() throws IOException {
		writePlanes("hsqc(b%03d.ft3", 2);
		DataFileChooser chooser = new DataFileChooser();
		// The bracket belongs to the prefix and must be matched as a plain character; after that,
		// findExistingFileSetNames and fileCountMap report the two-file set under its template.
		assertTrue(chooser.checkFileSet(tmp.getRoot().getPath(), "hsqc(b", 3, -1, ".ft3", "hsqc(b001.ft3"));
		assertTrue(chooser.findExistingFileSetNames("hsqc(b002.ft3"));
		assertEquals(2, chooser.fileCountMap.get("hsqc(b%03d.ft3").intValue());
	}

	@Test
	public void missingPlaneStaysUnavailable() throws IOException {
		writePlanes("test%03d.ft3", 4);
		assertTrue(new File(tmp.getRoot(), "test003.ft3").delete());
		FDRealFile pipeFile = new FDRealFile(tmp.getRoot().getPath(), "test%03d.ft3");
		ElementRange range = new ElementRange(new int[] {0, 1}, new int[] {0, 0},
			new int[] {PipeTestFiles.NX, PipeTestFiles.NY}, new int[] {PipeTestFiles.NX, PipeTestFiles.NY, 4});
		// Plane index 2 is test003.ft3
		range.setStart(2, 2);
		assertFalse(pipeFile.isDataAvailable(range));
		// The same query is asked a second time and must still answer false.
		assertFalse(pipeFile.isDataAvailable(range));
		// Plane index 1, test002.ft3, still exists and must be reported available.
		range.setStart(1, 2);
		assertTrue(pipeFile.isDataAvailable(range));
	}
}
