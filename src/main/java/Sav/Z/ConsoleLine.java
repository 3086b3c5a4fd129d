/*
 * Keeps the latest status line and prints it to standard output only on every interval-th call to
 * set, then restarts the count.
 */
package Sav.Z;

/** <code>ConsoleLine</code> outputs status lines to the console at certain intervals.*/
public class ConsoleLine extends StatusLine {
	String line;
	int count;
	int interval = Table.LINE_NUM;

	public void clear() {
		count =0;
		line = null;
	}

	public String get() {
		return line;
	}

	public int getCount() {
		return count;
	}

	public int getInterval() {
		return interval;
	}

	public void set(String str) {
		line = str;
		// With interval 3, the first two calls only store the line; the third prints it and resets
		// count to 0.
		if (++count >= interval) {
			System.out.println(str);
			count = 0;
		}
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setInterval(int i) {
		interval = i;
	}
}
