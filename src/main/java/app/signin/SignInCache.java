/*
 * Reads the saved Google sign-in account from a private SharedPreferences store, shared through
 * one process-wide instance. getInstance creates that instance lazily under a static lock.
 * getSavedAccount looks up the default account id, then the serialized account stored under that
 * id, and parses it. It returns null when either value is missing or parsing fails. Each
 * preference read goes through getStoredString, which holds the instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInCache {
    public static final Lock sLk = new ReentrantLock();
    @GuardedBy("sLk")
    public static SignInCache sInstance;
    public final Lock mLk = new ReentrantLock();
    @GuardedBy("mLk")
    public final SharedPreferences mPrefs;

    public SignInCache(Context context) {
        this.mPrefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInCache getInstance(Context context) {
        // A null context fails fast with a NullPointerException before the lock is taken.
        Objects.requireNonNull(context, "null reference");
        sLk.lock();
        try {
            if (sInstance == null) {
                // Built from the application context, so the instance kept for the process does
                // not reference the caller's own context.
                sInstance = new SignInCache(context.getApplicationContext());
            }
            SignInCache signInCache = sInstance;
            return signInCache;
        } finally {
            sLk.unlock();
        }
    }

    public GoogleSignInAccount getSavedAccount() {
        String defaultId = getStoredString("defaultGoogleSignInAccount");
        // An empty or missing default id gives null without a second read.
        if (!TextUtils.isEmpty(defaultId)) {
            // For a default id of "123", the key read is "googleSignInAccount:123".
            String serialized = getStoredString("googleSignInAccount" + ":" + defaultId);
            if (serialized != null) {
                try {
                    // A JSONException from parsing is caught and yields null, the same result as a
                    // missing entry.
                    return GoogleSignInAccount.f(serialized);
                } catch (JSONException unused) {
                }
            }
        }
        return null;
    }

    public final String getStoredString(String key) {
        this.mLk.lock();
        try {
            // Returns null when the key is absent.
            return this.mPrefs.getString(key, null);
        } finally {
            this.mLk.unlock();
        }
    }
}
