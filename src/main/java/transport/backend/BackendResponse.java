/*
 * Holds a backend reply's status and the wait in milliseconds before the next request as an
 * immutable value; equals and hashCode use both fields, so any BaseBackendResponse with the same
 * pair compares equal.
 */
package transport.backend;

import enums.IntEnums;

import text.StringUtils;

/**
 * Immutable response holding a status and the time to wait before the next request.
 */
public final class BackendResponse extends BaseBackendResponse {

  public final int status;

  public final long nextRequestWaitMillis;

  public BackendResponse(int status, long nextRequestWaitMillis) {
    // A status of zero counts as absent and is refused with NullPointerException, so every built
    // response has a nonzero status.
    if (status == 0) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BaseBackendResponse) {
      BaseBackendResponse other = (BaseBackendResponse) o;
      return IntEnums.equal(status, other.getStatus())
          && nextRequestWaitMillis == other.getNextRequestWaitMillis();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = (IntEnums.hash(status) ^ 0xf4243) * 1000003;
    long wait = nextRequestWaitMillis;
    // Folds the 64-bit wait into an int by XORing its two halves: 0x100000005 becomes 0x100000004,
    // which casts to 4.
    return hash ^ (int) (wait ^ wait >>> 32);
  }

  @Override
  public String toString() {
    return StringUtils.builderOf("BackendResponse{status=")
        .append(androidx.activity.result.d_2.j(status))
        .append(", nextRequestWaitMillis=")
        .append(nextRequestWaitMillis)
        .append("}")
        .toString();
  }
}
