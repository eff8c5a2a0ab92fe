/*
 * Shows one listing photo in a Fragment and opens a full-screen viewer when the photo is tapped.
 * onCreate reads the photo, its index and the list of all photo URLs from the arguments Bundle.
 * onCreateView then loads the photo's URL into an ImageView through ImageLoader, or shows a
 * placeholder when the URL is empty. The click handler passes the whole URL list and this photo's
 * index to PhotoViewerActivity.
 */
package app.listing.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.model.ListingImage;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.photoviewerkit.ui.PhotoViewerActivity;

import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ListingPhotoFragment extends Fragment {

    /**
     * All URLs of the listing, passed to the viewer; the empty default stays only when there are
     * no arguments.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();

    public ListingImage photo;
    /**
     * The position of this photo in photoUrls, passed to the viewer on click.
     */
    public int photoIndex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are null, photo keeps its initial value and photoUrls keeps the empty list.
        if (getArguments() != null) {
            String photoJson = getArguments().getString("com.ralmevan.geappkit.listing_photo");
            if (photoJson != null) {
                // photo is set only when the JSON argument is present; otherwise it keeps its
                // earlier value.
                photo = (ListingImage) d_2.a(photoJson, ListingImage.class);
            }

            // getInt returns 0 when the key is missing.
            photoIndex = getArguments().getInt("com.ralmevan.geappkit.listing_photo_index");
            photoUrls = getArguments().getStringArrayList("com.ralmevan.geappkit.listing_photo_urls");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.elralor_fragment_listing_photo, container, false);

        ImageView imageView = view.findViewById(R.id.listing_photo_image_view);
        // onCreateView relies on photo having been set in onCreate from the arguments.
        String imageUrl = photo.getImageUrl();
        // TextUtils.isEmpty treats both null and "" as empty, and either case takes the
        // placeholder branch without starting a load.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The same placeholder drawable is passed for both drawable arguments.
            RequestCreator request = ImageLoader.load(imageUrl, R.drawable.ic_elralor_listing_photo_placeholder,
                    R.drawable.ic_elralor_listing_photo_placeholder);
            // noFade makes Picasso show the loaded image without its default fade-in.
            request.noFade();
            // Tagging with the context groups this request with others that share the tag, so
            // Picasso can pause or cancel them together.
            request.tag(getContext());
            request.into(imageView, null);
        } else {
            imageView.setImageResource(R.drawable.ic_elralor_listing_photo_placeholder);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The viewer gets the full URL list and this photo's index rather than just the
                // single URL.
                Intent intent = PhotoViewerActivity.createIntent(activity, photoUrls, photoIndex);
                ListingPhotoFragment.this.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
