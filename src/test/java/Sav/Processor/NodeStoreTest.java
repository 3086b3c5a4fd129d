package Sav.Processor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The block file under the nodes: trees written apart, freed blocks, spilled memory. */
public class NodeStoreTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  long outExtension = PN.OUT_EXTENSION;

  @After
  public void resetMemory() {
    PN.OUT_EXTENSION = outExtension;
  }

  static void fill(Association as, String prefix, int from, int to) throws IOException {
    for (int i = from; i < to; i++) {
      as.set(prefix + i);
      as.con(prefix + i).setConnect(60, "#" + i % 97);
      as.uncon();
    }
  }

  @Test
  public void largeTreeReadsBackFromSeveralBlocks() throws IOException {
    File file = new File(folder.getRoot(), "large.ass");
    Association as = new Association(file);
    fill(as, "word", 0, 5000);
    as.close();
    assertTrue(file.length() > 20 * PN.blockLength);
    Association back = new Association(file);
    int n = 0;
    for (Concept c = back.getFirst(56); c != null; c = back.getNext(56), n++) {
      int i = Integer.parseInt(c.toString().substring(4));
      assertEquals(i % 97, back.con().getConnect(60).getFirst().toNumber());
      back.uncon();
    }
    assertEquals(5000, n);
    assertEquals(5000, back.getPower());
  }

  @Test
  public void chainEndingInABlockApartReadsBack() throws IOException {
    File file = new File(folder.getRoot(), "chain.ass");
    Association as = new Association(file);
    String name = "abcdefghijklmnopqrstuvwxyzabcd";
    as.set(name);
    as.con(name);
    for (int i = 0; i < 3004; i++) as.setConnect(60, "w" + i);
    as.close();
    assertEquals(3004, new Association(file).con(name).getConnect(60).getPower());
  }

  @Test
  public void clearingLowersThePowerAndDropsTheSign() throws IOException {
    Association as = new Association();
    as.set("fruit");
    as.set(new Concept(new Concept("fruit"), 57, new Concept("pear")));
    as.clear("fruit");
    assertEquals(1, as.getPower());
    as.set("ab");
    as.con("a").setConnect(60, "red");
    as.clearConnect();
    as.uncon();
    assertEquals(2, as.getPower());
    as.set("x");
    as.set("xy");
    Node x = as.core.node.getTrace(new Concept("x").identifier);
    assertTrue(x.clearSign(25));
    assertNull(x.getSign(25));
  }

  @Test
  public void hasFindsTheClassThatGetFindsForSense57() throws IOException {
    Association a = new Association(), b = new Association();
    a.set("fruit");
    a.setSense(57);
    b.set(new Concept(new Concept("fruit"), 57, new Concept("pear")));
    assertEquals("fruit: pear", a.get(b).toString());
    assertTrue(a.has(b));
    b.setSense(57);
    assertTrue(a.has(b));
  }

  @Test
  public void getByAgainstAnotherBaseWalksClassesOfClasses() throws IOException {
    Association a = new Association(), b = new Association();
    Concept c = new Concept(new Concept("fruit"), 57, new Concept(new Concept("pear"), 57, new Concept("x")));
    a.set(c);
    b.set(c);
    a.con("fruit").setConnect(60, "red");
    a.uncon();
    assertEquals("fruit: pear: x", a.getBy(b, 57, 62, new PList().add(60, null)).toString());
  }

  @Test
  public void clearedBlocksAreReused() throws IOException {
    File file = new File(folder.getRoot(), "reuse.ass");
    Association as = new Association(file);
    fill(as, "word", 0, 5000);
    as.close();
    as.clear();
    as.close();
    long cleared = file.length();
    assertEquals("{  }", new Association(file).toString());
    fill(as, "other", 0, 5000);
    as.close();
    assertEquals(cleared, file.length());
    Association back = new Association(file);
    assertEquals(5000, back.getPower(56));
    assertNull(back.get("word2"));
    assertEquals("#10", back.con("other10").getConnect(60).toString());
  }

  @Test
  public void fullHeapSpillsToTheTemporaryFile() throws IOException {
    PN.OUT_EXTENSION = 0;
    Association temp = new Association();
    Long1 memory = PN.initMemory();
    for (int i = 0; i < 500; i++) {
      fill(temp, "w", i, i + 1);
      PN.controlMemory(memory, temp);
    }
    assertNotNull(temp.getAbsolutePath());
    assertTrue(new File(temp.getAbsolutePath()).exists());
    assertEquals(500, temp.getPower(56));
    assertEquals("#77", temp.con("w77").getConnect(60).toString());
    assertTrue(temp.delete());
  }

  @Test
  public void restoreDropsChangesSinceSave() throws IOException {
    Association as = new Association(new File(folder.getRoot(), "restore.ass"));
    as.set("saved");
    as.save();
    as.set("dropped");
    as.restore();
    assertEquals("saved", as.toString());
  }
}
