/*
 * Binds one option as a label and an icon, choosing the selected or unselected drawable from the
 * option's selected flag. Both branches set an icon, so a recycled row never keeps the previous
 * option's state.
 */
package app.elralor.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeOption;

public class MultipleChoiceItemHolder extends RecyclerView.ViewHolder {
    public Context context;
    public TextView  text;
    public ImageView image;

    public MultipleChoiceItemHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.elralor_list_item_multiple_choice, parent, false));
        this.context = context;
        text  = (TextView) this.itemView.findViewById(R.id.multiple_choice_text_view);
        image = (ImageView) this.itemView.findViewById(R.id.multiple_choice_image_view);
    }

    /**
     * Reads the selected flag without changing it; toggling is left to whoever owns the option
     * list.
     */
    public void bind(AttributeOption item) {
        text.setText(item.getName());

        if (item.selected) {
            image.setImageDrawable(context.getDrawable(R.drawable.ic_elralor_choice_selected));
        } else {
            image.setImageDrawable(context.getDrawable(R.drawable.ic_elralor_choice_unselected));
        }
    }
}
