package screen;

import android.app.Activity;
import android.content.Intent;

import account.AccountStore;
import app.model.AccountModel;
import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.PhoneVerifyActivity;

/**
 * Result of submitting the phone code. When the number is saved to the profile the server returns
 * the updated account, which is stored. Either way the screen closes with the verified number as
 * its result; an error hides the loading state and keeps the screen open.
 */
public class PhoneVerifyProfileCallback implements ResultCallback {
    private final PhoneVerifyActivity activity;

    public PhoneVerifyProfileCallback(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        activity.showLoading(false);

        if (value instanceof AccountModel) {
            AccountStore.getInstance().updateAccount((AccountModel) value);
        }

        Intent data = new Intent();
        data.putExtra("co.ralmevan.assistant.phone_number", activity.phoneNumber);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onError(ApiResult result) {
        activity.showLoading(false);
        activity.handleResponseError(result);
    }
}
