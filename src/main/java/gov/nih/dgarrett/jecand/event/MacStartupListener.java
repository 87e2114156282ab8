/*
 * Opens whatever a macOS launch passes in: it blocks until the application reports initialisation
 * done, then treats the first parsed path as a folder to browse or hands all paths to the main
 * window for display. A directory only updates the browsing path of the panel, or of the master
 * model when no panel exists; files are shown and the panel then moves to the first file's folder.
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

/**
 * Handles the startup parameters passed when a file is dropped on the macOS
 * package.
 */
public class MacStartupListener implements StartupNotification.Listener, WithDebugLevel {

  protected int debugLevel = 0;

  @Override
  public void startupPerformed(String parameters) {
    int count = 0;
    // Polls every 100 ms with no time limit, since the panel and model lookups below depend on
    // initialisation having finished.
    while ((!Main.isInitOK())) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
      }
      count++;
    }
    
    if (null == parameters)
      return;
    // Parameters are split on spaces outside double quotes, unless the whole string names an
    // existing file; only the first token is tested as a path.
    String[] parsed = new File(parameters).exists() ? new String[] { parameters } : splitParameters(parameters);
    // Happens when the string holds only spaces or quote marks.
    if (0 == parsed.length)
      return;
    File selectedFile = new File(parsed[0]);
    if (null != selectedFile && selectedFile.isDirectory()) {
      XippPanel xippPanel = Main.getXippPanel();
      MasterModel masterModel = Main.getMasterModel();
      if (null != xippPanel)
        xippPanel.setPath(selectedFile);
      else if (null != masterModel)
        masterModel.setPath(selectedFile);
      return;
    }

    try {
      Main.showSelected(parsed);
      XippPanel xippPanel = Main.getXippPanel();
      if (null != selectedFile && null != xippPanel) {
        // Uses the parent of the first path only, even when several paths were passed.
        File selectedPath = selectedFile.getParentFile();
        xippPanel.setPath(selectedPath);
      }
    }
    catch (FileNotFoundException ioException) {
      System.out.println("Warning File not found: " + parsed[0]);
      ioException.printStackTrace(System.out);
      return;
    }

  }

  /**
   * Quote characters toggle grouping and are dropped, and runs of spaces give no empty tokens. For
   * example, "a b" c yields two tokens, a b and c.
   */
  private static String[] splitParameters(String parameters) {
    List<String> result = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    for (char c : parameters.toCharArray()) {
      if (c == '"')
        inQuotes = !inQuotes;
      else if (c == ' ' && !inQuotes) {
        if (current.length() > 0) {
          result.add(current.toString());
          current.setLength(0);
        }
      }
      else
        current.append(c);
    }
    if (current.length() > 0)
      result.add(current.toString());
    return result.toArray(new String[0]);
  }

  @Override
  public int getDebugLevel() {
    return debugLevel;
  }

  @Override
  public void setDebugLevel(int value) {
    debugLevel = value;
  }

}
