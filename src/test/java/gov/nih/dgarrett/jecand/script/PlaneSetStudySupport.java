package gov.nih.dgarrett.jecand.script;

import static org.junit.Assert.assertNotNull;

import gov.nih.dgarrett.jecand.contour.ContourPlaneSelect;
import gov.nih.dgarrett.jecand.graphics.ImageLayeredPane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.dialog.NMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PeakAssignerPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.matrix.ExtremaServer;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.python.core.PyObject;

/** What the tests of shown 3D plane-set studies share: header text, the experiment type, frames,
 *  views and a pick. */
class PlaneSetStudySupport {

	static void putText(ByteBuffer buf, int word, String text) {
		byte[] chars = text.getBytes();
		for (int i = 0; i < 8; i++) {
			buf.put(4*word + i, i < chars.length ? chars[i] : 0);
		}
	}

	/** The study file node "name" of the plane set template in folder (the program started on
	 *  that folder when it is not running yet), named as its file name.xipp there. */
	static NamedNode planeSetStudy(File folder, String template, String name) throws Exception {
		System.setProperty("user.dir", folder.getPath());
		if (null == Main.getMasterModel()) {
			Main.main(new String[] { "--path", folder.getPath() });
		}
		NamedNode fileNode = EntityViaPy.createSingleExpFileNode(folder.getPath(), template, Main.getMasterModel());
		fileNode.setName(name);
		fileNode.putMetaData("path", folder.getPath());
		fileNode.putMetaData("fileName", name + ".xipp");
		return fileNode;
	}

	/** The first experiment of the study file node's first study. */
	static NamedNode firstExperiment(NamedNode fileNode) {
		NamedNode study = (NamedNode) fileNode.getChildWithName("Studies").getChildAt(0);
		return (NamedNode) study.getChildWithName("Experiments").getChildAt(0).getChildAt(0);
	}

	/** Extrema of exp on (threshold 1.0e6), kept in folder/fileName. */
	static void useExtrema(NamedNode exp, File folder, String fileName) {
		NamedNode extrema = exp.getChildWithName("Extrema");
		extrema.setProperty(Main.getMasterModel(), "enabled", Boolean.TRUE);
		extrema.setProperty(Main.getMasterModel(), "threshold", Double.valueOf(1.0e6));
		extrema.setProperty(Main.getMasterModel(), "path", folder.getPath());
		extrema.setProperty(Main.getMasterModel(), "fileName", fileName);
	}

	/** The experiment dialog of exp (NMRExperimentPanel) with the Peak Assigner type typeName, saved. */
	static void setExperimentType(NamedNode exp, String typeName) {
		NMRExperimentPanel editor = new NMRExperimentPanel();
		editor.setMasterModel(Main.getMasterModel());
		editor.setPropertyNode(exp);
		editor.updateContainer();
		((PeakAssignerPanel) editor.getExpTypePanel()).setExperimentTypeName(typeName);
		editor.saveProperties();
	}

	@SuppressWarnings("unchecked")
	static PyObject framePy(String key, String name) {
		HashMap<String, PyObject> framesPy = (HashMap<String, PyObject>) ObjectCache.getGlobalVariable("FramesPy", key);
		assertNotNull("FramesPy of " + key, framesPy);
		return framesPy.get(name);
	}

	static PyObject view(String key) {
		return framePy(key, "Canvas").__getattr__("contentPanePyObj").__getattr__("views").__getitem__(0);
	}

	static <T> T java(PyObject obj, String attr, Class<T> cls) {
		return cls.cast(obj.__getattr__(attr).__tojava__(cls));
	}

	static List<PeakPick> peaks(String key) {
		List<PeakPick> peaks = new ArrayList<PeakPick>();
		PyObject project = view(key).__getattr__("canvas").__getattr__("projects").__getitem__(0);
		Iterator<?> iter = java(project, "peakServer", ExtremaServer.class).iterator();
		while (iter.hasNext()) {
			peaks.add((PeakPick) iter.next());
		}
		return peaks;
	}

	/** Picks a peak over data point (x, y) of plane z of the spectrum canvas (Pick mode, left button). */
	static void pick(String key, final int x, final int y, int z) throws Exception {
		PyObject canvas = view(key).__getattr__("canvas");
		final ImageLayeredPane pane = java(canvas, "pane", ImageLayeredPane.class);
		ContourPlaneSelect select = java(canvas.__getattr__("projects").__getitem__(0), "contourSelect", ContourPlaneSelect.class);
		select.setStart(z, 2);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.getActionMap().get("PickMode").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "PickMode"));
				ImageView view = pane.getDefaultImageView();
				int[] axes = { view.getMapAxis(0), view.getMapAxis(1) };
				double[] data = { x, y };
				int px = (int) Math.round(view.valueData2Pixel(data[axes[0]], 0));
				int py = (int) Math.round(view.valueData2Pixel(data[axes[1]], 1));
				long when = System.currentTimeMillis();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, px, py, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, px, py, 1, false, MouseEvent.BUTTON1));
				pane.getActionMap().get("Escape").actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Escape"));
			}
		});
	}
}
