/*
 * Orders project names by the relative form ProjectName.relativeName gives for the configured
 * count, placing null names after all others. Comparators with equal counts are equal.
 */
package gov.nih.dgarrett.jecand.utility;

import java.util.Comparator;

public class RelativeNameComparator implements Comparator<String>
{
  /**
   * Defaults to 1, which is passed to relativeName.
   */
  protected int          count = 1;

  public RelativeNameComparator( )
  { this( 1 );
  }

  public RelativeNameComparator( int value )
  { count = value;
  }

  public int compare( String a, String b )
  {
    // Nulls to the end
    if ( ( null != a ) && ( null != b ) )
    {
      String aRel = ProjectName.relativeName( count, a );
      String bRel = ProjectName.relativeName( count, b );
      return aRel.compareTo( bRel );
    }
    else if ( ( null == a ) && ( null != b ) )
    { return 1;
    }
    else if ( ( null != a ) && ( null == b ) )
    { return -1;
    }
    else
    { return 0;
    }
  }

  public boolean equals( Object b )
  {
    if ( ( b instanceof RelativeNameComparator )
      && ( count == ((RelativeNameComparator)b).getCount() )
       )
    { return true;
    }
    else
    { return false;
    }
  }

  /**
   * A negative count is ignored and the previous count is kept.
   */
  public void setCount( int value )
  { if ( value >= 0 )
    { count = value;
    }
  }

  public int getCount( )
  { return count;
  }

}
