/*
 * Checks that SearchHistoryManager reloads each search list from SharedPreferences under its own
 * key, and that history and keywords are one list. The test writes the lists back itself as JSON
 * array text, the form a new manager reads when it is constructed.
 */
package history;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.broadcast.AppHolder;

import java.util.Arrays;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    @Rule
    public final AppRule appRule = new AppRule();

  @Before
  public void setUp() {
    AppHolder.getInstance().application = RuntimeEnvironment.getApplication();
  }

  @Test
  public void historiesReloadUnderTheirOwnKeysAndClearingHistoryClearsKeywords() {
    SearchHistoryManager manager = new SearchHistoryManager();
    // The search screens add newest first and write each list back under its key.
    manager.keywords.add(0, "bike");
    // Both are added at index 0, so "sofa", added last, ends up first.
    manager.keywords.add(0, "sofa");
    manager.topicHistory.add(0, "rent");
    manager.preferences.edit()
        .putString(SearchHistoryManager.KEY_CLASSIFIED_HISTORY, new JSONArray(manager.keywords).toString())
        .putString(SearchHistoryManager.KEY_TOPIC_HISTORY, new JSONArray(manager.topicHistory).toString())
        .apply();

    SearchHistoryManager reloaded = new SearchHistoryManager();
    assertEquals(Arrays.asList("sofa", "bike"), reloaded.keywords);
    assertEquals(Arrays.asList("rent"), reloaded.topicHistory);
    // Nothing was stored for user history, so it loads empty.
    assertTrue(reloaded.userHistory.isEmpty());

    // The clear-history dialog clears "history"; the classified search screen reads "keywords".
    assertSame(reloaded.keywords, reloaded.history);
    reloaded.history.clear();
    assertTrue(reloaded.keywords.isEmpty());
    // The key is removed as well, so a manager built afresh, which reloads from preferences,
    // starts empty.
    reloaded.preferences.edit().remove(SearchHistoryManager.KEY_CLASSIFIED_HISTORY).apply();
    assertTrue(new SearchHistoryManager().keywords.isEmpty());
  }
}
