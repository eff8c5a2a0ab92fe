package installations;

import com.google.android.gms.tasks.Task;

/**
 * Both calls return at once; their results arrive through the returned Task.
 */
public interface InstallationsApi {

  /**
   * Get the installation ID.
   *
   * @return A Task that contains the installation ID.
   */
  Task<String> getId();

  /**
   * Get an auth token for this installation.
   *
   * @param forceRefresh True to request a refresh.
   * @return A Task that contains an InstallationTokenResult.
   */
  Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
