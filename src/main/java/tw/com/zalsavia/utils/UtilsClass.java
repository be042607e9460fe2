/*
 * Static helpers that take a Context or Activity from the caller and keep no state of their own: a
 * connectivity check, a per-install id stored in shared preferences, and dismissing the soft
 * keyboard.
 */
package tw.com.zalsavia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class UtilsClass {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * This install's device id: a random UUID made on first use and kept in "SAVE_DATA".
     */
    public static String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SAVE_DATA", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("UUID", "");
        // An empty stored value is treated like a missing key, so the id is made once and returned
        // unchanged on every later call.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so a call made straight after this one reads the same
            // id.
            sharedPreferences.edit().putString("UUID", uuid).commit();
        }
        return uuid;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the call does nothing.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
