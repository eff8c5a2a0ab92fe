package app.profile.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The signed-in account at the top of the profile: avatar, name and email. accountImageButton
 * covers the avatar as a tap target of its own.
 */
public class ProfileAccountHolder extends RecyclerView.ViewHolder {
    public ImageView avatarImageView;
    public Button accountImageButton;
    public TextView nameTextView;
    public TextView emailTextView;

    public ProfileAccountHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_profile_account, parent, false));

        avatarImageView = (ImageView) itemView.findViewById(R.id.profile_avatar_image_view);
        accountImageButton = (Button) itemView.findViewById(R.id.profile_account_image_button);
        nameTextView = (TextView) itemView.findViewById(R.id.profile_name_text_view);
        emailTextView = (TextView) itemView.findViewById(R.id.profile_email_text_view);
    }
}
