package viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * An attribute of a listing as a name and a value; the category and store rows are the same row
 * made clickable.
 */
public class AttributeViewHolder extends RecyclerView.ViewHolder {
    public TextView nameTextView;
    public TextView valueTextView;

    public AttributeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_attribute, parent, false));

        nameTextView = (TextView) itemView.findViewById(R.id.attribute_name_text_view);
        valueTextView = (TextView) itemView.findViewById(R.id.attribute_value_text_view);
    }
}
