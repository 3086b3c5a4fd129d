/*
 * Runs the table loader Sav.Z.Table in a separate Java process started through Sav.Reminder. It
 * feeds the process standard input, reads back its combined output and exit status, and then opens
 * the resulting base in this JVM to check what was loaded. The cases cover a full load of the
 * example table, the analyse-only and read-only options, the usage message, warnings listed page
 * by page, a key number beyond the columns, and failure to create the variables file.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.notification.RunListener;

/** The table loader as a command-line program, each run in a new JVM behind its reminder. */
public class TableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static int status;  // exit status of the last run

  /**
   * With no directory given, the child process runs in this process's working directory.
   */
  public static String table(String input, String... args) throws Exception {
    return table(null, input, args);
  }

  static String table(File dir, String input, String... args) throws Exception {
    // The class path holds the compiled main and test classes plus the location containing JUnit's
    // RunListener, so the child can load JUnit classes as well.
    String path = new File("target/classes").getAbsolutePath() + File.pathSeparator
        + new File("target/test-classes").getAbsolutePath() + File.pathSeparator
        + new File(RunListener.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Five fixed words come before the arguments: the java executable, -cp, the class path,
    // Sav.Reminder and the Table class name handed to it.
    String[] command = new String[args.length + 5];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    command[2] = path;
    command[3] = "Sav.Reminder";
    command[4] = "Sav.Z.Table";
    System.arraycopy(args, 0, command, 5, args.length);
    // Standard error is merged into standard output, so warnings and messages return in one
    // string. The input is written and closed first, so any prompt reads only the given answers
    // and then end of input.
    Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
    OutputStream in = process.getOutputStream();
    in.write(input.getBytes());
    in.close();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream stream = process.getInputStream();
    // The output is read to its end before waitFor, so the child never stalls on a full pipe.
    for (int c; (c = stream.read()) >= 0; ) out.write(c);
    status = process.waitFor();
    return out.toString();
  }

  /**
   * Opens the base in this JVM, prints the output of one statement, and closes the base before
   * returning that text.
   */
  static String printTable(String base, String statement) throws IOException {
    DBConnection dbc = new DBConnection(base);
    dbc.setStringWriter();
    dbc.createStatement(statement).execute();
    dbc.close();
    return dbc.getStringWriter().toString();
  }

  @Test
  public void loadsTheExampleTable() throws Exception {
    String base = folder.getRoot() + "/Common.ass";
    // Empty input is followed by the base path, the table file and six column numbers, and the
    // loader echoes the matching $readTable statement.
    String out = table("", base, "Ex/Basic/DS.tab", "1", "2", "3", "4", "5", "6");
    assertTrue(out, out.contains("Statement: $readTable($file Ex/Basic/DS.tab, #1, #2, #3, #4, #5, #6)"));
    assertTrue(out, out.contains("Table reading successful!"));
    assertTrue(out.contains("Statement execution successful!"));
    assertEquals("Country; \\/Capital; \\/Population\n"
        + "Brazil; Brasilia; #203\nCanada; Ottawa; #40\nEgypt; Cairo; #105\n"
        + "France; Paris; #68\nJapan; Tokyo; #125\n",
        printTable(base, "$pt(, Country:, Country, Capital, Population)"));
  }

  @Test
  public void optionsAnalyseOnlyOrReadOnly() throws Exception {
    String base = folder.getRoot() + "/Only";
    // -a only analyses: nothing is executed and no .ass file is created. -r then reads without
    // analysing and loads the table into that base.
    String out = table("", "-a", base, "Ex/Basic/DS.tab");
    assertTrue(out.contains("Table analysis successful!"));
    assertFalse(out.contains("Executing statement..."));
    assertFalse(new File(base + ".ass").exists());
    out = table("", "-r", base, "Ex/Basic/DS.tab");
    assertFalse(out.contains("Analysing statement..."));
    assertTrue(out.contains("Table reading successful!"));
    assertTrue(printTable(base, "$pt(, Country: Japan, Country, Language)").endsWith("Japan; Japanese\n"));
    // With -x and no table file, the loader reports a missing argument and prints usage that
    // includes an example command.
    out = table("", "-x", base);
    assertTrue(out.startsWith("Error: missing argument\nUsage: "));
    assertTrue(out.contains("java Sav.Z.Table Ex/Common.ass Ex/Basic/DS.tab 1 2 3 4 5 6"));
  }

  @Test
  public void warningsAreListedTwentyAtATime() throws Exception {
    File bad = folder.newFile("bad.tab");
    FileWriter writer = new FileWriter(bad);
    writer.write("A; B\n");
    for (int i = 1; i <= 25; i++) writer.write("k" + i + "; v" + i + "; extra\n");
    writer.close();
    String out = table("n", folder.getRoot() + "/bad", bad.getPath());
    assertTrue(out, out.contains("Error: bad.tab: (2, 8): Indefinite attribute name"));
    assertTrue(out.contains("Error: bad.tab: (21, 10)"));
    assertTrue(out.contains("More? (y/n)"));
    assertFalse(out.contains("(22, "));
    // Column number 9 lies beyond the columns of DS.tab.
    out = table("", folder.getRoot() + "/beyond", "Ex/Basic/DS.tab", "9");
    assertTrue(out, out.contains("Key attribute number is beyond"));
  }

  @Test
  public void failsWhereItCannotMakeItsVariables() throws Exception {
    File dir = folder.newFolder("dir");
    new File(dir, "$Variables.ass/x").mkdirs();  // a folder where the file cannot be made
    // The child runs inside dir, where $Variables.ass is a folder, so creating the variables file
    // fails and the process exits with status 1.
    String out = table(dir, "", folder.getRoot() + "/base", new File("Ex/Basic/DS.tab").getAbsolutePath());
    assertTrue(out, out.contains("$Variables.ass (Is a directory)"));
    assertEquals(1, status);
  }
}
