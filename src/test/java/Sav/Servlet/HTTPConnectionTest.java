package Sav.Servlet;

import static org.junit.Assert.*;

import Sav.Z.Commutator;
import Sav.Z.DBConnection;
import Sav.Z.TableTest;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web application in Jetty, its base (Data/Common.ass) loaded by the table loader from Ex/Basic/DS.tab into a temporary folder. */
public class HTTPConnectionTest {
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  static Server server;
  static WebAppContext webApp;
  static String url;

  @BeforeClass
  public static void start() throws Exception {
    File data = folder.newFolder("Data");
    TableTest.table("", new File(data, "Common.ass").getPath(), "Ex/Basic/DS.tab", "1", "2", "3", "4", "5", "6");
    DBConnection dbc = new DBConnection(new File(data, "Common.ass").getPath());
    dbc.createStatement("$rt(, #1, #2); <Site; $WebPage\nHome; \"http://localhost/?a=1&b=2\">").execute();
    dbc.close();
    server = new Server(0);
    webApp = new WebAppContext();
    webApp.setContextPath("/SavZServer");
    // the temporary folder's Data/ before src/main/webapp, which holds the rest
    webApp.setBaseResource(new ResourceCollection(new String[] {folder.getRoot().getPath(), "src/main/webapp"}));
    server.setHandler(webApp);
    server.start();
    url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
        + "/SavZServer/HTTPConnection";
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /** GET with the query, or POST of the form data; the page without line ends. */
  static String page(String query, String formData) throws IOException {
    HttpURLConnection hc = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
    if (formData != null) {
      hc.setDoOutput(true);
      OutputStream os = hc.getOutputStream();
      os.write(formData.getBytes("ISO-8859-1"));
      os.close();
    }
    assertEquals(200, hc.getResponseCode());
    return new Scanner(hc.getInputStream(), System.getProperty("file.encoding")).useDelimiter("\\A").next()
        .replaceAll("[\r\n]", "");
  }

  @Test
  public void contentsListsTheBaseAsLinks() throws IOException {
    assertTrue(page(null, null).contains("HTTPConnection?SOURCE=Contents&CONTENT=Country' TARGET='Frame2'>Country</A>"));
  }

  @Test
  public void attributesShowsTheKeyAndTheAttributeList() throws IOException {
    String p = page("SOURCE=Contents&CONTENT=Country", null);
    assertTrue(p.contains("<SELECT NAME='KEY_ATTRIBUTE' SIZE=1 MULTIPLE><OPTION>Country</OPTION></SELECT>"));
    assertTrue(p.contains("<SELECT NAME='ATTRIBUTE' SIZE=3 MULTIPLE><OPTION>Area</OPTION><OPTION>Capital</OPTION>"
        + "<OPTION>Continent</OPTION><OPTION>Language</OPTION><OPTION>Population</OPTION></SELECT>"));
  }

  @Test
  public void aContentIsTakenAsOneNameOnly() throws IOException {
    assertTrue(page("SOURCE=Contents&CONTENT=*", null).contains("<SELECT NAME='ATTRIBUTE' SIZE=3 MULTIPLE></SELECT>"));
    assertTrue(page("SOURCE=Contents&CONTENT=Country),(Capital", null)
        .contains("<SELECT NAME='ATTRIBUTE' SIZE=3 MULTIPLE></SELECT>"));
  }

  @Test
  public void valuesListsTheKeyAndChosenAttributes() throws IOException {
    String p = page(null, "SOURCE=Attributes&CONTENT=Country&KEY_ATTRIBUTE=Country&ATTRIBUTE=Continent&TARGET=Values");
    assertTrue(p.contains("<SELECT NAME='Country' SIZE=3 MULTIPLE><OPTION>Brazil</OPTION><OPTION>Canada</OPTION>"
        + "<OPTION>Egypt</OPTION><OPTION>France</OPTION><OPTION>Japan</OPTION></SELECT>"));
    assertTrue(p.contains("<SELECT NAME='Continent' SIZE=3 MULTIPLE><OPTION>Africa</OPTION><OPTION>Asia</OPTION>"
        + "<OPTION>Europe</OPTION><OPTION>&quot;North America&quot;</OPTION><OPTION>&quot;South America&quot;</OPTION>"));
  }

  @Test
  public void recordsShowsTheChosenRowsAndColumns() throws IOException {
    String p = page(null, "SOURCE=Values&CONTENT=Country&ATTRIBUTE=Capital&ATTRIBUTE=Population"
        + "&Country=France&Country=Japan&Country=Egypt&Continent=Europe&Continent=Africa&TARGET=View");
    assertTrue(p, p.contains("<TR VALIGN=BOTTOM ALIGN=LEFT><TD><B>Country</B></TD><TD>Capital</TD><TD>Population</TD></TR>"
        + "<TR ALIGN=LEFT><TD>Egypt</TD><TD>Cairo</TD><TD>#105</TD></TR>"
        + "<TR ALIGN=LEFT><TD>France</TD><TD>Paris</TD><TD>#68</TD></TR></TABLE>"));
  }

  @Test
  public void aWebPageIsAQuotedLink() throws IOException {
    assertTrue(page(null, "SOURCE=Values&CONTENT=Site&Site=Home&TARGET=View")
        .contains("<A HREF=\"http://localhost/?a=1&amp;b=2\"> Home</A>"));
  }

  @Test
  public void helpButtonsServeTheHelpPages() throws IOException {
    assertTrue(page(null, "SOURCE=Attributes&CONTENT=Country&TARGET=Help").contains("<TITLE>Help: Values</TITLE>"));
    assertTrue(page(null, "SOURCE=Values&CONTENT=Country&TARGET=Help").contains("<TITLE>Help: View</TITLE>"));
  }

  @Test
  public void unknownRequestsGetTheErrorPageAndShutdownIsReported() throws Exception {
    assertTrue(page("CONTENT=Country", null).contains("Error: parameters=CONTENT=Country<BR>"));
    assertTrue(page(null, "SOURCE=Values&TARGET=Print").contains("Error: parameters=SOURCE=Values&amp;TARGET=Print<BR>"));
    HTTPConnection servlet = (HTTPConnection) ((ServletHolder.Wrapper)
        webApp.getServletHandler().getServlet("HTTPConnection").getServlet()).getWrapped();
    servlet.setShuttingDown(true); // as destroy() does
    try {
      assertTrue(page("SOURCE=Contents&CONTENT=Country", null).contains("Process was interrupted"));
    } finally {
      servlet.setShuttingDown(false);
    }
  }

  @Test(timeout = 10000)
  public void destroyWaitsForTheRequestInService() throws Exception {
    final HTTPConnection servlet = new HTTPConnection();
    servlet.comm = new Commutator();
    servlet.entering();
    Thread destroy = new Thread() {
      public void run() {
        servlet.destroy();
      }
    };
    destroy.start();
    Thread.sleep(500);
    servlet.leaving();
    destroy.join();
  }
}
