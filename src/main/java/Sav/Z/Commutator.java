package Sav.Z;

/**
 * A switch shared by a servlet and all its connections: once it is off, running statements stop.
 */
public class Commutator {
	volatile boolean off;

	public boolean isOff() {
		return off;
	}

	public void setOff(boolean off) {
		this.off = off;
	}
}
