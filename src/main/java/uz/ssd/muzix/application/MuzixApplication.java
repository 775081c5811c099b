package uz.ssd.muzix.application;

import android.content.Context;

import b.m.a_2;
import b.m.b_2;

import com.facebook.n;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.k;

import uz.ssd.muzix.R;

/**
 * Application subclass that holds the process-wide foreground flag and the lazily built analytics
 * tracker.
 */
public class MuzixApplication extends b_2 {

    public static int activeCount = -1;
    private k tracker;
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
        // passed to a_2.k.
        super.attachBaseContext(base);
        a_2.k(this);
    }

    /**
     * Built once on the first call; synchronized so concurrent first calls share one instance.
     */
    synchronized public k getTracker() {
        if (tracker == null) {
            d_2 analytics = d_2.k(this);
            tracker = analytics.n(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        n.s(getApplicationContext());
    }
}
