/*
 * Builds an HTML page showing, for one CONTENT parameter, what it lists and what each requested
 * attribute holds. The constructor reads the request parameters, fill runs one $printLine
 * statement per query through a DBConnection that captures output in a string writer, and write
 * renders those captured texts as table columns inside a form that posts back. fill must run
 * before write, since write reads the result fields that fill sets.
 */
package Sav.Servlet;

import Sav.Processor.PList;
import Sav.Z.DBConnection;
import Sav.Z.Statement;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Values {
	HTTPConnection cc;
	String content;
	String attribute0;
	String[] attribute;
	/**
	 * Captured output of the content query; stays null when that query printed nothing or was
	 * skipped at shutdown.
	 */
	String sAttrList;
	String sList0;
	String[] sList;
	/**
	 * Warnings gathered from the connection at the end of fill and handed to cc.warn by write.
	 */
	PList warnings;

	Values(HTTPConnection cc, Parameters pa) {
		this.cc = cc;
		content = pa.getValue("CONTENT");
		attribute0 = pa.getValue("KEY_ATTRIBUTE");
		attribute = pa.getValues("ATTRIBUTE");
	}

	int countChar(String str, char ch) {
		int i = 0;
		// Counts occurrences of ch by repeated indexOf; for "a;b;c" and ';' p goes 1, 3, then -1,
		// so i ends at 2.
		for (int j = 0, n = str.length(), p = str.indexOf(ch, j); p < n && p >= 0; p = str.indexOf(ch, p + 1), i++);
		return i;
	}

	void fill() throws IOException {
		DBConnection con = new DBConnection(false);
		con.setCommutator(cc.comm);
		con.setStringWriter();
		Statement stm;
		StringWriter sw;
		con.setOutLimit();
		try {
		stm = null;
		sAttrList = null;
		if (!cc.isShuttingDown()) {
			// The content is wrapped and put in parentheses, and whatever the statement prints is
			// collected by the connection's string writer.
			stm = con.createStatement("$printLine(,("+cc.wrap(content)+"))");
			stm.execute();
			sw = con.getStringWriter();
			if (sw.getBuffer().length() != 0) {
				sAttrList = sw.getBuffer().toString();
				// Clearing keeps the next statement's output from being appended to this text, and
				// addOutSum adds its length to the connection's running output total.
				con.clearStringWriter();
				con.addOutSum(sAttrList.length());
			}
		}
		// The key attribute is queried only while no shutdown is under way and the previous
		// statement left no warnings.
		if (attribute0 != null && !cc.isShuttingDown() && !stm.hasWarnings()) {
			stm = con.createStatement("$printLine(,["+cc.wrap(attribute0)+":])");
			stm.execute();
			sw = con.getStringWriter();
			if (sw.getBuffer().length() != 0) {
				sList0 = sw.getBuffer().toString();
				con.clearStringWriter();
				con.addOutSum(sList0.length());
			}
		}
		if (attribute != null) {
			// One slot per attribute; a slot stays null if its query printed nothing or the loop
			// broke before reaching it.
			sList = new String[attribute.length];
			for (int i = 0; i < attribute.length; i++) {
				if (cc.isShuttingDown() || stm.hasWarnings()) break;
				// Each attribute is queried against the wrapped content.
				stm = con.createStatement("$printLine(,["+cc.wrap(attribute[i])+": ("+cc.wrap(content)+":)])");
				stm.execute();
				sw = con.getStringWriter();
				if (sw.getBuffer().length() != 0) {
					sList[i] = sw.getBuffer().toString();
					con.clearStringWriter();
					con.addOutSum(sList[i].length());
				}
			}
		}
		warnings = con.getWarnings();
		} finally {
			// Closing in finally releases the connection even when a statement throws.
			con.close();
		}
	}

	void write(HttpServletRequest rq, HttpServletResponse rs) throws IOException {
		String host = rq.getServerName();
		int port = rq.getServerPort();
		String path = rq.getServletPath();
		// The form posts back to the same servlet path on the host and port that served this
		// request.
		String action = "http://"+host+":"+port+HTTPConnection.appPath+path;
		PrintWriter os = rs.getWriter();
		os.println("<HTML>");
		os.println("<BODY>");
		os.print("<FORM ACTION='");
		os.print(action);
		os.println("' METHOD='POST' TARGET='Frame4'>");
		// Hidden SOURCE and CONTENT fields let the next submission know which page sent it and
		// which content it was about.
		os.println("<INPUT TYPE=HIDDEN NAME='SOURCE' VALUE='Values'>");
		os.print("<INPUT TYPE=HIDDEN NAME='CONTENT' VALUE='");
		os.print(Code.toHTMLText(content));
		os.println("'>");
		os.println("<TABLE NOWRAP>");
		os.println("<TR VALIGN=BOTTOM ALIGN=LEFT>");
		// The header row and the value row below must add cells in the same order: content, key
		// attribute, then each attribute.
		os.print("<TD><B>");
		os.print(Code.toHTMLText(content));
		os.println("</B></TD>");
		if (attribute0 != null) {
			os.print("<TD>");
			os.print(Code.toHTMLText(attribute0));
			os.println(": ");
			os.println("</TD>");
		}
		if (attribute != null)
			for (int i = 0; i < attribute.length; i++) {
				os.print("<TD>");
				os.print(Code.toHTMLText(attribute[i]));
				os.println(": ");
				os.println("</TD>");
			}
		os.println("</TR>");
		os.println("<TR VALIGN=TOP ALIGN=LEFT>");
		os.print("<TD>");
		cc.writeList(os, "ATTRIBUTE", sAttrList, 3);
		os.println("</TD>");
		if (attribute0 != null) {
			os.println("<TD>");
			cc.writeList(os, attribute0, sList0, 3);
			os.println("</TD>");
		}
		if (attribute != null)
			for (int i = 0; i < attribute.length; i++) {
				os.println("<TD>");
				cc.writeList(os, attribute[i], sList[i], 3);
				os.println("</TD>");
			}
		os.println("</TR>");
		os.println("</TABLE>");
		os.println("<INPUT TYPE=SUBMIT NAME='TARGET' VALUE='View'>");
		os.println("<INPUT TYPE=RESET VALUE='Reset'>");
		os.println("<INPUT TYPE=SUBMIT NAME='TARGET' VALUE='Help'>");
		os.println("</FORM>");
		// Output may be partial if shutdown began during fill.
		if (cc.isShuttingDown()) {
			os.println("Process was interrupted and retrieval is not complete possibly.");
		}
		cc.warn(os, warnings);
		os.println("</BODY>");
		os.println("</HTML>");
		os.close();
	}
}
