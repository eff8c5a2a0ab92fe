package history;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.gson.Gson;

import model.Classified;

/**
 * Reads browse_history rows.
 */
public class BrowseHistoryCursorWrapper extends CursorWrapper {

    public BrowseHistoryCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Gets the classified of the current row.
     *
     * @return The classified.
     */
    public Classified getClassified() {
        return new Gson().fromJson(getString(getColumnIndexOrThrow("classified")), Classified.class);
    }
}
