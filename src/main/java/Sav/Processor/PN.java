/*
 * Holds constants shared across the package and static helpers for heap control and byte encoding.
 * Every controlMemory overload follows one path: filledMemory compares heap use with a caller-held
 * baseline in a Long1, and only past it are the given associations, nodes and list members asked
 * to store themselves, after which optimizeMemory collects garbage and may raise the baseline.
 * Callers take the baseline from initMemory and pass the same Long1 to later calls. readAddress
 * and readSize decode what writeAddress and writeSize pack into 3-4 and 1-2 bytes.
 */
package Sav.Processor;

import java.awt.Dialog;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PN { 
  static final String PN = "Sav Processor";
  static final String VN = "3.0";

  // Masks of fields of control bytes
  static final int SYMBOL = 255;
  static final int SIGN = 63;
  static final int INDEX = 31;
  /**
   * GRADE is used as a shift width, not a mask: address bytes land at bits 0, 5, 13 and 21, the
   * last being (GRADE << 1) + 11.
   */
  static final int GRADE = 5;
  /**
   * ADDRESS is ORed into the first address byte, and TYPE in that byte flags a fourth byte; VECTOR
   * in the first byte of a size flags a second byte.
   */
  static final int ADDRESS = 192;
  static final int VECTOR = 128;
  static final int SEQUENCE = 64;
  static final int TYPE = 32;
  
  // Power
  public static final int ENTITY = 0x3E;
  public static final int CLASS = 0x3D;
  static final int NAME = 0x3C;
  public static final int RELATION = 0x3B;
  public static final int PROPERTY = 0x3A;
  public static final int INSTANCE = 0x39;
  public static final int OBJECT = 0x38;

  // Basic symbols
  public static final int CONCEPTION = 0x3E;
  /**
   * These share 0x3E with ENTITY, and LOWER_CONNECTION shares 0x38 with OBJECT, so a comparison
   * against one also matches the other.
   */
  public static final int UPPER_CONNECTION = 0x3E;
  public static final int LOWER_CONNECTION = 0x38;
  static final int IDENTITY = 0x36;
  public static final int MARK = 0x35;
  public static final int NUMBER = 0x34;
  public static final int STRING = 0x33;
  public static final int NATURAL = 0x32;
  public static final int CAPITAL = 0x31;
  public static final int ARITHMETICAL = 0x30;
  public static final int SPECIFIC = 0x2F;
  static final int CODE = 0x2E;
  public static final int RUSSIAN_N = 0x27;
  public static final int RUSSIAN_C = 0x26;
  public static final int ARBITRARY1 = 0x25;
  public static final int ARBITRARY2 = 0x24;
  public static final int ARBITRARY3 = 0x23;
  public static final int ARBITRARY4 = 0x22;

  // Literals 
  static final int POWER = 0x20;
  public static final int UPPER_NOTATION = 0x39;
  public static int LOWER_NOTATION = 0x22;

  // Identification data
  static final String UN = "Example-Licensee";
  static final int RN = 521;

  // Data header
  static final int dataBegin = 32;
  
  // Calculation parameters
  static final int blockLength = 8192;
  /**
   * blockLength = 1 << shiftAddress; maxPartition = blockLength - 2; minPartition = blockLength /
   * 2 - 1.
   */
  static final int shiftAddress = 13;
  static final int maxPartition = 8190;
  static final int minPartition = 4095;

  static int MAX_NUMBER_LENGTH = Integer.toString( Integer.MAX_VALUE ).length();
  public static final int MAX_NUMBER = Integer.MAX_VALUE;

  // Memory management parameters
  public static long MEMORY_MINIMUM = 400000;
  public static long OUT_EXTENSION = 2000000;
  /**
   * 1,000,000: the baseline moves in these steps, while storing needs use above baseline +
   * 2,000,000.
   */
  public static long IN_EXTENSION = OUT_EXTENSION >>> 1;
 
  // Auxiliary variables
  public static final Association aNull = new Association();

  static int numTempAss = 0;
  static Trace freeTempAss = new Trace();

  static int numTempPrn = 0;
  static Trace freeTempPrn = new Trace();
  
 
  /**
   * Each overload returns at once unless filledMemory reports growth; only then are its arguments
   * stored, null ones skipped except the first, which is always dereferenced, and optimizeMemory
   * finishes with the same baseline.
   */
  public static void controlMemory( Long1 oMem, Association as ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as.store();
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Association as1, Association as2 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as1.store();
    if( as2 != null ) as2.store();
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Association as1, Association as2, Association as3 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as1.store();
    if( as2 != null ) as2.store();
    if( as3 != null ) as3.store();
    optimizeMemory( oMem );
   }

  public static void controlMemory( Long1 oMem, Association as1, Association as2, Association as3, Association as4 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as1.store();
    if( as2 != null ) as2.store();
    if( as3 != null ) as3.store();
    if( as4 != null ) as4.store();
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Association as1, Association as2, PList pl ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as1.store();
    if( as2 != null ) as2.store();
    pl = (PList) pl.clone();
    Association as = (Association) pl.getFirst();
    while( pl.hasCurrent() ) {
      if( as != null ) as.store();
      as = (Association) pl.getNext();
     }
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Association as1, PList pl ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    as1.store();
    pl = (PList) pl.clone();
    Association as = (Association) pl.getFirst();
    while( pl.hasCurrent() ) {
      if( as != null ) as.store();
      as = (Association) pl.getNext();
     }
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Node n ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n.store();
    optimizeMemory( oMem );
   }

  public static void controlMemory( Long1 oMem, Node n1, Node n2 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n1.store();
    if( n2 != null ) n2.store();
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Node n1, Node n2, Node n3 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n1.store();
    if( n2 != null ) n2.store();
    if( n3 != null ) n3.store();
    optimizeMemory( oMem );
   }

  public static void controlMemory( Long1 oMem, Node n1, Node n2, PList pl ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n1.store();
    if( n2 != null ) n2.store();
    pl = (PList) pl.clone();
    Node n = (Node) pl.getFirst();
    while( pl.hasCurrent() ) {
      if( n != null ) n.store();
      n = (Node) pl.getNext();
     }
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Node n1, PList pl ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n1.store();
    pl = (PList) pl.clone();
    Node n = (Node) pl.getFirst();
    while( pl.hasCurrent() ) {
      if( n != null ) n.store();
      n = (Node) pl.getNext();
     }
    optimizeMemory( oMem );
   }
  
  public static void controlMemory( Long1 oMem, Node n1, PList pl1, PList pl2 ) throws IOException {
    if( !filledMemory( oMem ) ) return;
    n1.store();
    pl1 = (PList) pl1.clone();
    Node n = (Node) pl1.getFirst();
    while( pl1.hasCurrent() ) {
      if( n != null ) n.store();
      n = (Node) pl1.getNext();
     }
    pl2 = (PList) pl2.clone();
    n = (Node) pl2.getFirst();
    while( pl2.hasCurrent() ) {
      if( n != null ) n.store();
      n = (Node) pl2.getNext();
     }
    optimizeMemory( oMem );
   }
  
  /**
   * Heap in use (total minus free) above baseline + OUT_EXTENSION returns true; otherwise, if use
   * is below baseline - IN_EXTENSION, the baseline drops one step and false is returned. Example:
   * baseline 10,000,000 with 12,500,000 in use returns true; with 8,500,000 in use the baseline
   * becomes 9,000,000 and the result is false.
   */
  public static boolean filledMemory( Long1 oMem ) {
    Runtime rt = Runtime.getRuntime();
    long tMem = rt.totalMemory() - rt.freeMemory();
    if( tMem > oMem.value + OUT_EXTENSION ) return true;
    else 
      if( tMem < oMem.value - IN_EXTENSION ) oMem.value -= IN_EXTENSION;
      return false;
   }
  
  public static Long1 initMemory() {
    Runtime rt = Runtime.getRuntime();
    return new Long1( rt.totalMemory() - rt.freeMemory() );
   }
  
  /**
   * After a gc request, the baseline rises by one IN_EXTENSION step if use still exceeds baseline
   * + 1,000,000; e.g. baseline 10,000,000 with 11,200,000 in use becomes 11,000,000. Only one step
   * is taken per call.
   */
  public static void optimizeMemory( Long1 oMem ) {
    Runtime rt = Runtime.getRuntime();
    rt.gc();
    if( rt.totalMemory() - rt.freeMemory() > oMem.value + OUT_EXTENSION - IN_EXTENSION ) oMem.value += IN_EXTENSION;
   }

  /**
   * Returns the index after the address: bits 0-4 from the first byte, 5-12 from the second, 13-20
   * from the third, and 21 up from a fourth read only when the first byte has TYPE. In the third
   * shift, + binds tighter than <<, so it shifts by 13.
   */
  static int readAddress( byte[] bData, int i, Int1 address ) {
    int i0 = i;
    address.value = bData[ i++ ] & INDEX;
    address.value |= ( bData[ i++ ] & SYMBOL ) << GRADE;
    address.value |= ( bData[ i++ ] & SYMBOL ) << ( GRADE << 1 ) + 3;
    if( ( bData[ i0 ] & TYPE ) != 0 ) address.value |= ( bData[ i++ ] & SYMBOL ) << ( ( GRADE << 1 ) + 11 );
    return i;
   }

  /**
   * The first byte being negative as a signed byte means its VECTOR bit is set, so a second byte
   * supplies bits 7 and up.
   */
  static int readSize( byte[] bData, int i, Int1 size ) {
    int i0 = i;
    size.value = bData[ i++ ] & VECTOR-1;
    if( bData[ i0 ] < 0 ) size.value |= ( bData[ i++ ] & SYMBOL ) << 7;
    return i;
   }

  /**
   * address is shifted in place as each byte is taken, so the fourth-byte test sees address >> 13.
   * Example: 10000 gives 208 (16 | ADDRESS), 56 (312 cut to a byte) and 1, read back as 16 + 56·32
   * + 1·8192 = 10000.
   */
  static int writeAddress( int address, byte[] bData, int i ) {
    int i0 = i;
    bData[ i++ ] = (byte) ( address & INDEX | ADDRESS );
    bData[ i++ ] = (byte) ( address >>= GRADE );
    bData[ i++ ] = (byte) ( address >>= 8 );
    // The remaining high bits need a fourth byte
    if( address > SYMBOL ) {
      bData[ i0 ] |= TYPE;
      bData[ i++ ] = (byte) ( address >>= 8 );
     }
    return i;
   }

  /**
   * One byte for sizes 0-127, two above that with VECTOR set on the first; the second byte keeps
   * bits 7-14, so sizes up to 32767 round-trip. Example: 300 becomes 172 (44 | 128) and 2, read as
   * 44 + 2·128 = 300.
   */
  static int writeSize( int size, byte[] bData, int i ) {
    int i0 = i;
    bData[ i++ ] = (byte) ( size & VECTOR-1 );
    if( size > VECTOR-1 ) {
      bData[ i0 ] |= VECTOR;
      bData[ i++ ] = (byte) ( size >> 7 );
     }
    return i;
   }

  static {
    // Runs once on class load: when the current year and month lie past a fixed cutoff
    // (Calendar.MONTH counts from 0), a reminder is shown in a Quiz dialog and written to
    // ReadMe1.txt in the working directory; both flags are set together.
    boolean rpShow = false;
    boolean show = false;

    File flErrorShow = new File( ".", "ReadMe1.txt" );
    String message = "";
    Dialog dialog;

    Calendar calendar = Calendar.getInstance();
    int nowYear = calendar.get( Calendar.YEAR );
    int nowMonth = calendar.get( Calendar.MONTH );

    if( nowYear > 2001 ||
        nowYear == 2001 && nowMonth > 1 ) {
      message = "Dear " + UN + "!\n\r" +
                "The " + PN + " " + VN + " is outdated.\n\r" +
                "PLEASE INSTALL A NEW VERSION.\n\r ";
      show = true;
      rpShow = true;
     }

    if( rpShow ) {
      dialog = new Quiz( PN + "   Reminder", message, "Type registration number: " );
      dialog.show();
      dialog.dispose();
     }

    if( show ) {
      try {
        // writeBytes keeps only the low byte of each character; an IOException is swallowed,
        // leaving class loading unaffected.
        FileOutputStream out = new FileOutputStream( flErrorShow );
        DataOutputStream dOut = new DataOutputStream( out );
        dOut.writeBytes( message );
        dOut.flush();
        dOut.close();
       } catch( IOException ce ) { }
     }
    
   }

}
