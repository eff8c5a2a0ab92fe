/*
 * Inflates one reason row and finds its text and check views once, so each later bind only sets
 * content. bind always sets the check drawable, either selected or unselected, so a recycled row
 * cannot keep an old check as long as the adapter binds every position.
 */
package rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * One reason on a report screen, with a check mark on the chosen one.
 */
public class ReasonViewHolder extends RecyclerView.ViewHolder {
    public TextView reasonText;
    public ImageView checkImage;

    public ReasonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false leaves the inflated row unattached, because RecyclerView adds the row to
        // the parent itself.
        super(inflater.inflate(R.layout.list_item_reason, parent, false));

        reasonText = (TextView) itemView.findViewById(R.id.reason_text_view);
        checkImage = (ImageView) itemView.findViewById(R.id.reason_check_image_view);
    }

    public void bind(String reason, boolean selected) {
        reasonText.setText(reason);
        checkImage.setImageResource(selected ? R.drawable.ic_elralor_choice_selected
                : R.drawable.ic_elralor_choice_unselected);
    }
}
