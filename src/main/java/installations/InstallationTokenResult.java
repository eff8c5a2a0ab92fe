package installations;

import com.google.auto.value.AutoValue;

/**
 * Value type for an auth token. AutoValueInstallationTokenResult implements it with field-wise
 * equality.
 */
@AutoValue
public abstract class InstallationTokenResult {

  /**
   * An auth token.
   *
   * @return String Auth Token
   */
  public abstract String token();

  /**
   * Auth token creation timestamp.
   *
   * @return creation timestamp
   */
  public abstract long creationTimestamp();

  /**
   * Auth token expiration timestamp.
   *
   * @return expiration timestamp
   */
  public abstract long expirationTimestamp();
}
