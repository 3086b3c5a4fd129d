package Sav.Processor;

/** The file was written by an older version of the processor. */
public class OldVersionException extends java.io.IOException {
  public OldVersionException(String version) {
    super(version);
  }
}
