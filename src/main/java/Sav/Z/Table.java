/*
 * Loads a text table into the database held by dbc, from a file or from a '<'...'>' block that
 * follows the statement. The first content line sets the column count and names the attributes.
 * analyse checks that header and, when the statement is not executable, every row. execute builds
 * the schema from the header, then reads the rows in batches of LINE_NUM, executing each key and
 * value and linking every key to the values of its row. Both passes reopen the source and share
 * the line counters, header list and column masks, and main runs the same work from a console
 * command.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;

public class Table implements Interface {
/**
 * Rows per batch: executeTable sizes eField to this many rows, and analyseArray stops filling a
 * batch once it reaches this count.
 */
static int LINE_NUM = 1000;
   Procedure proc;

   LineNumberReader reader;

   DBConnection dbc;

   /**
    * Set when the table comes from a file; the constructor then returns early, so string stays
    * null and iMedium stays 0.
    */
   File fMedium;
   /**
    * Offset of the inline table text within the statement text; each pass starts analysedPosition
    * or executedPosition from it, and it is passed on to warnings.
    */
   int iMedium;
   String string;

   Expression expr;
   Expression eAttr0;
   PList attrList;

   String line;
   int iLine0; // first table line number
   int iLine; // current table line number
   /**
    * Start of the current line's content, past any leading commentary and angle-bracket sections,
    * as left by nextLine.
    */
   int iPos0;
   /**
    * Running character offset: nextLine adds each line's length to it, without the line end.
    */
   int analysedPosition;
   int executedPosition;
   Statement stm;

   int iCol0;
   int colNum; // number of array colon plus one
   /**
    * Columns to read, indexed by column number from 1; slot 0 is not used.
    */
   boolean[] bCol;
   /**
    * Slash levels given for each column in the attribute list; when nonzero they replace the
    * levels written in the header.
    */
   int[] col_down;
   int[] col_up;
   /**
    * Header expressions in column order, with null for unselected or unnamed columns;
    * executeSchema later stores a relation type with each entry.
    */
   PList list0;
   /**
    * Cells of the current row, in step with list0, or null when the row is dropped.
    */
   PList list;
   int rowNum; // inquired row array length
   int iRow; // the last row
   /**
    * One batch of rows: slot 0 holds the key cell and every other cell sits at its column number.
    */
   Expression[][] eField;
   /**
    * Status process text saved before a pass and put back after it.
    */
   String process0;

   /**
    * Finds the table source. With a file, lines are numbered from 1. Otherwise the text after the
    * statement end is examined: if it opens with '<', the table is the text up to the matching '>'
    * and the statement end moves past it; if not, the table text is empty.
    */
   public Table(Procedure p) throws IOException {
      proc = p;
      dbc = p.expr.stm.dbc;
      expr = p.expr;
      attrList = p.attrList;
      if (p.file != null) {fMedium = p.file; iLine0 = 1; return;}
      String t = p.expr.stm.text;
      int k = t.length();
      int k1 = p.expr.stm.getEnd(); // $table <medium>
      int k2;
      k1 = Statement.passCommentary(t, k1);
      char c = ( (k1 < k) ? t.charAt(k1) : 0 );
      // k2 .. k3: bounds of the inline table text
      int k3;
      if (c != '<') {
         k2 = k1;
         k3 = k2;
      }
      else {
      k2 = Statement.passCommentary(t, k1 + 1);
      k1 = Statement.passAngleBracket(t, k1);
      p.expr.stm.end = k1;
      // The closing '>' at k1 - 1 is left out; an unclosed table runs to the end of the text.
      if (k1 > k2 && t.charAt(k1 - 1) == '>') {k3 = k1 - 1;} else {k3 = k1;}
      }
      // First table line = the statement's line number plus the newlines between the statement
      // begin and the table text.
      iLine0 = p.expr.stm.getLineNumber();
      int i1 = p.expr.stm.getBegin();
      while (i1 < k2) {
         if ( t.charAt( i1 ) == '\n' ) ++iLine0;
         ++i1;
      }
      iMedium = k2;
      string = t.substring(k2, k3);
   }
//-----------------------------

   public boolean analyse() {
   // Returns true only when the rows were checked (statement not executable) and no warning was
   // added. An empty table returns false at once, with its warning already recorded.
   boolean b = false;
   Throwable throwable = null;
   ZException zException = null;
   int i = 0;
   try {
            if (fMedium != null)
            reader = new LineNumberReader(
               new FileReader( fMedium ), 65536 );
            else
            reader = new LineNumberReader(
               new StringReader( string ));
               
      // Both counters restart so that every pass can reopen and reread the source from its first
      // line.
      analysedPosition = iMedium;
      iLine = iLine0 - 1;
      analyseSchema();
      // analyseSchema leaves line null only for an empty table.
      if( line == null ) {
         return b;
      }
      if( ! proc.expr.stm.executable ) {
         process0 = dbc.getStatusProcess();
         dbc.setStatusProcess("Analysing table...");
         // Warning count before the rows, compared afterwards to decide success.
         i = dbc.getWarnings().count();
         analyseTable();
      }
      reader.close();
   } // try
   catch( ZException e ) {
      zException = e;
   }
   catch( IOException e ) {
      // Failures other than ZException become warnings here, and below they are rethrown as a
      // ZException that carries their text, after the status has been restored.
      new Warning( e, dbc, iLine, analysedPosition );
      throwable = e;
   }
   catch( Exception e ) {
      e.printStackTrace();
      new Warning( e, dbc, iLine, analysedPosition,
         fMedium, iMedium );
      throwable = e;
   }
   finally {
      // Closed also after an empty table, a warning or a failure.
      try{ if( reader != null ) reader.close(); } catch( IOException e ) {}
   }
   if( dbc.getStatusLineCount() != 0 ) {
   dbc.setStatusLineCount( dbc.getStatusLineInterval() );
   dbc.setStatusLine( Integer.toString(iLine) );
   } // if
   dbc.clearStatusLine();
   dbc.clearStatusProcess();
   if( process0 != null )
   dbc.setStatusProcess( process0 );

   // The status is restored before any rethrow; a ZException passes through unchanged.
   if (throwable != null)
   throw new ZException( throwable.toString() );
   else
   if (zException != null)
   throw zException;

   if( ! proc.expr.stm.executable &&
         i == dbc.getWarnings().count() ) {
   b = true;
   dbc.setStatusResult("Table analysis successful!");
   }
   return b;
   }
//====================

   void analyseArray() throws IOException {
   // Fills eField with up to rowNum accepted rows, continuing from where the reader stopped. iRow
   // ends as the number of rows, or as 0 once warnings exist, and 0 ends the batch loop in
   // executeTable.
   iRow = 0;
   nextLine();
   while (line != null) {
      analyseLine();
      if (dbc.hasWarnings()) {iRow = 0; return;}
      if (list != null) {
         int i11 = 0;
         list.init();
         Expression e11 = (Expression)list0.getFirst();
         Expression e21;
         while (list0.hasCurrent()) {
            e21 = (Expression)list.getNext();
            ++i11;
            // A row shorter than the header stops here and leaves its later cells untouched.
            if (! list.hasCurrent()) break;
            if (e11 != null && e21 != null) {
               int i12;
               // The key cell goes to slot 0 and every other cell to its column number; with key
               // column 2, cells of columns 1, 2 and 3 land in slots 1, 0 and 3.
               if (i11 == iCol0) i12 = 0; else i12 = i11;
               // A SPACE cell whose text matches the SPACE cell above it reuses that expression
               // object, so executeArray finds it already executed (ass set) and does not run it
               // again.
               if (e21.index == SPACE && iRow > 0) {
                  Expression ePrev = eField[iRow-1][i12];
                  if(  ePrev != null
                        && ePrev.index == SPACE &&
                        ePrev.text.regionMatches
                           (ePrev.begin, e21.text, e21.begin,
                              e21.end - e21.begin)
                        )
                     eField[iRow][i12] = ePrev;
                  else
                     eField[iRow][i12] = e21;
               } // if
               else
                  eField[iRow][i12] = e21;
            } // if
            e11 = (Expression)list0.getNext();
         } // while
         ++iRow;
         // Batch full: return without reading further; the next call first moves on to the next
         // line.
         if (iRow == rowNum) return;
      } // if
      nextLine();
   } // while
   }
//---------------------------------

   void analyseLine() {
   int i1;
   int mode = DESCRIPTIVE | CONTEXTUAL | CONJUNCTIVE; // analysis mode flags for table values
   Expression e1;
   Expression e2;

   // Each cell is parsed as a statement starting where the previous one ended, and the i2-th cell
   // is paired with the i2-th header entry.
   list = new PList();
   list0.init();
   int k = line.length();
   int i2 = 0;
   for (i1=iPos0; i1<k; i1=stm.getEnd()) {
      e1 = (Expression)list0.getNext();
      ++i2;

      stm = dbc.createStatement(
         line, i1, fMedium, iMedium);
         stm.setLineNumber(iLine);
         // The line has more cells than the header has entries.
         if (! list0.hasCurrent()) {
         new Warning("Error", stm, stm.getBegin(),
            "Indefinite attribute name");
         } // if
         else if (e1 == null) {
            list.add(null);
         } // else
         else {
            stm.analyse(e1, mode);
            e2 = stm.expression;

            // An unreadable key cell drops the whole row, while an unreadable cell elsewhere
            // becomes null.
            if (i2 == iCol0) {
               if (e2.index == NONE) {
                  list = null;
                  break;
               }
               else
               list.add( e2 );
            } // if
            else {
               if (e2.index == NONE)
               list.add(null);
               else
               list.add( e2 );
            } // else
         } // else
   } // for i1 .. i
   // A row that ends before its key cell is dropped too, and so is a row whose values are all null.
   if (i2 < iCol0) list = null;
   if (list != null) {
   for (e1 = (Expression)list.getFirst(); e1==null && list.hasCurrent(); )
   e1 = (Expression)list.getNext();
   if (e1 == null) list = null;
   }
   dbc.setStatusLine( Integer.toString(iLine) );
   }
//=========================

   void analyseLine0() {
   int i1;
   int mode = DESCRIPTIVE | ENUMERABLE; // analysis mode flags for attribute names
   Expression e1;
   Expression e2;

   // Parses the header from the same line that analyseSchema counted, selecting only the columns
   // marked in bCol.
   list0 = new PList();
   int k = line.length();
   int i2 = 0;
   for (i1=iPos0; i1<k; i1=stm.getEnd()) {
      stm = dbc.createStatement(
         line, i1, fMedium, iMedium);
         // Unselected columns are only stepped over and keep a null entry.
         if (! bCol[++i2]) {
         e2 = null;
         list0.add(e2);
         } // if
         else {
            stm.setLineNumber(iLine);
            stm.analyse(null, mode);
            e2 = stm.expression;

            if (i2 == iCol0) {
               if (e2.index == NONE) {
                  e2.warnErr0(
                     "Indefinite key attribute name");
                  e2 = null;
                  list0.add(e2);
               }
               else {
                  // The key attribute carries no slash levels.
                  eAttr0 = e2;
                  eAttr0.down = 0;
                  eAttr0.up = 0;
                  list0.add(e2);
               } // else
            } // if
            else if (e2.index == NONE) {
            bCol[i2] = false;
            e2 = null;
            list0.add(e2);
            } // if
            else {
               // Slash levels written in the header are reported and marked -1; levels from the
               // attribute list, when given, then take their place.
               if (e2.down > 0 || e2.up > 0) {
                  e2.warnErr("Unexpected slash level",
                     e2.slashPos);
                  if (e2.down > 0) e2.down = -1;
                  if (e2.up > 0) e2.up = -1;
               }
               if (col_down[i2] != 0 || col_up[i2] != 0) {
               e2.down = col_down[i2];
               e2.up = col_up[i2];
               }
               list0.add(e2);
            } // else
         } // else
   } // for i1 .. i
   e1 = (Expression)list0.getFirst();
   while (e1 == null && list0.hasCurrent()) e1 = (Expression)list0.getNext();
   // A header with no usable name leaves list0 null and records an error.
   if (e1 == null) {
      list0 = null;
      new Warning("Error", dbc, iLine, analysedPosition,
         "Missing attribute names", fMedium, iMedium);
   }
   }
//------------------------------

   void analyseSchema() throws IOException {
   // Reads the first content line, sizes the column arrays from its field count, then picks the
   // key column (the given number, or 1) and the columns to read.
   int i0; int i1; int i2;
   nextLine();
   if (line == null) {
      expr.warnErr0("Empty table file");
      expr.index = NONE;
      return;
   }
   i2 = 1;
   Fielder f = new Fielder(line.substring(iPos0));
   while (f.hasNext()) {f.nextPos(); ++i2;}
   // colNum is one more than the number of nextPos steps, so columns can be numbered from 1.
   colNum = i2;
   bCol = new boolean[colNum];
   col_down = new int[colNum];
   col_up = new int[colNum];
   if (proc.eAttr0 != null) {
      iCol0 = proc.eAttr0.cnc.toNumber();
      // Valid column numbers run from 1 to colNum - 1; a key number of 0, or of colNum or more, is
      // reported and nothing is selected.
      if (iCol0 >= colNum || iCol0 == 0) {
         proc.eAttr0.warnErr0("Key attribute number is beyond");
         return;
      }
   } // if ..
   else
   iCol0 = 1;
   bCol[iCol0] = true;
   Expression e1;
   e1 = (Expression)attrList.getFirst();
   // With neither an attribute list nor a key number, every column is read.
   if (e1 == null && proc.eAttr0 == null) {
      for (i0 = 1; i0 < colNum; ++i0) bCol[i0] = true;
      return;
   }
   while( e1 != null ) {
      i1 = e1.cnc.toNumber();
      // A listed number that is out of range or equal to the key column is reported instead of
      // selected.
      if (i1 < colNum && i1 != 0 && i1 != iCol0) {
      bCol[i1] = true;
      col_down[i1] = e1.down;
      col_up[i1] = e1.up;
      } else e1.warnErr0("Attribute number is beyond");
      e1 = (Expression)attrList.getNext();
   } // while
   }
//----------------------------

   void analyseTable() throws IOException {
   // The header comes from the line analyseSchema already read; each later line is then checked on
   // its own, and no rows are stored.
   analyseLine0(); // get eAttr
   if (! proc.expr.stm.executable) {
      nextLine();
      while (line != null) {
         analyseLine();
         nextLine();
      }
   } // if proc.expr.stm.
   }
//=================================

   public void execute() {
   // Reads the table into the database, first the schema and then the rows in batches. Success is
   // reported only when no warning was added; failures are handled as in analyse.
   Throwable throwable = null;
   ZException zException = null;
   int i = 0;
   try {
      if (fMedium != null)
         reader = new LineNumberReader(
            new FileReader( fMedium ), 65536 );
      else
         reader = new LineNumberReader(
            new StringReader( string ));

      executedPosition = iMedium;
      iLine = iLine0 - 1;
      executeSchema();
      process0 = dbc.getStatusProcess();
      dbc.setStatusProcess("Reading table...");
      // Warning count before the rows, compared at the end to decide whether to report success.
      i = dbc.getWarnings().count();
      executeTable();
      reader.close();
   } // try
   catch( ZException e ) {
      zException = e;
   }
   catch( IOException e ) {
      new Warning( e, dbc, iLine, analysedPosition );
      throwable = e;
   }
   catch( Exception e ) {
      e.printStackTrace();
      new Warning( e, dbc, iLine, executedPosition,
         fMedium, iMedium );
      throwable = e;
   }
   finally {
      // Closed also after an empty table, a warning or a failure.
      try{ if( reader != null ) reader.close(); } catch( IOException e ) {}
   }
   dbc.clearStatusLine();
   dbc.clearStatusProcess();
   if( process0 != null )
   dbc.setStatusProcess( process0 );

   if (throwable != null)
   throw new ZException( throwable.toString() );
   else
   if (zException != null)
   throw zException;

   if( i == dbc.getWarnings().count() ) {
   dbc.setStatusResult("Table reading successful!");
   }
   }
//------------------------

   void executeArray() throws IOException {
   int i1; Expression e1;
   Association base = dbc.base;
   // k is the number of rows analyseArray placed in this batch.
   int k = iRow;

   dbc.setStatusLineCount( dbc.getStatusLineInterval() );
   dbc.setStatusLine( (new StringBuffer())
      .append(iLine).append(":").append(iCol0).toString() );


 Long1 checkPoint = PN.initMemory();

   // Pass 1 runs each key cell against the key attribute; a failing key blanks its whole row, so
   // the later passes skip it.
   iRow = 0;
   while (iRow < k) {
      e1 = eField[iRow][0];
      // A cell shared with the row above is already executed and is kept as it is.
      if (e1.ass == null) { if (e1.
            execute(eAttr0.ass, true) == false) {
        for (i1=0; i1<colNum; ++i1) // skip the row
        eField[iRow][i1] = null;
      } // if
      } // if
      ++iRow;
   } // while
 PN.controlMemory( checkPoint, base );


   Expression e2;
   i1 = 0;
   int i2 = i1;
   int i3;
   // Pass 2, for each named non-key column: run each cell against the column attribute, then point
   // its result back at the key of its row.
   e1 = (Expression)list0.getFirst();
   while (list0.hasCurrent()) {
      ++i1;
      if (e1 != null) {
         i2 = i1;
         if (i1 != iCol0) {
            dbc.setStatusLineCount(
               dbc.getStatusLineInterval() );
            dbc.setStatusLine( (new StringBuffer())
               .append(iLine).append(":").append(i1)
               .toString() );

            // attribute values point back to the key with the reversed relation
            int type = list0.getType();
            // Example: a column typed ':' gives back links typed '>', a column typed '>' gives
            // ':', and any other type is kept.
            if (type == ':') i3 = '>';
            else if (type == '>') i3 = ':';
            else i3 = type;
            iRow = 0;
            while (iRow < k) {
               e2 = eField[iRow][i1];
               if (e2 != null) {
                  if (e2.ass == null) { if (e2.
                        execute(e1.ass, true) == false) {
                       eField[iRow][i1] = null;
                  } // if
                  } // if
                  if (eField[iRow][i1] != null) {
                  PList p2 = new PList();
                  p2.add(i3, eField[iRow][0].ass);
                  base.setConception(e2.ass, p2);
                  } // if
               } // if
               ++iRow;
            } // while
         PN.controlMemory( checkPoint, base );

         } // if
      } // if
         e1 = (Expression)list0.getNext();
   } // while
   dbc.setStatusLineCount( dbc.getStatusLineInterval() );
   dbc.setStatusLine( (new StringBuffer())
      .append(iLine).append(":")
      .append(iCol0).append("-").append(i2).toString() );

   // Pass 3, for each row: gather the non-key results under their column types and attach them to
   // the key. Clearing every used cell leaves eField empty for the next batch, where a short row
   // fills only its leading columns.
   iRow = 0;
   while (iRow < k) {
      i1 = 0;
      PList p2 = new PList();
      e1 = (Expression)list0.getFirst();
      while (list0.hasCurrent()) {
         ++i1;
      if (i1 != iCol0) {

      if (e1 != null) {
         i2 = list0.getType();
         e2 = eField[iRow][i1];
         if (e2 != null) {
            eField[iRow][i1] = null;
            p2.add(i2, e2.ass);
         } // if
      } // if
         }
         e1 = (Expression)list0.getNext();
   } // while
   if (eField[iRow][0] != null) {
   base.setConception(eField[iRow][0].ass, p2);
   eField[iRow][0] = null;
   }
PN.controlMemory( checkPoint, base );


      ++iRow;
   } // while
   executedPosition = analysedPosition;
   }
//-----------------------------------

   void executeSchema() throws IOException {
   // Every step must succeed: any warning or failed execution stops the read with a ZException
   // before a single row is read.
   analyseSchema();
   if (dbc.hasWarnings()) throw new ZException();
   analyseLine0(); // get eAttr
   if (dbc.hasWarnings()) throw new ZException();
   if (eAttr0.execute(null, true) == false)
   throw new ZException();
   eAttr0.deriveClass();
   // cnc must come back as a single value from getIfOne(57); otherwise the key name is ambiguous.
   eAttr0.cnc = eAttr0.ass.getIfOne(57);
   if( eAttr0.cnc == null) {
      eAttr0.warnFail("Ambiguous key attribute name");
   	throw new ZException();
   } // if

   PList pClass = new PList();
   PList pScalar = new PList();
   int i2; Expression e1;
   i2 = 0;
   e1 = (Expression)list0.getFirst();
   while (list0.hasCurrent()) {
      if (e1 != null && e1 != eAttr0) {
     if (e1.execute(null, true) == false)
     throw new ZException();
     e1.deriveClass();
      pScalar.add(e1);
      // The code stored with each attribute follows its slash levels: 59 when down and up are both
      // set, 62 for down only, 58 for up only, and 0 for neither.
      if (e1.down != 0 && e1.up != 0)
      pClass.add(59, e1.ass);
      else if (e1.down != 0)
      pClass.add(62, e1.ass);
      else if (e1.up != 0)
      pClass.add(58, e1.ass);
      else
      pClass.add(0, e1.ass);
      }
      e1 = (Expression)list0.getNext();
   } // while
   PList pList = dbc.insertSchema(
      eAttr0.ass, pClass, pScalar);
   // Entries still in pScalar after insertSchema are reported as conflicting.
   if (! pScalar.isEmpty()) {
      eAttr0.warnFail("", pScalar, "Conflicting schema");
   	throw new ZException();
   } // if
   Association a1 = eAttr0.ass.get();
   a1.normalizeClass();
   dbc.insertContents( a1 );

   // pList is walked in step with the non-key header entries; each type is copied into list0,
   // where executeArray reads it as the relation type.
   if (pList != null) {
      pList.init();
      e1 = (Expression)list0.getFirst();
      Association a2;
      while (list0.hasCurrent()) {
         if (e1 != null && e1 != eAttr0) {
         pList.getNext();
         list0.setType(pList.getType());
         a2 = e1.ass.get();
         a2.normalizeClass();
         pList.update(a2);
         } // if
         e1 = (Expression)list0.getNext();
      } // while
      dbc.insertRelation(a1, pList);
   } // if

   executedPosition = analysedPosition;
   }
//==============================

   void executeTable() throws IOException {
   Association base = dbc.base;
   // Rows are handled in batches of LINE_NUM, so only one batch of cells is held at a time. The
   // loop ends on an empty batch, on warnings, or on an interrupt.
   rowNum = LINE_NUM;
   eField = new Expression[rowNum][colNum];

Long1 checkPoint = PN.initMemory();


   analyseArray();
   while( iRow != 0 && ! dbc.isInterrupted() ) {
      executeArray();
PN.controlMemory( checkPoint, base );


      analyseArray();
   }
   eField = null;
   }
//------------------------------

  public static void main(String[] args) {
   // Builds a $readTable statement from the arguments, analyses it, executes it or does both, then
   // prints the warnings.
   int k; int i1; char c;
   DBConnection dbc = null;
   boolean analyse = true; boolean execute = true;
   String s; StringBuffer sb;
   boolean error = false;
   PrintStream out = System.out;


   k = 0;

   int len = args.length;

   // A database and a table file are required, plus one more argument when an option comes first.
   if( len<2 || args[0].charAt(0)=='-' && len<3 ) {
      out.println("Error: missing argument");
      error = true;
   }
   else if( args[k].charAt(0)=='-' ) {
      s = args[k].substring(1);
      if( s.equals("a") || s.equals("analyse") ) {
         execute = false;
      } // if
      else if( s.equals("r") || s.equals("read") ) {
         analyse = false;
      } // else
      else {
         out.println("Error: unrecognized table options");
         error = true;
      } // else
   k++;
   } // if

   
   if( error ) {
   out.println("Usage: ");
   out.println("java " +
"[<options>] Sav.Z.Table [<table_options>] " +
"<database> <table_file> [<key_colon_number> " +
"[<colon_number> ...]]");
   out.println("<table_options> ::= -a[nalyse] | -r" +
"[ead]");
   out.println();
   out.println("Example: ");
   out.println("java Sav.Z.Table -r Ex/Common Ex/Basic/DS.tab");
   out.println("or");
   out.println("java Sav.Z.Table Ex/Common.ass " +
      "Ex/Basic/DS.tab 1 2 3 4 5 6");
   System.exit(0);
   }


   try {dbc = new DBConnection(args[k++]);}
   catch(IOException e) {
      e.printStackTrace();
      System.exit(1);
   }
   dbc.setControlProcess(new ConsoleProcess());
   dbc.setControlLine(new ConsoleLine());
   dbc.setControlResult(new ConsoleResult());

   sb = new StringBuffer();
   // A table argument that starts with '$' is used as written; any other is read as a file.
   if (args[k].charAt(0) != '$')
      sb.append("$file ");
   sb.append(args[k]);
   ++k;
   while (k < args.length) {
      sb.append(", ");
      try {
         // Non-negative integers become column references: the arguments Ex/Common.ass DS.tab 1 2
         // give $readTable($file DS.tab, #1, #2). Any other argument is passed through unchanged.
         i1 = Integer.parseInt(args[k]);
         if( i1 < 0 ) throw new NumberFormatException();
         sb.append( '#' ).append( i1 );
      } // try
      catch( NumberFormatException nfe ) {
         sb.append( args[k] );
      } // catch NumberFormatException nfe
   ++k;
   } // while


   s = (new StringBuffer()).append("$readTable(")
      .append(sb).append(")").toString();

   out.print("Statement: ");
   out.println(s);
   
   Statement stm = new Statement(dbc, s);

   try {
      if( analyse ) {
         out.println("Analysing statement...");
         stm.analyse();
         if( ! dbc.hasWarnings() )
         out.println("Statement analysis successful!");
      }

      // Execution runs only if the analysis, when it was done, left no warnings.
      if( ! dbc.hasWarnings() && execute ) {
         out.println("Executing statement...");
         stm.execute();
         out.println("Statement execution successful!");
      }
   }
   catch( ZException e ) { /* message sent */ }

   PList warnings = dbc.getWarnings();
   Warning warn = (Warning)warnings.getFirst();
   i1 = 0;
   while( warn != null ) {
      // Pauses after 20 warnings. Because i1 restarts at 0 while the pending warning is still
      // printed, each later pause comes after 21.
      if( i1++ == 20 ) {
         while( true ) {
         out.println("More? (y/n)");
         out.flush();
         try{
            // The end of the input answers 'n'.
            int i2 = System.in.read();
            c = ( i2 < 0 ? 'n' : (char)i2 );
         } // try
         catch( IOException e ) {
            e.printStackTrace();
            c = 'n';
         } // catch
         // Other characters, such as the line end typed after an answer, are skipped.
         if( c == 'n' || c == 'y' ) break;
         } // while
         if( c == 'n' ) break;
         i1 = 0;
      } // if
      out.println( warn.toString() );
      warn = (Warning)warnings.getNext();
   } // while

   try{dbc.close();}
   catch(IOException e) {
			e.printStackTrace();
   }

   System.exit(0);
   }
//-----------------------------------

   void nextLine() throws IOException {
   // Reads on until a line has content beyond leading commentary and angle-bracket sections. At
   // the end of input, line is left null; otherwise iPos0 marks where the content starts.
   line = reader.readLine();
   while( line != null ) {
      ++iLine;
      int k1 = line.length();
      iPos0 = 0;
      while( iPos0 < k1 ) {
         int k2 = Statement.passCommentary( line, iPos0 );
         int k3 = Statement.passAngleBracket( line, k2 );
         // Stop when neither commentary nor a bracket section can be skipped.
         if( k3 == iPos0 ) break;
         iPos0 = k3;
      }

      // Skipped lines still count toward iLine and analysedPosition.
      analysedPosition += k1;
      if( iPos0 < k1 )
      return;
      line = reader.readLine();
   } // if
   }
//---------------------------

} // Table
//=============================
