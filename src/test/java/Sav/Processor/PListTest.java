package Sav.Processor;

import static org.junit.Assert.*;

import org.junit.Test;

public class PListTest {
  @Test
  public void addAfterRemovingOrInsertingKeepsEveryElement() {
    PList l = new PList().add("a");
    l.getFirst();
    l.remove().add("b");
    assertEquals("b", l.getFirst());
    assertEquals(1, l.count());
    l = new PList().insert("c").add("d");
    assertEquals("c", l.getFirst());
    assertEquals("d", l.getNext());
    l = new PList().insert(new Trace(57), "e").add("f");
    assertEquals("e", l.getFirst());
    assertEquals("f", l.getLast());
  }
}
