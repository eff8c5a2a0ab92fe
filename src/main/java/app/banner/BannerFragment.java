/*
 * Displays one banner image and, when it is tapped, opens whatever the banner points to and
 * reports the tap to the server. onCreate turns the string argument into a Banner through d_2.a.
 * onCreateView then relies on that banner both to load the image with Picasso and inside the click
 * listener, so the banner argument has to be supplied before the view is created. The click
 * listener picks a destination by comparing the banner's type to four BannerType values, then
 * enqueues a request whose result is ignored.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.ResponseHandlerEmpty;

import app.network.ApiResult;
import app.network.ResultCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.CategoryActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.UserActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

import model.Banner;
import promo.BannerType;

import app.request.RequestTemplates;

public class BannerFragment extends Fragment {

    /**
     * Set only in onCreate from the fragment arguments; stays null when the arguments or the
     * banner string are absent.
     */
    public Banner banner;

    /**
     * Defaults to 0 when the arguments carry no index; nothing in this class reads it.
     */
    public int bannerIndex;

    public BannerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Callers must store the banner string under exactly this key, or no banner is set.
            String banner_str = getArguments().getString("co.golisting.listing.banner");
            if (banner_str != null) {
                banner = (Banner) d_2.a(banner_str, Banner.class);
            }
            bannerIndex = getArguments().getInt("co.golisting.listing.banner_index", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banner, container, false);

        ImageView banner_thumbnail = (ImageView) rootView.findViewById(R.id.banner_image_view);
        // With a null or empty URL nothing is loaded, and the view keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(banner.getImageUrl())) {
            RequestCreator ir = Picasso.get().load(banner.getImageUrl());
            ir.noFade();
            // Tagging with the context lets every request from this screen be paused or cancelled
            // together through Picasso's tag methods.
            ir.tag(getContext());
            ir.into(banner_thumbnail, null);
        }

        banner_thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type matching none of the four values opens nothing, but the tap is still
                // reported below.
                if (banner.getType() == BannerType.BannerTypeLink.getValue()) {
                    if (!TextUtils.isEmpty(banner.getLink())) {
                        Uri uri = Uri.parse(banner.getLink()).buildUpon().build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else if (banner.getType() == BannerType.BannerTypeUser.getValue()) {
                    // A missing id skips navigation only; the report below is sent for every tap.
                    if (banner.getUserId() != null) {
                        Intent intent = UserActivity.createSimpleUserIntent(getActivity(), banner.getUserId());
                        startActivity(intent);
                    }
                } else if (banner.getType() == BannerType.BannerTypeClassified.getValue()) {
                    if (banner.getClassifiedId() != null) {
                        Intent intent = ClassifiedActivity.createIntent(getActivity(), banner.getClassifiedId());
                        startActivity(intent);
                    }
                } else if (banner.getType() == BannerType.BannerTypeCategory.getValue()) {
                    if (banner.getCategoryId() != null) {
                        Intent intent = CategoryActivity.createIntent(getActivity(), banner.getCategoryId());
                        startActivity(intent);
                    }
                }

                // report the banner click to the server
                ApiClient api = ApiClient.getInstance();
                int bannerId = banner.getId();
                // Both outcomes are ignored, so a failed report is silent and does not affect the
                // user.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object payload) {
                        String s = (String) payload;
                    }

                    @Override
                    public void onError(ApiResult error) {
                    }
                };
                Request.Builder requestBuilder = new Request.Builder();
                StringBuilder url = new StringBuilder();
                a1_2.j(url, "https://service.example");
                // The banner id fills the %d of the path template, for example id 42 with
                // /api/v2/access-banner/%d/.
                Request request = RequestTemplates.buildRequest(Locale.US, "/api/v2/access-banner/%d/",
                        new Object[]{bannerId}, url, requestBuilder);
                Call call = api.client.newCall(request);
                // Enqueued asynchronously, so onClick returns at once and the response is handled
                // later on a background thread.
                call.enqueue(new ResponseHandlerEmpty(api, callback));
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
