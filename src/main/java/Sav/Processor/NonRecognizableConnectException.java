package Sav.Processor;

public class NonRecognizableConnectException extends RuntimeException {
  public NonRecognizableConnectException() {
  }

  public NonRecognizableConnectException(String message) {
    super(message);
  }
}
