// Stand-in for ExoPlayer's session request (not served).
package unnamed;

/** What a SessionFactory is asked to open a session for. */
public interface SessionRequest {
}
