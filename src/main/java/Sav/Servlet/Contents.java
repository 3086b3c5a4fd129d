/*
 * Lists the names printed by a $printLine statement over $Contents as links, one link per line of
 * output. fill runs the statement and keeps its printed text in sList. write turns each line into
 * a GET link carrying SOURCE=Contents and the name as CONTENT, and doGet in HTTPConnection routes
 * that link to the attributes page shown in Frame2.
 */
package Sav.Servlet;

import Sav.Z.DBConnection;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Contents
{
   HTTPConnection cc;
   String sList;

   Contents(HTTPConnection cc)
   {
      super();
      this.cc = cc;
   }
   void fill() throws IOException
   {
      DBConnection c = new DBConnection(false);
      c.setCommutator(cc.comm);
      c.setStringWriter();
      c.setOutLimit();
   try
   {
      // In the Java literal the doubled backslash yields a single backslash before $Contents in
      // the statement text.
      c.createStatement("$printLine(, (\\$Contents))").execute();
      StringWriter sWtr = c.getStringWriter();
      if (sWtr.getBuffer().length() != 0)
         sList = sWtr.getBuffer().toString();
   }
   finally
   {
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
      output.println("<BODY NOWRAP>");

      try
      {
         // string tokenize
         StringTokenizer st = new StringTokenizer(sList == null ? "" : sList, "\n\r");
         STNext:
            while (st.hasMoreTokens())
            {
               if (cc.isShuttingDown())
               {
                  break STNext; // while
               }
               String element = st.nextToken();
               // check for the special constant
               if ( (element.length() >= 2) && (element.charAt(0) == '$') &&
                    (element.charAt(1) >= 'A') && (element.charAt(1) <= 'Z') )
                  continue; // while
               // A line such as $Contents (a dollar sign, then a capital letter) was skipped
               // above, while $abc or a lone $ is still listed. The name goes into the address in
               // query-string form and into the link text in HTML form.
               output.print("<A HREF = '");
               output.print(action);
               output.print("?SOURCE=Contents&CONTENT=");
               output.print(Code.toQueryString(element));
               output.print("' TARGET='Frame2'>");
               output.print(Code.toHTMLText(element));
               output.println("</A><BR>");
            } // while
      }
      finally
      {
         // This block runs in finally, so the page gets its closing tags even if writing a link
         // throws. A null sList gives the message that names the data file.
         if (sList == null)
            output.println(new StringBuffer("Contents of the ").append(cc.dbName).append(" is not.").toString());
         if (cc.isShuttingDown())
            output.println("Process was interrupted and retrieval is not complete possibly.");
         output.println("</BODY>");
         output.println("</HTML>");
         output.close();
      }
   }
}
