/*
 * Stores the first listing of a featured-listings response as the owning HomeFragment's featured
 * listing and refreshes its RecyclerView adapter; errors are ignored.
 */
package app.banner;

import java.util.List;

import listing.ListingItem;
import app.network.ApiResult;
import app.network.ResultCallback;

public class HeaderLoadListener implements ResultCallback {
    public final HomeFragment owner;

    public HeaderLoadListener(HomeFragment fragment){
        this.owner = fragment;
    }

    @Override
    public void onSuccess(Object response){
        List<ListingItem> featuredListings = (List<ListingItem>) response;
        // An empty response leaves the previous featured listing in place and skips the refresh.
        if(featuredListings.size() > 0){
            this.owner.featuredListing = featuredListings.get(0);
            this.owner.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onError(ApiResult byteArrayResult){

    }
}
