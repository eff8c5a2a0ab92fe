package transport.backend;

/**
 * Looks up backend instances by name.
 */
public interface BackendFactory {

  /**
   * Returns the backend for the given name.
   *
   * @param name The backend name.
   * @return A backend instance.
   */
  Backend create(String name);
}
