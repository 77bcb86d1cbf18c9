package unnamed;

import androidx.annotation.Nullable;

/**
 * A null from create means no session, so callers must check before use.
 */
public interface SessionFactory {

  /** Returns a session for the given request, or null. */
  @Nullable
  Session create(SessionRequest request);
}
