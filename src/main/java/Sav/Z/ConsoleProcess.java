package Sav.Z;

/** <code>ConsoleProcess</code> outputs each status it is given to the console.*/
public class ConsoleProcess extends Status {
	String line;

	public void clear() {
		line = null;
	}

	public String get() {
		return line;
	}

	public void set(String str) {
		line = str;
		System.out.println(str);
	}
}
