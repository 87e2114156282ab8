/*
 * Reads and writes a chemical-shift assignment table made of residue records, each opened by a
 * RES_ID line, carrying RES_TYPE, SPIN_SYSTEM_ID, HETEROGENEITY and PREV_TYPE lines plus atom
 * shift lines, and closed by END_RES_DEF. getData checks the file and creates a fresh result map
 * before readFile. getDataFile then walks logical lines from parseMultipleLines and hands each
 * RES_ID record to getResRcd, which turns shift lines into Shift objects keyed by atom key in
 * lastDataList. Those shifts are tied to specific residue atoms, to AmbiguousAtoms, or to
 * UnassignedAtoms on a spin-system Moiety. A Study, a segment ID and a NameFormat must be set
 * before reading. Writing goes through putData and putDataFile, which group shifts by moiety and
 * subtract the per-type offsets that were added on read.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.AllDataSelector;
import gov.nih.dgarrett.jecand.data.DataTapTreeMap;
import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.io.DataTapTextFile;
import gov.nih.dgarrett.jecand.io.FileNotNormalException;
import gov.nih.dgarrett.jecand.io.FileNotReadException;
import gov.nih.dgarrett.jecand.io.FileNotSetException;
import gov.nih.dgarrett.jecand.io.FileUnreadableException;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.NameFormat;
import gov.nih.dgarrett.jecand.molecule.Polymer;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.utility.ParsedLine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Class represents  NMR Assignment_Table in PIPP's SIAD V4 format.
**/

public class TableV4File extends DataTapTextFile implements IDataTap, AxisConstants {

   /**
    * Maps the first character of an atom name to a ppm offset that is added to values on read and
    * subtracted on write; the map starts with room for six types.
    */
   private HashMap<String,Double> offsetByType = new HashMap<String,Double>(6);
   /**
    * When true, reaching END_RES_DEF for a residue whose monomer is known runs fixAmbiguousMethyls
    * on it.
    */
   protected boolean bondAmbiguousMethyls = true;
   /**
    * Matches a whole name such as "HD1#" or "CD2": group 1 is the element letter, group 2 is the
    * index 1 or 2, and group 3 is the optional trailing '#'. For example, "HD2#" gives groups "H",
    * "2" and "#".
    */
   protected Pattern leuMethyl = Pattern.compile("([HC])D([12])(#)?");
   /**
    * Same shape as leuMethyl but with G in place of D, so it matches names such as "HG1#" and
    * "CG2".
    */
   protected Pattern valMethyl = Pattern.compile("([HC])G([12])(#)?");

   /**
    * Filter from the latest getData call; a shift is stored only if this is null or its checkData
    * accepts the shift.
    */
   private IDataSelector lastDataSelector = null;
   /**
    * Result of the latest read, or the map last given to putData; getAmbiguousAtom also reads it
    * to tell which ambiguous atoms already hold a shift.
    */
   private DataTapTreeMap lastDataList = null;
   /**
    * If set when getData runs, it orders the new DataTapTreeMap; a later change affects only later
    * reads.
    */
   private Comparator<Shift> comparator = null;
   private boolean allowNewResidues = false;
   /**
    * Source of the segment, monomers, polymers, moieties and atoms; reading throws
    * StudyNotSetException without it, and writing looks up every shift's atom here.
    */
   protected Study study = null;
   /**
    * Resolved to a Segment at the start of each read; residue IDs in the table are looked up in
    * that segment.
    */
   private long segmentID = 0;
   /**
    * Set by getDataFile for the read in progress; shift lines use it to find residues at an offset
    * from the record's residue.
    */
   private transient Segment segment = null;
   /**
    * Must be set before reading; it parses residue-offset suffixes from atom names and formats
    * residues in messages.
    */
   private NameFormat nameFormat = null;

   /**
    * Current logical line. parseMultipleLines replaces it, and the keyword tests, getResRcd and
    * both processV4Shift forms all read from it, so each record is parsed strictly in file order.
    */
   private ParsedLine parsed = null;
   
   /**
    * Header keywords that putHeader writes before the records.
    */
   private static final String SHIFT_FL_FRMT = "SHIFT_FL_FRMT";
   private static final String FIRST_RES_IN_SEQ = "FIRST_RES_IN_SEQ";
   private static final String SEQUENCE = "SEQUENCE";

   private static final String EXP_PEAK_PICK_TBL = "EXP_PEAK_PICK_TBL";

   /**
    * Record keywords; a line is classified only by its first word.
    */
   private static final String RES_ID = "RES_ID";
   private static final String RES_TYPE = "RES_TYPE";
   private static final String PREV_TYPE = "PREV_TYPE";
   private static final String SPIN_SYSTEM_ID = "SPIN_SYSTEM_ID";
   private static final String HETEROGENEITY = "HETEROGENEITY";

   /**
    * A word opening with "(" after a ppm value starts that shift's comment, and a word ending with
    * ")" closes it.
    */
   private static final String CommentStartKey  = "(";
   private static final String CommentEndKey    = ")";
   private static final String LineContinuationKey = "\\";
   /**
    * Ends a record on read, and is written after each moiety's shifts on write.
    */
   private static final String END_RES_DEF = "END_RES_DEF";


/***************************************************************/
//      CONSTRUCTORS
/***************************************************************/

public TableV4File() {
   // Delegates to the two-argument form with neither a directory nor a file name, so setFile must
   // be called again before getData can succeed.
   this((String)null, (String)null);
}


public TableV4File(String file) {
   // Passes the whole name as the file name with no directory.
   this((String)null, file);

}

public TableV4File(String directory, String filename) {
   // Only records the location; whether the file exists is checked later by getData.
   setFile(directory, filename);
}


/***************************************************************/
//  IOTAP Public Methods
/***************************************************************/

   protected void updateFile() { }

/**
* Convenience method, returns iterator for last data read or all 
* the data in the Buffer.
*
* @return The iterator for the DataTapTreeMap
**/
public Iterator iterator() {
   // Reuses the result of the previous read without touching the file; only when nothing has been
   // read does it read the whole file.
   if( null != this.lastDataList) {
      return this.lastDataList.iterator();
   } else {
      return this.iterator( new AllDataSelector() );
   }
}

   public IDataElements getData() {
      // Reads every record, since AllDataSelector is used as the filter.
      return this.getData( new AllDataSelector() );
   }

   public Iterator iterator(IDataSelector dataSelector) {
      // Always reads the file again with the given selector, then iterates the new list that
      // getData stored.
      this.getData(dataSelector);
      return this.lastDataList.iterator();
   }

/**
* Reads the data selected by dataSelector from the input text file.
*
* @return the data read; throws FileNotReadException if the file could not be read.
*/
   public IDataElements getData(IDataSelector dataSelector) {
      // Checks run in this order: file set, normal file, readable. Each failure throws its own
      // exception before any state changes.
      if( this.file == null ) {
         throw new FileNotSetException("TableV4File.getData");
      }

      if( !this.file.isFile() ) {
         throw new FileNotNormalException(this.file.toString());
      }

      if( ! this.file.canRead() ) {
         throw new FileUnreadableException(this.file.toString());
      }

      // A fresh map is made on each call, so results of an earlier read are dropped even if this
      // read fails.
      this.lastDataSelector = dataSelector;
      if( null == this.comparator ) {
         this.lastDataList = new DataTapTreeMap();
      } else {
         this.lastDataList = new DataTapTreeMap( this.comparator );
      }

      // A failed readFile throws rather than returning the partly filled list, although
      // lastDataList keeps whatever was added.
      if( this.readFile() ) {
         return this.lastDataList;
      } else {
         throw new FileNotReadException(this.file.toString());
      }
   }
  
   public boolean putData(IDataElements dataValues) {
      // Only a DataTapTreeMap can be written; any other IDataElements returns false and writes
      // nothing.
      if( dataValues instanceof DataTapTreeMap ) {
         return this.putData( (DataTapTreeMap) dataValues);
      }
      return false;
   }
   
   /**
   * @param dataValues DataTapTreeMap
   * @return boolean
   */
   public boolean putData(DataTapTreeMap dataValues) {
      if( dataValues == null ) {
         throw new NullPointerException("dataValues can NOT be null");
      }

      // Rebuilds whatever directory and name are known, only so the exception message shows the
      // intended location.
      if( null == this.file ) {
         StringBuffer sBuff = new StringBuffer(30);
         if( null != this.pathName ) {
            sBuff.append( this.pathName + File.separator);
         }
         if( null != this.fileName ) {
            sBuff.append( this.fileName );
         }
         throw new FileNotSetException("putData: (null == file) "
                                       + sBuff.toString());
      }

      System.out.println("nmr.assignment.TableV4File.putData:  saving File "
                         + this.fileName);
      // The given map becomes lastDataList, which putDataFile iterates; a later iterator() call
      // returns it too.
      this.lastDataList = dataValues;
      return this.writeFile();
   }


/***************************************************************/
//  DataTapTextFile Abstract Methods
/***************************************************************/

   /** attempts to read and parse Qualified Protein Shift Line.
   **/
   protected boolean parseMultipleLines() throws IOException {
      // Joins physical lines into one logical line: a line continues when the raw text or its last
      // parsed word ends with a backslash, and each backslash becomes a space. For example,
      // "HB2|HB3 1.52 \" followed by "1.71" yields one line whose words are HB2|HB3, 1.52 and
      // 1.71.
      boolean endFound = false;
      
      StringBuffer multiLine = new StringBuffer(80);
      if(this.debugLevel >= 30 ) {
         System.out.println("TableV4File.parseMultipleLines: ");
      }
      
      String aLine = null;
      ParsedLine parsed = null;
      while( ! endFound
      && null != (aLine = this.lnr.readLine() )
      && null != (parsed = new ParsedLine(aLine) ) ) {
         multiLine.append(aLine.replace('\\',' '));
         String lastWord = "";
         if(parsed.size() >= 1 ) {
              lastWord = parsed.getString(parsed.size()-1);
         }
         // A line that ends the logical line stops the loop without reading ahead, so the next
         // call starts at the following physical line.
         endFound = !( aLine.endsWith("\\")  || lastWord.endsWith("\\") ) ;
         if(this.debugLevel >= 30 ) {
            System.out.println("   aLine= " + aLine);
            System.out.println("   endFound= " + endFound);
         }
      }
      if(this.debugLevel >= 30 ) {
         System.out.println("   multiLine= " + multiLine);
      }
      // Reaching end of file while collecting returns false, so a final logical line that is still
      // open on a backslash is not processed.
      if(null == aLine ) return false;
      
      // Any collected text, blank included, yields true; callers decide what the line is from its
      // first word.
      this.parsed = new ParsedLine( multiLine.toString() );
      if(null != this.parsed) return true;

      if(this.debugLevel >= 30 ) {
         System.out.println("   Bottom of parseMultipleLines");
      }
      return false;
   }

   /**
   * @throws IOException
   */
   protected void getDataFile() throws IOException {
   
      // The segment and name format are bound before parsing, because every shift line looks up
      // residues through them.
      if(  null == this.study ) throw new StudyNotSetException();
      this.segment = this.study.getSegment(this.segmentID);
      if( null == this.segment ) {
         throw new IllegalStateException("Segment.id, " + this.segmentID
                                         + ", NOT found");
      }
      
      if( null == this.nameFormat ) {
         throw new IllegalStateException("nameFormat is null");
      }
      this.nameFormat.setSegment( this.segment );
      
      
      // Lines outside a record, such as the header, are skipped here. getResRcd itself reads on
      // through END_RES_DEF, so this loop resumes after the record.
      while ( this.parseMultipleLines() ) {
         if( this.isResRcd() ) {
            getResRcd();
         }
      }
   }

   /** 
   * @return true if this is start of new Residue Line
   **/
   private boolean isResRcd() {
     // A blank line has no words and never counts as a record start.
     if( this.parsed.size() > 0 ) {
       return( this.parsed.equals(0,RES_ID) );
     }
     return false;
   }

   /**
   * Searches provided residue for the 
   * Diasteriotopic pairs of methyl proton and Carbon; 
   * examines each pair, making sure that Proton number and 
   * Carbon number are equal, and
   * returns 2 pairs in the arrays provided if they exist; otherwise 
   * elements in the arrays are set or left null.
   **/     
    private void findAmbiguousMethyls( AmbiguousAtom[] protons, AmbiguousAtom[] carbons,  
    Residue residue, Pattern pattern) {
       // Collects at most two proton and two carbon AmbiguousAtoms, each over exactly two
       // differently named atoms that both match the pattern with the same element letter. It then
       // orders them so that protons[i] and carbons[i] share the same index digit, or clears all
       // four slots if that cannot be done. The index of each ambiguous atom is taken from its
       // first member atom. Slots that are never filled stay null with index 0.
       int protonCount = 0, carbonCount = 0;
       int[] protonAtomInt = { 0, 0, 0, 0 };
       int[] carbonAtomInt = { 0, 0, 0, 0 };
       Object obj = null;
       Atom[] atoms = null;
       Matcher matcher1 = null, matcher2 = null;
       AmbiguousAtom ambigAtom = null;
       
       Iterator iter = residue.iterator();
       while( iter.hasNext() ) {
          obj = iter.next();
          if( ! ( obj instanceof AmbiguousAtom ) ) continue;
          ambigAtom = (AmbiguousAtom) obj;
          // Only pairs qualify; an ambiguous atom over one atom, or over three or more, is
          // ignored.
          if( 2 != ambigAtom.size() ) continue;
          atoms = ambigAtom.getAtoms();
          if( atoms.length < 2 ) continue;
          if( atoms[0].getName().equals( atoms[1].getName() ) ) continue;

          // Check if pair of AmbiguousAtoms are both methyl
          matcher1 = pattern.matcher( atoms[0].getName() );
          matcher2 = pattern.matcher( atoms[1].getName() );
          
          if( ! ( matcher1.matches() && matcher2.matches() ) ) continue;
             
          // Check if pair of methyl pattern groups match
          if( ! matcher1.group(1).equals( matcher2.group(1) ) )  continue;
          
          // determine if proton or carbon
          
          if("H".equalsIgnoreCase( matcher1.group(1) ) ) { 
             // A third candidate of the same element leaves the pairing undecided, so all slots
             // are cleared and nothing gets bonded.
             if( protonCount >= 2) {
                protons[0] = null; protons[1] = null;
                carbons[0] = null; carbons[1] = null;
                return;
             }
             protons[protonCount] = ambigAtom;
             protonAtomInt[protonCount] =  Integer.parseInt( matcher1.group(2) );
             protonCount++;
          } else{
             if( carbonCount >= 2) {
                protons[0] = null; protons[1] = null;
                carbons[0] = null; carbons[1] = null;
                return;
             }
             carbons[carbonCount] = ambigAtom;
             carbonAtomInt[carbonCount] =  Integer.parseInt( matcher1.group(2) );
             carbonCount++;
          }
            
          if(this.debugLevel >= 50) {
             System.out.println("TableV4File.findAmbiguousMethyls: ");
             System.out.println("   protonCount: " + protonCount);
             System.out.println("   carbonCount: " + carbonCount);
          }
       } // End while(iter.hasNext() )
       int atomInt = 0;
       // Sorts the protons by index. Example: protons found with indices 2 then 1 are swapped to
       // 1, 2.
       if( protonAtomInt[1] <  protonAtomInt[0] ) {
          ambigAtom = protons[0]; 
          protons[0] = protons[1]; 
          protons[1] = ambigAtom;
          atomInt = protonAtomInt[0]; 
          protonAtomInt[0] = protonAtomInt[1]; 
          protonAtomInt[1] = atomInt;
       }
       // Swaps the carbons if they disagree with the proton order. Example: a lone proton with
       // index 2 and a lone carbon with index 2 become protonAtomInt [0,2] and carbonAtomInt
       // [2,0]; the swap gives [0,2], so slot 1 pairs them.
       if( carbonAtomInt[0] !=  protonAtomInt[0]
       ||  carbonAtomInt[1] !=  protonAtomInt[1] ) {
          ambigAtom = carbons[0]; 
          carbons[0] = carbons[1]; 
          carbons[1] = ambigAtom; 
          atomInt = carbonAtomInt[0]; 
          carbonAtomInt[0] = carbonAtomInt[1]; 
          carbonAtomInt[1] = atomInt;
       }
       
       // After the single swap the indices still differ, as with a proton indexed 1 and a carbon
       // indexed 2, so no pairing is trusted and the result is all null.
       if( carbonAtomInt[0] !=  protonAtomInt[0]
       ||  carbonAtomInt[1] !=  protonAtomInt[1] ) {
          if(this.debugLevel >= 40) {
             System.out.println("TableV4File.findAmbiguousMethyls: Atom Int problem");
             System.out.println("   protonAtomInt: [ " 
                + protonAtomInt[0] + ", " + protonAtomInt[1] + " ]");
             System.out.println("   carbonAtomInt: [ " + carbonAtomInt[0] + " ] "
              + carbonAtomInt[1] + " ]");
         }
         protons[0] = null; protons[1] = null;
         carbons[0] = null; carbons[1] = null;
         return;
       }
   }

    private void updateAmbiguousMethyls( AmbiguousAtom proton,  AmbiguousAtom carbon,  
    Atom carbonBondedTo) {
       // Does nothing unless both atoms of the pair were found. Otherwise carbonBondedTo must be
       // non-null, because bonds are added in both directions: proton with carbon, and carbon with
       // its parent carbon.
       if( null == proton || null == carbon ) return;
       if(this.debugLevel >= 40) {
          System.out.println("*******************************************");
          PolymerNameFormat nf = new PolymerNameFormat();
          nf.setStudy( this.study );
          System.out.println("TableV4File.updateAmbiguousMethyls:  Adding Bonds:");
          System.out.println("   " + nf.format( proton )      + " <--> " + nf.format( carbon ) );
          System.out.println("   " + nf.format( carbon )      + " <--> " + nf.format( carbonBondedTo ) );
       }
       proton.addBond(carbon);
       carbon.addBond(proton);
       carbon.addBond(carbonBondedTo);
       carbonBondedTo.addBond(carbon);
   }
   
    private void fixAmbiguousMethyls( Residue residue, Monomer monomer) {
       Atom carbonBondedTo = null;
       AmbiguousAtom[] protons = { null, null }; 
       AmbiguousAtom[] carbons = { null, null };

       if(this.debugLevel >= 30) {
           PolymerNameFormat nf = new PolymerNameFormat();
           nf.setStudy( this.study );
           System.out.println("TableV4File.fixAmbiguousMethyls: " + nf.format( residue ));
       }
       
       // The short name is compared without regard to case. Leu uses the D-named methyls bonded to
       // CG, and Val uses the G-named methyls bonded to CB. For any other monomer the arrays stay
       // null, so both update calls below return at once.
       if("Leu".equalsIgnoreCase( monomer.getShortName() )) {
          this.findAmbiguousMethyls(protons, carbons, residue, this.leuMethyl );        
          carbonBondedTo = residue.getSpecificAtom("CG");
       } else if("Val".equalsIgnoreCase( monomer.getShortName() )) {
          this.findAmbiguousMethyls(protons, carbons, residue, this.valMethyl ); 
          carbonBondedTo = residue.getSpecificAtom("CB");
       }
       
       if(this.debugLevel >= 30) {
          System.out.println("   Before updateAmbiguousMethyls for 0" 
             + protons[0] + "  " + carbons[0]);
       }
       this.updateAmbiguousMethyls(protons[0], carbons[0], carbonBondedTo);
       if(this.debugLevel >= 30) {
          System.out.println("   Before updateAmbiguousMethyls for 1" 
             + protons[1] + "  " + carbons[1]);
       }
       this.updateAmbiguousMethyls(protons[1], carbons[1], carbonBondedTo);
  
   
   }
   
   
   /**
    * @throws IOException
    */
   private void getResRcd() throws IOException { 
      // Parses one record after its RES_ID line, reading lines until END_RES_DEF or end of file. A
      // numeric ID selects an existing residue in the segment, which receives shifts on specific
      // or ambiguous atoms. A non-numeric ID such as "*" starts a fresh Moiety, which gets
      // UnassignedAtoms instead.
      if(this.debugLevel >= 20) {
         System.out.println("TableV4File.getResRcd: At Top of getResRcd");
      }
      
      Long resIDLong = null;
      long moietyID =  Integer.MIN_VALUE;

      String resIDString = this.parsed.getString(1);
      char firstChar = resIDString.charAt(0);
      int resID = Integer.MIN_VALUE;
      
      // Examples: "12" gives 12 and "-3" gives -3, while "*" leaves Integer.MIN_VALUE, which marks
      // an unassigned spin system. A word like "-x" throws NumberFormatException.
      if('-' == firstChar || Character.isDigit(firstChar)) {
         resIDLong = new Long( this.parsed.getString(1) );
         resID = resIDLong.intValue();
      }
      if(this.debugLevel >= 20) {
         System.out.println("TableV4File.getResRcd: resID= " + resID);
      }
 
      Moiety moiety = null;      
      Polymer polymer = null;
      Monomer monomer = null;
      Residue residue = null;
      if(Integer.MIN_VALUE != resID) {
         residue = this.segment.get( resID );
         moiety = residue;

         if( this.debugLevel >= 20 ) {
            monomer = this.study.getMonomer(residue);
            if(null == monomer) {
                System.out.println("   monomer is null");
            }
            if( null == residue ) {
               System.out.println("    residue From segment: null" );
            } else {
               System.out.println("    residue From segment: " 
                   + (null == monomer ? "" : monomer.getCharCode()) + resID );
            }
         }

         // Returning early leaves the record's remaining lines to getDataFile, which ignores them
         // because none begins with RES_ID.
         if(null == residue) {
            System.out.println("TableV4File.getResRcd()  Missing Residue Object");
            System.out.println("   Unable to get Residue for resID " + resID );
            System.out.println("   Residue Objects should be created in " );
            System.out.println("   molecule.createSegment" );
            return;
         }
      } else {
         moiety = new Moiety();
      }

      // The monomer is set only by a RES_TYPE line of a numbered residue, so methyl bonding at
      // END_RES_DEF needs that line earlier in the record.
      monomer = null;
      polymer = null;
      String resType = null;
      String atomName = null;
      double heterogeneity = 100;
      boolean endResFound = false;
      boolean prevTypeFound = false;
      
      while( ! endResFound && this.parseMultipleLines() )  {
         if(this.debugLevel >= 30) {
            System.out.println("TableV4File.getResRcd: Top of while loop");
         }

         // A RES_TYPE that is neither UNK nor the sequence's short name only prints a warning; the
         // residue's identity is never changed.
         if( this.isResType() ) {
            if( this.parsed.size() >= 2 ) {
               resType = this.parsed.getString(1);
            } else {
               System.out.println();
               System.out.println("********************************************");
               System.out.println("TableV4File.getResRcd()  Missing RES_TYPE");
               System.out.println("   Unable to get RES_TYPE for resID " + resID );
               if( null != this.file ) {
                  System.out.println("   In file:   " + this.file.getPath() );
               }
               if( null != this.lnr ) {
                  System.out.println("   At Line:   " + this.lnr.getLineNumber() );
               }
               System.out.println("********************************************");
               System.out.println();
            }
            if( null != residue ) {
               monomer = this.study.getMonomer(residue);
               polymer = this.study.getPolymer(monomer);
               if( this.debugLevel >= 30 && null != monomer ) {
                  System.out.println("   For res: " + monomer.getCharCode() + resID );
                  System.out.println("   resType From Assignment Table "
                     + this.file.getName() + " is " + resType);
                  System.out.println("   resType From " + polymer.getName()
                      + " Sequence is " + monomer.getShortName());
               }
               if( null != resType && ! resType.equalsIgnoreCase("UNK")
                  && ! resType.equalsIgnoreCase( monomer.getShortName() ) ) {
                  System.out.println(
                     "Warning while reading Assignment Table: " + this.file.getName() );
                  System.out.println(
                     "   RES_TYPE for resID, " + resID + ", does NOT match Sequence" );
                  System.out.println("   " + resType
                     + " from file " + this.file.getName() );
                  System.out.println("   " + monomer.getShortName()
                     + " from " + polymer.getName() + " Sequence");
               }
            } 
            
         } else if( this.isSpinSystem() ) {
           // get SpinSystem
           if( ! moiety.idIsSet() )  moiety.setId( this.getMoietyID() );
           // An ID already in the study means this spin system was seen before. Atoms collected so
           // far are copied into the stored moiety, and that moiety takes over, so later
           // unassigned shifts land there too.
           Moiety test = this.study.getMoiety( moiety.getId() );
           if(null == test ) {
              this.study.putMoiety( moiety );
           } else {
             // Moiety already exists in study
             // add Atoms from new object to existing Moiety
              Atom atm = null;
              for( Iterator iter = moiety.iterator();
                   iter.hasNext(); ) {
                   atm = (Atom) iter.next();
                   test.add( atm );
              } 
              // use existing Moiety
              moiety = test;
           }
           
         } else if( this.isHeterogeneity() ) {
            heterogeneity = Double.parseDouble( this.parsed.getString(1) );
         }  else if( this.isPrevType() ) {
            prevTypeFound = true;
            
         } else if( this.isEndResRcd() ) {
            // The record ends here; the methyl bonding runs only for a numbered residue whose
            // monomer was found.
            endResFound = true;
            if(this.debugLevel >= 30) {
               System.out.println("   About to call bondAmbiguousMethyls");
            }
            if( this.bondAmbiguousMethyls 
            && null != residue 
            && null != monomer
            ) this.fixAmbiguousMethyls( residue, monomer );
         } else {
            // Any other line is taken to be a shift line. A numbered residue resolves names to
            // real atoms, while a spin system records them unassigned.
            if( null != residue ) {
               this.processV4Shift( residue );
            } else {
               this.processV4Shift( moiety );
            }
         }
      }
      

      
      // Also runs when end of file cuts the record short. A moiety with no ID gets getUniqueID
      // before it is stored, and a residue is stored again under its own ID.
      if( null != moiety  ) {
         if( ! moiety.idIsSet() ) moiety.setId( moiety.getUniqueID() );
         this.study.putMoiety( moiety );
      } 
   }

    private String[] getAtomNames(String atomNameSiad) {
       // Drops the residue-offset part after the first colon and splits the rest at '|'. For
       // example, "HB2|HB3:0|1" gives ["HB2","HB3"] and "CA" gives ["CA"].
       String[] colonSplit = atomNameSiad.split(":", 2);
       String atomNamePart = colonSplit[0];
       return atomNamePart.split("\\|");
    }


   /**
    * Walks the words after the first word. Each numeric word becomes a Shift with ppm = value +
    * offset and a placeholder ID that callers replace with setId. Words before the first number
    * are ignored. A parenthesised run after a number becomes that shift's comment. Example: "CA
    * 52.1 (weak peak) 53.0" with offset 0.5 gives 52.6 with comment "(weak peak)", and 53.5.
    */
   private Shift[] createShiftsForPPM(double offset) {
      ArrayList<Shift> shifts = new ArrayList<Shift>(8);
      Shift shift = null;
      String sBuff;
      
      StringBuffer comment = null;
      this.parsed.initListPos();
      this.parsed.next(); // Skip first word
         while( this.parsed.hasNext() ) {
            sBuff = this.parsed.getString();
            this.parsed.next();
            if( ParsedLine.isDouble(sBuff) ) {
               double ppm = Double.parseDouble(sBuff) + offset;
               shift = new Shift((long) Integer.MIN_VALUE, ppm, (String)null );
               shifts.add(shift);
            } else if( null != shift ) {
               if(sBuff.startsWith( CommentStartKey )
               && sBuff.endsWith( CommentEndKey ) ) {
                  shift.setComment( sBuff );
                  comment = null;
               } else if(sBuff.startsWith( CommentStartKey ) ) {
                  comment = new StringBuffer(sBuff);
               } else if( null != comment && sBuff.endsWith( CommentEndKey ) ) {
                  comment.append( " " + sBuff );
                  shift.setComment( comment.toString() );
                  comment = null;
               } else if( null != comment ) {
                  comment.append( " " + sBuff );
               }
           }
        } 
        // Returns null, not an empty array, and both callers treat null as a line with no ppm.
        if(shifts.size() == 0 ) return null;
        return shifts.toArray( new Shift[ shifts.size() ] ); 
   }

/***************************************************************/
//  Control Methods
/***************************************************************/

   /** 
   * @param key
   * @return the ppm used for converting SIAD to PIPPS format
   **/
   public double getOffsetByType(String key) {
      // Keys are the first character of the atom name, and a missing key means 0. For example, 0.5
      // under "C" turns a CA value of 52.0 into 52.5 when read. putDataFile removes it again when
      // writing.
      if( this.offsetByType.containsKey( key ) )
         return this.offsetByType.get( key ).doubleValue();
      return 0;
   }
   
   /** 
   * @param key
   * @param value
   **/
   public void putOffsetByType( String key, double value) {
      // A null key is ignored; the offset is stored boxed.
      if( null == key ) return;
      this.offsetByType.put( key, new Double(value) );
   }
   
      /** 
   * @param key
   * @param value
   **/
   public void putOffsetByType( String key, Double value) {
      // Skipping a null value keeps the map free of nulls, so getOffsetByType never unboxes a
      // null.
      if( null == key || null == value ) return; 
      this.offsetByType.put( key, value );
   }
  
   protected AmbiguousAtom getAmbiguousAtom(Residue baseResidue, 
   String atomNameSiad, Atom[] atoms) {
      if(this.debugLevel >= 40) {
         System.out.println("TableV4File.getAmbiguousAtom: atomNameSiad " + atomNameSiad);
      }
      // Returns the first existing ambiguous atom of this name that no shift in lastDataList
      // uses yet (each shift is stored under its atom's key). Otherwise a new AmbiguousAtom over
      // atoms is created and added to the residue, so the residue grows with each one.
      AmbiguousAtom[] matches = baseResidue.getAmbiguousAtoms( atomNameSiad );
      if( null != matches ) {
         for(int i = 0; i < matches.length ; i++ ) {
            if( ! this.lastDataList.containsKey( matches[i].getKey() )
            ) {
               if(this.debugLevel >= 40) {
                  System.out.println("   Existing AmbiguousAtom ID " + matches[i].getId() );
               } 
              return matches[i];
            }
         }
      }
      // The whole candidate array is passed in, and it can end in null slots when processV4Shift
      // found fewer atoms than it has room for.
      AmbiguousAtom ambigAtom = new AmbiguousAtom( baseResidue.getId(), atoms );
      baseResidue.add( ambigAtom  );
      if(this.debugLevel >= 40) {
         System.out.println("   New AmbiguousAtom ID " + ambigAtom.getId() );
      } 
      return ambigAtom;
   }

   /**
   * @param baseResidue
   */
   private void processV4Shift(Residue baseResidue) {
      
      // Lines whose first word starts with '#' are skipped. The offset is looked up by the name's
      // first character, and with no offset suffix only the record's own residue is searched.
      String atomNameSiad = this.parsed.getString(0);
      if( null == baseResidue || null == atomNameSiad
      || atomNameSiad.startsWith("#") ) return;

      double offset = this.getOffsetByType( atomNameSiad.substring(0, 1) );
      int[] resOffset = this.nameFormat.parseOffset( atomNameSiad );
      String[] atomNames = getAtomNames(atomNameSiad);
      if(null == atomNames) return;
      if( null == resOffset ) resOffset = new int[] { 0 };
  
      if(this.debugLevel >= 30) {
         System.out.println("TableV4File.processV4Shift(Residue)  ");
         System.out.println("   atomNameSiad= " +  atomNameSiad);
         System.out.println("         offset= " + offset);
      }

      int resID = Integer.MIN_VALUE;
      int atomCount = 0;
      Atom atomInResidue = null;
      int atomSize = atomNames.length;
      int resOffsetSize = resOffset.length;
      int baseResID = baseResidue.getResID();
      // One slot per name per residue offset, filled from the front. Example: "HB2|HB3" with no
      // suffix has two slots; if only HB2 exists, the second stays null.
      Atom[] atoms = new Atom[atomSize * resOffsetSize];
      if(this.debugLevel >= 40) {
         System.out.println("   atomSize= " +  atomSize);
         System.out.println("   resOffsetSize= " +  resOffsetSize);
         System.out.println("   baseResID= " +  baseResID);
      }
      Residue residue = null;
      for(int resIndx = 0; resIndx < resOffsetSize; resIndx++ ) {
         resID = (baseResID + resOffset[resIndx]);
         // Each offset is added to the record's residue ID; a residue outside the segment is
         // skipped, so its names add no atoms.
         residue = this.segment.get( resID  );
         // offset may point outside the segment
         if( null == residue ) continue;
         for(int nameIndx = 0; nameIndx < atomSize; nameIndx++ ) {
             
            atomInResidue =  residue.getSpecificAtom(atomNames[nameIndx]);
            if(null != atomInResidue) {
               atoms[atomCount] = atomInResidue;
               atomCount++;
            }
         }
      }
      
      // With no atom found, the line is reported and dropped without reading its ppm values.
      if( 0 == atomCount ) {
         System.out.println("TableV4File.processV4Shift(Residue):  No Atom found");
         if( null != this.file ) {
            System.out.println("   path:   " + this.file.getParent() );
            System.out.println("   name:   " + this.file.getName() );
         }
         System.out.println("   For Atom: " 
            + this.nameFormat.format( baseResidue) + "." + atomNameSiad );
         System.out.println("   In segment.name " + this.segment.getName() );
         System.out.println("   Problem may be 1 of the following" );
         System.out.println("     (1) name of Atom used in " + this.file.getName() );
         System.out.println("     (2) name of Atom created for molecule" );
         System.out.println();
         return;
      }
      
      Shift[] siadShifts = createShiftsForPPM(offset);
      if( null == siadShifts ) {
            System.out.println();
            System.out.println("************************************************");
            System.out.println("TableV4File.getResRcd()  Missing PPM Shift Value");
            if( resID != Integer.MIN_VALUE ) {
               System.out.println("   For resID   " + resID );
            }
            if( null != atomNameSiad ) {
               System.out.println("   At atomName " + atomNameSiad );
            }
            if( null != this.file ) {
               System.out.println("   In file:    " + this.file.getPath() );
            }
            if( null != this.lnr ) {
               System.out.println("   At Line:    " + this.lnr.getLineNumber() );
            }
            System.out.println("********************************************");
            System.out.println();
         return;
      }
     
      // The check uses the slot count, not the number found, so "HB2|HB3 2.1 2.3" passes even when
      // only HB2 exists.
      if(  atoms.length < siadShifts.length ) {
         System.out.println("TableV4File.processV4Shift(Residue):  Too many PPM");
         if( null != this.file ) {
            System.out.println("   path:   " + this.file.getParent() );
            System.out.println("   name:   " + this.file.getName() );
         }
         System.out.println("   Number of Atom Objects: " + atoms.length);
         System.out.println("   Number of Shift Objects: " + siadShifts.length);
         System.out.println("   Must have fewer PPM for atom " + atomNameSiad);
         System.out.println("   In baseResID " + baseResID);
         return;
      }

      if(this.debugLevel >= 40) {
         System.out.println("TableV4File.processV4Shift(Residue): Creating " 
            + siadShifts.length + " Shift Objects");
         System.out.println("   atomNameSiad is " + atomNameSiad );
      }

      Object atomKey = null;
      Shift shift;
      if(this.debugLevel >= 40) {
         System.out.println("   atoms.length= " + atoms.length);
         System.out.println("   siadShifts.length= " + siadShifts.length);
         System.out.println("   siadShifts[0]= " + siadShifts[0]);
         System.out.println("   atoms[0]= " + atoms[0]);
      }
      // A single slot ties the shift straight to that atom, keyed by its ID; any ppm values after
      // the first are not stored.
      if(1 == atoms.length) {
         shift = siadShifts[0];
         shift.setId( atoms[0].getId() );
         if(null == lastDataSelector
         || lastDataSelector.checkData(shift)) {
             atomKey = new Long(atoms[0].getId());
             lastDataList.put(atomKey,shift);
             if(this.debugLevel >= 40) {
                System.out.println("   atoms[0]= " + atoms[0]);
                System.out.println("   atomKey= " + (((Long)atomKey).longValue())
                    + "  shift= " + shift);
             }
         }
      } else {  // > 1 Atom in Residue for name.
           // Each ppm value gets its own ambiguous atom. Example: "HB2|HB3 2.1 2.3" puts 2.1 on
           // the first free AmbiguousAtom over HB2 and HB3; once stored, that atom counts as
           // taken, so 2.3 goes to another one or a newly created one. If the selector rejects
           // 2.1, the same atom is handed out again for 2.3.
           AmbiguousAtom ambigAtom = null;
           for(int i = 0; i < siadShifts.length; i++ ) {
               ambigAtom = this.getAmbiguousAtom(baseResidue, atomNameSiad, atoms); 
               shift = siadShifts[i];
               shift.setId( ambigAtom.getId() );
               if(null == lastDataSelector
               || lastDataSelector.checkData(shift)) {
                  atomKey = ambigAtom.getKey();
                  lastDataList.put(atomKey,shift);
                  if(this.debugLevel >= 40) {
                     System.out.println("   atomKey= " + (((Long)atomKey).longValue())
                        + "  shift= " + shift);
                  }
               }
           }
      }
   }

   private void processV4Shift(Moiety moiety) {
      
      UnassignedAtom unassignedAtom = null;
      
      // Used for spin systems with no known residue: nothing is looked up in the segment, and each
      // ppm value creates a new UnassignedAtom that holds every name, plus the offsets when
      // parsed, and is added to the moiety.
      String atomNameSiad = this.parsed.getString(0);
      if( null == moiety || null == atomNameSiad
      || atomNameSiad.startsWith("#") ) return;

      int[] resOffset = this.nameFormat.parseOffset( atomNameSiad );
      String[] atomNames = getAtomNames(atomNameSiad);
      if(null == atomNames) return;
      
      double offset = this.getOffsetByType( atomNameSiad.substring(0, 1) );
      Shift[] siadShifts = createShiftsForPPM(offset);
      if( null == siadShifts ) return;
      
      // The limit is the number of names. Example: "HB2|HB3 2.1 2.3 2.5" is reported and nothing
      // from the line is stored.
      if(  atomNames.length < siadShifts.length ) {
         System.out.println("TableV4File.processV4Shift(Moiety):  Too many PPM");
         if( null != this.file ) {
            System.out.println("   path:   " + this.file.getParent() );
            System.out.println("   name:   " + this.file.getName() );
         }
         System.out.println("   Number of Atom Objects: " + atomNames.length);
         System.out.println("   Number of Shift Objects: " + siadShifts.length);
         System.out.println("   Must have fewer PPM for atom " + atomNameSiad);
         System.out.println("   In moietyID " + moiety.getId());
         return;
      }
      

      if(this.debugLevel >= 30) {
         System.out.println("TableV4File.processV4Shift(Moiety): Creating " 
            + siadShifts.length + " Shift Objects");
         System.out.println("   atomNameSiad= " + atomNameSiad);
         System.out.println("         offset= " + offset);
      }

      Shift shift = null;
      Object atomKey = null;
      for(int i = 0; i < siadShifts.length; i++ ) {
          unassignedAtom = new UnassignedAtom();
          unassignedAtom.setNameList( atomNames );
          if( null != resOffset )
            unassignedAtom.setResOffset( resOffset );
          moiety.add( unassignedAtom  );
          shift = siadShifts[i];
          shift.setId( unassignedAtom.getId() );
          if(null == lastDataSelector
          || lastDataSelector.checkData(shift)) {
             atomKey = unassignedAtom.getKey();
             lastDataList.put(atomKey,shift);
             if(this.debugLevel >= 40) {
                System.out.println("   atomKey= " + atomKey + "  shift= " + shift);
             }
          }
      }
   }

   /** 
   * @return true if this is a RES_TYPE Line
   **/
   private boolean isResType() {
      // As with the other keyword tests below, only the first word is compared, and a blank line
      // is never a keyword.
      if( this.parsed.size() > 0 ) {
         return( this.parsed.equals(0,RES_TYPE) );
      }
      return false;
   }

   /** 
   * @return true if this is a SPIN_SYSTEM_ID Line
   **/
   private boolean isSpinSystem() {
      if( this.parsed.size() > 0 ) {
         return( this.parsed.equals(0,SPIN_SYSTEM_ID) );
      }
      return false;
   }
   
   private long getMoietyID() {
      
      // The spin system ID must be an integer word; anything else throws NumberFormatException,
      // and the Long is unboxed to long on return.
      Long moietyIDLong = new Long ( this.parsed.getString(1) );
      return moietyIDLong;
   }
   /** 
   * @return true if this is a PREV_TYPE Line
   **/
   private boolean isPrevType() {
     if( this.parsed.size() > 0 ) {
         return( this.parsed.equals(0,PREV_TYPE) );
      }
     return false;
   }
   /** 
   * @return true if this is a HETEROGENEITY Line
   **/
   private boolean isHeterogeneity() {
     if( this.parsed.size() > 0 ) {
         return( this.parsed.equals(0,HETEROGENEITY) );
      }
     return false;
   }
   
    /** 
   * @return true if this is the end of a Residue record
   **/
   private boolean isEndResRcd() {
     if( this.parsed.size() > 0 ) {
         return( this.parsed.equals(0,END_RES_DEF) );
      }
     return false;
   }
   


/***************************************************************/
//  DataTapTextFile Abstract Methods to Save Data
/***************************************************************/

 

/**
* Writes out the file header
*
* @exception IOException
*/
   private void putHeader(BufferedWriter w, String identifier,
   String prefix)
   throws IOException {
      // The inherited generic header comes first, then the format line and a first-residue line
      // that always reads 1, whatever the data holds, then a blank line.
      this.putGenericHeader( w,identifier, prefix );

      w.write( SHIFT_FL_FRMT + "\t\t" + "RES_SIAD" );
      w.newLine();
      w.write( FIRST_RES_IN_SEQ + "\t" + "1");
      w.newLine();
      w.newLine();
   }

   protected void putDataFile() throws IOException {
        
      // First pass: every shift's atom is looked up in the study by the shift ID, and the shift is
      // filed under that atom's moiety. Both levels are TreeMaps, so records come out in ascending
      // moiety ID, and shifts within a record in ascending ID, whatever order lastDataList had.
      // Each shift ID must name an atom known to the study.
      this.putHeader( this.bw, "# PIPP V4 Assignment Table", "#     " );
      Residue residue = null;
      Monomer monomer = null;
      Moiety moiety = null;
      Iterator iter;
      TreeMap<Long,TreeMap<Long,Shift>> moietyShifts = null;
      TreeMap<Long, Shift> shifts = null;
      Long moietyId = null;
      String status;
      long shiftId;
      Atom atom;
      
      moietyShifts = new TreeMap<Long,TreeMap<Long,Shift>>();
      Shift shift = null;
      for( iter = this.lastDataList.iterator();  iter.hasNext(); ) {
         shift = (Shift) iter.next();
         shiftId = shift.getId();     

         atom = this.study.getAtom(shiftId);
         moietyId = new Long ( atom.getMoietyID() );
         if ( moietyShifts.containsKey(moietyId)  ) {
            shifts = moietyShifts.get(moietyId);
            status = "Old";
         } else {
            shifts = new TreeMap<Long, Shift>();
            moietyShifts.put(moietyId,  shifts);
            status = "New";
         }

         // Two shifts with the same ID in one moiety collapse to one, and the later one wins.
         shifts.put( new Long(shiftId), shift);
      }
      
      String buff;
      for( Iterator moietyIter = moietyShifts.keySet().iterator();  
      moietyIter.hasNext(); ) {
         moietyId = (Long) moietyIter.next();
         residue = null;
         moiety = this.study.getMoiety(moietyId);

         // A residue is written with its numeric ID and upper-cased short name. Any other moiety
         // is written as "*" with UNK, which getResRcd reads back as a fresh spin system.
         if(moiety instanceof Residue) {
            residue = (Residue) moiety;
            monomer = study.getMonomer( residue );
            this.bw.write( RES_ID + "\t\t" + residue.getResID());
            this.bw.newLine();
            this.bw.write(RES_TYPE + "\t"  
              + monomer.getShortName().toUpperCase() );
            this.bw.newLine();
         } else {
            this.bw.write( RES_ID + "\t\t*");
            this.bw.newLine();
            this.bw.write(RES_TYPE + "\tUNK");
            this.bw.newLine();
         }
         
         // Written for residues as well, so reading the file back finds each moiety again by this
         // ID.
         this.bw.write( SPIN_SYSTEM_ID + "\t" + moiety.getId() );
         this.bw.newLine();
         shifts =  moietyShifts.get(moietyId);

         for( iter =  shifts.values().iterator();
             iter.hasNext(); ) {
            shift = (Shift) iter.next();
            shiftId = shift.getId();
            atom = study.getAtom(shiftId);
            // Removes the offset that was added on read, chosen by the first character of the
            // atom's stored name.
            double ppm = shift.getPpm() - this.getOffsetByType( atom.getName().substring(0, 1) );
               // Unassigned and ambiguous atoms carry residue offsets; a suffix such as
               // "name:0|-1" is written only when at least one offset is non-zero, so offsets
               // {0,0} give the plain name.
               if( atom instanceof UnassignedAtom
               || atom instanceof AmbiguousAtom  ) {
                  int[] resOffsets = null;
                  if( atom instanceof UnassignedAtom ) {
                     resOffsets =  ((UnassignedAtom) atom).getResOffset() ;     
                  } else if( atom instanceof AmbiguousAtom ) {
                     int baseResID = -1;
                     // An ambiguous atom can only be written inside a residue record, since its
                     // offsets are measured from that residue.
                     if( null == residue ) {
                       throw new NullPointerException(
                        "null residue for atom(ID): " + atom.getName() + "(" +  atom.getId() + ")"); 
                     }
                       baseResID = residue.getResID();
                       Atom[] atoms = ((AmbiguousAtom) atom).getAtoms();
                       if( null != atoms && atoms.length > 0 ) {
                          resOffsets = new int[ atoms.length ];
                          for(int i = 0; i < atoms.length; i++) {
                               // Each member atom's offset is its residue ID minus the record's,
                               // or 0 if the study has no residue for it. Example: record 10 with
                               // members in 10 and 11 gives "0|1".
                               Residue checkRes = study.getResidue( atoms[i] );
                               if( null == checkRes ) {
                                  resOffsets[i] = 0;
                               } else {
                                  resOffsets[i] = checkRes.getResID() - baseResID;
                               }
                          }
                       }                        
                  }
                  boolean useOffset = false;
                  StringBuffer offsetStr = new StringBuffer(8);
                  
                  if( null != resOffsets && resOffsets.length > 0 ) {
                     for(int i = 0; i < resOffsets.length; i++ ) {
                        offsetStr.append( Integer.toString( resOffsets[i] ) );
                        if( i+1 < resOffsets.length ) offsetStr.append("|");
                        if( 0 != resOffsets[i] ) useOffset = true;
                     }
                  }    
                  if( useOffset ) {
                     offsetStr.insert(0, atom.getName() + ":"); 
                     // Four spaces, the name right-aligned in 10 columns, the ppm in 8 columns
                     // with 4 decimals, a space, then the platform line separator.
                     buff = String.format( "    %10s %8.4f %n",
                        offsetStr.toString(), ppm );
                  } else {
                     buff = String.format( "    %10s %8.4f %n",
                        atom.getName(), ppm );
                  }
                
               } else {
                  buff = String.format( "    %10s %8.4f %n", 
                     atom.getName(), ppm );
               }
            this.bw.write(buff);
         }
            // Every moiety record is closed with END_RES_DEF and a blank line, matching what
            // getResRcd expects on read.
            this.bw.write( END_RES_DEF );
            this.bw.newLine();
            this.bw.newLine();
      }
   }

/***************************************************************/
//  Support Methods
/***************************************************************/
   protected void initObject() {
      // Clearing the cached list makes the next iterator() call read the file again instead of
      // returning old data.
      super.initObject();
      this.lastDataSelector = null;
      this.lastDataList = null;
  }

/***************************************************************/
//  Get/Set Methods
/***************************************************************/

    public Study getStudy() {
       return this.study;
    }
    public void setStudy(Study value) {
       this.study = value;
    }
    
   public void setNameFormat(NameFormat value) {
      this.nameFormat = value;
   }
   public NameFormat getNameFormat() {
      return this.nameFormat;
   }
   
    public void setComparator(Comparator<Shift> value) {
       this.comparator = value;
    }
    /**
     * Returns the comparator as a raw type; it only applies to reads that start after it was set.
     */
    public Comparator getComparator() {
       return this.comparator;
    }
    public void setSegmentID(long value) {
      this.segmentID = value;
   }
    public void setSegmentID(BigInteger value) {
      // A null value leaves the ID unchanged; longValue keeps only the low 64 bits of a larger
      // number.
      if( null != value ) this.segmentID = value.longValue();
   }
   public long getSegmentID() {
      return this.segmentID;
   }

    public void setAllowNewResidues(boolean value) {
       this.allowNewResidues = value;
    }
    public boolean getAllowNewResidues() {
       return this.allowNewResidues;
    }

    public void setBondAmbiguousMethyls(boolean value) {
       // Takes effect for records parsed after the call; bonds already added are kept.
       this.bondAmbiguousMethyls = value;
    }
    public boolean isBondAmbiguousMethyls() {
       return this.bondAmbiguousMethyls;
    }


}
