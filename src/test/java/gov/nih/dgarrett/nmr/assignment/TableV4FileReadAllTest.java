/*
 * Writes a two-spin-system assign table into a temporary folder and reads it back through
 * TableV4File. Spin system 900 has an HN and an N line and 901 has one HN line, so a full read
 * gives three shifts. table(firstHN) swaps the first HN line so a test can append stray text to
 * it. The save test adds an H offset, registers the atoms that were read, writes the table and
 * checks the file's ppm text.
 */
package gov.nih.dgarrett.nmr.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading an assign table with no selector (AllDataSelector) yields every shift of the file. */
public class TableV4FileReadAllTest {

	/**
	 * Each test gets a new folder, removed afterwards, so the fixed name free.tab can be created
	 * once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static DataServer server() {
		DataServer server = new DataServer();
		DataTapTreeMap tap = new DataTapTreeMap();
		server.addTapsForGet(tap);
		server.addTapsForPut(tap);
		return server;
	}

	private TableV4File table() throws IOException {
		return table("            HN   7.2000\n");
	}

	private TableV4File table(String firstHN) throws IOException {
		File file = tmp.newFile("free.tab");
		Writer w = new FileWriter(file);
		// Each residue block ends with END_RES_DEF; firstHN supplies the only line that the tests
		// vary.
		w.write("SHIFT_FL_FRMT\t\tRES_SIAD\nFIRST_RES_IN_SEQ\t1\n\n"
			+ "RES_ID\t\t*\nRES_TYPE\tUNK\nSPIN_SYSTEM_ID\t900\n"
			+ firstHN + "             N 118.5000\nEND_RES_DEF\n\n"
			+ "RES_ID\t\t*\nRES_TYPE\tUNK\nSPIN_SYSTEM_ID\t901\n"
			+ "            HN   8.1000\nEND_RES_DEF\n");
		w.close();

		Study study = new Study();
		study.setSegments(server());
		study.setMoietys(server());
		Segment segment = new Segment();
		segment.setId(1);
		study.putSegment(segment);

		// The reader takes the folder and the file name separately; putData later writes back to
		// the same free.tab.
		TableV4File table = new TableV4File(file.getParent(), file.getName());
		table.setStudy(study);
		table.setSegmentID(1);
		table.setNameFormat(new PolymerNameFormat());
		return table;
	}

	@Test
	public void getDataReadsEveryShift() throws IOException {
		IDataElements data = table().getData();
		assertEquals(3, data.size());
		int n = 0;
		// The update clause advances the iterator, so n counts elements walked; the count must
		// match size().
		for (Iterator iter = data.iterator(); iter.hasNext(); iter.next()) ++n;
		assertEquals(3, n);
	}

	/** A word ending in ")" with no "(" before it is not a comment end; the read goes on. */
	@Test
	public void getDataReadsPastStrayCommentEnd() throws IOException {
		// The trailing word "weak)" has no "(" before it, so all three shifts must still be read.
		IDataElements data = table("            HN   7.2000 weak)\n").getData();
		assertEquals(3, data.size());
	}

	/** An offset added to each H ppm on reading is taken off again on writing. */
	@Test
	public void saveRemovesTheOffsetAddedOnRead() throws IOException {
		TableV4File table = table();
		// With 0.1 ppm on H, the HN lines read as 7.3 and 8.2, and writing must take the 0.1 off
		// again.
		table.putOffsetByType("H", 0.1);
		DataTapTreeMap data = (DataTapTreeMap) table.getData();
		Study study = table.getStudy();
		study.setAtoms(server());
		// A shift's atom lies in moiety 900 or 901, the spin-system IDs, so both are tried and
		// misses (null) are skipped; each found atom is put into the study.
		for (Iterator iter = data.values().iterator(); iter.hasNext(); ) {
			Shift shift = (Shift) iter.next();
			for (long moietyID = 900; moietyID <= 901; ++moietyID) {
				Atom atom = study.getMoiety(moietyID).get(shift.getId());
				if (null != atom) study.putAtom(atom);
			}
		}

		assertTrue(table.putData(data));

		String text = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("free.tab")), "UTF-8");
		// The text is the failure message, so a mismatch shows the written file; N stays at 118.5
		// since only H had an offset.
		assertTrue(text, text.contains("HN   7.2000") && text.contains("HN   8.1000"));
		assertTrue(text, text.contains("N 118.5000"));
	}
}
