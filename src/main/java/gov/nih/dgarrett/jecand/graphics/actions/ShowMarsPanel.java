/*
 * Swing action that prepares a backbone auto-assignment run from a study's chemical shifts, starts
 * it as an external process and later offers to import its results. actionPerformed finds or
 * creates a settings node under the study's Properties/Mars branch and fills it through
 * initMarsNode and initPseudoResTable. It then shows MarsPanel for editing. On OK it writes the
 * script, input, sequence, optional dummy prediction and shift-table files into the node's path,
 * starts the script, and schedules ResultsTimerTask to watch the process node. The setters must
 * supply molecule name, shift table name, study, shift table and segment before the action fires.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.dialog.MarsPanel;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.Tokens;
import gov.nih.dgarrett.jecand.io.TextFiles;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.EmptyIterator;
import gov.nih.dgarrett.jecand.utility.Execute;
import gov.nih.dgarrett.jecand.utility.FifoStringList;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectCache;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.ParsedLine;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.actions.AbstractBAMResultsTimer;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

/**
 * One instance holds one run's context. The timer task reads study and segment from this instance
 * after actionPerformed returns, so calling the setters again while a run is still polling changes
 * what that task uses.
 */
public class ShowMarsPanel extends AbstractAction implements Action 
{
  /**
   * Key into the Properties/Molecules branch and the base for default file names; actionPerformed
   * does nothing while it is null.
   */
  protected String              moleculeName      = null;
  /**
   * Source of the shifts turned into pseudo residues and the table handed to the results task;
   * initPseudoResTable builds nothing while it is null.
   */
  protected ShiftTable               shiftTable        = null;
  protected Study               study             = null;
  protected Segment             segment           = null;
  protected String              shiftTableName    = null;

  protected MarsPanel           dialogPanel       = null;
  /**
   * Stays true until the user presses OK, so callers can tell whether the last invocation went
   * past the dialog.
   */
  protected boolean             dialogCancelled   = true;


  public ShowMarsPanel() {
    super( "MarsPanel" );
  }


  public ShowMarsPanel( String name ) {
    super( name );
  }


  @Override
	public void actionPerformed( ActionEvent actionEvent ) {
    Object source = actionEvent.getSource();

    MasterModel masterModel = Main.getMasterModel();
    NamedNode startNode = ObjectCache.getStartNode();
    if (null == masterModel || null == startNode || null == moleculeName || null == shiftTableName) return;

    NamedNode studyNode = (NamedNode) startNode.getParent();
    if (null == studyNode) return;
    NamedNode propertiesNode = studyNode.getChildWithName( "Properties" );
    if (null == propertiesNode) return;

    String marsNodeName = null;
    NamedNode moleculeNode = null;
    // Look for Node for this molecule
    NamedNode moleculesNode = propertiesNode.getChildWithName( "Molecules" );
    if (null != moleculesNode) {
      moleculeNode = moleculesNode.getChildWithName( moleculeName );
    }
    if (null != moleculeNode) {
      marsNodeName = (String) moleculeNode.getProperty( "marsNodeName" );
    }

    // Get/Initialize Mars Node
    boolean isNewMarsNode = false;
    NamedNode marsParentNode = propertiesNode.getChildWithName( "Mars" );
    if (null == marsParentNode) {
      marsParentNode = propertiesNode.createNamedNode( masterModel, "Mars", studyNode.getParentNodeClass(), false );
    }
    // A molecule node that already remembers a mars node name reuses that node; otherwise the name
    // is derived from the molecule name plus "_mars.inp".
    if (null == marsNodeName) {
      marsNodeName = moleculeName.replaceAll("[ -()]", "_") + "_mars.inp";
    }
    NamedNode marsNode = marsParentNode.getChildWithName( marsNodeName );
    // A new node is filled with defaults and a pseudo-residue table but is not yet attached to the
    // parent; it is appended only if the user confirms the dialog.
    if (null == marsNode) {
      marsNode = EntityViaPy.createEntityNode( marsNodeName, "MarsNode" );
      marsNode.setName( marsNodeName );
      marsNode.setProperty( masterModel, "moleculeName", moleculeName );
      initMarsNode( marsNode, propertiesNode, masterModel );
      isNewMarsNode = true;
    }

    dialogPanel = new MarsPanel();
    // Previous-residue types fall back to the stored merged "atomTypes", then to a fixed default
    // list. Whichever default is chosen is saved so the next run starts from it.
    String[] prevAtomTypes = (String[]) marsNode.getProperties( "prevAtomTypes" );
    if (null == prevAtomTypes) prevAtomTypes = (String[]) marsNode.getProperties( "atomTypes" );
    if (null == prevAtomTypes) {
      prevAtomTypes = new String[] { "CO", "CA", "CB", "HA", "HN", "N" };
      marsNode.setProperty( masterModel, "prevAtomTypes", prevAtomTypes, String.class );
    }
    String[] nextAtomTypes = (String[]) marsNode.getProperties( "nextAtomTypes" );
    if (null == nextAtomTypes) {
      nextAtomTypes = new String[] { "HN", "N" };
      marsNode.setProperty( masterModel, "nextAtomTypes", nextAtomTypes, String.class );
    }
    // Rebuilt on every invocation, so the counts and usage flags reflect the current shift table
    // before the dialog shows them.
    initPseudoResTable( marsNode, prevAtomTypes, nextAtomTypes, masterModel );

    dialogPanel.setPropertyNode( marsNode );
    dialogPanel.setMasterModel( masterModel );

    JRootPane rootPane = null;
    // The event source's root pane parents the dialog; a non-component source leaves it null and
    // JOptionPane uses its default frame.
    if (null != source && source instanceof JComponent) {
      rootPane = ((JComponent) source).getRootPane();
    }
    dialogCancelled = true;
    // A PLAIN_MESSAGE dialog shows no icon.
    int option = JOptionPane.showConfirmDialog( rootPane, dialogPanel, "Backbone Auto-Assign via Mars . . .", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

    // Closing the window returns CLOSED_OPTION and counts as cancel. dialogCancelled stays true and no files
    // are written.
    if ( (JOptionPane.CLOSED_OPTION == option) || (JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option) ) return;
    // From here on the node's edited properties drive every file written below.
    dialogCancelled = false;
    dialogPanel.saveProperties();

    // Reread after saveProperties, so the name stored on the molecule node and used as the input
    // file name matches the node's current name.
    marsNodeName = marsNode.getName();
    // Only a node created in this call is attached to the tree, so cancelling leaves the tree
    // unchanged.
    if (isNewMarsNode) {
      marsParentNode.clearProperty(masterModel, marsNodeName );
      marsNode.setName( marsNodeName );
      marsParentNode.appendNode( masterModel, marsNode );
    }
    if (null != moleculeNode) {
      moleculeNode.setProperty( masterModel, "marsNodeName", marsNodeName );
    }
    NamedNode tokenMap = marsNode.getChildWithName( "tokenMap" );


    String runTemplate = (String) marsNode.getProperty( "runTemplate" );
    // The same tokenMap child supplies variable values for both the run script and the input file.
    String runScript = Tokens.replaceVariablesInText( runTemplate, tokenMap, marsNode );
    String path = (String) marsNode.getProperty( "path" );
    // An empty path, or one that is a single space or ".", is turned into null before being passed
    // to TextFiles.
    if (null != path && (0==path.length() || (1 == path.length() && (path.equals(" ") || path.equals(".")))) ) path = null;
    if (null != path) {
      File pathFile = new File(path);
      // mkdir creates only the last directory level, so a path whose parent does not exist is not
      // created here.
      if (!pathFile.exists()) pathFile.mkdir();
    }
    String fileName = (String) marsNode.getProperty( "scriptFileName" );
    if (null == fileName || 0 == fileName.length()) fileName = "mars.com";
    TextFiles.writeNewFile( path,  fileName, runScript );

    String inputTemplate = (String) marsNode.getProperty( "inputTemplate" );
    String inputFile = Tokens.replaceVariablesInText( inputTemplate, tokenMap, marsNode );
    String inputFileName = marsNode.getName();
    if (null == inputFileName || 0 == inputFileName.length()) {
      inputFileName = "mars.inp";
      marsNode.setName( inputFileName );
    }
    TextFiles.writeNewFile( path, inputFileName, inputFile );

    String sequence = (String) marsNode.getProperty( "sequence" );
    String sequenceFileName = (String) marsNode.getProperty( "sequenceFileName" );
    if (null == sequenceFileName) sequenceFileName = "mars.fasta";
    TextFiles.writeNewFile( path, sequenceFileName, sequence );

    boolean createDummyPsiPred = marsNode.getBooleanProperty( "createDummyPsiPred", true );
    if (createDummyPsiPred) {
      String psiPredFileName = (String) marsNode.getProperty( "psiPredFileName" );
      if (null == psiPredFileName) psiPredFileName = "mars.psipred";
      // A sequence not stored on the node is rebuilt from the molecule's sequence groups; if that
      // also yields null, initDummyPsiPred returns null.
      if (null == sequence) sequence = getSequence( propertiesNode );
      String dummyPsiPred = initDummyPsiPred( marsNode, sequence );
      TextFiles.writeNewFile( path, psiPredFileName, dummyPsiPred );
    }

    String csTabFileName = (String) marsNode.getProperty( "csTabFileName" );
    if (null == csTabFileName) csTabFileName = "mars.shifts";
    // Writes the pseudo-residue table that initPseudoResTable built, with columns chosen by the
    // usePrevious and useNext flags.
    writePseudoResidues( marsNode, path, csTabFileName );

    // An empty script name is replaced by "mars.com" and saved back, so later runs and the process
    // launch use the same name.
    String scriptFileName = (String) marsNode.getProperty( "scriptFileName" );
    if (null == scriptFileName || 0 == scriptFileName.length()) {
      scriptFileName = "mars.com";
      marsNode.setProperty( masterModel, "scriptFileName", scriptFileName );
    }
    TextFiles.writeNewFile( path, scriptFileName, runScript );

    // The process runs the script file just written in the same path; its tree node is what the
    // timer task polls for a "state" property.
    Execute marsExec = Execute.createForFile( path, scriptFileName );
    marsExec.setName( "Mars Auto-Assign" );
    marsExec.setComment( "Assign backbone on " + moleculeName );
    NamedNode processNode = marsExec.getMyNode();
    FifoStringList marsOut = new FifoStringList( 80 );
    marsExec.start( marsOut );

    boolean showPanel = marsNode.getBooleanProperty( "showProcessPanel", true );
    // The process panel is on by default; it receives a synthetic event carrying the original
    // source so it opens over the same window.
    if (showPanel) {
      ShowProcessPanel showProcessPanel = new ShowProcessPanel();
      showProcessPanel.setTreeNode( processNode );
      showProcessPanel.setMasterModel( marsExec.getMasterModel() );

      ActionEvent showProcEvent = new ActionEvent( source, ActionEvent.ACTION_FIRST, "ShowProcessPanel" );
      showProcessPanel.actionPerformed( showProcEvent );
    }

    ResultsTimerTask resultsTask = new ResultsTimerTask( processNode, marsNode, shiftTable, source );

    Timer timer = new Timer();
    // The task is given its own Timer so it can cancel the timer thread itself once polling ends.
    resultsTask.timer = timer;
    // Poll for results after an initial delay of 3 seconds, then every 3 seconds
    timer.schedule( resultsTask, 3000, 3000 );
  }


  /**
   * Writes a whitespace-aligned table with one row per pseudo residue and one column per selected
   * atom name. Values come from the "ppmValue" property of each Shifts child. Returns without
   * writing rows when the node, file name, writer, PseudoResidues child or table child is missing;
   * the opened file is still closed.
   */
  protected void writePseudoResidues( NamedNode marsNode, String path, String csTabFileName ) {
    if (null == marsNode || null == csTabFileName) return;
    BufferedWriter bw = TextFiles.newBufferedWriter( path, csTabFileName );
    if (null == bw) return;

    NamedNode pseudoResNode = marsNode.getChildWithName( "PseudoResidues" );
    if (null == pseudoResNode) {
      closeQuietly( bw );
      return;
    }
    NamedNode tableNode = pseudoResNode.getChildWithName( "table" );
    if (null == tableNode) {
      closeQuietly( bw );
      return;
    }

    // Column order is N and HN, then intra-residue types used by any previous or next link, then
    // each enabled X-1, then each enabled X+1. For types CO, CA, CB, HA, HN, N with CA-1, CB-1,
    // HN+1 and N+1 enabled, the header is N HN CA CB CA-1 CB-1 HN+1 N+1.
    ArrayList<String> atomList = new ArrayList<String>( 10 );
    String[] atomTypes = (String[]) marsNode.getProperties( "atomTypes" );
    HashMap<String,Boolean> usePrevMap = marsNode.getPropertyMap( "usePrevious" );
    HashMap<String,Boolean> useNextMap = marsNode.getPropertyMap( "useNext" );
   // Add N and HN
    atomList.add( "N" );
    atomList.add( "HN" );
    // Add intra-residue atoms
    for (String marsName : atomTypes) {
      String prevName = marsName + "-1";
      String nextName = marsName + "+1";
      if ( (usePrevMap.containsKey( prevName ) && usePrevMap.get( prevName ).booleanValue())
        || (useNextMap.containsKey( nextName ) && useNextMap.get( nextName ).booleanValue()) ) {
        
        // The contains checks keep an intra name from repeating when it is enabled for both
        // previous and next links.
        if (!atomList.contains( marsName )) atomList.add( marsName );
      }
    }
    // Add previous res atoms
    for (String marsName : atomTypes) {
      String prevName = marsName + "-1";
      if (usePrevMap.containsKey( prevName ) && usePrevMap.get( prevName ).booleanValue()) atomList.add( prevName );
    }
    // Add next res atoms
    for (String marsName : atomTypes) {
      String nextName = marsName + "+1";
      if (useNextMap.containsKey( nextName ) && useNextMap.get( nextName ).booleanValue()) {
        if (!atomList.contains( marsName )) atomList.add( marsName );
        atomList.add( nextName );
      }
    }
    String[] atomNames = atomList.toArray( new String[atomList.size()] );


    try {
      bw.write( "# Chemical Shift Table created for Mars run" );
      bw.newLine();
      if (null != path) {
        bw.write( "# Path:         " + path );
        bw.newLine();
      }
      bw.write( "# File:         " + csTabFileName );
      bw.newLine();
      bw.write( "# User:         " + marsNode.getProperty( "userName" ) );
      bw.newLine();
      bw.write( "# Molecule:     " + moleculeName );
      bw.newLine();
      bw.write( "# Date:         " + marsNode.getProperty( "dateCreated" ) );
      bw.newLine();
      bw.write( "#" );
      bw.newLine();
      bw.write( "# Mars Reference:" );
      bw.newLine();
      bw.write( "#    Y.-S. Jung and M. Zweckstetter  J. Biol NMR, 30, 11-23 (2004)" );
      bw.newLine();
      bw.write( "#         Mars - robust automatic backbone assignment of proteins." );
      bw.newLine();
      bw.newLine();

      // Leading blank pad before the column headers, each of which is right-aligned in a
      // ten-character field.
      bw.write( "           " );
      for (int i=0; i<atomNames.length; i++) {
        bw.write( String.format(" %10s ", atomNames[i]) );
      }
      bw.newLine();
      String frmt = " %10.5f ";

      Enumeration enu = tableNode.children();
      while (enu.hasMoreElements()) {
        // Children without a Shifts child are skipped entirely, so they produce no row.
        NamedNode pseudoNode = (NamedNode) enu.nextElement();
        NamedNode shiftsNode = pseudoNode.getChildWithName( "Shifts" );
        if (null == shiftsNode) continue;
        bw.write( String.format(" %12s ", pseudoNode.getName()) );

        for (int i=0; i<atomNames.length; i++) {
          Object obj = null;
          double ppmValue = Double.NaN;
          NamedNode atomNode = shiftsNode.getChildWithName( atomNames[i] );
          if (null != atomNode) obj = atomNode.getProperty( "ppmValue" );
          // A missing atom node, a non-numeric value or NaN all print "-" in that column.
          if (null != obj && obj instanceof Number) {
            ppmValue = ((Number) obj).doubleValue();
          }
          if (Double.isNaN( ppmValue )) {
            bw.write( String.format(" %10s ", "-") );
          } else {
            bw.write( String.format(frmt, ppmValue) );
          }
        }

        bw.newLine();
        
      }
      bw.newLine();
      bw.flush();
      bw.close();
    } catch (IOException e) {
      System.out.println( "ShowMarsPanel.writePseudoResidues:" );
      e.printStackTrace( System.out );
    } finally {
      // Also runs after the normal close at the end of the try; closing an already closed
      // BufferedWriter has no effect.
      closeQuietly( bw );
    }

  }


  /**
   * Close failures are swallowed so cleanup never masks the original return or exception.
   */
  private static void closeQuietly( BufferedWriter bw ) {
    try {
      bw.close();
    } catch (IOException e) {
    }
  }


  /**
   * Builds PseudoResidues/table under the node by grouping each usable shift under its atom's
   * moiety ID and naming it with a Mars-style atom label. It also stores the merged type list,
   * per-label counts and default usage flags and cut-offs. Nothing is built when the node, the
   * previous types, the study or the shift table is null.
   */
  protected void initPseudoResTable( NamedNode marsNode, String[] prevAtomTypes, String[] nextAtomTypes, MasterModel masterModel ) {
    if (null == marsNode || null == prevAtomTypes || null == study || null == shiftTable) return;

    NamedNode pseudoResNode = marsNode.getChildWithName( "PseudoResidues" );
    if (null == pseudoResNode) {
      pseudoResNode = marsNode.createNamedNode( masterModel, "PseudoResidues", marsNode.getParentNodeClass(), false );
    }
    NamedNode tableNode = pseudoResNode.createNamedNode( masterModel, "table", marsNode.getParentNodeClass(), false );

    // Merged type list keeps first-seen order: previous types, then next types not already
    // present, with nulls and duplicates dropped. Defaults CO, CA, CB, HA, HN, N plus HN, N give
    // the same six types.
    ArrayList<String> list = new ArrayList<String>( prevAtomTypes.length );
    for (String value : prevAtomTypes) {
      if (null != value && !list.contains( value )) {
        list.add( value );
      }
    }
    if (null != nextAtomTypes) {
      for (String value : nextAtomTypes) {
        if (null != value && !list.contains( value )) list.add( value );
      }
    }
    String[] atomTypes = list.toArray( new String[list.size()] );
    marsNode.setProperty( masterModel, "atomTypes", atomTypes, String.class );


    int sizePrev = prevAtomTypes.length;
    int sizeIntra = atomTypes.length;
    int sizeNext = nextAtomTypes.length;
    HashMap<String,Integer> countIntra = new HashMap<String,Integer>( sizeIntra );
    HashMap<String,Integer> countPrevious = new HashMap<String,Integer>( sizePrev );
    HashMap<String,Integer> countNext = new HashMap<String,Integer>( sizeNext );
    // Maps shift-table atom names to Mars labels. CO is named C on the shift side, and previous or
    // next atoms carry a ":-1" or ":+1" suffix. So "C" maps to "CO", "CA:-1" maps to "CA-1" and
    // "N:+1" maps to "N+1".
    HashMap<String,String> xipp2Mars = new HashMap<String,String>( 2*sizeIntra );


    String xippName;
    for (String atomType : atomTypes) {
      countIntra.put( atomType, 0 );
      if (atomType.equals( "CO" )) {
        xippName = "C";
      } else {
        xippName = atomType;
      }
      xipp2Mars.put( xippName, atomType );
    }

    for (String atomType : prevAtomTypes) {
      String prevName = atomType + "-1";
      countPrevious.put( prevName, 0 );
      if (prevName.equals( "CO-1" )) {
        xippName = "C:-1";
      } else {
        xippName = atomType + ":-1";
      }
      xipp2Mars.put( xippName, prevName );
    }

    for (String atomType : nextAtomTypes) {
      String nextName = atomType + "+1";
      countNext.put( nextName, 0 );

      if (nextName.equals( "CO+1" )) {
        xippName = "C:+1";
      } else {
        xippName = atomType + ":+1";
      }
      xipp2Mars.put( xippName, nextName );
    }


    // Shifts come from the backbone map's unassigned table when there is one, otherwise from the
    // whole shift table.
    ShiftTable pseudoTable = shiftTable;
    BackboneAssignMap backboneAssignMap = shiftTable.getBackboneAssignMap();
    if (null != backboneAssignMap && null != backboneAssignMap.getUnassignedTable()) {
      pseudoTable = backboneAssignMap.getUnassignedTable();
    }

    if (null != backboneAssignMap) {
      // The assigned count and the map's file location are stored for the dialog and for the
      // results task, which reads bamPath and bamFileName back.
      marsNode.setProperty( masterModel, "bamTotalAssigned", backboneAssignMap.getTotalAssigned() );
      File bamFile = backboneAssignMap.getFile();
      if (null != bamFile) {
        marsNode.setProperty( masterModel, "bamPath", bamFile.getParent() );
        marsNode.setProperty( masterModel, "bamFileName", bamFile.getName() );
      }
    } else {
      marsNode.setProperty( masterModel, "bamTotalAssigned", 0 );
    }

    DataServer shiftServer = pseudoTable.getShifts();
    Iterator<Shift> iter;
    if (null != shiftServer) {
      iter = shiftServer.iterator();
    } else {
      iter = new EmptyIterator<Shift>();
    }
    while (iter.hasNext()) {
      Shift shift = iter.next();
      if (null == shift) continue;

      double test = shift.getPpm();
      long atomID = shift.getId();
      Atom atom = study.getAtom( atomID );
      // Shifts whose atom the study cannot find, or whose ppm is NaN, are ignored.
      if (null == atom || Double.isNaN( test )) continue;

      String marsName = null;
      String lookupName;
      xippName = atom.getName();
      if (atom instanceof UnassignedAtom) {
        int[] resOffset = ((UnassignedAtom) atom).getResOffset();
        // An unassigned atom with offsets [-1] named CA is looked up as "CA:-1". An empty offset
        // array or a single 0 uses the bare name. Several offsets such as [-1, 0] give "CA:-1|0",
        // which matches no key and is skipped.
        if (null != resOffset && 0 != resOffset.length && !(1 == resOffset.length && 0 == resOffset[0])) {
          // Non-zero or multiple offsets: append ":" then the offsets separated by "|"
          StringBuilder  sBuff = new StringBuilder( ":" );
          for (int i=0; i<resOffset.length; i++) {
            sBuff.append( String.valueOf( resOffset[i] ) );
            if (1+i < resOffset.length) {
              sBuff.append( "|" );
            }
          }
          lookupName = xippName + sBuff.toString();
        } else {
          lookupName = xippName;
        }
      } else {
        lookupName = xippName;
      }

      if (null != lookupName && xipp2Mars.containsKey( lookupName )) {
        marsName = xipp2Mars.get( lookupName );
      }
  
      if (null != marsName && (countPrevious.containsKey( marsName ) || countIntra.containsKey( marsName ) || countNext.containsKey( marsName ))) {
        Double ppmValue = test;
        // Each label belongs to one count map by its suffix, so only one counter is incremented
        // per shift.
        if (countIntra.containsKey( marsName )) {
          countIntra.put( marsName, ObjectFactory.incrementInteger( countIntra.get( marsName ) ) );
        } else if (countPrevious.containsKey( marsName )) {
          countPrevious.put( marsName, ObjectFactory.incrementInteger( countPrevious.get( marsName ) ) );
        } else if (countNext.containsKey( marsName )) {
          countNext.put( marsName, ObjectFactory.incrementInteger( countNext.get( marsName ) ) );
        }
        // Shifts sharing a moiety ID are collected under one pseudo-residue node named by that ID.
        String pseudoResName = String.valueOf( atom.getMoietyID() );
        NamedNode pseudoNode = tableNode.getChildWithName( pseudoResName );
        if (null == pseudoNode) {
          pseudoNode = tableNode.createNamedNode( masterModel, pseudoResName, marsNode.getParentNodeClass(), false );
          pseudoNode.setProperty( masterModel, "moietyID", atom.getMoietyID() );
        }
        NamedNode shiftsNode = pseudoNode.getChildWithName( "Shifts" );
        if (null == shiftsNode) {
          shiftsNode = pseudoNode.createNamedNode( masterModel, "Shifts", marsNode.getParentNodeClass(), false );
        }
        NamedNode atomNode = shiftsNode.createNamedNode( masterModel, marsName, marsNode.getParentNodeClass(), false );
        atomNode.setProperty( masterModel, "atomID", atomID );
        atomNode.setProperty( masterModel, "ppmValue", ppmValue );

      }
    }

    // Add preferences/cut-offs
    HashMap<String,Boolean> useNext = marsNode.getPropertyMap( "useNext" );
    if (null == useNext) useNext = new HashMap<String,Boolean>();
    HashMap<String,Double> cutOffNext = marsNode.getPropertyMap( "cutOffNext" );
    if (null == cutOffNext) cutOffNext = new HashMap<String,Double>();
    HashMap<String,Boolean> usePrevious = marsNode.getPropertyMap( "usePrevious" );
    if (null == usePrevious) usePrevious = new HashMap<String,Boolean>();
    HashMap<String,Double> cutOffPrevious = marsNode.getPropertyMap( "cutOffPrevious" );
    if (null == cutOffPrevious) cutOffPrevious = new HashMap<String,Double>();
    Integer intra;
    Integer prev;
    Integer next;
    // A previous link defaults to on only when both the intra type and its -1 label received at
    // least one shift. Hydrogen types get a 0.04 cut-off and the rest 0.4. Values the user already
    // set are kept.
    for (String typeName : prevAtomTypes) {
      String prevName = typeName + "-1";
      intra = countIntra.get( typeName );
      if (!usePrevious.containsKey( prevName )) {
        prev = countPrevious.get( prevName );
        if (null != intra && null != prev && intra.intValue() > 0 && prev.intValue() > 0) {
          usePrevious.put( prevName, Boolean.TRUE );
        } else {
          usePrevious.put( prevName, Boolean.FALSE );
        }
      }
      if (!cutOffPrevious.containsKey( prevName )) {
        if (typeName.startsWith( "H" )) cutOffPrevious.put( prevName, 0.04 );
        else cutOffPrevious.put( prevName, 0.4 );
      }

    }
    for (String typeName : nextAtomTypes) {
      String nextName = typeName + "+1";
      intra = countIntra.get( typeName );
      if (!useNext.containsKey( nextName )) {
        next = countNext.get( nextName );
        if (null != intra && null != next && intra.intValue() > 0 && next.intValue() > 0) {
          useNext.put( nextName, Boolean.TRUE );
        } else {
          useNext.put( nextName, Boolean.FALSE );
        }
      }
      if (!cutOffNext.containsKey( nextName )) {
        if (typeName.startsWith( "H" )) cutOffNext.put( nextName, 0.04 );
        else cutOffNext.put( nextName, 0.4 );
      }
    }
    // The count maps are always replaced, while the use and cut-off maps keep earlier entries plus
    // the new defaults.
    marsNode.setPropertyMap( masterModel, "useNext", useNext );
    marsNode.setPropertyMap( masterModel, "countNext", countNext );
    marsNode.setPropertyMap( masterModel, "cutOffNext", cutOffNext );
    marsNode.setPropertyMap( masterModel, "countIntra", countIntra );
    marsNode.setPropertyMap( masterModel, "usePrevious", usePrevious );
    marsNode.setPropertyMap( masterModel, "countPrevious", countPrevious );
    marsNode.setPropertyMap( masterModel, "cutOffPrevious", cutOffPrevious );

  }


  /**
   * Builds a placeholder prediction text in 60-residue blocks, marking every residue as coil. For
   * a sequence of 130 residues, fragments is 3. The first two blocks use 61 characters of the conf
   * and pred strings and residues 0-59 and 60-119. The last block uses 11 characters and residues
   * 120-129.
   */
  protected String initDummyPsiPred( NamedNode marsNode, String sequence ) {
    if (null == sequence || null == marsNode) return null;

    StringBuilder sBuff = new StringBuilder( 1024 );
    sBuff.append( "Fake/Dummy PSIPRED created for Mars run\n" );
    sBuff.append( "User Name:     " + marsNode.getProperty( "userName" ) + "\n" );
    sBuff.append( "Molecule Name: " + moleculeName + "\n" );
    sBuff.append( "Date:          " + marsNode.getProperty( "dateCreated" ) + "\n" );
    sBuff.append( "\n" );
    sBuff.append( "To correctly predict Secondary Structure by PSIPRED\n" );
    sBuff.append( "Use:   http://bioinf.cs.ucl.ac.uk/psipred/\n" );
    sBuff.append( "\n" );
    sBuff.append( "Conf: Confidence (0=low, 9=high)\n" );
    sBuff.append( "Pred: Predicted secondary structure (H=helix, E=strand, C=coil)\n" );
    sBuff.append( " AA: Target sequence\n" );
    sBuff.append( "\n" );

    String conf = "1234567890123456789012345678901234567890123456789012345678901";
    String pred = "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC";
    int fragments = 1 + (sequence.length() / 60);
    for (int i=0; i<fragments; i++) {
      int start = i*60;
      int length;
      int end;
      int aaRemaining = sequence.length() - (i*60);
      if (aaRemaining < 60) {
        length = 1+aaRemaining;
        end = start + aaRemaining;
      } else {
        length = 61;
        end = start+60;
      }
      sBuff.append( "Conf: " + conf.substring( 0, length ) + "\n" );
      sBuff.append( "Pred: " + pred.substring( 0, length ) + "\n" );
      sBuff.append( " AA: " + sequence.substring( start, end ) + "\n" );
      sBuff.append( "\n" );
      sBuff.append( "\n" );

    }

    return sBuff.toString();
  }


  /**
   * Joins the molecule's sequence groups and strips backslashes, pipes and whitespace; returns
   * null when any node is missing or nothing remains.
   */
  protected String getSequence( NamedNode propertiesNode ) {
    if (null == moleculeName || null == propertiesNode) return null;

    NamedNode molecules = propertiesNode.getChildWithName( "Molecules" );
    if (null == molecules) return null;
    NamedNode moleculeNode = molecules.getChildWithName( moleculeName );
    if (null == moleculeNode) return null;
    String[] seqGroups = (String[]) moleculeNode.getProperties( "sequence" );
    if (null == seqGroups) return null;
    StringBuilder sBuff = new StringBuilder();
    for (int i=0; i<seqGroups.length; i++) sBuff.append( seqGroups[i] );
    String fullSequence = sBuff.toString().replaceAll( "[\\\\|\\s|\n]", "" );
    if (0 == fullSequence.length()) return null;
    return fullSequence;
  }


  /**
   * Seeds a new node with the molecule name, its sequence when one is found, a relative "mars"
   * directory, the current OS user and file names derived from the molecule name.
   */
  protected void initMarsNode( NamedNode marsNode, NamedNode propertiesNode, MasterModel masterModel ) {
    if (null == marsNode || null == propertiesNode || null == moleculeName || null == shiftTableName) return;

    marsNode.setProperty( masterModel, "moleculeName", moleculeName );

    String sequence = getSequence( propertiesNode );

    if (null != sequence) {
      marsNode.setProperty( masterModel, "sequence", sequence );
    }

    marsNode.setProperty( masterModel, "path", "mars" );

    String fileName =  moleculeName + "_mars.fasta";
    marsNode.setProperty( masterModel, "sequenceFileName", fileName );
    fileName = moleculeName + "_mars.shifts";
    marsNode.setProperty( masterModel, "csTabFileName", fileName );
    fileName = moleculeName + "_mars.psipred";
    marsNode.setProperty( masterModel, "psiPredFileName", fileName );
    marsNode.setProperty( masterModel, "userName", System.getProperty( "user.name" ) );
    fileName = moleculeName + "_mars.com";
    marsNode.setProperty( masterModel, "scriptFileName", fileName );
  }



  public void setMoleculeName( String value ) {
    moleculeName = value;
  }

  public String getMoleculeName() {
    return moleculeName;
  }


  public void setShiftTable( ShiftTable value ) {
    shiftTable = value;
  }

  public ShiftTable getShiftTable() {
    return shiftTable;
  }


  public void setStudy( Study value ) {
    study = value;
  }

  public Study getStudy() {
    return study;
  }


  public void setSegment( Segment value ) {
    segment = value;
  }

  public Segment getSegment() {
    return segment;
  }


  public void setShiftTableName( String value ) {
    shiftTableName = value;
  }

  public String getShiftTableName() {
    return shiftTableName;
  }


  public MarsPanel getDialogPanel() {
    return dialogPanel;
  }


  public void setDialogCancelled( boolean value ) {
    dialogCancelled = value;
  }

  public boolean isDialogCancelled() {
    return dialogCancelled;
  }


  /**
   * Timer task that polls the process node until the run ends. After a completed run it asks the
   * user whether to import the results, then hands the saved link settings to
   * updateBackboneAssignMap from its base class.
   */
  public class ResultsTimerTask extends AbstractBAMResultsTimer {
    protected NamedNode   processNode   = null;
    protected NamedNode   marsNode      = null;
    /**
     * Counts polls where the nodes or the process state were missing; polling stops once it
     * exceeds maxNullCount, so 101 such polls at the 3-second period.
     */
    protected int         nullCounter   = 0;
    protected int         maxNullCount  = 100;
    protected Object source;
    /**
     * Set by actionPerformed after construction so stopPolling can end the timer thread as well as
     * this task.
     */
    protected Timer       timer         = null;


    public ResultsTimerTask( NamedNode procNode, NamedNode marsNode, ShiftTable origTable, Object source ) {
      processNode = procNode;
      this.source = source;
      this.marsNode = marsNode;
      setShiftTable( origTable );
    }


    @Override
		public void readAutoAssignResults() {
      // resultsFileName and backboneAssignMap come from the base class; run() sets resultsFileName
      // just before calling updateBackboneAssignMap.
      if (null == resultsFileName || null == backboneAssignMap) return;

      // First metric: number of times a residue has been assigned
      HashMap<Integer,Integer> resCount = new HashMap<Integer,Integer>( 200 );
      // Second metric: number of times a moiety ID has been assigned
      HashMap<Long,Integer> moietyCount = new HashMap<Long,Integer>( 200 );
      HashMap<Integer,Long> res2Moiety = new HashMap<Integer,Long>( 200 );

      String resBuff;
      String sBuff;
      int resID;
      long moietyID;
      LineNumberReader lnr = TextFiles.newLineNumberReader( null, resultsFileName );
      if (null != lnr) {
        try {
          ParsedLine parsed = null;
          while ((sBuff=lnr.readLine()) != null) {
            parsed = new ParsedLine( sBuff );
            // Lines with fewer than two tokens are skipped. The residue number is the first token
            // with its first four characters dropped, so "abcd12" gives 12. The second token must
            // parse as a long.
            if (null == parsed || parsed.size() < 2) continue;
            resID = -1;
            moietyID = -1L;
            resBuff = parsed.getString( 0 );
            try {
              resID = Integer.valueOf( resBuff.substring( 4 ) );
            } catch (NumberFormatException e) {
              resID = -1;
            } catch (IndexOutOfBoundsException e) {
              resID = -1;
            }
            try {
              moietyID = Long.valueOf(  parsed.getString( 1 ) );
            } catch (NumberFormatException e) {
              moietyID = -1L;
            }
            // A line is counted only when both numbers parsed and neither is negative.
            if (resID < 0 || moietyID < 0) continue;
            Integer resCounter;
            Integer res = resID;
            if (resCount.containsKey( res )) {
              resCounter = 1 + resCount.get( res );
            } else {
              resCounter = 1;
            }
            resCount.put( res, resCounter );
           
            Integer moietyCounter;
            Long moiety = moietyID;
            if (moietyCount.containsKey( moiety )) {
              moietyCounter = 1 + moietyCount.get( moiety );
            } else {
              moietyCounter = 1;
            }
            moietyCount.put( moiety, moietyCounter );
            
            // Later lines overwrite earlier pairings, so a residue seen twice keeps its last
            // moiety but has a count of 2.
            res2Moiety.put( res, moiety );
          }
        } catch (IOException e) {
        } finally {
          try {
            lnr.close();
          } catch (IOException e) {
          }
        }
      }
      // Assign only residues that map uniquely to one moiety, skipping prolines
      for (Integer res : res2Moiety.keySet()) {
        Long moiety = res2Moiety.get( res );
        Integer resCounter = resCount.get( res );
        Integer moietyCounter = moietyCount.get( moiety );
        Residue residue = ShowMarsPanel.this.segment.get( res );
        Monomer monomer = ShowMarsPanel.this.study.getMonomer( residue );
        // Prolines are never assigned, whatever the counts say.
        if (monomer.getFullName().equals( "Proline" ) ) continue;
        // Only one-to-one pairs are assigned: residue 12 seen once paired with a moiety that
        // appears on no other line.
        if ( 1 == resCounter.intValue() && 1 == moietyCounter.intValue() ) {
          initAssignResID( res, moiety );
        }
      }
    }


    /**
     * Cancels both the task and its timer so the timer thread stops.
     */
    private void stopPolling() {
      cancel();
      if (null != timer) timer.cancel();
    }


    @Override
		public void run() {
      if (null == processNode || null == marsNode) {
        nullCounter++;
        if (nullCounter > maxNullCount) stopPolling();
        return;
      }
      // Only "Terminated" and "Completed" end polling; any other state waits for the next tick,
      // and a missing state counts toward the null limit.
      String procState = (String) processNode.getProperty( "state" );
      if (null == procState) {
        nullCounter++;
        if (nullCounter > maxNullCount) stopPolling();
        return;
      } else if (procState.equals( "Terminated" )) {
        stopPolling();
        return;
      } else if (procState.equals( "Completed" )) {
        stopPolling();
      } else {
        return;
      }

      // read mars results
      String resultsName = (String) marsNode.getProperty( "resultsFileName" );
      String question = null;
      question = "<html>Update Assignments with MARS Results from File:<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+resultsName + "?</html>";
      String frameTitle = "MARS Auto Assign Completed";
      // Polling has already stopped, so answering no discards these results for good.
      if (!PropertyPanel.questionReturnsOK( question, frameTitle, source )) return;

      HashMap<String,Boolean> usePrev = marsNode.getPropertyMap( "usePrevious" );
      HashMap<String,Double> cutoffPrev = marsNode.getPropertyMap( "cutOffPrevious" );
      HashMap<String,Boolean> useNext = marsNode.getPropertyMap( "useNext" );
      HashMap<String,Double> cutoffNext = marsNode.getPropertyMap( "cutOffNext" );

      // The results file and backboneAssignMap location are reread from the node just before the
      // update, since the base class works from these fields.
      resultsFileName = (String) marsNode.getProperty( "resultsFileName" );
      bamPath = (String) marsNode.getProperty( "bamPath" );
      bamFileName = (String) marsNode.getProperty( "bamFileName" );

      backboneAssignMap = updateBackboneAssignMap( usePrev, cutoffPrev, useNext, cutoffNext );
    }
  }

}
