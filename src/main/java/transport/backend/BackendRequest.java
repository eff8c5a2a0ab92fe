/*
 * Carries the events and optional extra bytes for one backend send as an immutable value; equals
 * and hashCode look at the contents of the extras, not the array's identity, so two requests built
 * from equal byte arrays compare equal.
 */
package transport.backend;

import java.util.Arrays;

import text.StringUtils;
import transport.event.Event;

/**
 * Immutable request holding the events to send to a backend and optional extra bytes.
 */
public final class BackendRequest extends BaseBackendRequest {

  public final Iterable<Event> events;

  public final byte[] extras;

  public BackendRequest(Iterable<Event> events, byte[] extras) {
    this.events = events;
    this.extras = extras;
  }

  @Override
  public Iterable<Event> getEvents() {
    return events;
  }

  @Override
  public byte[] getExtras() {
    return extras;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BaseBackendRequest can match, not only this class; Arrays.equals treats two null extras
    // as equal.
    if (o instanceof BaseBackendRequest) {
      BaseBackendRequest other = (BaseBackendRequest) o;
      // Read the field directly when the other object is of this class
      return events.equals(other.getEvents())
          && Arrays.equals(
              extras,
              other instanceof BackendRequest ? ((BackendRequest) other).extras : other.getExtras());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both hashes with fixed constants; Arrays.hashCode gives 0 for null extras, so a null
    // array hashes without error.
    return (events.hashCode() ^ 0xf4243) * 1000003 ^ Arrays.hashCode(extras);
  }

  @Override
  public String toString() {
    return StringUtils.builderOf("BackendRequest{events=")
        .append(events)
        .append(", extras=")
        .append(Arrays.toString(extras))
        .append("}")
        .toString();
  }
}
