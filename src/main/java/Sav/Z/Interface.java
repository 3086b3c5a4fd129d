package Sav.Z;

/**
	<code>Interface</code> supplies the basic keys and classifiers for interacting with <code>Statement</code> object.
*/
public interface Interface {
	/**
	 * Each character's position equals its constant: '{' is 6 (BRACE) and ':' is 13 (COLON).
	 * Copula relies on this, so keep them in step.
	 */
	String KEYS = "$*#\"' {[(}])^:=~/\\,";
	int NONE = -10;
	// Statement - data type/processor
	int PROCEDURE = -4;
	int VARIABLE = -3;
	int FILE = -2;
	int BASE = -1;
	// Expression - argument type
	int SPECIFICATION = 0;
	int ELLIPSIS = 1;
	int NUMBER = 2;
	int STRING = 3;
	int WORD = 4;
	int SPACE = 5;
	int BRACE = 6;
	int BRACKET = 7;
	int PARENTHESIS = 8;
	// predicate between expression and link
	int BRACE_TERM = 9;
	int BRACKET_TERM = 10;
	int PARENTHESIS_TERM = 11;
	int DASH = 12;
	int COLON = 13;
	int EQUALITY = 14;
	int INEQUALITY = 15;
	int SLASH = 16;
	int BACK_SLASH = 17;
	int COMMA = 18;
	int ASSIGNEMENT = 19;
	// end statement
	int TERMINATION = 20;
	// Global point: 11100000, Extended point: 00011111
	int P1 = 224;
	int DESCRIPTIVE = 128;
	int CONTEXTUAL = 64;
	// Extended point
	int P2 = 31;
	int ENUMERABLE = 16;
	int DELIVERED = 8;
	int ASSIGNED = 4;
	int EQUATED = 2;
	int CONJUNCTIVE = 1;
}
