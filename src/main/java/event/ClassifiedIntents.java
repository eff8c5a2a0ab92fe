package event;

import android.content.Intent;

import app.core.ServiceLocator;
import model.ClassifiedActionResult;

/**
 * The "classified changed" broadcast and the extras of the classified broadcasts.
 * Every classified broadcast carries the listing id; an update also carries the whole listing as
 * JSON. A change (kChangeClassifiedSucceedNotification) carries the new status of the listing as
 * two values: its text (a type name or status detail) and its code (a type id or status) as
 * decimal text. The getters are the names the receiving screens use for those two values.
 */
public class ClassifiedIntents {

    public static final String ACTION_CHANGED = "kChangeClassifiedSucceedNotification";

    public static final String EXTRA_ID = "co.ralmevan.assistant.classified_id";

    public static final String EXTRA_CLASSIFIED = "co.ralmevan.assistant.classified";

    public static final String EXTRA_STATUS_TEXT = "co.ralmevan.assistant.classified_status_text";

    public static final String EXTRA_STATUS = "co.ralmevan.assistant.classified_status";

    /**
     * A change after the listing's type was set, e.g. moved to another category or archived.
     */
    public static Intent createClassifiedChangedIntent(int id, String typeName, int typeId) {
        return changed(id, typeName, typeId);
    }

    /**
     * A change after the listing was marked active or pending.
     */
    public static Intent statusChangedIntent(int id, int status, String statusDetail) {
        return changed(id, statusDetail, status);
    }

    private static Intent changed(int id, String text, int code) {
        Intent intent = new Intent(ACTION_CHANGED);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_STATUS_TEXT, text);
        intent.putExtra(EXTRA_STATUS, Integer.toString(code));
        return intent;
    }

    /**
     * The listing id of any classified broadcast, 0 if it has none.
     */
    public static int getClassifiedId(Intent intent) {
        return intent.getIntExtra(EXTRA_ID, 0);
    }

    /**
     * The listing carried by an update broadcast, or null if it carries none.
     */
    public static ClassifiedActionResult getActionResult(Intent intent) {
        String json = intent.getStringExtra(EXTRA_CLASSIFIED);
        if (json == null) {
            return null;
        }
        return ServiceLocator.getGson().fromJson(json, ClassifiedActionResult.class);
    }

    public static ClassifiedActionResult getClassifiedResult(Intent intent) {
        return getActionResult(intent);
    }

    public static ClassifiedActionResult getClassified(Intent intent) {
        return getActionResult(intent);
    }

    /**
     * The status text of a change broadcast.
     */
    public static String getChangedField(Intent intent) {
        return intent.getStringExtra(EXTRA_STATUS_TEXT);
    }

    public static String getUpdatedTitle(Intent intent) {
        return getChangedField(intent);
    }

    public static String getTitle(Intent intent) {
        return getChangedField(intent);
    }

    /**
     * The status code of a change broadcast, as decimal text.
     */
    public static String getChangedValue(Intent intent) {
        return intent.getStringExtra(EXTRA_STATUS);
    }

    public static String getUpdatedPrice(Intent intent) {
        return getChangedValue(intent);
    }

    public static String getPrice(Intent intent) {
        return getChangedValue(intent);
    }

    public static String getDate(Intent intent) {
        return getChangedValue(intent);
    }
}
