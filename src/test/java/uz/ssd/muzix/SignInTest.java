/*
 * Checks the sign-in screen: e-mail and password open the dashboard and store a session the server
 * accepts; missing fields, a wrong password and an unreachable server each show a toast and bring
 * the form back; Facebook sign-in goes to a profile form for a new account and to the dashboard
 * for one whose e-mail is already registered; a Facebook profile without an e-mail is refused.
 * AuthFlow supplies the screen, typing, toast capture and faked Facebook answers, and
 * AppHost.follow waits for the next started activity.
 */
package uz.ssd.muzix;

import android.content.Context;
import android.view.View;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubhost.AppHost;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void emailAndPasswordOpenTheDashboard() throws Exception {
        TestUser user = TestUser.register();
        SignInActivity signIn = AuthFlow.signInScreen();
        AuthFlow.type(signIn, R.id.emailText, user.email);
        AuthFlow.type(signIn, R.id.passwordText, user.pass);
        signIn.findViewById(R.id.loginBtn).performClick();

        // The user is stored both in AppState and in UserStore.
        assertTrue(AppHost.follow(10000) instanceof DashBoardActivity);
        assertEquals(user.username, AppState.user.getUserName());
        assertEquals(user.username, new UserStore(app).getUser().getUserName());
        // The server maps the saved cookie back to the same username, so the stored cookie is a
        // live session.
        assertEquals(user.username, TestUser.post("cookie-check", MuzixUtils.getPref(app, "cookie"), null)
                .getJSONObject("data").getJSONObject("profile").getString("username"));
    }

    @Test
    public void emailSignInSaysWhatIsWrongAndShowsTheFormAgain() throws Exception {
        TestUser user = TestUser.register();
        SignInActivity signIn = AuthFlow.signInScreen();
        // Validation runs in field order: e-mail first, then password, then the server's check.
        assertEquals("Введите E-mail", AuthFlow.tapForToast(signIn, R.id.loginBtn));
        AuthFlow.type(signIn, R.id.emailText, user.email);
        assertEquals("Введите пароль", AuthFlow.tapForToast(signIn, R.id.loginBtn));
        AuthFlow.type(signIn, R.id.passwordText, "wrong-pass");
        assertEquals("Неверный e-mail или пароль", AuthFlow.tapForToast(signIn, R.id.loginBtn));
        // After a failed attempt the form is shown again and the waiting animation hidden.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.mainContainer).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.animWaiter).getVisibility());
        assertEquals("", MuzixUtils.getPref(app, "cookie"));
        // No activity was started by any failed attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the server can't be reached: the form comes back too
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket bound a free port and is closed when the block ends, so requests to that
            // port are refused.
            MuzixApi.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        // A refused connection gives the connection-error toast rather than the credentials one.
        assertEquals("Ошибка соединения. Попробуйте позже.", AuthFlow.tapForToast(signIn, R.id.loginBtn));
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.mainContainer).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.animWaiter).getVisibility());
        AppHost.start();
    }

    @Test
    public void facebookNewAccountGoesToItsProfileAndKnownAccountToTheDashboard() throws Exception {
        TestUser user = TestUser.register();
        SignInActivity signIn = AuthFlow.signInScreen();
        String id = "fb" + System.nanoTime();
        // A new Facebook id with a new e-mail leads to SignUpActivity in "profile" mode.
        AuthFlow.tapFacebook(signIn, AuthFlow.facebookMe(id, id + "@fb.test"));
        SignUpActivity profile = (SignUpActivity) AppHost.follow(10000);
        assertEquals("profile", profile.getIntent().getStringExtra("mode"));
        assertEquals(id, MuzixUtils.getPref(app, "facebookUserID"));
        // The cookie passed to the profile screen is a live session whose user_id matches the one
        // in the intent.
        JSONObject session = TestUser.post("cookie-check", profile.getIntent().getStringExtra("cookie"), null).getJSONObject("data");
        assertEquals(session.getInt("user_id"), profile.getIntent().getIntExtra("user_id", -1));

        // an account whose e-mail has a complete profile signs straight in
        AuthFlow.tapFacebook(signIn, AuthFlow.facebookMe("fb" + System.nanoTime(), user.email));
        // The Facebook id differs, but the registered e-mail is enough to sign in as that user.
        assertTrue(AppHost.follow(10000) instanceof DashBoardActivity);
        assertEquals(user.username, AppState.user.getUserName());
        assertEquals(user.id, AppState.user.getId());
    }

    @Test
    public void facebookAccountWithoutAnEmailIsRefused() throws Exception {
        SignInActivity signIn = AuthFlow.signInScreen();
        // Clears earlier toasts, so the toast awaited next comes from this attempt.
        ShadowToast.reset();
        // org.json removes a key put with a null value, so the faked profile has no e-mail at all.
        AuthFlow.tapFacebook(signIn, AuthFlow.facebookMe("fb" + System.nanoTime(), "x@fb.test").put("email", null));
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Не удалось получить требуемые данные с Вашего Facebook профиля", ShadowToast.getTextOfLatestToast());
        // A refused account leaves no Facebook token and starts no activity.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
