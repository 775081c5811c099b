/*
 * Decides where the app goes at start-up and, for a signed-in user, loads shared data before
 * opening the dashboard. onCreate opens the database and copies playback preferences into
 * AppState. onResume routes by the stored cookie and the network state: to sign-in, to offline
 * playlists, or to a cookie check on the server. Server replies come back through onResponse,
 * where each handler stores its result in AppState and starts the next request: login, then
 * genres, then playlist covers, then ads, then the dashboard. A 403 error or an unreadable login
 * reply starts a fresh login with the stored email and password.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.data.AppDatabase;
import uz.ssd.muzix.data.BannerDao;
import uz.ssd.muzix.data.DefaultCoverDao;
import uz.ssd.muzix.data.GenreDao;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.model.TrackMetadata;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * first launch activity
 */
public class LaunchActivity extends BaseMusicActivity {

    /**
     * Read from preferences on every resume; an empty value means there is no session.
     */
    private String sessionCookie;

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        int action = intent.getIntExtra("action", -1);
        if (action == 37 || action == 0) {
            // Actions 37 and 0 both carry a reply whose data object holds user_id and cookie.
            handleLoginResponse(intent.getStringExtra("response_data"));
        } else if (action == 29) {
            // If the reply already carries a parcelable list under data, that list is used as is.
            // Otherwise the raw JSON is saved by the DAO, and the list it returns becomes
            // AppState.genres. The covers request then continues the chain.
            AppState.genres = intent.hasExtra("data") ? intent.getParcelableArrayListExtra("data") : new GenreDao(LaunchActivity.this).saveGenres(intent.getStringExtra("response_data"));
            new MuzixApi().loadPlaylistCovers(this, this);
        } else if (intent.getIntExtra("action", -1) == 18) {
            AppState.defaultCovers = intent.hasExtra("data") ? intent.getParcelableArrayListExtra("data") : new DefaultCoverDao(LaunchActivity.this).saveDefaultCovers(intent.getStringExtra("response_data"));
            new MuzixApi().loadAds(this, this);
        } else if (action == 5) {
            AppState.banners = intent.hasExtra("data") ? intent.getParcelableArrayListExtra("data") : new BannerDao(LaunchActivity.this).saveBanners(intent.getStringExtra("response_data"));
            Intent dashboardIntent = new Intent(this, DashBoardActivity.class);
            // Clearing the task removes this activity, so back from the dashboard does not return
            // to the launch screen.
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboardIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created only to set up the database before any DAO or store below is used.
        new AppDatabase(LaunchActivity.this);

        // get deeplink data if exists
        Uri data = getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            if (params != null) {
                String first = "";
                for (int i = 0; i < params.size(); i++) {
                    first = first + params.get(i);
                }
            }
        }
        AppState.lastUpdateTime = System.currentTimeMillis();
        // Preferences hold strings. Any non-empty value turns nonStopPlay and autoDownload on,
        // while onlyWifi is on when its value is empty.
        AppState.nonStopPlay = !MuzixUtils.getPref(LaunchActivity.this, "nonStopPlay").equals("");
        AppState.autoDownload = !MuzixUtils.getPref(LaunchActivity.this, "autoDownload").equals("");
        AppState.onlyWifi = MuzixUtils.getPref(LaunchActivity.this, "onlyWIFI").equals("");
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionCookie = MuzixUtils.getPref(LaunchActivity.this, "cookie");
        // Counted before routing, so a user with no network but with saved playlists can still
        // reach OfflineActivity.
        Boolean anySourcesExists = new OfflineSourceStore(LaunchActivity.this).getAll().size() > 0;

        Intent intent;
        if (sessionCookie.isEmpty()) {
            intent = new Intent(LaunchActivity.this, SignInActivity.class);
        } else {
            // With a network the cookie is checked on the server, and routing continues from the
            // reply in onResponse or onServerError.
            if (MuzixUtils.checkNetwork(this)) {
                new MuzixApi().checkCookie(LaunchActivity.this, this, sessionCookie);
            } else {
                if (!anySourcesExists) {
                    intent = new Intent(LaunchActivity.this, SignInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    intent = new Intent(LaunchActivity.this, OfflineActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.to_top, R.anim.to_bottom);
                }
            }
            // Every cookie branch either starts its own screen or waits for the server. This
            // return keeps them off the shared start below, which only the empty-cookie case uses.
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    // ****** Authorization ****** //
    private void handleLoginResponse(String serverResponse) {

        try {
            JSONObject json = (new JSONObject(serverResponse)).getJSONObject("data");

            TrackMetadata user = new TrackMetadata(json.getInt("user_id"));
            user.setCookie(json.getString("cookie"));
            JSONObject profile = json.optJSONObject("profile");
            // Saved before the profile check, so both the dashboard path and the sign-up path keep
            // the new cookie.
            MuzixUtils.putPref(LaunchActivity.this, "cookie", json.getString("cookie"));

            // A missing profile or username opens SignUpActivity in profile mode with the id and
            // cookie, instead of loading data.
            if (profile != null && profile.has("username")) {

                // save to db
                user.setUserName(profile.getString("username"));
                // getString and getInt throw when a key is missing, which lands in the catch and
                // retries login.
                user.setFirstName(profile.getString("first_name"));
                user.setLastName(profile.getString("last_name"));
                user.setAgeMin(profile.getInt("age_min"));
                user.setAgeMax(profile.getInt("age_max"));
                user.setDateOfBirth(profile.getString("dob"));
                user.setGender(profile.getString("gender"));
                user.setPicture(profile.getString("picture"));
                user.setTimeZone(profile.getString("timezone"));
                new UserStore(LaunchActivity.this).saveUser(user);

                AppState.user = user;

                new MuzixApi().loadGenres(LaunchActivity.this, this);
            } else {
                Intent profileData = new Intent(LaunchActivity.this, SignUpActivity.class);
                profileData.putExtra("user_id", user.getId());
                profileData.putExtra("cookie", user.getCookie());
                profileData.putExtra("mode", "profile");
                startActivity(profileData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure falls back to a fresh login with the email and password kept in
            // preferences, and that reply comes back through onResponse.
            new MuzixApi().login(LaunchActivity.this, this, MuzixUtils.getPref(LaunchActivity.this, "email"), MuzixUtils.getPref(LaunchActivity.this, "pass"));
        }
    }

    @Override
    public void onServerError(Intent intent) {
        // On 403 the base handling is skipped and the stored credentials are used to log in again.
        if (intent.getIntExtra("error_code", 0) == 403) {
            new MuzixApi().login(LaunchActivity.this, this, MuzixUtils.getPref(LaunchActivity.this, "email"), MuzixUtils.getPref(LaunchActivity.this, "pass"));
        } else {
            super.onServerError(intent);
            // Shows a Russian message saying sign-in failed and asking the user to try again.
            Toast.makeText(LaunchActivity.this, "Не удалось войти. Попробуйте еще раз.", Toast.LENGTH_SHORT).show();
        }
    }
}
