package holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The title of a section in a list. The text view is read under several names; they are all the
 * same view.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public TextView title;
    public TextView titleText;
    public TextView titleTextView;
    public TextView titleView;

    public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_header, parent, false));

        textView = (TextView) itemView.findViewById(R.id.header_text_view);
        title = titleText = titleTextView = titleView = textView;
    }
}
