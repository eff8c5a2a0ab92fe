/*
 * Checks that BrowseHistoryStore keeps its browse_history rows per signed-in user and that its
 * database can be closed even while signed out. The test switches users with setCurrentUser and
 * queries store.database directly, so each query shows only the rows of whichever user is current.
 */
package history;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.broadcast.AppHolder;

import com.google.gson.Gson;

import model.Classified;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseHistoryStoreTest {

    @Rule
    public final AppRule appRule = new AppRule();

  @Test
  public void eachUserHasOwnHistoryAndSignedOutDatabaseCanBeClosed() {
    AppHolder.getInstance().application = RuntimeEnvironment.getApplication();
    // Built after AppHolder has the application, with no user set yet.
    BrowseHistoryStore store = new BrowseHistoryStore();
    // Signed out, a database is still open, so the app can close it when it ends.
    assertTrue(store.database.isOpen());

    store.setCurrentUser(1);
    Classified classified = new Gson().fromJson("{\"id\":5,\"title\":\"Bike\"}", Classified.class);
    // createContentValues fills the classified_id column that the query below matches on, where id
    // 5 is given as the text "5".
    store.database.insert("browse_history", null, BrowseHistoryStore.createContentValues(classified));
    BrowseHistoryCursorWrapper cursor = new BrowseHistoryCursorWrapper(
        store.database.query("browse_history", null, "classified_id = ?", new String[] {"5"}, null, null, null));
    assertTrue(cursor.moveToFirst());
    assertEquals("Bike", cursor.getClassified().getTitle());
    cursor.close();

    store.setCurrentUser(2);
    Cursor other = store.database.query("browse_history", null, null, null, null, null, null);
    // User 2 sees none of the row inserted while user 1 was current.
    assertEquals(0, other.getCount());
    other.close();

    store.setCurrentUser(1);
    // Back under user 1, deleteClassified(5) removes the row inserted for classified id 5.
    store.deleteClassified(5);
    Cursor deleted = store.database.query("browse_history", null, null, null, null, null, null);
    assertEquals(0, deleted.getCount());
    deleted.close();
    store.database.close();
    assertFalse(store.database.isOpen());
  }
}
