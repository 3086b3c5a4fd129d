/*
 * Runs each print procedure and $readTable as statements on a base that is rebuilt before every
 * test from a small inline fruit table. It checks their printed text, output written to a file,
 * the output-limit warning, and how key and slash-marked columns are read. Each long procedure
 * name must print exactly what its short name prints. The connection is closed after every test.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The print procedures and $readTable, as statements on a connection. */
public class ProcedureTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  DBConnection dbc;

  String run(String statement) {
    dbc.setStringWriter();
    dbc.createStatement(statement).execute();
    return dbc.getStringWriter().toString();
  }

  @After
  public void close() throws IOException {
    dbc.close();
  }

  @Before
  public void load() throws IOException {
    dbc = new DBConnection(folder.getRoot() + "/base");
    // The table sits inline in angle brackets, and #1, #2 and #3 number its columns, so Fruit's
    // rows apple and lemon take Color and Taste as their attributes.
    run("$rt(, #1, #2, #3); <Fruit; Color; Taste\napple; red; sweet\nlemon; yellow; sour>");
  }

  @Test
  public void printsUnderLongAndShortNames() throws IOException {
    String[][] names = {{"print", "p"}, {"printLine", "pl"}, {"printName", "pn"},
        {"printClass", "pc"}, {"printRelation", "pr"}, {"printTable", "pt"}};
    // Each expected text is accepted as a prefix or a substring, because listings such as $pn and
    // $pc carry on past the part shown here.
    String[] outputs = {"Fruit: apple, Fruit: lemon", "Fruit: apple\nFruit: lemon\n", "$Contents,\nColor,\nFruit,\nTaste,\napple,\n",
        "{ $Contents,\n  Color: { red,", "  Fruit ( \\/Color,\n          \\/Taste\n        ): { apple ( \\/Color: red,",
        "Fruit; \\/Taste\napple; sweet\nlemon; sour\n"};
    String[] arguments = {"(, Fruit:)", "(, Fruit:)", "()", "()", "()", "(, Fruit:, Fruit, Taste)"};
    for (int i = 0; i < names.length; i++) {
      String out = run("$" + names[i][0] + arguments[i]);
      assertTrue(names[i][0] + ": " + out, out.startsWith(outputs[i]) || out.contains(outputs[i]));
      // The short name must give exactly the same output as the long one.
      assertEquals(out, run("$" + names[i][1] + arguments[i]));
    }
  }

  @Test
  public void printsToAFileFirstArgument() throws IOException {
    File file = new File(folder.getRoot(), "out.txt");
    // With a $file first argument the table goes to that file, so the string writer stays empty.
    assertEquals("", run("$pt($file " + file + ", Fruit: lemon, Fruit, Color)"));
    assertEquals("Fruit; \\/Color\nlemon; yellow\n", new String(Files.readAllBytes(file.toPath())));
    File fd = new File("/proc/self/fd");  // the files this JVM holds open, on Linux
    // The open-file check runs only where /proc/self/fd exists, and elsewhere the test is skipped.
    org.junit.Assume.assumeTrue(fd.isDirectory());
    // The statement object is still held while the descriptors are listed, so the check shows the
    // printed file is released once execute returns.
    Statement kept = dbc.createStatement("$pl($file " + file + ", Fruit:)");
    kept.execute();
    for (File open : fd.listFiles())  // none of them is the printed file
      assertNotEquals(file.getCanonicalPath(), open.getCanonicalPath());
  }

  @Test
  public void outputLimitWarnsWhenPassed() {
    // The name listing is longer than 10 bytes, so the warning is expected to end with the
    // statement and the limit.
    dbc.setOutLimit(10);
    run("$pn()");
    assertTrue(dbc.getWarnings().getFirst().toString().endsWith("$pn() - Out size > 10b limit"));
  }

  @Test
  public void readsTablesInlineAndFromFilesWithSlashLevels() throws IOException {
    File table = new File(folder.getRoot(), "t.tab");
    Files.write(table.toPath(), "Name; Fruit; Size; Age\nbob; apple; #3; #30\nann; lemon; #1; #40\n".getBytes());
    // The printed headers show the column marks: /#2 appears as /Fruit and the unmarked #4 as
    // \/Age. \#3 appears as \Size, which the default listing leaves out until Size is named.
    run("$readTable($file " + table + ", #1, /#2, \\#3, #4)");
    assertEquals("Name; /Fruit; \\/Age\nann; lemon; #40\nbob; apple; #30\n", run("$pt(, Name:)"));
    assertEquals("Name; /Fruit; \\/Age; \\Size\nann; lemon; #40; #1\nbob; apple; #30; #3\n",
        run("$pt(, Name:, Name, Fruit, Size, Age)"));
    assertEquals("Name; \\Size\nbob; #3\n", run("$pt(, Name: bob, Size)"));
    run("$rt(, #2, #1); <Name; Town\nann; oslo\nbob\ncy; rome>");  // bob has no key cell
    // Only oslo and rome appear, because the row without a Town cell adds nothing under the new
    // key.
    assertEquals("Town; \\/Name\noslo; ann\nrome; cy\n", run("$pt(, Town:)"));
    // The unknown attribute Weight is passed over and bob's Size is still printed from the first
    // table.
    assertEquals("Name; \\Size\nbob; #3\n", run("$pt(, Name: bob, Weight, Size)"));
  }
}
