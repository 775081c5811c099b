/*
 * Runs the sign-in screen and the data loading that follows a successful login. A tap on the login
 * button sends the email and password. A Facebook login instead fetches the Graph profile and
 * sends selected fields from it. Server answers come back to onResponse, keyed by an "action"
 * extra. Login answers are parsed into a TrackMetadata user, which is saved and put in AppState;
 * when the profile has no username, the user is handed to SignUpActivity in profile mode instead.
 * While a request runs, the form and loadingView swap visibility, and a server error swaps them
 * back.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.data.BannerDao;
import uz.ssd.muzix.data.DefaultCoverDao;
import uz.ssd.muzix.data.GenreDao;
import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.model.TrackMetadata;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Sign-in screen. Email login and Facebook login both end in handleLoginResponse. That starts a
 * chain of loads (default covers, then genres, then banners) before the dashboard opens.
 */
public class SignInActivity extends BaseMusicActivity implements FacebookCallback<LoginResult> {


    /**
     * Holds the whole form. onClick hides it while a login request runs, and the error callbacks
     * show it again so the user can retry.
     */
    private RelativeLayout mainContainer;
    private Button signUpButton, loginButton;
    private LoginButton facebookLoginButton;
    private EditText emailText, passwordText;

    /**
     * Receives activity results from onActivityResult and routes them to the callback registered
     * on facebookLoginButton.
     */
    private CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);
        mainContainer = findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        callbackManager =  CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.fbLoginBtn);
        // The "email" permission matters: handleFacebookProfile reads the email field with
        // getString, which throws when the field is absent from the reply, and that path ends in a
        // toast and a logout.
        facebookLoginButton.setReadPermissions(
                "public_profile", "email", "user_friends");

        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, this);



        signUpButton = findViewById(R.id.signUpBtn);
        signUpButton.setOnClickListener(this);

        emailText = findViewById(R.id.emailText);
        passwordText = findViewById(R.id.passwordText);

        loginButton = findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(this);
    }

    private void requestFacebookProfile(){
        // Uses the access token from the login that just succeeded in onSuccess. The outcome of
        // the completed request is handled only by handleFacebookProfile.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),  new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response){
                try {
                    handleFacebookProfile(object);
                }
                catch(Exception e)
                {
                    // handleFacebookProfile handles JSONException itself, so this catches only
                    // other failures; they are printed and the screen is left as it is.
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The handler reads id, first_name, last_name, email, age_range, gender and timezone from
        // this set. If any of them is missing from the reply, the login is aborted.
        parameters.putString("fields", "id, name, first_name, last_name, email, age_range, gender, timezone, updated_time");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Copies selected profile fields into a new JSON object and sends it, with the email and
     * Facebook id, in one facebookLogin call. A missing or wrongly typed field raises
     * JSONException before that call, so nothing is sent in that case.
     */
    private void handleFacebookProfile(JSONObject object){
        try {
            // A failed request, with no network say, answers with no profile at all.
            if (object == null) throw new JSONException("no Facebook profile");
            JSONObject data = new JSONObject();
            data.put("first_name", object.getString("first_name"));
            data.put("last_name", object.getString("last_name"));
            JSONObject ageRange = object.getJSONObject("age_range");
            // Only one age bound is sent. For example, {"min":21} gives age_min 21, {"max":17}
            // gives age_max 17, and {"min":18,"max":20} keeps only age_min 18. A range with
            // neither key throws at getInt("max").
            if(ageRange.has("min"))
            {
                data.put("age_min", ageRange.getInt("min"));
            }
            else
            {
                data.put("age_max", ageRange.getInt("max"));
            }
            data.put("gender", object.getString("gender"));
            data.put("timezone", object.getString("timezone"));
            new MuzixApi().facebookLogin(this, this, object.getString("email"), object.getString("id"), data);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(SignInActivity.this,
                    "Не удалось получить требуемые данные с Вашего Facebook профиля",
                    Toast.LENGTH_SHORT).show();
            // Clears the current Facebook session so the token from this failed attempt is not
            // kept.
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onClick(View view){
        // Lets the base activity see every click before this screen checks its own button ids.
        super.onClick(view);
        if (view.getId() == R.id.loginBtn){
            // Stays empty when the input passes, and only a non-empty message shows a toast. When
            // both fields are blank, only the email prompt appears because it is checked first.
            String message = "";
            if (emailText.getText().length() == 0){
                message = "Введите E-mail";
            }
            else if (passwordText.getText().length() == 0)
            {
                message = "Введите пароль";
            }
            else
            {
                // login
                mainContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The form was hidden just before this call, which removes the login button so the
                // request cannot be sent twice while it runs. The text is sent exactly as typed,
                // with no trimming.
                new MuzixApi().login(this, this, emailText.getText().toString(), passwordText.getText().toString());
            }

            if (message.length() > 0){
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
        else if (view.getId() == R.id.signUpBtn){
            Intent i = new Intent(this, SignUpActivity.class);
            // SignUpActivity reads this extra in onCreate and needs it to be present. The value
            // "signup" keeps its email and password fields visible.
            i.putExtra("mode", "signup");
            startActivity(i);
        }
    }

    @Override
    public void onServerError(Intent data) {
        // Restores the form and hides the waiting view so the user can try again.
        super.onServerError(data);
        mainContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed(Intent data) {
        super.onRequestFailed(data);
        // Shows the form again so the user can retry.
        mainContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Intent data){
        super.onResponse(data);
        // Action codes form a chain. 0 or 6 leads to handleLoginResponse and loadPlaylistCovers. 18
        // leads to loadGenres, 29 to loadAds, and 5 opens the dashboard. Each step starts the
        // next, so the order must be kept.
        int action = data.getIntExtra("action", -1);
        if (action == 0){
            handleLoginResponse(data.getStringExtra("response_data"));

            // Overwrites the stored Facebook user ID with an empty value after an action 0 answer.
            // onSuccess stores the real ID for Facebook logins.
            MuzixUtils.putPref(SignInActivity.this, "facebookUserID", "");

        }
        else if (action == 6 ){
            handleLoginResponse(data.getStringExtra("response_data"));
        }
        else if (action == 18){
            // Two answer shapes are accepted. A ready parcelable list under "data" is used as it
            // is; otherwise the raw response_data text goes to the DAO, and the list it returns is
            // kept. The same choice repeats for genres and banners below.
            if (data.hasExtra("data")){
                AppState.defaultCovers = data.getParcelableArrayListExtra("data");
            }
            else {
                DefaultCoverDao dao = new DefaultCoverDao(this);

                AppState.defaultCovers = dao.saveDefaultCovers(data.getStringExtra("response_data"));
            }

            // Genres are requested only after the covers are assigned, so each load starts only
            // when the one before it has been answered.
            new MuzixApi().loadGenres(this, this);
        }
        else if (data.getIntExtra("action", -1) == 29){

            if (data.hasExtra("data")){
                AppState.genres = data.getParcelableArrayListExtra("data");
            }
            else {
                GenreDao dao = new GenreDao(this);
                AppState.genres = dao.saveGenres(data.getStringExtra("response_data"));
            }
            new MuzixApi().loadAds(this, this);

        }
        else if (action == 5)
        {
            if (data.hasExtra("data")){
                AppState.banners = data.getParcelableArrayListExtra("data");
            }
            else {
                BannerDao dao = new BannerDao(this);
                AppState.banners = dao.saveBanners(data.getStringExtra("response_data"));
            }
            Intent intent = new Intent(this, DashBoardActivity.class);
            // The flags clear the task, so Back from the dashboard does not return to this sign-in
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

    /**
     * Has two outcomes. With a username in the profile, the user is saved, kept in AppState.user,
     * and playlist covers are requested. Without one, SignUpActivity opens in profile mode,
     * carrying user_id and cookie so the profile can be finished there.
     */
    private void handleLoginResponse(String response){

        try{
            // The response must have the shape data.user_id and data.cookie; a missing
            // data.profile counts as incomplete. The cookie is saved before the profile is
            // checked, so it is kept even when the profile is incomplete.
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            TrackMetadata user = new TrackMetadata(data.getInt("user_id"));
            user.setCookie(data.getString("cookie"));
            JSONObject profile = data.optJSONObject("profile");

            MuzixUtils.putPref(this, "cookie", data.getString("cookie"));

            // A profile object without "username" is treated like a missing profile; for example,
            // {"profile":{}} goes to the else branch.
            if (profile != null && profile.has("username")) {
                user.setUserName(profile.getString("username"));
                user.setFirstName(profile.getString("first_name"));
                user.setLastName(profile.getString("last_name"));
                // Every profile field read here is required. One missing field throws, so nothing
                // is saved or loaded, and the form comes back with a message.
                user.setAgeMin(profile.getInt("age_min"));
                user.setAgeMax(profile.getInt("age_max"));
                user.setDateOfBirth(profile.getString("dob"));
                user.setGender(profile.getString("gender"));
                user.setPicture(profile.getString("picture"));
                user.setTimeZone(profile.getString("timezone"));

                // Save user data
                new UserStore(this).saveUser(user);

                // Set only after saving, so AppState.user and the stored data hold the same user.
                AppState.user = user;

                new MuzixApi().loadPlaylistCovers(this, this);
            }
            else
            {
                Intent i = new Intent(this, SignUpActivity.class);
                // SignUpActivity reads user_id and cookie only in profile mode, and its later
                // profile save builds the user from these two values.
                i.putExtra("user_id", user.getId());
                i.putExtra("cookie", user.getCookie());
                i.putExtra("mode", "profile");
                startActivity(i);
            }


        }
        catch (JSONException e){
            e.printStackTrace();
            // Brings the form back after a malformed or incomplete answer so the user can retry.
            mainContainer.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Не удалось войти. Попробуйте еще раз.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // The Facebook login flow returns its result here, and only this forwarding lets
            // callbackManager call onSuccess, onCancel or onError. Without it, the Facebook login
            // would never complete.
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult){
        // Stored in preferences before the profile request, so it is kept even if reading the
        // profile fails afterwards.
        MuzixUtils.putPref(this, "facebookUserID", loginResult.getAccessToken().getUserId());
        requestFacebookProfile();
    }

    /**
     * A cancelled Facebook login does nothing, and the form stays as it is.
     */
    @Override
    public void onCancel(){


    }

    @Override
    public void onError(FacebookException error){
        // Facebook errors are only printed; no message is shown to the user.
        error.printStackTrace();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts Facebook app event logging while the screen is visible. onPause deactivates it,
        // so the two calls stay paired.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }



}
