/*
 * A clickable span for a mentioned username; a tap opens CommunityUserActivity with that name in
 * the intent.
 */
package viewholder;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralmevan.geclassifiedkit.ui.CommunityUserActivity;

/**
 * An "@name" in a reply. A tap opens the community profile of that username.
 */
public class MentionSpan extends ClickableSpan {

    public final ReplyViewHolder holder;

    public final ReplyViewHolder.ReplyActionListener listener;

    public final String mentionedName;

    public MentionSpan(ReplyViewHolder holder, ReplyViewHolder.ReplyActionListener listener, String mentionedName) {
        this.holder = holder;
        this.listener = listener;
        this.mentionedName = mentionedName;
    }

    @Override
    public void onClick(View widget) {
        // The intent is built and started from the tapped view's own context.
        Intent intent = new Intent(widget.getContext(), CommunityUserActivity.class);
        // mentionedName travels under this key, so the receiving screen has to read the same key.
        intent.putExtra("co.ralmevan.assistant.username", mentionedName);
        widget.getContext().startActivity(intent);
    }
}
