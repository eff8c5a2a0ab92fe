package account;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;
import app.data.SessionStore;
import app.model.AccountModel;

import com.google.gson.Gson;

import model.City;

/**
 * Holds the signed-in account, its access token, the chosen city and the region, and keeps them
 * in SharedPreferences so that they are readable at start-up, before any request is made.
 * Every change is broadcast locally as "kAccountManagerChangedNotification".
 */
public class AccountStore implements SessionStore.Source {

    public static final String KEY_ACCOUNT = "co.ralmevan.assistant.account";

    public static final String KEY_ACCESS_TOKEN = "co.ralmevan.assistant.access_token";

    public static final String KEY_CITY = "co.ralmevan.assistant.city";

    public static final String KEY_REGION_ID = "co.ralmevan.assistant.region_id";

    public static final Object LOCK = new Object();

    public static AccountStore instance;

    public final SharedPreferences preferences;

    /**
     * The account; never null, and blank while signed out. The other names are the same value,
     * read under them by callers.
     */
    public AccountModel account;
    public AccountModel accountModel;
    public AccountModel currentUser;
    public AccountModel currentAccount;
    public AccountModel user;
    public AccountModel session;

    /**
     * The access token, null while signed out. The other names are the same value.
     */
    public String accessToken;
    public String token;
    public String baseUrl;
    public String title;

    /**
     * The home city: the one picked on home, else the signed-in account's own; null for all cities.
     */
    public City city;

    /**
     * The city picked on home (kept under KEY_CITY), or null while none is picked.
     */
    public City pickedCity;

    public int regionId;

    public final Gson gson = new Gson();

    /**
     * Reads the stored values. AppHolder must hold the application already.
     */
    public AccountStore() {
        preferences = AppHolder.getInstance().application.getSharedPreferences(KEY_ACCOUNT, 0);
        pickedCity = gson.fromJson(preferences.getString(KEY_CITY, null), City.class);
        setAccount(gson.fromJson(preferences.getString(KEY_ACCOUNT, null), AccountModel.class),
                preferences.getString(KEY_ACCESS_TOKEN, null));
        regionId = preferences.getInt(KEY_REGION_ID, 0);
    }

    /**
     * Gets the singleton AccountStore instance.
     *
     * @return The singleton instance.
     */
    public static AccountStore getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AccountStore();
            }
            return instance;
        }
    }

    private void setAccount(AccountModel model, String accessToken) {
        if (model == null || accessToken == null) {
            model = new AccountModel();
            accessToken = null;
        }
        account = accountModel = currentUser = currentAccount = user = session = model;
        this.accessToken = token = baseUrl = title = accessToken;
        city = pickedCity != null || model.getProfile() == null ? pickedCity : model.getProfile().getCity();
    }

    public boolean isLoggedIn() {
        return accessToken != null;
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    /**
     * Signs in: stores the account with its token.
     */
    public void saveAccount(AccountModel model, String accessToken) {
        setAccount(model, accessToken);
        save();
        notifyChanged();
    }

    /**
     * Replaces the signed-in account and keeps the token.
     */
    public void saveAccount(AccountModel model) {
        saveAccount(model, accessToken);
    }

    public void updateAccount(AccountModel model) {
        saveAccount(model);
    }

    /**
     * Signs out.
     */
    public void clearAccount() {
        saveAccount(null, null);
    }

    public void clear() {
        clearAccount();
    }

    /**
     * Writes the current values; callers broadcast the change themselves.
     */
    public void save() {
        preferences.edit()
                .putString(KEY_ACCOUNT, isLoggedIn() ? gson.toJson(account) : null)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_CITY, pickedCity == null ? null : gson.toJson(pickedCity))
                .putInt(KEY_REGION_ID, regionId)
                .apply();
    }

    public void markNotificationsRead() {
        account.markNotificationsRead();
        save();
        notifyChanged();
    }

    public void refresh() {
        markNotificationsRead();
    }

    public int getUserId() {
        return account.getId();
    }

    public int getSize() {
        return getUserId();
    }

    public String getAvatarUrl() {
        return account.getAvatarUrl();
    }

    public String getAvatar() {
        return getAvatarUrl();
    }

    public boolean isAllCities() {
        return city == null;
    }

    public int getCityId() {
        return city == null ? 0 : city.getId();
    }

    public void setCity(City city) {
        this.city = pickedCity = city;
        save();
        notifyChanged();
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegion(City region) {
        regionId = region.getId();
        save();
        notifyChanged();
    }

    private void notifyChanged() {
        Application application = ReceiverRegistry.getInstance().application;
        if (application != null) {
            LocalBroadcastManager.getInstance(application)
                    .sendBroadcast(new Intent("kAccountManagerChangedNotification"));
        }
    }
}
