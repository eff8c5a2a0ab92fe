/*
 * Builds the list row for a native ad in code rather than from one layout. It makes a
 * NativeAdLayout as the item view, inflates the ad row into it, and places a MediaView for the
 * icon and one for the media into their slots. It then looks up the label, body and button views.
 * Each field pair holds one view, so either name reaches the same view.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

/**
 * A native ad in a list: icon, title, sponsored label, options corner, media, social context,
 * body and call to action. The row is a NativeAdLayout holding the ad's views; the screens read
 * the views under two sets of names, which are the same views. nativeAd is the ad the views are
 * registered to.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    /**
     * Nothing in this class assigns it, so it stays null until a caller sets it.
     */
    public NativeAd nativeAd;

    public NativeAdLayout adLayout;
    public NativeAdLayout adContainer;
    public View adView;
    public View adRoot;
    public ViewGroup adChoicesContainer;
    public ViewGroup adOptionsContainer;
    public MediaView iconView;
    public MediaView adIcon;
    public MediaView mediaView;
    public TextView titleTextView;
    public TextView adTitle;
    public TextView sponsoredTextView;
    public TextView sponsoredLabel;
    public TextView socialContextTextView;
    public TextView bodyTextView;
    public TextView adBody;
    public Button callToActionButton;
    public Button adCallToAction;

    public NativeAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The item view is a NativeAdLayout made from the parent's context, not inflated; the
        // inflated row is added inside it below.
        super(new NativeAdLayout(parent.getContext()));
        Context context = parent.getContext();

        adLayout = adContainer = (NativeAdLayout) itemView;
        // The root is made in code, so it carries no params from XML; it gets RecyclerView params
        // here to take the full width and the height of its content.
        adLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The parent is passed with attachToRoot false so the row gets params generated for
        // adLayout, and the next line adds it once.
        adView = adRoot = inflater.inflate(R.layout.list_item_native_ad, adLayout, false);
        // The row must be added before the findViewById calls below, which search the item view
        // and would return null for slots that are not yet inside it.
        adLayout.addView(adView);

        // The icon is a MediaView created here and added to fill the ad_icon_layout slot.
        iconView = adIcon = new MediaView(context);
        ((ViewGroup) itemView.findViewById(R.id.ad_icon_layout)).addView(iconView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The media view is added the same way, filling the ad_media_layout slot.
        mediaView = new MediaView(context);
        ((ViewGroup) itemView.findViewById(R.id.ad_media_layout)).addView(mediaView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        adChoicesContainer = adOptionsContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_layout);
        titleTextView = adTitle = (TextView) itemView.findViewById(R.id.ad_title_text_view);
        sponsoredTextView = sponsoredLabel = (TextView) itemView.findViewById(R.id.ad_sponsored_text_view);
        socialContextTextView = (TextView) itemView.findViewById(R.id.ad_social_context_text_view);
        bodyTextView = adBody = (TextView) itemView.findViewById(R.id.ad_body_text_view);
        callToActionButton = adCallToAction = (Button) itemView.findViewById(R.id.ad_call_to_action_button);
    }
}
