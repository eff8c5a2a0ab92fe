/*
 * Row holder for list_item_category that keeps its left and right buttons, so binding code can set
 * both without repeated lookups.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public Button leftButton;
    public Button rightButton;

    public CategoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated detached from parent, since RecyclerView attaches rows itself.
        super(inflater.inflate(R.layout.list_item_category, parent, false));

        leftButton = (Button) itemView.findViewById(R.id.category_left_button);
        rightButton = (Button) itemView.findViewById(R.id.category_right_button);
    }
}
