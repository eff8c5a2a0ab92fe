package store;

import java.util.ArrayList;
import java.util.List;

import model.Category;

/**
 * Holds the category tree that the home screen loads, shared by every screen that shows
 * categories.
 */
public class CategoryRepository {

    public static final Object LOCK = new Object();

    public static CategoryRepository instance;

    /**
     * The top-level categories; null until the first load, which MainActivity reads as a first
     * start.
     */
    public List<Category> categories;

    public List<Category> featuredCategories = new ArrayList<>();

    /**
     * Gets the singleton CategoryRepository instance.
     *
     * @return The singleton instance.
     */
    public static CategoryRepository getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CategoryRepository();
            }
            return instance;
        }
    }
}
