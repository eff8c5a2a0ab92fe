/*
 * Immutable token result that compares, hashes and prints by token, expiration timestamp and
 * creation timestamp.
 */
package installations;

public final class AutoValueInstallationTokenResult extends InstallationTokenResult {
  public final String token;
  public final long tokenExpirationTimestamp;
  public final long tokenCreationTimestamp;

  /**
   * Arguments come in the order token, expiration, creation, unlike the creation-before-expiration
   * order of the accessors. token must be non-null because equals and hashCode dereference it.
   */
  public AutoValueInstallationTokenResult(String token, long tokenExpirationTimestamp, long creationTime) {
    this.token = token;
    this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    this.tokenCreationTimestamp = creationTime;
  }

  @Override
  public String token() {
    return token;
  }

  @Override
  public long expirationTimestamp() {
    return tokenExpirationTimestamp;
  }

  @Override
  public long creationTimestamp() {
    return tokenCreationTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any InstallationTokenResult with equal values matches, not only this class, because the
    // comparison goes through its accessors.
    if (o instanceof InstallationTokenResult) {
      InstallationTokenResult that = (InstallationTokenResult) o;
      return (this.token.equals(that.token()))
          && (this.tokenExpirationTimestamp == that.expirationTimestamp())
          && (this.tokenCreationTimestamp == that.creationTimestamp());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= token.hashCode();
    h *= 1000003;
    // Each long is folded into the hash by XORing its high 32 bits with its low bits; the compound
    // assignment narrows the result to int.
    h ^= (tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp;
    h *= 1000003;
    h ^= (tokenCreationTimestamp >>> 32) ^ tokenCreationTimestamp;
    return h;
  }

  @Override
  public String toString() {
    return "InstallationTokenResult{"
        + "token=" + token + ", "
        + "tokenExpirationTimestamp=" + tokenExpirationTimestamp + ", "
        + "tokenCreationTimestamp=" + tokenCreationTimestamp
        + "}";
  }
}
