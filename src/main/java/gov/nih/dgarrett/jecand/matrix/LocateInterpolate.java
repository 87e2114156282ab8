/*
 * Chains two OptimizedPoint strategies: the point found by locate is passed to interpolate, whose
 * result is returned. Both must be set through their setters before optimizePosition or toString
 * is called, since those methods dereference them. The non-float overloads convert through the
 * float version. The sign setting is read from and written to locate only.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.ToByte;
import gov.nih.dgarrett.jecand.primitive.ToDouble;
import gov.nih.dgarrett.jecand.primitive.ToFloat;
import gov.nih.dgarrett.jecand.primitive.ToInt;
import gov.nih.dgarrett.jecand.primitive.ToLong;
import gov.nih.dgarrett.jecand.primitive.ToShort;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

public class LocateInterpolate implements OptimizedPoint, WithDebugLevel
{
    /**
     * Runs first; its output becomes interpolate's input.
     */
    protected OptimizedPoint locate= null;
    protected OptimizedPoint interpolate= null;

    /**
     * Kept for WithDebugLevel; this class prints nothing itself.
     */
    protected int debugLevel= 0;



    public String toString()
    {
	return    "   locate= " + locate.toString() + "\n"
	       +  "   interpolate= " + interpolate.toString();
    }

    public float[] optimizePosition(float[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    // A null value or volume returns early above, so neither strategy receives null arguments
	    // from this method.
	    float[] locatedPosition= locate.optimizePosition(value, volume);
	    return interpolate.optimizePosition(locatedPosition, volume);
	}
    }


    /**
     * Goes through the float version, so positions pass through float precision in both
     * strategies.
     */
    public double[] optimizePosition(double[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToDouble.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
        }
    }


    public byte[] optimizePosition(byte[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToByte.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
        }
    }

    public short[] optimizePosition(short[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToShort.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
        }
    }    


    public int[] optimizePosition(int[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToInt.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
        }
    }


    public long[] optimizePosition(long[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToLong.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
        }
    }


    /**
     * Only locate receives the setting; interpolate keeps whatever it already had.
     */
    public void setKeapSign(boolean value) 
    {
	locate.setKeapSign(value);
    }


    public boolean isKeapSign() 
    {
	return  locate.isKeapSign();
    }


    public void setLocate(OptimizedPoint value)
    {
	locate= value;
    }


    public OptimizedPoint getLocate()
    {
	return locate;
    }


    public void setInterpolate(OptimizedPoint value)
    {
	interpolate= value;
    }


    public OptimizedPoint getInterpolate()
    {
	return interpolate;
    }


    public int getDebugLevel()
    {
	return debugLevel;
    }


    public void setDebugLevel(int value)
    {
	debugLevel= value;
    }


}
