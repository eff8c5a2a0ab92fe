/*
 * Binds a user row. The avatar loads from the user's avatar URL through the shared image loader,
 * with a placeholder when the URL is empty. The username is shown as given, and the detail line
 * joins a localized registered-at label with the formatted creation date.
 */
package app.elralor.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import model.User;
import com.squareup.picasso.RequestCreator;
import app.image.ImageLoader;
import app.util.DateFormatter;

public class UserHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImage;
    /**
     * Same view instance as avatarImage, so either name can be used.
     */
    public ImageView avatarImageView;
    public TextView usernameText;
    public TextView detailText;

    public UserHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_simple_user, parent, false));
        this.avatarImage  = (ImageView) this.itemView.findViewById(R.id.user_image_view);
        this.avatarImageView = this.avatarImage;
        this.usernameText = (TextView) this.itemView.findViewById(R.id. user_username_text_view);
        this.detailText   = (TextView) this.itemView.findViewById(R.id. user_detail_text_view);
    }

    public void bind(User item) {
        User user = (User) item;
        String urlString = user.getAvatarUrl();
        // A null or empty URL sets the placeholder directly instead of starting a load.
        if (!TextUtils.isEmpty(urlString)) {
            RequestCreator request = ImageLoader.load(urlString, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
            // noFade stops the loaded avatar from fading in over the placeholder.
            request.noFade();
            request.tag(AppHolder.getInstance().application);
            request.into(this.avatarImage, null);
        } else {
            avatarImage.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
        }

        this.usernameText.setText(user.getUsername());

        // Produces the label, one space, then the date. The label string is read from the
        // application rather than the row's own context.
        this.detailText.setText(String.format("%s %s",
                AppHolder.getInstance().application.getString(R.string.elralor_user_registered_at),
                DateFormatter.format(user.getCreatedAt())
        ));
    }
}
