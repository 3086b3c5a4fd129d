package Sav.Processor;

public class NonRecognizableNumberException extends RuntimeException {
  public NonRecognizableNumberException() {
  }

  public NonRecognizableNumberException(String message) {
    super(message);
  }
}
