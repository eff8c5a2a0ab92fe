/*
 * Finishes the login screen after the login request returns. An error hides the progress indicator
 * and goes to the screen's error handling. A success shows a toast and returns RESULT_OK with the
 * account as JSON, the entered password and the token as intent extras, then closes the screen.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.LoginActivity;
import com.google.gson.Gson;

import api.auth.RegisterResponse;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;

public class LoginResultCallback implements ResultCallback
{
  public final LoginActivity loginActivity;

  /**
   * The password typed on the login screen, kept so it can be returned to the caller with the
   * result.
   */
  public final String password;

  public LoginResultCallback(LoginActivity loginActivity, String password)
  {
    this.loginActivity = loginActivity;
    this.password = password;
  }

  @Override
  public void onError(ApiResult apiResult)
  {
    loginActivity.showProgress(false);
    loginActivity.handleResponseError(apiResult);
  }

  @Override
  public void onSuccess(Object object)
  {
    RegisterResponse registerResponse = (RegisterResponse)object;
    Toast.makeText(loginActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
    Activity activity = loginActivity;
    AccountModel account = registerResponse.getAccount();
    String token = registerResponse.getToken();
    Intent intent = new Intent();
    // The account is passed as a string made by Gson for AccountModel, so the reader must decode
    // it as the same type.
    intent.putExtra("co.ralmevan.assistant.account", new Gson().toJson(account, AccountModel.class));
    intent.putExtra("co.ralmevan.assistant.password", password);
    intent.putExtra("co.ralmevan.assistant.token", token);
    // The result is set before finish so the calling activity receives these extras. The three
    // extra keys must match those the caller reads.
    activity.setResult(Activity.RESULT_OK, intent);
    loginActivity.finish();
  }
}
