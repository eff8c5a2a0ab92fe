/*
 * Inflates the avatar row without attaching it to parent, since RecyclerView attaches it later,
 * and keeps its image and text views for the adapter to fill; it binds no data itself.
 */
package app.profile.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The avatar row of the profile editor, with the prompt to change the photo.
 */
public class AccountPhotoHolder extends RecyclerView.ViewHolder {
    public ImageView accountImage;
    public TextView profileText;

    public AccountPhotoHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_account_photo, parent, false));

        accountImage = (ImageView) itemView.findViewById(R.id.account_image_view);
        profileText = (TextView) itemView.findViewById(R.id.account_photo_text_view);
    }
}
