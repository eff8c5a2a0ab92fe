/*
 * Inflates the topic header row for a RecyclerView and looks up its ten child views once, when the
 * holder is created. Binding code can then fill them directly, without searching the view tree on
 * each bind.
 */
package viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The top of a topic's thread: title, author, board, date and views, the text, likes and a
 * summary of the replies. The topic screen fills it.
 */
public class TopicHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public View userLayout;
    public ImageView avatarImageView;
    public TextView usernameTextView;
    public TextView nodeTextView;
    public TextView infoTextView;
    public TextView contentTextView;
    public ImageView likeImageView;
    public TextView likeCountTextView;
    public TextView replyInfoTextView;

    public TopicHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent only
        // supplies layout params.
        super(inflater.inflate(R.layout.community_list_item_topic_header, parent, false));

        // Each cast must match the widget in the layout. A mismatch throws ClassCastException when
        // the holder is created, and a missing id leaves the field null.
        titleTextView = (TextView) itemView.findViewById(R.id.topic_title_text_view);
        // Left as a plain View, so any container type in the layout works here.
        userLayout = itemView.findViewById(R.id.topic_user_layout);
        avatarImageView = (ImageView) itemView.findViewById(R.id.topic_avatar_image_view);
        usernameTextView = (TextView) itemView.findViewById(R.id.topic_username_text_view);
        nodeTextView = (TextView) itemView.findViewById(R.id.topic_node_text_view);
        infoTextView = (TextView) itemView.findViewById(R.id.topic_info_text_view);
        contentTextView = (TextView) itemView.findViewById(R.id.topic_content_text_view);
        likeImageView = (ImageView) itemView.findViewById(R.id.topic_like_image_view);
        likeCountTextView = (TextView) itemView.findViewById(R.id.topic_like_count_text_view);
        replyInfoTextView = (TextView) itemView.findViewById(R.id.topic_reply_info_text_view);
    }
}
