package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import stubhost.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the start, sign-in, sign-up and settings screens (helpers for the tests of issue 10). */
final class AuthFlow {

    private AuthFlow() {
    }

    /** Starts the app as a user does, with no saved session: it lands on the sign-in screen. */
    static SignInActivity signInScreen() throws Exception {
        AppHost.start();
        return (SignInActivity) launchApp();
    }

    /** Taps the launcher icon and follows the app to the first screen it opens. */
    static Activity launchApp() throws Exception {
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        return AppHost.follow(10000);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view and waits until the app has answered it with a toast; returns its text. */
    static String tapForToast(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A Facebook account's Graph "me" fields. */
    static JSONObject facebookMe(String id, String email) throws Exception {
        return new JSONObject().put("id", id).put("name", "Aziz Karimov").put("first_name", "Aziz")
                .put("last_name", "Karimov").put("email", email).put("age_range", new JSONObject().put("min", 21))
                .put("gender", "male").put("timezone", 5).put("updated_time", "2016-05-01T10:00:00+0000");
    }

    /** Makes this the account the stand-in Facebook button signs in, and taps the button. */
    static void tapFacebook(SignInActivity signIn, JSONObject me) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "facebook_account.json");
        Files.write(file.toPath(), me.toString().getBytes(StandardCharsets.UTF_8));
        signIn.findViewById(R.id.fbLoginBtn).performClick();
    }

    /** Waits until the app's requests (AsyncTasks, run one at a time) and the answers they post are all done. */
    static void settle() throws InterruptedException {
        while (true) {
            AtomicBoolean reached = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
            for (int i = 0; !reached.get(); i++) {
                if (i > 1000) {
                    throw new AssertionError("the app's requests did not finish");
                }
                Thread.sleep(10);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From the dashboard: the menu's Profile button, then Settings in the profile's toolbar. */
    static SettingsActivity openSettings(DashBoardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.profileBtn).performClick();
        Activity profile = AppHost.follow(10000);
        settle();
        shadowOf(profile).clickMenuItem(R.id.settingsBtn);
        return (SettingsActivity) AppHost.follow(10000);
    }
}
