/*
 * Handles a profile save. On success it stores the returned account in the account store and
 * closes the activity; on error it hides progress and hands the error to the activity.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.EditProfileActivity;

import account.AccountStore;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;

public class EditProfileSaveCallback implements ResultCallback {
    public final EditProfileActivity activity;

    public EditProfileSaveCallback(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        AccountModel account = (AccountModel) result;
        AccountStore.getInstance().updateAccount(account);

        // Progress is left on in this branch because the activity finishes right away.
        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}
