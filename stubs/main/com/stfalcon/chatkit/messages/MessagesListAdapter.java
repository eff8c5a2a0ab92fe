/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: the
 * adapter of a message list. items holds the messages newest first, with a date header after the
 * messages of each day.
 */
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<M extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMessageClickListener<M extends IMessage> {
        void onMessageClick(M message);
    }

    public interface OnMessageLongClickListener<M extends IMessage> {
        void onMessageLongClick(M message);
    }

    /** One row: a message, or the Date of the header of a day. */
    public static class Wrapper {
        public Object item;

        public Wrapper(Object item) {
            this.item = item;
        }
    }

    public final String senderId;
    public final MessageHolders holders;
    public final List<Wrapper> items = new ArrayList<>();
    public OnMessageClickListener<M> onMessageClickListener;
    public OnMessageLongClickListener<M> onMessageLongClickListener;
    public DateFormatter.Formatter dateHeadersFormatter;
    public LinearLayoutManager layoutManager;

    /**
     * The imageLoader argument is ignored in this stub, so nothing is loaded through it, unlike
     * ChatKit, whose adapter hands its image loader to the message holders to load avatars and
     * images.
     */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
    }

    public void setOnMessageClickListener(OnMessageClickListener<M> listener) {
        onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<M> listener) {
        onMessageLongClickListener = listener;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter formatter) {
        dateHeadersFormatter = formatter;
    }

    /** Adds the newest message, with a header when it starts a new day. */
    public void addToStart(M message, boolean scroll) {
        boolean newDay = items.isEmpty() || !(items.get(0).item instanceof IMessage)
                || !DateFormatter.isSameDay(message.getCreatedAt(), ((IMessage) items.get(0).item).getCreatedAt());
        if (newDay) {
            items.add(0, new Wrapper(message.getCreatedAt()));
        }
        items.add(0, new Wrapper(message));
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages, given newest first, or oldest first when reverse is set. */
    public void addToEnd(List<M> messages, boolean reverse) {
        List<M> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        // The header of the last day shown moves below the older messages of that day.
        if (start > 0 && items.get(start - 1).item instanceof Date) {
            items.remove(--start);
            notifyItemRemoved(start);
        }
        for (M message : older) {
            Object last = items.isEmpty() ? null : items.get(items.size() - 1).item;
            if (last instanceof IMessage
                    && !DateFormatter.isSameDay(message.getCreatedAt(), ((IMessage) last).getCreatedAt())) {
                items.add(new Wrapper(((IMessage) last).getCreatedAt()));
            }
            items.add(new Wrapper(message));
        }
        if (!items.isEmpty() && items.get(items.size() - 1).item instanceof IMessage) {
            items.add(new Wrapper(((IMessage) items.get(items.size() - 1).item).getCreatedAt()));
        }
        notifyItemRangeInserted(start, items.size() - start);
    }

    /** Replaces the message with the given id; false when it is not in the list. */
    public boolean update(String oldId, M message) {
        int position = getMessagePositionById(oldId);
        if (position < 0) return false;
        items.get(position).item = message;
        notifyItemChanged(position);
        return true;
    }

    public int getMessagePositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            if (item instanceof IMessage && ((IMessage) item).getId().equals(id)) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position).item;
        // When no formatter is set, the header uses the locale's default date style. ChatKit
        // instead falls back to its own day, month and year pattern, and it also does so when the
        // formatter returns null. Here a null from the formatter leaves the header empty.
        if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            Date date = (Date) item;
            ((MessageHolders.DateHeaderViewHolder) holder).text.setText(dateHeadersFormatter != null
                    ? dateHeadersFormatter.format(date) : DateFormat.getDateInstance().format(date));
            return;
        }
        final M message = (M) item;
        ((MessageHolders.BaseMessageViewHolder<M>) holder).onBind(message);
        holder.itemView.setOnClickListener(v -> {
            if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onMessageLongClickListener == null) return false;
            onMessageLongClickListener.onMessageLongClick(message);
            return true;
        });
    }
}
