package queue.priority;

import common.ImageLoader;

import android.util.SparseArray;

import java.util.HashMap;

import app.encoding.d_2;

public final class PriorityMapping {
    public static SparseArray<d_2> prioritiesByValue = new SparseArray<>();
    public static HashMap<d_2, Integer> valuesByPriority = new HashMap<>();

    static {
        valuesByPriority.put(d_2.DEFAULT, 0);
        valuesByPriority.put(d_2.VERY_LOW, 1);
        valuesByPriority.put(d_2.HIGHEST, 2);

        // The reverse map is built from valuesByPriority, so each pair is declared only once.
        // SparseArray.append accepts keys in any order, which matters because HashMap key order is
        // unspecified.
        for (d_2 priority : valuesByPriority.keySet()) {
            prioritiesByValue.append(valuesByPriority.get(priority), priority);
        }
    }

    public static int toValue(d_2 priority) {
        Integer value = valuesByPriority.get(priority);

        if (value == null) {
            // Reached for any priority that has no put in the static block above.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }

        return value;
    }

    public static d_2 toPriority(int value) {
        d_2 priority = prioritiesByValue.get(value);

        if (priority == null) {
            // Any int outside 0..2 lands here, for example 3 or -1.
            throw new IllegalArgumentException(ImageLoader.concat("Unknown Priority for value ", value));
        }

        return priority;
    }
}
