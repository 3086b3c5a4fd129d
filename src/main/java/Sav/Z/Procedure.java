/*
 * Runs the print procedures and the printTable and readTable procedures of a statement. The
 * procedure word, in long or short form, selects an index. construe() must run first: it checks
 * the arguments and sets file, attrList, expr0, eAttr0 and, for readTable, table. execute() then
 * hands readTable to a Table, or writes names, nested class trees, relations or a delimited table
 * to a file or to the session writer. The printers share pw, sw, iLine and the outLimit/outSum
 * budget, and every nested step that moves an association with con() is followed by an uncon() on
 * the same association.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public class Procedure implements Interface {

   /**
    * The procedure call itself: its list holds the arguments and its cnc holds the procedure word.
    */
   Expression expr;
   /**
    * Key expression of printTable, the first argument after an optional file argument.
    */
   Expression expr0;
   /**
    * First valid attribute after the key (printTable) or the first attribute (readTable);
    * printTable sets it to null when it yields no key column.
    */
   Expression eAttr0;
   /**
    * Arguments to print, or the column attributes that follow eAttr0.
    */
   PList      attrList;
   /**
    * Association cursor fetched from dbc in execute1; the printers move it with con/uncon and read
    * from it.
    */
   Association base;

   String name;
   int    index;

   /**
    * The order of these codes matters: construe and execute1 compare them with < and >=, so codes
    * below I_printTable take plain argument lists and I_readTable and above go to Table.
    */
   final static int I_print          = 1;
   final static int I_printLine      = 2;
   final static int I_printName      = 3;
   final static int I_printClass     = 4;
   final static int I_printRelation  = 5;
   final static int I_printTable     = 6;
   final static int I_readTable      = 7;
   /**
    * Maps both the long and the short name of each procedure to its code; the first constructor
    * unboxes the lookup result, so its name must be a key here.
    */
   final static Hashtable
     $funIndexes = new Hashtable();
   static {
      $funIndexes.put("print", new Integer(I_print));
      $funIndexes.put("p", new Integer(I_print));
      $funIndexes.put("printLine", new Integer(I_printLine));
      $funIndexes.put("pl", new Integer(I_printLine));
      $funIndexes.put("printName", new Integer(I_printName));
      $funIndexes.put("pn", new Integer(I_printName));
      $funIndexes.put("printClass", new Integer(I_printClass));
      $funIndexes.put("pc", new Integer(I_printClass));
      $funIndexes.put("printRelation", new Integer(I_printRelation));
      $funIndexes.put("pr", new Integer(I_printRelation));
      $funIndexes.put("printTable", new Integer(I_printTable));
      $funIndexes.put("pt", new Integer(I_printTable));
      $funIndexes.put("readTable", new Integer(I_readTable));
      $funIndexes.put("rt", new Integer(I_readTable));
   }

   File file;
   /**
    * Separates table cells; a space is always printed after it.
    */
   char delimiter = ';';
   int  argNumber;
   /**
    * Output line counter, shown on the status line; printName also uses it to decide whether a
    * comma goes before a name.
    */
   int  iLine;
   /**
    * Set only by the second constructor; it makes printRelation1 also show direction 62 for
    * entries with a concept, and show any relations at all for entries without one.
    */
   boolean unlimitedRel;

   PrintWriter pw;
   StringWriter sw;
   /**
    * A limit of 0 means unlimited. Otherwise loops stop once the buffer exceeds outLimit - outSum;
    * e.g. limit 1000 and sum 800 stop after more than 200 chars.
    */
   int outLimit, outSum;

   Table table;
   Concept    cAttr0;
   /**
    * Column concepts of printTable grouped by direction (58, 59, any other), with colNum, colNum1
    * and colNum2 as their lengths.
    */
   Concept[]  cAttr, cAttr1, cAttr2;
   int colNum, colNum1, colNum2;

   /**
    * Builds a procedure from a call; its name comes from expr.cnc and its code from $funIndexes.
    */
   Procedure (Expression expr) throws java.io.IOException {
      this.name = expr.cnc.toString();
      this.index = ((Integer)$funIndexes.get(name)).intValue();
      this.expr = expr;
      attrList = new PList();
   }

   /**
    * Builds a printRelation over already construed attributes, replacing expr.cnc with the
    * procedure name and turning on unlimitedRel.
    */
   Procedure (Expression expr, PList attrList) {
      this.expr = expr;
      this.attrList = attrList;
      name = "printRelation"; index = I_printRelation;
      expr.cnc = new Concept(name);
      unlimitedRel = true;
   }

   void clearStatusDataLine () {
      expr.stm.dbc.clearStatusLine();
   }

   /**
    * Checks the arguments once before execution and marks expr NONE when printTable lacks a valid
    * key expression.
    */
   void construe () throws java.io.IOException {
      int flags = DELIVERED;  // construe flags for the arguments
      Expression e; boolean first;

      // argNumber counts every argument, including a file argument; the loop moves the list
      // cursor, so the next step restarts it with getFirst.
      argNumber = 0; first = true;
      for (e = (Expression)expr.list.getFirst(); e != null;
	e = (Expression)expr.list.getNext()) {
	  argNumber++;
      }

      // optional leading file argument
      e = (Expression)expr.list.getFirst();
      // A leading specification is construed as DESCRIPTIVE for print procedures but not for
      // readTable. A FILE result with an empty name is turned into NONE, otherwise its file
      // becomes the output; in both cases the argument is skipped.
      if (e.index == SPECIFICATION) {
	 if (index < I_readTable)
		e.construeSpecific(null, flags | DESCRIPTIVE);
	 else
		e.construeSpecific(null, flags);
	 if (e.index == FILE) {
	    if (e.cnc.toString().equals("")) {
		e.index = NONE;
	    }
	    else file = e.file;
	 }
	 e = (Expression)expr.list.getNext();
      }
      else if (e.index == NONE)
        e = (Expression)expr.list.getNext();

      // For print and printLine, string literals are kept unconstrued because printLine writes
      // their text directly; every other argument is construed, and all are added to attrList.
      if (index < I_printTable) {
	 while (e != null) {
	    if (index <= I_printLine && e.focus(STRING))
	       ;
	    else e.construe(null, flags);
	    attrList.add(e);
            e = (Expression)expr.list.getNext();
         }
	 return;
      }
      if (index == I_printTable) {
	 // A missing key, or a key that fails to construe, sets expr.index to NONE, and no attributes
	 // are read.
	 if (e == null) {
	    expr.warnErr("Missing expression", expr.end - 1);
	    expr.index = NONE;
	    return;
	 }
	 if (e.index == NONE) {
	    e.warnErr0("Missing expression");
	    expr.index = NONE;
	    return;
	 }
	 e.construe(null, flags);
	 if (e.index == NONE) {
	    expr.index = NONE;
	    return;
	 }
	 expr0 = e;
	 e = (Expression)expr.list.getNext();
	 first = true;
	 // Attributes that fail are removed from expr.list. The first valid one becomes eAttr0 with
	 // its slashes cleared, and later ones are construed as ENUMERABLE.
	 while (e != null) {
	    e.construe(null, flags);
	    if (e.index == NONE) {
	       if (e.copula == null)
		  e.warnErr0("Missing attribute name");
	       expr.list.remove();
	    }
	    else if (first) {
	       first = false;
	       if (e.down != 0 || e.up != 0) {
		  e.warnErr("Unexpected slash", e.slashPos);
		  if (e.down != 0) e.down = 0;
		  if (e.up != 0) e.up = 0;
	       }
	       eAttr0 = e;
	       flags = ENUMERABLE;
	    }
	    else {
	       if (e.down > 0 || e.up > 0) {
		  e.warnErr("Unexpected slash level", e.slashPos);
		  // A positive slash level becomes -1 rather than 0, so printTable's nonzero test on down
		  // and up still sees the slash.
		  if (e.down > 0) e.down = -1;
		  if (e.up > 0)   e.up = -1;
	       }
	       attrList.add(e);
	    }
	    e = (Expression)expr.list.getNext();
	 }
	 return;
      }

      // readTable
      int iAttrBuf = 0; first = true;
      while (e != null) {
	 e.construe(null, flags);
	 if (e.index == NONE) {
	    if (e.copula == null)
	       e.warnErr0("Missing attribute name");
	    expr.list.remove();
	 }
	 else {
	    if (e.focus(NUMBER) && e.cnc == null)
	       e.cnc = new Concept(++iAttrBuf);
	    if (first) {
	       first = false;
	       eAttr0 = e;
	       flags = ENUMERABLE;
	    }
	    else {
	       if (e.down > 0 || e.up > 0) {
		  e.warnErr("Unexpected slash level", e.slashPos);
		  if (e.down > 0) e.down = -1;
		  if (e.up > 0)   e.up = -1;
	       }
	       attrList.add(e);
	    }
	 }
	 e = (Expression)expr.list.getNext();
      }
      // The Table is built from this procedure's fields, so attrList and eAttr0 must be complete
      // first.
      table = new Table(this);
      table.analyse();
   }

   /**
    * A ZException passes through unchanged. Any other exception clears the status line, frees the
    * inner expression, records a Warning at expr.begin and is rethrown as a ZException. On success
    * the method returns false.
    */
   boolean execute () throws ZException {
      try {
	 execute1();
      }
      catch (ZException e) {
	 throw e;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 clearStatusDataLine();
	 expr.freeInnerExpression();
	 new Warning(e, expr.stm, expr.begin);
	 throw new ZException(e.toString());
      }
      finally {
	 // The file of a print procedure is closed, also after a failure; readTable sets no pw.
	 if (file != null && pw != null) pw.close();
      }
      return false;
   }

   /**
    * Sets up the output and dispatches on index. Afterwards, session output that is over budget
    * raises a failure warning.
    */
   void execute1 () throws ZException, java.io.IOException {
      if (index >= I_readTable) {
	 table.execute();
	 return;
      }

      base = expr.stm.dbc.getBase();
      setPrintWriter(file);
      // iLine starts at 1 so the status line counts the first output line.
      iLine = 1; setStatusDataLine(iLine);

      switch (index) {
	 case I_print:
	    printLine(false); break;
	 case I_printLine:
	    printLine(true); break;
	 case I_printName:
	    printName(); break;
	 case I_printClass:
	    printClass(); break;
	 case I_printRelation:
	    printRelation(); break;
	 case I_printTable:
	    printTable(); break;
      }
      if (sw != null && outLimit != 0) {
	 if (sw.getBuffer().length() > outLimit - outSum)
	   expr.warnFail("Out size > "+outLimit+"b limit");
      }
      clearStatusDataLine();
      expr.freeInnerExpression();
   }

   /**
    * Each listed expression that executes has its class derived and printed as a tree, with ",\n"
    * between expressions; with no arguments the whole base is printed. The output always ends with
    * ";".
    */
   void printClass () throws java.io.IOException {
      Expression  e;
      Long1 memory = PN.initMemory();
      if (!attrList.isEmpty()) {
	 e = (Expression)attrList.getFirst();
	 while (e != null) {
	    if (e.execute(null)) {
	       e.deriveClass();
	       printClass1(e.ass, 0);
	    }
	    e.ass = null;
	    if (sw != null && outLimit != 0) {
	       if (sw.getBuffer().length() > outLimit - outSum) break;
	    }
	    // A comma is printed only when another expression follows, so the last one gets none.
	    if (attrList.hasNext()) pw.println(",");
	    e = (Expression)attrList.getNext();
	    PN.controlMemory(memory, base);
	 }
      }
      else printClass1(base, 0);
      pw.println(";");
      pw.flush();
   }
   /**
    * Prints the 56 entries of ass, recursing into each entry's 57 connection. len is the current
    * column. Braces are left out when getIfOne(56) finds a concept. For example, at len 0 with
    * names a and bc the output is "{ a,\n  bc\n}". A nested level starts at the column after "a:
    * ", since tab+2 = 2+1+2 = 5.
    */
   void printClass1 (final Association ass, int len) throws java.io.IOException {
      Concept cnc; int tab;
      boolean first = true;
      Concept curSimple = ass.getIfOne(56);
      if (curSimple == null) {
	 pw.print("{ ");
	 len += 2;
      }
      Long1 memory = PN.initMemory();
      cnc = ass.getFirst(56);
      while (cnc != null && !expr.stm.dbc.isInterrupted()) {
	 ass.con();
	 // Top-level base entries that have neither a concept nor a 57 connection are skipped.
	 if (ass == base && !ass.hasConcept() && !ass.hasConnect(57)) {
	    ass.uncon();
	    cnc = ass.getNext(56);
	    continue;
	 }
	 if (first) {
	    first = false;
	 } else {
	    pw.print(",");
	    printLineSpace(len, ass);
	 }
	 String sName = cnc.toString();
	 pw.print(sName);
	 tab = len + sName.length();
	 if (ass.hasConnect(57)) {
	    pw.print(": "); ass.con(57);
	    printClass1(ass, tab+2);
	    ass.uncon();
	 }
	 ass.uncon();
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, base);
	 cnc = ass.getNext(56);
      }
      if (curSimple == null) {
	 printLineSpace(len-2, ass);
	 pw.print("}");
      }
   }

   /**
    * Prints the 57 concepts of ass, separated by ", " or, line by line, by newlines that advance
    * iLine.
    */
   void printLine (final Association ass, boolean lineByLine) throws java.io.IOException {
      Concept cnc;
      boolean first = true;
      String sName;
      Long1 memory = PN.initMemory();
      cnc = ass.getFirst(57);
      while (cnc != null) {
	 if (first) {
	    first = false;
	 } else {
	    if (lineByLine) {
	       pw.println();
	       setStatusDataLine(++iLine);
	    }
	    else pw.print(", ");
	 }
	 sName = cnc.toString();
	 pw.print(sName);
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, ass);
	 cnc = ass.getNext(57);
      }
   }

   /**
    *  Prints string literals as they are and the attributes
    *  of every other listed expression.
    */
   void printLine (boolean lineByLine) throws java.io.IOException {
      Expression  e;
      Long1 memory = PN.initMemory();
      if (attrList.isEmpty() && lineByLine) {
	 pw.println();
      }
      else {
	 e = (Expression)attrList.getFirst();
	 while (e != null) {
	    // Drops the first and last characters of the literal's source text, i.e. its quotes.
	    if (e.index == STRING)  // string literal
	      pw.print(e.text.substring(e.begin+1, e.end-1));
	    else if (e.execute(null)) {
	       e.deriveClass();
	       printLine(e.ass, lineByLine);
	    }
	    e.ass = null;
	    // printLine ends every item with a newline; print writes items with no separator between
	    // them.
	    if (lineByLine) pw.println();
	    if (sw != null && outLimit != 0) {
	       if (sw.getBuffer().length() > outLimit - outSum) break;
	    }
	    PN.controlMemory(memory, base);
	    e = (Expression)attrList.getNext();
	 }
      }
      pw.flush();
   }

   /**
    * Starts a new output line indented by n spaces and advances the status line count.
    */
   void printLineSpace (final int n, final Association ass) throws java.io.IOException {
      pw.println();
      setStatusDataLine(++iLine);
      for (int i = 0; i < n; i++)
	 pw.print(' ');
   }

   /**
    *  Prints the names of the base, or of every listed expression.
    */
   void printName () throws java.io.IOException {

      Expression e;
      Long1 memory = PN.initMemory();

      // With no arguments every 56 entry of base is printed; since iLine starts at 1, the comma
      // appears only before the second and later names.
      if (attrList.isEmpty()) {
	 Concept cnc;
	 cnc = base.getFirst(56);
	 while (cnc != null && !expr.stm.dbc.isInterrupted()) {
	    if (iLine > 1) pw.println(",");
	    String sName = cnc.toString();
	    pw.print(sName);
	    setStatusDataLine(++iLine);
	    if (sw != null && outLimit != 0) {
	       if (sw.getBuffer().length() > outLimit - outSum) break;
	    }
	    PN.controlMemory(memory, base);
	    cnc = base.getNext(56);
	 }
      }
      else {
	 e = (Expression)attrList.getFirst();
	 while (e != null) {
	    if (e.execute(null)) {
	       printName1(e.ass);
	    }
	    e.ass = null;
	    if (sw != null && outLimit != 0) {
	       if (sw.getBuffer().length() > outLimit - outSum) break;
	    }
	    PN.controlMemory(memory, base);
	    e = (Expression)attrList.getNext();
	 }
      }
      pw.println(";");
      pw.flush();
   }
   /**
    * Saves iLine on entry so that only the first name of this association has no comma before it.
    */
   void printName1 (final Association ass) throws java.io.IOException {
      Concept cnc;
      int first = iLine;
      Long1 memory = PN.initMemory();
      cnc = ass.getFirst(56);
      while (cnc != null && !expr.stm.dbc.isInterrupted()) {
	 if (iLine > first) pw.println(",");
	 String sName = cnc.toString();
	 pw.print(sName);
	 setStatusDataLine(++iLine);
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, ass);
	 cnc = ass.getNext(56);
      }
   }

   /**
    * Moves base along direction and prints each 57 concept on its own line at column len. The
    * prefix is " /" for 58, " \" for 62 and " \/" otherwise. Returns whether at least one concept
    * was printed.
    */
   boolean printRel (int len, int direction) throws java.io.IOException {
      Concept cnc;
      boolean first = true;
      base.con(direction);
      Long1 memory = PN.initMemory();
      cnc = base.getFirst(57);
      while (cnc != null) {
	 if (first) {
	    first = false;
	 } else {
	    pw.print(",");
	    printLineSpace(len, base);
	 }
	 if (direction == 58) pw.print(" /");
	 else
	 if (direction == 62) pw.print(" \\");
	 else pw.print(" \\/");
	 String sName = cnc.toString();
	 pw.print(sName);
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, base);
	 cnc = base.getNext(57);
      }
      base.uncon();
      return !first;
   }

   /**
    *  Prints the classes of the base, or of every listed expression,
    *  together with their relations.
    */
   void printRelation () throws java.io.IOException {

      Expression e;
      Long1 memory = PN.initMemory();
      if (!attrList.isEmpty()) {
	 e = (Expression)attrList.getFirst();
	 while (e != null && !expr.stm.dbc.isInterrupted()) {
	    if (e.execute(null, true)) {
	       e.deriveClass();
	       printRelation1(e.ass, 0);
	       e.ass = null;
	       if (sw != null && outLimit != 0) {
		  if (sw.getBuffer().length() > outLimit - outSum) break;
	       }
	       PN.controlMemory(memory, base);
	       // A separating comma follows only an expression that executed and has another
	       // expression after it.
	       if (attrList.hasNext()) pw.println(",");
	    }
	    e = (Expression)attrList.getNext();
	 }
      }
      else printRelation1(base, 0);
      pw.println(";");
      pw.flush();
   }
   /**
    * Works like printClass1 but adds a parenthesised list of relations after each name. When ass
    * is not base, base is moved to the same concept so the relation lookups follow the entry being
    * printed.
    */
   void printRelation1 (final Association ass, int len) throws java.io.IOException {
      Concept cnc;
      boolean first = true, slash, middle, backslash;
      Long1 memory = PN.initMemory();

      Concept curSimple = ass.getIfOne(56);
      if (curSimple == null) {
	 pw.print("{ ");
	 len += 2;
      }
      cnc = ass.getFirst(56);
      while (cnc != null && !expr.stm.dbc.isInterrupted()) {
	 if (first) {
	    first = false;
	 } else {
	    pw.print(",");
	    printLineSpace(len, ass);
	 }

	 String sName = cnc.toString();
	 pw.print(sName);
	 int tab = len + sName.length();
	 ass.con();
	 if (ass != base) {
	    base.con(cnc);
	 }

	 // An entry with a concept always shows directions 58 and 59, and 62 only when unlimitedRel is
	 // set; an entry without a concept shows relations only when unlimitedRel is set.
	 slash = middle = backslash = false;
	 if (ass.hasConcept()) {
	    slash = base.hasConnect(58);
	    middle = base.hasConnect(59);
	    if (unlimitedRel) backslash = base.hasConnect(62);
	 }
	 else if (unlimitedRel) {
	    slash = base.hasConnect(58);
	    middle = base.hasConnect(59);
	    backslash = base.hasConnect(62);
	 }
	 if (slash || middle || backslash) {
	    pw.print(" ("); tab += 2;
	 }
	 if (slash) printRel(tab, 58);
	 if (middle) {
	    if (slash) { pw.print(","); printLineSpace(tab, base); }
	    printRel(tab, 59);
	 }
	 if (backslash) {
	    if (slash || middle) { pw.print(","); printLineSpace(tab, base); }
	    printRel(tab, 62);
	 }
	 // The closing parenthesis goes on a new line at tab-1, which is the column of the opening
	 // "(".
	 if (slash || middle || backslash) {
	    printLineSpace(tab-1, base); pw.print(')');
	 }
	 // Descends both cursors along 57 for the nested level, then undoes the moves in reverse
	 // order.
	 if (ass.hasConnect(57)) {
	    pw.print(": "); ass.con(57);
	    if (ass != base) base.con(57);
	    printRelation1(ass, tab+2);
	    ass.uncon();
	    if (ass != base) base.uncon();
	 }
	 ass.uncon();
	 if (ass != base) {
	    base.uncon();
	 }
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, base, ass);
	 cnc = ass.getNext(56);
      }
      if (curSimple == null) {
	 printLineSpace(len-2, ass);
	 pw.print("}");
      }
   }

   /*
    *  Prints a table: a header line with the key attribute and the
    *  column names, then one line per key with the column values.
    */
   void printTable () throws java.io.IOException {
      // A key expression that fails prints nothing, not even the header.
      if (!expr0.execute(null, true)) return;
      final Association keyB = expr0.ass;
      Association prefB = null;

      Association keyC = keyB;
      // Without a key attribute, the keys are keyB and prefB is keyB.get(56). With one, keyC is
      // looked up through it; if that finds nothing, eAttr0 is put back into attrList as an
      // ordinary column and cleared.
      if (eAttr0 == null) {
	 prefB = keyB.get(56);
      }
      else {
	 if (eAttr0.execute(null, true)) {
	    keyC = keyB.get(eAttr0.ass, 57, 57, 57);
	    if (keyC.has()) {
	       keyC.setSense(keyB.getSense());
	       prefB = eAttr0.ass;
	    }
	    else {
	       keyC = keyB;
	       prefB = keyB.get(56);
	       attrList.getFirst();
	       attrList.insert(eAttr0);
	       eAttr0 = null;
	    }
	 }
	 else {
	    keyC = keyB;
	    prefB = keyB.get(56);
	 }
      }
      expr0.ass = null;
      if (eAttr0 != null) eAttr0.ass = null;

      // The key attribute must resolve to a single concept; otherwise a failure warning is given
      // and nothing is printed.
      cAttr0 = prefB.getIfOne(57);
      if (cAttr0 == null) {
	 if (eAttr0 != null)
	    expr0.warnFail("Ambiguous key attribute name");
	 else expr0.warnFail("Ambiguous key attribute");
	 return;
      }

      Expression e;
      colNum = colNum1 = colNum2 = 0;
      cAttr = cAttr1 = cAttr2 = null;

      if (eAttr0 != null || !attrList.isEmpty()) {
	 PList attrC = new PList();
	 e = (Expression)attrList.getFirst();
	 while (e != null) {
	    if (e.execute(null, true)) {
	       int direction;
	       // Direction from the slashes: both → 59, down only → 62, up only → 58, neither → 0.
	       // Nonzero tests also catch the -1 levels set in construe.
	       if (e.down != 0 && e.up != 0) direction = 59;
	       else
	       if (e.down != 0)   direction = 62;
	       else
	       if (e.up != 0)     direction = 58;
	       else   direction = 0;
	       // A result with more than one concept is split into single-concept associations that
	       // share its direction.
	       if (e.ass.getPower() != 1) {
		  Concept cnc = e.ass.getFirst(57);
		  while (cnc != null) {
		     Association ass = new Association();
		     ass.set(cnc);
		     attrC.add(direction, ass);
		     cnc = e.ass.getNext(57);
		  }
	       }
	       else {
		  attrC.add(direction, e.ass);
	       }
	       e.ass = null;
	    }
	    e = (Expression)attrList.getNext();
	 }

	 // selectSchema chooses the columns, and a null result counts as none. A first pass counts the
	 // columns by type and a second fills the arrays: 58 → cAttr, 59 → cAttr1, any other type
	 // (including 0) → cAttr2.
	 PList columns = expr.stm.dbc.selectSchema(prefB, attrC, (PList)attrC.clone());
	 if (columns == null) columns = new PList();
	 colNum = colNum1 = colNum2 = 0;
	 Association ass;
	 ass = (Association)columns.getFirst();
	 while (columns.hasCurrent()) {
	    if (ass != null) {
	       int direction = columns.getType();
	       if (direction == 58) colNum++;
	       else if (direction == 59) colNum1++;
	       else colNum2++;
	    }
	    ass = (Association)columns.getNext();
	 }
	 if (colNum > 0)       cAttr    = new Concept[colNum];
	 if (colNum1 > 0)      cAttr1   = new Concept[colNum1];
	 if (colNum2 > 0)      cAttr2   = new Concept[colNum2];
	 int iAttr = 0, iAttr1 = 0, iAttr2 = 0;
	 ass = (Association)columns.getFirst();
	 while (columns.hasCurrent()) {
	    if (ass != null) {
	       int direction = columns.getType();
	       if (direction == 58) {
		  cAttr[iAttr++] = ass.getIfOne(57);
	       }
	       else if (direction == 59) {
		  cAttr1[iAttr1++] = ass.getIfOne(57);
	       }
	       else {
		  cAttr2[iAttr2++] = ass.getIfOne(57);
	       }
	    }
	    ass = (Association)columns.getNext();
	 }
      }

      else { // all columns from prefB
	 // With no attributes, all columns are taken: the first connection list fills cAttr from its
	 // 56 concepts, the second fills cAttr1 from its 57 concepts, and cAttr2 stays empty.
	 PList attrC = new PList();
	 Association ass = new Association();
	 ass.setCategory(56);
	 attrC.add(58, ass);
	 attrC.add(59, ass);

	 PList columns = base.getConnectionList(prefB, attrC);
	 Association assC = (Association)columns.getFirst();
	 Association assC1 = (Association)columns.getNext();
	 colNum = (int)assC.getPower();
	 if (colNum > 0) {
	    cAttr = new Concept[colNum];
	    int iAttr = 0;
	    Concept cnc = assC.getFirst(56);
	    while (cnc != null) {
	       cAttr[iAttr++] = cnc;
	       cnc = assC.getNext(56);
	    }
	 }
	 colNum1 = (int)assC1.getPower();
	 if (colNum1 > 0) {
	    cAttr1 = new Concept[colNum1];
	    int iAttr = 0;
	    Concept cnc = assC1.getFirst(57);
	    while (cnc != null) {
	       cAttr1[iAttr++] = cnc;
	       cnc = assC1.getNext(57);
	    }
	 }
      }

      // print column names
      Concept cnc;
      int iAttr = 0; iLine = 0;
      if (cAttr0 != null) {
	 pw.print(cAttr0);
	 iAttr++;
      }
      for (int i = 0; i < colNum; i++) {
	 if (iAttr++ > 0) { pw.print(delimiter); pw.print(' '); }
	 pw.print('/');
	 pw.print(cAttr[i]);
      }
      for (int i = 0; i < colNum1; i++) {
	 if (iAttr++ > 0) { pw.print(delimiter); pw.print(' '); }
	 pw.print("\\/");
	 pw.print(cAttr1[i]);
      }
      for (int i = 0; i < colNum2; i++) {
	 if (iAttr++ > 0) { pw.print(delimiter); pw.print(' '); }
	 pw.print('\\');
	 pw.print(cAttr2[i].toString());
      }
      pw.println();
      setStatusDataLine(++iLine);
      cnc = prefB.getFirst(57);
      // keyC and base are both moved to the key attribute and then along 57. Rows come from keyC
      // if it is non-empty; otherwise, when keyC's sense is 57, they come from base.
      keyC.con(cnc).con(57); base.con(cnc).con(57);

      String prefix;
      if (cAttr0 == null)  prefix = null;
      else                 prefix = "";

      if (keyC.has())
	printTable1(prefix, keyC);
      else
      if (keyC.getSense() == 57 && base.has())
	printTable1(prefix, base);

      // Undoes the two con steps made on each cursor.
      keyC.uncon().uncon();
      base.uncon().uncon();
      pw.flush();

   }
   /**
    * Prints one row per 57 concept of ass: the prefix and key, then each non-empty column group,
    * with base moved to the key and the group's direction. iAttr counts the cells already written
    * so printTable2 knows whether to start with a delimiter.
    */
   void printTable1 (final String sPref, final Association ass) throws java.io.IOException {
      Concept cnc;
      Long1 memory = PN.initMemory();
      cnc = ass.getFirst(57);
      while (cnc != null) {
	 int iAttr = 0;
	 if (sPref != null) { pw.print(sPref); pw.print(cnc);
	 iAttr++; }
	 base.con(cnc);
	 if (colNum > 0) {
	    base.con(58);
	    printTable2(cAttr, iAttr);  base.uncon();  iAttr += colNum;
	 }
	 if (colNum1 > 0) {
	    base.con(59);
	    printTable2(cAttr1, iAttr);  base.uncon();  iAttr += colNum1;
	 }
	 if (colNum2 > 0) {
	    base.con(62);
	    printTable2(cAttr2, iAttr);  base.uncon();
	 }
	 pw.println();
	 setStatusDataLine(++iLine);
	 // When rows come from keyC with sense 57 and base has deeper 57 entries, the nested keys are
	 // printed as their own rows with the prefix extended, e.g. key a with child b gives "a: b".
	 if (ass != base && ass.getSense() == 57) {
	    if (base.has(57)) {
	       base.con(57);
	       if (sPref != null)
		 printTable1(sPref+cnc+": ", base);
	       else printTable1(null, base);
	       base.uncon();
	    }
	 }
	 base.uncon();
	 // An interrupt ends this level at once, without the budget check.
	 if (expr.stm.dbc.isInterrupted()) return;
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, base, ass);
	 cnc = ass.getNext(57);
      }
   }
   /**
    * Writes one cell per column: base is moved to the column and along 57, and its contents are
    * printed if it is non-empty. An empty cell leaves only the delimiter.
    */
   void printTable2 (final Concept cAttr[], int iAttr) throws java.io.IOException {
      Concept cnc;
      final int n = cAttr.length;
      if (iAttr > 0) { pw.print(delimiter); pw.print(' '); }
      Long1 memory = PN.initMemory();
      for (int i = 0; i < n; i++) {
	 if (i > 0) { pw.print(delimiter); pw.print(' '); }
	 base.con(cAttr[i]).con(57);
	 if (base.has()) base.print(pw, 57, 0, false, false);
	 base.uncon().uncon();
	 if (expr.stm.dbc.isInterrupted()) break;
	 if (sw != null && outLimit != 0) {
	    if (sw.getBuffer().length() > outLimit - outSum) break;
	 }
	 PN.controlMemory(memory, base);
      }
   }

   /**
    * Without a file, output goes to the session writer and takes its limits from dbc.
    */
   void setPrintWriter (File file) throws java.io.IOException {
      if (file == null) {
	 outLimit = expr.stm.dbc.getOutLimit();
	 outSum  = expr.stm.dbc.getOutSum();
	 pw  = expr.stm.dbc.getPrintWriter();
	 sw  = expr.stm.dbc.getStringWriter();
      }
      else {  // File
	 // File output has no size limit because sw stays null. The 64 KiB buffer is written out by
	 // each print method's flush, and execute closes the file.
	 pw  = new PrintWriter(new BufferedWriter(new FileWriter(file), 64*1024));
      }
   }

   /**
    * Shows the line number as text on the dbc status line.
    */
   void setStatusDataLine (int i) {
      expr.stm.dbc.setStatusLine(Integer.toString(i));
   }
}
