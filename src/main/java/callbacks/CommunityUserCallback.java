package callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.CommunityUserActivity;

import model.Message;

/**
 * The community profile, looked up by id or by username: it becomes the screen's user, titles
 * the screen and enables the menu.
 */
public class CommunityUserCallback implements ResultCallback {
    private final CommunityUserActivity activity;

    public CommunityUserCallback(CommunityUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        Message user = (Message) value;

        activity.user = user;
        activity.userId = user.getId();
        activity.setTitle(user.getUsername());
        activity.invalidateOptionsMenu();
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.handleResponseError(result);
    }
}
