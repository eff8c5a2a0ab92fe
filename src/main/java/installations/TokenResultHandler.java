/*
 * Passes the entry's installation id to its TaskCompletionSource and returns true once the entry
 * is registered, errored or has status 3; other entries and every exception return false.
 */
package installations;

import l7.TaskCompletionSource;
import persistence.PersistedInstallationEntry;

public class TokenResultHandler implements TokenHandler {
  public final TaskCompletionSource<String> tokenTask;

  public TokenResultHandler(TaskCompletionSource<String> tokenTask) {
    this.tokenTask = tokenTask;
  }

  @Override
  public boolean handlePersistedEntry(PersistedInstallationEntry persistedFid) {
    if ((persistedFid.getRegistrationStatus() == 3 || persistedFid.isRegistered() || persistedFid.isErrored())) {
      tokenTask.b(persistedFid.getFirebaseInstallationId());
      return true;
    }
    return false;
  }

  @Override
  public boolean handleException(Exception exception) {
    return false;
  }
}
