/*
 * Converts between multidimensional index tuples and linear offsets. Axis 0 varies fastest, and
 * each step on it spans primElementSize units. setSizeList builds the per-axis strides and the
 * largest valid offset from the axis sizes. getElementOffset and getTuple then use those strides
 * in opposite directions, and changing the element size rebuilds them.
 */
package gov.nih.dgarrett.jecand.utility;

import java.util.Arrays;

/**   view multidimension dataset as a series of sequential elements
*/
public class TupleOffset
{
// Data Elements

  private long[]          perAxisOffset = null;
  private long            maxOffset;
  private int             primElementSize;
  private int[]           sizeList = null;

// Constructors
//   Create
  public TupleOffset( int[] sizeList )
  { this( sizeList, 1 );
  }
  
  /**
   * A null size list or a non-positive element size leaves no strides, so getTuple returns null
   * and toString prints empty braces.
   */
  public TupleOffset( int[] sizeList, int primElementSize )
  { super();
    if ( ( null == sizeList ) || ( primElementSize <= 0 ) )
    { return;
    }

    this.primElementSize = primElementSize;
    setSizeList( sizeList );
  }

// Methods, public

  public String toString( )
  { if ( null == perAxisOffset )
    { return " {} ";
    }

    StringBuffer sBuff = new StringBuffer( " { " );
    for ( int i = 0; i < perAxisOffset.length; i++ )
    { sBuff.append( perAxisOffset[ i ] );
      if ( i + 1 < perAxisOffset.length )
      { sBuff.append( ", " );
      }
    }
    sBuff.append( " } " );
    return sBuff.toString( );
  }

  public boolean equals( Object obj )
  { if ( this == obj )
    { return true;
    }

    if ( ( null != obj ) && ( obj instanceof TupleOffset ) )
    { TupleOffset test = (TupleOffset)obj;
      if ( ( primElementSize == test.primElementSize )
        && Arrays.equals( sizeList, test.sizeList )
         )
      { for ( int i = 0; ( null != sizeList ) && ( i < sizeList.length ); i++ )
        { if ( perAxisOffset[ i ] != test.perAxisOffset[ i ] )
          { return false;
          }
        }

        return true;
      }
      else
      { return false;
      }
    }
    else
    { return false;
    }
  }

  public void setSizeList( )
  { setSizeList( sizeList );
  }

  public void setSizeList( int[] sizeList )
  { this.sizeList = sizeList;
    if ( null == sizeList )
    { return;
    }

    int dimCount = sizeList.length;
    perAxisOffset = new long[ dimCount ];
    maxOffset = ( (long)primElementSize ) * this.sizeList[ 0 ];
    perAxisOffset[ 0 ] = primElementSize;
    // Each stride is the previous stride times the previous axis size. For sizes {4, 3} and
    // element size 2, the strides are {2, 8} and maxOffset is 2*4*3 - 1 = 23. The size array is
    // kept by reference.
    for ( int axis = 1; axis < dimCount; axis++ )
    { perAxisOffset[ axis ] = perAxisOffset[ axis -1 ] * sizeList[ axis - 1 ];
      maxOffset *= this.sizeList[ axis ];
    }
    maxOffset--;
  }

  
  public long getPerAxisOffset( int indx )
  { if ( ( indx < 0 ) || ( indx >= perAxisOffset.length ) )
    { return 0;
    }
    else
    { return perAxisOffset[ indx ];
    }
  }

  public long getElementOffset( int[] tuple )
  { if ( null == tuple )
    { return 0;
    }
    else
    { return getElementOffset( tuple, tuple.length );
    }
  }

   /** calculate offset for first "dimCount" elements of tuple */
  public long getElementOffset( int[] tuple, int dimCount )
  { if ( dimCount > tuple.length )
    { dimCount = tuple.length;
    }

    long offset = 0;
    // Each index is taken modulo its axis size, so with sizes {4, 3} and strides {2, 8} the tuple
    // {5, 2} gives 1*2 + 2*8 = 18.
    for ( int i = 0; i < dimCount; i++ )
    { offset += (tuple[ i ] % sizeList[ i ]) * perAxisOffset[ i ];
    }

    return offset;
  }

  public int[] getTuple( long offset )
  { if ( ( null == perAxisOffset ) || ( offset < 0 ) || ( offset > maxOffset ) )
    { return null;
    }

    int[] tuple = new int[ perAxisOffset.length ];
    for ( int i = 0; i < perAxisOffset.length; i++ )
    { tuple[ i ] = 0;
    }

    long sum = 0;
    // Works from the slowest axis down, taking as many strides as fit. Offset 18 with strides {2,
    // 8} gives 2 on axis 1, leaving 2, then 1 on axis 0, so {1, 2}. The loop ends once the offset
    // is used up, leaving lower axes at zero, and any remainder smaller than the element size is
    // dropped.
    for ( int i = perAxisOffset.length -1; ( i >= 0 ) && ( offset > sum ); i-- )
    { tuple[ i ] = (int)( ( offset - sum ) / perAxisOffset[ i ] );
      sum += tuple[ i ] * perAxisOffset[ i ];
    }

    return tuple;
  }

  public long getMaxOffset( )
  { return maxOffset;
  }

  public int getPrimElementSize( )
  { if ( null == this )
    { return 0;
    }
    else
    { return primElementSize;
    }
  }

  public void setPrimElementSize( int value )
  { if ( value <= 0 )
    { return;
    }
    primElementSize = value;
    if ( null != perAxisOffset )
    { setSizeList();
    }
  }
}
