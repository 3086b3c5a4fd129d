package Sav.Servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Query strings and form data in the pages' character set (file.encoding, which the pages
 * declare), and text written into HTML.
 */
class Code
{
   byte[] buf;

   Code(String query, String encoding) throws UnsupportedEncodingException
   {
      super();
      buf = query.getBytes(encoding == null ? System.getProperty("file.encoding") : encoding);
   }
   // "a=b+c&d=%26" is "a=b c&d=&"
   static String fromQueryString(byte[] buf) throws UnsupportedEncodingException
   {
      return URLDecoder.decode(new String(buf, "ISO-8859-1"), System.getProperty("file.encoding"));
   }
   byte[] getBuf()
   {
      return buf;
   }
   static String toHTMLText(String s)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char ch = s.charAt(i);
         if (ch == '&')
            sb.append("&amp;");
         else if (ch == '<')
            sb.append("&lt;");
         else if (ch == '>')
            sb.append("&gt;");
         else if (ch == '"')
            sb.append("&quot;");
         else if (ch == '\'')
            sb.append("&#39;");
         else
            sb.append(ch);
      }
      return sb.toString();
   }
   static String toQueryString(String s) throws UnsupportedEncodingException
   {
      return URLEncoder.encode(s, System.getProperty("file.encoding"));
   }
}
