package gov.nih.dgarrett.jecand.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterate through multi dimensional array.
 * These multi-dimensional arrays must be similiar; have same number
 * of elements in each dimension.
 * It is assumed that each array is mapped to memory in the following manner
 *
 *  b[ Dim0ID ][ Dim1ID ][ Dim2ID ]...[ DimNID ]
 *                    <-            <- <- <-
 **/
public abstract class RecursiveArraysIterator implements Iterator
{
  protected int[]  arraySize    = null;
  protected int[]  currentIndex = null;
  protected int    nextCounter  = 0;
  protected int    totalSize    = 0;

  public RecursiveArraysIterator( )
  { nextCounter  = 0;
    totalSize    = 0;
    arraySize    = null;
    currentIndex = null;
  }

  public void setCurrentIndex( int arrayID, int value )
  { currentIndex[ arrayID ] = value;
  }

  protected void setArraySize( int[] value )
  { 
    totalSize = 1;

    arraySize = value;
    currentIndex = new int[ arraySize.length ];
    for ( int arrayID = 0; arrayID < arraySize.length; arrayID++ )
    { setCurrentIndex( arrayID, 0 );
      // A zero size in any dimension makes totalSize 0, so hasNext is false at once.
      totalSize *= arraySize[ arrayID ];
    }

    currentIndex[ 0 ] = -1;  // VERY IMPORTANT HACK
    // start before the first element so the first increment lands on index 0
  }

  public boolean hasNext( )
  {
    // nextCounter is never advanced in this class, so subclasses must increment it once per
    // element.
    return ( nextCounter < totalSize );
  }

  /**
   * Advances currentIndex like an odometer: dimension 0 moves fastest, and a wrap carries into the
   * next dimension. With sizes {2,3}, {1,0} becomes {0,1}. A carry past the last dimension throws
   * NoSuchElementException.
   */
  protected void incrementIndex( int tableID )
  {
    if ( ( null == arraySize ) || ( null == currentIndex ) )
    { throw new IllegalStateException( "Must first call setArraySize" );
    }
    else if ( tableID >= currentIndex.length )
    { throw new NoSuchElementException( "arrayID is " + tableID + "  Number of tables is " + currentIndex.length );
    }

    int newSubscript;
    {
      newSubscript = currentIndex[ tableID ] + 1;
      if ( newSubscript < arraySize[ tableID ] )
      { setCurrentIndex( tableID, newSubscript );
      }
      else
      { setCurrentIndex( tableID, 0 );
        incrementIndex( tableID + 1 );
      }
    }
  }

}
