package app.elralor.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import model.ProductModel;

import java.util.Locale;

/**
 * A user's rating and review count, or a note that there are no reviews yet. The row opens the
 * reviews.
 */
public class RatingHolder extends RecyclerView.ViewHolder {

    public View ratingLayout;
    public RatingBar ratingBar;
    public TextView ratingTextView;
    public TextView reviewCountTextView;
    public View emptyView;

    public RatingHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_rating, parent, false));
        this.ratingLayout = this.itemView.findViewById(R.id.rating_layout);
        this.ratingBar = (RatingBar) this.itemView.findViewById(R.id.rating_bar);
        this.ratingTextView = (TextView) this.itemView.findViewById(R.id.rating_text_view);
        this.reviewCountTextView = (TextView) this.itemView.findViewById(R.id.rating_review_count_text_view);
        this.emptyView = this.itemView.findViewById(R.id.rating_empty_view);
    }

    /**
     * A rating of 4.36 from 12 reviews shows "4.4" and "(12)"; with no reviews only the note
     * shows, in the same space.
     */
    public void bind(ProductModel user) {
        if (user.getReviewCount() > 0) {
            this.ratingTextView.setText(String.format(Locale.US, "%.1f", user.getRating()));
            this.ratingBar.setRating(user.getRating());
            this.reviewCountTextView.setText(String.format(Locale.US, "(%d)", user.getReviewCount()));
            this.emptyView.setVisibility(View.INVISIBLE);
            this.ratingLayout.setVisibility(View.VISIBLE);
        } else {
            this.ratingLayout.setVisibility(View.INVISIBLE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
