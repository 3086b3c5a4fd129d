/*
 * Records a diagnostic and appends it to the connection's warning list as soon as it is built, so
 * creating one is enough to report it; being a RuntimeException, it can also be thrown. Its
 * position comes either from an explicit line and offset or from a statement, whose text gives the
 * line and the 1-based column. Constructors that take an exception split its text at the first ':'
 * into identifier and message, and toString joins the parts back into one line.
 */
package Sav.Z;

import java.io.File;

public class Warning extends RuntimeException {
   public String identifier;
   public String message;
   public int stmBegin; // - where the statement begins.
   public int position; // - where the warning occurs.
   public int iLine; // where the warning occurs.
   public int iPos; // position in iLine.
   public File fMedium;
   public int iMedium;

   public Warning(String identifier, DBConnection dbc,
         int iLine, int position, String message) {
      equip(identifier, dbc, iLine, position, message, null, 0);
   } // identifier, dbc, iLine, position, message
//-------------------

   public Warning(String identifier, Statement stm,
         int position) {
      equip(identifier, stm, position, null);
   } // identifier, stm, position
//--------------------------

   public Warning(String identifier, Statement stm,
         int position, String message) {
      equip(identifier, stm, position, message);
   } // identifier, stm, position, message
//------------------------------

   public Warning(Exception exception, DBConnection dbc,
         int iLine, int position) {
      // Example: exception text "java.io.IOException: x" gives identifier "java.io.IOException"
      // and message " x", keeping the leading space; text with no ':' becomes the identifier and
      // leaves the message null.
      String ss = exception.toString();
      int i1 = ss.indexOf(':');
      if (i1 >= 0) {
         equip(ss.substring(0, i1), dbc, iLine, position,
            ss.substring(i1+1), null, 0);
      } // if
      else
         equip(ss, dbc, iLine, position, null, null, 0);
   } // exception, dbc, iLine, position
//---------------------------

   public Warning(Exception exception, Statement stm,
         int position) {
      String ss = exception.toString();
      int i1 = ss.indexOf(':');
      if (i1 >= 0) {
         equip(ss.substring(0, i1), stm, position,
            ss.substring(i1+1));
      } // if
      else
         equip(ss, stm, position, null);
   } // exception, stm, position
//---------------------------------

   public Warning(String identifier, DBConnection dbc,
         int iLine, int position, String message, File fMedium, int iMedium) {
      equip(identifier, dbc, iLine, position, message, fMedium, iMedium);
   }
       //------------------------------------------------
   public Warning(Exception exception, DBConnection dbc,
         int iLine, int position, File fMedium, int iMedium) {
      String ss = exception.toString();
      int i1 = ss.indexOf(':');
      if (i1 >= 0) {
         equip(ss.substring(0, i1), dbc, iLine, position,
            ss.substring(i1+1), fMedium, iMedium);
      } // if
      else
         equip(ss, dbc, iLine, position, null, fMedium, iMedium);
   }
   /**
    * Used with explicit coordinates: stmBegin is set to -1 and iPos stays 0, so toString shows no
    * column.
    */
   public void equip(String identifier, DBConnection dbc,
         int iLine, int position, String message, File fMedium, int iMedium) {
      this.identifier = identifier;
      this.message = message;
      this.fMedium = fMedium;
      this.iMedium = iMedium;
      this.iLine = iLine;
      this.position = position;
      stmBegin = -1;
      dbc.warnings.add(this);
   }
//-------------------

   void equip(String identifier, Statement stm,
         int position, String message) {
      this.position = position;
      this.identifier = identifier;
      this.message = message;
      stmBegin = stm.toBegin();
      fMedium = stm.getFMedium();
      iMedium = stm.getIMedium();
      iLine = stm.getLineNumber();


      // The statement's line number refers to its begin; each newline up to position moves it on
      // by one.
      int i2 = stm.getBegin();
      while (i2 < position) {
      	char c = stm.text.charAt(i2);
      	if (c == '\n') iLine++;
      	i2++;
      } // while
      
      
      // The column is 1-based, counted back to the previous '\n' or '\r'; for text "ab\ncd" and
      // position 4, iPos is 2.
      int i1 = 1;
      for (int i=position-1; i>=0; --i) {
      	char c = stm.text.charAt(i);
      	if (c == '\n' || c == '\r') break;
      	i1++;
      } // for
      iPos = i1;

      stm.dbc.warnings.add(this);
      // Also marks the statement itself as having warnings.
      stm.hasWarnings = true;
   }
//-----------------------

   public String getIdentifier() {return identifier;}
//-----------------------

   public String getMessage() {return message;}
//------------------------

   public int getPosition() {return position;}
//------------------------

   public String toString() {
      StringBuffer sb = new StringBuffer(identifier);
      // Example: identifier "Error", file DS.tab, iMedium 0, iLine 3 and iPos 0 give "Error:
      // DS.tab: (3, ): " followed by the message.
      if( fMedium != null || iMedium != 0 ) {
      sb.append(": ");
      if( fMedium != null )
      sb.append( fMedium.getName() );
      if( iMedium != 0 )
      sb.append(", ").append(iMedium);
      }

      if( iLine != 0 || iPos != 0 ) {
      sb.append(": (");
      if( iLine != 0 )
      sb.append( iLine );
      sb.append(", ");
      if( iPos != 0 )
      sb.append( iPos );
      sb.append( ")" );
      }

      sb.append(": ");
      if (message != null) sb.append(message);
      return sb.toString();
   }
//----------------------

} // Warning
//===========================
