package app.decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a list its common look: a divider between the rows of a linear list. Called right after
 * the layout manager is set; grids are left as they are.
 */
public class RecyclerStyler {

    public static void apply(Context context, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            recyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
        }
    }

    public static void style(Context context, RecyclerView recyclerView) {
        apply(context, recyclerView);
    }

    public static void applyStyle(Context context, RecyclerView recyclerView) {
        apply(context, recyclerView);
    }
}
