/*
 * Builds the table of records that match the values chosen on the values form. The constructor
 * turns the posted fields into statement text: the content name with its chosen values goes into
 * aValues0, and the fields after it up to TARGET go into aValues. fill joins these with the
 * requested attribute names into a $printTable statement and keeps its printed lines. write
 * renders those lines as an HTML table, and when the output carries $WebPage it makes the first
 * column a link. The constructor, fill and write share these fields and must run in that order.
 */
package Sav.Servlet;

import Sav.Processor.PList;
import Sav.Z.DBConnection;
import Sav.Z.Fielder;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Records
{
   HTTPConnection cc;
   String content;
   /**
    * Header of the first column; it equals content, so it is null exactly when content is.
    */
   String attribute0;
   String[] attribute;
   /**
    * Condition on the content name: for example Color: {red,blue} when two values were posted
    * under the field named Color, or Color: red for a single value.
    */
   StringBuffer aValues0;
   /**
    * Further name: value conditions joined by commas; it stays null when no field lies between the
    * scanned start and TARGET.
    */
   StringBuffer aValues;
   String sList;
   PList warnings;

   Records(HTTPConnection cc, Parameters pa)
   {
      super();
      this.cc = cc;
      content = pa.getValue("CONTENT");
      attribute0 = content;
      attribute = pa.getValues("ATTRIBUTE");
      // With neither a content nor any attribute there is nothing to ask for. The buffers stay
      // null, and fill and write test the same condition.
      if ((attribute0 == null) && (attribute == null))
         return;
      aValues0 = new StringBuffer();
      aValues0.append(cc.wrap(content)).append(": ");
      // The values are the fields posted under the content name itself; when there are none, the
      // condition ends right after the colon.
      String[] v = pa.getValues(content);
      if (v != null)
      {
         if (v.length > 1)
            aValues0.append("{");
         aValues0.append(cc.wrap(v[0]));
         for (int i = 1; i < v.length; i++)
         {
            aValues0.append(",").append(cc.wrap(v[i]));
         }
         if (v.length > 1)
            aValues0.append("}");
      }
      // other given properties
      boolean first = true;
      int len = pa.getNames().length;
      // Scans the fields after the position pa.getIndex returns and stops at TARGET, so the submit
      // button and the fields after it never become conditions.
      for (int i = pa.getIndex() + 1; i < len; i++)
      {
         String s = pa.getName(i);
         if (s.equals("TARGET"))
            break; // for
         if (first)
         {
            first = false;
            aValues = new StringBuffer();
         }
         else
            aValues.append(",");

         // A field Size posted twice, with S and M, adds Size: {S,M}; each later field adds a
         // comma before its own pair.
         v = pa.getValues(i);
         aValues.append(cc.wrap(pa.getName(i))).append(": ");
         if (v.length > 1)
            aValues.append("{");
         aValues.append(cc.wrap(v[0]));
         for (int k = 1; k < v.length; k++)
         {
            aValues.append(",").append(cc.wrap(v[k]));
         }
         if (v.length > 1)
            aValues.append("}");
      }
   }
   void fill() throws IOException
   {
      if ((attribute0 == null) && (attribute == null))
         return;

      DBConnection c = new DBConnection(false);
      c.setCommutator(cc.comm);
      c.setStringWriter();
      c.setOutLimit();
   try
   {
      StringBuffer statement = new StringBuffer();
      // With content Color, one posted value red, no further fields and attribute Size, the
      // statement is $printTable(, Color: red, Color, Size). If the base defines $WebPage, it
      // becomes $printTable(, Color: red, Color, $WebPage, Size).
      statement.append("$printTable(, ").append(aValues0);
      if (aValues != null)
         statement.append("(").append(aValues).append(")");
      if (attribute0 != null)
      {
         statement.append(", ");
         statement.append(cc.wrap(content));
         // $WebPage is requested only when the base has it, and it sits right after the content
         // column, so write finds it as the second field.
         if (c.getBase().get("$WebPage") != null)
            statement.append(", $WebPage");
      }
      if (attribute != null)
         for (int i = 0; i < attribute.length; i++)
         {
            statement.append(", ");
            statement.append(cc.wrap(attribute[i]));
         }
      statement.append(")");
      c.createStatement(statement.toString()).execute();
      StringWriter sWtr = c.getStringWriter();
      if (sWtr.getBuffer().length() != 0)
         sList = sWtr.getBuffer().toString();
      warnings = c.getWarnings();
   }
   finally
   {
      // Closing in finally releases the connection even when building or running the statement
      // throws.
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
      // Same empty-request condition as in the constructor; the page says so and ends before any
      // table is started.
      if ((attribute0 == null) && (attribute == null))
      {
         output.print("Error: No selected attribute names");
         output.println("</BODY>");
         output.println("</HTML>");
         output.close();
         return;
      }

      try
      {
      output.println("<TABLE RULES=ALL BORDER=1>");
      if (sList == null)
      {}
      else
      {
         // attributes
         output.println("<TR VALIGN=BOTTOM ALIGN=LEFT>");
         if (attribute0 != null)
         {
            output.print("<TD><B>");
            output.println(Code.toHTMLText(attribute0));
            output.println("</B></TD>");
         }
         if (attribute != null)
            for (int i = 0; i < attribute.length; i++)
            {
               output.print("<TD>");
               output.println(Code.toHTMLText(attribute[i]));
               output.println("</TD>");
            }
         output.println("</TR>");
         // values
         LineNumberReader input =
            new LineNumberReader(
               new StringReader(sList)
            );
         // first line
         String line = input.readLine();
         // The first output line is not shown as a row. It is only read to see whether its second
         // field is $WebPage, which may follow a single backslash or slash, or one of those
         // followed by a slash. For example, \$WebPage, /$WebPage and //$WebPage all set webPage.
         boolean webPage = false;
         if (attribute0 != null)
         {
            Fielder flr = new Fielder(line);
            if (flr.hasNext())
            {
               flr.nextField();
               if (flr.hasNext())
               {
                  String fld = flr.nextField();
                  // skip \ and /
                  int i = 0;
                  char ch = fld.charAt(i);
                  if (ch == '\\' || ch == '/')
                  {
                     i++;
                     if (fld.charAt(i) == '/')
                        i++;
                  }
                  webPage = fld.regionMatches(i, "$WebPage", 0, 8);
               }
            }
         }
         // other lines
         line = input.readLine();
         // Each remaining line becomes a row; the loop breaks when shutdown begins, leaving the
         // rows already written.
         while (line != null)
         {
            if (cc.isShuttingDown())
            {
               break;
            }
            output.println("<TR ALIGN=LEFT>");
            Fielder flr = new Fielder(line);
            if (flr.hasNext())
            {
               output.println("<TD>");
               String fld = flr.nextField();
               // With $WebPage present, the second field is taken as the link address for the
               // first field and is not shown as its own column. An empty address leaves plain
               // text.
               if (webPage)
               {
                  String fld2 = flr.nextField();
                  if (fld2.length() > 0)
                  {
                     // the quotes of a quoted name are left out of the address
                     if (fld2.charAt(0) == '"' || fld2.charAt(0) == '\'')
                        fld2 = fld2.substring(1, fld2.length() - 1);
                     output.print(new StringBuffer("<A HREF=\"").append(Code.toHTMLText(fld2)).toString());
                        output.print("\"> ");
                     output.print(Code.toHTMLText(fld));
                     output.println("</A>");
                  }
                  else
                     output.println(Code.toHTMLText(fld));
               }
               else
                  output.println(Code.toHTMLText(fld));
               output.println("</TD>");
               // The remaining fields each fill one cell, in the order they come in the line.
               while (flr.hasNext())
               {
                  fld = flr.nextField();
                  output.print("<TD>");
                  output.println(Code.toHTMLText(fld));
                  output.println("</TD>");
               }
               output.println("</TR>");
            }
            line = input.readLine();
         } // while
      }
      }
      finally
      {
      // This block runs in finally, so the table end, the shutdown notice and the warnings are
      // written and the page is closed even if reading a row throws.
      output.println("</TABLE>");
      if (cc.isShuttingDown())
         output.println("Process was interrupted and retrieval is not complete possibly.");
      cc.warn(output, warnings);
      output.println("</BODY>");
      output.println("</HTML>");
      output.close();
      }
   }
}
