/*
 * Serves a three-step browser front end to one data file: a contents list, then the attributes of
 * a chosen name, then values and matching records. A GET without a query gives the contents page,
 * and a GET with SOURCE=Contents gives the attributes page. POST forms are routed by their SOURCE
 * and TARGET fields to the values, records or help pages, and anything else yields an error page.
 * service counts the requests in flight, and destroy switches the shared Commutator off so the
 * page writers stop early, then waits for that count to reach zero. init must run first, since it
 * sets the data path, the output limit and the Commutator.
 */
package Sav.Servlet;

import Sav.Processor.Concept;
import Sav.Processor.PList;
import Sav.Z.Commutator;
import Sav.Z.DBConnection;
import Sav.Z.Warning;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPConnection
   extends HttpServlet
{
   /**
    * Prefix placed between host:port and the servlet path when form and link addresses are built.
    */
   static final String appPath = "/SavZServer";
   /**
    * Number of requests currently inside service; it is read and changed only through the
    * synchronized entering, leaving and numServices.
    */
   int serviceCounter;
   /**
    * Shared by every DBConnection this servlet opens; its off flag is the shutdown signal read
    * through isShuttingDown.
    */
   Commutator comm;
   /**
    * Full file path of the data file; it is set in init and also shown in the empty-contents
    * message.
    */
   String dbName;

   public void destroy()
   {
      // Raising the flag first makes running loops in the page writers break out, so the wait
      // below ends sooner.
      setShuttingDown(true);
      // Polls once a second; an interruption is ignored, and the wait goes on until no request is
      // left.
      while (numServices() > 0)
         try
         {
            Thread.sleep(1000);
         }
         catch (InterruptedException e) { }
   }

   // Implementing a Servlet Interface
   public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      // The platform default encoding is announced as the page charset.
      String charSet = System.getProperty("file.encoding");
      resp.setContentType(new StringBuffer("text/html;CHARSET=").append(charSet).toString());

      String params = req.getQueryString();
      // A bare GET opens the contents page. A query is first decoded with the request's character
      // encoding, and its fields are then parsed.
      if (params == null)
         makeContents(req, resp);
      // Form Data
      else
      {
         String encoding = req.getCharacterEncoding();
         Code c = new Code(params, encoding);
         Parameters pa = new Parameters(c.getBuf());
         String source = pa.getValue("SOURCE");
         if (source != null && source.equals("Contents"))
            makeAttributes(req, resp, pa);
         else
            makeError(params, charSet, resp.getWriter());
      }
   }
   public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      String charSet = System.getProperty("file.encoding");
      resp.setContentType(new StringBuffer("text/html;CHARSET=").append(charSet).toString());

      ServletInputStream input = req.getInputStream();
      // The body is read into a buffer sized by the declared content length, and it is handed as
      // raw bytes to Parameters.
      int len = req.getContentLength();
      byte[] buf = new byte[len];
      input.readLine(buf, 0, len);
      input.close();
      Parameters pa = new Parameters(buf);
      String source = pa.getValue("SOURCE");
      String target2;
      // A missing or unknown SOURCE or TARGET falls through to makeError, which shows the decoded
      // body, so every POST gets a page.
      if (source == null)
         makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
      else if (source.equals("Attributes"))
      {
         target2 = pa.getValue("TARGET");
         if (target2 == null)
            makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
         else if (target2.equals("Values"))
            makeValues(req, resp, pa);
         else if (target2.equals("Help"))
            makeHelp("ValuesHelp.html", resp);
         else
            makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
      }
      else if (source.equals("Values"))
      {
         target2 = pa.getValue("TARGET");
         if (target2 == null)
            makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
         else if (target2.equals("View"))
            makeRecords(req, resp, pa);
         else if (target2.equals("Help"))
            makeHelp("ViewHelp.html", resp);
         else
            makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
      }
      else
         makeError(Code.fromQueryString(buf), charSet, resp.getWriter());
   }
   /**
    * Counts a request into service; it is paired with leaving in a finally block, so the count
    * falls back even when a page throws.
    */
   synchronized void entering()
   {
      serviceCounter++;
   }
   public String getServletInfo()
   {
      return "Sav Z Server 1.0 2000/01, (c) 1999-2000 Sav";
   }
   public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
      // A dbName init parameter names a file under /Data in the web application, and without one
      // /Data/Common.ass is used. The resolved path also becomes the default path for each new
      // DBConnection.
      dbName = getInitParameter("dbName");
      if (dbName != null)
         dbName = config.getServletContext().getRealPath(
            new StringBuffer("/Data/").append(dbName).toString()
         );
      else
         dbName = config.getServletContext().getRealPath("/Data/Common.ass");
      DBConnection.defaultDBPath = dbName;
      String outLimit = getInitParameter("outLimit");
      // If outLimit is given, it must parse as an integer, or init fails with
      // NumberFormatException.
      if (outLimit != null)
         DBConnection.defaultOutLimit = Integer.parseInt(outLimit);
      comm = new Commutator();
   }
   boolean isShuttingDown()
   {
      return comm.isOff();
   }
   synchronized void leaving()
   {
      serviceCounter--;
   }
   void makeAttributes(HttpServletRequest req, HttpServletResponse resp, Parameters pa)
      throws ServletException, IOException
   {
      Attributes a = new Attributes(this, pa);
      a.fill();
      a.write(req, resp);
   }
   void makeContents(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      Contents c = new Contents(this);
      c.fill();
      c.write(req, resp);
   }
   void makeError(String params, String charSet, PrintWriter output)
   {
      output.println("<HTML>");
      output.println("<BODY>");
      // The parameters are HTML-escaped before they are echoed; a null value prints as the text
      // null.
      output.print(new StringBuffer("Error: parameters=")
         .append(params == null ? null : Code.toHTMLText(params)).toString());
      output.println("<BR>");
      output.println("Possible causes:<BR>");
      output.println(new StringBuffer("character set != ").append(charSet).append("<BR>").toString());
      output.println("web browser < 4.0<BR>");
      output.println("other ...<BR>");
      output.println("</BODY>");
      output.println("</HTML>");
      output.close();
   }
   void makeHelp(String path, HttpServletResponse resp)
      throws IOException
   {
      // The help file is looked up at the web application root and sent byte for byte. A missing
      // or zero-length file gives an error page instead.
      String realPath =
         getServletConfig().getServletContext().getRealPath(
            new StringBuffer("/").append(path).toString()
         );

      File fHelp = new File(realPath);
      if (!fHelp.exists() || fHelp.length() == 0)
      {
         PrintWriter output = resp.getWriter();
         output.println("<HTML>");
         output.println("<BODY>");
         if (!fHelp.exists())
            output.println("Error: AttrHelp.html is absent");
         else if (fHelp.length() == 0)
            output.println("Error: AttrHelp.html is empty");
         output.println("</BODY>");
         output.println("</HTML>");
         output.close();
      }
      else
      {
         byte[] buf = new byte[(int)fHelp.length()];
         FileInputStream fis = new FileInputStream(fHelp);
         fis.read(buf);
         fis.close();
         OutputStream output = resp.getOutputStream();
         output.write(buf);
         output.close();
      }
   }
   void makeRecords(HttpServletRequest req, HttpServletResponse resp, Parameters pa)
      throws ServletException, IOException
   {
      Records r = new Records(this, pa);
      r.fill();
      r.write(req, resp);
   }
   void makeValues(HttpServletRequest req, HttpServletResponse resp, Parameters pa)
      throws ServletException, IOException
   {
      Values v = new Values(this, pa);
      v.fill();
      v.write(req, resp);
   }
   synchronized int numServices()
   {
      return serviceCounter;
   }
   public void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      // Calling entering before the try and leaving in finally keeps serviceCounter balanced for
      // destroy.
      entering();
   try
   {
      super.service(req, resp);
   }
   finally
   {
      leaving();
   }}
   void setShuttingDown(boolean tof)
   {
      comm.setOff(tof);
   }
   void warn(PrintWriter output, PList warnings)
   {
      // A null list prints nothing. Otherwise each Warning is printed as identifier: message on
      // its own line, walking the list with getFirst and getNext.
      if (warnings == null)
         return;
      Warning w = (Warning)warnings.getFirst();
      while (w != null)
      {
         output.print(w.getIdentifier());
     output.print(": ");
     output.print(w.getMessage());
     output.println("<BR>");
     w = (Warning)warnings.getNext();
      }
   }
   // A value from a request goes into a statement as one name, in the form the base prints it:
   // outside its quotes no separator, operator or commentary. Any other value stands for no name.
   String wrap(String s)
   {
      // For example, Color passes unchanged. A quoted "red, blue" also passes, because the scan
      // jumps from the opening quote to its closing quote. a,b or x//y gives "", and an unclosed
      // quote makes indexOf return -1, which also gives "".
      for (int i = 0; s != null && i < s.length(); i++)
      {
         char ch = s.charAt(i);
         if (ch == '"' || ch == '\'')
            i = s.indexOf(ch, i + 1); // a quoted part is passed whole
         if (i < 0 || "*{[(}])^=~,;<>".indexOf(ch) >= 0 || s.startsWith("//", i) || s.startsWith("/*", i))
            return "\"\"";
      }
      return s;
   }
   /**
    * Writes a multi-select list of the given visible size, one option per non-empty line of value.
    * Lines that Concept.isSpecific accepts are left out, and the loop stops early once shutdown
    * begins.
    */
   void writeList(PrintWriter output, String name, String value, int size)
   {
      output.print("<SELECT NAME='");
      output.print(Code.toHTMLText(name));
      output.println(new StringBuffer("' SIZE=").append(size).append(" MULTIPLE>").toString());
      if (value != null)
      {
         // string tokenize
         StringTokenizer st = new StringTokenizer(value, "\n\r");
         STNext:
     while (st.hasMoreTokens())
     {
        if (isShuttingDown())
       {
        break STNext; // while
       }
       String element = st.nextToken();
       // check for specific elements
       if (Concept.isSpecific(element))
         continue; // while
       output.print("<OPTION>");
       output.print(Code.toHTMLText(element));
       output.println("</OPTION>");
     } // while
      }
      output.println("</SELECT>");
   }
}
