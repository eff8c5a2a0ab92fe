package app.broadcast;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application instance and a few app-wide values.
 */
public class AppHolder {

  public boolean debug;

  public Application application;

  /**
   * The same object as application, read under these names; getInstance copies application into
   * them.
   */
  public Context context;

  public Application avatarTransformation;

  public static final Object LOCK = new Object();

  public String name;

  public String version;

  public static AppHolder instance;

  /**
   * Gets the singleton instance of the AppHolder.
   *
   * @return The singleton AppHolder instance.
   */
  public static AppHolder getInstance() {
    // Creation happens under LOCK, so concurrent first calls all receive the same instance.
    synchronized (LOCK) {
      if (instance == null) {
        instance = new AppHolder();
      }
      instance.context = instance.avatarTransformation = instance.application;
      return instance;
    }
  }
}
