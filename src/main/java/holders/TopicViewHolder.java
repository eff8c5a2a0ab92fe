/*
 * Inflates a topic row once and keeps its views. bind fills them from a Topic each time the row is
 * reused. A missing author gives the avatar placeholder and an empty name. A missing board gives
 * an empty board name. Several fields alias one view, so callers can attach listeners under
 * whichever name they use.
 */
package holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import app.image.ImageLoader;
import app.util.DateFormatter;

import java.util.Locale;

import model.Topic;
import model.User;

/**
 * A forum topic in a list: its author, board, title, reply count and last activity. The author
 * area and the board name are separate tap targets; each is read under several names.
 */
public class TopicViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView metaTextView;
    public TextView replyCountTextView;
    public ImageView avatarImageView;
    public TextView usernameTextView;
    public TextView nodeView;
    public TextView nodeTextView;
    public View userView;
    public View authorView;
    public View userLayout;

    public TopicViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.community_list_item_topic, parent, false));

        titleTextView = (TextView) itemView.findViewById(R.id.topic_title_text_view);
        metaTextView = (TextView) itemView.findViewById(R.id.topic_meta_text_view);
        replyCountTextView = (TextView) itemView.findViewById(R.id.topic_reply_count_text_view);
        avatarImageView = (ImageView) itemView.findViewById(R.id.topic_avatar_image_view);
        usernameTextView = (TextView) itemView.findViewById(R.id.topic_username_text_view);
        // nodeView and nodeTextView are one view, so text or a listener set through either name
        // shows on both.
        nodeView = nodeTextView = (TextView) itemView.findViewById(R.id.topic_node_text_view);
        // userView, authorView and userLayout are one view. A click listener set through any of
        // these names replaces one set through another.
        userView = authorView = userLayout = itemView.findViewById(R.id.topic_user_layout);
    }

    /**
     * The last activity is the creation date until someone replies, then the last reply's date and
     * its author.
     */
    public void bind(Topic topic) {
        Context context = itemView.getContext();
        User user = topic.getUser();
        // A missing author gives a null URL, which takes the placeholder branch just as an empty
        // URL does.
        String avatarUrl = user == null ? null : user.getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.load(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                    R.drawable.ic_elralor_profile_avatar_placeholder)
                    .noFade().tag(AppHolder.getInstance().application).into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
        }
        usernameTextView.setText(user == null ? null : user.getName());
        nodeView.setText(topic.getNode() == null ? null : topic.getNode().getTitle());
        titleTextView.setText(topic.getTitle());
        // Locale.US keeps the count in Western digits whatever the device language, so 12 always
        // shows as 12.
        replyCountTextView.setText(String.format(Locale.US, "%d", topic.getReplyCount()));

        // Whether the topic has replies is judged only by the last reply user, not by the reply
        // count.
        if (topic.getLastReplyUser() == null) {
            metaTextView.setText(DateFormatter.format(topic.getCreatedAt()));
        } else {
            // Shows the reply date, a bullet, the localized last-reply label and the replier's
            // username, as in "date • label name". The replier is shown by username, while the
            // author field above uses getName.
            metaTextView.setText(String.format(Locale.US, "%s \u2022 %s %s",
                    DateFormatter.format(topic.getLastRepliedAt()),
                    context.getString(R.string.communitykit_last_reply),
                    topic.getLastReplyUser().getUsername()));
        }
    }
}
