package api.auth;

import app.model.AccountModel;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to a sign-in or a sign-up: the account and its access token.
 */
public class RegisterResponse {

    @SerializedName("account") private AccountModel account;
    @SerializedName("token") private String token;

    public AccountModel getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
