package gov.nih.dgarrett.nmr.deltaRate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.rate.Rate;
import gov.nih.dgarrett.nmr.rate.RateTable;
import gov.nih.dgarrett.nmr.rate.TwoPointRateModel;

import org.junit.Test;

/** Delta rates follow the rates they are built from when a rate or a rate table goes away. */
public class DeltaRateRemovalTest {

	static DataServer server() {
		DataServer server = new DataServer();
		DataTapTreeMap tap = new DataTapTreeMap();
		server.addTapsForGet(tap);
		server.addTapsForPut(tap);
		return server;
	}

	static PeakPick peak(String project, double intensity) {
		PeakPick peak = new PeakPick(1, (IData1D) null, intensity, "A3");
		peak.setProjectName(project);
		return peak;
	}

	/** A two-point rate R = -ln(I2/I1)/0.1 of the group's two experiments, keyed like residue 3. */
	static Rate rate(String group, long key, double rateValue) {
		TwoPointRateModel model = new TwoPointRateModel();
		model.setDeltaTime(0.1);
		model.putProjectMap(group + "1", 0);
		model.putProjectMap(group + "2", 1);
		Rate rate = new Rate();
		rate.setKey(Long.valueOf(key));
		rate.setDataModel(model);
		rate.addPeak(peak(group + "1", 100.0));
		rate.addPeak(peak(group + "2", 100.0*Math.exp(-0.1*rateValue)));
		return rate;
	}

	static SimpleDeltaRateModel model() {
		SimpleDeltaRateModel model = new SimpleDeltaRateModel();
		model.putProjectMap("ref", 0);
		model.putProjectMap("test", 1);
		return model;
	}

	static RateTable table(String name, Rate... rates) {
		RateTable table = new RateTable();
		table.setName(name);
		table.setDataServer(server());
		for (Rate rate : rates) {
			table.addValue(rate);
		}
		return table;
	}

	/** Once the test rate is removed, the delta rate has no value instead of the old difference. */
	@Test
	public void removedRateLeavesNoDelta() {
		Rate ref = rate("ref", 3, 3.0);
		ref.setGroupName("ref");
		Rate test = rate("test", 3, 5.0);
		test.setGroupName("test");
		DeltaRate deltaRate = new DeltaRate();
		deltaRate.setDataModel(model());
		deltaRate.addRate(ref);
		deltaRate.addRate(test);
		assertEquals(-2.0, deltaRate.getValue(), 1e-9);
		deltaRate.removeRate(test);
		assertTrue(Double.isNaN(deltaRate.getValue()));
		assertTrue(Double.isNaN(deltaRate.getErrorEstimate()));
	}

	/** A test table put in place of another takes that table's rates out of the delta rates. */
	@Test
	public void replacedRateTableLeavesNoOldRates() {
		DeltaRateTable<AbstractDeltaRate> deltaTable = new DeltaRateTable<AbstractDeltaRate>();
		deltaTable.setName("delta");
		deltaTable.setDataServer(server());
		deltaTable.setSeriesModel(model());
		DeltaRateListener listener = new DeltaRateListener();
		listener.setDeltaRateTable(deltaTable);
		listener.putRateTables("ref", table("ref", rate("ref", 3, 3.0), rate("ref", 4, 3.0)));
		listener.putRateTables("test", table("test", rate("test", 3, 5.0), rate("test", 4, 6.0)));
		assertEquals(-3.0, deltaTable.getData(4L).getValue(), 1e-9);

		listener.putRateTables("test", table("test", rate("test", 3, 4.0)));
		assertEquals(-1.0, deltaTable.getData(3L).getValue(), 1e-9);
		assertEquals(null, ((DeltaRate) deltaTable.getData(4L)).getTest());
		assertTrue(Double.isNaN(deltaTable.getData(4L).getValue()));
	}
}
