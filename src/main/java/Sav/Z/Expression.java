/*
 * Builds, checks and evaluates one node of a parsed statement tree, where every operand and
 * operator is an Expression whose children sit in list. The Statement(stm) constructor calls
 * equip, which scans one token at stm.pos and records its span, its kind in index and a copula;
 * compound nodes are built from children with add or insert. construe then walks the tree, passing
 * a context (eContext) and feature bits downward. It rejects misplaced parts with a Warning by
 * setting them to NONE, and it collapses nodes left with one child. execute then evaluates the
 * tree through stm.dbc: each node leaves its result in ass, and the parent reads it and nulls it.
 * Loops bracket that work with PN.initMemory and controlMemory, and toStringBuffer renders nodes
 * for failure messages.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.File;
import java.io.IOException;

class Expression implements Interface {

    // index
    //          -10 : indefinitude
    //           -4 : procedure
    //           -3 : variable
    //           -2 : file variable
    //           -1 : base variable
    //            0 : specific ($)
    //            1 : '*' wildcard
    //            2 : '#' number
    //            3 : "..." string
    //            4 : word or '...' string
    //            5 : space
    //            6 : braces { }
    //            7 : brackets [ ]
    //            8 : parentheses ( )
    //           11 : parenthesis term
    //           12 : - dash
    //           13 : ':' colon
    //           14 : = equality
    //           15 : ~ inequality
    //           16 : / slash
    //           17 : \ backslash
    //           18 : , comma
    //           19 : assignement
    String text;
    /**
     * Start of this node's span in text. It is inclusive while end is exclusive, as
     * substring(begin, end) in construeWord shows; add and insert copy begin from the first child.
     */
    int begin;
    /**
     * Exclusive end of the span. For bracketed nodes it is set one past the last child's end so
     * that the closing mark is covered.
     */
    int end;
    /**
     * Operator token from stm.createCopula. add copies its index into this node, its mark picks
     * separators and closing marks in toStringBuffer, and its position places the irregular
     * equality warnings.
     */
    Copula copula;
    /**
     * Kind of node; construe1 and execute1 dispatch on it. NONE marks an empty, indefinite or
     * rejected node, which parents remove or treat as a missing operand.
     */
    int index;
    /**
     * Child nodes. PList keeps a cursor: getFirst, getNext, remove and insert act on the current
     * element, so the order of these calls matters throughout.
     */
    PList list = new PList();
    /**
     * When set on the right side of an assignment, the assignment removes (delete or clear) rather
     * than adds, and the node prints as " ~" instead of " =".
     */
    boolean no;
    /**
     * Type name printed before a specific name in toStringBuffer; construeSpecific takes it from
     * Statement.types or sets it to "var".
     */
    String type;
    Statement stm;
    File file;
    /**
     * Procedure built by construeProcedure or by construe1 for a bare procedure name; execute1
     * delegates to it.
     */
    Procedure proc;
    /**
     * Enclosing context, set during construe. Colon terms link each term to the previous one here,
     * and contextToStringBuffer follows the chain for failure messages.
     */
    Expression eContext;
    /**
     * Feature bits received from the parent in construe. Execution tests the DESCRIPTIVE bit to
     * choose insert over select, and construe methods test P2 fields such as ENUMERABLE and
     * ASSIGNED.
     */
    int feature;
    /**
     * Backslash level, and up holds the slash level. 0 means none, a positive value is an
     * explicit level, and -1 marks a level that was rejected. A rejected level still prints as the
     * bare symbol.
     */
    int down;
    int up;
    /**
     * Text position used when a slash level is reported; construeSlash1 stores the slash node's
     * begin in the object it wraps.
     */
    int slashPos;
    String sentence;
    /**
     * Result of the last execute. The parent consumes it and sets it to null, and controlMemory
     * stores it when memory fills.
     */
    Association ass;
    /**
     * Concept for atoms: the number of '#', the text of words and strings, or the resolved name of
     * a specific, which may be the full name found for a '*' prefix.
     */
    Concept cnc;

    Expression() {
    }

    /**
     * Scans the next token of the statement at once. Any unexpected exception is reported as a
     * Warning at begin and rethrown as ZException, so callers handle only one exception type.
     */
    Expression(Statement stm) throws ZException {
        this.stm = stm;
        text = this.stm.text;
        begin = this.stm.pos;
        try {
            equip();
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, this.stm, begin);
            throw new ZException(ex.toString());
        }
    }

    /**
     * Zero-width leaf of the given kind at begin, with end equal to begin.
     */
    Expression(Statement stm, int begin, int index) {
        this.stm = stm;
        text = this.stm.text;
        this.begin = begin;
        end = begin;
        this.index = index;
    }

    /**
     * Compound node with one child joined by copula; its span and kind come from add.
     */
    Expression(Statement stm, Expression eContext, Copula copula) {
        this.stm = stm;
        text = this.stm.text;
        add(eContext, copula);
    }

    /**
     * Compound node with two children joined by copula, spanning from the first child's begin to
     * the second child's end.
     */
    Expression(Statement stm, Expression eContext, Copula copula, Expression eContext1) {
        this.stm = stm;
        text = this.stm.text;
        add(eContext, copula, eContext1);
    }

    /**
     * The node takes the child's span and the copula's kind. The child is appended, so repeated
     * calls build a list with the span of the last child only.
     */
    void add(Expression eContext, Copula copula) {
        begin = eContext.begin;
        end = eContext.end;
        this.copula = copula;
        index = copula.index;
        list.add(eContext); // 1
    }

    /**
     * The span runs from eContext.begin to eContext1.end, and both children are appended in order.
     */
    void add(Expression eContext, Copula copula, Expression eContext1) {
        begin = eContext.begin;
        end = eContext1.end;
        this.copula = copula;
        index = copula.index;
        list.add(eContext); // 1
        list.add(eContext1); // 2
    }

    void affect(Expression eContext) {
        index = eContext.index;
        text = eContext.text;
        begin = eContext.begin;
        end = eContext.end;
        copula = eContext.copula;
        list = eContext.list;
        no = eContext.no;
        type = eContext.type;
        stm = eContext.stm;
        file = eContext.file;
        proc = eContext.proc;
        this.eContext = eContext.eContext;
        feature = eContext.feature;
        down = eContext.down;
        up = eContext.up;
        slashPos = eContext.slashPos;
        cnc = eContext.cnc;
        ass = eContext.ass;
    }

    /**
     * Adds this class to, or with ~ removes it from, the class of right. Nothing happens when this
     * expression yields nothing.
     */
    void assignementOfClass(Expression right) throws IOException {
        // The Long1 returned here is not kept; no memory control runs inside this method.
        PN.initMemory();
        // A left side that yields nothing makes the whole class assignment a no-op, and right is
        // left untouched.
        if (!ass.has()) {
            return;
        }
        // detach
        Expression exp = ( Expression ) right.list.getFirst();
        // The leading indefinite is taken out so that right executes as a plain class.
        right.list.remove();
        // The resolved right side is evaluated with no outer association; when it yields nothing,
        // no class change happens but the list is still restored below.
        if (right.execute(null, true)) {
            // For " ~" the class is first derived so deleteClass gets the base association rather
            // than a sense-57 one.
            if (right.no) {
                // update variable
                right.deriveClass();
                stm.dbc.deleteClass(ass, right.ass);
            } else {
                stm.dbc.insertClass(ass, right.ass);
            }
        }
        // Drops the result so right does not keep it between runs; the list is then restored.
        right.ass = null;
        // reattach
        right.list.getFirst();
        // getFirst moves the cursor to the head so the removed element goes back in front of
        // right's list, leaving right as construe built it.
        right.list.insert(exp);
    }

    /**
     * Handles " = x" and " ~ x" where x is a conception. "~" needs a schema already known to
     * selectSchema and then deletes the identity; "=" inserts the schema, and on success inserts
     * contents and identity. A null schema is reported through warnFail with the right side
     * printed.
     */
    void assignementOfConceptionToConception(Association ass1, Expression eContext) throws IOException {
        // The right side is resolved against ass1; if it yields nothing, no warning is added here.
        if (!eContext.execute(ass1, true)) {
            return;
        }
        if (eContext.no) {
            if (stm.dbc.selectSchema(ass, eContext.ass) == null) {
                warnFail(14, eContext, "Unknown schema");
            } else {
                stm.dbc.deleteIdentity(ass, eContext.ass);
            }
        } else {
            if (stm.dbc.insertSchema(ass, eContext.ass) == null) {
                warnFail(14, eContext, "Conflicting schema");
            } else {
                stm.dbc.insertContents(ass, eContext.ass);
                stm.dbc.insertIdentity(ass, eContext.ass);
            }
        }
    }

    /**
     * Assigns to a variable whose ass was prepared by construeSpecific. The right side is
     * evaluated unresolved, and "~" clears its members from the variable while "=" merges them in
     * with set.
     */
    void assignementOfConceptionToVariable(Expression eContext) throws IOException {
        if (!eContext.execute(null, false)) {
            return;
        }
        // Clearing needs the variable in base form, so deriveClass runs before clear.
        if (eContext.no) {
            // update variable
            deriveClass();
            // clear
            ass.clear(eContext.ass);
        } else {
            // update variable
            if (ass.getSense() != eContext.ass.getSense()) {
                deriveClass();
                eContext.deriveClass();
            }
            // set variable
            ass.set(eContext.ass);
        }
    }

    /**
     * Applies a relation such as " = (a b)" to this node's ass. Every sentence of every object
     * paragraph becomes one schema entry tagged by its slash levels, and the sentence node goes
     * into argument. insertSchema or selectSchema then builds the relation instance, and any
     * sentences left in argument are reported as one failure.
     */
    void assignementOfRelation(Expression right) throws IOException {
        // Nothing to relate when the left side yields nothing.
        if (!ass.has()) {
            return;
        }
        // Moves the cursor onto the relator slot, which is indefinite in this path, so the loop's
        // getNext starts at the first object.
        right.list.getFirst();
        // arguments whose schema could not be handled
        PList argument = new PList();
        // schema of the relation
        PList schema = new PList();
        // Memory budget for the loop; PN.controlMemory below may store ass and schema when it
        // fills.
        Long1 l = PN.initMemory();
        for (Expression paragraph = ( Expression ) right.list.getNext(); paragraph != null; paragraph = ( Expression ) right.list.getNext()) {
            for (Expression sentence = ( Expression ) paragraph.list.getFirst(); sentence != null; sentence = ( Expression ) paragraph.list.getNext()) {
                // A sentence that yields nothing is skipped silently and contributes no schema
                // entry.
                if (!sentence.execute(null, true)) {
                    continue;
                }
                // The tag encodes which slash levels the sentence carries: none gives 0, only up
                // gives 58, only down gives 62, and both give 59. For example a sentence with up 2
                // and down 0 is added under 58.
                if (sentence.down == 0 || sentence.up == 0) {
                    if (sentence.down == 0) { // no down
                        if (sentence.up == 0) { // no up
                            schema.add(0, sentence.ass);
                        } else {
                            schema.add(58, sentence.ass);
                        }
                    } else {
                        schema.add(62, sentence.ass);
                    }
                } else {
                    schema.add(59, sentence.ass);
                }
                // The association now lives in schema, so the sentence drops its own reference.
                sentence.ass = null;
                // Every executed sentence is offered; selectSchema or insertSchema leave the ones
                // whose schema failed, and the warnings below print those.
                argument.add(sentence); // 2
                PN.controlMemory(l, ass, schema);
            }
        }
        // right.no picks removal: the schema must already exist and the relation instance is
        // deleted; otherwise the schema is inserted and the relation added.
        if (right.no) {
            // select schema
            PList instance = stm.dbc.selectSchema(ass, schema, argument); // 1'
            // The prefix " ~ " and the remaining sentences are printed in parentheses after the
            // left side and its context.
            if (!argument.isEmpty()) {
                warnFail(" ~ ", argument, "Unknown schema");
            }
            if (instance != null) {
                stm.dbc.deleteRelation(ass, instance);
            }
        } else {
            // insert schema
            PList instance = stm.dbc.insertSchema(ass, schema, argument); // 1'
            // Same report for insertion, with " = " as prefix.
            if (!argument.isEmpty()) {
                warnFail(" = ", argument, "Conflicting schema");
            }
            if (instance != null) {
                stm.dbc.insertRelation(ass, instance);
            }
        }
    }

    /**
     * Runs "x = a = b ..." where x is not a variable. The first child is resolved against ass1 and
     * fails the whole statement if it yields nothing. Each later child is applied to it as a
     * relation, class or conception assignment; their own failures are reported inside and do not
     * change the result, which stays true.
     */
    boolean assignementToConception(Association ass1) throws IOException {
        Expression eContext = ( Expression ) list.getFirst();
        if (!eContext.execute(ass1, true)) {
            return false;
        }
        // The left result is also exposed as this node's ass, while eContext.ass is used by the
        // assignment helpers below.
        ass = eContext.ass;
        Long1 l = PN.initMemory();
        for (Expression right = ( Expression ) list.getNext(); right != null; right = ( Expression ) list.getNext()) {
            // A right side whose first child is indefinite is a feature such as "= (..)" or "=
            // {..}"; a parenthesis term then means a relation and anything else a class.
            if (( ( Expression ) right.list.getFirst()).index == NONE) { // feature
                if (right.index == PARENTHESIS_TERM) { // relation
                    eContext.assignementOfRelation(right);
                } else {
                    eContext.assignementOfClass(right);
                }
            } else {
                eContext.assignementOfConceptionToConception(ass1, right);
            }
            // Each right side's result is dropped before the memory check so controlMemory does
            // not store it.
            right.ass = null;
            controlMemory(l);
        }
        // The left node releases its result; this node keeps the same association in ass.
        eContext.ass = null;
        return true;
    }

    /**
     * Runs assignments to a variable. The left child is not executed first because its ass, built
     * in construeSpecific, is the variable itself and is changed in place by each right side in
     * turn.
     */
    boolean assignementToVariable(Association ass1) throws IOException {
        Expression eContext = ( Expression ) list.getFirst();
        Long1 l = PN.initMemory();
        for (Expression right = ( Expression ) list.getNext(); right != null; right = ( Expression ) list.getNext()) {
            if (( ( Expression ) right.list.getFirst()).index == NONE) { // feature
                if (right.index == PARENTHESIS_TERM) { // relation
                    eContext.assignementOfRelation(right);
                } else {
                    eContext.assignementOfClass(right);
                }
            } else {
                eContext.assignementOfConceptionToVariable(right);
            }
            right.ass = null;
            controlMemory(l);
        }
        // The variable's final content becomes this node's result.
        ass = eContext.ass;
        eContext.ass = null;
        // With an outer association the variable is resolved against it and checked by
        // executeVariable; otherwise the result is whether the variable holds anything.
        return ass1 != null ? executeVariable(ass1, true) : ass.has();
    }

    /**
     * ZException from deeper nodes passes through unchanged; any other exception is reported at
     * this node's begin and wrapped, so construe1 code may throw IOException freely.
     */
    void construe(Expression eContext1, int feature) throws ZException {
        try {
            construe1(eContext1, feature);
        } catch (ZException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, stm, begin);
            throw new ZException(ex.toString());
        }
    }

    /**
     * Dispatches on index to check this node against its context and feature. Kinds without a
     * case, such as number or word leaves, are left as they are. Afterwards the node is
     * normalised: an operator or container left with one child collapses into it, and an empty one
     * becomes NONE.
     */
    void construe1(Expression eContext1, int feature) throws IOException {
        switch (index) {
        case NONE:
            eContext = eContext1;
            this.feature = feature;
            break;
        case SPECIFICATION:
            construeSpecific(eContext1, feature);
            break;
        case SPACE:
            construeSpace(eContext1, feature);
            break;
        case BRACE:
            construeBrace(eContext1, feature);
            break;
        case BRACKET:
            construeBracket(eContext1, feature);
            break;
        case PARENTHESIS:
            construeParenthesis(eContext1, feature);
            break;
        case PARENTHESIS_TERM:
            construeParenthesisTerm(eContext1, feature);
            break;
        case DASH:
            construeDash(eContext1, feature);
            break;
        case COLON:
            construeColon(eContext1, feature);
            break;
        case EQUALITY:
        case INEQUALITY:
            construeEquality(eContext1, feature);
            break;
        case SLASH:
            construeSlash(eContext1, feature);
            break;
        case BACK_SLASH:
            construeBackSlash(eContext1, feature);
            break;
        case COMMA:
            construeComma(eContext1, feature);
            break;
        case ASSIGNEMENT:
            construeAssignement(eContext1, feature);
            break;
        }
        // Compound kinds at or above PARENTHESIS_TERM with one child are replaced by that child
        // through affect. For example a comma list reduced to "a" becomes the node "a" itself,
        // keeping this node's place in its parent.
        if (list.hasOne() && index >= PARENTHESIS_TERM) {
            eContext1 = ( Expression ) list.getFirst();
            if (eContext1.index == NONE) { // indefinitude
                index = NONE;
            } else {
                affect(eContext1);
            }
        } else if (list.isEmpty()) {
            // A procedure name with no argument list gets an empty indefinite argument at end,
            // after the warning, so Procedure can still be built and construed.
            if (index == PROCEDURE) {
                warnErr1("Missing procedure's parentheses");
                list.add(stm.createExpression(end, NONE));
                proc = new Procedure(this);
                proc.construe();
            } else if (index > SPECIFICATION) {
                index = NONE;
            }
        }
    }

    void construeAssignement(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        // Children see ASSIGNED with the P1 bits of the incoming feature; construeParenthesisTerm
        // tests this to accept a relation without a relator on the right of an assignment.
        feature = P1 & feature | ASSIGNED;
        for (Expression eContext2 = ( Expression ) list.getFirst(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            eContext2.construe(eContext, feature);
            // An indefinite member that carries a copula is dropped silently; one without a copula
            // is reported before it is dropped.
            if (eContext2.index == NONE) { // indefinitude
                if (eContext2.copula != null) {
                    list.remove();
                } else {
                    eContext2.warnErr0("Unexpected indefinitude");
                    list.remove();
                }
            }
        }
    }

    // \ backslash
    void construeBackSlash(Expression eContext1, int feature) throws IOException {
        // Checks a backslash node whose list holds a level and an object. It is allowed only where
        // the parent passed ENUMERABLE in the P2 field, as braces, brackets and parentheses do;
        // elsewhere the node is rejected.
        if ( ( feature & P2 ) != ENUMERABLE ) { // backslash context
            warnErr0("Unexpected slash expression");
            index = NONE;
            return;
        }
        // construeSlash1 checks the level and the object and may already have removed the object,
        // leaving the level alone.
        int level = construeSlash1(eContext1, feature);
        // The level is the first child; after it is removed, the object, if any, is the only child
        // left.
        list.getFirst(); // backslash level
        list.remove();
        // The level goes on the object as down, and construe1 then collapses this node into that
        // object.
        if (!list.isEmpty())
            ( ( Expression ) list.getLast() ).down = level;
    }

    /**
     * Checks a brace set. Its children are taken from the last child, which holds the inner list,
     * and construed with ENUMERABLE so slashes are allowed inside.
     */
    void construeBrace(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        feature = P1 & feature | ENUMERABLE;
        // reduce parentheses
        eContext1 = ( Expression ) list.getLast();
        // One past the last child's end covers the closing brace.
        end = eContext1.end + 1;
        list = eContext1.list;
        Expression eContext2;
        for (eContext2 = ( Expression ) list.getFirst(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            eContext2.construe(eContext, feature);
            // Indefinite members are removed; only those without a copula are reported, which
            // covers empty slots such as "{ a, , b }".
            if (eContext2.index == NONE) { // indefinitude
                if (eContext2.copula == null) {
                    eContext2.warnErr0("Unexpected indefinitude");
                }
                list.remove();
            } else if ( ( eContext2.down != 0 && eContext2.up != 0 ) && ( eContext2.down > 1 || eContext2.up > 1 ) ) {
                // slash level
                eContext2.warnErr("Unexpected slash level", eContext2.slashPos);
                // When both levels are present, levels above 1 are rejected: down 2 with up 1
                // becomes -1 for both, while down 1 with up 1, or down 3 with up 0, is kept.
                eContext2.down = -1;
                eContext2.up = -1;
            }
        }
    }

    /**
     * Checks a bracket list the same way as braces, with the inner list taken from the last child.
     * Only a bare backslash is accepted on members.
     */
    void construeBracket(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        feature = P1 & feature | ENUMERABLE;
        // reduce parentheses
        eContext1 = ( Expression ) list.getLast();
        // Covers the closing bracket.
        end = eContext1.end + 1;
        list = eContext1.list;
        Expression eContext2;
        for (eContext2 = ( Expression ) list.getFirst(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            eContext2.construe(eContext, feature);
            if (eContext2.index == NONE) { // indefinitude
                if (eContext2.copula == null) {
                    eContext2.warnErr0("Unexpected indefinitude");
                }
                list.remove();
            } else {
                // slash
                if (eContext2.up != 0) {
                    // Any slash on a member is reported and removed outright.
                    eContext2.warnErr("Unexpected slash", eContext2.slashPos);
                    eContext2.up = 0;
                }
                // backslash
                if (eContext2.down > 0) {
                    // A numbered backslash is reported and kept as -1, so it still prints and
                    // still makes the member absolute in executeBracket.
                    eContext2.warnErr("Unexpected slash level", eContext2.slashPos);
                    eContext2.down = -1;
                }
            }
        }
    }

    // :
    void construeColon(Expression eContext1, int feature) throws IOException {
        // Checks a colon chain "a : b : c". The first term is construed in the incoming context,
        // and each later term in the context of the previous one with CONTEXTUAL set, so every
        // term is read inside the one before it.
        Expression eContext2 = null;
        eContext = eContext1;
        this.feature = feature;
        feature = P1 & feature | CONJUNCTIVE;
        // leftmost term
        Expression eContext3 = ( Expression ) list.getFirst();
        eContext3.construe(eContext, feature);
        // The context link is set after construe so it holds even when the term's own construe
        // changed its fields.
        eContext3.eContext = eContext;
        // each following term takes the previous one as context
        eContext2 = eContext3;
        // CONTEXTUAL lets a dash later in the chain keep both ends indefinite.
        feature |= CONTEXTUAL;
        for (eContext1 = ( Expression ) list.getNext(); eContext1 != null; eContext1 = ( Expression ) list.getNext()) {
            eContext1.construe(eContext2, feature);
            // A definite term becomes the context for the next one.
            if (eContext1.index != NONE) {
                eContext1.eContext = eContext2;
                eContext2 = eContext1;
                continue;
            }
            // An indefinite term made by an operator is dropped silently.
            if (eContext1.copula != null) {
                list.remove();
                continue;
            }
            // A plain indefinite is kept only when it is the last term and the first term is
            // definite, as in "a : b :"; executeColon then stops there and returns the result so
            // far.
            if (list.hasNext() || eContext3.index == NONE) {
                eContext1.warnErr0("Unexpected indefinitude");
                list.remove();
            }
        }
    }

    // , comma
    void construeComma(Expression eContext1, int feature) throws IOException {
        // Checks a comma list. Each member is construed with the same context and feature as the
        // list itself, and indefinite members are removed, with a warning for those without a
        // copula.
        eContext = eContext1;
        this.feature = feature;
        Expression eContext2;
        for (eContext2 = ( Expression ) list.getFirst(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            eContext2.construe(eContext1, feature);
            if (eContext2.index == NONE) { // indefinitude
                if (eContext2.copula == null) {
                    eContext2.warnErr0("Unexpected indefinitude");
                }
                list.remove();
                continue;
            }
        }
    }

    // - dash
    void construeDash(Expression eContext1, int feature) throws IOException {
        // Checks a range "min - object". The object (last child) is construed before the min
        // (first child), both with CONJUNCTIVE set.
        eContext = eContext1;
        this.feature = feature;
        feature = P1 & feature | CONJUNCTIVE;
        // <object>
        Expression eContext3 = ( Expression ) list.getLast();
        eContext3.construe(eContext, feature);
        // <min>
        Expression eContext2 = ( Expression ) list.getFirst();
        eContext2.construe(eContext, feature);
        // surplus
        Expression eContext4 = eContext2;
        // Any child between the two ends is removed. Each warning is placed at the end of the
        // previous kept element.
        for (Expression eContext5 = ( Expression ) list.getNext(); eContext5 != eContext3; eContext5 = ( Expression ) list.getNext()) {
            eContext4.warnErr1("Surplus - dash");
            eContext4 = eContext5;
            list.remove();
        }
        // indefinitude
        if (eContext2.index == NONE && eContext3.index == NONE) {
            // Both ends indefinite is allowed only inside a colon chain. Otherwise the warning is
            // given and the current element, the object, is removed, leaving the indefinite min
            // alone.
            if ( ( CONTEXTUAL & feature ) == 0 ) {
                warnErr0("Unexpected - dash");
                list.remove();
            }
        }
    }

    // =
    void construeEquality(Expression eContext1, int feature) throws IOException {
        // Checks "a = b = ..." or "a ~ b ~ ...". The first member gets EQUATED plus the insert
        // flag chosen below; later members lose it, as the existing comment explains. Misplaced
        // indefinites are removed, and procedure, file and base variables on the left limit what
        // may follow.
        Expression eContext3 = null;
        eContext = eContext1;
        this.feature = feature;
        feature = P1 & feature | EQUATED;
        // The last member is looked up before the first so the trailing-indefinite test can use
        // it.
        Expression eContext4 = ( Expression ) list.getLast();
        eContext1 = ( Expression ) list.getFirst();
        if (eContext1.index == NONE) { // feature
            // A leading indefinite ("= x") clears insert mode, and a trailing indefinite ("x =")
            // sets it. Only the first member gets this flag; feature &= 127 in the loop clears it
            // again for the rest.
            feature &= 127;
        } else if (eContext4.index == NONE) { // feature
            // A trailing indefinite with a definite first member means "a =", which sets insert
            // mode.
            feature |= DESCRIPTIVE;
        }
        Expression eContext2;
        eContext2 = eContext1;
        eContext1 = ( Expression ) list.getFirst();
        for (boolean init = true; eContext1 != null; eContext1 = ( Expression ) list.getNext()) {
            if (init) {
                init = false;
                eContext1.construe(eContext, feature);
                feature &= 127;
            } else {
                eContext1.construe(eContext, feature);
                if (eContext1.index == NONE) { // indefinitude
                    if (eContext1.copula != null) {
                        list.remove();
                        continue;
                    }
                    // As in a colon chain, a plain indefinite survives only as the last member
                    // after a definite first one.
                    if (list.hasNext() || eContext2.index == NONE) {
                        eContext1.warnErr0("Unexpected indefinitude");
                        list.remove();
                    }
                }
            }
        }
        // The checks below look at the first and second surviving members.
        Expression eContext = ( Expression ) list.getFirst();
        eContext3 = ( Expression ) list.getNext();
        // A single member is left for the collapse in construe1.
        if (eContext3 == null) {
            return;
        }
        if (eContext.index == NONE) {
            if (eContext3.no) {
                // "= ~x" style negation with a leading indefinite is accepted only when the parent
                // passed exactly DESCRIPTIVE.
                if (this.feature != DESCRIPTIVE) {
                    eContext.warnErr1("Unexpected inequality");
                    index = NONE;
                }
            }
        } else if (eContext.index == PROCEDURE || eContext.index == FILE) {
            // A procedure or file variable cannot be compared; everything after the first member
            // is removed, so the node collapses into that variable.
            if (index == EQUALITY) {
                warnErr("Irregular equality", copula.position);
            } else {
                warnErr("Irregular inequality", copula.position);
            }
            for (; eContext3 != null; eContext3 = ( Expression ) list.getNext()) {
                list.remove();
            }
        } else if (eContext.index == BASE) {
            // A base variable accepts only "base =" with one trailing indefinite; anything else is
            // reported and cut back to the base alone.
            if (eContext3.index != NONE || list.hasNext()) {
                eContext = ( Expression ) list.getFirst();
                if (index == EQUALITY) {
                    warnErr("Irregular equality", copula.position);
                } else {
                    warnErr("Irregular inequality", copula.position);
                }
                for (; eContext3 != null; eContext3 = ( Expression ) list.getNext()) {
                    list.remove();
                }
            }
        }
    }

    void construeNumber() {
        // A lone '#' with no digits leaves cnc null, which construeSlash1 reports as an
        // unrecognized level.
        if (end - begin - 1 == 0) {
            return;
        }
        // parse number
        long l = Long.parseLong(text.substring(begin + 1, end));
        // For example "#42" at begin 0 and end 3 parses text 1..3 as 42. Values above
        // PN.MAX_NUMBER are rejected, and digits beyond long range make parseLong throw, which
        // construe reports.
        if (l > PN.MAX_NUMBER) {
            warnErr0("Number > PN.MAX_NUMBER(2147483647)");
            index = NONE;
        } else {
            cnc = new Concept(( int ) l);
        }
    }

    void construeParenthesis(Expression eContext1, int feature) throws IOException {
        // A definite first child means "name(...)", a procedure call; an indefinite one means a
        // plain parenthesised list.
        if (( ( Expression ) list.getFirst()).index != NONE) { // feature
            construeProcedure(eContext1, feature);
            return;
        }
        eContext = eContext1;
        this.feature = feature;
        // Of the incoming feature only the DESCRIPTIVE bit is kept, so inner members lose any
        // context bits.
        feature = DESCRIPTIVE & feature | ENUMERABLE;
        // reduce parentheses
        eContext1 = ( Expression ) list.getLast();
        // Covers the closing parenthesis and adopts the inner list.
        end = eContext1.end + 1;
        list = eContext1.list;
        Expression eContext2;
        for (eContext2 = ( Expression ) list.getFirst(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            // Members are construed without a context.
            eContext2.construe(null, feature);
            if (eContext2.index == NONE) { // indefinitude
                if (eContext2.copula == null) {
                    eContext2.warnErr0("Unexpected indefinitude");
                }
                list.remove();
            } else if ( ( eContext2.down > 0 || eContext2.up > 0 ) ) {
                eContext2.warnErr("Unexpected slash level", eContext2.slashPos);
                if (eContext2.down > 0) {
                    eContext2.down = -1;
                }
                if (eContext2.up > 0) {
                    eContext2.up = -1;
                }
            }
        }
    }

    void construeParenthesisTerm(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        // relator
        Expression eContext2 = ( Expression ) list.getFirst();
        // The relator is construed in the outer context, while objects below use this node's
        // context.
        eContext2.construe(eContext1, feature);
        // In insert mode a relation needs its relator, except on the right of an assignment, whose
        // left side is the relator. Index 52 is given to the missing relator after the warning.
        if (eContext2.index == NONE && ( feature & DESCRIPTIVE ) != 0 && ( feature & P2 ) != ASSIGNED ) {
            eContext2.warnErr0("Description of relation without identifier");
            eContext2.index = 52;
        }
        // reduce objects
        for (eContext2 = ( Expression ) list.getNext(); eContext2 != null; eContext2 = ( Expression ) list.getNext()) {
            // Indefinite objects are removed without any warning.
            eContext2.construe(eContext, feature);
            if (eContext2.index == NONE) { // feature
                list.remove();
            }
        }
    }

    void construeProcedure(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        eContext1 = ( Expression ) list.getFirst();
        // construeSpecific may still replace the kind when a '$' prefix names a registered type.
        eContext1.index = PROCEDURE; // allows everything to become a procedure name
        eContext1.construeSpecific(eContext, feature);
        // construeSpecific rejected the name, for example through an unexpected context.
        if (eContext1.index == NONE) { // feature
            index = NONE;
            return;
        }
        // A '$' prefix naming another type overrides the forced PROCEDURE kind, which is reported
        // here.
        if (eContext1.index != PROCEDURE) {
            eContext1.warnErr("Unrecognized procedure name", eContext1.begin + 1);
            index = NONE;
            return;
        }
        // This node takes over the name's start and concept and becomes the procedure call itself.
        begin = eContext1.begin;
        index = PROCEDURE;
        cnc = eContext1.cnc;
        eContext1 = ( Expression ) list.getNext();
        // The second child is the argument list; its list becomes this node's children and end
        // covers the closing parenthesis.
        end = eContext1.end + 1;
        list = eContext1.list;
        // The procedure is built and construed only after list holds the arguments.
        proc = new Procedure(this);
        proc.construe();
    }

    /**
     * Checks a slash node whose list holds a level and an object. As with backslash, it is allowed
     * only under ENUMERABLE.
     */
    void construeSlash(Expression eContext1, int feature) throws IOException {
        if ( ( feature & P2 ) != ENUMERABLE ) { // slash context
            warnErr0("Unexpected slash expression");
            index = NONE;
            return;
        }
        // The object, if any, is last in list after construeSlash1.
        int level = construeSlash1(eContext1, feature);
        list.getFirst(); // slash level
        // Only the object is left after the level is removed, so the collapse in construe1
        // replaces this slash by the object carrying the level in up. Without an object nothing is
        // left, and the slash becomes indefinite.
        list.remove();
        if (!list.isEmpty())
            ( ( Expression ) list.getLast() ).up = level;
    }

    // /\
    int construeSlash1(Expression eContext1, int feature) throws IOException {
        // Checks the level and object of a slash or backslash and returns the level: 0 for none, a
        // positive number, or -1 for a bare or rejected level. It also records this node's begin
        // as the object's slashPos.
        Expression eContext3 = ( Expression ) list.getFirst(); // <slash level>
        Expression eContext2 = ( Expression ) list.getNext();
        // Objects after the first are reported once and removed.
        if (list.hasNext()) { // too much
            eContext2.warnErr1("Redundant slash");
            list.getNext();
            while (list.hasCurrent()) {
                list.remove();
                list.getNext();
            }
        }
        // Without an object the level is still construed and 0 is returned. The caller then
        // removes the level, leaves the list empty, and construe1 turns the node into NONE.
        if (eContext2.index == NONE) { // indefinitude
            // drop the missing object and keep the level alone
            eContext2.warnErr0("Unrecognized slash object");
            list.getLast();
            list.remove();
            eContext3.construe(eContext1, feature);
            return 0;
        }
        // conception
        eContext2.construe(eContext1, feature);
        // A rejected object makes the whole slash indefinite.
        if (eContext2.index == NONE) {
            index = NONE;
            return 0;
        }
        // A slash without a level counts as one, as -1.
        int level = -1;
        // An indefinite level slot keeps -1, so "/x" counts as a bare slash.
        if (eContext3.index != NONE) { // feature
            // focus succeeds only for a space node whose single member is a number, and it turns
            // the slot into that number node.
            if (eContext3.focus(NUMBER)) { // number
                // No concept means the number was not read, for example a lone '#'.
                if (eContext3.cnc == null) {
                    eContext3.warnErr0("Unrecognized slash level");
                    eContext3.index = NONE;
                    level = -1;
                } else {
                    // For example a level "#2" gives 2.
                    level = eContext3.cnc.toNumber();
                }
            } else {
                eContext3.warnErr0("Unrecognized slash level");
                eContext3.index = NONE;
                level = -1;
            }
        }
        // slash level
        if ( level != 0 && ( eContext2.down != 0 || eContext2.up != 0 ) ) {
            // An object that already carries a level cannot take another; a nonzero level then
            // becomes -1. Warnings are given only for explicit numbers, on the new level and on
            // the old one.
            if (level > 0) {
                eContext3.warnErr0("Unexpected slash level");
            }
            if (eContext2.down > 0 || eContext2.up > 0) {
                warnErr("Unexpected slash level", eContext2.slashPos);
            }
            level = -1;
        }
        eContext2.slashPos = begin;
        return level;
    }

    /**
     * Passes context and feature to each token of a space-separated term and builds concepts for
     * numbers, strings and words. Wildcards and other tokens keep their fields.
     */
    void construeSpace(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        for (eContext1 = ( Expression ) list.getFirst(); eContext1 != null; eContext1 = ( Expression ) list.getNext()) {
            eContext1.eContext = eContext;
            eContext1.feature = feature;
            switch (eContext1.index) {
            case ELLIPSIS:
            default:
                break;
            case NUMBER:
                eContext1.construeNumber();
                break;
            case STRING:
                eContext1.construeString();
                break;
            case WORD:
                eContext1.construeWord();
                break;
            }
        }
    }

    /**
     * Resolves a '$' specific name. It reads an optional type word and the name, with spaces
     * collapsed and quotes verbatim, then looks the name up in stm.dbc.spec, by prefix when it
     * ends in '*'. It sets index and type from what is found and checks procedure, variable, file
     * and base uses against feature. A name seen for the first time is registered.
     */
    void construeSpecific(Expression eContext1, int feature) throws IOException {
        eContext = eContext1;
        this.feature = feature;
        // start of the name
        int start;
        // $ context
        if (text.charAt(begin) == '$') {
            // Reads the word after '$' up to a quote, space or '*'; if it is a registered type
            // name, the name proper starts after it and the following spaces.
            int k = begin + 1;
            int i;
            String s;
            if (text.charAt(k) == '"' || text.charAt(k) == '\'') {
                s = "";
                i = k;
            } else {
                for (i = k; i < end && text.charAt(i) != '"' && text.charAt(i) != '\'' && text.charAt(i) != ' ' &&
                        text.charAt(i) != '*'; // asterisk
                        i++) {
                }
                s = text.substring(k, i);
            }
            Integer typeIndex = ( Integer ) Statement.hTypeObjects.get(s);
            if (typeIndex != null) {
                index = typeIndex.intValue();
                while (i < end && text.charAt(i) == ' ') {
                    i++;
                }
                // For example "$file  out.txt", when "file" is registered, starts the name at 'o'.
                start = i;
            } else {
                // An unregistered word is part of the name, so "$abc" starts the name at 'a'.
                start = k;
            }
        } else {
            // Without '$', as for names forced by construeProcedure, the whole span is the name.
            start = begin;
        }
        // asterisk
        boolean asterisk = false;
        int nameEnd = end;
        // A trailing '*' asks for a prefix search and is not part of the name.
        if (text.charAt(nameEnd - 1) == '*') {
            asterisk = true;
            nameEnd--;
        }
        // quotes
        if (text.charAt(nameEnd - 1) == '"' || text.charAt(nameEnd - 1) == '\'') {
            nameEnd--;
        }
        // name
        StringBuffer name = new StringBuffer();
        // Builds the name. Runs of spaces become one space and trailing spaces are dropped, and
        // from an opening quote on the rest is copied verbatim. For example "$a   b" gives "a b",
        // and "$a 'b  c'", when "a" is not a type name, gives "a b  c".
        for (int k = start; k < nameEnd; k++) {
            char c = text.charAt(k);
            if (c != '"' && c != '\'' && c != ' ') {
                name.append(c);
            } else {
                if (c == ' ') {
                    k++;
                    while (k < nameEnd) {
                        c = text.charAt(k);
                        if (c != ' ') {
                            break;
                        }
                        k++;
                    }
                    // Only spaces remained before nameEnd, so nothing more is added.
                    if (k == nameEnd) {
                        break;
                    }
                }
                if (name.length() != 0) {
                    name.append(' ');
                }
                // The closing quote was already excluded through nameEnd, so copying to nameEnd
                // takes exactly the quoted text.
                if (c == '"' || c == '\'') {
                    k++;
                    while (k < nameEnd) {
                        name.append(text.charAt(k));
                        k++;
                    }
                    break;
                }
                name.append(text.charAt(k));
            }
        }
        String s = name.toString();
        // type
        Concept type = null;
        // Kinds below SPECIFICATION carry their type number negated in index; the type concept and
        // printed type name come from it.
        if (index < SPECIFICATION) {
            type = new Concept(- index);
            this.type = Statement.types[- index];
        }
        // A base variable with no name refers to the current base's path.
        if (index == BASE && s.equals("")) {
            s = stm.dbc.base.getPath();
        }
        Concept obj = new Concept(s);
        cnc = obj;
        Concept obj1 = null;
        Concept pivot = null;
        // asterisk
        if (asterisk) {
            // Prefix search without a type: every name is searched from obj, and the first match
            // is taken. A second match is reported as ambiguous and the first is still used, and
            // its type is then looked up.
            if (type == null) {
                // pivot
                stm.dbc.spec.con(61);
                stm.dbc.spec.see(obj); // 2
                obj1 = stm.dbc.spec.getFirst(56);
                if (obj1 != null) {
                    if (stm.dbc.spec.getNext(56) != null) {
                        warnErr("Ambiguous specific name " + s + "*", start);
                        cnc = obj1;
                    }
                    // unique
                    stm.dbc.spec.con(obj1).con(61); // 2
                    pivot = stm.dbc.spec.getFirst(56);
                    // A name with more than one type is reported, and the printed type comes from
                    // the first.
                    if (stm.dbc.spec.getNext(56) != null) {
                        warnErr("Ambiguous specific type", begin + 1);
                        this.type = Statement.types[pivot.toNumber()];
                    }
                }
            } else {
                // pivot
                stm.dbc.spec.con(57).con(type);
                // Prefix search within the given type; the type must already be registered for any
                // match.
                if (stm.dbc.spec.hasConnect(57)) {
                    pivot = type;
                    stm.dbc.spec.con(57);
                    // unique
                    stm.dbc.spec.see(obj); // 2
                    obj1 = stm.dbc.spec.getFirst(56);
                    if (obj1 != null) {
                        if (stm.dbc.spec.getNext(56) != null) {
                            warnErr("Ambiguous specific name " + s + "*", start);
                            cnc = obj1;
                        }
                    }
                }
            }
            // Each lookup sequence ends with regain before spec is used again.
            stm.dbc.spec.regain();
            // no asterisk
        } else {
            // Exact name without a type: the name's registered type, if any, becomes the pivot and
            // obj1 is the name itself.
            if (type == null) {
                // pivot
                stm.dbc.spec.con(61).con(obj); // 2
                if (stm.dbc.spec.hasConnect(61)) {
                    obj1 = obj;
                    stm.dbc.spec.con(61);
                    // unique
                    pivot = stm.dbc.spec.getFirst(56);
                    if (stm.dbc.spec.getNext(56) != null) {
                        warnErr("Ambiguous specific type", begin + 1);
                        this.type = Statement.types[pivot.toNumber()];
                    }
                }
            } else {
                // pivot
                stm.dbc.spec.con(57).con(type);
                // Exact name with a type: obj1 is the name only if it is listed under that type.
                if (stm.dbc.spec.hasConnect(57)) {
                    pivot = type;
                    stm.dbc.spec.con(57);
                    // unique
                    obj1 = stm.dbc.spec.get(obj);
                }
            }
            stm.dbc.spec.regain();
        }
        // A prefix search that found nothing rejects the node; an exact name not found is allowed
        // and registered below.
        if (obj1 == null) {
            if (asterisk) {
                warnErr("Unrecognized specific name " + s + '*', start);
                index = NONE;
                return;
            }
        } else if (asterisk) {
            // A prefix match adopts the full stored name as concept and as text for later checks.
            cnc = obj1;
            obj = obj1;
            s = obj1.toString();
        }
        // feature
        if (pivot == null) {
            // A name never registered and given no type becomes a variable of type "var".
            if (type == null) {
                // unregistered variable
                index = VARIABLE;
                type = new Concept(- index);
                this.type = "var";
            }
        } else if (type == null) {
            // A registered name without an explicit type takes its kind from the pivot number.
            index = - pivot.toNumber();
            type = pivot;
        }
        // variables
        if (index == PROCEDURE) { // procedure
            // Procedures are accepted only when the parent passed exactly DESCRIPTIVE and the name
            // is registered.
            if (feature != DESCRIPTIVE) {
                warnErr0("Unexpected procedure");
                index = NONE;
            } else if (obj1 == null) {
                warnErr("Unrecognized procedure name", start);
                index = NONE;
            }
            return;
        } else if (index == VARIABLE) { // global variable
            // The variable's association is built once from stm.dbc.var; assignments and
            // executeVariable then act on it in place.
            if (ass == null) {
                ass = ( Association ) stm.dbc.var.clone();
                ass.con(obj).con(57);
                ass.fix();
            }
        } else if (index == FILE) { // file variable
            // A file variable is accepted only when feature, ignoring DESCRIPTIVE, equals
            // DELIVERED.
            if ( ( feature & ~DESCRIPTIVE ) != DELIVERED ) {
                warnErr0("Unexpected file variable");
                index = NONE;
                return;
            }
            if (!s.equals("")) {
                // delimiter
                if (File.separatorChar == '\\') {  // Windows
                    // On Windows forward slashes are turned into backslashes before the directory
                    // check.
                    s = s.replace('/', '\\');
                }
                // control access
                int i = s.lastIndexOf(':');
                int j = s.lastIndexOf(File.separatorChar);
                // The directory part ends at the last separator, or failing that at the last ':'.
                // For example "data/out.txt" on a '/' system gives i1 4, so "data" must be an
                // existing directory.
                int i1 = ( j >= 0 ? j : ( i >= 0 ? i : - 1 ) );
                if (i1 >= 0) {
                    String s1 = s.substring(0, i1);
                    File file1 = new File(s1);
                    if (!file1.isDirectory()) {
                        warnErr0("File name is not correct");
                        index = NONE;
                        return;
                    }
                }
                // A file that does not exist yet passes both access checks.
                file = new File(s);
                // Writing mode needs a writable file and reading mode a readable one.
                if ( ( feature & DESCRIPTIVE ) != 0 ) {
                    if (file.exists() && !file.canWrite()) {
                        warnErr0("Non-modifiable file");
                        index = NONE;
                        return;
                    }
                } else {
                    if (file.exists() && !file.canRead()) {
                        warnErr0("Non-readable file");
                        index = NONE;
                        return;
                    }
                }
            }
        } else if (index == BASE) { // base variable
            // The base may only be changed in writing mode, with EQUATED ignored.
            if ( ( feature & ~EQUATED ) != DESCRIPTIVE ) { // modify base
                warnErr0("Unexpected base variable");
                index = NONE;
                return;
            }
            // delimiter
            if (File.separatorChar == '\\') {  // Windows
                s = s.replace('/', '\\');
            }
            // control access
            int i = s.lastIndexOf(':');
            int j = s.lastIndexOf(File.separatorChar);
            // Same directory rule as for file variables, with its own message.
            int i1 = ( j >= 0 ? j : ( i >= 0 ? i : - 1 ) );
            if (i1 >= 0) {
                String s1 = s.substring(0, i1);
                File file1 = new File(s1);
                if (!file1.isDirectory()) {
                    warnErr0("Base name is not correct");
                    index = NONE;
                    return;
                }
            }
            // Any dot anywhere in the path, including in a directory name, prevents the suffix;
            // "mybase" becomes "mybase.ass".
            if (s.indexOf('.') < 0) {
                s = s + '.' + "ass";
            }
            // The new base is only recorded on the statement; execute1 or executeEquality switches
            // to it.
            stm.fNewBase = new File(s);
        }
        // bidirectional hash cluster
        if (pivot == null || obj1 == null) {
            // ordering
            stm.dbc.spec.con(61).con(obj);
            // A name seen for the first time is registered in both directions, name to type under
            // 61 and type to name under 57, so later lookups above find it.
            stm.dbc.spec.setConnect(61, type);
            // Each registration direction is closed with regain before the other one starts.
            stm.dbc.spec.regain();
            // selecting
            stm.dbc.spec.con(57).con(type);
            stm.dbc.spec.setConnect(57, obj);
            stm.dbc.spec.regain();
        }
    }

    /**
     * The concept takes the whole span; for a quoted token scanned by equip this includes both
     * quote marks.
     */
    void construeString() {
        cnc = new Concept(text.substring(begin, end));
    }

    /**
     * A word's concept is its exact source text.
     */
    void construeWord() {
        cnc = new Concept(text.substring(begin, end));
    }

    /**
     * Prints the chain of contexts, each followed by ": ", as a prefix for failure messages. The
     * walk goes from the nearest context outward and collects the nodes in list1 first.
     */
    void contextToStringBuffer(StringBuffer strH) {
        PList list1 = new PList();
        for (Expression context = eContext; context != null; context = context.eContext) {
            list1.insert(context);
        }
        for (Expression eContext1 = ( Expression ) list1.getFirst(); eContext1 != null; eContext1 = ( Expression ) list1.getNext()) {
            eContext1.toStringBuffer(strH);
            strH.append(": ");
        }
    }

    /**
     * Passes this node's result and the current base to PN.controlMemory with the budget l from
     * PN.initMemory.
     */
    void controlMemory(Long1 l) throws IOException {
        PN.controlMemory(l, stm.dbc.base, ass);
    }

    void controlMemory(Long1 l, Association ass1) throws IOException {
        PN.controlMemory(l, stm.dbc.base, ass, ass1);
    }

    /**
     * Does nothing until PN.filledMemory reports the budget l used up. Then it stores the base,
     * this node's result, the extra associations and every list member's result before
     * PN.optimizeMemory; null associations are skipped.
     */
    void controlMemory(Long1 l, Association ass1, Association ass2, PList list1) throws IOException {
        if (!PN.filledMemory(l)) {
            return;
        }
        // store
        stm.dbc.base.store();
        if (ass != null) {
            ass.store();
        }
        if (ass1 != null) {
            ass1.store();
        }
        if (ass2 != null) {
            ass2.store();
        }
        // The members are walked through a clone of list1 rather than list1 itself.
        PList list2 = ( PList ) list1.clone();
        for (Expression eContext = ( Expression ) list2.getFirst(); eContext != null; eContext = ( Expression ) list2.getNext()) {
            if (eContext.ass != null) {
                eContext.ass.store();
            }
        }
        PN.optimizeMemory(l);
    }

    /**
     * Same as the four-argument form with one extra association.
     */
    void controlMemory(Long1 l, Association ass1, PList list1) throws IOException {
        if (!PN.filledMemory(l)) {
            return;
        }
        // store
        stm.dbc.base.store();
        if (ass != null) {
            ass.store();
        }
        if (ass1 != null) {
            ass1.store();
        }
        PList list2 = ( PList ) list1.clone();
        for (Expression eContext = ( Expression ) list2.getFirst(); eContext != null; eContext = ( Expression ) list2.getNext()) {
            if (eContext.ass != null) {
                eContext.ass.store();
            }
        }
        PN.optimizeMemory(l);
    }

    /**
     * Same with no extra association; executeStatement uses it so that every member's pending
     * result is stored.
     */
    void controlMemory(Long1 l, PList list1) throws IOException {
        if (!PN.filledMemory(l)) {
            return;
        }
        // store
        stm.dbc.base.store();
        if (ass != null) {
            ass.store();
        }
        PList list2 = ( PList ) list1.clone();
        for (Expression eContext = ( Expression ) list2.getFirst(); eContext != null; eContext = ( Expression ) list2.getNext()) {
            if (eContext.ass != null) {
                eContext.ass.store();
            }
        }
        PN.optimizeMemory(l);
    }

    void deriveClass() throws IOException {
        // Only sense 57 is replaced, by the base association obtained from it; any other sense is
        // left as it is. Unions and differences call this on both sides when senses differ.
        if (ass.getSense() == 57) {
            ass = stm.dbc.base.get(ass);
        }
    }

    void equip() {
        // Kind of the first character: -1 for letters, otherwise its position in KEYS, which is -1
        // for characters not listed.
        int idx = ( - 1 );
        int stmEnd = stm.end;
        // begin
        begin = stm.pos;
        // Skips commentaries and angle-bracket parts in turn until a pass no longer moves; stm.pos
        // follows so later tokens start after them.
        while (begin < stmEnd) {
            begin = Statement.passCommentary(stm.text, begin);
            begin = Statement.passAngleBracket(stm.text, begin);
            if (begin == stm.pos) {
                break;
            }
            stm.pos = begin;
        }
        // Nothing left in the statement gives an empty NONE node at the statement's end.
        if (begin >= stmEnd) {
            begin = stmEnd;
            end = begin;
            index = NONE;
            return;
        }
        // end
        end = begin;
        char c = text.charAt(begin);
        // ';', '<' and '>' give a NONE node and leave stm.pos where it is.
        if (c != ';' && c != '<' && c != '>') {
            // The position of a character in KEYS is its kind. '$' is 0, '*' is 1, '#' is 2, and
            // the two quotes are 3 and 4, matching the index list above. Letters get -1.
            if ( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) ) {
                idx = ( - 1 );
            } else {
                idx = KEYS.indexOf(c);
            }
            // '$' directly followed by a name: specific
            if (idx == 0 && end + 1 < stmEnd && text.charAt(end + 1) != ' ') {
                c = text.charAt(end + 1);
                int idx1 = KEYS.indexOf(c);
                // '$' starts a specific name only when the next character is not a digit and not
                // an upper-case letter, and is either outside KEYS or a quote. Otherwise '$'
                // falls through to the rest branch below as an ordinary word.
                if ( ( ( c < '0' || c > '9' ) && ( c < 'A' || c > 'Z' ) ) && ( idx1 < 0 || c == '"' || c == '\'' ) ) {
                    // Scans the specific name from the character after '$'. For example "$my
                    // name;" stops at ';', and "$a*" ends just after the '*'.
                    for (end++;; end++) {
                        if (end >= stmEnd) {
                            break;
                        }
                        c = text.charAt(end);
                        idx1 = KEYS.indexOf(c);
                        // Spaces and backslashes belong to a specific name, so "$my name" is one
                        // token. Any other KEYS character ends it, as the statement's ';' does.
                        if ( idx1 < 0 && c != ';' || c == ' ' || c == '\\') {
                            // part of the name
                        } else    {
                            switch (c) {
                            case '/':
                                if (end + 1 < stmEnd) {
                                    c = text.charAt(end + 1);
                                    if (c == '/' || c == '*') {
                                        break;
                                    }
                                }
                                // else continue
                                continue;
                            case '*':
                                end++;
                                break;
                            // A quote starts a verbatim part that runs to the matching quote, with
                            // an optional '*' after it. Without a closing quote end stays on the
                            // quote and the name stops there.
                            case '"':
                            case '\'':
                                // verbatim
                                for (int i = end + 1; i < stmEnd; i++) {
                                    if (text.charAt(i) == c) {
                                        end = i + 1;
                                        if (end < stmEnd && text.charAt(end) == '*') { // after verbatim
                                            end++;
                                        }
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                    }
                    index = SPECIFICATION; // specific
                    copula = stm.createCopula(begin, index, '$');
                    // The next token starts where this one ended.
                    stm.pos = end;
                    return;
                }
            }
            // alphabetical and other characters in the 'rest' category
            if (idx <= 0) {
                // Scans a word or an unexpanded '$'. For example "ab,c" yields "ab" when ',' is
                // listed in KEYS.
                for (end++; end < stmEnd; end++) {
                    c = text.charAt(end);
                    // A word stops at a control character or space, at ';' or '<', or at a
                    // non-letter KEYS character. Backslash is the exception, and '/' counts only
                    // when it opens a commentary. '>' does not stop a word.
                    if (c <= ' ' || c == ';' || c == '<' ||
                            !( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) ) &&
                            KEYS.indexOf(c) >= 0 &&
                            c != '\\' &&
                            ( c != '/' || end + 1 < stmEnd && ( text.charAt(end + 1) == '/' ||
                                    text.charAt(end + 1) == '*' ) ) ) {
                        break;
                    }
                }
                index = WORD; // rest
                copula = stm.createCopula(begin, index, (char)0);
                stm.pos = end;
                return;
            }
            switch (idx) {
            // A wildcard is always one character.
            case ELLIPSIS: // '*'
                end++;
                index = ELLIPSIS; // wildcard
                copula = stm.createCopula(begin, index, '*');
                stm.pos = end;
                return;
            case NUMBER: // # number
                // Reads the digits after '#'; "#" alone gives a one-character token, which
                // construeNumber leaves without a concept.
                for (end++; end < stmEnd; end++) {
                    c = text.charAt(end);
                    if (c < '0' || c > '9') {
                        break;
                    }
                }
                index = NUMBER; // number
                copula = stm.createCopula(begin, index, '#');
                stm.pos = end;
                return;
            case STRING: // " '
            case WORD:
                for (end++; end < stmEnd; end++) {
                    if (text.charAt(end) == c) {
                        break;
                    }
                }
                // An unclosed quote is reported and scanning restarts one character later, so the
                // quote is skipped. For example "'abc" is then read as the word "abc".
                if (end == stmEnd) {
                    warnErr0("Unclosed " + c + " left quote");
                    stm.pos = begin + 1;
                    equip();
                    return;
                }
                index = idx; // string / verbatim
                copula = stm.createCopula(begin, index, c);
                // The span includes both quotes.
                end++;
                stm.pos = end;
                return;
            default:
                // The same operator twice in a row (indices 12 to 17 of KEYS) is reported once.
                // The second symbol is consumed and the next token is scanned.
                if (stm.copula != null && stm.copula.index == idx && idx > PARENTHESIS_TERM &&
                        idx < COMMA) {
                    warnErr1("Redundant or duplicate " + c + " symbol");
                    stm.pos = ++end;
                    equip();
                    return;
                }
                // An operator gives an empty NONE node and leaves stm.pos on the operator
                // character.
                index = NONE;
                stm.pos = end;
                end = begin;
                return;
            }
        } else {
            index = NONE;
        }
    }

    /**
     * Evaluates without an outer association and without resolving.
     */
    boolean execute() {
        return execute(null, false);
    }

    boolean execute(Association ass1) {
        return execute(ass1, false);
    }

    /**
     * ZException passes through; other exceptions are reported at begin and wrapped, as in
     * construe.
     */
    boolean execute(Association ass1, boolean resolve) throws ZException {
        try {
            return execute1(ass1, resolve);
        } catch (ZException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, stm, begin);
            throw new ZException(ex.toString());
        }
    }

    /**
     * Dispatches on index, and each case leaves its result in ass. Kinds without a case, including
     * NONE and leaf tokens, give false, and a base variable switches the base and also gives
     * false.
     */
    boolean execute1(Association ass1, boolean resolve) throws ZException, IOException {
        boolean success = false;
        switch (index) {
        case PROCEDURE: // procedure
            success = proc.execute();
            break;
        case VARIABLE: // variable
            success = executeVariable(ass1, resolve);
            break;
        case BASE: // base variable
            stm.dbc.changeBase(stm.fNewBase); // change the base
            break;
        case SPACE:
            success = executeSpace(ass1, resolve);
            break;
        case BRACE:
            success = executeBrace(ass1, resolve);
            break;
        case BRACKET:
            success = executeBracket(ass1, resolve);
            break;
        case PARENTHESIS_TERM:
            success = executeParenthesisTerm(ass1);
            break;
        case DASH:
            success = executeDash(ass1);
            break;
        case COLON:
            success = executeColon(ass1);
            break;
        case EQUALITY:
            success = executeEquality(ass1);
            break;
        case INEQUALITY:
            success = executeInEquality(ass1);
            break;
        case COMMA:
            success = executeComma(ass1, resolve);
            break;
        case ASSIGNEMENT:
            success = executeAssignement(ass1);
            break;
        }
        return success;
    }

    /**
     * An assignment whose left side is a variable changes that variable; any other left side is
     * treated as a conception.
     */
    boolean executeAssignement(Association ass1) throws IOException {
        // find assignement
        switch (( ( Expression ) list.getFirst() ).index) {
        case VARIABLE: // variables
            if (!assignementToVariable(ass1)) {
                return false;
            }
            break;
        default: // other assignements
            if (!assignementToConception(ass1)) {
                return false;
            }
            break;
        }
        return true;
    }

    // { }
    boolean executeBrace(Association ass1, boolean resolve) throws IOException {
        // unions
        Long1 l = PN.initMemory();
        // Merges the members' results into a union in ass. A member with down but no up is marked
        // absolute first. Members that yield nothing are skipped without failing the brace.
        for (Expression eContext1 = ( Expression ) list.getFirst(); eContext1 != null; eContext1 = ( Expression ) list.getNext()) {
            if (!eContext1.execute(ass1, false)) {
                continue;
            }
            // This applies to a bare or numbered backslash without a slash.
            if (eContext1.down != 0 && eContext1.up == 0) {
                eContext1.ass.setAbsolute(true);
            }
            if (ass == null) {
                // A variable is not merged into directly; ass takes get() of it with its sense and
                // absolute flag carried over, so later set calls act on that instead.
                if (eContext1.index == VARIABLE) {
                    ass = eContext1.ass.get();
                    ass.setSense(eContext1.ass.getSense());
                    ass.setAbsolute(eContext1.ass.hasAbsolute());
                } else {
                    ass = eContext1.ass;
                }
            } else {
                // Members of different sense are both derived before merging.
                if (ass.getSense() != eContext1.ass.getSense()) {
                    deriveClass();
                    eContext1.deriveClass();
                }
                // When the union so far is absolute and the new member is not, the merge goes into
                // the member, which becomes the union.
                if (ass.hasAbsolute() && ! eContext1.ass.hasAbsolute()) {
                    eContext1.ass.set(ass);
                    ass = eContext1.ass;
                } else {
                    ass.set(eContext1.ass);
                }
            }
            eContext1.ass = null;
            controlMemory(l, ass1);
        }
        // A brace where no member yielded anything fails without a warning.
        if (ass == null || ! ass.has()) {
            return false;
        }
        // Unresolved callers, such as an equality or another union, use the raw union.
        if (!resolve) {
            return true;
        }
        // Resolving selects the union's class under ass1, or inserts it in writing mode, and
        // reports a failure through yields1.
        if ( ( feature & DESCRIPTIVE ) == 0 ) {
            ass = stm.dbc.selectClass(ass1, ass);
        } else {
            ass = stm.dbc.insertClass(ass1, ass);
        }
        return yields1();
    }

    // [ ]
    boolean executeBracket(Association ass1, boolean resolve) throws IOException {
        // unions
        Long1 l = PN.initMemory();
        // Merges the instances of each member's result. Members are evaluated without the outer
        // association, and sense-57 results are looked up in the database while others use
        // getInstance.
        for (Expression eContext = ( Expression ) list.getFirst(); eContext != null; eContext = ( Expression ) list.getNext()) {
            if (!eContext.execute(null, false)) {
                continue;
            }
            if (eContext.down != 0 && eContext.up == 0) {
                eContext.ass.setAbsolute(true);
            }
            if (eContext.ass.getSense() == 57) {
                eContext.ass = stm.dbc.selectInstance(eContext.ass);
            } else {
                eContext.ass = eContext.ass.getInstance();
            }
            if (ass == null) {
                ass = eContext.ass;
            } else {
                ass.set(eContext.ass);
            }
            eContext.ass = null;
            PN.controlMemory(l, ass);
        }
        // An empty bracket fails without a warning; resolving follows the same select or insert
        // rule as braces.
        if (ass == null || ! ass.has()) {
            return false;
        }
        if (!resolve) {
            return true;
        }
        // insert | select
        if ( ( feature & DESCRIPTIVE ) == 0 ) {
            ass = stm.dbc.selectClass(ass1, ass);
        } else {
            ass = stm.dbc.insertClass(ass1, ass);
        }
        return yields1();
    }

    // :
    boolean executeColon(Association ass1) throws IOException {
        // Walks the chain left to right, resolving each term against the previous term's result
        // forced to sense 57. The first term uses ass1, and a term that yields nothing fails the
        // whole chain.
        Long1 l = PN.initMemory();
        for (Expression eContext = ( Expression ) list.getFirst(); eContext != null; eContext = ( Expression ) list.getNext()) {
            if (ass == null) {
                // A leading indefinite means the chain starts from ass1, or from PN.aNull when
                // there is none.
                if (eContext.index == NONE) { // feature
                    if (ass1 == null) {
                        ass = PN.aNull;
                    } else {
                        ass = ass1;
                    }
                    continue;
                }
                // For the first definite term the start is ass1, which may be null.
                ass = ass1;
            }
            if (ass != null) {
                ass.setSense(57);
            }
            // A trailing indefinite, as in "a : b :", ends the chain with the result so far.
            if (eContext.index == NONE) { // feature
                return true;
            }
            if (!eContext.execute(ass, true)) {
                ass = null;
                return false;
            }
            ass = eContext.ass;
            eContext.ass = null;
            controlMemory(l);
        }
        return true;
    }

    // ,
    boolean executeComma(Association ass1, boolean resolve) throws IOException {
        // A comma list evaluates exactly like a brace set.
        return executeBrace(ass1, resolve);
    }

    // -
    boolean executeDash(Association ass1) throws IOException {
        // interval
        Expression eContext1 = ( Expression ) list.getFirst();
        // The range ends are the first and second children. Each definite end is executed,
        // resolved against ass1; the range fails only when a definite min fails and a definite
        // object also fails.
        Expression eContext = ( Expression ) list.getNext();
        // indefinitude
        if ( eContext1.index != NONE && !eContext1.execute(ass1, true) ) {
            // An indefinite object, or one that succeeds, lets the range go on after a failed min.
            if ( eContext.index == NONE || eContext.execute(ass1, true) ) {
                // continue with the interval
            } else {
                return false;
            }
        } else if ( eContext.index != NONE ) {
            eContext.execute(ass1, true);
        }
        // selectInterval receives the ends' results, where an indefinite or failed end gives null.
        if ( ( feature & DESCRIPTIVE ) == 0 ) {
            ass = stm.dbc.selectInterval(ass1, eContext1.ass, eContext.ass);
        } else {
            ass = stm.dbc.selectInterval(ass1, eContext1.ass, eContext.ass);
        }
        // The ends release their results after the interval is built.
        eContext1.ass = null;
        eContext.ass = null;
        return yields1();
    }

    // =
    boolean executeEquality(Association ass1) throws IOException {
        // trailing indefinitude, if any
        Expression trailing;
        // Evaluates "a = b = ...": the first definite member's result is narrowed by each later
        // member's filter. A trailing indefinite then inserts the class, and a leading indefinite
        // or an outer association selects it.
        Expression eContext1 = ( Expression ) list.getFirst();
        // "base = ..." only switches the base and gives no result.
        if (eContext1.index == BASE) { // base
            list.getNext();
            stm.dbc.changeBase(stm.fNewBase); // change the base
            return false;
        }
        Expression eContext;
        // With a leading indefinite, eContext1 stays non-null and forces the selection at the end.
        if (eContext1.index == NONE) {
            eContext = ( Expression ) list.getNext();
            trailing = null;
        } else {
            eContext1 = null;
            // A trailing indefinite is kept in trailing and ends the intersection loop before it.
            // It turns the equality into an insertion by insertClass below.
            trailing = ( Expression ) list.getLast();
            if (trailing.index != NONE) {
                trailing = null;
            }
            eContext = ( Expression ) list.getFirst();
        }
        // The first member is evaluated unresolved; when it yields nothing, the equality fails
        // silently.
        if (!eContext.execute(ass1, false)) {
            return false;
        }
        // As in executeBrace, a variable contributes get() of its association with sense and
        // absolute flag, so the intersections below work on that.
        if (eContext.index == VARIABLE) {
            ass = eContext.ass.get();
            ass.setSense(eContext.ass.getSense());
            ass.setAbsolute(eContext.ass.hasAbsolute());
        } else {
            ass = eContext.ass;
        }
        eContext.ass = null;
        Long1 l = PN.initMemory();
        // intersections
        for (eContext = ( Expression ) list.getNext(); eContext != trailing; eContext = ( Expression ) list.getNext()) {
            // yields?
            if (!eContext.execute(ass1, false)) {
                // Any filter yielding nothing fails the equality and clears the result.
                ass = null;
                return false;
            }
            // The member's association filters the result so far; the filtered result keeps the
            // shared sense only when both agree.
            Association ass2 = eContext.ass.get(ass);
            // propagate variability to filters
            if (ass.getSense() == eContext.ass.getSense()) {
                ass2.setSense(ass.getSense());
            }
            ass = ass2;
            eContext.ass = null;
            // An empty intersection fails with a failure warning in context.
            if (!yields1()) {
                return false;
            }
            controlMemory(l);
        }
        if (trailing != null) {
            // reset | set
            ass = stm.dbc.insertClass(ass1, ass);
            return true;
        }
        // Without a leading indefinite or outer association the plain intersection is returned.
        if (eContext1 != null || ass1 != null) {
            ass = stm.dbc.selectClass(ass1, ass);
        }
        return yields1();
    }

    // ~ inequality
    boolean executeInEquality(Association ass1) throws IOException {
        // trailing indefinitude, if any
        Expression trailing;
        // Evaluates "a ~ b ~ ...": the later members are subtracted from the first. A trailing
        // indefinite then deletes the relation, and a leading indefinite deletes the conception.
        Expression eContext1 = ( Expression ) list.getFirst();
        // "base ~ ..." switches the base through changeBase1 and gives no result.
        if (eContext1.index == BASE) { // base
            list.getNext();
            stm.dbc.changeBase1(stm.fNewBase); // change the base
            return false;
        }
        Expression eContext;
        // A leading indefinite makes eContext1 non-null, which selects deletion below.
        if (eContext1.index == NONE) {
            eContext = ( Expression ) list.getNext();
            trailing = null;
        } else {
            eContext1 = null;
            trailing = ( Expression ) list.getLast();
            if (trailing.index != NONE) {
                trailing = null;
            }
            eContext = ( Expression ) list.getFirst();
        }
        // The first member that yields nothing fails the statement silently.
        if (!eContext.execute(ass1, false)) {
            return false;
        }
        if (eContext.index == VARIABLE) {
            ass = eContext.ass.get();
            ass.setSense(eContext.ass.getSense());
            ass.setAbsolute(eContext.ass.hasAbsolute());
        } else {
            ass = eContext.ass;
        }
        eContext.ass = null;
        // Unlike equality, a later member that yields nothing is skipped, which removes nothing.
        Long1 l = PN.initMemory();
        // differences
        for (eContext = ( Expression ) list.getNext(); eContext != trailing; eContext = ( Expression ) list.getNext()) {
            // yields?
            if (!eContext.execute(ass1, false)) {
                continue;
            }
            // The result is derived before every subtraction, because clear needs it in base form.
            deriveClass();
            ass.clear(eContext.ass);
            eContext.ass = null;
            if (!yields1()) {
                return false;
            }
            controlMemory(l);
        }
        // When nothing is left after subtraction, the statement fails with a warning.
        if (!yields1()) {
            return false;
        }
        // "a ~ b ~" deletes the remaining relation and reports success.
        if (trailing != null) {
            stm.dbc.deleteRelation(ass);
            return true;
        }
        // "~ a ~ b" deletes the conception, drops the result and returns false, so no result is
        // passed on.
        if (eContext1 != null) {
            deriveClass();
            stm.dbc.deleteConception(ass);
            ass = null;
            return false;
        }
        return yields1();
    }

    // ^
    boolean executeParenthesisTerm(Association ass1) throws IOException {
        // relator
        Expression eContext = ( Expression ) list.getFirst();
        // Evaluates "(rel a b ...)": the relator, or the outer association when the relator is
        // indefinite, provides ass. Each object sentence adds a schema entry tagged by its slash
        // levels, and the schema is then selected or inserted and the relation selected or added.
        if (eContext.index == NONE) { // feature
            // PN.aNull, as set by a colon chain with no outer association, is not taken as a
            // relator.
            if (ass1 != null && ass1 != PN.aNull) {
                eContext.ass = ass1;
            }
        } else {
            if (!eContext.execute(ass1, true)) {
                return false;
            }
        }
        // An indefinite relator with no usable outer association leaves ass null.
        ass = eContext.ass;
        eContext.ass = null;
        // object
        PList schema = new PList();
        Long1 l = PN.initMemory();
        // Each object child holds its sentences in its own list, and each sentence is evaluated
        // separately.
        for (eContext = ( Expression ) list.getNext(); eContext != null; eContext = ( Expression ) list.getNext()) {
            PList list1 = eContext.list;
            for (Expression eContext1 = ( Expression ) list1.getFirst(); eContext1 != null; eContext1 = ( Expression ) list1.getNext()) {
                // In reading mode a sentence yielding nothing fails the relation; in writing mode
                // the sentence's null result is still added to the schema.
                if (!eContext1.execute(null, true) && ( feature & DESCRIPTIVE ) == 0) {
                    return false;
                }
                // Same tags as in assignementOfRelation: 0 for no levels, 58 for up only, 62 for
                // down only, and 59 for both.
                if (eContext1.down == 0 || eContext1.up == 0) {
                    if (eContext1.down == 0) { // no down
                        if (eContext1.up == 0) { // no up
                            schema.add(0, eContext1.ass);
                        } else {
                            schema.add(58, eContext1.ass);
                        }
                    } else {
                        schema.add(62, eContext1.ass);
                    }
                } else {
                    schema.add(59, eContext1.ass);
                }
                eContext1.ass = null;
                // The memory budget covers the relator and the schema built so far.
                PN.controlMemory(l, ass, schema);
            }
        }
        // select
        if ( ( feature & DESCRIPTIVE ) == 0 ) {
            // Reading mode needs a known schema; otherwise the failure is reported with the
            // context chain.
            PList schema1 = stm.dbc.selectSchema(ass, schema);
            if (schema1 == null) {
                warnFail(this.eContext, "Unknown schema");
                return false;
            }
            ass = stm.dbc.selectRelation(ass, schema1);
            // insert
        } else {
            // Writing mode inserts the schema, then contents for ass.get(56), then the relation; a
            // null schema is reported as conflicting.
            PList schema1 = stm.dbc.insertSchema(ass, schema);
            if (schema1 == null) {
                warnFail(this.eContext, "Conflicting schema");
                return false;
            }
            stm.dbc.insertContents(ass.get(56));
            stm.dbc.insertRelation(ass, schema1);
        }
        return yields1();
    }

    /**
     * A space term's first token decides the query: a wildcard takes every object under ass1, a
     * string or number looks up a name, and anything else an object. The DESCRIPTIVE bit chooses
     * insert over select, and the whole token list is passed on.
     */
    boolean executeSpace(Association ass1, boolean resolve) throws IOException {
        Expression eContext = ( Expression ) list.getFirst();
        switch (eContext.index) {
        case ELLIPSIS: // * wildcard
            ass = stm.dbc.selectObjects(ass1);
            break;
        case STRING: // name
        case NUMBER:
            if ( ( feature & DESCRIPTIVE ) == 0 ) {
                ass = stm.dbc.selectName(ass1, list, resolve);
            } else {
                ass = stm.dbc.insertName(ass1, list, resolve);
            }
            break;
        default: // object
            if ( ( feature & DESCRIPTIVE ) == 0 ) {
                ass = stm.dbc.selectObject(ass1, list, resolve);
            } else {
                ass = stm.dbc.insertObject(ass1, list, resolve);
            }
            break;
        }
        return yields1();
    }

    // statement
    void executeStatement() {
        // Runs a top-level statement with no outer association and without resolving.
        executeStatement(null, false);
    }

    void executeStatement(Association ass1, boolean resolve) {
        // Other kinds run directly, assignments among them. Comma statements run each member and
        // join the results.
        if (index != COMMA) {
            executeStatement1(ass1, resolve);
            return;
        }
        // Comma statements merge the results of members that succeed into a union; a member that
        // fails contributes nothing but does not stop the others.
        Long1 l = PN.initMemory();
        try {
            // unions
            for (Expression expression = ( Expression ) list.getFirst(); expression != null; expression = ( Expression ) list.getNext()) {
                if (expression.executeStatement1(ass1, resolve)) {
                    if (ass == null) {
                        ass = expression.ass;
                    } else {
                        ass.set(expression.ass);
                    }
                    expression.ass = null;
                }
                // The list overload also stores each member's pending result when memory fills.
                controlMemory(l, list);
            }
        } catch (ZException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            new Warning(ex, stm, begin);
            throw new ZException(ex.toString());
        }
    }

    // with procedure
    boolean executeStatement1(Association ass1, boolean resolve) {
        // Runs one statement member. A "= x" statement in exactly DESCRIPTIVE mode, where x is not
        // negated, runs a Procedure built with x as its argument list and gives no result.
        Expression eContext = ( Expression ) list.getFirst();
        // The eContext != null test covers a node without children.
        if (feature == DESCRIPTIVE && eContext != null && eContext.index == NONE && index == EQUALITY) {
            eContext = ( Expression ) list.getNext();
            if (!eContext.no) {
                new Procedure(this, new PList().add(eContext)).execute();
                return false;
            }
        }
        return execute(ass1, resolve);
    }

    // variable
    boolean executeVariable(Association ass1, boolean resolve) throws IOException {
        // yields?
        if (!yields()) {
            return false;
        }
        // Unresolved callers use the variable's own association.
        if (!resolve) {
            return true;
        }
        // Resolving selects the variable's class under ass1, or inserts it in writing mode.
        if ( ( feature & DESCRIPTIVE ) == 0 ) {
            ass = stm.dbc.selectClass(ass1, ass);
        } else {
            ass = stm.dbc.insertClass(ass1, ass);
        }
        return yields1();
    }

    // test of categorized context index
    boolean focus(int index) {
        // single focus
        if (this.index == SPACE) { // space elements
            // For example, a level slot that is a space term holding only "#2" succeeds for NUMBER
            // and becomes the number node.
            if (list.hasOne()) {
                Expression eContext = ( Expression ) list.getFirst();
                if (eContext.index == index) {
                    // focus is not just a test. On success this expression takes over its single
                    // member through affect, replacing its index, list and span. Slash levels set
                    // on this expression stay.
                    int down = this.down, up = this.up;
                    affect(eContext);
                    if (this.down == 0) this.down = down;
                    if (this.up == 0) this.up = up;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops every child's result so those results are not held after evaluation.
     */
    void freeInnerExpression() {
        freeInnerExpression(list);
    }

    static void freeInnerExpression(PList list) {
        for (Expression eContext = ( Expression ) list.getFirst(); eContext != null; eContext = ( Expression ) list.getNext()) {
            eContext.ass = null;
        }
    }

    /**
     * The child goes in front of the list and the span is extended back to its begin; end is
     * unchanged.
     */
    void insert(Expression eContext) {
        begin = eContext.begin;
        list.getFirst();
        list.insert(eContext);
    }

    /**
     * The top call omits this node's own slash levels.
     */
    void toStringBuffer(StringBuffer strH) {
        toStringBuffer(strH, true);
    }

    /**
     * Renders the node as source-like text for messages. Slash levels come first, then a specific
     * with '$' and type, the source text of other atoms, or the children with separators chosen by
     * kind, and the closing mark of the copula.
     */
    void toStringBuffer(StringBuffer strH, boolean brief) {
        // slash, backslash
        if (brief) {
            // Only the top node is brief; its children receive false and print their levels.
            brief = false;
        } else {
            // A level is printed before its symbol: down 2 gives "2\", a rejected level of -1
            // gives "\" alone, and up 3 gives "3/".
            if (down != 0) {
                if (down > 0) {
                    strH.append(down);
                }
                strH.append('\\');
            }
            if (up != 0) {
                if (up > 0) {
                    strH.append(up);
                }
                strH.append('/');
            }
        }
        // empty
        if (index == NONE) {
            return;
        }
        // atom
        if (list.isEmpty()) {
            // Specific and typed variables print as '$', the type name and the name, in single
            // quotes when the token ended with a quote.
            if (index <= SPECIFICATION) {
                strH.append('$');
                if (type != null) {
                    strH.append(type).append(" ");
                }
                if (text.charAt(end - 1) == '"' || text.charAt(end - 1) == '\'') { // verbatim
                    strH.append('\'');
                    strH.append(cnc.toString());
                    strH.append('\'');
                } else {
                    strH.append(cnc.toString());
                }
                return;
            }
            // Other atoms print exactly their source span.
            strH.append(text.substring(begin, end));
            return;
        }
        // list
        Expression eContext;
        String separator;
        // A procedure prints its name and the copula mark, then its arguments separated by ", ".
        if (index == PROCEDURE) { // procedure
            strH.append('$');
            if (type != null) {
                strH.append(type).append(" ");
            }
            strH.append(cnc.toString());
            strH.append(copula.mark);
            separator = ", ";
        } else if ( index == BRACE || index == BRACKET || index == PARENTHESIS ) { // { } [ ] ( )
            // A brace opens with "{ " and closes with " }"; brackets and parentheses print their
            // marks without padding.
            if (copula.mark == '{') {
                strH.append("{ ");
            } else {
                strH.append(copula.mark);
            }
            separator = ", ";
        } else if (index == PARENTHESIS_TERM) { // parenthesis terms
            // Relation members are separated by single spaces.
            separator = " ";
        } else if (index == EQUALITY || index == INEQUALITY) { // = ~
            // Equality and inequality print their symbol with no spaces, as in "a=b".
            separator = String.valueOf(copula.mark);
        } else {
            // Other operators print their mark followed by a space, as in "a: b".
            separator = copula.mark + " ";
        }
        eContext = ( Expression ) list.getFirst();
        if (eContext != null) {
            eContext.toStringBuffer(strH, brief);
        }
        Expression eContext1;
        while (list.hasNext()) {
            eContext1 = ( Expression ) list.getNext();
            // Each right side of an assignment is introduced by " =" or " ~" according to its no
            // flag. A further "= " follows unless the right side begins with an indefinite member.
            if (index == ASSIGNEMENT) {
                // assignement
                if (eContext1.no) {
                    strH.append(" ~");
                } else {
                    strH.append(" =");
                }
                Expression expression = ( Expression ) eContext1.list.getFirst();
                if ( expression == null || expression.index != NONE ) {
                    strH.append("= ");
                }
            } else if (index == SPACE) { // space
                // No space is printed before a wildcard, so "ab*" prints joined.
                if (eContext1.index != ELLIPSIS) {
                    strH.append(" ");
                }
            } else {
                strH.append(separator);
            }
            eContext1.toStringBuffer(strH, brief);
        }
        // close parentheses
        if (copula.mark == '{') {
            // Only copulas whose mark is an opening bracket get a closing mark.
            strH.append(" }");
        } else if (copula.mark == '[') {
            strH.append(']');
        } else if (copula.mark == '<') {
            strH.append('>');
        } else if (copula.mark == '(') {
            strH.append(')');
        }
    }

    /**
     * Error at an explicit position, such as slashPos or a copula position.
     */
    void warnErr(String message, int begin) {
        new Warning("Error", stm, begin, message);
    }

    /**
     * Error at this node's begin.
     */
    void warnErr0(String message) {
        new Warning("Error", stm, begin, message);
    }

    /**
     * Error at this node's end, used for surplus or trailing symbols.
     */
    void warnErr1(String message) {
        new Warning("Error", stm, end, message);
    }

    /**
     * Failure of an assignment, printed as context, left side, " = " or " ~ ", right side and " -
     * " with the message. An empty message leaves the suffix out.
     */
    void warnFail(int index, Expression eContext2, String message) {
        // context and left-hand side
        StringBuffer strH = new StringBuffer();
        contextToStringBuffer(strH);
        toStringBuffer(strH);
        // assignement
        if (eContext2.no) {
            strH.append(" ~ ");
        } else {
            strH.append(" = ");
        }
        // right-hand side
        eContext2.toStringBuffer(strH);
        // message
        if (message.length() > 0) {
            strH.append(" - ").append(message);
        }
        // Reported at this node's begin with the kind "Failure".
        new Warning("Failure", stm, begin, strH.toString());
    }

    /**
     * Failure printed as this node's context chain and the node itself, with " - " and the message
     * when it is not empty.
     */
    void warnFail(Expression eContext, String message) {
        // context
        StringBuffer strH = new StringBuffer();
        contextToStringBuffer(strH);
        toStringBuffer(strH);
        // message
        if (message.length() > 0) {
            strH.append(" - ").append(message);
        }
        new Warning("Failure", stm, begin, strH.toString());
    }

    /**
     * Failure printed as the node alone, without its context chain.
     */
    void warnFail(String message) {
        StringBuffer strH = new StringBuffer();
        toStringBuffer(strH);
        if (message.length() > 0) {
            strH.append(" - ").append(message);
        }
        new Warning("Failure", stm, begin, strH.toString());
    }

    /**
     * Failure of a relation whose listed arguments could not be handled. For example a left side
     * "r" with prefix " = " and arguments a and b gives "r = (a, b)  - Conflicting schema", where
     * the ") " before " - " leaves two spaces.
     */
    void warnFail(String prefix, PList eContext1, String message) {
        // context
        StringBuffer strH = new StringBuffer();
        contextToStringBuffer(strH);
        toStringBuffer(strH);
        strH.append(prefix); // prefix
        strH.append("("); // opening parenthesis
        // enumeration
        for (Expression eContext = ( Expression ) eContext1.getFirst(); eContext != null; eContext = ( Expression ) eContext1.getNext()) {
            eContext.toStringBuffer(strH, false);
            if (eContext1.hasNext()) {
                strH.append(", ");
            }
        }
        // closing parenthesis
        strH.append(") ");
        // message
        if (message.length() > 0) {
            strH.append(" - ").append(message);
        }
        new Warning("Failure", stm, begin, strH.toString());
    }

    /**
     * Checks that ass holds something. Otherwise it clears ass and, unless the statement
     * suppresses failure warnings, reports the node without its context.
     */
    boolean yields() throws IOException {
        if (ass != null && ass.has()) {
            return true;
        }
        ass = null;
        if ( ! stm.noWarnFailure ) {
            warnFail("");
        }
        return false;
    }

    /**
     * Same check as yields, but the failure message includes the context chain, which is why
     * evaluation steps inside chains use this one.
     */
    boolean yields1() throws IOException {
        if (ass != null && ass.has()) {
            return true;
        }
        ass = null;
        if ( ! stm.noWarnFailure ) {
            warnFail(eContext, "");
        }
        return false;
    }

}
