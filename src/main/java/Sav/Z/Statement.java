package Sav.Z;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 Basic class for representing and processing of the user's statements of Knowledge Base.
 */
public class Statement implements Interface {
    /**
     String constants for the database types.
     */
    static final String[] types = new String[5];

    static { // index 0 is not used here
        types[1] = "base";
        types[2] = "file";
        types[3] = "var";
        types[4] = "proc";
    }

    static final Hashtable hTypeObjects = new Hashtable();

    static {
        // The names are those of types, mapped to the negated index, e.g. "var" is types[3] and
        // maps to -3.
        hTypeObjects.put("proc", new Integer(-4));
        hTypeObjects.put("var", new Integer(-3));
        hTypeObjects.put("file", new Integer(-2));
        hTypeObjects.put("base", new Integer(-1));
    } // static

    /**
     * Statement terminator.
     */
    static final char DELIMITER = ';';
    /**
     Connection of the statement.
     */
    DBConnection dbc;
    /**
     Statement text stored as a string of characters (symbols).
     */
    String text;
    /**
     Initial position of the statement text in {@code text}.
     */
    int begin;
    /**
     End position of the statement text in {@code text}.
     If {@code end} and {@code begin} are equal statement is empty; so is a statement of
     whitespace and commentaries alone.
     */
    int end;
    int pos; // the starting position
    String rightSentence;  // CHECKME: perhaps not necessary
    Expression expression;
    Expression express;
    Copula copula;
    int iLine; // the number of line in text file on which the statement is situated
    boolean hasWarnings; // has warnings
    boolean noWarnFailure;
    boolean executable;
    File fNewBase;
    File fMedium; // this file is used to refer intermediate data needed for the statement execution
    int iMedium; // this integer is used to refer the concrete place in the above file

    /**
     Constructor for statement without medium file.
     * @param text A string realizing a knowledge base statement
     */
    public Statement(DBConnection dbc, String text) {
        this(dbc, text, 0);
    } // constructor

    /**
     A constructor that reads the statement in the text passed as parameter.
     * @param text A string with statement in first position.
     */
    public Statement(DBConnection dbc, String text, int pos) {
        this.dbc = dbc;
        this.text = text;
        this.pos = pos;
        begin = pos;
        // The statement ends at the next position found by Fielder. If there is none, only
        // whitespace and commentaries are left: the statement is empty and ends with the text.
        Fielder f = new Fielder(text, begin);
        if (f.hasNext())
            end = f.nextPos();
        else
            end = text.length();
    } // constructor

    /**
     * A constructor for the statement in the text passed as string parameter with medium file and position inside.
     * @param text A string with statement in first position.
     * @param fMedium A file with intermediate data for the statement execution.
     * @param iMedium Position in {@code fMedium}.
     */
    public Statement(DBConnection dbc, String text, int pos, File fMedium, int iMedium) {
        this.dbc = dbc;
        this.fMedium = fMedium;
        this.iMedium = iMedium;
        this.text = text;
        this.pos = pos;
        begin = pos;
        Fielder f = new Fielder(text, begin);
        if (f.hasNext())
            end = f.nextPos();
        else
            end = text.length();
    } // constructor

    /**
     Parses the statement and construes it with the default mode.
     */
    public boolean analyse() {
        // Default construction uses no reference expression and mode 128.
        return analyse(null, DESCRIPTIVE);
    } // analyse

    /**
     * Parses the statement and construes the resulting expression.
     * @param referenceExpression An expression passed to the construction.
     * @param mode The construction mode.
     * @return if the statement is already analysed, true iff it has no warnings;
     *         otherwise true iff the connection has no warnings.
     */
    public boolean analyse(Expression referenceExpression, int mode) {
        // A statement is parsed only once. Later calls return the negated hasWarnings flag without
        // parsing again.
        if (this.expression != null)
            return !hasWarnings;
        express = createExpression();
        copula = createCopula();
        // An expression with index 1 to 4 not followed by a copula of index 5 gets a copula of
        // index 5, marked ' ', inserted at its end.
        if (express.index <= WORD && express.index >= ELLIPSIS && copula.index != SPACE)
            express = createExpression(express, createCopula(express.end, SPACE, ' '));
        while (copula.mark != DELIMITER) {
            // A closing separator (index 20) with no opening one is reported and skipped, and
            // parsing continues with the next copula.
            if (copula.index == TERMINATION) {
                new Warning("Error", this, copula.position,
                        "Unexpected " + copula.mark + " right separator");
                copula = createCopula();
                continue;
            }
            parse(express, copula);
        }
        expression = express;
        expression.construe(referenceExpression, mode);
        // This is false if the connection has any warning, including warnings from earlier
        // statements.
        return !dbc.hasWarnings();
    } // analyse

    Expression concat(Expression expr, Copula copula, Expression express) {
        // When the right expression already uses the same operation, the left one is inserted into
        // its list, so equal operations form one flat list. A '~' copula then negates the first
        // element, otherwise the whole right expression.
        if (copula.index == express.index) {
            if (copula.mark == '~')
                ((Expression) express.list.getFirst()).no = true;
            express.insert(expr);
            return express;
        }
        if (copula.mark == '~')
            express.no = true;
        return createExpression(expr, copula, express);
    } // concat

    /**
     * Creates an object representing some label which determines the operation.
     * @return A label for this statement.
     */
    Copula createCopula() {
        return new Copula(this);
    }

    /**
     * Creates an object representing some label which determines the operation
     * believing all parameters are given.
     * @return A label for the expression with the given parameters.
     */
    Copula createCopula(int pos, int index, char mark) {
        return new Copula(this, pos, index, mark);
    }

    /**
     * Creates an initial expression for this statement.
     * @return An initial Expression for this label in this statement.
     */
    Expression createExpression() {
        return new Expression(this);
    }

    /**
     * Creates the elementary expression for the given parameters.
     * @return An Expression based on the given parameters.
     */
    Expression createExpression(int begin, int index) {
        return new Expression(this, begin, index);
    }

    /**
     * Creates the complex expression for the given expression and copula.
     * @return A new Expression based on the given parameters.
     */
    Expression createExpression(Expression expr, Copula copula) {
        return new Expression(this, expr, copula);
    }

    /**
     * Creates the complex expression for the given expression, copula and expression.
     * @return A new Expression based on the given parameters.
     */
    Expression createExpression(Expression expr, Copula copula, Expression expression) {
        return new Expression(this, expr, copula, expression);
    }

    /**
     Executes the statement, analysing it first if needed.
     */
    public void execute() throws ZException {
        // Set even when the statement turns out not to be executable (index -10).
        executable = true;
        if (expression == null)
            analyse();
        if (expression.index == NONE)
            return;
        Runtime.getRuntime().gc();
        dbc.setCurrentStm(this);
        try {
            expression.executeStatement();
        } catch (ZException e) {
            dbc.base.regain();
            dbc.var.regain();
            dbc.spec.regain();
            throw e;
        } // catch
        dbc.setCurrentStm(null);
    } // execute

    /**
     Starting position of the statement in the text.
     */
    public int getBegin() {
        return begin;
    }

    /**
     End position of the statement in the text.
     */
    public int getEnd() {
        return end;
    }

    /**
     * Returns the file with intermediate data needed for execution.
     * @return The file with intermediate data needed for execution.
     */
    public File getFMedium() {
        return fMedium;
    }

    /**
     * The position in the medium file.
     */
    public int getIMedium() {
        return iMedium;
    }

    /**
     * The top-level operation execution index of the statement or
     * the type index of the knowledge base.
     */
    public int getIndex() {
        return expression.index;
    }

    /**
     The line number in the script of statement: 1, 2, 3 ...
     */
    public int getLineNumber() {
        return iLine;
    }

    /**
     * Returns the text of the analysed expression, cached after the first call.
     * @return it.
     */
    public String getRightSentence() throws IOException {
        if (rightSentence != null)
            return rightSentence;
        if (expression == null)
            analyse();
        StringBuffer sb = new StringBuffer();
        expression.toStringBuffer(sb);
        rightSentence = sb.toString();
        return rightSentence;
    } // getRightSentence

    public String getString() {
        return text.substring(getBegin(), getEnd());
    } // getString

    public String getText() {
        return text;
    }

    public boolean hasCopula() {
        return expression.copula != null;
    }

    /**
     * @return the {@code hasWarnings} flag of this statement.
     */
    public boolean hasWarnings() {
        return hasWarnings;
    }

    /**
     * Stored negated, so a new statement reports warn failure as true.
     */
    public boolean isWarnFailure() {
        return !noWarnFailure;
    }

    /**
     Cleans any extra whitespace in the given string; leaves only single white spaces between tokens.
     * @param text A string to be transformed.
     * @return A string with all whitespace processed to leave only single spaces between tokens.
     */
    public static String jamSpace(String text) {
        StringTokenizer st = new StringTokenizer(text);
        StringBuffer sb = null;
        // The first token starts the buffer and later ones are preceded by one space, so "  a \t
        // b\n" gives "a b". A string with no tokens gives "".
        for (boolean first = true; st.hasMoreTokens(); first = false)
            if (first)
                sb = new StringBuffer(st.nextToken());
            else
                sb.append(" ").append(st.nextToken());
        if (sb == null)
            return "";
        return sb.toString();
    } // jamSpace

    /**
     * Recursive parsing by copula index: a lower index binds tighter. With current index 3 and a
     * next index of 2, the following operands are grouped first and only then concatenated.
     */
    void parse(Expression express, Copula copula) {
        this.express = createExpression();
        this.copula = createCopula();
        if (this.express.index <= WORD && this.express.index >= ELLIPSIS && this.copula.index != SPACE)
            this.express = createExpression(this.express, createCopula(this.express.end, SPACE, ' '));
        switch (copula.index) {
            case BRACE:
            case BRACKET:
            case PARENTHESIS:
                // Indices 6 to 8 open a group. Parsing continues until a copula of index 20 or
                // more closes it.
                while (this.copula.index < TERMINATION)
                    parse(this.express, this.copula);
                // If the statement ends before the group is closed, the statement end is cut back
                // to the position of ';'.
                if (this.copula.mark == DELIMITER) {
                    new Warning("Error", this, copula.position,
                            "Unclosed " + copula.mark + " left separator");
                    end = this.copula.position;
                } else if ((char) (copula.mark + 2) != this.copula.mark
                        && (char) (copula.mark + 1) != this.copula.mark)
                    new Warning("Error", this, this.copula.position,
                            "Inconsistent " + this.copula.mark + " right separator");
                // The group's content is wrapped as a ',' list (index 18) unless it already has
                // index 18 or more.
                if (this.express.index < COMMA)
                    this.express = createExpression(this.express, createCopula(this.express.end, COMMA, ','));
                this.express = createExpression(express, copula, this.express);
                // Extends the group to include its closing separator.
                this.express.end++;
                this.copula = createCopula();
                break;
            default:
                // Equal indices are absorbed as well; concat then flattens them into one list.
                while (this.copula.index <= copula.index)
                    parse(this.express, this.copula);
                this.express = concat(express, copula, this.express);
                break;
        } // switch statement
    } // parse

    // Skips a bracketed part starting with '<' or '>' up to the closing '>', ignoring quoted text
    static int passAngleBracket(String text, int pos) {
        int end = text.length(), j; // CHECKME: possibly, there is no need to call the function where pos == end
        if (pos == end)
            return pos;
        if (text.charAt(pos) != '<' && text.charAt(pos) != '>')
            return pos;
        // Returns the position just after the first '>' outside quotes, e.g. 7 for "<a'>'b>" from
        // 0. Returns the text length if there is no '>' or a quote is left open.
        for (j = pos; j < end; j++) {
            switch (text.charAt(j)) {
                case '"':
                    for (j++; j < end && text.charAt(j) != '"'; j++) ;
                    if (j == end)
                        return j;
                    break;
                case '\'':
                    for (j++; j < end && text.charAt(j) != '\''; j++) ;
                    if (j == end)
                        return j;
                    break;
                case '>':
                    return j + 1;
            } // switch j
        } // for j
        return j;
    } // passAngleBracket

    // Skips whitespace and commentaries starting from pos
    static int passCommentary(String text, int pos) {
        int end = text.length(), j; // CHECKME: possibly, there is no need to call the function where pos == end
        if (pos == end)
            return pos;
        for (j = pos; j < end; j++)
            if (text.charAt(j) > ' ') {
                // A '/' not followed by '/' or '*', or a '/' as the last character, is returned as
                // the start of text.
                if (text.charAt(j) != '/' || j + 1 >= end)
                    return j;
                if (text.charAt(j + 1) == '/') { // line commentary
                    // Stops on the newline; the outer loop then skips it as whitespace. For "  //
                    // x\n  a" the result is 9, the position of 'a'.
                    for (j += 2; j < end && text.charAt(j) != '\n'; j++) ;
                    if (j == end)
                        return j;
                } else if (text.charAt(j + 1) == '*') { // /* commentary */
                    for (j += 2; j < end; j++) {
                        char c = text.charAt(j);
                        // Quoted parts inside a block commentary are skipped whole.
                        if (c == '"') { // Not to interpret the mark / of */ as the end of commentary
                            for (j++; j < end && text.charAt(j) != '"'; j++) ;
                        } else if (c == '\'') { // Not to interpret the mark / of */ as the end of commentary
                            for (j++; j < end && text.charAt(j) != '\''; j++) ;
                        } else if (c == '*') {
                            if (j + 1 == end)
                                break;
                            if (text.charAt(j + 1) == '/') {
                                // Leaves j on the closing '/', so the outer loop moves past it. An
                                // unclosed block commentary returns the text length.
                                j++;
                                break;
                            }
                        }
                    } // for j
                    if (j >= end)
                        return end;
                } else
                    return j;
            }
        return j;
    } // passCommentary

    /**
     Sets the line number of the statement.
     * @param lineNumber The number of line of the statement in input file (script).
     */
    public void setLineNumber(int lineNumber) {
        this.iLine = lineNumber;
    }

    public void setWarnFailure(boolean b) {
        noWarnFailure = !b;
    }

    /**
     Starting position of the analysed expression, or of the statement if it is not analysed.
     */
    public int toBegin() {
        // After analysis the expression's span is used. Script compares toBegin and toEnd to drop
        // empty statements.
        if (expression == null)
            return begin;
        else return expression.begin;
    }

    /**
     End position of the analysed expression, or of the statement if it is not analysed.
     */
    public int toEnd() {
        if (expression == null)
            return end;
        else return expression.end;
    }

    public String toString() {
        return text.substring(toBegin(), toEnd());
    }
} // Statement
