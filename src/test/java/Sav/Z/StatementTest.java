/*
 * Executes insert and select statements through scripts on a fresh base and checks what they
 * print. It then checks the parser: the warning each malformed statement gives, with its column,
 * and the helpers that split fields and skip commentaries, angle brackets and spaces.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Statements that insert into and select from a base, and the parsing they rest on. */
public class StatementTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  DBConnection dbc;

  @After
  public void close() throws IOException {
    dbc.close();
  }

  @Before
  public void connect() throws IOException {
    dbc = new DBConnection(folder.getRoot() + "/base");
  }

  /**
   * Runs a whole script of several statements and returns only what it printed, through a fresh
   * writer.
   */
  String run(String script) throws IOException {
    dbc.setStringWriter();
    new Script(dbc, script).execute();
    return dbc.getStringWriter().toString();
  }

  /**
   * Analyses one statement without executing it and joins every warning, one per line. Warnings
   * are cleared first so that only this statement's warnings show.
   */
  String warnings(String statement) {
    dbc.clearWarnings();
    dbc.createStatement(statement).analyse();
    StringBuilder s = new StringBuilder();
    for (Object w = dbc.getWarnings().getFirst(); w != null; w = dbc.getWarnings().getNext())
      s.append(w).append('\n');
    return s.toString();
  }

  @Test
  public void insertsAndSelects() throws IOException {
    // Inserts and assignments print nothing. $v == [fruit:] gives $v the fruit words, and $v ~=
    // pear then takes pear out, so $v later lists only apple.
    assertEquals("", run("kiwi:; fruit: {apple, pear}; red: apple;\nParis (/France); Rome (\\/Italy);\n"
        + "$v == [fruit:]; $v ~= pear;"));
    assertEquals("apple\nkiwi\npear\n", run("$pl(, {kiwi, [fruit:]})"));
    // = keeps the words that are in both selections, here apple as fruit and red. ~ keeps the
    // fruit words that are not red, here pear.
    assertEquals("apple\n", run("$pl(, [fruit:] = [red:])"));
    assertEquals("pear\n", run("$pl(, [fruit:] ~ [red:])"));
    assertEquals("Paris\nRome\n", run("$pl(, (/France), (\\/Italy))"));
    assertEquals("apple\n", run("$pl(, $v)"));
    // Printing one entry shows its relations, including a \$Contents connection that the script
    // never wrote.
    assertEquals("Paris ( /France,\n        \\$Contents\n      );\n", run("= Paris"));
    String classes = run("$pc()");
    assertTrue(classes, classes.contains("  fruit: { apple,\n           pear\n         },\n  kiwi,\n  red: apple\n};"));
    assertTrue(run("$pn()").startsWith("$Contents,\nFrance,\nItaly,\nParis,\nRome,\napple,\nfruit,\nkiwi,"));
  }

  @Test
  public void intervalTakesBothBounds() throws IOException {
    run("n: {#1, #2, #3, #4, #5, #6, #7};");
    // Both bounds of #3 ^ #5 are included. With no lower bound, ^ #2 gives every value up to #2.
    assertEquals("#3\n#4\n#5\n", run("$pl(, [n: #3 ^ #5]);"));
    assertEquals("#1\n#2\n", run("$pl(, [n: ^ #2]);"));
  }

  @Test
  public void relationAssignmentInsertsAndDeletes() throws IOException {
    // Paris ~(/France) deletes Paris's relation to France, leaving Paris bare, while Lyon keeps
    // its own. Rome =(/Italy) gives Rome the relation, and none of these statements warns.
    run("Paris (/France); Lyon (/France); Paris ~(/France); Rome =(/Italy);");
    assertEquals(0, dbc.getWarnings().count());
    assertEquals("Paris;\n", run("$pr(, Paris);"));
    assertEquals("Lyon ( /France\n     );\n", run("$pr(, Lyon);"));
    assertEquals("Rome ( /Italy\n     );\n", run("$pr(, Rome);"));
  }

  @Test
  public void wildcardSelectsConceptsWithConnectionsBesideClassesOfWords() throws IOException {
    // * yields France and Paris, which have a relation, but not apple, apricot or fruit, which
    // only belong to a class.
    assertEquals("France\nParis\n", run("fruit: {apple, apricot}; Paris (/France);\n$pl(, *);"));
  }

  @Test
  public void parsingWarnsOfFaultySeparatorsAndSymbols() {
    // Columns count from 1, and the line part is empty because the statement stands alone. In "a:
    // [b c" the [ is at column 4.
    assertEquals("Error: (, 4): Unclosed [ left separator\n", warnings("a: [b c"));
    assertEquals("Error: (, 5): Unexpected ] right separator\n", warnings("a: b]"));
    assertEquals("Error: (, 6): Inconsistent ) right separator\n", warnings("{a, b)"));
    assertEquals("Error: (, 3): Redundant or duplicate : symbol\n", warnings("a:: b"));
    assertEquals("Error: (, 1): Unclosed \" left quote\n", warnings("\"abc"));
    // Two values stand side by side with nothing joining them, and the warning points to column 5,
    // where the quoted string starts.
    assertEquals("Error: (, 5): Missing copula\n", warnings("#12 \"str\""));
    assertEquals("Error: (, 4): Missing procedure's parentheses\n", warnings("$pn;"));
    assertEquals("Error: (, 1): Unexpected slash expression\n", warnings("a / b"));
    assertEquals("Error: (, 5): Unrecognized slash object\n", warnings("{#2/}"));
    assertEquals("Error: (, 5): Unrecognized slash object\n", warnings("{#2\\}"));
  }

  @Test
  public void fieldsAndCommentariesAreSkippedWhole() throws IOException {
    // Fielder splits on ; but keeps a quoted field whole with its quotes. It drops an
    // angle-bracket part such as <x;y> entirely and trims the spaces around "e;f".
    Fielder fields = new Fielder("a;'b;c';<x;y>d; \"e;f\" ;g");
    StringBuilder s = new StringBuilder();
    while (fields.hasNext()) s.append('{').append(fields.next()).append('}');
    assertEquals("{a}{'b;c'}{d}{\"e;f\"}{g}", s.toString());
    // The result is the index past the commentary and the whitespace after it: in "  // x\n  a"
    // that is 9, the position of a. A lone slash, as in "/a", is no commentary and leaves the
    // index at 0.
    assertEquals(9, Statement.passCommentary("  // x\n  a", 0));
    assertEquals(9, Statement.passCommentary(" /* c */ b", 0));
    assertEquals(0, Statement.passCommentary("/a", 0));
    assertEquals("x\n", run("$pl(, x); // y"));
    assertEquals(0, dbc.getWarnings().count());
    assertEquals("x\n", run("$pl(, x); /* \"y"));
    // In "<a'>'b>c" the > inside quotes is skipped, and 7 is the index just past the real closing
    // >.
    assertEquals(7, Statement.passAngleBracket("<a'>'b>c", 0));
    // Ends are trimmed, and each run of spaces, tabs and newlines becomes a single space.
    assertEquals("a b", Statement.jamSpace("  a \t b\n"));
  }
}
