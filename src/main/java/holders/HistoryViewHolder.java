package holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A past search, or a command such as clearing the history, as one clickable line of text.
 * textView and titleText are the same view.
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public TextView titleText;

    public HistoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_history, parent, false));

        textView = (TextView) itemView.findViewById(R.id.history_text_view);
        titleText = textView;
    }
}
