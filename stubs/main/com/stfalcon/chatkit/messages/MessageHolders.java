/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: which
 * holder class and layout show each message, by direction and by content type.
 */
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageHolders {

    public static final int VIEW_TYPE_DATE_HEADER = 0;

    public interface ContentChecker<M extends IMessage> {
        boolean hasContentFor(M message, byte type);
    }

    /** One way to show a message: a holder class with a (View) constructor and its layout. */
    public static class HolderConfig {
        public final Class<?> holder;
        public final int layout;

        public HolderConfig(Class<?> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    public static class ContentTypeConfig {
        public final byte type;
        public final HolderConfig incoming;
        public final HolderConfig outcoming;
        public final ContentChecker checker;

        public ContentTypeConfig(byte type, HolderConfig incoming, HolderConfig outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    public HolderConfig incomingText;
    public HolderConfig outcomingText;
    public final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders setIncomingTextConfig(Class<?> holder, int layout) {
        incomingText = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<?> holder, int layout) {
        outcomingText = new HolderConfig(holder, layout);
        return this;
    }

    public <M extends IMessage> MessageHolders registerContentType(byte type, Class<?> incomingHolder, int incomingLayout,
            Class<?> outcomingHolder, int outcomingLayout, ContentChecker<M> checker) {
        contentTypes.add(new ContentTypeConfig(type, new HolderConfig(incomingHolder, incomingLayout),
                new HolderConfig(outcomingHolder, outcomingLayout), checker));
        return this;
    }

    /**
     * 0 for a date header; text is 1 incoming and 2 outgoing; the content type registered n-th is
     * 3 + 2n incoming and 4 + 2n outgoing.
     */
    @SuppressWarnings("unchecked")
    public int getViewType(Object item, String senderId) {
        if (!(item instanceof IMessage)) return VIEW_TYPE_DATE_HEADER;
        IMessage message = (IMessage) item;
        int outcoming = senderId.equals(message.getUser().getId()) ? 1 : 0;
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig config = contentTypes.get(i);
            if (config.checker.hasContentFor(message, config.type)) return 3 + 2 * i + outcoming;
        }
        // Any message that no registered checker claims is shown as text. ChatKit would first give
        // image messages with a URL its built-in image holders, and this stub has no such branch.
        return 1 + outcoming;
    }

    public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            // The header is a bare TextView built in code rather than inflated from a layout,
            // unlike ChatKit, which inflates its own date-header layout.
            return new DateHeaderViewHolder(new TextView(parent.getContext()));
        }
        HolderConfig config;
        if (viewType <= 2) {
            config = viewType == 1 ? incomingText : outcomingText;
        } else {
            ContentTypeConfig type = contentTypes.get((viewType - 3) / 2);
            config = (viewType - 3) % 2 == 0 ? type.incoming : type.outcoming;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            return (RecyclerView.ViewHolder) config.holder.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No (View) constructor in " + config.holder, e);
        }
    }

    /**
     * Base of the message holders. It shows the text and the time in the views with the ids
     * messageText and messageTime, where the layout has them.
     */
    public static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {

        public final TextView text;
        public final TextView time;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(idOf(itemView, "messageText"));
            time = itemView.findViewById(idOf(itemView, "messageTime"));
        }

        public static int idOf(View view, String name) {
            return view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        }

        /**
         * This binds only the text and the time and loads no avatar, unlike ChatKit's incoming
         * holders, which show the user's avatar through the adapter's image loader.
         */
        public void onBind(M message) {
            if (text != null) text.setText(message.getText());
            if (time != null && message.getCreatedAt() != null) {
                time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(message.getCreatedAt()));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView text;

        public DateHeaderViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
