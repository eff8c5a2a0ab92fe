/*
 * Robolectric tests of AccountStore. A freshly constructed store is expected to see the saved
 * account, token, city and region, and each change is counted through the broadcasts it sends. A
 * receiver registered in setUp records every broadcast action, and the main looper is idled before
 * each count so that queued broadcasts are delivered.
 */
package account;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.model.AccountModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import model.City;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Rule
    public final AppRule appRule = new AppRule();

  private final List<String> broadcasts = new ArrayList<>();

  /**
   * Records only the action; the tests compare the list's size.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      broadcasts.add(intent.getAction());
    }
  };

  @Before
  public void setUp() {
    // Both singletons get the Robolectric application before any store is made.
    AppHolder.getInstance().application = RuntimeEnvironment.getApplication();
    ReceiverRegistry.getInstance().application = RuntimeEnvironment.getApplication();
    ReceiverRegistry.getInstance().registerReceiver(receiver,
        new IntentFilter("kAccountManagerChangedNotification"));
  }

  @After
  public void tearDown() {
    // Unregistering keeps this receiver from collecting broadcasts from later tests.
    ReceiverRegistry.getInstance().unregisterReceiver(receiver);
  }

  @Test
  public void signedInAccountAndTokenSurviveANewStoreUntilCleared() {
    AccountStore store = new AccountStore();
    assertFalse(store.isLoggedIn());
    // Signed out, the account is blank rather than null, since listeners read it on every change.
    assertNotNull(store.account);

    AccountModel account = new Gson().fromJson("{\"id\":42,\"username\":\"anna\"}", AccountModel.class);
    store.saveAccount(account, "secret");
    // Broadcasts are delivered on the main looper, so it is drained before counting.
    ShadowLooper.idleMainLooper();
    assertEquals(1, broadcasts.size());

    // A new instance must report user id 42 and the token, so the saved state outlives the store
    // that wrote it.
    AccountStore reloaded = new AccountStore();
    assertTrue(reloaded.isLoggedIn());
    assertEquals(42, reloaded.getUserId());
    assertEquals("anna", reloaded.currentUser.getUsername());
    assertEquals("secret", reloaded.token);
    assertEquals("secret", reloaded.baseUrl);

    // A profile refresh keeps the token.
    reloaded.updateAccount(new Gson().fromJson("{\"id\":42,\"username\":\"anna2\"}", AccountModel.class));
    assertEquals("anna2", new AccountStore().account.getUsername());
    assertEquals("secret", new AccountStore().accessToken);

    reloaded.clear();
    ShadowLooper.idleMainLooper();
    // One broadcast from the save, plus two more from the update and the clear together, makes
    // three.
    assertEquals(3, broadcasts.size());
    AccountStore cleared = new AccountStore();
    assertFalse(cleared.isLoggedIn());
    assertNull(cleared.accessToken);
    // Signed out, the user id reads as zero and the token as null.
    assertEquals(0, cleared.getUserId());
  }

  @Test
  public void cityAndRegionPersistAndAllCitiesMeansNoCity() {
    AccountStore store = new AccountStore();
    // Before any city is set, the store reports all cities and a city id of zero.
    assertTrue(store.isAllCities());
    assertEquals(0, store.getCityId());

    store.setCity(new Gson().fromJson("{\"id\":7,\"name\":\"Perth\"}", City.class));
    // The region is carried in the same City type, and only its id is given.
    store.setRegion(new Gson().fromJson("{\"id\":3}", City.class));
    ShadowLooper.idleMainLooper();
    // The city and region setters together yield two broadcasts.
    assertEquals(2, broadcasts.size());

    AccountStore reloaded = new AccountStore();
    assertFalse(reloaded.isAllCities());
    assertEquals(7, reloaded.getCityId());
    assertEquals("Perth", reloaded.city.getName());
    assertEquals(3, reloaded.getRegionId());
  }
}
