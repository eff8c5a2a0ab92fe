package app.data;

import integration.AccountStore;

/**
 * Manages current session information (e.g., user account details).
 * Provides access to session data from a configurable source.
 */
public class SessionStore {

  /**
   * Must be set before getSize or getTitle is called.
   */
  public Source source;

  /**
   * Interface defining the source of session data.
   * Abstracts the underlying session.
   */
  public interface Source {}

  public static final Object LOCK = new Object();

  public static SessionStore instance;

  /**
   * Gets the singleton SessionStore instance.
   *
   * @return The singleton instance.
   */
  public static SessionStore getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new SessionStore();
      }
      return instance;
    }
  }

  /**
   * Gets the session number, used to group cached images.
   *
   * @return The session number.
   */
  public int getSize() {
    // Both getters cast source to AccountStore. Any other Source type throws ClassCastException,
    // and a null source throws NullPointerException.
    return ((AccountStore) source).getSize();
  }

  /**
   * Gets the current session title.
   *
   * @return The session title.
   */
  public String getTitle() {
    return ((AccountStore) source).title;
  }
}
