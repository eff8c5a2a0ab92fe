package viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A reply under a topic: author, floor number, text, date and likes. The topic screen fills it.
 */
public class ReplyViewHolder extends RecyclerView.ViewHolder {

    /**
     * Handed to the mentions in a reply's text along with the holder; it declares no calls.
     */
    public interface ReplyActionListener {
    }

    public View userLayout;
    public ImageView avatarImageView;
    public TextView usernameTextView;
    public TextView floorTextView;
    public TextView contentTextView;
    public TextView dateTextView;
    public ImageView likeImageView;
    public TextView likeCountTextView;

    public ReplyViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.community_list_item_topic_reply, parent, false));

        userLayout = itemView.findViewById(R.id.reply_user_layout);
        avatarImageView = (ImageView) itemView.findViewById(R.id.reply_avatar_image_view);
        usernameTextView = (TextView) itemView.findViewById(R.id.reply_username_text_view);
        floorTextView = (TextView) itemView.findViewById(R.id.reply_floor_text_view);
        contentTextView = (TextView) itemView.findViewById(R.id.reply_content_text_view);
        dateTextView = (TextView) itemView.findViewById(R.id.reply_date_text_view);
        likeImageView = (ImageView) itemView.findViewById(R.id.reply_like_image_view);
        likeCountTextView = (TextView) itemView.findViewById(R.id.reply_like_count_text_view);
    }
}
