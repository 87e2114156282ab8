/*
 * A HashMap that holds at most a fixed number of keys and evicts the oldest when a new key arrives
 * once it is full. keys is a circular array of slots, and toQue maps each key to its slot.
 * putCount counts insertions, so putCount modulo the capacity names the oldest slot. Single
 * removal and bulk insertion are refused, so the slot array and the map stay in step.
 */
package gov.nih.dgarrett.jecand.utility;

import java.util.HashMap;
import java.util.Map;

public class QueMap extends HashMap
{
  private Object[] keys = null;
  private HashMap  toQue;
  private long     putCount;

  public QueMap( )
  { this( 101 );
  }
                                 
  public QueMap( int initialSize )
  { super( 2 * initialSize, 0.75f );
    toQue = new HashMap( 2 * initialSize, 0.75f );
    keys = new Object[ initialSize ];
    putCount = 0;
  }

  public QueMap( Map inMap )
  { super( inMap );
    toQue = new HashMap( 2 * inMap.size(), 0.75f );
    keys = inMap.keySet().toArray();
    for ( int i = 0; i < keys.length; i++ )
    { toQue.put( keys[ i ], new Integer( i ) );
    }
    putCount = keys.length;
  }

  public Object put( Object key, Object value )
  {
    Object retValue = null;
    int    queID = 0;
    int    queSize = keys.length;
    int    oldestEntry = (int)(putCount % queSize);

    // check to see if this key is already in the map
    Integer intVal = (Integer)toQue.get( key );
    // Re-putting a key moves it to the newest position. When the map is full, the key is swapped
    // into the oldest slot and putCount advances so that slot becomes the newest. Otherwise the
    // key trades places with the newest entry.
    if ( intVal != null )
    { queID = intVal.intValue();
      int newestEntry = (int)((putCount - 1) % queSize);
      if ( queID != newestEntry )
      { Object temp = keys[ queID ];
        if ( putCount >= queSize )
        { keys[ queID ] = keys[ oldestEntry ];
          keys[ oldestEntry ] = temp;
          toQue.put( keys[ oldestEntry ], new Integer( oldestEntry ) );
          putCount++;
        }
        else
        { keys[ queID ] = keys[ newestEntry ];
          keys[ newestEntry ] = temp;
          toQue.put( keys[ newestEntry ], new Integer( newestEntry ) );
        }
      }
    }
    else if ( putCount >= queSize )
    { retValue = super.remove( keys[ oldestEntry ] );
      toQue.remove( keys[ oldestEntry ] );
      keys[ oldestEntry ] = key;
      queID = oldestEntry;
      putCount++;
    }
    else
    { queID = (int)putCount;
      keys[ queID ] = key;
      putCount++;
    }

    toQue.put( keys[ queID ], new Integer( queID ) );

    if ( retValue != null )
    { super.put( key, value );
      return retValue;
    }
    else
    { return super.put( key, value );
    }
  }

  public Object remove( Object key )
         throws UnsupportedOperationException
  { throw new UnsupportedOperationException( "QueMap.remove not supported" );
  }

  public void putAll( Map t )
         throws UnsupportedOperationException
  { throw new UnsupportedOperationException( "QueMap.putAll not supported" );
  }

  public void clear( )
  { putCount = 0;
    toQue.clear();
    super.clear();
  }

}
