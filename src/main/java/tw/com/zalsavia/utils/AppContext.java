package tw.com.zalsavia.utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application. SQLManager reads its data directory through getInstance() when it loads.
 */
public class AppContext extends Application {

    private static AppContext mInstance = null;

    public static AppContext getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // FirebaseInitProvider does this where the platform runs manifest providers first.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }
}
