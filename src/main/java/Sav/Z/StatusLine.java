package Sav.Z;

/**
 * A status line with a counter of processed components
 * and an interval between two status events.
 */
public abstract class StatusLine extends Status {
    /**
     * Number of components processed.
     * @return The number of components processed.
     */
    public abstract int getCount();

    /**
     * Number of components processed between two status events.
     */
    public abstract int getInterval();

    /**
     * Sets the number of components processed.
     * @param count Current value of the number of components processed
     */
    public abstract void setCount(int count);

    /**
     * Sets the number of components processed between two status events.
     * @param interval Number of components processed between two events.
     */
    public abstract void setInterval(int interval);
} // StatusLine
