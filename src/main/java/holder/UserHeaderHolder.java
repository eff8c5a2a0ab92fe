/*
 * Inflates the user header row once and keeps its views in fields. bind then fills them from a
 * ProductModel each time the row is shown. Since a recycled holder may have shown another user,
 * bind sets every view on each call, so nothing from the previous user is left behind.
 */
package holder;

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

import model.ProductModel;

/**
 * The top of a user's page: avatar with an online dot, name with admin and verified badges, and
 * the registration date. avatar is the tap target around the picture.
 */
public class UserHeaderHolder extends RecyclerView.ViewHolder {
    /**
     * avatar is a separate view from avatarImageView. A click listener belongs on avatar, not on
     * the image.
     */
    public View avatar;
    public ImageView avatarImageView;
    public View onlineIndicator;
    public TextView nameTextView;
    public View adminBadge;
    public View verifiedBadge;
    public TextView registeredAtTextView;

    public UserHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_user_header, parent, false));

        avatar = itemView.findViewById(R.id.user_header_avatar_layout);
        avatarImageView = (ImageView) itemView.findViewById(R.id.user_header_avatar_image_view);
        onlineIndicator = itemView.findViewById(R.id.user_header_online_view);
        nameTextView = (TextView) itemView.findViewById(R.id.user_header_name_text_view);
        adminBadge = itemView.findViewById(R.id.user_header_admin_badge_view);
        verifiedBadge = itemView.findViewById(R.id.user_header_verified_badge_view);
        registeredAtTextView = (TextView) itemView.findViewById(R.id.user_header_registered_text_view);
    }

    /**
     * The badges take no space when hidden; the online dot keeps its place.
     */
    public void bind(ProductModel user) {
        String avatarUrl = user.getAvatarUrl();
        // A null or empty URL skips the loader and shows the placeholder at once. The loader gets
        // the same placeholder drawable for both of its drawable arguments.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.load(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                    R.drawable.ic_elralor_profile_avatar_placeholder)
                    .fit().tag(AppHolder.getInstance().application).into(avatarImageView);
        } else {
            // The placeholder has to be set here as well, or a recycled holder would keep the
            // previous user's picture.
            avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
        }
        nameTextView.setText(user.getName());
        // The localized label and the formatted date are joined by a single space, giving the
        // label text, a space, then the date.
        registeredAtTextView.setText(String.format("%s %s",
                itemView.getContext().getString(R.string.elralor_user_registered_at),
                DateFormatter.format(user.getRegisteredAt())));
        verifiedBadge.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
        adminBadge.setVisibility(user.isAdmin() ? View.VISIBLE : View.GONE);
        onlineIndicator.setVisibility(user.isOnline() ? View.VISIBLE : View.INVISIBLE);
    }
}
