package viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A free-text attribute of a listing, such as its description, shown in full.
 */
public class TextAttributeViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextAttributeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_attribute_text, parent, false));

        textView = (TextView) itemView.findViewById(R.id.attribute_text_view);
    }
}
