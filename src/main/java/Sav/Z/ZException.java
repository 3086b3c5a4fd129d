package Sav.Z;

/** A statement failed; its warnings are in the connection's list. */
public class ZException extends RuntimeException {
	public ZException() {
	}

	public ZException(String message) {
		super(message);
	}
}
