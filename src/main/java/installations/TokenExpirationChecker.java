/*
 * Decides whether a stored auth token is due for refresh, from the current wall-clock seconds and
 * a one-hour margin, and holds the installation id pattern.
 */
package installations;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import k2.DefaultClock;
import persistence.PersistedInstallationEntry;

public final class TokenExpirationChecker {

  public final DefaultClock clock;

  public static TokenExpirationChecker instance;

  public TokenExpirationChecker(DefaultClock clock) {
    this.clock = clock;
  }

  /**
   * Creates the clock and the checker on the first call and returns the same checker afterwards.
   */
  public static TokenExpirationChecker getInstance() {
    if (DefaultClock.j == null) {
      DefaultClock.j = new DefaultClock(null);
    }
    DefaultClock k2Clock = DefaultClock.j;

    if (instance == null) {
      instance = new TokenExpirationChecker(k2Clock);
    }

    return instance;
  }
  // Refresh auth tokens one hour before they actually expire.
  public static final long expirationThresholdSeconds = TimeUnit.HOURS.toSeconds(1);
  /**
   * Matches the whole input: an A followed by exactly 38 word characters or hyphens, 39 characters
   * in all.
   */
  public static final Pattern FID_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");

  public long getCurrentTimeMillis() {
    return System.currentTimeMillis();
  }

  public long getCurrentTimeSeconds() {
    return TimeUnit.MILLISECONDS.toSeconds(getCurrentTimeMillis());
  }

  public boolean isTokenExpired(PersistedInstallationEntry persistedEntry) {
    if (TextUtils.isEmpty(persistedEntry.getAuthToken())) {
      return true;
    }
    // Into the unit SECONDS.
    long expiresInSeconds = persistedEntry.getExpiresInSecs();
    long now = getCurrentTimeSeconds();
    // Example: a token created at 1000 s with expiresIn 3600 gives 4600. At now 1000, 4600 < 4600
    // is false, so it is not expired, but at now 1001 it is, so a one-hour token is due one second
    // after creation.
    return (persistedEntry.getTokenCreationEpochInSecs() + expiresInSeconds)
        < (now + TokenExpirationChecker.expirationThresholdSeconds);
  }
}
