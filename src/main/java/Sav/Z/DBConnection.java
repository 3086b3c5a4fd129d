package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.Processor.PromptAssociation;
import Sav.Processor.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 A database connector class.
 */

public class DBConnection implements Interface {

    /** Maximum amount of answers 
      (by default = 1000000).
    */
    public static int defaultOutLimit = 1000000;

    /**
     The default database path.
    */
    public static String defaultDBPath = "Common";

    /**
     The association for the database connection.
    */
    Association base;

    /**
     The variables association for the database
    connection.
    */
    Association var;

    /**
     The references specification for the database
    connection.
    */
    PromptAssociation spec;

    /**
      The saved statement for the database connection.
    */
    Statement savedStm;

    /**
     The current statement for the database
    connection.
    */
    Statement curStm;

    /**
     The connection print writer.
    */
    PrintWriter pw;

    /**
     A protected connection string writer.
    */
    StringWriter sw;

    /**
     An out limit.
    */
    int outLimit;

    /**
     An out sum.
    */
    int outSum;

    /**
     A commutator for the connection.
    */
    Commutator comm = new Commutator();

    /**
     A line status field.
    */
    StatusLine stLine;

    /**
     A process status field.
    */
    Status stProcess;

    /**
      A result status field.
    */
    Status stResult;

    /**
     A database status field.
    */
    Status stDataBase;

    /**
     An attached warnings list.
    */
    PList warnings = new PList();

    /**
     To create a database executed
    connection in the default path.
    */
    public DBConnection() throws IOException {
	// defaultDBPath is read at construction, so changing it affects only connections created
	// later.
	base = new Association (defaultDBPath, true);
	construct();
    }

    /**
     To create a executed database connection.
     @param fi a map file of the database.
    */
    public DBConnection(File fi) throws IOException {
	base = new Association (fi);
	construct();
    }

    /**
     To create a database connection.
     @param fi a map file of the database.
     @param modifiable a modifiable sign (false - read only).
    */
    public DBConnection(File fi, boolean modifiable) throws IOException {
	base = new Association (fi, modifiable);
	construct();
    }

    /**
     To create a database executed
    connection.
     @param fi a database path name.
    */
    public DBConnection(String fi) throws IOException {
	base = new Association (fi);
	construct();
    }

    /**
     To create a database executed
    connection.
     @param fipath a database path name.
     @param finame a database file name.
    */
    public DBConnection(String fipath, String finame) throws IOException {
	base = new Association (fipath, finame);
	construct();
    }

    /**
     To create a database executed
    connection.
     @param fipath a database path name.
     @param finame a database file name.
     @param modifiable a modifiable sign (false - read only).
    */
    public DBConnection(String fipath, String finame, boolean modifiable) throws IOException {
	base = new Association (fipath, finame, modifiable);
	construct();
    }

    /**
     To create a database executed
    connection.
     @param fi a database path name.
     @param modifiable a modifiable sign (false - read only).
    */
    public DBConnection(String fi, boolean modifiable) throws IOException {
	base = new Association (fi, modifiable);
	construct();
    }

    /**
     To create a database executed
    connection in the default path.
     @param modifiable a modifiable sign (false - read only).
    */
    public DBConnection(boolean modifiable) throws IOException {
	base = new Association (defaultDBPath, modifiable);
	construct();
    }

    /**
     To increment an out sum.
     @param el an increment value.
    */
    public void addOutSum(int el) {
	// outSum is not compared with outLimit here.
	outSum = outSum + el;
    }

    /**
     To changes a current database to a database with
    the map file.
     @param fi a map file of the database.
    */
    void changeBase(File fi) throws IOException {
	// The running statement is kept in savedStm before the switch. var and spec are stored, not
	// deleted, so they carry over to the new base.
	savedStm = curStm;
	base.close();
	var.store();
	spec.store();
	base = new Association (fi);
    }

    /**
     To changes a current database to a database with
    the map file.
     @param fi a map file of the database.
    */
    void changeBase1(File fi) throws IOException {
	savedStm = curStm;
	base.close();
	var.store();
	spec.store();
	// The map file is deleted first so the new base starts from a fresh file. File.delete returns
	// false both on failure and when there was no file, so only a file that still exists raises
	// UndeletedFileException.
	if (! fi.delete()) {
	    if (fi.exists())
		throw new UndeletedFileException();
	}
	base = new Association (fi);
    }

    /**
      To clear a current database controlling datas string.
    */
    public void clearControlDataBase() {
	stDataBase = null;
    }

    /**
      To clear a current line controlling.
    */
    public void clearControlLine() {
	stLine = null;
    }

    /**
     To clear a current process controlling.
    */
    public void clearControlProcess() {
	stProcess = null;
    }

    /**
      To clear a current result controlling.
    */
    public void clearControlResult() {
	stResult = null;
    }

    /**
     To clear an out limit.
    */
    public void clearOutLimit() {
	// After this the limit reads 0. setOutLimit() restores defaultOutLimit, which is 1000000
	// unless changed.
	outLimit = 0;
    }

    /**
     To clear an out sum.
    */
    public void clearOutSum() {
	outSum = 0;
    }

    /**
     To clear the connection print writer.
    */
    public void clearPrintWriter() {
	sw = null;
	pw = null;
    }

    /**
     To set the database status datas to empty.
    */
    void clearStatusDataBase() {
	if (stDataBase != null)
	    stDataBase.clear();
    }

    /**
     To set the line status to empty.
    */
    public void clearStatusLine() {
	if (stLine != null)
	    stLine.clear();
    }

    /**
     To set the process status to empty.
    */
    public void clearStatusProcess() {
	if (stProcess != null)
	    stProcess.clear();
    }

    /**
    To set the result status to empty.
    */
    public void clearStatusResult() {
	if (stResult != null)
	    stResult.clear();
    }

    /**
     To clear the protected connection string writer.
    */
    public void clearStringWriter() {
	// With no string writer, either none set or an outside PrintWriter set through setPrintWriter,
	// this does nothing, so an outside writer is never replaced. Otherwise a fresh empty buffer
	// and writer replace the old ones.
	if (sw == null)
	    return;
	sw = new StringWriter();
	pw = new PrintWriter(sw);
    }

    /**
     To clear the attached warnings list.
    */
    public void clearWarnings() {
	// A new list replaces the old one rather than emptying it, so a list obtained earlier from
	// getWarnings keeps its entries.
	warnings = new PList();
    }

    /**
     To close the database connection.
    */
    public void close() throws IOException {
	// The base is only closed, while var and spec, which belong to this connection, are deleted.
	base.close();
	var.delete();
	spec.delete();
    }

    /**
    To construct an initial database connection
    specification.
    */
    void construct() throws IOException {
	Concept procType = new Concept(4);
	try { 
	    // The variables file is deleted before it is opened, so every connection starts with an
	    // empty variables association. Anything kept earlier under that name is lost.
	    new File ("$Variables.ass").delete();
	    var = new Association ("$Variables");
	    spec = new PromptAssociation();
	    // Each command name, long and short form alike, is linked under 61 to the same concept
	    // procType. Every name registered here must also be listed under procType below, or it is known in
	    // one direction only.
	    spec.con(61);
	    spec.con("print");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("p");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("printLine");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("pl");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("printName");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("pn");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("printClass");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("pc");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("printRelation");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("pr");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("printTable");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("pt");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("readTable");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    spec.con("rt");
	    spec.setConnect(61, procType);
	    spec.uncon();
	    // The last entry is linked to its own Concept(2) instead of procType.
	    spec.con("");
	    spec.setConnect(61, new Concept(2));
	    spec.regain();
	    // This is the reverse listing. Under 57, procType collects every command name set below, and
	    // the Concept(2) entry gets a listing of its own after that.
	    spec.con(57);
	    spec.con(procType).con(57);
	    spec.set("print");
	    spec.set("p");
	    spec.set("printLine");
	    spec.set("pl");
	    spec.set("printName");
	    spec.set("pn");
	    spec.set("printClass");
	    spec.set("pc");
	    spec.set("printRelation");
	    spec.set("pr");
	    spec.set("printTable");
	    spec.set("pt");
	    spec.set("readTable");
	    spec.set("rt");
	    spec.uncon().uncon();
	    spec.con(new Concept(2)).con(57);
	    spec.set("");
	    spec.regain();
	    spec.store();
	} catch (Exception e) {
	    // Any failure while building the specification goes to the caller of the constructor, so
	    // a constructor never returns with var or spec unset.
	    throw new IOException(e);
	}
    }

    /**
     To copy class relation.
     @param wrk a current context.
     @param pst a destiny context.
    */
    void copyClassRelation(Association wrk, Association pst)
	    throws IOException {
	// A condition under 56 in wrk is copied only if base holds it. Its 58, 59 and 62 parts are
	// copied from base to pst, and a 57 connection recurses one level down. base, wrk and pst are
	// moved in step, and every con is undone before the next condition.
	Concept z;
	Long1 mem = PN.initMemory();
	// Строится блок-цикл для каждого понятия - условия.
	for (z = wrk.getFirst(56); z != null;
		z = wrk.getNext(56)) {
	    base.con(z);
 	    if (base.has() == false) {
		base.uncon();
		continue;
	    }
	    pst.con(z);

	    // Добавляет зависимое отношение.

	    // Добавляет значение отношения.
	    base.con(58);
	    pst.con(58);
	    pst.set(base);
	    base.uncon();
	    pst.uncon();

	    // Добавляет целостность отношения.
	    base.con(59);
	    pst.con(59);
	    pst.set(base);
	    base.uncon();
	    pst.uncon();

	    // Добавляет модальность отношения.
	    base.con(62);
	    pst.con(62);
	    pst.set(base);
	    base.uncon();
	    pst.uncon();

	    // Рекурсивный вызов для формирования порождения класса,
	    // если условие - массив.
	    wrk.con();
	    if (wrk.hasConnect(57)) {
		wrk.con(57);
		base.con(57);
		pst.con(57);
		copyClassRelation(wrk, pst);
		wrk.uncon();
		base.uncon();
		pst.uncon();
	    }
	    // Завершение текущего блока-цикла.
	    wrk.uncon();
	    base.uncon();
	    pst.uncon();
	    PN.controlMemory(mem, base, wrk, pst);
	}
    }

    /**
     To create a new statement with the type by default.
     @param st a string of the statement.
    */
    public Statement createStatement(String st) {
	return createStatement(st, 0);
    }

    /**
     To create a new statement with the type.
     @param st a string of the statement.
     @param type a type of the statement.
    */
    public Statement createStatement(String st, int type) {
	return new Statement (this, st, type);
    }

    /**
     To create a new statement with the type.
     @param st a string of the statement.
     @param type a type of the statement.
     @param fi a statement input file (user instruction).
     @param lnc a initial file line number.
    */
    public Statement createStatement(String st, int type, File fi, int lnc) {
	return new Statement (this, st, type, fi, lnc);
    }

    /**
     To cut class relation.
     @param wrk a current context.
    */
    void cutClassRelation(Association wrk)
	    throws IOException {
	Concept z;
	Association dep = null;
	Association inten = null;
	Association cnd = null;
	Long1 mem = PN.initMemory();
	// Строится блок-цикл для каждого понятия - условия.
	for (z = wrk.getFirst(56); z != null;
		z = wrk.getNext(56)) {
	    wrk.con();
	    // Рекурсивный вызов для формирования порождения класса,
	    // если условие - массив.
	    if (wrk.hasConnect(57)) {
		wrk.con(57);
		cutClassRelation(wrk);
	    }
	    // Определение значения отношения.
	    if (wrk.hasConnect(58))
		dep = wrk.getConnect(58);
	    // Определение целостности отношения.
	    if (wrk.hasConnect(59))
		inten = wrk.getConnect(59);
	    // Определение модальности отношения.
	    if (wrk.hasConnect(62))
		cnd = wrk.getConnect(62);
	    // Удаляет отношение для условия.
	    if (!(dep == null && inten == null && cnd == null)) {
		// The condition is the last concept on wrk's current path. Nothing is deleted when it has
		// no 58, 59 or 62 connection.
		deleteRel((Concept) (wrk.defCon().getLast()), dep, inten, cnd);
	    }
	    // These are reset so one condition's values never reach the next.
	    dep = null;
	    inten = null;
	    cnd = null;
	    PN.controlMemory(mem, base, wrk);
	}
    }

    /**
     To delete a class down to the contexts.
     @param contexts a contexts.
     @param cms a class for the deleting.
    */
    void deleteClass(Association contexts, Association cms)
	    throws IOException {
	Association cnc = selectClass(contexts, cms);
	deleteConception(cnc);
    }

    /**
     To delete a conception.
     @param cnc a conception.
    */
    void deleteConception(Association cnc)
	    throws IOException {
	deleteRelation(cnc);
	base.clear(cnc);
    }

    /**
     To delete a mather relation for the contexts.
     @param contexts a contexts.
     @param schemaVal a schema value (the mother relation).
    */
    void deleteIdentity(Association contexts, Association schemaVal)
	    throws IOException {
	// Переменная для значений идентификации.
	PList ref;
	PList values = new PList();
        // Создаются спецификации условий.
        values.add(58, null);
        values.add(59, null);
        values.add(62, null);
	Long1 mem = PN.initMemory();
	Association cms = null;
	// Если множество понятий является классом, а ожний контекст нет -
	// удаляет иерархию классов.
	if (schemaVal.getSense() == 57 &&
		contexts.getSense() != 57) {
	    // Определение классa, порожденного множеством понятий.
	    values.add(57, null);
	    // When schemaVal is a class and contexts is not, 57 is requested last. Its entry is taken
	    // from the end of the list and removed; it is the class to delete. deleteRelation then
	    // sees only the 58, 59 and 62 entries.
	    ref = base.getConnectionList(schemaVal, 57, 62, values);
	    cms = (Association) ref.getLast();
	    // Удаляет этот класс из списка.
	    ref.remove();
	    // Удаляет класс в заданных контекстах.
	    deleteClass(contexts, cms);
	} else {
	    // Формируется связное множество понятий на условие.
	    ref = base.getConnectionList(schemaVal, 57, 62, values);
	}
	// Удаляет значение отношения.
	deleteRelation(contexts, ref);
	cms = null;
	PN.controlMemory(mem, base, contexts, schemaVal);
	// Если оба множества понятий являются классами.
	if (! (contexts.getSense() == 57 &&
		schemaVal.getSense() == 57))
	    return;
	// Рекурсивное отображение матери и контекстов в паремены.
	Association mother;
	Concept parent;
	// This part runs only when both sides are classes. Each context concept z with its own 57 link
	// names a mother. The relations of that mother, for each parent of schemaVal that has a 57 link,
	// are copied into a context rooted at z/57 and then cut.
	for (Concept z = contexts.getFirst(57); z != null;
		z = contexts.getNext(57)) {
	    base.con(z);
	    // Классы не порожденные из классов из контекста
	    // для матери не рассмаривается.
	    if (! base.hasConnect(57)) {
		base.uncon();
		continue;
	    }
	    mother = base.getConnect(57);
	    base.uncon();
	    // Формируется контекст для матери.
	    Association wrk = new Association();
	    // The working context is rooted at z and 57, so copied relations land on the path that
	    // cutClassRelation later reads through defCon().
	    wrk.con(z).con(57);
	    for (parent = schemaVal.getFirst(57); parent != null;
		parent = schemaVal.getNext(57)) {
		base.con(parent);
		if (! base.hasConnect(57)) {
		    base.uncon();
		} else {
		    base.con(57);
		    // Рекурсивное формаирование нового класса отношения.
		    copyClassRelation(mother, wrk);
		    base.uncon();
		    base.uncon();
		    PN.controlMemory(mem, base, contexts, schemaVal, wrk);
		}
	    }
	    // Рекурсивное удаление отношений для родителя.
	    if (wrk.has())
		cutClassRelation(wrk);
	    mother = null;
	    PN.controlMemory(mem, base, contexts, schemaVal);
	}
    }

    /**
     To delete a relation for a condition.
     @param z a condition.
     @param dep a relation value.
     @param intn a relation integrality.
     @param cnd a relation modality.
    */
    void deleteRel(Association z, Association dep,
	    Association intn, Association cnd)
	    throws IOException {
        // Переменная для значений отношений.
        PList values = new PList();
        // Создаются спецификации условий.
        values.add(58, dep);
        values.add(59, intn);
        values.add(62, cnd);
	deleteRelation(z, values);
    }

    /**
     To delete a relation for a condition.
     @param z a condition.
     @param dep a relation value.
     @param intn a relation integrality.
     @param cnd a relation modality.
    */
    void deleteRel(Concept z, Association dep,
	    Association intn, Association cnd)
	    throws IOException {
	Association ass = new Association();
	ass.set(z);
	deleteRel(ass, dep, intn, cnd);
    }

    /**
     To delete a relation for a condition.
     @param z a condition.
    */
    void deleteRelation(Association z)
	    throws IOException {
        // Переменная для значения отношения.
        PList values = new PList();
        // Создаются спецификации условий.
        values.add(58, null);
        values.add(59, null);
        values.add(62, null);
	Long1 mem = PN.initMemory();
	// Формирование связного множества понятий с отношением.
	PList ref = base.getConnectionList(z, values);
	// The connection list is read before this clear on purpose. Once z's 58, 59 and 62 connections
	// are cleared, the list could no longer name the contexts that still point back to z.
	base.clearConnection(z, values);
	Association wrk = (Association) ref.getFirst();
	for ( ; ref.hasCurrent(); ) {
	    // Пропускаются отсутствующие и пустые контексты.
	    if (wrk == null || wrk.has() == false) {
		wrk = (Association) ref.getNext();
		continue;
	    }
	    // Определение отношения с условием.
	    int np = ref.getType();
	    // Для диалектического отношения
	    // отображение его значения на порожденное
	    // (контекст с порожденным классом).
	    if (np == 62)
		np = 58;
	    else if (np == 58)
		np = 62;
	    // The back reference on wrk is cleared under the swapped type: 62 read from z is cleared
	    // as 58 on wrk, and 58 as 62. 59 and any other type stay unchanged, as in insertRelation
	    // for 62 and 59.
	    values = new PList();
	    values.add(np, z);
	    base.clearConnection(wrk, values);
	    PN.controlMemory(mem, z, base, ref);
	    wrk = (Association) ref.getNext();
	}
    }

    /**
     To delete a relation for a condition.
     @param z a condition.
     @param ref a relation list and values for the condition.
    */
    void deleteRelation(Association z, PList ref)
	    throws IOException {
	Long1 mem = PN.initMemory();
	// z's connections listed in ref are cleared. Then the back references to z are removed from
	// each target, with every type in an entry's trace swapped between 62 and 58.
	base.clearConnection(z, ref);
	Association wrk = (Association) ref.getFirst();
	for ( ; ref.hasCurrent(); ) {
	    // Если контекст для условия не отсутствует.
	    if (wrk == null) {
		wrk = (Association) ref.getNext();
		continue;
	    }
	    // The type trace is cloned because the loop below rewrites each sign in place. Working on
	    // ref's own trace would swap the types stored inside ref.
	    PList values = new PList();
	    // Формирование отношений и значений
	    // для условия.
	    Trace np = (Trace) ref.getTypes().clone();
	    Trace run;
	    for (run = np; run != null; run = run.next) {
		// Для диалектического отношения
		// отображение его значения на порожденное
		// (контекст с порожденным классом).
		//
		// Для недиалектического - без изменений.
		if (run.sign == 62)
		    run.sign = 58;
		else if (run.sign == 58)
		    run.sign = 62;
	    }
	    values.add(np, z);
	    base.clearConnection(wrk, values);
	    PN.controlMemory(mem, z, base, ref);
	    wrk = (Association) ref.getNext();
	}
    }

    /**
     * On a database connection finalizing.
     <p>It activates a close method.
    */
    protected void finalize() throws IOException {
	// Finalization calls close too, so close also runs when a connection is collected without an
	// explicit close.
	close();
    }

    /**
     To get a current database of the connection.
    */
    public Association getBase() {
	return base;
    }

    /**
     To get a commutator of the connection.
    */
    public Commutator getCommutator() {
	return comm;
    }

    /**
     To get a current line status.
    */
    public Status  getControlLine() {
	return stLine;
    }

    /**
     To get an out limit.
    */
    public int getOutLimit() {
	return outLimit;
    }

    /**
     To get an out sum.
    */
    public int getOutSum() {
	return outSum;
    }

    /**
     To get the connection print writer.
    */
    public PrintWriter getPrintWriter() {
	return pw;
    }

    /**
     To get the line status datas.
    */
    public String getStatusLine() {
	// Without a line status, text reads return null and count and interval return 0.
	if (stLine != null)
	    return stLine.get();
	else
	    return null;
    }

    /**
     To get the line status max count value.
    */
    public int getStatusLineCount() {
	if (stLine != null)
	    return stLine.getCount();
	else
	    return 0;
    }

    /**
     To get the line status interval value.
    */
    public int getStatusLineInterval() {
	if (stLine != null)
	    return stLine.getInterval();
	else
	    return 0;
    }

    /**
     To get a process status datas.
    */
    public String getStatusProcess() {
	if (stProcess != null)
	    return stProcess.get();
	else
	    return null;
    }

    /**
     To get a result status datas.
    */
    public String getStatusResult() {
	if (stResult != null)
	    return stResult.get();
	else
	    return null;
    }

    /**
     To get a protected connection string writer.
    */
    public StringWriter getStringWriter() {
	return sw;
    }

    /**
     To get the attached warnings list.
    */
    public PList getWarnings() {
	return warnings;
    }

    /**
     To test a exists of warnings in the list.
    */
    public boolean hasWarnings() {
	return ! warnings.isEmpty();
    }

    /**
     To sets a class for contexts.
     @param wrk a current context.
     @param cms a class.
    */
    Association insertClass(Association wrk, Association cms)
	    throws IOException {
	// Переменная для значения спецификации.
	Association ref;
	Long1 mem = PN.initMemory();
	Association last = null;
	Concept z;
	// Строится блок-цикл для каждого понятия - условия.
	for (z = cms.getFirst(56); z != null;
		z = cms.getNext(56)) {
	    // Порождение класса осуществляется для
	    // каждого условия.
	    ref = insertClass1(wrk, z);
	    // Рекурсивный вызов для формирования порождения класса,
	    // если условие - массив.
	    cms.con(z);
	    if (cms.hasConnect(57)) {
		cms.con(57);
		ref = insertClass(ref, cms);
		cms.uncon();
	    }
	    // Завершение текущего блока-цикла.
	    cms.uncon();
	    // The results of all conditions are merged into the first one. With no condition under 56,
	    // a new empty Association is returned rather than null.
	    if (last == null)
		last = ref;
	    else
		last.set(ref);
	    ref = null;
	    PN.controlMemory(mem, base, wrk, cms, last);
	}
	// Возвращение заданного класса, порожденного для контекстов.
	if (last == null)
	    return new Association();
	else
	    return last;
    }

    /**
     To sets a concept as a class for a context.
     @param wrk a current context.
     @param cnc a concept.
    */
    Association insertClass1(Association wrk, Concept cnc)
	    throws IOException {
	// Переменная для значения спецификации.
	Association ref;
	// Если для контекста не задан - формируется класс - значение.
	if (wrk == null || wrk == PN.aNull) {
	    // Without a context the class is looked up first and returned if it exists. Otherwise cnc
	    // is added to base and returned alone.
	    ref = selectClass1(wrk, cnc);
	    if (ref.has())
		return ref;
	    base.set(cnc);
	    return new Association().set(cnc);
	}
	// Класс для контекста (условия в массиве) задается.
	Association cms = new Association();
	cms.set(wrk);
	// Для макро уровней формируется контекст условия.
	int sign = cnc.getNotation();
	// Notation 52 or 51 skips the 61 binding, and the context class is stored directly.
	if (sign == PN.NUMBER || sign == PN.STRING) {
	    cms.appendClassMean(cnc, true, false);
	    base.set(cms);
	    return cms;
	}
	// Формируется порожденный класс для контекстов.
	ref = new Association();
	// The 61 link from cnc to the generated class is set only when appendClassMean returns true.
	// cms is added to base only when setConnect returns true, and regain runs in both cases.
	if (cms.appendClassMean(cnc, true, true, ref)) {
	    base.con(cnc);
	    if (base.setConnect(61, ref)) {
		base.regain();
		base.set(cms);
	    } else
		base.regain();
	}
	return  cms;
    }

    /**
     To sets a instance for a context.
     @param wrk a current context.
    */
    Association insertConception(Association wrk) throws IOException {
	base.set(wrk);
	return wrk;
    }

    /**
     To sets a content for the base.
     @param cnt a content.
    */
    void insertContents(Association cnt) throws IOException {
	// $Contents is made a concept and bound to cnt by 58, and cnt gets a 62 link back to
	// $Contents.
	base.con("$Contents").setConcept();
	base.setConnect(58, cnt);
	base.uncon();
	PList values = new PList();
	values.add(62, new Association().set("$Contents"));
	base.setConception(cnt, values);
    }

    /**
     To sets a content for the base.
     @param cnt a content.
     @param ide an instance for the content.
    */
    void insertContents(Association cnt, Association ide) throws IOException {
	base.con("$Contents").setConcept();
	// Nothing is changed unless $Contents already has a 58 link to ide.
	if (! base.hasConnect(58, ide, 56, 62)) {
	    base.uncon();
	    return;
	}
	Association conditions = new Association();
	base.setConnect(58, cnt, 56);
	base.uncon();
	conditions.set("$Contents");
	PList values = new PList();
	values.add(62, conditions);
	base.setConception(cnt, 56, values);
    }

    /**
     To sets a mather relation for contexts.
     @param wrk a current context.
     @param schemaVal a schema value (the mother relation).
    */
    void insertIdentity(Association wrk, Association schemaVal)
	    throws IOException {
	// Переменная для значений идентификации.
	PList ref;
	PList values = new PList();
        // Создаются спецификации условий.
        values.add(58, null);
        values.add(59, null);
        values.add(62, null);
	Long1 mem = PN.initMemory();
	Association cms = null;
	// Если множество понятий не является классом, а ожний контекст - да -
	// отображает его на новый класс.
	if (wrk.getSense() != 57 &&
		schemaVal.getSense() == 57) {
	    // Определение классa, порожденного множеством понятий.
	    values.add(57, null);
	    ref = base.getConnectionList(schemaVal, 57, 62, values);
	    // When schemaVal is a class and wrk is not, the 57 entry, requested last, is taken from the
	    // end of the list and removed. It becomes the class generated for wrk, and insertRelation
	    // then sees only the 58, 59 and 62 entries.
	    cms = (Association) ref.getLast();
	    // Удаляет этот класс из списка.
	    ref.remove();
	    // Формирует класс в заданных контекстах.
	    insertClass(wrk, cms);
	} else {
	    // Формируется связное множество понятий на условие.
	    ref = base.getConnectionList(schemaVal, 57, 62, values);
	}
	// Формирует диалектическое отношение.
	insertRelation(wrk, ref);
	cms = null;
	PN.controlMemory(mem, base, wrk, schemaVal);
	// Если оба множества понятий являются классами.
	if (! (wrk.getSense() == 57 &&
		schemaVal.getSense() == 57))
	    return;
	// Рекурсивное отображение матери и контекстов в паремены.
	Association mother;
	// Mirror of deleteIdentity: only when both sides are classes are the mother's relations copied
	// under z/57 and pasted back as relations.
	Concept parent;
	for (Concept z = wrk.getFirst(57); z != null;
		z = wrk.getNext(57)) {
	    base.con(z);
	    // Классы не порожденные из классов из контекста
	    // для матери не рассмаривается.
	    if (! base.hasConnect(57)) {
		base.uncon();
		continue;
	    }
	    mother = base.getConnect(57);
	    base.uncon();
	    // Формируется контекст для матери.
	    Association wrk_ = new Association();
	    wrk_.con(z).con(57);
	    for (parent = schemaVal.getFirst(57); parent != null;
		parent = schemaVal.getNext(57)) {
		base.con(parent);
		if (! base.hasConnect(57)) {
		    base.uncon();
		} else {
		    base.con(57);
		    // Рекурсивное формаирование нового класса отношения.
		    copyClassRelation(mother, wrk_);
		    base.uncon();
		    base.uncon();
		    PN.controlMemory(mem, base, wrk, schemaVal, wrk_);
		}
	    }
	    // Рекурсивное пытавление отношений для родителя.
	    if (wrk_.has())
		pasteClassRelation(wrk_);
	    mother = null;
	    PN.controlMemory(mem, base, wrk, schemaVal);
	}
    }

    /**
     To insert a name for contexts.
     @param wrk a current context.
     @param refs a name expression.
    */
    Association insertName(Association wrk, PList refs,
	    boolean def) throws IOException {
	Association pst = new Association();
	// Формирования данных для условия.
	Expression e = (Expression) refs.getFirst();
	// compound marks a name made of more than one expression. Generation runs when def is set, when the
	// concept is null (auto name), or when the name is compound. A single plain concept is
	// returned as it is.
	boolean compound = false;
	if (refs.hasNext())
	    compound = true;
	// Если значение не виртуальное, контекст по умолчанию не задан и
	// одно понятие - порождение не производится.
	if (def == true || e.cnc == null ||
		compound == true) {
	    // Если контексты заданы - формируется класс из контекстов
	    // и производится его порождение.
	    if (wrk == null || wrk == PN.aNull) {
		// An existing name is reused. insertName1 runs only when selectName1 finds none, so names
		// are not duplicated.
		if (! selectName1(e.cnc, compound, pst))
		    insertName1(e.cnc, pst);
		return pst;
	    }
	    Concept z;
	    Long1 mem = PN.initMemory();
	    for (z = wrk.getFirst(57); z != null;
		z = wrk.getNext(57)) {
		base.con(z);
		// Порождение имени относительно макро - уровней.
		if (e.cnc != null && e.cnc.getNotation() == PN.NUMBER) {
		    if (! base.hasConcept()) {
		    }
		}
		// Each context concept z has its own names under z/57. regain puts base and pst back
		// before the next z.
		base.con(57);
		pst.con(z).con(57);
		if (! selectName1(e.cnc, compound, pst))
		    insertName1(e.cnc, pst);
		base.regain();
		pst.regain();
		PN.controlMemory(mem, base, wrk, pst);
	    }
	    return pst;
	}
	return pst.set(e.cnc);
    }

    /**
     To auto insert a name for a context.
     @param cnc a concept as a name (null - auto name).
     @param pst a name instance.
    */
    void insertName1(Concept cnc, Association pst)
	    throws IOException {
	if (cnc == null) {
	    // Вычисляетя новое автоименование.
	    base.see(PN.NUMBER);
	    // Auto names are numbered after the last one under 52. With last 7 the new name is 8, and
	    // with none it is 1.
	    Concept max = base.getLast(56);
	    int num;
	    if (max == null)
		num = 1;
	    else
		num = max.toNumber() + 1;
	    cnc = new Concept (num);
	}
	// Создается и возвращается новый класс.
	base.set(cnc);
	pst.set(cnc);
    }

    /**
     To sets a new object with insert macro concept.
     @param wrk a current context.
     @param id identification of a new condition.
    */
    boolean insertNewObject(Association wrk, Association id)
	    throws IOException {
	Concept cnc;
	// Without a context, one new concept goes into id. With a context, each context concept gets
	// its own new concept under its 57, linked from id. The result is always true.
	if (wrk == null) {
	    cnc = base.createNewConcept();
	    id.set(cnc);
	    return true;
	}
	Long1 mem = PN.initMemory();
	for (cnc = wrk.getFirst(57); cnc != null;
		cnc = wrk.getNext(57)) {
	    base.con(cnc).con(57);
	    Concept new_ = base.createNewConcept();
	    base.uncon().uncon();
	    id.setConnect(57, new_);
	    PN.controlMemory(mem, base, id, wrk);
	}
	return true;
    }

    /**
     To sets a new object with the inverse generator  to base object.
     @param wrk a current context.
     @param refs an inverse generator expression.
     @param def a default format sign (false - ignoring).
    */
    Association insertObject(Association wrk,
	    PList refs, boolean def) throws IOException {
	Concept ccs = null;
	Association pst = new Association();
	Expression e;
	Concept max;
	for (e = (Expression) refs.getFirst(); e != null;
	    e = (Expression) refs.getNext()) {
	    // Index 1 ends the chain. The compound built so far is expanded through base and made a
	    // class for wrk.
	    if (e.index == 1) {
		pst.con(ccs);
		base.con(ccs);
		pst.set(base, 56);
		pst.uncon();
		base.uncon();
		pst = insertClass(wrk, pst);
		return pst;
	    }
	    Concept cnc1 = e.cnc;
	    if (cnc1 == null) {
		int ind = 1;
		pst.con(ccs);
		base.con(ccs);
		base.see(PN.NUMBER);
		// A null concept stands for an auto index. If more expressions follow and base has visible
		// entries under 52, all of them are taken. Otherwise the next number after the last is
		// used, so last 3 gives 4 and none gives 1.
		if (base.has() && refs.hasNext() == true) {
		    pst.set(base, 56);
		} else {
		    max = base.getLast(56);
		    if (max != null)
			ind = max.toNumber() + 1;
		    pst.set(new Concept(ind));
		}
		pst.uncon();
		base.uncon();
		pst = insertClass(wrk, pst);
		return pst;
	    } else {
		if (ccs == null) {
		    ccs = cnc1;
		} else {
		    // Each further concept extends the compound through 56, so a, b, c become ((a 56 b) 56
		    // c).
		    ccs = new Concept(ccs, 56, cnc1);
		}
	    }
	}
	pst.set(ccs);
	// With def false the plain compound is returned, without generating a class.
	if (def == false)
	    return pst;
	pst = insertClass(wrk, pst);
	return pst;
    }

    /**
     To sets a object relation for a condition.
     @param wrk a current context.
     @param dependAct a relation value.
     @param intn a relation integrality.
     @param cnd a relation modality.
    */
    void insertRel(Association wrk, Association dependAct,
	Association intn, Association cnd)
	throws IOException {
        // Переменная для значения отношений.
        PList values = new PList();
        // Создаются спецификации отношений.
	if (dependAct != null)
	    values.add(58, dependAct);
	// Null arguments are left out, so only the given relations are set. deleteRel always lists all
	// three and passes nulls along.
	if (intn != null)
	    values.add(59, intn);
	if (cnd != null)
	    values.add(62, cnd);
	insertRelation(wrk, values);
    }

    /**
     To sets a object relation for a condition.
     @param z a condition.
     @param dependAct a relation value.
     @param intn a relation integrality.
     @param cnd a relation modality.
    */
    void insertRel(Concept z, Association dependAct,
	Association intn, Association cnd)
	throws IOException {
	Association ass = new Association();
	ass.set(z);
	insertRel(ass, dependAct, intn, cnd);
    }

    /**
     To sets a object relation for a condition.
     @param wrk an association of a condition.
     @param ref a relation list and values for the condition.
    */
    void insertRelation(Association wrk, PList ref)
	    throws IOException {
	// First the relations are set on wrk itself, then each non-null target z gets a back reference
	// to wrk. Here 62 becomes 58, 59 stays 59, and every other type, 58 included, becomes 62. So a
	// 58 relation from wrk to z is stored on z as 62 pointing to wrk.
	// Переменная для значения отношения.
	int np;
	// Установка недиалектического отношения.
	base.setConception(wrk, ref);
	Long1 mem = PN.initMemory();
	for (Association z = (Association) ref.getFirst(); ref.hasCurrent(); ) {
	    // Если ассоциация для отношения не отсутствует.
	    if (z != null) {
		// Определение недиалектического сознания с условием.
		np = ref.getType();
		// Отображение значения отношения на порожденное
		// (контекст с порожденным классом).
		if (np == 62)
		    np = 58;
		else if (np == 59)
		    np = 59;
		else
		    np = 62;
		PList values = new PList().add(np, wrk);
		base.setConception(z, values);
		PN.controlMemory(mem, wrk, base, ref);
	    }
	    z = (Association) ref.getNext();
	}
    }

    /**
     To insert the schema for a condition
     with the schema value.
     @param wrk a current context.
     @param schemaVal a shema value for a condition.
    */
    PList insertSchema(Association wrk, Association schemaVal) throws IOException {
	// Переменная для значений идентификации.
	PList ref;
	// The schema's non-empty relations are returned only when wrk has none of the matching
	// connections yet. The result is null when the schema value has nothing or the schema is
	// already present.
	PList values = new PList();
	// Все отношения условий.
	Association r = new Association();
	r.setCategory(56);
        // Создаются спецификации условий.
        values.add(58, r);
        values.add(59, r);
        values.add(62, r);
	// Формируется связное множество понятий на значение отношения.
	ref = base.getConnectionList(schemaVal, 56, 62, values);
	// Удаление пустых значений и сбор значений отношений.
	Association wrk1, wrk2, wrk3, wrk4;
	wrk2 = null;
	wrk3 = null;
	wrk4 = null;
	for (wrk1 = (Association) ref.getFirst(); ref.hasCurrent(); ) {
	    // Empty values are removed from ref, so the returned list holds only relations with
	    // content.
	    if (wrk1.has() == false) {
		ref.remove();
		wrk1 = (Association) ref.getNext();
		continue;
	    }
	    // 58 entries become wrk2 and replace wrk4. 59 entries replace wrk3 and are merged into
	    // wrk4. All other types are merged into both wrk3 and wrk2. They are then requested as 58
	    // from wrk3, 59 from wrk2 and 62 from wrk4.
	    int sign = ref.getType();
	    // Для диалектического отношения
	    // отображение отношения.
	    if (sign == 58) {
		wrk2 = wrk1;
		wrk4 = wrk1;
		}
	    else if (sign == 59) {
		wrk3 = wrk1;
		if (wrk4 == null)
		    wrk4 = wrk1;
		else
		    wrk4.set(wrk1);
	    }
	    else {
		if (wrk3 == null)
		    wrk3 = wrk1;
		else
		    wrk3.set(wrk1);
		if (wrk2 == null)
		    wrk2 = wrk1;
		else
		    wrk2.set(wrk1);
	    }
	    wrk1 = (Association) ref.getNext();
	}
	if (ref.isEmpty())
	    return null;
	// Формирование отношения для контекстов.
	values = new PList();
	if (wrk3 != null)
	    values.add(58, wrk3);
	if (wrk2 != null)
	    values.add(59, wrk2);
	if (wrk4 != null)
	    values.add(62, wrk4);
	PList ref1 = base.getConnectionList(wrk, 56, 62, values);
	for (wrk1 = (Association) ref1.getFirst(); ref1.hasCurrent();
	    wrk1 = (Association) ref1.getNext()) {
	    if (wrk1.has() == false)
		ref1.remove();
	}
	// Схема вставляется, только если для контекстов её ещё нет.
	if (ref1.isEmpty())
	    return ref;
	else
	    return null;
    }

    /**
     To insert the schema for a condition
     with list schema.
     @param wrk a current context.
     @param relations a valued refs list for the schema.
    */
    PList insertSchema(Association wrk, PList relations) throws IOException {
	return insertSchema(wrk, relations, null);
    }

    /**
     To insert the schema for a condition
     with list schema.
     @param wrk a current context.
     @param relations a valued refs list for the schema.
     @param schema a schema list of the conditions, or null.
    */
    PList insertSchema(Association wrk, PList relations, PList schema)
	throws IOException {
	// Все отношения условий.
	Association r = wrk.get(56);
	PList refs = new PList();
	// When given, schema advances in step with relations. Every entry whose relation is accepted, or
	// whose association is null, is removed, so what remains in schema are the rejected relations.
	if (schema != null)
	    schema.init();
	Long1 mem = PN.initMemory();
	Association wrk1 = (Association) relations.getFirst();
	for ( ; relations.hasCurrent(); ) {
	    if (schema != null)
		schema.getNext();
	    // Если ассоциация отсутствует.
	    if (wrk1 == null) {
		if (schema != null)
		    schema.remove();
		refs.add(relations.getType(), null);
		wrk1 = (Association) relations.getNext();
		continue;
	    }
	    // Определение признака.
	    int sign1 = relations.getType();
	    PList values = new PList();
	    // Определение отношения для действий.
	    if (sign1 == 0) {
		// Type 0 marks an action. All three connections are looked up, and the kinds found are
		// recorded with 62 and 58 swapped.
		values.add(62, r);
		values.add(59, r);
		values.add(58, r);
		PList ref = base.getConnectionList(wrk1, 56, 62, values);
		Trace sign = null;
		Trace np = null;
		int np1 = 0;
		for (Association x = (Association) ref.getFirst(); ref.hasCurrent();
		    x = (Association) ref.getNext()) {
		    if (x == null || x.has() == false)
			continue;
		    np1 = ref.getType();
		    if (np1 == 62)
			np1 = 58;
		    else if (np1 == 58)
			np1 = 62;
		    if (sign == null) {
			sign = new Trace(np1);
			np = sign;
		    } else {
			np.next = new Trace(np1);
			np = np.next;
		    }
		}
		// Действие с несколькими отношениями не вставляется.
		if (schema == null) {
		    // Without schema, an action already bound to more than one relation rejects the whole
		    // insert with null. With schema, only that entry is skipped and it stays in schema.
		    if (sign != null && sign.next != null)
			return null;
		} else {
		    if (sign != null && sign.next != null) {
			wrk1 = (Association) relations.getNext();
			continue;
		    }
		    schema.remove();
		}
		int np2;
		// With no existing relation the action is inserted as 59. Otherwise the last kind found is
		// swapped back, so a 62 connection found is inserted as 62.
		if (sign == null) {
		    np2 = 59;
		} else {
		    np2 = np1;
		    if (np2 == 62)
			np2 = 58;
		    else if (np2 == 58)
			np2 = 62;
		}
		refs.add(np2, wrk1);
		PN.controlMemory(mem, base, relations);
	    } else {
		// Other types check for existing connections of two kinds: 62 checks 62 and 59, 59 checks
		// 62 and 58, and any other type checks 58 and 59. Any hit rejects the entry.
		if (sign1 == 62) {
		    values.add(62, r);
		    values.add(59, r);
		} else if (sign1 == 59) {
		    values.add(62, r);
		    values.add(58, r);
		} else {
		    values.add(58, r);
		    values.add(59, r);
		}
		// Формирование спецификации отношения.
		Association ass = base.getConnection(wrk1, 56, 62, values);
		if (schema == null) {
		    if (ass.has())
			return null;
		    refs.add(sign1, wrk1);
		    PN.controlMemory(mem, base, relations);
		} else if (! ass.has()) {
		    schema.remove();
		    refs.add(sign1, wrk1);
		    PN.controlMemory(mem, base, relations);
		}
	    }
	    wrk1 = (Association) relations.getNext();
	}
	// null, not an empty list, means nothing was accepted.
	if (refs.isEmpty())
	    return null;
	else
	    return refs;
    }

    /**
     To initialize objects of a list as instances.
     @param list a list which objects are initialized.
    */
    void instancing(PList list) {
	// Первый элемент списка.
	Association k = (Association) list.getFirst();  
	// Цикл по элементам списка.
	for ( ; list.hasCurrent(); ) {
	    // Every element must be non-null, and each gets sense 57.
	    k.setSense(57);  
	    // Переход к следующему элементу списка.
	    k = (Association) list.getNext();
	}
    }

    /**
     To test a interruption of the connection.
    */
    public boolean isInterrupted() {

	return comm.isOff();
    }

    /**
     To order association relations.
     <p>Description: <ul>
     <li> - relations by contents sizes and
     <li> - this lists.
     */
    PList orderRels(PList roles) throws IOException {
        // Если список отношений пуст.
	if (roles.isEmpty())
	    return roles;
	// Количество отношений каждого из четырех типов.
	int[] records = new int[4];
	// Типы связных отношений с условием.
	Trace[][] types = new Trace[4][];
	// Связные производные условия.
	Association[][] all = new Association[4][];
	// Each non-null relation falls into one of four kinds: 0 single, 1 set, 2 single class, 3 set
	// of classes. Kinds 2 and 3 are those with sense 57, and sets are those with power above 1.
	Association rel;
        // Вычисление количеств отношений классов, наборов, единичных и слепых.
	Association role = (Association) roles.getFirst();
	for ( ; roles.hasCurrent(); ) {
	    if (role == null) {
		role = (Association) roles.getNext();
		continue;
	    }
	    int index = (int) role.getPower();
	    if (role.getSense() == 57 && index > 1)
		records[3]++;
	    else if (role.getSense() == 57)
		records[2]++;
	    else if (index > 1)
		records[1]++;
	    else
		records[0]++;
	    role = (Association) roles.getNext();
	}
	// Если все типы условия пустые.
	if (records[0] == 0 && records[1] == 0 &&
	    records[2] == 0 && records[3] == 0)
	    return new PList();
	// Определение массивов отношений по четырем типам.
	if (records[0] > 0) {
	    // Arrays are allocated only for kinds that occur. A list holding only nulls has already
	    // been answered with a new empty PList, and an empty list is returned as it came.
	    types[0] = new Trace[records[0]];
	    all[0] = new Association[records[0]];
	}
	if (records[1] > 0) {
	    types[1] = new Trace[records[1]];
	    all[1] = new Association[records[1]];
	}
	if (records[2] > 0) {
	    types[2] = new Trace[records[2]];
	    all[2] = new Association[records[2]];
	}
	if (records[3] > 0) {
	    types[3] = new Trace[records[3]];
	    all[3] = new Association[records[3]];
	}
	// Ассоциация для сортировки отношений по размерам.
	Association wrk = new Association();
	// Спецификации типов отношений.
	Concept[] typesValues = new Concept[4];
	// The four keys Concept(0) to Concept(3) match the kind indexes, so typesValues[kind] is the
	// root under which that kind's sizes are kept.
	int np = 0;
	typesValues[np] = new Concept(np);
	np++;
	typesValues[np] = new Concept(np);
	np++;
	typesValues[np] = new Concept(np);
	np++;
	typesValues[np] = new Concept(np);
	// Счётчики отношений каждого типа.
	int[] filled = new int[4];
	rel = (Association) roles.getFirst();
	for ( ; roles.hasCurrent(); ) {
	    if (rel == null) {
		rel = (Association) roles.getNext();
		continue;
	    }
	    Trace sign = roles.getTypes();
	    int index = (int) rel.getPower();
	    int kind;
	    // Определение типа контекста отношения.
	    // 0 - единичный, 1 - набор,
	    // 2 - единичный класс, 3 - набор классов.
	    if (rel.getSense() == 57 && index > 1) {
		kind = 3;
	    } else if (rel.getSense() == 57) {
		kind = 2;
		// A single class has power 1 or less, so its size is recounted through base.
		index = (int) base.getPower(rel, 57, 57);
	    } else if (index <= 1) {
		kind = 0;
		// Для единичного условия размер - сумма размеров
		// его отношений.
		Concept z = rel.getIfOne(57);
		// For kind 0 the size sums the powers of the connections named by the relation's trace,
		// read in swapped form: sign 62 reads 58, 59 reads 59, and anything else reads 62. A trace
		// 62 then 59 with powers 3 and 4 gives size 7.
		base.con(z);
		Trace run = sign;
		index = 0;
		for ( ; run != null; run = run.next) {
		    if (run.sign == 62)
			base.con(58);
		    else if (run.sign == 59)
			base.con(59);
		    else
			base.con(62);
		    index = index + (int) base.getPower();
		    base.uncon();
		}
		base.uncon();
	    } else kind = 1;
	    // Запись позиции отношения под его размером.
	    wrk.con(typesValues[kind]).con(59).
			con(new Concept(index));
	    // The position filled[kind] is recorded under kind/59/size. Several relations of the same
	    // kind and size are therefore all kept under one size key.
	    wrk.setConnect(59, new Concept(filled[kind]));
	    wrk.regain();
	    types[kind][filled[kind]] = sign;
	    all[kind][filled[kind]] = rel;
	    filled[kind]++;
	    rel = (Association) roles.getNext();
	}
	// The result lists kinds 0 to 3 in turn. Within a kind it follows the order in which wrk
	// yields the size keys, and the recorded positions index back into types and all.
	PList ordered = new PList();
	// Добавление отношений в порядке типов и размеров.
	for (int i = 0; i < 4; i++) {
	    if (filled[i] == 0)
		continue;
	    wrk.con(typesValues[i]).con(59);
	    for (Concept z = wrk.getFirst(56); z != null;
		z = wrk.getNext(56)) {
		wrk.con();
		Association ref = wrk.getConnect(59);
		Concept x;
		for (x = ref.getFirst(56); x != null; x = ref.getNext(56)) {
		    ordered.add(types[i][x.toNumber()], all[i][x.toNumber()]);
		}
		wrk.uncon();
	    }
	    wrk.regain();
	}
        return ordered;
    }

    /**
     To paste a class relation.
     @param wrk a second context.
    */
    void pasteClassRelation(Association wrk)
	    throws IOException {
	Concept z;
	Association dep = null;
	Association inten = null;
	Association cnd = null;
	Long1 mem = PN.initMemory();
	// Строится блок-цикл для каждого понятия - условия.
	for (z = wrk.getFirst(56); z != null;
		z = wrk.getNext(56)) {
	    wrk.con();
	    // Рекурсивный вызов для формирования порождения класса,
	    // если условие - массив.
	    if (wrk.hasConnect(57)) {
		wrk.con(57);
		pasteClassRelation(wrk);
	    }
	    // Определение значения отношения.
	    if (wrk.hasConnect(58))
		dep = wrk.getConnect(58);
	    // Определение целостности отношения.
	    if (wrk.hasConnect(59))
		inten = wrk.getConnect(59);
	    // Определение модальности отношения.
	    if (wrk.hasConnect(62))
		cnd = wrk.getConnect(62);
	    // Формирует отношение для условия.
	    if (!(dep == null && inten == null && cnd == null)) {
		// Mirror of cutClassRelation: the collected parts are inserted instead of deleted.
		insertRel((Concept) (wrk.defCon().getLast()), dep, inten, cnd);
	    }
	    dep = null;
	    inten = null;
	    cnd = null;
	    PN.controlMemory(mem, base, wrk);
	}
    }

    /**
     To restore a saved connection context.
    */
    public void restore() throws IOException {
	base.restore();
	var.restore();
	spec.restore();
    }

    /**
     To restore the connection specification.
    */
    public void restoreSpecification() {
	spec.restore();
    }

    /**
     To save a current connection context.
     @param stm a saved statement.
    */
    public void save(Statement stm) throws IOException {
	savedStm = stm;
	base.save();
	var.save();
	spec.store();
    }

    /**
     To selects temporary class down to the class context.
     @param cms a class for the selecting.
    */
    Association selectClass(Association cms)
	    throws IOException {
        return base.get(cms, 57, 62, 57);
    }

    /**
     To selects temporary class down to the contexts.
     @param contexts a contexts.
     @param cms a class for the selecting.
    */
    Association selectClass(Association contexts, Association cms)
	    throws IOException {
	// Переменная для значения спецификации.
	Association ref;
	Long1 mem = PN.initMemory();
	Association last = null;
	Concept z;
	// Строится блок-цикл для каждого понятия - условия.
	for (z = cms.getFirst(56); z != null;
		z = cms.getNext(56)) {
	    // Формируетися подкласс для каждого условия.
	    ref = selectClass1(contexts, z);
	    // В классе не было никакой информации.
	    if (! ref.has())
		continue;
	    // Рекурсивный вызов для формирования порождения класса,
	    // если условие - массив.
	    cms.con(z);
	    if (cms.hasConnect(57)) {
		cms.con(57);
		ref = selectClass(ref, cms);
		cms.uncon();
	    }
	    // Завершение текущего блока-цикла.
	    cms.uncon();
	    // Conditions with no data are skipped, so an empty Association is returned when none
	    // matched.
	    if (last == null)
		last = ref;
	    else
		last.set(ref);
	    ref = null;
	    PN.controlMemory(mem, base, contexts, cms, last);
	}
	// Возвращение заданного класса, порожденного для контекстов.
	if (last == null)
	    return new Association();
	else
	    return last;
    }

    /**
     To selects temporary class down to the current context.
     @param wrk a current context.
     @param cnc a temporary concept.
    */
    Association selectClass1(Association wrk, Concept cnc)
	    throws IOException {
	// Переменная для значения спецификации.
	Association ref = new Association();
	// Concepts other than notation 52 and 51 are looked up directly in base.
	int sign = cnc.getNotation();
	// Понятие отлично от макро уровня.
	if (sign != PN.NUMBER && sign != PN.STRING) {
	    base.con(cnc);
	    // With no context, only cnc itself is returned, and only if base holds it as a concept.
	    // Otherwise the result is empty.
	    if (wrk == null) {
		if (base.hasConcept())
		    ref.set(cnc);
		base.uncon();
		return ref;
	    }
	    // A 61 link makes the concept's linked class part of the result.
	    if (base.hasConnect(61)) {
		base.con(61);
		ref.set(base);
		base.uncon();
		ref.appendClassMean(cnc, true, false);
	    }
	    if (base.hasConcept())
		ref.set(cnc);
	    base.uncon();
	    // PN.aNull means no restriction. Any other context keeps only what lies under wrk through
	    // 57.
	    if (wrk == PN.aNull)
		return ref;
	    return ref.get(wrk, 57, 57, 57);
	}
	// Для макро уровней формируется контекст из класса contexts.
	if (wrk != null)
	    ref.set(wrk);
	ref.appendClassMean(cnc, true, false);
	// Возвращается правильная ассоциация с классами.
	return base.get(ref);
    }

    /**
     To get a contexts for an instance.
     @param ide an instance.
    */
    Association selectInstance(Association ide)
	    throws IOException {
	return base.getInstance(ide);
    }

    /**
     To get a set for a interval down to the contexts.
     @param wrk a contexts.
     @param begin a begining instance.
     @param end a ending instance.
    */
    Association selectInterval(Association wrk, Association begin,
	    Association end) throws IOException {
	Association z = new Association();
	// With no bounds the whole set for wrk is returned. Given bounds are included in the result.
	if (begin == null && end == null)
	    return base.get(wrk, 57, 62, 57);
	Long1 mem = PN.initMemory();
	// With one bound the interval is open on the other side: from after the left bound to the end,
	// or from the start up to the right bound.
	if (begin == null || end == null) {
	    // Задана только одна из границ интервала.
	    if (begin != null) {
		// Ссылка на левую границу.
		z.set(begin);
		// Если же контексты заданы.
		if (wrk != null && wrk != PN.aNull) {
		    Concept def;
		    for (def = wrk.getFirst(57); def != null;
			def = wrk.getNext(57)) {
			base.con(def);
			if (base.hasConnect(57)) {
			    // Формируется контекст дефиниции.
			    base.con(57);
			    begin.con(def).con(57);
			    // Получение последнего понятия.
			    Concept last = begin.getLast(57);
			    if (last != null) {
				z.con(def).con(57);
				selectInterval0(last, z);
			    }
			}
			base.regain();
			begin.regain();
			z.regain();
			PN.controlMemory(mem, base, z, begin);
		    }
		    return z;
		}
		selectInterval0(begin.getLast(57), z);
		return z;
	    }
	    // Ссылка на правую границу.
	    z.set(end);
	    // Если же контексты заданы.
	    if (wrk != null && wrk != PN.aNull) {
		for (Concept def = wrk.getFirst(57); def != null;
		    def = wrk.getNext(57)) {
		    base.con(def);
		    if (base.hasConnect(57)) {
			// Формируется контекст дефиниции.
			base.con(57);
			end.con(def).con(57);
			// Получение первого понятия.
			Concept first = end.getFirst(57);
			z.con(def).con(57);
			selectInterval1(first, z);
		    }
		    base.regain();
		    end.regain();
		    z.regain();
		    PN.controlMemory(mem, base, z, end);
		}
		return z;
	    }
	    selectInterval1(end.getFirst(57), z);
	    return z;
	}
	// Заданы обе границы интервала.
	z.set(begin).set(end);
	// With both bounds, the concepts after begin's last up to, but not including, end's first are
	// added. end's first must follow begin's last in base's 57 order, because the loop stops only
	// on reaching it.
	Concept beginLast = begin.getLast(57);
	Concept endFirst = end.getFirst(57);
	base.get(beginLast);
	for (Concept tuple = base.getNext(57); ! tuple.equals(endFirst);
	    tuple = base.getNext(57)) {
	    z.set(tuple);
	    PN.controlMemory(mem, base, z, begin, end);
	}
        return z;
    }

    /**
     To select concepts following the begining instance.
     @param begin a begining instance.
     @param z a result set.
    */
    void selectInterval0(Concept begin, Association z) throws IOException {
	// Concepts strictly after begin are added; begin itself is not.
	base.get(begin, 57);
	Long1 mem = PN.initMemory();
	for (Concept tuple = base.getNext(57); tuple != null;
	    tuple = base.getNext(57)) {
	    z.set(tuple);
	    PN.controlMemory(mem, base, z);
	}
    }

    /**
     To select concepts preceding the ending instance.
     @param end a ending instance.
     @param z a result set.
    */
    void selectInterval1(Concept end, Association z) throws IOException {
	base.get(end, 57);
	Long1 mem = PN.initMemory();
	for (Concept tuple = base.getFirst(57); tuple != null;
	    tuple = base.getNext(57)) {
	    // Concepts from the start up to, but not including, end are added.
	    if (tuple.equals(end))
		return;
	    z.set(tuple);
	    PN.controlMemory(mem, base, z);
	}
    }

    /**
     To selects name for couteets.
     @param wrk a context.
     @param refs a name expression.
     @param def a default format sign (false - ignoring).
    */
    Association selectName(Association wrk, PList refs, boolean def)
	throws IOException {
	Association pst = new Association();
	// Формирования данных для условия.
	Expression e = (Expression) refs.getFirst();
	boolean compound = false;
	if (refs.hasNext())
	    compound = true;
	// Если значение не виртуально и контексты не заданы и
	// одно понятие - поиск не производится.
	if (def == true || e.cnc == null ||
		compound == true) {
	    // Если контексты заданы - формируется класс из контекстов
	    // и производится его поиск.
	    if (wrk == null || wrk == PN.aNull) {
		selectName1(e.cnc, compound, pst);
		return pst;
	    }
	    Long1 mem = PN.initMemory();
	    // Формирование класса.
	    for (Concept cnc = wrk.getFirst(57); cnc != null;
		cnc = wrk.getNext(57)) {
		base.con(cnc).con(57);
		pst.con(cnc).con(57);
		selectName1(e.cnc, compound, pst);
		PN.controlMemory(mem, base, wrk, pst);
		base.regain();
		pst.regain();
	    }
	    return pst;
	}
	return pst.set(e.cnc);
    }

    /**
     To selects name for couteets.
     @param cnc a concept as a name (null - auto name).
     @param flag a under context mark.
     @param pst a name instance.
    */
    boolean selectName1(Concept cnc, boolean flag, Association pst)
	throws IOException {
	// With flag set, every visible match is copied, and the result tells whether base had any.
	// Without it, only the last auto name or the named concept is taken, and false means none
	// exists.
	if (flag) {
	    if (cnc == null) {
		base.see(PN.NUMBER);
	    } else
		base.see(cnc);
	    pst.set(base, 56);
	    return base.has();
	}
	// Определяется последнее автоименование или заданное имя.
	if (cnc == null) {
	    base.see(PN.NUMBER);
	    cnc = base.getLast(56);
	} else
	    cnc = base.get(cnc);
	if (cnc != null)
	    pst.set(cnc);
	return cnc != null;
    }

    /**
     To sets a object for a prompt expression.
     @param wrk a context.
     @param refs an object expression.
     @param def a default format sign (false - ignoring).
    */
    Association selectObject(Association wrk,
	    PList refs, boolean def) throws IOException {
	Concept ccs = null;
	Association pst = new Association();
	Expression e;
	Concept max;
	// Формирование инверсионного генератора.
	for (e = (Expression) refs.getFirst(); e != null;
	    e = (Expression) refs.getNext()) {
	    // Если есть сопоставимый генератор.
	    if (e.index == 1) {
		pst.con(ccs);
		base.con(ccs);
		pst.set(base, 56);
		pst.uncon();
		base.uncon();
		pst = selectClass(wrk, pst);
		return pst;
	    }
	    Concept cnc1 = e.cnc;
	    // Вводится виртуальный инверсионный генератор.
	    if (cnc1 == null) {
		pst.con(ccs);
		base.con(ccs);
		base.see(PN.NUMBER);
		// This is the same chain as insertObject but only for lookup. The last auto name is taken
		// as it is, not incremented.
		if (refs.hasNext() == true) {
		    pst.set(base, 56);
		} else {
		    max = base.getLast(56);
		    pst.set(max);
		}
		pst.uncon();
		base.uncon();
		pst = selectClass(wrk, pst);
		return pst;
	    } else {
		// Формируется генератор.
		if (ccs == null) {
		    ccs = cnc1;
		} else {
		    ccs = new Concept(ccs, 56, cnc1);
		}
	    }
	}
	// Объект становится классом.
	pst.set(ccs);
	if (def == false)
	    return pst;
	pst = selectClass(wrk, pst);
	return pst;
    }

    /**
     To selects the contexts for the contexts.
     @param wrk a contexts.
    */
    Association selectObjects(Association wrk)
	    throws IOException {
	PList values = new PList();
	Association val;
	// null means no context, and only concepts with a 62 connection are returned. PN.aNull means
	// every concept under 56. Otherwise the contexts' 57 connections are searched.
	if (wrk == null) {
	    // Условная только ссылка на видимые порожденные контексты.
	    values.add(62, null);
	    return base.getBy(56, values);
	}
	if (wrk == PN.aNull)
	    return base.get(56);
	// Формируется условие на любое сознание.
	val = new Association();
	val.setCategory(56);
	// Условная только ссылка на видимые порожденные контексты.
	values.add(57, val);
	// Только порожденные контексты.
	return base.getConnection(wrk, 57, 62, values);
    }

    /**
     To get an association by a object relation.
     @param wrk a contexts.
     @param ref a replaced relation.
     @param obj a instance.
    */
    Association selectRel(Association wrk, Trace ref, Association obj)
	    throws IOException {
	// The trace is cloned before the 62/58 swap so the caller's trace keeps its original signs.
	// selectRelation passes traces still held in its ordered list.
	Trace rels = (Trace) ref.clone();
        // Построение отрицательного отношения.
	Trace run = rels;
	for ( ; run != null; run = run.next) {
	    // Для диалектического отношения
	    // отображение его значения на порожденное
	    // (контекст с порожденным классом).
	    //
	    // Для недиалектического - без изменений.
	    if (run.sign == 62)
		run.sign = 58;
	    else if (run.sign == 58)
		run.sign = 62;
	}
	// Определение значения отношения с понятием.
	PList values = new PList();
	values.add(rels, wrk);
	return base.getConnection(obj, values);
    }

    /**
     To selects the contexts for the dependent context.
     @param dx a contexts.
     @param rels a replaced relations (inverted 
    dialectical values).
    */
    Association selectRelation(Association dx, PList rels)
	    throws IOException {
	Association result, value;
        long power, powerV;
	// The relations are grouped by kind and size by orderRels, and the loop below relies on that
	// order.
	PList ordered = orderRels(rels);
	Long1 mem = PN.initMemory();
	if (dx != null) {
	    result = dx;
	    // With dx given, the list is reset so the getNext before the loop starts at its first
	    // relation. Without dx the first relation seeds result and the loop begins with the second.
	    ordered.init();
	} else {
	    value = (Association) ordered.getFirst();
	    result = selectRel(null, ordered.getTypes(), value);
	    if (! result.has())
		return result;
	    if (! ordered.hasNext())
		return result;
	    PN.controlMemory(mem, result, base, ordered);
	}
	// Оценка размера начального множества.
        power = result.getPower();
	// Class sets (sense 57) are counted exactly through base only when their own power is under
	// 100. Larger ones are estimated at ten times their power, so 150 is taken as 1500.
	if (result.getSense() == 57) {
	    if (power < 100)
		power = base.getPower(result, 57, 57);
	    else
		power = power * 10;
	}
	// Для малого множества отбор значений сразу по всем оставшимся отношениям.
	if (power < 1000) {
	    // Under 1000 the set is filtered by all remaining relations in a single getBy call.
	    // cloneNext hands over the relations after the current one.
	    result = base.getBy(result, ordered.cloneNext());
	    PN.controlMemory(mem, result, base, ordered);
	    return result;
	}
	value = (Association) ordered.getNext();
	for ( ; ordered.hasCurrent(); ) {
	    if (value == null) {
		value = (Association) ordered.getNext();
		continue;
	    }
	    Trace types = ordered.getTypes();
	    powerV = value.getPower();
	    // Определение значения по ассоциации.
	    if (value.getSense() == 57) {
		if (powerV < 100)
		    powerV = base.getPower(value, 57, 57);
		else
		    powerV = powerV * 10;
	    }
	    // Relations are walked in the order orderRels produced. Once a relation's estimated size
	    // exceeds the current set's size, stepwise narrowing stops and the remaining relations are
	    // applied together by getBy.
	    if (powerV > power) {
		if (ordered.hasNext()) {
		    result = base.getBy(result, ordered.cloneNext());
		}
		PN.controlMemory(mem, result, base, ordered);
		return result;
	    }
	    // Поиск сочетания понятий со связными отношениями.
	    result = selectRel(result, types, value);
	    // An empty intermediate result is returned at once, without applying the remaining
	    // relations.
	    if (! result.has()) {
		return result;
	    }
	    PN.controlMemory(mem, result, base, ordered);
	    value = (Association) ordered.getNext();
	}
	return result;
    }

    /**
     To testing the schema for a condition
     with the schema value.
     @param wrk a valued context.
     @param schemaVal a shema value for a condition.
    */
    PList selectSchema(Association wrk, Association schemaVal) throws IOException {
	// The non-empty relations of schemaVal are looked up on wrk. null means either step found
	// nothing.
	PList values = new PList();
	// Все отношения условий.
	Association r = new Association();
	r.setCategory(56);
	values.add(58, r);
	values.add(59, r);
	values.add(62, r);
	// Формируется связное множество понятий на значение отношения.
	PList ref = base.getConnectionList(schemaVal, 56, 62, values);
	Association wrk1;
	for (wrk1 = (Association) ref.getFirst(); ref.hasCurrent(); ) {
	    if (wrk1.has() == false)
		ref.remove();
	    wrk1 = (Association) ref.getNext();
	}
	if (ref.isEmpty())
	    return null;
	PList ref1 = base.getConnectionList(wrk, 56, 62, ref);
	for (wrk1 = (Association) ref1.getFirst(); wrk1 != null;
	    wrk1 = (Association) ref1.getNext()) {
	    if (wrk1.has() == false)
		ref1.remove();
	}
	if (ref1.isEmpty())
	    return null;
	return ref1;
    }

    /**
     To testing schemas for relations for a condition.
     @param wrk a valued context.
     @param refs a valued relations list for the schems.
    */
    PList selectSchema(Association wrk, PList refs) throws IOException {
	return selectSchema(wrk, refs, null);
    }

    /**
     To testing schemas for relations for a condition.
     @param dx a valued context.
     @param relations a valued relations list for the schems.
     @param schema a schema list of the conditions, or null.
    */
    PList selectSchema(Association dx, PList relations, PList schema)
	throws IOException {
	// Все отношения условий.
	Association r;
	// Without dx any relation category is allowed. With dx the filter starts as dx's 56 part and
	// then narrows, because each match replaces r with the associations it found, and later
	// entries use that as their filter.
	if (dx == null) {
	    r = new Association();
	    r.setCategory(56);
	} else
	    r = dx.get(56);
	PList refs = new PList();
	if (schema != null)
	    schema.init();
	Long1 mem = PN.initMemory();
	Association value = (Association) relations.getFirst();
	for ( ; relations.hasCurrent(); ) {
	    if (schema != null)
		schema.getNext();
	    // Если ассоциация отсутствует.
	    if (value == null) {
		if (schema != null)
		    schema.remove();
		refs.add(relations.getType(), null);
		value = (Association) relations.getNext();
		continue;
	    }
	    // Определение признака.
	    int sign1 = relations.getType();
	    PList rel = new PList();
	    // Определение отношения для действий.
	    if (sign1 == 0) {
		rel.add(62, r);
		rel.add(59, r);
		rel.add(58, r);
		PList ua = base.getConnectionList(value, 56, 62, rel);
		// Ассоциация условий далее накапливает найденные связи.
		r = null;
		// Found relations are merged into r, and their kinds are recorded with 62 and 58 swapped.
		// The whole trace is added to refs.
		Trace sign = null;
		Trace np = null;
		Association found = (Association) ua.getFirst();
		for ( ; ua.hasCurrent(); ) {
		    if (found != null && found.has()) {
			int np1 = ua.getType();
			if (np1 == 62)
			    np1 = 58;
			else if (np1 == 58)
			    np1 = 62;
			if (sign == null) {
			    r = found;
			    sign = new Trace(np1);
			    np = sign;
			} else {
			    r.set(found);
			    np.next = new Trace(np1);
			    np = np.next;
			}
		    }
		    found = (Association) ua.getNext();
		}
		if (schema == null) {
		    if (sign == null)
			return null;
		    refs.add(sign, value);
		    PN.controlMemory(mem, base, relations);
		} else if (sign != null) {
		    schema.remove();
		    refs.add(sign, value);
		    PN.controlMemory(mem, base, relations);
		}
	    } else {
		// Other types look up only the swapped connection: 62 looks up 58, 59 looks up 59, and any
		// other type looks up 62. Without schema any miss returns null.
		if (sign1 == 62)
		    rel.add(58, r);
		else if (sign1 == 59)
		    rel.add(59, r);
		else
		    rel.add(62, r);
		// Формирование спецификации отношения.
		r = base.getConnection(value, 56, 62, rel);
		if (schema == null) {
		    if (! r.has())
			return null;
		    refs.add(sign1, value);
		    PN.controlMemory(mem, base, relations);
		} else if (r.has()) {
		    schema.remove();
		    refs.add(sign1, value);
		    PN.controlMemory(mem, base, relations);
		}
	    }
	    value = (Association) relations.getNext();
	}
	if (refs.isEmpty())
	    return null;
	return refs;
    }

    /**
     * Sets a commutator for a data base connection.
    */
    public void setCommutator(Commutator comm) {
	this.comm = comm;
    }

    /**
     * Sets a data base status.
     @param _stDataBase a data base status.
    */
    public void setControlDataBase(Status _stDataBase) {
	stDataBase = _stDataBase;
    }

    /**
     * Sets a line status.
     @param _stLine a line status.
    */
    public void setControlLine(StatusLine _stLine) {
	stLine = _stLine;
    }

    /**
     * Sets a process status.
     @param _stProcess a process status.
    */
    public void setControlProcess(Status _stProcess) {
	stProcess = _stProcess;
    }

    /**
     * Sets a result status.
     @param _stResult a result status.
    */
    public void setControlResult(Status _stResult) {
	stResult = _stResult;
    }

    /**
     * Sets a current statement in the connection.
     @param stm a current statement, which source
    is directed to the connection.
    */
    public void setCurrentStm(Statement stm) {
	curStm = stm;
    }

    /**
     To sets an out limit by default.
    */
    public void setOutLimit() {
	outLimit = defaultOutLimit;
    }

    /**
     To sets an out limit.
     @param lim an out limit.
    */
    public void setOutLimit(int lim) {
	outLimit = lim;
    }

    /**
     To sets the connection print writer.
     @param apw a connection print writer.
    */
    public void setPrintWriter(PrintWriter apw) {
	// sw is cleared so getStringWriter returns null while output goes to an outside writer.
	sw = null;
	pw = apw;
    }

    /**
     To set the data status datas.
     @param status a data status datas.
    */
    void setStatusDataBase(String status) {
	if (stDataBase == null)
	    return;
	if (status.length() > 40) {
	    // Long statuses are cut to 40 characters: three dots plus the last 37. A 50-character
	    // status gives pos 13 and keeps characters 13 through 49. Statuses of 40 or fewer
	    // characters are set unchanged. status must not be null while a database status is
	    // attached.
	    int pos = status.length() - 40 + 3;
	    stDataBase.set(new StringBuffer ("..."). append(status.substring(pos)).toString());
	} else
	    stDataBase.set(status);
    }

    /**
     To set the line status datas.
     @param status a line status datas.
    */
    public void setStatusLine(String status) {
	if (stLine != null)
	    stLine.set(status);
    }

    /**
     To set the line status max count value.
     @param count a line status max count.
    */
    public void setStatusLineCount(int count) {
	if (stLine != null)
	    stLine.setCount(count);
    }

    /**
     To set the line status interval value.
     @param interval a line status interval.
    */
    public void setStatusLineInterval(int interval) {
	if (stLine != null)
	    stLine.setInterval(interval);
    }

    /**
     To set the process status datas.
     @param status a process status.
    */
    public void setStatusProcess(String status) {
	if (stProcess != null)
	    stProcess.set(status);
    }

    /**
     To set the result status datas.
     @param status a result status.
    */
    public void setStatusResult(String status) {
	if (stResult != null)
	    stResult.set(status);
    }

    /**
     To create a protected connection string writer.
    */
    public void setStringWriter() {
	sw = new StringWriter();
	pw = new PrintWriter(sw);
    }

    /**
     To create a protected connection string writer.
     @param asw a protected connection string writer.
    */
    public void setStringWriter(StringWriter asw) {
	sw = asw;
	pw = new PrintWriter(sw);
    }

    /**
     To store a current connection context.
     @param stm a saved statement.
    */
    public void store(Statement stm) throws IOException {
	savedStm = stm;
	base.store();
	var.store();
	spec.store();
    }
}
