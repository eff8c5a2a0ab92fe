package photo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * One page of the photo viewer: the photo at url, fitted to the screen on black. A tap on it
 * asks the host to close.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Implemented by the host activity, which closes the viewer.
     */
    public interface OnCloseListener {
        void onClose();
    }

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("com.ralmevan.geappkit.photo_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof OnCloseListener) {
                    ((OnCloseListener) getActivity()).onClose();
                }
            }
        });
        if (url != null && url.length() > 0) {
            Picasso.get().load(url).into(imageView);
        }
        return imageView;
    }
}
