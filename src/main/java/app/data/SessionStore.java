package app.data;

import account.AccountStore;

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
   * The same object as source, read under these names; getInstance copies source into them.
   */
  public Source account;

  public Source store;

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
      instance.account = instance.store = instance.source;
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
   * Gets the signed-in user's id, the same value as getSize.
   *
   * @return The user id.
   */
  public int getUserId() {
    return getSize();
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
