/*
 * Drives the sign-up screen against the local server: each test reaches it from sign-in or from a
 * fresh launch, fills its fields through AuthFlow and taps the button. It then checks which screen
 * AppHost follows to and, through a direct login, what the server stored. Each tap reports only
 * the first invalid field, so the typing order in the last two tests follows the order in which
 * the screen checks its fields.
 */
package uz.ssd.muzix;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * follow waits up to 10 s for the activity the tap starts and launches it; the cast fails if
     * that activity is not SignUpActivity.
     */
    private SignUpActivity registrationScreen() throws Exception {
        SignInActivity signIn = AuthFlow.signInScreen();
        signIn.findViewById(R.id.signUpBtn).performClick();
        return (SignUpActivity) AppHost.follow(10000);
    }

    /**
     * Logs in on the server directly, bypassing the app, to read back the stored profile; the
     * token is signHmac of the e-mail, as in every register call here.
     */
    private static JSONObject login(String email, String pass) throws Exception {
        return TestUser.post("login", null, new JSONObject().put("token", MuzixUtils.signHmac(email))
                .put("email", email).put("pass", pass));
    }

    @Test
    public void registrationSavesTheProfileAndOpensTheDashboard() throws Exception {
        SignUpActivity signUp = registrationScreen();
        // nanoTime keeps names unique, because the server is started once per JVM and keeps
        // accounts from earlier tests.
        String name = "new" + System.nanoTime();
        AuthFlow.type(signUp, R.id.emailText, name + "@mail.test");
        AuthFlow.type(signUp, R.id.passwordText, "secret1");
        AuthFlow.type(signUp, R.id.userNameText, name);
        AuthFlow.type(signUp, R.id.firstNameText, "Nodira");
        AuthFlow.type(signUp, R.id.lastNameText, "Yusupova");
        ((Spinner) signUp.findViewById(R.id.yearSP)).setSelection(10);
        ((Spinner) signUp.findViewById(R.id.monthSP)).setSelection(4);
        ((Spinner) signUp.findViewById(R.id.dateSP)).setSelection(6);
        signUp.findViewById(R.id.maleRB).performClick();
        signUp.findViewById(R.id.signUpBtn).performClick();

        assertTrue(AppHost.follow(10000) instanceof DashBoardActivity);
        JSONObject profile = login(name + "@mail.test", "secret1").getJSONObject("data").getJSONObject("profile");
        assertEquals(name, profile.getString("username"));
        assertEquals("Nodira", profile.getString("first_name"));
        assertEquals("Yusupova", profile.getString("last_name"));
        // This pins how the three spinner positions chosen above become the stored dob, so it
        // breaks if the spinners' lists change.
        assertEquals("2006-05-07", profile.getString("dob"));
        assertEquals("male", profile.getString("gender"));
        assertEquals(name, AppState.user.getUserName());
        assertEquals("Nodira", new UserStore(app).getUser().getFirstName());
    }

    @Test
    public void registrationSaysWhatIsWrong() throws Exception {
        // The taken e-mail passes every local check, so the server rejects it only on the last
        // tap, once all fields are filled.
        TestUser taken = TestUser.register();
        SignUpActivity signUp = registrationScreen();
        assertEquals("Укажите e-mail", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.emailText, "no-at-sign");
        assertEquals("Укажите e-mail", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.emailText, taken.email);
        assertEquals("Создайте пароль", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.passwordText, "12345");
        assertEquals("Пароль должен содержать не менее 6 символов", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.passwordText, "123456");
        assertEquals("Укажите Ваш логин", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.userNameText, "other" + System.nanoTime());
        assertEquals("Введите Ваше имя", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.firstNameText, "Ali");
        assertEquals("Введите Вашу фамилию", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        AuthFlow.type(signUp, R.id.lastNameText, "Valiev");
        assertEquals("Этот e-mail уже зарегистрирован", AuthFlow.tapForToast(signUp, R.id.signUpBtn));
        // None of the rejected taps may start an activity, and the existing account must still log
        // in with error_code 0.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, login(taken.email, taken.pass).getInt("error_code"));
    }

    @Test
    public void profileWithoutLoginIsCompletedFromTheStart() throws Exception {
        // The account is made directly instead of through TestUser.register, which would also fill
        // in the profile.
        AppHost.start();
        String email = "half" + System.nanoTime() + "@mail.test";
        JSONObject session = TestUser.post("register", null, new JSONObject().put("token", MuzixUtils.signHmac(email))
                .put("email", email).put("pass", "secret1")).getJSONObject("data");
        // A cookie for an account with no profile makes the launch open SignUpActivity as a
        // profile form: a different title and button, no e-mail field, and checks starting at the
        // username.
        MuzixUtils.putPref(app, "cookie", session.getString("cookie"));

        SignUpActivity profile = (SignUpActivity) AuthFlow.launchApp();
        assertEquals("Персональные данные", profile.getSupportActionBar().getTitle());
        assertEquals("Сохранить", ((Button) profile.findViewById(R.id.signUpBtn)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.emailText).getVisibility());
        assertEquals("Укажите Ваш логин", AuthFlow.tapForToast(profile, R.id.signUpBtn));
        String name = "done" + System.nanoTime();
        AuthFlow.type(profile, R.id.userNameText, name);
        assertEquals("Введите Ваше имя", AuthFlow.tapForToast(profile, R.id.signUpBtn));
        AuthFlow.type(profile, R.id.firstNameText, "Aziz");
        assertEquals("Введите Вашу фамилию", AuthFlow.tapForToast(profile, R.id.signUpBtn));
        AuthFlow.type(profile, R.id.lastNameText, "Karimov");
        profile.findViewById(R.id.signUpBtn).performClick();

        assertTrue(AppHost.follow(10000) instanceof DashBoardActivity);
        // The dashboard must hold the account the register call made, not a new one.
        assertEquals(session.getInt("user_id"), AppState.user.getId());
        assertEquals(name, login(email, "secret1").getJSONObject("data").getJSONObject("profile").getString("username"));
    }
}
