package Sav.Processor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssociationTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static int count(Association as) throws IOException {
    int n = 0;
    for (Concept c = as.getFirst(56); c != null; c = as.getNext(56)) n++;
    return n;
  }

  @Test
  public void storesConceptsAndConnectionsThroughCloseAndReopen() throws IOException {
    String path = folder.getRoot() + "/base";
    Association as = new Association(path);
    as.set("apple");
    as.set("#12");
    as.set("\"a string\"");
    as.set("$specific");
    as.set("Москва");
    as.set(new Concept(new Concept("fruit"), 57, new Concept("pear")));
    as.con("apple");
    as.setConnect(60, "red");
    as.setConnect(60, "round");
    as.setConnect(61, "#3");
    as.uncon();
    as.close();

    Association back = new Association(folder.getRoot().getPath(), "base.ass");
    assertEquals("{ Москва, $specific, apple, fruit: pear, \"a string\", #12 }", back.toString());
    assertEquals("#12", back.see(PN.NUMBER).getFirst().toString());
    back.see();
    assertEquals("$specific", back.get("$specific").toString());
    assertNull(back.get("pear"));
    back.con("apple");
    assertTrue(back.hasConnect(60));
    assertFalse(back.hasConnect(58));
    assertEquals("{ red, round }", back.getConnect(60).toString());
    assertEquals(3, back.getConnect(61).getFirst().toNumber());
    back.regain();
    assertEquals(6, back.getPower());
    assertTrue(back.delete());
    assertFalse(new File(path + ".ass").exists());
  }

  @Test
  public void readOnlyBaseRefusesChanges() throws IOException {
    String path = folder.getRoot() + "/ro";
    Association as = new Association(path);
    as.set("kept");
    as.close();
    Association ro = new Association(path, false);
    try {
      ro.set("new");
      fail();
    } catch (SecurityException e) {
    }
    try {
      ro.con("kept").setConnect(60, "x");
      fail();
    } catch (SecurityException e) {
    }
    ro.regain();
    assertEquals("kept", ro.toString());
  }

  @Test
  public void namesReadBackGiveFirstCharQuoteAndClassDefinition() throws IOException {
    for (String name : new String[] {"é", "中文"}) {
      Association as = new Association();
      as.set(name);
      Concept c = as.getFirst(56);
      assertEquals(name.charAt(0), c.getFirstChar());
      assertEquals(name, c.toString());
    }
    assertTrue(new Concept("'quote").isQuote());
    assertFalse(Concept.isNumber("#3000000000") || new Concept("#3000000000").isNumber());
    Concept fruit = new Concept(new Concept("fruit"), 57, new Concept("pear"));
    assertEquals("fruit", fruit.getClassDefn().toString());
    Association as = new Association();
    as.set(new Concept(new Concept("#1000000000"), 57, new Concept("#2000000000")));
    assertEquals("#1000000000: #2000000000", as.getFirst(57).toString());
  }

  @Test
  public void classDefinitionsGeneralizeAndClone() throws IOException {
    Association as = new Association();
    Concept ab = new Concept(new Concept("a"), 57, new Concept("b"));
    as.set(new Concept(new Concept(ab, 57, new Concept("c")), 57, new Concept("d")));
    assertEquals("a: b", as.getClassDefn(2).toString());
    as.clear();
    as.set("apple");
    as.con("apple").setConnect(60, "red");
    Association copy = (Association) as.clone();
    copy.uncon();
    assertEquals("apple", copy.toString());
    assertEquals("red", as.getConnect(60).toString());
    as = new Association();
    Concept pear = new Concept(new Concept("#3"), 57, new Concept("pear"));
    as.set("pear");
    as.set(pear);
    as.clear("pear");
    as.clear(pear);
    assertNull(as.generalize(57));
  }
}
