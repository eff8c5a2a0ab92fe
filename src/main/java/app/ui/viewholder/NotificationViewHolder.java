package app.ui.viewholder;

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
import app.model.Notification;
import app.util.DateFormatter;

import model.User;

/**
 * A notification: the picture of the user it concerns, its text and its time. The picture is
 * contentView, a tap target of its own beside the row.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View contentView;
    public TextView titleText;
    public TextView timeText;

    public NotificationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_notification, parent, false));

        imageView = (ImageView) itemView.findViewById(R.id.notification_image_view);
        contentView = imageView;
        titleText = (TextView) itemView.findViewById(R.id.notification_title_text_view);
        timeText = (TextView) itemView.findViewById(R.id.notification_time_text_view);
    }

    /**
     * The picture is the notification's user, or else the owner of its classified; a link or
     * category notification shows the placeholder.
     */
    public void bind(Notification notification) {
        User user = notification.getUser();
        if (user == null && notification.getClassified() != null) {
            user = notification.getClassified().getOwner();
        }
        String url = user == null ? null : user.getAvatarUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(url, R.drawable.ic_webchatkit_notification_placeholder,
                    R.drawable.ic_webchatkit_notification_placeholder)
                    .noFade().tag(AppHolder.getInstance().application).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_webchatkit_notification_placeholder);
        }
        titleText.setText(notification.getText());
        timeText.setText(DateFormatter.format(notification.getCreatedAt()));
    }
}
