package Sav.Z;

/**
	<code>Copula</code> marks a position of a word or symbol between an expression and a link<br>
	in a statement.
*/
class Copula implements Interface {
	Statement stm;
	int position;
	int index;
	char mark;

	Copula(Statement stm) {
		this.stm = stm;
		equip();
	}

	Copula(Statement stm, int pos, int index, char mark) {
		this.stm = stm;
		position = pos;
		this.index = index;
		this.mark = mark;
	}

	/** <code>equip</code> determines the presence and the type of a copula
	and warns if it is missing or duplicated.*/
	void equip() {
		// Reads from stm.pos to stm.end and always leaves stm.pos after what was consumed.
		int p, n = stm.end;
		position = Statement.passCommentary(stm.text, stm.pos);
		// The end of the text acts as an implicit ';' without consuming anything.
		if (position >= n) {
			index = TERMINATION;
			mark = ';';
			stm.pos = n;
			return;
		}
		char ch = stm.text.charAt(position);
		if (ch == ';') {
			index = TERMINATION;
			mark = ch;
			stm.pos = position + 1;
			return;
		}
		if (ch == '<' || ch == '>') { // angle bracket ends the copula
			index = TERMINATION;
			mark = ';';
			// The bracket is not consumed, so it is read next.
			stm.pos = position;
			return;
		}
		// letters are treated like unknown keys
		int idx = ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <='Z') ? -1 : KEYS.indexOf(ch));
		if (idx <= WORD) { // if letter, parameter or word/number/string key
			if (stm.express.end - stm.express.begin == 1 && stm.express.copula.mark == ch) {
				new Warning("Error", stm, position, "Duplicate "+ch+" symbol");
				stm.pos = position + 1;
				// The duplicate symbol is consumed and parsing retries.
				equip();
				return;
			}
			if (stm.express.index <= ELLIPSIS || stm.express.index > WORD || (stm.express.index == NUMBER || stm.express.index == STRING && stm.express.copula.mark == '"') && idx != ELLIPSIS) {
				new Warning("Error", stm, position, "Missing copula");
				index = COLON;
				mark = ':';
				stm.pos = position;
				return;
			}
			// A '$' followed directly by a quote, or by a character that is neither a key nor a
			// digit, needs an explicit copula.
			if (idx == SPECIFICATION && position + 1 < n && stm.text.charAt(position + 1) != ' ') {
				char x = stm.text.charAt(position + 1);
				if (KEYS.indexOf(x) < 0 && (x < '0' || x > '9') || x == '"' || x == '\'') {
					new Warning("Error", stm, position, "Missing copula");
					index = COLON;
					mark = ':';
					stm.pos = position;
					return;
				}
			}
			// An implicit space copula; position is not consumed, so the character starts the next
			// expression.
			index = SPACE;
			mark = ' ';
			stm.pos = position;
			return;
		}
		index = idx;
		mark = ch;
		stm.pos = position + 1;
		switch (index) { // hence determine the copula or warn
			case BRACE:
			case BRACKET:
				if (stm.express.index != NONE) {
					new Warning("Error", stm, position, "Missing copula");
					index = COLON;
					mark = ':';
					// Backing up makes the bracket be read again after the inserted colon.
					stm.pos--;
				}
				return;
			case PARENTHESIS:
				// '(' stays a copula only after a ')' copula or a specification; otherwise an
				// implicit ')' is inserted and the '(' is read again.
				if (stm.copula != null && stm.copula.index == PARENTHESIS_TERM || stm.express.index == SPECIFICATION) return;
				index = PARENTHESIS_TERM;
				mark = ')';
				stm.pos--;
				return;
			case BRACE_TERM:
			case BRACKET_TERM:
			case PARENTHESIS_TERM:
				index = TERMINATION;
				return;
			case DASH:
			case COLON:
				return;
			case EQUALITY:
			case INEQUALITY:
				char ch1 = ' ';
				for (p = stm.pos; p < n; p++) {
					ch1 = stm.text.charAt(p);
					if (ch1 != ' ') break;
				}
				// '=' or '~' followed, after spaces, by ':', '(' or '=' becomes an assignment. A
				// ':' or '(' is not consumed, as it opens the right side; a second '=' is.
				if (ch1 == ':' || ch1 == '(' || ch1 == '=') index = ASSIGNEMENT;
				if (ch1 == '=') p++;
				stm.pos = p;
				return;
			default: return;
		}
	}
}
