/*
 * Reads a one-row peak table file and checks that PkPickTable parses every field of the row, even
 * where the key character sits directly against its value, as in #12, ^2.5000e+07 and @13.
 */
package gov.nih.dgarrett.nmr.pcktable;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PkPickTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsRowWithKeysAttachedToValues() throws IOException {
		File file = new File(tmp.getRoot(), "peaks.ASG");
		// The header line declares two dimensions. Going by the assertions below, the row gives
		// the two positions, then the peak id after #, the intensity after ^ and the slice offset
		// after @.
		Files.write(file.toPath(), ("DATA DIMCOUNT 2\n"
			+ "      (8.257, 118.314; #12; <> ^2.5000e+07; @13; )\n").getBytes(StandardCharsets.US_ASCII));

		PkPickTable table = new PkPickTable(tmp.getRoot().getPath(), file.getName());
		assertEquals(1, table.getPosSize());
		PkPickRcd peak = table.getPosPkPickRcd(0);
		assertEquals(8.257, peak.getHzValue(0), 1e-9);
		assertEquals(118.314, peak.getHzValue(1), 1e-9);
		assertEquals(12, peak.getPkId());
		assertEquals(2.5e7, peak.getIntensity(), 1.0);
		assertEquals(13, peak.getSliceOffset());
	}
}
