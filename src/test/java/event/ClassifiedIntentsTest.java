/*
 * Checks that the three classified broadcasts survive a trip through LocalBroadcastManager and can
 * be read back through ClassifiedIntents' getters. Two of them are built by ClassifiedIntents, and
 * one is put together by hand the way the edit screen does. A single receiver collects the intents
 * in arrival order, so each assertion indexes received by send order. The application must be set
 * on AppHolder before ReceiverRegistry is built, and the main looper must be idled before any
 * assertion, because delivery is posted rather than immediate.
 */
package event;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.core.ServiceLocator;
import model.ClassifiedActionResult;

/**
 * The classified broadcasts, from the sending screen's intent to what a receiving list reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedIntentsTest {

    @Rule
    public final AppRule appRule = new AppRule();

    @Test
    public void changeAndUpdateBroadcastsReachTheReceivingListIntact() {
        // Set before the registry is constructed, because the manager below takes its context from
        // registry.application.
        AppHolder.getInstance().application = RuntimeEnvironment.getApplication();
        ReceiverRegistry registry = new ReceiverRegistry();
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        androidx.activity.result.d_2.g("kChangeClassifiedSucceedNotification", registry, receiver)
                .registerReceiver(receiver, new IntentFilter("kUpdateClassifiedSucceedNotification"));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(registry.application);

        // A listing moved to another type, then one marked with a new status.
        manager.sendBroadcast(ClassifiedIntents.createClassifiedChangedIntent(7, "Archived", 3));
        // Worked case: the status 2 and the text "Pending review" come back as getDate "2" and
        // getTitle "Pending review", so the number travels as a string.
        manager.sendBroadcast(ClassifiedIntents.statusChangedIntent(8, 2, "Pending review"));
        // An edited listing, sent as the edit screen sends it: id plus the listing as plain Gson
        // JSON.
        ClassifiedActionResult edited = ServiceLocator.getGson().fromJson(
                "{\"id\":9,\"title\":\"Road bike\",\"created_at\":\"2026-01-31T12:00:00Z\"}",
                ClassifiedActionResult.class);
        // Built by hand rather than by a ClassifiedIntents factory, so the extra keys must match
        // what getClassifiedId and getClassified read, and the listing goes in as JSON text from a
        // plain Gson.
        Intent update = new Intent("kUpdateClassifiedSucceedNotification");
        update.putExtra("co.ralmevan.assistant.classified_id", edited.getId());
        update.putExtra("co.ralmevan.assistant.classified", new Gson().toJson(edited, ClassifiedActionResult.class));
        manager.sendBroadcast(update);
        // LocalBroadcastManager queues broadcasts for the main thread, so without idling the
        // looper, received would still be empty here.
        ShadowLooper.idleMainLooper();

        assertEquals(3, received.size());
        Intent typeChange = received.get(0);
        assertEquals(7, ClassifiedIntents.getClassifiedId(typeChange));
        assertEquals("Archived", ClassifiedIntents.getChangedField(typeChange));
        // The int 3 given to createClassifiedChangedIntent comes back from getChangedValue as the
        // string "3".
        assertEquals("3", ClassifiedIntents.getChangedValue(typeChange));
        // A type change carries no action result, so getActionResult gives null for it.
        assertNull(ClassifiedIntents.getActionResult(typeChange));
        Intent statusChange = received.get(1);
        assertEquals(8, ClassifiedIntents.getClassifiedId(statusChange));
        assertEquals("Pending review", ClassifiedIntents.getTitle(statusChange));
        assertEquals("2", ClassifiedIntents.getDate(statusChange));
        ClassifiedActionResult result = ClassifiedIntents.getClassified(received.get(2));
        assertEquals(9, ClassifiedIntents.getClassifiedId(received.get(2)));
        assertEquals("Road bike", result.getTitle());
        // Compares against the value parsed by the app's own Gson, so the created_at date must
        // come through the plain-Gson write and the read back unchanged.
        assertEquals(edited.getCreatedAt(), result.getCreatedAt());

        registry.unregisterReceiver(receiver);
    }
}
