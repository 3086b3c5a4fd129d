/*
 * Checks query-string encoding and parsing. A value encoded by Code.toQueryString comes back
 * unchanged through Code and Parameters, and Parameters keeps each name once, in first-seen order,
 * with all of its values.
 */
package Sav.Servlet;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParametersTest {
  @Test
  public void aValueComesBackThroughCodeAndParameters() throws Exception {
    // The value mixes a space, the & and = separators, accented Latin letters and Cyrillic, so it
    // survives only if every one of them is escaped and then decoded back.
    String value = "a b&c=d äöü Москва";
    String query = "SOURCE=Contents&CONTENT=" + Code.toQueryString(value);
    Parameters pa = new Parameters(new Code(query, null).getBuf());
    assertEquals(value, pa.getValue("CONTENT"));
    assertEquals("SOURCE=Contents&CONTENT=" + value, Code.fromQueryString(query.getBytes("ISO-8859-1")));
    assertEquals("&lt;a href=&#39;x&#39;&gt;&amp;&quot;", Code.toHTMLText("<a href='x'>&\""));
  }

  @Test
  public void namesKeepTheirOrderAndAllTheirValues() throws Exception {
    Parameters pa = new Parameters("A=1&B=2&A=3&C=&B=4".getBytes("ISO-8859-1"));
    assertArrayEquals(new String[] {"A", "B", "C"}, pa.getNames());
    assertArrayEquals(new String[] {"2", "4"}, pa.getValues("B"));
    // B is the second name, so getValues("B") leaves the index at 1, and the failed lookup of D
    // does not move it.
    assertEquals(1, pa.getIndex());
    assertNull(pa.getValues("D"));
    assertEquals(1, pa.getIndex());
    assertEquals("1", pa.getValue("A"));
    assertEquals("C", pa.getName(2));
    assertArrayEquals(new String[] {""}, pa.getValues(2));
  }
}
