/*
 * Inflates the followship row without attaching it to the parent, since RecyclerView attaches rows
 * itself. It looks up the three buttons once, so callers reach them through public fields instead
 * of searching the view on every bind.
 */
package app.elralor.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class FollowshipHolder extends RecyclerView.ViewHolder {

    public Button followButton;
    public Button followingButton;
    public Button followerButton;

    public FollowshipHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_user_followship, parent, false));
        this.followButton   = (Button) this.itemView.findViewById(R.id. user_follow_button);
        this.followingButton   = (Button) this.itemView.findViewById(R.id. user_following_button);
        this.followerButton   = (Button) this.itemView.findViewById(R.id. user_follower_button);
    }
}
