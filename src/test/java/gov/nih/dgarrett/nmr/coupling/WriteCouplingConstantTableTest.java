/*
 * Writes a one-entry coupling table into a temporary folder and checks that its header names one
 * intensity column for each of the model's three points, since the dependent asks for intensities
 * on the table.
 */
package gov.nih.dgarrett.nmr.coupling;

import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.DataTapTreeMap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WriteCouplingConstantTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A coupling table with intensities shown and three data points is written in full. */
	@Test
	public void threePointTableWithIntensities() throws Exception {
		ArtsyCouplingModel model = new ArtsyCouplingModel();
		// Three points should give INTENSITY_1 to INTENSITY_3 in the header.
		model.setDataSize(3);
		model.setTime(0.01);
		CouplingDependent dependent = new CouplingDependent();
		dependent.setShowIntensityOnTable(true);
		model.setDependent(dependent);
		CouplingConstant coupling = new CouplingConstant();
		coupling.setKey("A5");
		coupling.setDataModel(model);
		DataTapTreeMap data = new DataTapTreeMap();
		// The map key matches the coupling's own key "A5".
		data.put("A5", coupling);

		File dir = tmp.getRoot();
		WriteCouplingConstantTable table = new WriteCouplingConstantTable(dir.getPath(), "j.tbl");
		// The file j.tbl is written into the temporary folder and read back below.
		table.putData(data);

		String text = new String(Files.readAllBytes(new File(dir, "j.tbl").toPath()), "UTF-8");
		assertTrue(text, text.contains("INTENSITY_1 INTENSITY_2 INTENSITY_3"));
	}
}
