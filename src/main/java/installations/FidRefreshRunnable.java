/*
 * Brings the persisted installation entry up to date. It reads the entry under the in-process and
 * file locks, registers it or fetches a new auth token, and writes the result back under the same
 * locks. It then notifies id listeners, caches a registered id and reports either an exception or
 * the reached state to FirebaseInstallations. A still-valid token without forceRefresh ends the
 * run right after the read.
 */
package installations;

import a9.FirebaseApp;

import com.facebook.internal.w_2;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.io.IOException;

import listeners.FidListener;
import persistence.PersistedInstallationEntry;

public final class FidRefreshRunnable implements Runnable {
  /**
   * When true, a registered entry gets a new token even if isTokenExpired says it is still valid.
   */
  public final boolean forceRefresh;
  public final FirebaseInstallations installations;

  public FidRefreshRunnable(FirebaseInstallations firebaseInstallations, boolean forceRefresh) {
    this.installations = firebaseInstallations;
    this.forceRefresh = forceRefresh;
  }

  @Override
  public void run() {
    FirebaseInstallations firebaseInstallations = installations;
    // A static lock, so every FirebaseInstallations instance in the process serializes reads and
    // writes of the entry through it.
    Object lock = FirebaseInstallations.lockGenerateFid;
    PersistedInstallationEntry entry;
    // Read the stored entry while holding both the in-process and the cross-process lock.
    synchronized (lock) {
      FirebaseApp firebaseApp = firebaseInstallations.firebaseApp;
      firebaseApp.checkNotDeleted();
      w_2 fileLock = w_2.b(firebaseApp.applicationContext, "generatefid.lock");
      try {
        entry = firebaseInstallations.persistedInstallation.readPersistedInstallationEntryValue();
      } finally {
        if (fileLock != null) {
          fileLock.c();
        }
      }
    }
    PersistedInstallationEntry updatedEntry;
    // The server calls run with no lock held, so other threads can read the stored entry while a
    // request is in progress.
    try {
      // Errored entries and entries with status 3 are registered anew; others only get a new token when needed.
      if (!entry.isErrored() && entry.getRegistrationStatus() != 3) {
        if (!forceRefresh && !firebaseInstallations.utils.isTokenExpired(entry)) {
          return;
        }
        updatedEntry = firebaseInstallations.fetchAuthTokenFromServer(entry);
      } else {
        updatedEntry = firebaseInstallations.registerFidWithServer(entry);
      }
    } catch (FirebaseInstallationsException e) {
      // On failure nothing is persisted and listeners are not told; the exception goes only to
      // triggerOnException.
      firebaseInstallations.triggerOnException(e);
      return;
    }
    synchronized (lock) {
      FirebaseApp firebaseApp = firebaseInstallations.firebaseApp;
      firebaseApp.checkNotDeleted();
      w_2 fileLock = w_2.b(firebaseApp.applicationContext, "generatefid.lock");
      try {
        firebaseInstallations.persistedInstallation.insertOrUpdatePersistedInstallationEntry(updatedEntry);
      } finally {
        if (fileLock != null) {
          fileLock.c();
        }
      }
    }
    synchronized (firebaseInstallations) {
      // Listeners hear only about a changed id, e.g. when re-registration returned a different
      // installation id. The block is synchronized on the instance that owns fidListeners.
      if (firebaseInstallations.fidListeners.size() != 0
          && !entry.getFirebaseInstallationId().equals(updatedEntry.getFirebaseInstallationId())) {
        for (FidListener listener : firebaseInstallations.fidListeners) {
          listener.onFidChanged(updatedEntry.getFirebaseInstallationId());
        }
      }
    }
    // Only registered entries update cachedFid, under the same instance lock.
    if (updatedEntry.isRegistered()) {
      String fid = updatedEntry.getFirebaseInstallationId();
      synchronized (firebaseInstallations) {
        firebaseInstallations.cachedFid = fid;
      }
    }
    // Errored entries report a bad-config exception and not-generated entries an IOException;
    // every other entry counts as a reached state.
    if (updatedEntry.isErrored()) {
      firebaseInstallations.triggerOnException(
          new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG));
    } else if (updatedEntry.isNotGenerated()) {
      firebaseInstallations.triggerOnException(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
    } else {
      firebaseInstallations.triggerOnStateReached(updatedEntry);
    }
  }
}
