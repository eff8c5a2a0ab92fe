/*
 * Holds the views of a topic-notification row. The public constructor inflates the topic layout.
 * The protected one takes an already inflated view and looks the same ids up in it, so the reply
 * holder can use its own layout. Filling the views and handling clicks on userView are left to the
 * caller.
 */
package communityholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A community notification about a topic: who, what and when, with an unread mark. The user
 * area opens that user; the caller fills the views.
 */
public class CommunityNotificationTopicViewHolder extends RecyclerView.ViewHolder {
    /**
     * The area around the avatar and name.
     */
    public View userView;
    public ImageView avatar;
    public View unreadIndicator;
    public TextView userName;
    public TextView timeText;
    public TextView titleText;

    public CommunityNotificationTopicViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.community_list_item_notification_topic, parent, false));
    }

    /**
     * Any layout passed here needs every id looked up below; findViewById returns null for an id
     * the layout lacks.
     */
    protected CommunityNotificationTopicViewHolder(View view) {
        super(view);

        userView = itemView.findViewById(R.id.notification_user_layout);
        avatar = (ImageView) itemView.findViewById(R.id.notification_avatar_image_view);
        unreadIndicator = itemView.findViewById(R.id.notification_unread_view);
        userName = (TextView) itemView.findViewById(R.id.notification_username_text_view);
        timeText = (TextView) itemView.findViewById(R.id.notification_time_text_view);
        titleText = (TextView) itemView.findViewById(R.id.notification_title_text_view);
    }
}
