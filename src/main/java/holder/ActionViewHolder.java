package holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A one-line row of text that the caller makes clickable. The text view is read under several
 * names; they are all the same view.
 */
public class ActionViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public TextView label;
    public TextView title;
    public TextView titleText;

    public ActionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_action, parent, false));

        textView = (TextView) itemView.findViewById(R.id.action_text_view);
        label = title = titleText = textView;
    }
}
