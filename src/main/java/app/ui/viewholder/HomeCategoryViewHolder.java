/*
 * Holds a home category row made of a ViewPager of category pages and a CircleIndicator, both
 * looked up once from list_item_home_category.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.ralmevan.auassistant.R;

import me.relex.circleindicator.CircleIndicator;

public class HomeCategoryViewHolder extends RecyclerView.ViewHolder {
    public ViewPager pager;
    public CircleIndicator pageIndicator;

    public HomeCategoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The row is inflated detached, because RecyclerView attaches it to the parent.
        super(inflater.inflate(R.layout.list_item_home_category, parent, false));

        pager = (ViewPager) itemView.findViewById(R.id.home_category_view_pager);
        pageIndicator = (CircleIndicator) itemView.findViewById(R.id.home_category_page_indicator);
    }
}
