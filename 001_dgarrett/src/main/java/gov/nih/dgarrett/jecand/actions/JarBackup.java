/*
 * Writes the user files listed for the current file node into a new timestamped jar in a backup
 * directory. BackupFileList gathers the files and finds their shared root and the current log and
 * data files. actionPerformed then picks the base that entry names are made relative to, adds one
 * directory entry per distinct parent path, and streams each readable file into its own entry. The
 * node, the relative-path switches and the base path must be set before the action fires. Most
 * failures are printed to standard output and skip only the file involved.
 */
package gov.nih.dgarrett.jecand.actions;

import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.io.BackupFileList;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;

public class JarBackup extends AbstractAction {

  /**
   * When false, entries are named by the files' own paths; when true, paths are made relative to a
   * base chosen in actionPerformed.
   */
  protected boolean useRelative = false;
  /**
   * Takes effect only together with useRelative, and takes the base from the shared path of the
   * listed files instead of basePath.
   */
  protected boolean useCommonBase = false;
  protected File sharedPath = null;
  protected String basePath = null;
  protected NamedNode fileNode = null;
  protected List<File> userFiles = new ArrayList<File>(128);
  /**
   * Null until the first run, which fills in the default directory and keeps it for later runs.
   */
  protected String backupPath = null;
  protected MasterModel masterModel = Main.getMasterModel();

  public JarBackup(){
    super();
  }

  public void actionPerformed(ActionEvent ae) {
    // Without a node there is nothing to list, so the action does nothing.
    if ( null == fileNode  ) return;
    String ident = null;
    if ( null != ae ) {
      // The action command, if any, goes into the jar name, so backups made by different triggers
      // can be told apart.
      ident = ae.getActionCommand();
    }

    BackupFileList backupList = new BackupFileList();
    backupList.setFileNode(fileNode);
    backupList.buildUserFiles();
    userFiles = backupList.getUserFiles();
    // An empty list ends the action before any directory or jar is created.
    if ( (null == userFiles) || (0 == userFiles.size()) ) return;
    File commonBase = null;
    // A null commonBase means no relativizing, so each entry keeps its file's full path.
    if ( useRelative && useCommonBase ) {
      commonBase = backupList.sharedPathInUserFiles();
    } else if ( useRelative && (null != basePath) ) {
      File aFile = new File(basePath);
      commonBase = aFile;
    }

    // The default is a backupJars folder inside the working directory.
    if ( null == backupPath ) backupPath = System.getProperty("user.dir") + File.separator + "backupJars";

    File bPath = new File(backupPath);
    if ( !bPath.exists() ){
      // mkdir makes only the last directory, so the parent of backupPath must already exist.
      if ( !bPath.mkdir() ) {
        System.out.println("JarBackup.actionPerformed: ");
        System.out.println("   Unable to create dir:  " + bPath);
        Throwable throwable = new Throwable("Unable to create backup dir " + bPath );
        throwable.printStackTrace(System.out);
        return;
      }
    }

    // --- attach the current log file
    String logDir = System.getProperty("user.home") + File.separator + "Xipp" ;
    File log = new File(logDir, "xippOutput.log");
    // The log is looked for first in the plain-named home folder and then in the dot-prefixed one;
    // if neither holds it, no log is attached.
    if ( !log.exists() ) {
      logDir = System.getProperty("user.home") + File.separator + ".Xipp" ;
      log = new File(logDir, "xippOutput.log");
    }
    if ( log.exists() ){
      backupList.setLogFile( log );
    }

    SimpleDateFormat frmt = new SimpleDateFormat("ddMMMyy_HH_mm");
    String fileBase = (String) fileNode.getMetaData("fileName");
    if ( (null == fileBase) || (0 == fileBase.length()) ) fileBase = (null != fileNode) ? fileNode.getName() : "noName";
    // Strips the five-character extension in either case, so "run1.xipp" with command "save" gives
    // "run1_save_" plus day, month, two-digit year, hour and minute, then ".jar".
    if ( fileBase.endsWith(".xipp") || fileBase.endsWith(".XIPP")) fileBase = fileBase.substring(0, fileBase.length() - 5 );
    String backupFile = null;
    if ( null != ident ) {
      backupFile = fileBase + "_" + ident + "_" + frmt.format(new Date()) + ".jar";
    } else {
      backupFile = fileBase + "_" + frmt.format(new Date()) + ".jar";
    }
    File bFile = new File( backupPath, backupFile );

    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");

    FileOutputStream fos = null;
    JarOutputStream jarOut = null;
    try {
      fos = new FileOutputStream( bFile, false );
      jarOut = new JarOutputStream( fos, manifest );
    } catch (IOException e ) {
      if ( null != fos ) try{ fos.close(); } catch ( IOException ignore ){};
      if ( null != jarOut ) try{ jarOut.close(); } catch ( IOException ignore ){};
      System.out.println( "Unable to create an OutputStream" );
      System.out.println( "    On file:  " + bFile );
      e.printStackTrace(System.out);
      return;
    }

    File logFile = backupList.getLogFile(); // -- this is the current file
    File xippFile = backupList.getXippFile(); // -- this is the current file  
    String name;
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    byte[] byteBuff = new byte[4096];
    File p;
    int buffCount;
    // A jar cannot hold two entries with the same name, so these maps let repeated names be
    // skipped.
    HashMap<String, File> fileOut = new HashMap<String, File>();
    HashMap<String, File> dirOut = new HashMap<String, File>();
    for ( File file : userFiles ) {
      try{
        if ( !file.canRead() ) continue;
      } catch ( SecurityException ignore ) {
        continue;
      }

      // The current log is stored under the data file's name with ".log" in place of ".xipp", in
      // the data file's folder, so "study.xipp" gives "study.log".
      if ( (null != logFile) && logFile.equals(file) && (null != xippFile) ) {
        String logName = xippFile.getName();
        int id = logName.lastIndexOf(".xipp");
        if ( id != -1 ) {
          logName = logName.substring(0, id) + ".log";
        } else {
          logName = logName + ".log";
        }
        File lFile = new File( xippFile.getParent(), logName).getAbsoluteFile();
        p = BackupFileList.relativize( commonBase, lFile );
      } else if ( null != commonBase ) {
        p = BackupFileList.relativize( commonBase, file );
      } else {
        p = file;
      }

      // A null path from relativize leaves the file out of the jar.
      if ( null == p ) continue;
      File parentPath = p.getParentFile();
      if ( null != parentPath ) {
        name = parentPath.getPath();
      } else {
        name = null;
      }
      // Parents of one character or less, such as a root "/", get no directory entry; backslashes
      // become slashes and a trailing slash is added because jar directory names end in one.
      if ( (null != name) && (name.length() > 1 )){
        name = name.replace("\\", "/");
        if ( !name.endsWith("/") ) name += "/";
        if ( !(dirOut.containsKey(name)) ){
          JarEntry entry = new JarEntry(name);
          dirOut.put(name, parentPath);
          entry.setTime(parentPath.lastModified());
          try {
            jarOut.putNextEntry(entry);
            jarOut.closeEntry();
          } catch ( Exception e ) {
            try{ jarOut.closeEntry(); } catch ( Exception ignore3 ) {}
            System.out.println( "Unable to putNextEntry or closeEntry" );
            System.out.println( "    On directory:  " + name );
            e.printStackTrace(System.out);
            // If the directory entry fails, the file beneath it is skipped too.
            continue;
          }
        }
      }

      name = p.getPath().replace("\\", "/");
      if ( fileOut.containsKey( name ) ) continue;
      fileOut.put( name, p );
      JarEntry entry = new JarEntry(name);
      // The entry keeps the source file's modification time, not the time of the backup.
      entry.setTime(file.lastModified());
      try {
        jarOut.putNextEntry(entry);
      } catch ( Exception e ) {
        System.out.println( "Unable to putNextEntry" );
        System.out.println( "    On file:  " + name );
        e.printStackTrace(System.out);
        continue;
      }

      try {
        fis = null;
        bis = null;
        fis = new FileInputStream(file);
        bis = new BufferedInputStream(fis);
        buffCount = 0;
      } catch ( IOException e ) {
        if ( null != fis ) try{ fis.close(); } catch ( IOException ignore ){};
        if ( null != bis ) try{ bis.close(); } catch ( IOException ignore ){};
        System.out.println( "Unable to create an InputSream" );
        System.out.println( "    On file:       " + file );
        System.out.println( "    for jar entry: " + name );
        e.printStackTrace(System.out);
        continue;
      }
      try {
        // Copies in 4096-byte chunks until read reports end of stream.
        while ( -1 != (buffCount = bis.read(byteBuff))) {
          jarOut.write(byteBuff, 0, buffCount);
        }
      } catch ( Exception e ) {
        System.out.println( "Problem w/ bis.resd or jarOut.write" );
        System.out.println( "    On entry:  " + name );
        System.out.println( "    buffCount: " + buffCount );
        e.printStackTrace(System.out);
      }

      try {
        jarOut.closeEntry();
        bis.close();
      } catch ( Exception e ) {
        try{ jarOut.closeEntry(); } catch ( Exception ignore2 ) {}
        try{ bis.close(); } catch ( Exception ignore4 ) {}
        System.out.println( "Unable to putNextEntry or closeEntry" );
        System.out.println( "    On entry:  " + name );
        e.printStackTrace(System.out);
      }
    }
    // Closing writes the jar's central directory. Errors here are reported.
    try {
      jarOut.close(); // close w/o exception
    } catch ( Exception ignore ) {
      System.out.println( "Unable to close the jar" );
      System.out.println( "    On file:  " + bFile );
      ignore.printStackTrace(System.out);
    }
  }

  public boolean isUseRelative( ){
    return useRelative;
  }

  public void setUseRelative( boolean value ){
    useRelative = value;
  }

  public boolean isUseCommonBase( ){
    return useCommonBase;
  }

  public void setUseCommonBase( boolean value ){
    useCommonBase = value;
  }

  public File getSharedPath(  ){
    return sharedPath;
  }

  public String getBasePath(  ){
    return basePath;
  }

  public void setBasePath( String value  ){
    basePath = value;
  }

  public NamedNode getFileNode(  ){
    return fileNode;
  }

  public void setFileNode( NamedNode value  ){
    fileNode = value;
  }

}
