package app.banner;

import account.AccountStore;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;

/**
 * Result of pulling the profile to refresh: the account is stored (which tells the screens that
 * show it) and the list is redrawn. The spinner stops either way.
 */
public class ProfileCallback implements ResultCallback {
    private final ProfileFragment fragment;

    public ProfileCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object value) {
        AccountStore.getInstance().saveAccount((AccountModel) value);
        fragment.refreshLayout.setRefreshing(false);
        fragment.profileRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.handleResponseError(result);
    }
}
