/*
 * Builds the attribute-selection page for one content name picked from the contents list. The
 * constructor takes the CONTENT parameter. fill asks the base for the lines a $printLine statement
 * prints for that name. write turns the result into a form that posts back with SOURCE=Attributes,
 * so doPost in HTTPConnection routes its Values and Help buttons. fill must run before write,
 * because write reads the sList and warnings that fill sets.
 */
package Sav.Servlet;

import Sav.Processor.PList;
import Sav.Z.DBConnection;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Attributes
{
   HTTPConnection cc;
   String content;
   /**
    * Output of the $printLine statement, one entry per line; it stays null when the statement
    * printed nothing, and writeList then writes an empty list.
    */
   String sList;
   PList warnings;

   Attributes(HTTPConnection cc, Parameters pa)
   {
      super();
      this.cc = cc;
      content = pa.getValue("CONTENT");
   }
   void fill() throws IOException
   {
      DBConnection c = new DBConnection(false);
      c.setCommutator(cc.comm);
      c.setStringWriter();
      c.setOutLimit();
   try
   {
      // The content passes through wrap, so a value holding a separator or an operator becomes an
      // empty quoted name instead of extra statement text.
      c.createStatement(
         new StringBuffer("$printLine(, (").append(cc.wrap(content)).append("))").toString()
      ).execute();
      StringWriter sWtr = c.getStringWriter();
      if (sWtr.getBuffer().length() != 0)
         sList = sWtr.getBuffer().toString();
      warnings = c.getWarnings();
   }
   finally
   {
      // Closing in finally releases the connection even when the statement throws.
      c.close();
   }}
   void write(HttpServletRequest req, HttpServletResponse resp) throws IOException
   {
      String serverName = req.getServerName();
      int serverPort = req.getServerPort();
      String servletPath = req.getServletPath();
      String action = new StringBuffer("http://").append(serverName).append(":").append(serverPort)
         .append(HTTPConnection.appPath).append(servletPath).toString();

      PrintWriter output = resp.getWriter();
      output.println("<HTML>");
      output.println("<BODY>");

      // attributes
      output.print("<FORM ACTION='");
      output.print(action);
      output.println("' METHOD='POST' TARGET='Frame3'>");
      output.println("<INPUT TYPE=HIDDEN NAME='SOURCE' VALUE='Attributes'>");
      // The content goes back as a hidden field, so the next POST still carries the name the
      // chosen attributes belong to.
      output.print("<INPUT TYPE=HIDDEN NAME='CONTENT' VALUE='");
      output.print(Code.toHTMLText(content));
      output.println("'>");

      output.println("<TABLE>");
      output.println("<TR>");
      // content
      output.println("<TD>");
      cc.writeList(output, "KEY_ATTRIBUTE", content, 1);
      output.println("</TD>");
      output.println("</TR>");
      output.println("<TR>");
      // attribute
      output.println("<TD>");
      cc.writeList(output, "ATTRIBUTE", sList, 3);
      output.println("</TD>");
      output.println("</TR>");
      output.println("</TABLE>");

      // buttons
      output.println("<INPUT TYPE=SUBMIT NAME='TARGET' VALUE='Values'>");
      output.println("<INPUT TYPE=RESET VALUE='Reset'>");
      output.println("<INPUT TYPE=SUBMIT NAME='TARGET' VALUE='Help'>");
      output.println("</FORM>");
      if (cc.isShuttingDown())
         output.println("Process was interrupted and retrieval is not complete possibly.");
      cc.warn(output, warnings);
      output.println("</BODY>");
      output.println("</HTML>");
      output.close();
   }
}
