package Sav.Z;

/** A status field that a connection reports to (process, result, data base, line). */
public abstract class Status {
    /**
     * Sets the status.
     * @param str the status text.
     */
    public abstract void set(String str);

    /**
     * The status text.
     * @return the text last set, or null when cleared.
     */
    public abstract String get();

    /** Sets the status to empty. */
    public abstract void clear();
} // Status
