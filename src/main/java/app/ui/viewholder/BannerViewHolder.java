/*
 * Holds one banner row: a ViewPager for the banner pages and a CycleCircleIndicator for the
 * current page, both looked up once from list_item_banner.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.view.CycleCircleIndicator;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ViewPager bannerPager;
    public CycleCircleIndicator pageIndicator;

    public BannerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        super(inflater.inflate(R.layout.list_item_banner, parent, false));

        bannerPager = (ViewPager) itemView.findViewById(R.id.banner_view_pager);
        pageIndicator = (CycleCircleIndicator) itemView.findViewById(R.id.banner_page_indicator);
    }
}
