/*
 * Application class that installs MultiDex, stores the application context in a static field at
 * startup, initializes the Facebook SDK, and lazily builds one Google Analytics tracker. It also
 * keeps a static foreground flag with methods to set, clear and read it.
 */
package uz.ssd.muzix.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import uz.ssd.muzix.R;

public class MuzixApplication extends MultiDexApplication {

    /**
     * Starts at -1; nothing in this class changes it.
     */
    public static int connectionState = -1;
    public static Context appContext;
    private Tracker tracker;
    private static boolean foreground;

    public static void clearForeground() {
        foreground = false;
    }

    public static void setForeground() {
        foreground = true;
    }

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass runs first, so the base context is attached before this instance is
        // passed to MultiDex.install.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Synchronized so that concurrent first calls build the tracker only once; later calls return
     * the cached one.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
