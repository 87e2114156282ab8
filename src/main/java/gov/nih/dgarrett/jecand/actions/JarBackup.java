/*
 * Packs the user files gathered by BackupFileList for one node into a timestamped jar in a backup
 * directory. actionPerformed builds the file list, picks an optional base directory that entry
 * paths are made relative to, and looks for a log file in several fallback directories, handing it
 * to the list when found. It then writes one directory entry per distinct parent path and one file
 * entry per distinct path. The setters must be called before the action fires, and nothing is
 * written when fileNode is null or the list has no user files. Most errors are printed to standard
 * output and skip only the item concerned.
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
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;

public class JarBackup extends AbstractAction
	{
	protected boolean useRelative = false;
	protected boolean useCommonBase = false;
	protected File sharedPath = null;
	protected String basePath = null;
	protected NamedNode fileNode = null;
	/**
	 * Replaced on every run by the list's result, so the initial capacity only applies to the
	 * empty starting list.
	 */
	protected List<File> userFiles = new ArrayList<File>( 128 );
	protected String backupPath = null;
	/**
	 * Fetched once, when the action is constructed.
	 */
	protected MasterModel masterModel = Main.getMasterModel();

	public JarBackup()
		{
		super();
		}

	public void actionPerformed( ActionEvent ae )
		{
		if( null == fileNode ) return;
		
		// When present, the action command becomes part of the jar name.
		String ident = null;
		if( null != ae )
			ident = ae.getActionCommand();
			
		BackupFileList backupList = new BackupFileList();
		backupList.setFileNode( fileNode );
		backupList.buildUserFiles();
		userFiles = backupList.getUserFiles();
		if( null == userFiles ) return;
		if( 0 == userFiles.size()  ) return;

		// Get the common base
		File commonBase =  null;
		// Base choice: useRelative with useCommonBase uses the path shared by the user files,
		// useRelative alone uses basePath, and otherwise the base stays null so entries keep the
		// files' own paths.
		if( useRelative && useCommonBase )
			{
			commonBase = backupList.sharedPathInUserFiles();
			}
		else if( useRelative && null != basePath )
			{
			File aFile = new File( basePath );
			commonBase = aFile;
			}
		
		// The default is stored in the field, so later runs reuse it; mkdir creates only the last
		// directory level, so its parent must already exist.
		if( null == backupPath ) backupPath =  System.getProperty( "user.dir" ) + File.separator + "backupJars";
		File bPath = new File( backupPath );
		if( !bPath.exists() )
			{
			if( !bPath.mkdir() )
				{
				System.out.println( "JarBackup.actionPerformed: " );
				System.out.println( "   Unable to create dir:  "  + bPath );
				Throwable throwable = new Throwable(  "Unable to create backup dir " + bPath );
				throwable.printStackTrace( System.out );
				return;
				}
			}
			
		// Search order for xippOutput.log: the xippLogDir default, then user.home/Xipp,
		// user.home/.Xipp and user.home/.XIPP; the first existing file is used, and if none exists
		// no log is set.
		NamedNode defaultsPaths = masterModel.getDefaultsPaths();
		File log = null;
		String logDir = null;
		if( null != defaultsPaths )
			{
			logDir = (String) defaultsPaths.getProperty( "xippLogDir" );
			if( null != logDir )
				{
				log = new File( logDir, "xippOutput.log" );
				}
			}
			
		if(  null == log || !log.exists() )
			{
			logDir = System.getProperty( "user.home" ) + File.separator + "Xipp";
			if( null != logDir ) 
				{
				log = new File( logDir, "xippOutput.log" );
				}
			}
			
		// log is non-null here because the block above assigns it whenever it was null.
		if( !log.exists() )
			{
			logDir = System.getProperty( "user.home" ) + File.separator + ".Xipp";
			log = new File( logDir, "xippOutput.log" );
			}
			
		if( !log.exists() )
			{
			logDir = System.getProperty( "user.home" ) + File.separator + ".XIPP";
			log = new File( logDir, "xippOutput.log" );
			}
			
		if( log.exists() )
			{
			backupList.setLogFile( log );
			}
			
		// Locale.US fixes the month abbreviation; names carry only minute precision, so two runs
		// in the same minute with the same ident produce the same file name.
		SimpleDateFormat frmt = new SimpleDateFormat( "ddMMMyy_HH_mm", Locale.US ); 
		
		String fileBase = (String) fileNode.getMetaData( "fileName" );
		if( null == fileBase || 0 == fileBase.length() )
			{
			fileBase = ( null != fileNode ) ? fileNode.getName() : "noName";
			}

		// Strips the five-character suffix, e.g. "scan.xipp" becomes "scan".
		if( fileBase.endsWith( ".xipp" ) || fileBase.endsWith( ".XIPP" ) )
			{
			fileBase = fileBase.substring( 0, fileBase.length() - 5 );
			}

		String backupFile = null;
		if( null != ident )
			{
			backupFile = fileBase + "_" + ident + "_" + frmt.format( new Date() ) + ".jar";
			}
		else
			{
			backupFile = fileBase + "_" + frmt.format( new Date() ) + ".jar";
			}
		
		File bFile = new File( backupPath, backupFile );
			
		//Make the JAR
		Manifest manifest = new Manifest( );
		manifest.getMainAttributes( ).put( Attributes.Name.MANIFEST_VERSION, "1.0" );
		FileOutputStream fos = null;
		JarOutputStream jarOut = null;
		try
			{
			// Append is false, so an existing jar with the same name is truncated and rewritten.
			fos =  new FileOutputStream( bFile, false );
			jarOut = new JarOutputStream( fos, manifest );
			}
		catch( IOException e)
			{
			if( null != fos ) try { fos.close(); } catch( IOException e2 ) {}
			if( null != jarOut ) try { jarOut.close(); } catch( IOException e2 ) {}
			System.out.println( "Unable to create an OutputStream" );
			System.out.println( "    On file:  " + bFile ); 
			e.printStackTrace( System.out );
			return;
			}
			
			
		File logFile = backupList.getLogFile();
		File xippFile = backupList.getXippFile();
			
		// Write the files
		FileInputStream fis = null;
		BufferedInputStream bis = null;
			
		byte[] byteBuff = new byte[4096 ];
		// Both maps are keyed by jar entry name, so a name seen twice is written only once and the
		// first file wins.
		HashMap<String,File> fileOut= new HashMap<String,File>();
		HashMap<String,File> dirOut= new HashMap<String,File>();
		for( File file : userFiles )
			{
			try{ if( !file.canRead() ) continue; }
			catch( SecurityException e ) { continue; }
				
			// Adjust the path 
			File p;
			// The log is stored beside the xipp file under its name, e.g. /data/scan.xipp gives
			// /data/scan.log; a name without ".xipp", such as "SCAN.XIPP", gives "SCAN.XIPP.log".
			if( null != logFile && logFile.equals( file ) && null != xippFile )
				{
				// Put the log file in with the xipp file and in the jar have
				//   it with the xipp file as well.
				String logName = xippFile.getName();
				int id = logName.lastIndexOf( ".xipp" );
				if( id != -1 )
					{
					logName = logName.substring( 0, id ) + ".log";
					}
				else logName = logName  + ".log";
				 
				File lFile = new File( xippFile.getParent(), logName ).getAbsoluteFile();
				p = BackupFileList.relativize( commonBase, lFile );
				}
			else if( null != commonBase )
				{
				p = BackupFileList.relativize( commonBase, file );
				}
			else p = file;

			// Files for which relativize gives null get no entry.
			if( null == p ) continue;
				
			// Create a directory entry
			File parentPath = p.getParentFile();
			String name;
			if( null != parentPath )  name = parentPath.getPath();
			else name = null;
			
			// Requiring more than one character leaves out single-character parents such as the
			// root "/"; the trailing slash marks the entry as a directory in the jar.
			if( null != name && name.length() > 1 )
				{
				name = name.replace( "\\", "/" );
				if( !name.endsWith( "/" ) ) name += "/" ;
				
				if( !dirOut.containsKey( name ) )
					{
					JarEntry entry = new JarEntry( name );
					dirOut.put( name, parentPath );
					// A relative parent is resolved against commonBase so the timestamp comes from
					// the real directory.
					File dirTime = ( null != commonBase && !parentPath.isAbsolute() ) ? new File( commonBase, parentPath.getPath() ) : parentPath;
					entry.setTime( dirTime.lastModified() );
						
					try 
						{
						jarOut.putNextEntry( entry );
						jarOut.closeEntry();
						}
					catch( Exception e )
						{
						try { jarOut.closeEntry(); } catch( Exception e2 ) {}
						System.out.println( "Unable to putNextEntry or closeEntry" );
						System.out.println( "    On directory:  " + name ); 
						e.printStackTrace( System.out );
						  
						// A failed directory entry also skips the file that needed it.
						continue; 
						}
					}
				}
				
			// Create a file entry
			name = p.getPath().replace( "\\", "/" );		
			if( fileOut.containsKey( name ) ) continue;
			fileOut.put( name, p );
			JarEntry entry = new JarEntry( name );
			// The time comes from the source file rather than p, because the renamed log path may
			// not exist.
			entry.setTime( file.lastModified() );
			try
				{
				jarOut.putNextEntry( entry );
				}
			catch( Exception e )
				{
				System.out.println( "Unable to putNextEntry" );
				System.out.println( "    On file:  " + name ); 
				e.printStackTrace( System.out );
				continue;
				}
					
			int buffCount;
			try
				{
				fis = null;
				bis = null;
				fis = new FileInputStream( file );
				bis = new BufferedInputStream( fis );
				buffCount = 0;
				}
			catch( IOException e )
				{
				if( null != fis ) try { fis.close(); } catch( IOException e2 ) {}
				if( null != bis ) try { bis.close(); } catch( IOException e2 ) {}
				System.out.println( "Unable to create an InputSream" );
				System.out.println( "    On file:       " + file ); 
				System.out.println( "    for jar entry: " + name ); 
				e.printStackTrace( System.out );
				continue;
				}
					
			try
				{
				// Copies in 4096-byte chunks; on a read or write failure the partial entry is
				// still closed below.
				while( -1 != ( buffCount = bis.read( byteBuff ) ) )
					{
					jarOut.write( byteBuff, 0, buffCount );
					}
				}
			catch( Exception e )
				{
				System.out.println( "Problem w/ bis.resd or jarOut.write" );
				System.out.println( "    On entry:  " + name );
				System.out.println( "    buffCount: " + buffCount );
				e.printStackTrace( System.out );
				}
					
			try 
				{
				jarOut.closeEntry();
				bis.close();
				}
			catch( Exception e )
				{
				try { jarOut.closeEntry(); } catch( Exception e2 ) {}
				try { bis.close(); } catch( Exception e2 ) {}
				System.out.println( "Unable to putNextEntry or closeEntry" );
				System.out.println( "    On entry:  " + name ); 
				e.printStackTrace( System.out );
				}
			}
			
		try
			{
			// Closing the jar stream also finishes the archive's central directory and closes the
			// underlying file stream.
			jarOut.close();
			}
		catch( Exception e )
			{
			System.out.println( "Unable to close the jar" );
			System.out.println( "    On file:  " + bFile );
			e.printStackTrace( System.out );
			}
		}
		
	public boolean isUseRelative()
		{
		return useRelative;
		}
		
	public void setUseRelative( boolean value )
		{
		useRelative = value;
		}
		
	public boolean isUseCommonBase()
		{
		return useCommonBase;
		}
		
	public void setUseCommonBase( boolean value )
		{
		useCommonBase = value;
		}
		
	public File getSharedPath()
		{
		return sharedPath;
		}
		
	public String getBasePath()
		{
		return basePath;
		}
		
	public void setBasePath( String value )
		{
		basePath = value;
		}
		
	public NamedNode getFileNode()
		{
		return fileNode;
		}
		
	public void setFileNode( NamedNode value )
		{
		fileNode = value;
		}
	
	}
