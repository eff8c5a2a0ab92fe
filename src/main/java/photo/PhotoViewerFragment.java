package photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import app.image.ImageLoader;

/**
 * One page of the photo viewer: the photo at url, fitted to the screen. A tap on it asks the
 * hosting activity, an OnCloseListener, to close the viewer.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Implemented by the activity that shows the pages.
     */
    public interface OnCloseListener {
        void onClose();
    }

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("com.ralmevan.geappkit.photo_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photoviewerkit_fragment_photo_viewer, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.photo_image_view);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(url, R.drawable.ic_elralor_listing_photo_placeholder,
                    R.drawable.ic_elralor_listing_photo_placeholder)
                    .tag(AppHolder.getInstance().application).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnCloseListener) getActivity()).onClose();
            }
        });
        return view;
    }
}
