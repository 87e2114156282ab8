package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will collect a list of files needed for backup based on XIPP management.
 *
 *
 */

public class BackupFileList   {


  protected  boolean useRelative = false;
  protected  boolean useCommonBase = false;
  protected  File sharedPath = null;
  protected  String basePath = null;
  protected  File xippFile = null;
  protected  File logFile = null;
  protected NamedNode fileNode = null;

  List<File> userFiles = new ArrayList<File>(128);
  protected MasterModel masterModel = Main.getMasterModel();

  /** Compute a relative filename.
  * Find a commonToAll Path so that filePaths can be shorter.  Example:<br>
  * Given:
  *  <pre>
  *  baseFile: baseFile is a Directory:    /u/home/shared/myExperiment
  *  aFile: absoluteFile                   /u/home/shared/myExperiment/WI/myPeakPick.out
  *  Result relFile:                       WI/myPeakPick.out
  *  </pre>
  *   @param baseFile is an absolute directory.
  *   @param aFile is an absolute pathname.
  *   @return the pathname of aFile relative to baseFile, "." if both are equal.
  *   @return null if an argument is null, baseFile is not an absolute directory,
  *   aFile is not absolute or there was no valid 'common' path.
  *
  */
  public static File relativize(File baseFile, File aFile) {
    if(null == baseFile || null == aFile)
      return null;
    if( ! baseFile.isDirectory()
      || !baseFile.isAbsolute()
      || ! aFile.isAbsolute() ) {
      return null;
    }
    if(baseFile.equals(aFile)) {
      return new File(".");
    }
    File commonPath = sharedFilePath(baseFile, aFile);
    if(null == commonPath) {
      return null;
    }

    String commonName = commonPath.getPath();
    if( ! commonName.endsWith("/")) {
      commonName = commonName + "/";
    }
    String baseName = baseFile.getPath();
    if(! baseName.endsWith("/") ) {
      baseName = baseName + "/";
    }
    String aName = aFile.getPath();

    String relName = null;
    if(commonPath.equals(baseFile)) {
      //baseFile == commonFile
      relName = aName.substring(commonName.length() );
    } else {
      //baseFile != commonFile
      String relBase = baseName.substring(commonName.length() );
      String[] relBaseSplit = relBase.split("/|\\\\");
      StringBuilder sBuff = new StringBuilder();
      for(int i = 0; i < relBaseSplit.length; i++) {
          sBuff.append(".." + File.separator);
      }
      relName = sBuff.toString() + aName.substring(commonName.length() );
    }

    File relFile = new File(relName);  //Note: relFile.getAbsoluteFile().isAbsolute() == true.
    return relFile;
  }


/**
 * Collect the various files used in an experiment.
 *@param studyNode the Node that contains the experimental data.
 */
protected void addExperimentFiles(NamedNode studyNode) {
  if(null == studyNode || null == userFiles || null == masterModel)
      return;

  List<NamedNode> nodes = masterModel.getProjectsInStudy(studyNode);
  if(null == nodes || 0 == nodes.size() ) {
    return;
  }

  for(NamedNode expNode : nodes) {
    NamedNode node = expNode.getChildWithName("Peak-Pick");
    if(null != node) {
      String path = (String) node.getProperty("path");
      String fileName = (String) node.getProperty("fileName");
      if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        try {
          file = file.getCanonicalFile();   //remove links
        } catch (IOException ioe) {
          //ignore !
          file = null;
        }
        if(null != file)
          userFiles.add(file);
      }
    }
  }

}  //end addExperimentFiles(NamedNode studyNode)


/**
 * Collect the Assignment Table files used in an experiment.
 *@param studyNode the Node that contains the experimental data.
 */
protected void addAssignTableFiles(NamedNode studyNode) {
  if(null == studyNode || null == userFiles || null == masterModel)
      return;

  List<NamedNode> nodes = masterModel.getPropertiesInStudy(MasterModel.ASSIGNTABLES, studyNode);
  if(null == nodes || 0 == nodes.size() ) {
    return;
  }


  //propNode is the AssignTable node.
  for(NamedNode propNode : nodes) {
    NamedNode node = null;

    String path = (String) propNode.getProperty("path");
    String fileName = (String) propNode.getProperty("fileName");
    if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        userFiles.add(file.getAbsoluteFile());
    }

    node = propNode.getChildWithName("outFile");
    if(null != node) {
      path = (String) node.getProperty("path");
      fileName = (String) node.getProperty("fileName");
      if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        userFiles.add(file.getAbsoluteFile());
      }
    }

    node = propNode.getChildWithName("backboneAssignMap");
    if(null != node) {
      path = (String) node.getProperty("path");
      fileName = (String) node.getProperty("fileName");
      if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        userFiles.add(file.getAbsoluteFile());
      }

    }

  }  //end for all assignTables.

}  //end addAssignTableFiles(NamedNode studyNode)



/**
 * Collect the Structure files used in an experiment.
 *@param studyNode the Node that contains the experimental data.
 */
protected void addStructureFiles(NamedNode studyNode) {
  if(null == studyNode || null == userFiles || null == masterModel)
      return;

  List<NamedNode> nodes = masterModel.getPropertiesInStudy(MasterModel.STRUCTURES, studyNode);
  if(null == nodes || 0 == nodes.size() ) {
    return;
  }


  //propNode is the Structure node.
  for(NamedNode propNode : nodes) {

    String path = (String) propNode.getProperty("path");
    String fileName = (String) propNode.getProperty("fileName");
    if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        userFiles.add(file.getAbsoluteFile());
    }

  }  //end for all Structures

}  //end addStructureFiles(NamedNode studyNode)



/**
 * Collect the Result files used in an experiment.
 *@param propertyType the type of result table to collect.
 *@param studyNode the Node that contains the experimental data.
 */
protected void addResultFiles(String propertyType, NamedNode studyNode) {
  if(null == studyNode  || null == propertyType || null == userFiles || null == masterModel)
      return;

  if(propertyType.equals(MasterModel.STUDIESBYFILE)
      || propertyType.equals(MasterModel.EXPERIMENTS)
      || propertyType.equals(MasterModel.MOLECULES)
      || propertyType.equals(MasterModel.ASSIGNTABLES)) {
      return;
  }

  List<NamedNode> nodes = masterModel.getPropertiesInStudy(propertyType, studyNode);
  if(null == nodes || 0 == nodes.size() ) {
    return;
  }


  //propNode is the Result table node.
  for(NamedNode propNode : nodes) {
    if( !(propNode instanceof AbstractNode) )
        continue;

    NamedNode node = null;

    node = propNode.getChildWithName("outFile");
    if(null != node) {
      //File objects may NOT exist, so do not validate in any manner.
      String path = (String) node.getProperty("path");
      String fileName = (String) node.getProperty("fileName");
      if(null != fileName && fileName.length() > 0 &&  !"null".equals(fileName) ) {
        File file = new File(path,fileName);
        userFiles.add(file.getAbsoluteFile());
      }
    }

  }  //end for all result files.

}  //end addResultFiles(String propertyType, NamedNode studyNode)




/**
 * Build a list of file names that the user needs to be aware of, based on
 * the fileNode and the logFile.
 */
  public void buildUserFiles() {

    userFiles.clear();

    if(null == masterModel || null == fileNode ||  null == masterModel.fileNodeToExperimentsNode(fileNode) ) {
        return;
    }

    String path = (String) fileNode.getMetaData("path");
    String fileName = (String) fileNode.getMetaData("fileName");
    if(null == fileName) {
      fileName = fileNode.getName();  //last ditch effort...
    }

    xippFile = null;
    if(null != fileName) {
      if(null != path) {
        xippFile = new File(path,fileName);
      } else {
        xippFile = new File(fileName);
      }
      userFiles.add(xippFile.getAbsoluteFile());
    }

    if(null != logFile) {
      //logFile.getCanonicalFile() would remove any links so the backup
      //file is independent.
      userFiles.add(logFile.getAbsoluteFile());
    }


    //
    // The basic File are now collected.
    // 1.  xippFile (main XIPP session information)
    // 2.  logFile  (processing steps, typically the user will NOT need the entire log)
    //

    //
    // Collect all the files that might be associated with the xippFile
    //
    NamedNode studyNode = masterModel.fileNodeToStudyNode(fileNode);
    if(null==studyNode)
        return;
    addExperimentFiles(studyNode);
    addAssignTableFiles(studyNode);
    addStructureFiles(studyNode);
    addResultFiles(MasterModel.GAMMA2TABLES, studyNode);
    addResultFiles(MasterModel.RATETABLES, studyNode);
    addResultFiles(MasterModel.COUPLINGTABLES, studyNode);

  }  //end buildUserFiles()




  /**
   * Compute the shared Path for file1 and file2.
   * The path is built ending with a File.separator; if no leading parts are
   * shared it is just the separator.
   *
   *@return the baseName to which all other names are relative, null if
   * either file is null.
   */
   public static File sharedFilePath(File file1, File file2) {
     if(null == file1 || null == file2)
        return null;

   String[] parts1 = file1.getPath().split("/|\\\\");
   String[] parts2 = file2.getPath().split("/|\\\\");
   int sz1 = parts1.length;
   int sz2 = parts2.length;
   int size = Math.min(sz1, sz2);     //smallest of sz1 | sz2

   int indx = 0;
   StringBuilder sBuff = new StringBuilder(32);
   while(indx < size && parts2[indx].equals(parts1[indx])) {
       sBuff.append(File.separator + parts1[indx]);
       indx++;
   }

   //if no common path - just use the standard delimiter.
   if(0 == indx) {
     sBuff.append(File.separator);
   }
   if(!sBuff.toString().endsWith(File.separator) ) {
     sBuff.append(File.separator);
   }

   return new File(sBuff.toString());
}



  /**
   * Compute the shared Path for all userFiles.
   *
   * @return shared Path File object.
   */
   public File sharedPathInUserFiles() {
     sharedPath = null;
     if(null != userFiles  && 0 != userFiles.size() && null != userFiles.get(0) ) {
       if(1 == userFiles.size() ) {
         sharedPath = userFiles.get(0).getParentFile();
       } else {
         File test = userFiles.get(0);
         sharedPath = sharedFilePath(test, userFiles.get(1));
         for(int i = 2;  null != sharedPath && i < userFiles.size(); i++) {
            test = userFiles.get(i);
            if(! test.getPath().startsWith(sharedPath.getPath() + File.separator ) ) {
                sharedPath = sharedFilePath(sharedPath, test);
            }
         }  //end for all files
       }  //end if
     }  //end if there are files.

     return sharedPath;
   }  //end sharedPathInUserFiles()

  //
  // printUserFiles
  //

  /**
   * Print a file list to stdout.
   * Given a base (any path) with useRelative=true and useCommonBase=false
   * Then all other file names will be displayed based on the Base.
   *
   * Given useRelative=true and useCommonBase=true
   * Then a common base is computed from all the files.
   * Or if there is only one path then the filenames are all relative to that path!
   *
   * Given useRelative=false and useCommonBase=false
   * then the names are all absolute.
   */
  public void printUserFiles() {
    if(null==userFiles || 0 == userFiles.size()) {
      return;
    }

    System.out.println("BackupFileList.printUserFiles:");

    File commonBase = null;
    if(useRelative && useCommonBase) {
        commonBase = sharedPathInUserFiles();
    } else if(useRelative && null != basePath) {
       File aFile = new File(basePath);
       commonBase = aFile;
    }

    System.out.println("   commonBase:      " + commonBase );
    for(File file : userFiles) {
      File p = null;
      if(null != commonBase) {
        File userPath = file;
        p = relativize(commonBase, userPath);
      } else {
        p = file;
      }
      System.out.println(p);
    }

  }  //end printUserFiles()


  //
  // Accessor Methods
  //

   public boolean isUseRelative() {
     return useRelative;
   }

   public void setUseRelative(boolean value) {
     useRelative = value;
   }

   public boolean isUseCommonBase() {
     return useCommonBase;
   }

   public void setUseCommonBase(boolean value) {
     useCommonBase = value;
   }

   public File getSharedPath() {
     return sharedPath;
   }

   public String getBasePath() {
     return basePath;
   }

   public void setBasePath(String value) {
     basePath = value;
   }

   public File getLogFile() {
     return logFile;
   }



  /**
   * Add the logFile to the list of files to be backed up.
   *
   *@param value is the log file that has been created during the current xipp session.
   */
  public void setLogFile( File value) {
    logFile = value;
    userFiles.add(logFile.getAbsoluteFile());
  }

  public File getXippFile() {
    return xippFile;
  }

  public NamedNode getFileNode() {
    return fileNode;
  }

  public void setFileNode(NamedNode value) {
    fileNode = value;
  }

  public List<File> getUserFiles() {
    return userFiles;
  }


}  //end BackupFileList
