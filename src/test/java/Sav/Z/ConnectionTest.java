/*
 * Drives a DBConnection through statements and checks the context it keeps. Save followed by
 * restore brings back an earlier context. Store followed by close persists it, so a new connection
 * on the same path sees it. A $base statement switches the base the connection works on, and
 * switching back finds the earlier data again.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A connection's context kept, brought back and closed, and the base it switches to. */
public class ConnectionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Gives the connection a fresh string writer before executing, so the returned text holds only
   * this statement's output.
   */
  static String run(DBConnection dbc, String statement) {
    dbc.setStringWriter();
    dbc.createStatement(statement).execute();
    return dbc.getStringWriter().toString();
  }

  @Test
  public void savesRestoresStoresAndCloses() throws IOException {
    String base = folder.getRoot() + "/base";
    DBConnection dbc = new DBConnection(base);
    run(dbc, "fruit: apple");
    dbc.save(null);
    run(dbc, "fruit: pear");
    dbc.restore();
    assertEquals("{ fruit: apple\n};\n", run(dbc, "$pc()"));
    run(dbc, "fruit: plum");
    dbc.store(null);
    dbc.close();
    // Closing must leave no $Variables.ass in the working directory.
    assertFalse(new File("$Variables.ass").exists());
    DBConnection again = new DBConnection(base);
    // Apple survives from the restored context and plum from the store, while pear was dropped by
    // the restore.
    assertEquals("apple\nplum\n", run(again, "$pl(, [fruit:])"));
    again.close();
  }

  @Test
  public void switchesToAnotherBase() throws IOException {
    DBConnection dbc = new DBConnection(folder.getRoot() + "/first");
    String second = folder.getRoot() + "/second";
    new Script(dbc, "fruit: apple;\n$base " + second + ";\ncolor: red;").execute();
    // The path passed to $base gains the .ass suffix.
    assertEquals(second + ".ass", dbc.getBase().getPath());
    assertEquals("{ color: red\n};\n", run(dbc, "$pc()"));
    run(dbc, "$base " + folder.getRoot() + "/first");
    assertEquals("{ fruit: apple\n};\n", run(dbc, "$pc()"));
    dbc.close();
  }
}
