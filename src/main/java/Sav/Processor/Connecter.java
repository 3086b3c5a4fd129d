package Sav.Processor;

/** A connection sign standing between the concepts of a con path (see Association.defCon). */
public class Connecter {
  public int sign;

  public Connecter(int sign) {
    this.sign = sign;
  }
}
