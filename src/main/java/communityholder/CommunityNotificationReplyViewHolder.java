package communityholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

/**
 * A community notification about a reply: the topic notification's views plus the reply's text.
 */
public class CommunityNotificationReplyViewHolder extends CommunityNotificationTopicViewHolder {
    public TextView bodyText;

    public CommunityNotificationReplyViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.community_list_item_notification_reply, parent, false));

        bodyText = (TextView) itemView.findViewById(R.id.notification_body_text_view);
    }
}
