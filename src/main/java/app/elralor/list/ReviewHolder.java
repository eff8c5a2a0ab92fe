/*
 * Inflates the review row and looks up its user button, avatar, rating bar, date, username and
 * content views once. The second group of fields holds no views of its own: each is given the same
 * instance as a field in the first group. Callers may use either name, and a change made through
 * one shows through the other.
 */
package app.elralor.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class ReviewHolder extends RecyclerView.ViewHolder {

    public Button     userButton;
    public ImageView userImageView;
    public RatingBar ratingBar;
    public TextView  dateText;
    public TextView  usernameText;
    public TextView   contentText;
    public Button userLayout;
    public ImageView avatarImageView;
    public TextView dateTextView;
    public TextView nameTextView;
    public TextView contentTextView;

    public ReviewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_review, parent, false));
        this.userButton = (Button) this.itemView.findViewById(R.id. review_user_button);
        this.userImageView = (ImageView) this.itemView.findViewById(R.id. review_user_image_view);
        this.ratingBar = (RatingBar) this.itemView.findViewById(R.id. review_rating_bar);
        this.dateText     = (TextView) this.itemView.findViewById(R.id. review_date_text_view);
        this.usernameText = (TextView) this.itemView.findViewById(R.id. review_username_text_view);
        this.contentText  = (TextView) this.itemView.findViewById(R.id. review_content_text_view);
        // These aliases must be assigned after the lookups above, or they would stay null.
        this.userLayout = this.userButton;
        this.avatarImageView = this.userImageView;
        this.dateTextView = this.dateText;
        this.nameTextView = this.usernameText;
        this.contentTextView = this.contentText;
    }
}
