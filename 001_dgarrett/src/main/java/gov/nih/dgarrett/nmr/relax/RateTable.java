/*
 * Holds Rate rows in a DataServer and finds them by key through a MapKeySelector, while printTable
 * dumps the rows to standard output. RateListener adds and removes rows here, and the rate model
 * kept here is handed to each new row. The server must be set before any add, remove or lookup.
 */
package gov.nih.dgarrett.nmr.relax;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.MapKeySelector;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.Iterator;

public class RateTable {
	protected  DataServer rateServer = null;
	/**
	 * One selector is reused by every getRate call, and each call overwrites the key left by the
	 * previous one.
	 */
	protected MapKeySelector keySelector = new MapKeySelector();
	protected AbstractModel rateModel = null;
	protected long sampleID = Integer.MIN_VALUE;
	protected String name = null;
	protected Study study = null;
	
	public RateTable() {	
	}

	
	public void printTable() {
		// TODO verify that the number of peaks per slice is correct
		String intensFrmt  = "I(%1d)";
		String expType = (null == rateModel) ? "" : rateModel.getExpType();
		System.out.println("# " +  expType + " Rate Table for : " + name );
		System.out.print("# Key   I(eq)  Rate    Error   ");
		// The column count comes from the model's data size, or 6 without a model; for example, a
		// size of 4 gives headers I(1) to I(4).
		int size = (null == rateModel) ? 6 : rateModel.getDataSize();
		for (int i=0; i < size; i++) {
			 String intensBuff = String.format(intensFrmt, i+1);
			 System.out.printf("%8s", intensBuff);
		}
		System.out.println();
		if (null == rateServer) return;
		PeakPick[] peaks = null;
		Iterator iter = rateServer.iterator();
		while (iter.hasNext()) {
			Rate rate = (Rate)iter.next();
			Object key = rate.getKey();
			peaks = rate.getPeaks();
			System.out.printf("  %5s %7.4f %7.4f %7.5f  ",
					 key.toString(),
					 rate.getAmplitude(),
					 rate.getValue(),
					 rate.getErrorEstimate()
					 );
			// Each row prints one intensity per slot of the peaks array and writes NaN for an
			// empty slot.
			for (int i=0; null != peaks && i < peaks.length; i++)  {
				double intens = (null == peaks[i]) ? Double.NaN : peaks[i].getIntensity();
				System.out.printf("%8e", intens);
				if (i + 1 < peaks.length)  System.out.print(" ");
			}

			System.out.println();
		}
		System.out.println();	
	}
	
	/**
	 * The row is put on the server without checking for an existing row of the same key; callers
	 * such as RateListener remove the old row first, because getRate throws when one key matches
	 * more than one row.
	 */
	public void addRate(Rate value) {
		if (null == value) return;
		this.rateServer.putData(value);
		
	}
	
	public void removeRate(Rate value) {
		if (null == value) return;
		this.rateServer.deleteData(value);
	}
	
	/**
	 * Widened to long so that int and long keys reach the same row.
	 */
	public Rate getRate(int key) {
		return getRate((long)key);
	}
	
	/**
	 * Get the table Rate row with the passed key
	 * @param key
	 * @return Rate, null if rate is not found
	 */
	public Rate getRate(long key) {
		keySelector.setKey(key);
	
		IDataElements dataElements = rateServer.getData(keySelector);
		if (null == dataElements) return null;
		if (dataElements.size() == 0) return null;
		// Zero matches yield null, while more than one match for a key throws rather than picking
		// a row.
		if (dataElements.size() == 1) {
			Object[] objArray = dataElements.toArray();
			Rate rate = (Rate)objArray[0];
			return rate ;
		} else {
			throw new IllegalStateException("multiple matches found for rateID " + key);
		}

	}
	
	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return name;
	}
	

	public void setRateServer(DataServer  value) {
		this.rateServer = value;
	}

	public DataServer getRateServer() {
		return rateServer;
	}
	
	public void setRateModel(AbstractModel value) {
		this.rateModel = value;
	}

	public AbstractModel getRateModel() {
		return rateModel;
	}


	public void setStudy(Study value) {
		this.study = value;
	}


	public Study getStudy() {
		return study;
	}
}
