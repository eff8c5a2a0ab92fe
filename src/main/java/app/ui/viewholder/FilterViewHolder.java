/*
 * Holds the filter row from list_item_filter with its three buttons, and builds label text.
 * buildFilterLabel appends a filter icon after the text, and extractParenthesized pulls the value
 * out of parentheses. buildLabel and formatValue forward to these two.
 */
package app.ui.viewholder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import app.ui.span.CenteredImageSpan;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup firstLayout;
    public Button firstButton;
    public ViewGroup secondLayout;
    public Button secondButton;
    public Button thirdButton;
    public ViewGroup firstAttributeLayout;
    public Button firstAttributeButton;
    public ViewGroup secondAttributeLayout;
    public Button secondAttributeButton;
    public Button filterButton;

    public FilterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_filter, parent, false));

        firstLayout = (ViewGroup) itemView.findViewById(R.id.filter_first_layout);
        firstButton = (Button) itemView.findViewById(R.id.filter_first_button);

        secondLayout = (ViewGroup) itemView.findViewById(R.id.filter_second_layout);
        secondButton = (Button) itemView.findViewById(R.id.filter_second_button);

        ViewGroup thirdLayout = (ViewGroup) itemView.findViewById(R.id.filter_third_layout);
        thirdButton = (Button) itemView.findViewById(R.id.filter_third_button);

        // The attribute and filter fields alias the same views as first, second and third, so a
        // change through either name hits the same button.
        firstAttributeLayout = firstLayout;
        firstAttributeButton = firstButton;
        secondAttributeLayout = secondLayout;
        secondAttributeButton = secondButton;
        filterButton = thirdButton;
    }

    public final SpannableStringBuilder buildFilterLabel(String label) {
        SpannableStringBuilder filterLabel = new SpannableStringBuilder(label);
        // The trailing space is the character the icon span covers. For example, "Price" becomes
        // "Price " and the span runs from index 5 to 6.
        filterLabel.append(" ");

        // The drawable is resolved with the Application from AppHolder, not with the row's own
        // context.
        Context context = AppHolder.getInstance().application;
        CenteredImageSpan span = new CenteredImageSpan(context, R.drawable.ic_classified_filter);
        // INCLUSIVE_INCLUSIVE means text inserted at either edge of that last character joins the
        // span.
        filterLabel.setSpan(span, filterLabel.length() - 1, filterLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return filterLabel;
    }

    public final String extractParenthesized(String text) {
        int firstIndex = text.indexOf("(");
        if (firstIndex >= 0) {
            // This finds the first ")" anywhere, not the first after "(". For "a) (b)" it is at 1,
            // before "(" at 3, so the whole text is returned.
            int secondIndex = text.indexOf(")");
            if (secondIndex >= 0 && secondIndex > firstIndex) {
                return text.substring(firstIndex + 1, secondIndex);
            }
        }

        // Text with no later closing parenthesis comes back unchanged. For example, "Size (XL"
        // stays as is, while "Size (XL)" gives "XL".
        return text;
    }

    /**
     * The name CategoryActivity uses for {@link #buildFilterLabel(String)}.
     */
    public final SpannableStringBuilder buildLabel(String label) {
        return buildFilterLabel(label);
    }

    /**
     * The name CategoryActivity uses for {@link #extractParenthesized(String)}.
     */
    public final String formatValue(String text) {
        return extractParenthesized(text);
    }
}
