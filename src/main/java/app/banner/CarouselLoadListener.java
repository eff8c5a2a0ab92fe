/*
 * Receives the banner list from a network call, pads it for looping, stores it on the owning
 * HomeFragment and refreshes that fragment's RecyclerView adapter; errors are ignored.
 */
package app.banner;

import java.util.ArrayList;
import java.util.List;

import model.Banner;
import app.network.ApiResult;
import app.network.ResultCallback;

public class CarouselLoadListener implements ResultCallback{
    public final HomeFragment owner;

    public CarouselLoadListener(HomeFragment fragment){
        this.owner = fragment;
    }

    @Override
    public void onSuccess(Object response){
        List<Banner> banners = (List<Banner>) response;
        // For example [A, B, C] becomes [C, A, B, C, A], and a single [A] becomes [A, A, A]; an
        // empty list is stored unpadded.
        if(banners.size() > 0){
            // Wrap the list with its last and first items so the carousel can loop
            List<Banner> list = new ArrayList<Banner>();
            Banner last = banners.get(banners.size() - 1);
            list.add(last);
            list.addAll(banners);
            Banner first = banners.get(0);
            list.add(first);
            this.owner.banners = list;
        } else {
            this.owner.banners = banners;
        }
        this.owner.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult byteArrayResult){

    }
}
