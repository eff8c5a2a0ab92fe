package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A blank row that keeps space between sections and at the end of a list; it is never bound.
 */
public class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_space, parent, false));
    }
}
