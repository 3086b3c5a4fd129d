package Sav.Z;

import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.IOException;

public class Script implements Interface {
    DBConnection dbc;
    String text;
    PList stmList;
    Status stScriptLine;
    Status stProcess;
    Status stDataBase;
    int iLine; // The current line in the script file
    int analysedPosition; // The current position of analysis
    int executedPosition; // The current position of execution
    String dbPath; // The data base of the script file

    public Script(DBConnection dbc, String text) throws IOException {
        this.dbc = dbc;
        this.text = text;
        // Shows the path of the connection's base as soon as the script is created.
        setStatusDataBase(dbc.getBase().getPath());
    }

    /**
     * Analyses the text script from its beginning.
     * The analysed non-empty statements are collected in {@code stmList}.
     *
     * @return true if and only if the analysis is successful,
     *         otherwise failure, because of warnings.
     */
    public boolean analyse() {
        Throwable t = null;
        ZException zException = null;
        // Warnings are counted before analysis, so the result is true only if this analysis added
        // none; warnings left from earlier work do not make it fail.
        int iw = dbc.getWarnings().count();
        stmList = new PList();
        analysedPosition = 0;
        setStatusProcess("Analysing ...");
        iLine = 1;
        setStatusScriptLine("" + iLine);
        try {
            // A ZException is kept and rethrown unchanged. Any other exception is recorded as a
            // Warning at the current line and position, then rethrown wrapped in a ZException.
            analyse1();
        } catch (ZException e) {
            zException = e;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, dbc, iLine, analysedPosition);
            t = ex;
        }
        // The status lines are cleared before either exception is rethrown.
        clearStatusScriptLine();
        clearStatusProcess();
        if (t != null)
            throw new ZException(t.toString());
        if (zException != null)
            throw zException;
        if (iw == dbc.getWarnings().count()) {
            setStatusResult("Analysis successful!");
            return true;
        }
        return false;
    } // analyse

    void analyse1() {
        Statement stm;
        int length = text.length();
        while (analysedPosition < length) {
            stm = dbc.createStatement(text, analysedPosition);
            stm.setLineNumber(iLine);
            stm.analyse();
            // Statements whose analysed span is empty are not kept in stmList.
            if (stm.toEnd() != stm.toBegin())
                stmList.add(stm);
            // The position always moves by at least one character, so a statement ending where it
            // began cannot stall the loop. Newlines passed inside the statement advance iLine.
            do {
                if (stm.getText().charAt(analysedPosition) == '\n') {
                    iLine++;
                    setStatusScriptLine("" + iLine);
                }
                analysedPosition++;
            } while (analysedPosition < stm.getEnd());
        }
    } // analyse1

    void clearStatusDataBase() {
        dbc.clearStatusDataBase();
    }

    void clearStatusProcess() {
        dbc.clearStatusProcess();
    }

    void clearStatusResult() {
        dbc.clearStatusResult();
    }

    void clearStatusScriptLine() {
        dbc.clearStatusLine();
    }

    /**
     * The execution of the script.
     * Inside the method {@code executeStm(Statement s)} the line: {@code s.execute()} used to execute each statement one by one.
     */
    public void execute() {
        Throwable t = null;
        ZException zException = null;
        int iw = dbc.getWarnings().count();
        executedPosition = 0;
        setStatusProcess("Executing ...");
        iLine = 1;
        setStatusScriptLine("" + iLine);
        try {
            execute1();
        } catch (ZException e) {
            zException = e;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, dbc, iLine, executedPosition);
            t = ex;
        }
        clearStatusScriptLine();
        clearStatusProcess();
        if (t != null)
            throw new ZException(t.toString());
        if (zException != null)
            throw zException;
        if (iw == dbc.getWarnings().count())
            setStatusResult("Execution successful!");
    } // execute

    void execute1() throws IOException {
        Statement stm = null;
        stmList = new PList();
        int length = text.length();
        // Each run starts from the restored specification. The value from PN.initMemory is taken
        // once and passed to PN.controlMemory after every statement.
        dbc.restoreSpecification();
        Long1 l = PN.initMemory();
        while (executedPosition < length && !dbc.isInterrupted()) {
            stm = dbc.createStatement(text, executedPosition);
            stm.setLineNumber(iLine);
            // A statement that fails analysis ends the run and is still the one passed to
            // dbc.store.
            if (!stm.analyse())
                break; //some error
            // Statements with index -10 are analysed but not executed; their text is still
            // skipped.
            if (stm.getIndex() != NONE)
                executeStm(stm);
            PN.controlMemory(l, dbc.base, dbc.var);
            do {
                if (stm.getText().charAt(executedPosition) == '\n') {
                    iLine++;
                    setStatusScriptLine("" + iLine);
                }
                executedPosition++;
            } while (executedPosition < stm.getEnd());
        }
        // stm is null when the loop never ran, for example on empty text.
        dbc.store(stm); // The statement terminating script execution is stored
    } // execute1

    /**
     * The execution of the once analysed script.
     * It omits repeated analyses of the statements.
     * Inside the method {@code executeStm(Statement s)} the line: {@code s.execute()} used to execute each statement one by one.
     */
    public void executeStatements() {
        Throwable t = null;
        ZException zException = null;
        // Runs only the statements kept by analyse(). Nothing happens while the connection has any
        // warning.
        if (dbc.hasWarnings())
            return;
        executedPosition = 0;
        setStatusProcess("Executing ...");
        iLine = 1;
        setStatusScriptLine("" + iLine);
        try {
            executeStatements1();
        } catch (ZException e) {
            zException = e;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, dbc, iLine, executedPosition);
            t = ex;
        }
        clearStatusScriptLine();
        clearStatusProcess();
        if (t != null)
            throw new ZException(t.toString());
        if (zException != null)
            throw zException;
        if (!dbc.hasWarnings())
            setStatusResult("Execution successful!");
    } // executeStatements

    void executeStatements1() throws IOException {
        // With no kept statements, nothing is executed or stored.
        if (stmList.isEmpty())
            return;
        Statement stm = null;
        iLine = 1;
        int length = text.length();
        dbc.restoreSpecification();
        Long1 l = PN.initMemory();
        for (stm = (Statement) stmList.getFirst(); stm != null && !dbc.isInterrupted(); stm = (Statement) stmList.getNext()) {
            // Line numbers come from analysis instead of counting newlines again.
            iLine = stm.getLineNumber();
            setStatusScriptLine("" + iLine);
            executeStm(stm);
            PN.controlMemory(l, dbc.base, dbc.var);
            executedPosition = stm.getEnd();
        }
        // After a full run getNext() has returned null, so null is stored. On interruption the
        // stored statement is the next one, not yet executed.
        dbc.store(stm); // The statement terminating script execution is stored
        clearStatusScriptLine();
    } // executeStatements1

    void executeStm(Statement stm) throws IOException {
        stm.execute();
        // A statement may change the connection's base. The database status is refreshed whenever
        // its path differs from dbPath.
        if (!dbc.getBase().getPath().equals(dbPath))
            setStatusDataBase(dbc.getBase().getPath());
    } // executeStm

    void setStatusDataBase(String text) {
        dbPath = text;
        dbc.setStatusDataBase(text);
    }

    void setStatusProcess(String text) {
        dbc.setStatusProcess(text);
    }

    void setStatusResult(String text) {
        dbc.setStatusResult(text);
    }

    void setStatusScriptLine(String text) {
        dbc.setStatusLine(text);
    }
} // Script
