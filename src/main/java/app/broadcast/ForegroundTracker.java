package app.broadcast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks foreground state of the application.
 * Implements ActivityLifecycleCallbacks to monitor activity state changes.
 * Delays the background notification by 500ms so that switching between activities is not
 * reported as going to the background.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  public final Handler handler;

  public final List<ForegroundListener> listeners;

  /**
   * Tracks whether the app is currently in background.
   */
  public boolean inBackground = true;

  public static final Object LOCK = new Object();

  public static ForegroundTracker instance;

  /**
   * Pending runnable for delayed background event.
   */
  public Runnable pendingBackgroundTask;

  /**
   * Interface for foreground state listeners.
   */
  public interface ForegroundListener {

    void onForeground();

    void onBackground();
  }

  /**
   * Registers activity lifecycle callbacks on the Application instance.
   *
   * @param application The Application instance.
   */
  public ForegroundTracker(Application application) {
    listeners = new ArrayList<>();
    // The no-argument Handler binds to the calling thread's Looper, so the tracker must be created
    // on a thread that has one; the delayed background task later runs on that thread.
    handler = new Handler();
    // Register for activity lifecycle events immediately on creation
    application.registerActivityLifecycleCallbacks(this);
  }

  /**
   * Gets the singleton ForegroundTracker instance.
   *
   * @param application The Application to register callbacks with.
   * @return The singleton instance.
   */
  public static ForegroundTracker getInstance(Application application) {
    synchronized (LOCK) {
      if (instance == null) {
        // Only the first caller's Application gets the callbacks registered; the argument is
        // ignored on every later call.
        instance = new ForegroundTracker(application);
      }
      return instance;
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  /**
   * Cancels any pending background event and notifies listeners of the foreground if the app was
   * in the background.
   */
  @Override
  public void onActivityResumed(Activity activity) {
    // Cancel pending background notification if activity resumed quickly
    if (pendingBackgroundTask != null) {
      // A resume within the 500 ms window cancels the pending event, so switching activities fires
      // neither onBackground nor another onForeground.
      handler.removeCallbacks(pendingBackgroundTask);
      pendingBackgroundTask = null;
    }

    // Listeners hear onForeground only on a background-to-foreground change; since inBackground
    // starts true, the first resume always reports foreground.
    if (inBackground) {
      inBackground = false;
      for (ForegroundListener listener : listeners) {
        // An exception from one listener is swallowed so the remaining listeners are still
        // notified.
        try {
          listener.onForeground();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Schedules a delayed background event after 500ms delay.
   * If activity resumes before the delay expires, the background event is cancelled.
   */
  @Override
  public void onActivityPaused(Activity activity) {
    // At most one background task is pending at a time, and none is scheduled while already in
    // background.
    if (!inBackground && pendingBackgroundTask == null) {
      pendingBackgroundTask =
          new Runnable() {

            @Override
            public void run() {
              // Runs 500 ms after a pause that no resume followed, on the handler's thread.
              inBackground = true;
              pendingBackgroundTask = null;
              for (ForegroundListener listener : listeners) {
                try {
                  listener.onBackground();
                } catch (Exception e) {
                }
              }
            }
          };
      handler.postDelayed(pendingBackgroundTask, 500);
    }
  }
}
