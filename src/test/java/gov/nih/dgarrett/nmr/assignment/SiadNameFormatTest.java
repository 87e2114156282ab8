package gov.nih.dgarrett.nmr.assignment;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.molecule.Study;

import org.junit.Test;

/** Parsing peak labels written in the SIAD assignment format. */
public class SiadNameFormatTest {

	private static DataServer server() {
		DataServer server = new DataServer();
		DataTapTreeMap tap = new DataTapTreeMap();
		server.addTapsForGet(tap);
		server.addTapsForPut(tap);
		return server;
	}

	/** A label with fewer parts than the format's atom names is not understood: an empty row. */
	@Test
	public void labelWithTooFewPartsGivesEmptyRow() {
		Study study = new Study();
		study.setSegments(server());
		study.setMoietys(server());
		SiadNameFormat format = new SiadNameFormat();
		format.setStudy(study);
		format.setAtomNames(new String[] {"HN", "N"});
		format.setShowIDForAtoms(new String[] {"HN"});
		assertEquals(0, format.parseSiad("#501.HN").size());
	}
}
