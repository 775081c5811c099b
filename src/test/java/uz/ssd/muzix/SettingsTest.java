/*
 * Checks the settings screen: it shows the signed-in user's details, its two switches write
 * preferences that a fresh app start reads back into AppState, and logout ends the session both
 * for e-mail and Facebook accounts. The switches' state lives in static AppState fields, so
 * defaults() puts them back after each test and also stands in for a new process in the first
 * test. Logout is checked on the stored prefs, the saved user, the server session and a fresh
 * launch.
 */
package uz.ssd.muzix;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * AppState fields are static and outlive a test, so they are reset to the app's defaults: no
     * auto-download, Wi-Fi only.
     */
    @After
    public void defaults() {
        AppState.autoDownload = false;
        AppState.onlyWifi = true;
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static CompoundButton toggle(SettingsActivity settings, int id) {
        return (CompoundButton) settings.findViewById(id);
    }

    @Test
    public void showsTheUserAndKeepsTheSwitchesForTheNextStart() throws Exception {
        TestUser user = TestUser.register();
        SettingsActivity settings = AuthFlow.openSettings(user.start());
        assertEquals("Логин: " + user.username, text(settings, R.id.loginText));
        assertEquals("Имя: Ali", text(settings, R.id.firstNameText));
        assertEquals("Фамилия: Valiev", text(settings, R.id.lastNameText));
        // A new user starts with the default switches.
        assertFalse(toggle(settings, R.id.autoDownloadSwitch).isChecked());
        assertTrue(toggle(settings, R.id.onWifiSwitch).isChecked());

        toggle(settings, R.id.autoDownloadSwitch).performClick();
        toggle(settings, R.id.onWifiSwitch).performClick();
        // Turning auto-download on stores "1", and turning Wi-Fi-only off stores "0".
        assertEquals("1", MuzixUtils.getPref(app, "autoDownload"));
        assertEquals("0", MuzixUtils.getPref(app, "onlyWIFI"));

        // a new process starts from the stored values
        defaults();
        settings = AuthFlow.openSettings((DashBoardActivity) AuthFlow.launchApp());
        assertTrue(AppState.autoDownload);
        assertFalse(AppState.onlyWifi);
        assertTrue(toggle(settings, R.id.autoDownloadSwitch).isChecked());
        assertFalse(toggle(settings, R.id.onWifiSwitch).isChecked());

        toggle(settings, R.id.autoDownloadSwitch).performClick();
        toggle(settings, R.id.onWifiSwitch).performClick();
        // Switching back to the defaults clears both prefs and restores the AppState defaults.
        assertEquals("", MuzixUtils.getPref(app, "autoDownload"));
        assertEquals("", MuzixUtils.getPref(app, "onlyWIFI"));
        assertFalse(AppState.autoDownload);
        assertTrue(AppState.onlyWifi);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() throws Exception {
        TestUser user = TestUser.register();
        SettingsActivity settings = AuthFlow.openSettings(user.start());
        // Kept before logout, so the server can be asked about the old session afterwards.
        String cookie = MuzixUtils.getPref(app, "cookie");
        settings.findViewById(R.id.logoutBtn).performClick();

        assertTrue(AppHost.follow(10000) instanceof SignInActivity);
        assertEquals("", MuzixUtils.getPref(app, "cookie"));
        assertEquals("", MuzixUtils.getPref(app, "pass"));
        assertNull(new UserStore(app).getUser());
        assertNull(AppState.user);
        // The server answers the old cookie with error code 403, so the session was ended there,
        // not only on the device.
        assertEquals(403, TestUser.post("cookie-check", cookie, null).getInt("error_code"));
        // With nothing stored, a new start goes to sign-in.
        assertTrue(AuthFlow.launchApp() instanceof SignInActivity);
    }

    @Test
    public void facebookLogoutClearsTheAccountAtOnce() throws Exception {
        TestUser user = TestUser.register();
        SignInActivity signIn = AuthFlow.signInScreen();
        // A Facebook account with a registered user's e-mail signs straight in to the dashboard.
        AuthFlow.tapFacebook(signIn, AuthFlow.facebookMe("fb" + System.nanoTime(), user.email));
        SettingsActivity settings = AuthFlow.openSettings((DashBoardActivity) AppHost.follow(10000));
        // Turning Wi-Fi-only off before logout shows that logout also resets this setting.
        toggle(settings, R.id.onWifiSwitch).performClick();
        settings.findViewById(R.id.logoutBtn).performClick();

        assertTrue(AppHost.follow(10000) instanceof SignInActivity);
        assertEquals("", MuzixUtils.getPref(app, "facebookUserID"));
        assertEquals("", MuzixUtils.getPref(app, "cookie"));
        assertEquals("", MuzixUtils.getPref(app, "onlyWIFI"));
        assertTrue(AppState.onlyWifi);
        // The Facebook SDK's current token must be cleared too.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(new UserStore(app).getUser());
        assertTrue(AuthFlow.launchApp() instanceof SignInActivity);
    }
}
