package app.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registry for managing broadcast receivers.
 * Provides a singleton interface for registering and unregistering broadcast receivers.
 */
public class ReceiverRegistry {

  public Application application;

  public static final Object LOCK = new Object();

  public static ReceiverRegistry instance;

  /**
   * Initializes the registry with the application context from AppHolder.
   */
  public ReceiverRegistry() {
    // The application is read once here. If AppHolder has none yet, this instance keeps null for
    // good.
    application = AppHolder.getInstance().application;
  }

  /**
   * Gets the singleton ReceiverRegistry instance.
   *
   * @return The singleton instance.
   */
  public static ReceiverRegistry getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new ReceiverRegistry();
      }
      return instance;
    }
  }

  /**
   * Registers a broadcast receiver.
   *
   * @param receiver The broadcast receiver to register.
   * @param filter The intent filter specifying which broadcasts to receive.
   */
  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // With a null application, registering and unregistering do nothing, and the caller is not
    // told.
    if (application != null) {
      LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
    }
  }

  /**
   * Unregisters a previously registered broadcast receiver.
   *
   * @param receiver The broadcast receiver to unregister.
   */
  public void unregisterReceiver(BroadcastReceiver receiver) {
    if (application != null) {
      LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
    }
  }
}
