package Sav.Processor;

/**
 * A chain of signs. A chain used as a path or a name starts with a head whose sign the readers
 * skip: next is the first sign. A head made by Trace() has sign -1, which Concept.normal reads as
 * not yet normalized.
 */
public class Trace implements Cloneable {
  public int sign;
  public Trace next;

  public Trace() {
    sign = -1;
  }

  public Trace(int sign) {
    this.sign = sign;
  }

  /**
   * A head followed by value in chunks of shift bits (each masked by mask), most significant
   * first. Zero gives one chunk 0.
   */
  public Trace(long value, int mask, int shift) {
    this();
    do {
      Trace chunk = new Trace((int) (value & mask));
      chunk.next = next;
      next = chunk;
      value >>>= shift;
    } while (value != 0);
  }

  /** Copies the whole chain, this link included. */
  public Object clone() {
    Trace copy = new Trace(sign);
    Trace end = copy;
    for (Trace trace = next; trace != null; trace = trace.next) {
      end.next = new Trace(trace.sign);
      end = end.next;
    }
    return copy;
  }

  /** Compares the signs after both heads. */
  public boolean equals(Trace trace) {
    Trace bound1 = new Trace(), bound2 = new Trace();
    return equals(trace, bound1, bound2) && bound1.next == null && bound2.next == null;
  }

  /**
   * Walks both chains after their heads while their signs agree, and hangs what is left of this
   * chain on bound1.next and of the other on bound2.next. False when both go on after they part.
   */
  public boolean equals(Trace trace, Trace bound1, Trace bound2) {
    Trace trace1 = next, trace2 = trace.next;
    while (trace1 != null && trace2 != null && trace1.sign == trace2.sign) {
      trace1 = trace1.next;
      trace2 = trace2.next;
    }
    bound1.next = trace1;
    bound2.next = trace2;
    return trace1 == null || trace2 == null;
  }

  /**
   * Copies the chain after the head of trace behind this link and returns the last link copied,
   * or this link when there is nothing to copy.
   */
  public Trace insert(Trace trace) {
    Trace end = this, rest = next;
    for (trace = trace.next; trace != null; trace = trace.next) {
      end.next = new Trace(trace.sign);
      end = end.next;
    }
    end.next = rest;
    return end;
  }

  /** Reads the chunks after this link, up to the first sign above mask, as one number. */
  public int toInteger(int mask, int shift) {
    int value = 0;
    for (Trace trace = next; trace != null && trace.sign >= 0 && trace.sign <= mask; trace = trace.next)
      value = value << shift | trace.sign;
    return value;
  }

  /**
   * Adds one to the number held by the chunks after this link: the last chunk below mask grows by
   * one and those after it fall to 0; with none below mask a chunk 1 is put in front.
   */
  public void increase(int mask) {
    Trace carry = null;
    for (Trace trace = next; trace != null; trace = trace.next)
      if (trace.sign < mask) carry = trace;
    if (carry == null) {
      carry = new Trace(0);
      carry.next = next;
      next = carry;
    }
    carry.sign++;
    for (Trace trace = carry.next; trace != null; trace = trace.next)
      trace.sign = 0;
  }
}
