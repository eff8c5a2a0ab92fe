/*
 * Inflates a board row and looks up its two text views. The holder has no bind method, so whatever
 * binds it must set both texts.
 */
package holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A forum board: its title and, for a sub-board, the parent board's title.
 */
public class NodeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public NodeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.community_list_item_node, parent, false));

        titleView = (TextView) itemView.findViewById(R.id.node_title_text_view);
        subtitleView = (TextView) itemView.findViewById(R.id.node_subtitle_text_view);
    }
}
