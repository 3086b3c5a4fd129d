/*
 * Runs scripts on a connection whose four status lines (process, line, result and base) are
 * Recorder objects that all append to one shared buffer. Each test then checks that buffer, the
 * printed output and the warnings. Execute reports the base, the progress and each line number.
 * Analyse reports success or warns with a line and column, and a script that fails analysis does
 * not run its faulty statement.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scripts of several statements on a connection, with their statuses and warnings. */
public class ScriptTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  DBConnection dbc;
  StringBuilder statuses = new StringBuilder();

  /**
   * Appends every status message set on it to the shared statuses buffer, prefixed with its name,
   * so one string shows the order in which all four lines were set.
   */
  class Recorder extends ConsoleLine {
    String name;

    Recorder(String name) {
      this.name = name;
      interval = 1;
    }

    public void set(String str) {
      statuses.append(name).append(": ").append(str).append('\n');
    }
  }

  @After
  public void close() throws IOException {
    dbc.close();
  }

  @Before
  public void connect() throws IOException {
    dbc = new DBConnection(folder.getRoot() + "/base");
    dbc.setStringWriter();
    dbc.setControlProcess(new Recorder("process"));
    dbc.setControlLine(new Recorder("line"));
    dbc.setControlResult(new Recorder("result"));
    dbc.setControlDataBase(new Recorder("base"));
  }

  @Test
  public void executesAScriptWithItsStatuses() throws IOException {
    new Script(dbc, "fruit: apple;\nfruit: lemon;\n$pl(, [fruit:]);").execute();
    assertEquals("apple\nlemon\n", dbc.getStringWriter().toString());
    String s = statuses.toString();
    // The base message comes first and gives the path with .ass added, followed by the executing
    // message and the first line number.
    assertTrue(s, s.startsWith("base: " + folder.getRoot() + "/base.ass\nprocess: Executing ...\nline: 1\n"));
    assertTrue(s, s.contains("line: 2\n"));
    assertTrue(s, s.endsWith("result: Execution successful!\n"));
  }

  @Test
  public void analysesOnceAndExecutesTheKeptStatements() throws IOException {
    Script script = new Script(dbc, "color: red;\n\n$pc();");
    assertTrue(script.analyse());
    assertTrue(statuses.toString().contains("result: Analysis successful!"));
    script.executeStatements();
    assertEquals("{ color: red\n};\n", dbc.getStringWriter().toString());
  }

  @Test
  public void faultyStatementIsWarnedWithItsLineAndPosition() throws IOException {
    Script script = new Script(dbc, "fruit: apple;\nfruit: {lemon, pear;\n$pc();");
    assertFalse(script.analyse());
    assertEquals("Error: (2, 8): Unclosed { left separator", dbc.getWarnings().getFirst().toString());
    script.executeStatements();
    assertEquals("", dbc.getStringWriter().toString());
    dbc.clearWarnings();
    script.execute();
    assertEquals("Error: (2, 8): Unclosed { left separator", dbc.getWarnings().getFirst().toString());
    dbc.clearWarnings();
    // The base holds fruit: apple but not lemon or pear, and the writer holds only this listing.
    // So the statement before the fault did run, while the faulty one and the faulty script's own
    // $pc() did not.
    new Script(dbc, "$pc();").execute();
    assertEquals("{ fruit: apple\n};\n", dbc.getStringWriter().toString());
  }
}
