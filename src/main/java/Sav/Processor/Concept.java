/*
 * Builds concept names into chains of traces and reads them back. A name becomes a display string
 * plus a chain: equip turns each token from NameTokenizer into a notation trace followed by 5-bit
 * character chunks. normal tidies the chain and stores its class level in the head sign. toString
 * decodes a chain back into text and caches it in string. Two concepts can be joined with a space
 * (56) or a class connector (57), and analyse splits a classed name at its connectors into the
 * parts the getClass methods return, filling those fields lazily.
 */
package Sav.Processor;

/**
 * A concept name stored as a chain of traces: notation traces followed by
 * 5-bit character chunks, with connector traces between the parts.
 **/

public class Concept implements Cloneable {
  /**
   * Display form of the name; once it is set, toString returns it instead of decoding the chain.
   */
  String string;

  /** Notation code of the name: number, string or specific; 0 otherwise.
    **/
  int type;
  /**
   * Numeric value for accepted '#' names and int-built concepts; -1 means the name is not a
   * number.
   */
  int number = -1;
  /**
   * Head of the trace chain; the name's traces hang from its next, and once normal has run its
   * sign holds the class level.
   */
  Trace identifier;

  /**
   * The four class parts are filled lazily by analyse, or partly by the combining constructor for
   * a ':' join; the getClass methods analyse only while their field is null.
   */
  Trace classDefn;
  Trace classMean;
  Trace className;
  Trace classValue;

  /** The level of class structure. `abc: def: xyz` has class level 2. **/
  int classLevel;

  public Concept() {
    identifier = new Trace(0);
  }

  /**
   * Negative values throw. The value is kept both in number and as one NUMBER trace encoded with
   * PN.INDEX and PN.GRADE, so toNumber needs no parsing.
   */
  public Concept(int value) {
    if (value > Integer.MAX_VALUE || value < 0)
    throw new NonRecognizableNumberException
    ("\nNeed: #0 <= number <= " + Integer.MAX_VALUE);
    number = value;
    identifier = new Trace(0);
    identifier.next = new Trace(value, PN.INDEX, PN.GRADE);
    identifier.next.sign = PN.NUMBER;
  }

  /**
   * Joins two concepts: 56 gives a plain space, 57 a class connector ': ', and any other notation
   * throws. The display string is joined only when both sides have one; otherwise toString decodes
   * the joined chain later.
   */
  public Concept(Concept a, int notation, Concept b) {
    String token;
    switch (notation) {
    case 56: token = " "; break;
    case 57: token = ": "; break;
    default: throw new NonRecognizableConnectException();
    }
    if (a.string != null && b.string != null)
    string = a.string + token + b.string;
    // Head sign and level start as the sum of both sides' levels, and a 57 join adds one more:
    // joining abc and def with ':' gives level 1, and joining that with xyz gives level 2.
    identifier = new Trace(a.identifier.sign + b.identifier.sign);
    classLevel = a.classLevel + b.classLevel;

    // The chain becomes a's traces, then the connector trace, then b's traces, linked through
    // Trace.insert.
    Trace seeTrace = identifier.insert(a.identifier);
    seeTrace.next = new Trace(notation);
    seeTrace.next.insert(b.identifier);
    // A space join stops here, adding no class level and leaving the class fields for analyse.
    if (notation != 57)
    return;

    identifier.sign++;
    classLevel++;

    if (identifier.sign == 0) {
      className = identifier;
      classValue = b.identifier;
    }
    // When b has level 0 it is the meaning after the last connector and a is the definition before
    // it, so these two fields are set without analysing.
    if (b.identifier.sign == 0) {
      classMean = b.identifier;
      classDefn = a.identifier;
    }
  }

  /**
   * Wraps the given chain as it is; its level comes from countClassLevel, which may normalise the
   * chain in place.
   */
  Concept(Trace trace) {
    identifier = trace;
    classLevel = countClassLevel(identifier);
  }

  public Concept(String word) {
    /** A null or empty name gives an empty concept. **/
    if (word == null || word.equals("")) {
      identifier = new Trace(0);
      return;
    }
    string = word;
    char firstc = word.charAt(0);
    int size = word.length();
    // A '#' name becomes a NUMBER only when stringToNumber accepts it; otherwise number stays -1,
    // type stays 0 and the tokenizer handles the text.
    if (firstc == '#') {
      number = stringToNumber(word);
      if (number >= 0)
      type = PN.NUMBER;
    }
    else
    if (firstc == '"') {
      // A quoted name without its closing quote gets one added to the display string only; with
      // one, the closing quote is stripped from the text equip encodes, and toString writes it
      // back.
      if (size > 1) {
        if (word.charAt(size-1) != '"') {
          string += '"';
        }
        else
        word = word.substring(0, size-1);
      }
      type = PN.STRING;
    }
    else
    if (firstc == '\'') {
      // A single-quoted name is treated the same way but keeps type 0, so the tokenizer chooses
      // its notation.
      if (size > 1) {
        if (word.charAt(size-1) != '\'') {
          string += '\'';
        }
        else
        word = word.substring(0, size-1);
      }
    }
    else
    if (firstc == '$' && size > 1) {
      // '$' followed only by ASCII letters, such as $Abc, makes the name SPECIFIC; $a1 stays type
      // 0.
      int i = 1;
      for (; i < size; i++) {
        char c = word.charAt(i);
        if (c < 'A' || c > 'Z' && c < 'a' || c > 'z')
        break;
      }
      if (i == size)
      type = PN.SPECIFIC;
    }
    equip(word);
    classLevel = countClassLevel(identifier);
  }

  /**
   * Splits a classed name at its ':' connectors. The walk counts 57 traces: at the first one,
   * className copies the prefix and classValue starts at the connector. At the last one (level
   * equals classLevel), the prefix becomes classDefn with one level less and the traces after it
   * become classMean. For abc: def: xyz this gives name abc, a value from the first ': ',
   * definition abc: def and mean xyz.
   */
  void analyse() {
    if (classLevel == 0) {
      classMean = identifier;
      className = identifier;
      return;
    }
    int level = 0;
    Trace seeTrace = identifier;
    while (seeTrace.next != null) {
      if (seeTrace.next.sign == 57) {
        level++;
        if (level == 1) {
          Trace connector = seeTrace.next;
          // Cutting next makes insert see only the traces before the connector; the link is
          // restored right after, as it is at the second cut.
          seeTrace.next = null;
          className = new Trace(0);
          className.insert(identifier);
          classValue = new Trace();
          classValue.insert(connector);
          seeTrace.next = connector;
        }
        if (level == classLevel) break;
      }
      seeTrace = seeTrace.next;
    }
    Trace cut = seeTrace.next;
    seeTrace.next = null;
    classDefn = new Trace(identifier.sign - 1);
    classDefn.insert(identifier);
    seeTrace.next = cut;

    // classMean shares the tail traces after the last connector rather than copying them.
    classMean = new Trace(0);
    classMean.next = cut.next;
  }

  /**
   * Only a head with a negative sign is normalised; a head already at 0 or more returns its sign
   * unchanged.
   */
  static int countClassLevel(Trace trace) {
    normal(trace);
    return trace.sign;
  }

  /**
   * Compares the trace chains through Trace.equals; the cached display string plays no part. It
   * takes a Concept, so it overloads Object.equals rather than overriding it.
   */
  public boolean equals(Concept object) {
    return identifier.equals(object.identifier);
  }

  /** Builds the trace chain: each token gets a notation trace followed by
    * its characters split into 5-bit chunks.
    **/
  void equip(String word) {
    identifier = new Trace(0);
    // A number needs one NUMBER trace and no tokenizing; every other name goes token by token
    // through NameTokenizer.
    if (number >= 0) {
      identifier.next = new Trace(number, PN.INDEX, PN.GRADE);
      identifier.next.sign = PN.NUMBER;
      return;
    }
    Trace seeTrace = identifier;
    for (NameTokenizer np = new NameTokenizer(word, type);
         np.hasMoreElements(); ) {
      int means = np.nextType();
      seeTrace.next = new Trace(means);
      seeTrace = seeTrace.next;
      int ch1 = np.tokenBegin;
      // Arbitrary notations cut each char into four, three, two or one 5-bit chunks, high first,
      // by falling through the inner switch: char 937 under ARBITRARY2 gives 937 >> 5 & 31 = 29,
      // then 937 & 31 = 9.
      switch (means) {
      case PN.ARBITRARY4:
      case PN.ARBITRARY3:
      case PN.ARBITRARY2:
      case PN.ARBITRARY1:
      char code;
      while (ch1 < np.tokenEnd) {
        code = word.charAt(ch1++);
        switch (means) {
        case PN.ARBITRARY4: seeTrace.next = new Trace((code >> 15) & 31);
                 seeTrace = seeTrace.next;
        case PN.ARBITRARY3: seeTrace.next = new Trace((code >> 10) & 31);
                 seeTrace = seeTrace.next;
        case PN.ARBITRARY2: seeTrace.next = new Trace((code >> 5) & 31);
                 seeTrace = seeTrace.next;
        case PN.ARBITRARY1: break;
        default: continue;
        }
        seeTrace.next = new Trace(code & 31);
        seeTrace = seeTrace.next;
      }
      break;
      case PN.RUSSIAN_C:
      case PN.RUSSIAN_N:
      // Cyrillic letters are stored as offsets from 1072 for RUSSIAN_N or 1040 for RUSSIAN_C, so
      // 1075 becomes 3; toString adds the same base back.
      int base = (means == PN.RUSSIAN_N)? 1072: 1040;
      while (ch1 < np.tokenEnd) {
        code = word.charAt(ch1++);
        seeTrace.next = new Trace(code - base);
        seeTrace = seeTrace.next;
      }
      break;
      case PN.ARITHMETICAL:
      case PN.CAPITAL:
      case PN.NATURAL:
      // These notations keep only the low five bits, so 'b' (98) becomes chunk 2; toString
      // restores the high bits from the notation, for NATURAL 0x60 | 2 = 98.
      while (ch1 < np.tokenEnd) {
        code = word.charAt(ch1++);
        seeTrace.next = new Trace(code & 31);
        seeTrace = seeTrace.next;
      }
      break;
      default: break;
      }
    }
  }

  /**
   * Each class getter analyses once on demand and wraps its part in a new Concept whose level is
   * recounted from that part.
   */
  public Concept getClassDefn() {
    if (classLevel == 0) return null;
    if (classDefn == null) analyse();
    return new Concept(classDefn);
  }

  /**
   * At level 0 the mean and the name are this concept itself, while the definition and the value
   * are null.
   */
  public Concept getClassMean() {
    if (classLevel == 0) return this;
    if (classMean == null) analyse();
    return new Concept(classMean);
  }

  public Concept getClassName() {
    if (classLevel == 0) return this;
    if (className == null) analyse();
    return new Concept(className);
  }

  public Concept getClassValue() {
    if (classLevel == 0) return null;
    if (classValue == null) analyse();
    return new Concept(classValue);
  }

  /**
   * An empty name gives 0, and a leading connector, number, string or specific notation gives its
   * marker character without any decoding.
   */
  public char getFirstChar() {
    Trace seeTrace = identifier.next;
    if (seeTrace == null) return 0;
    int code = seeTrace.sign;
    if (code == 57) return ':';
    if (code == PN.NUMBER) return '#';
    if (code == PN.STRING) return '"';
    if (code == PN.SPECIFIC) return '$';
    // For other notations, a small chain of the notation and the first character's chunks is
    // built; it is decoded only when no display string is cached.
    Trace trace = new Trace(0);
    Trace seeInner = trace;
    seeInner.next = new Trace(code);
    seeInner = seeInner.next;
    seeTrace = seeTrace.next;
    seeInner.next = new Trace(seeTrace.sign);
    // Notations 34, 35 and 36 add the three, two or one chunks left of the first character by
    // falling through; 37 has its one chunk already.
    switch (code) {
    case PN.ARBITRARY4: seeTrace = seeTrace.next;
             seeInner = seeInner.next;
             seeInner.next = new Trace(seeTrace.sign);
    case PN.ARBITRARY3: seeTrace = seeTrace.next;
             seeInner = seeInner.next;
             seeInner.next = new Trace(seeTrace.sign);
    case PN.ARBITRARY2: seeTrace = seeTrace.next;
             seeInner = seeInner.next;
             seeInner.next = new Trace(seeTrace.sign);
    case PN.ARBITRARY1: case PN.RUSSIAN_C: case PN.RUSSIAN_N: break;
    }
    // Decoded in a concept of its own, so that the display string is not cached from one character.
    if (string == null) return new Concept(trace).toString().charAt(0);
    return string.charAt(0);
  }

  public int getNotation() {
    return getNotation(0);
  }

  /**
   * Returns the notation in effect at trace position dim, counting every trace after the head from
   * 0. For ab stored as NATURAL, 1, 2, positions 0 to 2 all give NATURAL. It gives -1 past the end
   * or before any trace above 31 (connectors included) has been seen.
   */
  public int getNotation(int dim) {
    int notation = -1;
    int index = 0;
    Trace seeTrace = identifier.next;
    while (seeTrace != null) {
      if (seeTrace.sign > 31) notation = seeTrace.sign;
      if (index++ == dim) return notation;
      seeTrace = seeTrace.next;
    }
    return -1;
  }

  public boolean isNone() {
    return identifier.next == null;
  }

  public boolean isNumber() {
    return identifier.next != null
           && identifier.next.sign == PN.NUMBER;
  }

  /**
   * True exactly when stringToNumber returns 0 or more: '#', then digits only, no more than
   * PN.MAX_NUMBER_LENGTH of them, and a value up to Integer.MAX_VALUE, so #2147483648 is false.
   */
  public static boolean isNumber(String form) {
    int size = form.length();
    if (size == 0) return false;
    char firstc = form.charAt(0);
    if (firstc != '#' || size <= 1)
    return false;
    for (int ch = 1; ch < size; ch++) {
      char c = form.charAt(ch);
      if (c < '0' || c > '9')
      return false;
    }
    if (size > PN.MAX_NUMBER_LENGTH + 1)
    return false;
    long number = Long.parseLong(form.substring(1));
    return (number <= Integer.MAX_VALUE);
  }

  public boolean isQuote() {
    Trace seeTrace = identifier.next;
    if (seeTrace == null) return false;
    else
    if (seeTrace.sign == PN.ARITHMETICAL) {
      seeTrace = seeTrace.next;
      // Under 48 the quote (39) is kept as its low five bits, as equip stores it.
      if (seeTrace != null && seeTrace.sign == ('\'' & 31))
      return true;
    }
    return false;
  }

  public boolean isSpecific() {
    return identifier.next != null
           && identifier.next.sign == PN.SPECIFIC;
  }

  /**
   * The same test the string constructor uses for SPECIFIC: '$' followed by at least one
   * character, all of them ASCII letters.
   */
  public static boolean isSpecific(String form) {
    int size = form.length();
    if (size == 0) return false;
    char firstc = form.charAt(0);
    if (firstc != '$' || size == 1)
    return false;
    for (int ch = 1; ch < size; ch++) {
      char c = form.charAt(ch);
      if (c < 'A' || c > 'Z' && c < 'a' || c > 'z')
      return false;
    }
    return true;
  }

  public boolean isString() {
    return identifier.next != null
           && identifier.next.sign == PN.STRING;
  }

  /** Drops repeated notation traces, inserts a notation trace before bare
    * characters that follow a connector, and stores the class level in the
    * sign of the head trace.
    **/

  static void normal(Trace trace) {
    if (trace.sign >= 0)
    return;
    int level = 0;
    int type = -1;
    Trace aft;
    Trace preTrace = trace;
    Trace postsTrace = preTrace.next;
    while (postsTrace != null) {
      // A notation equal to the one in effect is unlinked, so NATURAL, 1, NATURAL, 2 becomes
      // NATURAL, 1, 2.
      if (postsTrace.sign == type)
      preTrace.next = postsTrace.next;
      else {
        preTrace = postsTrace;
        if (postsTrace.sign > 31) {
          if (postsTrace.sign < 56)
          type = postsTrace.sign;
          else {
            // Connectors reset the notation in effect: bare chunks after one get a NATURAL trace
            // inserted before them, while a following notation is kept because type becomes -1.
            // Only 57 adds to the level.
            if (postsTrace.sign == 57) {
              level++;
            }
            if (postsTrace.next == null) break;
            if (postsTrace.next.sign <= 31) {
              type = PN.NATURAL;
              aft = postsTrace.next;
              preTrace.next = new Trace(type);
              preTrace = preTrace.next;
              preTrace.next = aft;
            }
            else
            type = -1;
          }
        }
      }
      postsTrace = preTrace.next;
    }
    trace.sign = level;
  }

  /**
   * #42 gives 42; an empty string, a lone '#', any non-digit, too many digits or a value over
   * Integer.MAX_VALUE give -1.
   */
  public static int stringToNumber(String form) {
    int size = form.length();
    if (size == 0) return -1;
    char firstc = form.charAt(0);
    if (firstc != '#' || size <= 1)
    return -1;
    for (int ch = 1; ch < size; ch++) {
      char c = form.charAt(ch);
      if (c < '0' || c > '9')
      return -1;
    }
    if (size > PN.MAX_NUMBER_LENGTH + 1)
    return -1;
    long number = Long.parseLong(form.substring(1));
    if (number <= Integer.MAX_VALUE)
    return (int) number;
    else
    return -1;
  }

  /**
   * Uses the cached number when set; otherwise it decodes a leading NUMBER trace with the same
   * PN.INDEX and PN.GRADE used to build it, and any other name gives -1.
   */
  public int toNumber() {
    if (number >= 0) return number;
    Trace seeTrace = identifier.next;
    if (seeTrace != null && seeTrace.sign == PN.NUMBER)
    return seeTrace.toInteger(PN.INDEX,PN.GRADE);
    else
    return -1;
  }

  public String toString() {
    return toString(identifier);
  }

  /**
   * Decodes in two passes: the first sizes a char buffer as an upper bound, and the second writes
   * the characters. The result is cached in string, so later calls return it whatever trace they
   * pass.
   */
  String toString(Trace trace) {
    if (string != null) return string;
    // An empty chain decodes to, and caches, the empty string.
    if (trace.next == null) return string = "";
    int size = 0;
    int ch;
    for (Trace seeTrace = trace.next; seeTrace != null;
         seeTrace = seeTrace.next) {
      // A number reserves room for '#' plus the longest allowed digit string and skips its chunk
      // traces. Notations 51 and 48 reserve one more slot for a closing quote, and the connector
      // 57 one for the space after its ':'.
      if (seeTrace.sign == PN.NUMBER) {
        while (seeTrace.next != null && seeTrace.next.sign <= 31)
        seeTrace = seeTrace.next;
        size += PN.MAX_NUMBER_LENGTH+1;
      }
      else {
        size++;
        if (seeTrace.sign == PN.STRING ||
            seeTrace.sign == PN.ARITHMETICAL ||
            seeTrace.sign == 57)
        size++;
      }
    }
    char stream[] = new char[size];
    Trace seeTrace;
    int offset = 0;
    // Decoding starts as NATURAL and each connector resets it, so bare chunks read as lower-case
    // letters.
    int code = PN.NATURAL;
    boolean inString = false;
    boolean inQuote = false;
    int leng;
    for (seeTrace = trace.next; seeTrace != null;
         seeTrace = seeTrace.next) {
      if (seeTrace.sign > 31) {
        // A connector first closes a string or single-quote run that is still open, then writes
        // ':' for 57, and a space for both 56 and 57.
        if (seeTrace.sign >= 56) {
          if (inString) {
            stream[offset++] = '"';
            inString = false;
          }
          else
          if (inQuote) {
            stream[offset++] = '\'';
            inQuote = false;
          }
          if (seeTrace.sign == 57)
          stream[offset++] = ':';
          stream[offset++] = ' ';
          code = PN.NATURAL;
        }
        else {
          if (seeTrace.sign == PN.STRING) {
            stream[offset++] = '"';
            inString = true;
          }
          else
          if (seeTrace.sign == PN.NUMBER) {
            stream[offset++] = '#';
          }
          else
          if (seeTrace.sign == PN.SPECIFIC) {
            stream[offset++] = '$';
          }
          code = seeTrace.sign;
        }
      }
      else
      switch (code) {
      // Arbitrary chunks are recombined high first by falling through, each case stepping to the
      // next trace: 29 then 9 under ARBITRARY2 gives 29 << 5 | 9 = 937.
      case PN.ARBITRARY4: stream[offset] |= seeTrace.sign << 15;
               seeTrace = seeTrace.next;
      case PN.ARBITRARY3: stream[offset] |= seeTrace.sign << 10;
               seeTrace = seeTrace.next;
      case PN.ARBITRARY2: stream[offset] |= seeTrace.sign << 5;
               seeTrace = seeTrace.next;
      case PN.ARBITRARY1: stream[offset] |= seeTrace.sign;
               offset++;
               break;
      case PN.RUSSIAN_C: stream[offset++] = (char) (1040 + seeTrace.sign);
               break;
      case PN.RUSSIAN_N: stream[offset++] = (char) (1072 + seeTrace.sign);
               break;
      // ARITHMETICAL restores the range 0x20 to 0x3F, so chunk 7 becomes the quote 39; a quote
      // outside a string opens a run that is closed at the next connector or at the end.
      case PN.ARITHMETICAL:
                stream[offset] = (char) (0x20 | seeTrace.sign);
               ch = offset;
               offset++;
               if (stream[ch] == '\'' && !inString)
               inQuote = true;
               break;
      case PN.CAPITAL:
           stream[offset++] = (char) (0x40 | seeTrace.sign);
           break;
      case PN.NATURAL:
           stream[offset++] = (char) (0x60 | seeTrace.sign);
           break;
      case PN.NUMBER:
              // Number chunks are joined five bits at a time, high first: chunks 1 and 10 give 1
              // << 5 | 10 = 42, written out as decimal digits.
              int number = seeTrace.sign;
              while (seeTrace.next != null && seeTrace.next.sign <= 31) {
                seeTrace = seeTrace.next;
                number = number << 5 | seeTrace.sign;
              }
              String numberString = Integer.toString(number);
              leng = numberString.length();
              numberString.getChars(0, leng, stream, offset);
              offset += leng;
              break;
      default: break;
      }
    }
    // A string or quote run still open at the end gets its closing mark, using the slot the first
    // pass reserved.
    if (inString) {
      stream[offset++] = '"';
    }
    else
    if (inQuote)
    stream[offset++] = '\'';
    string = String.valueOf(stream, 0, offset);
    return string;
  }
}
