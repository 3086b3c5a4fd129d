package Sav.Processor;

/** A long that a callee can change for its caller. */
public class Long1 {
  public long value;

  public Long1(long value) {
    this.value = value;
  }
}
