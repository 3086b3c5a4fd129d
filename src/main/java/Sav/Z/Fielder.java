/*
 * Splits a line into trimmed fields at a delimiter, semicolon by default, ignoring delimiters
 * inside single or double quotes and inside spans that Statement.passCommentary and
 * passAngleBracket step over. hasNext moves pos past such spans at the start; next calls nextPos,
 * which sets end at the delimiter and pos just after it.
 */
package Sav.Z;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** <code>Fielder</code> is an <code>Iterator</code> over a string line and returns fields defined by delimiters (; by default). */
public class Fielder implements Iterator {
	String line;
	int length;
	int pos;
	int end;
	char delimiter;

	public Fielder(String line) {
		this(line, 0, ';');
	}

	public Fielder(String line, char delimiter) {
		this(line, 0, delimiter);
	}

	public Fielder(String line, int pos) {
		this(line, pos, ';');
	}

	public Fielder(String line, int pos, char delimiter) {
		this.line = line;
		this.pos = pos;
		this.delimiter = delimiter;
		length = line.length();
	}

	public boolean hasNext() {
		// Stops once neither helper moves pos.
		while (pos < length) { // skip commentary and angle-bracketed parts
			int i = Statement.passCommentary(line, pos);
			int j = Statement.passAngleBracket(line, i);
			if (j == pos) break;
			pos = j;
		}
		return pos < line.length();
	}

	/** <code>init</code> resets to the first field.*/
	public void init() {
		pos = 0;
	}

	public Object next() {
		int i = pos;
		nextPos();
		return line.substring(i, end).trim();
	}

	public String nextField() {
		return (String)next();
	}

	public int nextPos() {
		int i, j;
		int inSingleQuotes = 0, inDoubleQuotes = 0;
		// Calling next with nothing left throws NoSuchElementException.
		if (pos >= length) throw new NoSuchElementException();
		i = pos;
		while (i < length) {
			char ch = line.charAt(i);
			if (ch == delimiter) {
				if (inSingleQuotes == 0 && inDoubleQuotes == 0) {
					end = i;
					pos = ++i;
					return pos;
				}
			} else if (ch == '\'') inSingleQuotes ^= 1;
			else if (ch == '"') inDoubleQuotes ^= 1;
			else if (inSingleQuotes == 0 && inDoubleQuotes == 0) {
				// Outside quotes, a skipped span is jumped over whole, so delimiters inside it do
				// not split the field.
				j = Statement.passCommentary(line, i);
				int k = Statement.passAngleBracket(line, j);
				if (k != i) {
					i = k;
					continue;
				}
			}
			i++;
		}
		// The last field runs to the end of the line; for "a;b" next gives "a", then "b".
		end = i;
		pos = i;
		return pos;
	}

	public void remove() {
		// removal is not supported
	}
}
