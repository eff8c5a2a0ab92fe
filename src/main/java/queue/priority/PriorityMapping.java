/*
 * Maps datatransport Priority constants to ints and back: DEFAULT is 0, VERY_LOW is 1 and HIGHEST
 * is 2. The static block fills the HashMap and then derives the SparseArray from it, so an entry
 * added to the HashMap also extends the reverse table.
 */
package queue.priority;

import android.util.SparseArray;

import java.util.HashMap;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {
    public static SparseArray<Priority> prioritiesByValue = new SparseArray<>();
    public static HashMap<Priority, Integer> valuesByPriority = new HashMap<>();

    static {
        valuesByPriority.put(Priority.DEFAULT, 0);
        valuesByPriority.put(Priority.VERY_LOW, 1);
        valuesByPriority.put(Priority.HIGHEST, 2);

        for (Priority priority : valuesByPriority.keySet()) {
            // HashMap iteration order is unspecified, but SparseArray.append still keeps keys
            // sorted when a smaller key arrives later.
            prioritiesByValue.append(valuesByPriority.get(priority), priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer value = valuesByPriority.get(priority);

        // Any Priority without an entry, and null, fails here.
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }

        return value;
    }

    public static Priority toPriority(int value) {
        Priority priority = prioritiesByValue.get(value);

        // Any int outside 0 to 2, such as 3 or -1, ends here.
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }

        return priority;
    }
}
