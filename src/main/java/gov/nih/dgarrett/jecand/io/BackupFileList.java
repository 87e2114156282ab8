/*
 * Gathers the absolute paths of the files tied to one loaded study into userFiles and prints them,
 * either as they are or relative to a base directory. A caller sets fileNode, and optionally
 * logFile, basePath and the two flags, and then calls buildUserFiles. That method clears the list
 * and refills it through the add*Files helpers, each reading the path and fileName properties of
 * nodes that masterModel returns for the study. sharedPathInUserFiles folds sharedFilePath over
 * the list to find a common directory, and printUserFiles hands it or basePath to relativize to
 * shorten each path.
 */
package gov.nih.dgarrett.jecand.io;

import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupFileList
{
	/**
	 * useRelative turns relative printing on; when useCommonBase is also set, the computed shared
	 * directory is used instead of basePath.
	 */
	protected boolean useRelative = false;
	protected boolean useCommonBase = false;
	/**
	 * Holds the last result of sharedPathInUserFiles, for getSharedPath.
	 */
	protected File sharedPath = null;
	protected String basePath = null;

	protected File xippFile = null;
	protected File logFile = null;
	protected NamedNode fileNode = null;
	/**
	 * Ordered list filled by buildUserFiles; entries are appended without a duplicate check, so a
	 * file reached through two nodes appears twice.
	 */
	List<File> userFiles = new ArrayList<File>( 128 );
	/**
	 * Read from Main once, when the object is built.
	 */
	protected MasterModel masterModel = Main.getMasterModel();

/*******************************************************************************
Returns a relative path from baseFile to aFile.
baseFile must be an existing absolute directory and aFile an absolute path.

relativize("/1stLevel", "/1stLevel")                                    -> .
relativize("/1stLevel/2ndLevel", "/1stLevel/File_inside_2ndLevel")      ->
   ../File_inside_2ndLevel
relativize("/1stLevel/2ndLevel/3rdLevel", "/1stLevel/File_inside_2ndLevel") ->
   ../../File_inside_2ndLevel
******************************************************************************/
	public static File relativize( File baseFile, File aFile )
	{
		// Only an existing directory as base (isDirectory checks the disk) and absolute paths on
		// both sides are handled; anything else yields null.
		if ( (   null != baseFile  )&&
			 (   null != aFile     )&&
			 (    baseFile.isDirectory()       )&&
			 (    baseFile.isAbsolute()        )&&
			 (   aFile.isAbsolute()        )    )
		{
			if ( baseFile.equals( aFile ) ) return new File( "." );

			File commonPath = sharedFilePath( baseFile, aFile );
			if ( null == commonPath ) return null;

			String commonName = commonPath.getPath();
			if ( !commonName.endsWith( "/" ) ) commonName += "/";
			String baseName   = baseFile.getPath();
			if ( !baseName.endsWith( "/" ) ) baseName += "/";
			String aName         = aFile.getPath();
			String relName    = null;
			// When the base itself is the shared prefix, the file lies beneath it and the rest of
			// its path is the answer, e.g. base /a and file /a/b/c give b/c.
			if ( commonPath.equals( baseFile ) )
			{
			    relName = aName.substring( commonName.length() );
			}
			else
			{
				// Otherwise one ".." is emitted per directory left in the base below the shared
				// prefix: base /a/b and file /a/c.txt share /a, leaving "b/", which splits to one
				// element and gives ../c.txt.
				String        relBase = baseName.substring( commonName.length() );
				String [] relBaseSplit   = relBase.split( "/|\\\\" );
				StringBuilder sBuff    = new StringBuilder();
				for ( int i = 0; i < relBaseSplit.length; i++ )
					sBuff.append( ".." + File.separator );
				relName = sBuff.toString() + aName.substring( commonName.length() );
			}
			File relFile = new File( relName );
			return relFile;
		}
		return null;
	}

	/**
	 * Adds the peak-pick file of every project in the study, taken from each project's "Peak-Pick"
	 * child; projects without that child are skipped.
	 */
	protected void addExperimentFiles(
		NamedNode studyNode
	)
	{
		if ( ( null == studyNode     ) ||
			 ( null == userFiles ) ||
			 ( null == masterModel   ) ) return;

		List<NamedNode> nodes = masterModel.getProjectsInStudy( studyNode );
		if ( ( null == nodes     ) ||
			 ( 0    == nodes.size() ) ) return;

		for ( NamedNode expNode : nodes )
		{
			NamedNode node = expNode.getChildWithName( "Peak-Pick" );
			if ( null == node ) continue;

			String path = (String)node.getProperty( "path" );
			String fileName = (String)node.getProperty( "fileName" );
			// A missing, empty or literal "null" name means no file is recorded.
			if ( ( null != fileName ) &&
				 ( fileName.length() > 0) &&
				 !"null".equals( fileName ) )
			{
				File file;
				// The ".ASG" test is case-sensitive, so a name ending in ".asg" still gets the
				// suffix appended.
				if ( fileName.endsWith( ".ASG" ) )
				    file = new File( path, fileName );
				else
				    file = new File( path, fileName + ".ASG" );
				try
				{
					// The canonical form resolves "." and ".." parts; if resolving fails the file
					// is left out rather than added unresolved.
					file = file.getCanonicalFile();
				}
				catch ( IOException e )
				{
					file = null;
				}
 				if ( null != file )
					userFiles.add( file );
			}
		}
	}

	/**
	 * For each assignment-table node in the study, adds up to three files: its own, its "outFile"
	 * child's and its "backboneAssignMap" child's, each only when a usable name is set.
	 */
	protected void addAssignTableFiles(
		NamedNode studyNode
	)
	{
		if ( ( null == studyNode     ) ||
			 ( null == userFiles ) ||
			 ( null == masterModel   ) ) return;

		List<NamedNode> nodes = masterModel.getPropertiesInStudy(
			MasterModel.ASSIGNTABLES, studyNode
		);
		if ( ( null == nodes     ) ||
			 ( 0    == nodes.size() ) ) return;

		for ( NamedNode propNode : nodes )
		{
			String path = (String)propNode.getProperty( "path" );
			String fileName = (String)propNode.getProperty( "fileName" );
			if ( ( null != fileName ) &&
				 ( fileName.length() > 0) &&
				 !"null".equals( fileName ) )
			{
				// A null path makes File use the name alone, so getAbsoluteFile places it under
				// the working directory.
				File file = new File( path, fileName );
				userFiles.add( file.getAbsoluteFile() );
			}

			NamedNode node = propNode.getChildWithName( "outFile" );
			if ( null != node )
			{
				path = (String)node.getProperty( "path" );
				fileName = (String)node.getProperty( "fileName" );
				if ( ( null != fileName ) &&
					 ( fileName.length() > 0) &&
					 !"null".equals( fileName ) )
				{
					File file = new File( path, fileName );
					userFiles.add( file.getAbsoluteFile() );
				}
			}

			node = propNode.getChildWithName( "backboneAssignMap" );
			if ( null != node )
			{
				path = (String)node.getProperty( "path" );
				fileName = (String)node.getProperty( "fileName" );
				if ( ( null != fileName ) &&
					 ( fileName.length() > 0) &&
					 !"null".equals( fileName ) )
				{
					File file = new File( path, fileName );
					userFiles.add( file.getAbsoluteFile() );
				}
			}


		}
	}

	/**
	 * Adds the file behind each structure node of the study.
	 */
	protected void addStructureFiles(
		NamedNode studyNode
	)
	{
		if ( ( null == studyNode     ) ||
			 ( null == userFiles ) ||
			 ( null == masterModel   ) ) return;

		List<NamedNode> nodes = masterModel.getPropertiesInStudy(
			MasterModel.STRUCTURES, studyNode
		);
		if ( ( null == nodes     ) ||
			 ( 0    == nodes.size() ) ) return;

		for ( NamedNode propNode : nodes )
		{
			String path = (String)propNode.getProperty( "path" );
			String fileName = (String)propNode.getProperty( "fileName" );
			if ( ( null != fileName ) &&
				 ( fileName.length() > 0) &&
				 !"null".equals( fileName ) )
			{
				File file = new File( path, fileName );
				userFiles.add( file.getAbsoluteFile() );
			}
		}
	}

	protected void addResultFiles(
		String propertyType, NamedNode studyNode
	)
	{
		if ( ( null == studyNode     ) ||
			 ( null == propertyType  ) ||
			 ( null == userFiles ) ||
			 ( null == masterModel   ) ) return;

		// Study, experiment, molecule and assignment-table types are refused, so for example
		// assignment tables are gathered only by addAssignTableFiles, together with their extra
		// children.
		if (
			( propertyType.equals( MasterModel.STUDIESBYFILE ) )||
			( propertyType.equals( MasterModel.EXPERIMENTS   ) )||
			( propertyType.equals( MasterModel.MOLECULES     ) )||
			( propertyType.equals( MasterModel.ASSIGNTABLES  ) )
		   ) return;

		List<NamedNode> nodes = masterModel.getPropertiesInStudy(
			propertyType, studyNode
		);
		if ( ( null == nodes     ) ||
			 ( 0    == nodes.size() ) ) return;

		for ( NamedNode propNode : nodes )
		{
			// Only AbstractNode instances are looked at, and only their "outFile" child counts.
			if ( !(propNode instanceof AbstractNode ) ) continue;

			NamedNode node = propNode.getChildWithName( "outFile" );
			if ( null != node )
			{
				String path = (String)node.getProperty( "path" );
				String fileName = (String)node.getProperty( "fileName" );
				if ( ( null != fileName ) &&
					 ( fileName.length() > 0) &&
					 !"null".equals( fileName ) )
				{
					File file = new File( path, fileName );
					userFiles.add( file.getAbsoluteFile() );
				}
			}
		}
	}

	/**
	 * Rebuilds userFiles from scratch; without a file node that maps to an experiments node in
	 * masterModel the list stays empty. Order: main file, log file, then experiment,
	 * assignment-table, structure and the four result-table kinds.
	 */
	public void buildUserFiles()
	{
		userFiles.clear();
		if ( ( null != masterModel ) && ( null != fileNode  ) && ( null != masterModel.fileNodeToExperimentsNode( fileNode ) ) )
		{
			String path = (String)fileNode.getMetaData( "path" );
			String fileName = (String)fileNode.getMetaData( "fileName" );
			// The node's name is used when the fileName metadata entry is missing.
			if ( null == fileName ) fileName = fileNode.getName();
			// Reset so that a build with no name does not keep the file from an earlier build.
			xippFile = null;
			if ( null != fileName )
			{
				if (  null != path )
				    xippFile = new File( path, fileName );
				else
				    xippFile = new File( fileName );
				userFiles.add( xippFile.getAbsoluteFile() );
			}
			// logFile is added again here because clear() above removed the entry that setLogFile
			// put in.
			if ( null != logFile     ) userFiles.add( logFile.getAbsoluteFile() );


			NamedNode studyNode = masterModel.fileNodeToStudyNode( fileNode );
			// Without a study, only the main and log files are kept.
			if ( null == studyNode ) return;
			addExperimentFiles( studyNode );
			addAssignTableFiles( studyNode );
			addStructureFiles( studyNode );
			addResultFiles( MasterModel.GAMMA2TABLES      , studyNode );
			addResultFiles( MasterModel.DELTARATETABLES   , studyNode );
			addResultFiles( MasterModel.RATETABLES        , studyNode );
			addResultFiles( MasterModel.COUPLINGTABLES    , studyNode );
		}
		return;
	}

/*******************************************************************************
Returns a File parentFilePath,
where parentFilePath is the
 longest common parent
 File path shared by file1 and file2.

Common use:
sharedPath = sharedFilePath( path1, path2 );
******************************************************************************/
	public static File sharedFilePath( File file1, File file2 )
	{
		// Compares the two paths component by component from the start, splitting on both / and \,
		// and stops at the first difference.
		if ( ( null == file1 )|| ( null == file2 ) ) return null;

		String [] p1 = file1.getPath().split( "/|\\\\" );
		String [] p2 = file2.getPath().split( "/|\\\\" );
		int        sz1 = p1.length;
		int        sz2 = p2.length;
		int        size = Math.min( sz1, sz2 );
		int        indx = 0;
		StringBuilder sBuff = new StringBuilder( 32 );
		while ( indx < size )
		{
			if ( !p2[ indx ].equals( p1[ indx ] ) ) break;
			sBuff.append( File.separator + p1[ indx ] );
			indx++;
		}
		// If even the first component differs, the result is the root separator; in every case the
		// built string ends in a separator.
		if ( 0 == indx ) sBuff.append( File.separator );
		if ( !sBuff.toString().endsWith( File.separator ) ) sBuff.append( File.separator );
		return new File( sBuff.toString() );

	}

/******************************************************************************
This method returns the common parent directory shared
by all the files in userFiles, or the file's own directory when there is only one.
******************************************************************************/
	public  File sharedPathInUserFiles()
	{
		// The result is also stored in sharedPath; it is null when the list is empty or its first
		// entry is null.
		sharedPath = null;
		if ( ( null == userFiles ) || ( 0 == userFiles.size() )) return sharedPath;
		if ( null == userFiles.get( 0 ) ) return sharedPath;
		if (   1 == userFiles.size() )
		{
			sharedPath = userFiles.get( 0 ).getParentFile();
			return sharedPath;
		}
		File test = userFiles.get( 0 );
		sharedPath = sharedFilePath( test, userFiles.get( 1 ) );
		for ( int i = 2; ( null != sharedPath )&&( i < userFiles.size() ); i++ )
		{
			test = userFiles.get( i );
			 // A file already under the current shared directory cannot shorten it, so
			 // sharedFilePath runs only for files outside it; appending the separator keeps /a/bc
			 // from counting as under /a/b. Example: shared /a/b keeps /a/b for /a/b/c/x, and
			 // /a/d/y narrows it to /a.
			 if ( !test.getPath().startsWith( sharedPath.getPath() + File.separator ) )
			 	sharedPath = sharedFilePath( sharedPath,  test );
		}
		return sharedPath;
	}
	/**
	 * Prints the list to standard output, one path per line, after the chosen base.
	 */
	public void printUserFiles()
	{
		if ( ( null == userFiles ) ||( 0 == userFiles.size() ) ) return;
		System.out.println( "BackupFileList.printUserFiles:" );

		File commonBase = null;
		// The common directory is used when both flags are set, basePath when only relative
		// printing is on and basePath is set; otherwise there is no base and paths print as
		// stored.
		if ( ( useRelative )&&( useCommonBase ) ) commonBase = sharedPathInUserFiles();
		else if ( ( useRelative )&&( null != basePath ) )
		{
			File aFile = new File( basePath );
			commonBase = aFile;
		}
		System.out.println( "   commonBase:      " + commonBase );

		for ( File file: userFiles )
		{
			File p;
			if ( null != commonBase )
			{
				File userPath = file;
				// relativize gives null when the base is not an existing absolute directory, and
				// that null is printed as "null".
				p = relativize(  commonBase, userPath );
			}
			else
			{
				p = file;
			}
			System.out.println( p );
		}
	}

	public boolean isUseRelative(){return useRelative;}
	public void setUseRelative( boolean value )
	{
		useRelative = value;
	}
	public boolean isUseCommonBase(){return useCommonBase;}
	public void setUseCommonBase( boolean value )
	{
		useCommonBase = value;
	}
	public File getSharedPath(){ return sharedPath;}
	public String getBasePath(){return basePath;}
	public void setBasePath(String value ){ basePath = value;}
	public File getLogFile() {return logFile;}
	/**
	 * The log file goes into userFiles at once, and buildUserFiles adds it again after clearing
	 * the list.
	 */
	public void setLogFile(File value )
	{
			logFile = value;
			userFiles.add( logFile.getAbsoluteFile() );
	}
	public File getXippFile() { return xippFile;}
	public NamedNode getFileNode(){ return fileNode;}
	public void setFileNode( NamedNode value )
	{
			fileNode = value;
	}
	/**
	 * Returns the live list, not a copy, so a caller's changes alter later printing and sharing.
	 */
	public List<File> getUserFiles() { return userFiles;}

}
