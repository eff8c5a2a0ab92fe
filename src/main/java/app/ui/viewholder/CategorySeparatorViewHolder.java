/*
 * Row holder that inflates list_item_category_separator and keeps no view references.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class CategorySeparatorViewHolder extends RecyclerView.ViewHolder {
    public CategorySeparatorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_category_separator, parent, false));
    }
}
