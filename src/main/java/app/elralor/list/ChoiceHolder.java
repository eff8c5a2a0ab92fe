/*
 * A choice cell in a grid. Its selection is shown through the text view's selected state.
 */
package app.elralor.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * One option in a grid of choices, drawn filled while selected.
 */
public class ChoiceHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public ChoiceHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_grid_item_choice, parent, false));
        // The text view is looked up once here and reused on every bind.
        this.textView = (TextView) this.itemView.findViewById(R.id.choice_text_view);
    }

    /**
     * Sets only the text view's selected flag, not the item view's, so only that view's
     * state-dependent look changes.
     */
    public void setSelected(boolean selected) {
        this.textView.setSelected(selected);
    }
}
