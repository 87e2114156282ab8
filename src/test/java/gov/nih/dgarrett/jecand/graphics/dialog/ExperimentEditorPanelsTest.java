package gov.nih.dgarrett.jecand.graphics.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.nmr.nmrpipe.PipeTestFiles;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Panels of the single-experiment editor: the extrema search settings and the file
 * chooser.
 */
public class ExperimentEditorPanelsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void needsDisplay() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
	}

	/** A threshold the "%8.2g" field shows rounded is saved back unchanged when not edited. */
	@Test
	public void extremaThresholdKeptOnSave() {
		NamedNode node = new ParentNode_V1();
		node.setProperty(null, "enabled", Boolean.TRUE);
		node.setProperty(null, "threshold", Double.valueOf(123456.0));
		ExtremaPanel panel = new ExtremaPanel();
		panel.setPropertyNode(node);
		panel.saveProperties();
		assertEquals(123456.0, ((Double) node.getProperty("threshold")).doubleValue(), 0.0);
	}

	/** A new peak-pick (CAPP) node saved with Assign Peaks checked, its range fields still empty,
	 *  loads with Assign Peaks still checked. */
	@Test
	public void cappAssignPeaksKeptOnSave() {
		NamedNode node = new ParentNode_V1();
		CappPanel panel = new CappPanel();
		panel.setPropertyNode(node);
		panel.setAssignPeaks(true);
		panel.saveProperties();
		CappPanel reopened = new CappPanel();
		reopened.setPropertyNode(node);
		assertTrue(reopened.isAssignPeaks());
	}

	/** With no file chosen and no name typed, no file is selected. */
	@Test
	public void fileChooserNothingSelected() {
		FileChooserPanel panel = new FileChooserPanel();
		assertNull(panel.getSelectedFile());
	}

	/** A bare file name is taken in the working directory. */
	@Test
	public void fileChooserRelativeNameInWorkingDirectory() {
		// an existing folder (earlier tests may leave user.dir at a folder since removed)
		String userDir = System.getProperty("user.dir");
		File folder = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
		System.setProperty("user.dir", folder.getPath());
		try {
			FileChooserPanel panel = new FileChooserPanel();
			panel.setSelectedFile(new File("data.ft2"));
			assertEquals(new File(folder, "data.ft2"), panel.getSelectedFile().getAbsoluteFile());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/** Opening the interpolation settings of a view (all projects) keeps its per-project
	 *  settings; only a save in all-projects mode may drop them. */
	@Test
	public void peakInterpolateLoadKeepsPerProjectSettings() {
		NamedNode view = new ParentNode_V1();
		NamedNode byProject = view.createNamedNode(null, "peakRefine", ParentNode_V1.class)
				.createNamedNode(null, "byProject", ParentNode_V1.class);
		byProject.createNamedNode(null, "S/a", ParentNode_V1.class)
				.createNamedNode(null, "interpolate", ParentNode_V1.class)
				.setProperty(null, "name", "Same Position");
		new PeakInterpolatePanel(view);
		assertNotNull(view.getChildWithName("peakRefine").getChildWithName("byProject"));
		assertEquals("Same Position", PeakInterpolatePanel.getInterpolatorName(view, false, "S/a"));
	}

	/** A series view saved with "Same Position" for the initial experiment (the initial chooser
	 *  offers it) shows it again when the peak pick options are reopened. */
	@Test
	public void peakInterpSeriesInitialSamePositionKept() {
		NamedNode view = new ParentNode_V1();
		view.createNamedNode(null, "peakRefine", ParentNode_V1.class)
				.createNamedNode(null, "initialInterpolate", ParentNode_V1.class)
				.setProperty(null, "name", "Same Position");
		PeakInterpSeriesPanel panel = new PeakInterpSeriesPanel();
		panel.setPropertyNode(view);
		assertEquals("Same Position", panel.getInitInterpChooserValue());
	}

	/** A 3D experiment pointed at a 4D file-set name (plane field first) gets the mismatch
	 *  reported by the data file check, not an exception. */
	@Test
	public void dataFileCheck3DWith4DFileSetName() throws IOException {
		PipeTestFiles.write(new File(tmp.getRoot(), "x00101.ft4"), ByteOrder.BIG_ENDIAN, 3, 2, 0);
		assertNotNull(NMRExperimentPanel.identifyBadNMRFileSize(tmp.getRoot().getPath(), "x%03d%02d.ft4", 3));
	}
}
