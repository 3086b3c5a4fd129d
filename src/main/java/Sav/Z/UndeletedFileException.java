package Sav.Z;

/** The file of a base to be started anew could not be deleted. */
public class UndeletedFileException extends java.io.IOException {
	public UndeletedFileException() {
	}
}
