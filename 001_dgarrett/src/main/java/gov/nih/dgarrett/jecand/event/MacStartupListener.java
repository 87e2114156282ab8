/*
 * Receives the launcher's startup notification with the parameters the application was opened
 * with, waits until Main reports that initialization is done, and then sends the first parameter
 * either to a path setter or to Main.showSelected. The parameter string is kept whole when it
 * names an existing file; otherwise splitParameters breaks it on unquoted spaces. A directory sets
 * the path on the XippPanel if Main has one, and on the MasterModel if not. Anything else goes to
 * showSelected, and the panel path then moves to the folder holding that first entry.
 */
package gov.nih.dgarrett.jecand.event;

import com.install4j.api.launcher.StartupNotification;

import gov.nih.dgarrett.jecand.graphics.dialog.XippPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MacStartupListener implements StartupNotification.Listener, WithDebugLevel
{
  protected int debugLevel = 0;

  public void startupPerformed(String parameters){
    //loop until Main has finished initializing
    int count = 0;
    // Polls every 100 ms with no time limit; an interrupt is ignored and polling continues.
    while( !Main.isInitOK() )
    {
      try { Thread.sleep(100);}    
      catch (InterruptedException ie) {} 
      count++;
    }
    
    //nothing to do?
    if (null == parameters )
    {
      return;
    }
    
    //split the parameters on spaces outside double quotes, unless the whole string names an existing file
    String[] parsed = new File(parameters).exists() ? new String[] { parameters } : splitParameters(parameters);
    
    //nothing to do?
    if ( 0 == parsed.length )
    {
      return;
    }
    
    //is it a directory? Then setPath
    File selectedFile = new File(parsed[0]);
    
    // Only parsed[0] chooses the branch; any entry that is not an existing directory takes the
    // file route.
    if (null != selectedFile && selectedFile.isDirectory() )
    {
      XippPanel xippPanel = Main.getXippPanel();
      MasterModel masterModel = Main.getMasterModel();
      
      if ( null != xippPanel )
      {
        xippPanel.setPath(selectedFile);
      }
      else if(null != masterModel)
      {
        masterModel.setPath(selectedFile);
      }
    }
    //is it a file? Then call Main.showSelected(String[])
    else
    {
      try
      {
        // Every parsed entry is passed here, not only the first one used for the branch test.
        Main.showSelected( parsed );
  
        XippPanel xippPanel = Main.getXippPanel();
  
        if ( null != selectedFile && null != xippPanel )
        {
          // Example: parsed[0] of data/a.txt gives the folder data; a bare name with no folder
          // part gives a null parent.
          File selectedPath = selectedFile.getParentFile();
          xippPanel.setPath(selectedPath);
        }
      }
      catch (FileNotFoundException ioException)
      {
        System.out.println("Warning File not found: " + parsed[0]);
        ioException.printStackTrace(System.out);
        return;
      }
    }
}
  
  /**
   * Double quotes toggle quoting and are dropped, and runs of unquoted spaces produce no empty
   * entries. Example: the input a "b c"  d yields three entries, a, b c and d. An empty or
   * all-space string yields an empty array.
   */
  private static String[] splitParameters(String parameters)
  {
    List<String> result = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    for (char c : parameters.toCharArray())
    {
      if (c == '"')
      {
        inQuotes = !inQuotes;
      }
      else if (c == ' ' && !inQuotes)
      {
        if (current.length() > 0)
        {
          result.add(current.toString());
          current.setLength(0);
        }
      }
      else
      {
        current.append(c);
      }
    }
    if (current.length() > 0)
    {
      result.add(current.toString());
    }
    return result.toArray(new String[0]);
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }
  
  public void setDebugLevel( int value )
  {
    debugLevel = value;
  }
}
