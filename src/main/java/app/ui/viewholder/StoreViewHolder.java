/*
 * Inflates the store row and keeps its name and address text views for the adapter to fill; this
 * holder sets no text itself.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A store to pick: its name and address.
 */
public class StoreViewHolder extends RecyclerView.ViewHolder {
    /**
     * These are looked up once here, so binding a recycled row needs no further view lookups.
     */
    public TextView nameText;
    public TextView addressText;

    public StoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_store, parent, false));

        nameText = (TextView) itemView.findViewById(R.id.store_name_text_view);
        addressText = (TextView) itemView.findViewById(R.id.store_address_text_view);
    }
}
