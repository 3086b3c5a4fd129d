package Sav.Servlet;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Form data "name=value&..." decoded: the names in the order they first come, each with all its
 * values (a multiple SELECT sends its name once for every chosen option).
 */
class Parameters
{
   Vector names = new Vector();
   Vector values = new Vector(); // a Vector of the values for each name
   int index = -1;

   Parameters(byte[] formData) throws UnsupportedEncodingException
   {
      super();
      StringTokenizer st = new StringTokenizer(new String(formData, "ISO-8859-1"), "&");
      while (st.hasMoreTokens())
      {
         String pair = st.nextToken();
         int i = pair.indexOf('=');
         String name = Code.fromQueryString(
            (i < 0 ? pair : pair.substring(0, i)).getBytes("ISO-8859-1"));
         String value = i < 0 ? "" : Code.fromQueryString(
            pair.substring(i + 1).getBytes("ISO-8859-1"));
         int k = names.indexOf(name);
         if (k < 0)
         {
            k = names.size();
            names.addElement(name);
            values.addElement(new Vector());
         }
         ((Vector)values.elementAt(k)).addElement(value);
      }
   }
   // position of the name that the last lookup by name found
   int getIndex()
   {
      return index;
   }
   String getName(int i)
   {
      return (String)names.elementAt(i);
   }
   String[] getNames()
   {
      String[] a = new String[names.size()];
      names.copyInto(a);
      return a;
   }
   // the first value of the name, or null
   String getValue(String name)
   {
      String[] a = getValues(name);
      return a == null ? null : a[0];
   }
   String[] getValues(int i)
   {
      Vector v = (Vector)values.elementAt(i);
      String[] a = new String[v.size()];
      v.copyInto(a);
      return a;
   }
   // all values of the name, or null; a name not found leaves the index as it was
   String[] getValues(String name)
   {
      int i = names.indexOf(name);
      if (i < 0)
         return null;
      index = i;
      return getValues(i);
   }
}
