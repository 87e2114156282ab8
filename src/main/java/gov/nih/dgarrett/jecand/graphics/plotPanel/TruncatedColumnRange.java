/*
 * A column range that may cover only part of a larger range: start and end hold the visible part,
 * while fullStart and fullEnd keep the full span of the source model. With no source, the full
 * span defaults to 0 to -1, which is empty.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

public class TruncatedColumnRange<T, V extends ColumnModel> extends ColumnRange<T, V> implements ColumnModel<T, V>
	{
	protected int fullStart = 0;
	protected int fullEnd = -1;
	
	public TruncatedColumnRange()
		{
		super();
		}
	public TruncatedColumnRange(ColumnModel<T, V> range)
		{
		super();
		initColumnModel(range);
		}
	public TruncatedColumnRange(int initStart, int initEnd, ColumnModel<T, V> range)
		{
		super();
		initColumnModel(range);
		setStart(initStart);
		setEnd(initEnd);
		}
	
	/**
	 * Copies the full span and the value from the source and ignores null. The three-argument
	 * constructor calls it before setting start and end, so only the visible part is narrowed.
	 */
	public void initColumnModel(ColumnModel<T, V> range)
		{
		if (null == range) { return; }
		fullEnd = range.getEnd();
		fullStart = range.getStart();
		value = range.getValue();
		}
	public void setFullStart(int value)
		{
		fullStart = value;
		}
	public int getFullStart()
		{
		return(fullStart);
		}
	public void setFullEnd(int value)
		{
		fullEnd = value;
		}
	public int getFullEnd()
		{
		return(fullEnd);
		}
	}
