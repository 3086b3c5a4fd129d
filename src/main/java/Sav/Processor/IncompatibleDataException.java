package Sav.Processor;

/** The file is not a base of the processor. */
public class IncompatibleDataException extends java.io.IOException {
  public IncompatibleDataException() {
  }
}
