/*
 * Inflates one reply row and finds its three text views once, then bind fills them from a
 * TopicReply. A reply without a topic sets the topic text to null, which clears any old title on a
 * recycled row.
 */
package topic;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.util.DateFormatter;

import model.TopicReply;

/**
 * One of a user's replies in a list: what was written, in which topic, and when.
 */
public class TopicReplyViewHolder extends RecyclerView.ViewHolder {
    public TextView contentTextView;
    public TextView topicTextView;
    public TextView dateTextView;

    public TopicReplyViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.community_list_item_reply, parent, false));

        contentTextView = (TextView) itemView.findViewById(R.id.reply_content_text_view);
        topicTextView = (TextView) itemView.findViewById(R.id.reply_topic_text_view);
        dateTextView = (TextView) itemView.findViewById(R.id.reply_date_text_view);
    }

    public void bind(TopicReply reply) {
        contentTextView.setText(reply.getContent());
        // getTitle is called only when getTopic is non-null, so a reply with no topic does not
        // throw.
        topicTextView.setText(reply.getTopic() == null ? null : reply.getTopic().getTitle());
        dateTextView.setText(DateFormatter.format(reply.getCreatedAt()));
    }
}
