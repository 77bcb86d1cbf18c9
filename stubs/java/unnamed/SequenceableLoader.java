// Stand-in for ExoPlayer's sequenceable loader interface (not served).
package unnamed;

/** A loader that loads media in steps, each started by continueLoading. */
public interface SequenceableLoader {

    /** A position in microseconds (name as the callers write it). */
    long f();

    /** A position in microseconds (name as the callers write it). */
    long b();

    /** Asks to load on from positionUs; returns whether loading went on. */
    boolean continueLoading(long positionUs);

    /** Lets the loader drop buffered media it will not need after positionUs. */
    void reevaluateBuffer(long positionUs);

    /** Receives updates from a loader of type T. */
    interface Callback<T extends SequenceableLoader> {
    }
}
