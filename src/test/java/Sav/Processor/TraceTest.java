package Sav.Processor;

import static org.junit.Assert.*;

import org.junit.Test;

public class TraceTest {
  static String signs(Trace head) {
    StringBuilder s = new StringBuilder();
    for (Trace t = head.next; t != null; t = t.next) s.append(t.sign).append(' ');
    return s.toString().trim();
  }

  @Test
  public void chunksMostSignificantFirstAndBack() {
    Trace t = new Trace(1000, 31, 5);
    assertEquals("31 8", signs(t));
    assertEquals(1000, t.toInteger(31, 5));
    assertEquals("0", signs(new Trace(0, 31, 5)));
    assertEquals(123456, new Concept(123456).toNumber());
    assertEquals("#123456", new Concept("#123456").toString());
  }

  @Test
  public void increaseCarriesIntoANewChunk() {
    Trace t = new Trace(53);
    t.next = new Trace(-1);
    t.increase(31);
    assertEquals("0", signs(t));
    t.next.sign = 30;
    t.increase(31);
    t.increase(31);
    assertEquals("1 0", signs(t));
    assertEquals(32, t.toInteger(31, 5));
  }

  @Test
  public void equalsHangsTheRestsOnTheBounds() {
    Trace a = new Trace(), b = new Trace();
    a.next = new Trace(1);
    a.next.next = new Trace(2);
    b.insert(a).next = new Trace(3);
    Trace bound1 = new Trace(), bound2 = new Trace();
    assertTrue(a.equals(b, bound1, bound2));
    assertNull(bound1.next);
    assertEquals(3, bound2.next.sign);
    assertFalse(a.equals(b));
    b.next.next.next = null;
    assertTrue(a.equals(b));
    b.next.next.sign = 4;
    assertFalse(a.equals(b, bound1, bound2));
    assertEquals(2, bound1.next.sign);
    assertEquals(4, bound2.next.sign);
  }
}
