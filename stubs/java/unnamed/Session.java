// Stand-in for ExoPlayer's session interface (not served).
package unnamed;

/** A session a SessionFactory opens. */
public interface Session {
}
