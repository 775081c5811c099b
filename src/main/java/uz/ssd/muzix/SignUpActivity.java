/*
 * Collects registration or profile details and sends them to the server, then loads the same data
 * as the sign-in screen before opening the dashboard. The "mode" extra picks the path. In "signup"
 * mode, a tap registers with email and password, and the action 1 answer supplies the user id and
 * cookie before validateAndSubmit sends the profile. In "profile" mode, those two values come from
 * the launching intent, and the tap sends the profile straight away. After an action 3 answer, the
 * user is built from the form fields, saved and put in AppState, and actions 18, 29 and 5 then
 * fill covers, genres and banners in turn.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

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

public class SignUpActivity extends BaseMusicActivity {

    private EditText emailText,
                    lastNameText,
                    firstNameText,
                    passwordText,
                    userNameText;


    private AppCompatSpinner dateSpinner, monthSpinner, yearSpinner;
    private RadioGroup genderGroup;
    private AppCompatRadioButton maleButton, femaleButton;
    private Button signUpButton;

    /**
     * Either "signup" or "profile". It is read once in onCreate and checked again on each click to
     * choose the path.
     */
    private String mode;

    /**
     * In profile mode, userId and cookie come from the intent; in signup mode, they come from the
     * action 1 answer. The action 3 branch copies both into the saved user.
     */
    private int userId;
    private String cookie;
    /**
     * Set from the form right before validateAndSubmit runs, because that method sends
     * dateOfBirth, gender and timezone as they are at that moment. timezone is fixed once in
     * onCreate.
     */
    private String dateOfBirth;
    private String gender;
    private String timezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);



        // The extra must be present. getStringExtra gives null otherwise, and the equals call
        // throws. Both launches from SignInActivity set it.
        mode = getIntent().getStringExtra("mode");
        if (mode.equals("profile")){
            setupToolbar("Персональные данные");
            // Falls back to -1 when user_id is missing.
            userId = getIntent().getIntExtra("user_id", -1);
            cookie = getIntent().getStringExtra("cookie");
        }
        else{
            setupToolbar("Регистрация");
        }


        String[] months = new String[]{
       "01", "02", "03","04", "05", "06","07", "08","09"
            , "10", "11", "12"
        };


        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // The device zone's offset at this moment, in milliseconds, with daylight saving included.
        int timeZoneOffset = tz.getOffset(calendar.getTimeInMillis());
        // Hours and minutes are formatted from absolute values, and the sign is added afterwards.
        // For UTC+5, 18000000 ms gives "05:00". For UTC-3:30, -12600000 ms gives -3 hours and -30
        // minutes, so "03:30" and then "-03:30". Positive offsets get no plus sign.
        String formatted = String.format("%02d:%02d", Math.abs(timeZoneOffset/3600000), Math.abs((timeZoneOffset/60000)%60));
        formatted = (timeZoneOffset >= 0 ? "" : "-") +formatted;
        timezone = formatted;


        String[] days = new String[]{
                "01", "02", "03","04", "05", "06","07", "08","09"
                , "10", "11", "12", "13", "14", "15","16", "17","18"
                , "19", "20", "21","22", "23", "24","25", "26","27"
                , "28", "29", "30", "31"
        };
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, days);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayList<Integer> availableYears = new ArrayList<Integer>();
        // Builds 116 years, from 2016 down to 1901, because the loop stops before 1900. As the
        // first item, 2016 is the spinner's initial choice.
        for (int year = 2016; year > 2016 - 116; year--) {
            availableYears.add(year);
        }
        String[] converted = new String[availableYears.size()];
        for (int i = 0; i < availableYears.size(); i++) {
            converted[i] = availableYears.get(i) + "";
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, converted);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        emailText = findViewById(R.id.emailText);
        // Profile mode needs no email or password, so both fields are hidden, and the click path
        // for that mode never reads them.
        if (mode.equals("profile")){
            emailText.setVisibility(View.GONE);
        }

        passwordText = findViewById(R.id.passwordText);
        if (mode.equals("profile")){
            passwordText.setVisibility(View.GONE);
        }

        userNameText = findViewById(R.id.userNameText);
        firstNameText = findViewById(R.id.firstNameText);
        lastNameText = findViewById(R.id.lastNameText);
        genderGroup = findViewById(R.id.genderRG);
        maleButton = findViewById(R.id.maleRB);
        femaleButton = findViewById(R.id.femaleRB);

        dateSpinner = findViewById(R.id.dateSP);
        dateSpinner.setAdapter(dayAdapter);
        monthSpinner = findViewById(R.id.monthSP);
        monthSpinner.setAdapter(monthAdapter);
        yearSpinner = findViewById(R.id.yearSP);
        yearSpinner.setAdapter(yearAdapter);

        signUpButton = findViewById(R.id.signUpBtn);
        signUpButton.setOnClickListener(this);
        if (mode.equals("profile")){
            signUpButton.setText("Сохранить");
        }


    }

    /**
     * Checks username, first name and last name in that order and shows a toast for the first
     * empty one. Otherwise, it sends the profile with the age range fixed at 0 and 99, plus the
     * current dateOfBirth, gender and timezone.
     */
    private void validateAndSubmit(){
        String message = "";
        if (userNameText.getText().length() == 0){
            message = "Укажите Ваш логин";
        }
        else if (firstNameText.getText().length() == 0){
            message = "Введите Ваше имя";
        }
        else if (lastNameText.getText().length() == 0){
            message = "Введите Вашу фамилию";
        }
        else
        {
            new MuzixApi().updateProfile(this,
                    this,
                    userNameText.getText().toString(),
                    firstNameText.getText().toString(),
                    lastNameText.getText().toString(), 0, 99, dateOfBirth, gender, timezone);
        }


        if (message.length() > 0){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view.getId() == R.id.signUpBtn){

            if (mode.equals("profile")){
                // Profile mode skips registration, so take gender and birth date from the form here
                gender = maleButton.isChecked() ? "male" : "female";
                // Builds year-month-day from the spinner texts, for example "1990-07-05". The
                // action 1 branch builds the same format.
                dateOfBirth = yearSpinner.getSelectedItem().toString() + "-" + monthSpinner.getSelectedItem().toString() + "-" +  dateSpinner.getSelectedItem().toString();
                validateAndSubmit();
            }
            else {

                String message = "";
                // Accepts any text that contains "@": "a@" passes and "ab" fails. The checks stop
                // at the first failure, so only one toast is shown.
                if (emailText.getText().length() == 0 || !emailText.getText().toString().contains("@")) {
                    message = "Укажите e-mail";
                } else if (passwordText.getText().length() == 0) {
                    message = "Создайте пароль";
                } else if (passwordText.getText().length() < 6) {
                    // Length counts characters, so a 5-character password is rejected and a
                    // 6-character one is accepted.
                    message = "Пароль должен содержать не менее 6 символов";
                } else {
                    // signup
                    if (userNameText.getText().length() == 0) {
                        message = "Укажите Ваш логин";
                    } else if (firstNameText.getText().length() == 0) {
                        message = "Введите Ваше имя";
                    } else if (lastNameText.getText().length() == 0) {
                        message = "Введите Вашу фамилию";
                    } else {
                        // Reached only when all five fields pass, so registration is sent only
                        // when the later validateAndSubmit checks would also pass. Only the email
                        // and password go with it.
                        new MuzixApi().register(this, this, emailText.getText().toString(), passwordText.getText().toString());
                    }
                }

                if (message.length() > 0) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResponse(Intent data){
        super.onResponse(data);
        int action = data.getIntExtra("action", -1);

        if (action == 1){
            try {
                // Expects data.user_id and data.cookie, the same shape as a sign-in answer. The
                // cookie is stored under the same preference key that SignInActivity uses.
                JSONObject json = new JSONObject(data.getStringExtra("response_data"));
                JSONObject subjson = json.getJSONObject("data");
                userId = subjson.getInt("user_id");
                cookie = subjson.getString("cookie");


                MuzixUtils.putPref(this, "cookie", subjson.getString("cookie"));
            }
            catch (JSONException e){
                // A parse failure is only printed, and the profile step below still runs with
                // userId and cookie as they were.
                e.printStackTrace();
            }




            // Gender is "female" unless the male button is checked, so making no choice also
            // counts as female.
            gender = "female";
            if (maleButton.isChecked()){
                gender = "male";
            }

            dateOfBirth = "";
            // Taken from the spinners as they are when the answer arrives, in year-month-day form.
            dateOfBirth = yearSpinner.getSelectedItem().toString() + "-" + monthSpinner.getSelectedItem().toString() + "-" +  dateSpinner.getSelectedItem().toString();

            // Sends the profile part now that userId and cookie are known.
            validateAndSubmit();
        }
        else if (action == 3){

            // Action 3 means the profile update was accepted. The local user is built from the
            // form, not from the response. The empty picture means none.
            TrackMetadata user = new TrackMetadata(userId);
            user.setCookie(cookie);
            user.setUserName(userNameText.getText().toString());
            user.setFirstName(firstNameText.getText().toString());
            user.setLastName(lastNameText.getText().toString());
            // Uses the same fixed bounds that validateAndSubmit passes to updateProfile, so the
            // stored user matches what was sent.
            user.setAgeMin(0);
            user.setAgeMax(99);
            user.setDateOfBirth(dateOfBirth);
            user.setGender(gender);
            user.setTimeZone(timezone);
            user.setPicture("");

            // Save user data
            new UserStore(this).saveUser(user);

            // Set only after saving, so AppState.user and the stored data hold the same user.
            AppState.user = user;

            // Starts the same chain of loads that follows a completed sign-in.
            new MuzixApi().loadPlaylistCovers(this, this);
        }
        else if (action == 18){

            // Accepts the same two answer shapes as SignInActivity. A parcelable list under "data"
            // is used directly; otherwise, response_data goes to the DAO and the list it returns
            // is kept.
            if (data.hasExtra("data")){
                AppState.defaultCovers = data.getParcelableArrayListExtra("data");
            }
            else {
                DefaultCoverDao dao = new DefaultCoverDao(this);
                AppState.defaultCovers = dao.saveDefaultCovers(data.getStringExtra("response_data"));
            }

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
            // Clears the task, so Back from the dashboard leads neither to this screen nor to the
            // sign-in screen beneath it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }



}
