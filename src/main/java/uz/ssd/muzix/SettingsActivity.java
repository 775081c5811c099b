/*
 * Shows the signed-in user's name fields and the playback switches, and handles logout and the
 * contact link. Each switch change writes a preference and mirrors it into the matching AppState
 * flag. Logout either asks the server and finishes in onResponse, or clears local state at once.
 * Both paths clear the same preferences, reset AppState, clear UserStore and open SignInActivity
 * in a fresh task.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.login.LoginManager;

import uz.ssd.muzix.data.UserStore;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class SettingsActivity extends BaseMusicActivity
        implements CompoundButton.OnCheckedChangeListener {
    private TextView loginText, firstNameText, lastNameText, mailToLink;
    private SwitchCompat autoDownloadSwitch, onWifiSwitch, nonStopPlaySwitch;
    private AppCompatButton logoutButton;

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        // Action 30 completes the server logout requested in onClick. The clearing below must stay
        // identical to the local branch there.
        if (intent.getIntExtra("action", -1) == 30) {
            MuzixUtils.putPref(this, "cookie", null);
            MuzixUtils.putPref(this, "facebookUserID", null);
            MuzixUtils.putPref(this, "email", null);
            MuzixUtils.putPref(this, "pass", null);
            MuzixUtils.putPref(this, "offlineShowcase", null);
            MuzixUtils.putPref(this, "playerShowcase", null);
            MuzixUtils.putPref(this, "nonStopPlay", null);
            AppState.nonStopPlay = false;
            MuzixUtils.putPref(this, "autoDownload", null);
            AppState.autoDownload = false;
            MuzixUtils.putPref(this, "onlyWIFI", null);
            // onlyWIFI is removed yet the flag goes back to true, because onCheckedChanged stores
            // onlyWIFI as removed for on and "0" for off.
            AppState.onlyWifi = true;
            new UserStore(this).clear();
            AppState.user = null;
            LoginManager.getInstance().logOut();

            Intent loginIntent = new Intent(this, SignInActivity.class);
            // These flags clear the existing task, so Back cannot return to screens of the
            // logged-out user.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // nonStopPlay and autoDownload store "1" when on and are removed when off. onlyWIFI is
        // inverted: it is removed when on and stored as "0" when off, so having no key matches the
        // on state set on logout.
        if (checked) {
            if (view.equals(nonStopPlaySwitch)) {
                MuzixUtils.putPref(this, "nonStopPlay", "1");
                AppState.nonStopPlay = true;
            } else if (view.equals(autoDownloadSwitch)) {
                MuzixUtils.putPref(this, "autoDownload", "1");
                AppState.autoDownload = true;
            } else if (view.equals(onWifiSwitch)) {
                MuzixUtils.putPref(this, "onlyWIFI", null);
                AppState.onlyWifi = true;
            }
        } else {
            if (view.equals(nonStopPlaySwitch)) {
                MuzixUtils.putPref(this, "nonStopPlay", null);
                AppState.nonStopPlay = false;
            } else if (view.equals(autoDownloadSwitch)) {
                MuzixUtils.putPref(this, "autoDownload", null);
                AppState.autoDownload = false;
            } else if (view.equals(onWifiSwitch)) {
                MuzixUtils.putPref(this, "onlyWIFI", "0");
                AppState.onlyWifi = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (view.getId() == R.id.logoutBtn) {
            // Accounts without a Facebook ID log out through the server and finish in
            // onResponse on action 30. Facebook accounts are cleared locally at once.
            if (MuzixUtils.getPref(this, "facebookUserID").isEmpty()) {
                new MuzixApi().logout(this, this);
                return;
            } else {
                MuzixUtils.putPref(this, "cookie", null);
                MuzixUtils.putPref(this, "facebookUserID", null);
                MuzixUtils.putPref(this, "email", null);
                MuzixUtils.putPref(this, "pass", null);
                MuzixUtils.putPref(this, "offlineShowcase", null);
                MuzixUtils.putPref(this, "playerShowcase", null);
                MuzixUtils.putPref(this, "nonStopPlay", null);
                AppState.nonStopPlay = false;
                MuzixUtils.putPref(this, "autoDownload", null);
                AppState.autoDownload = false;
                MuzixUtils.putPref(this, "onlyWIFI", null);
                AppState.onlyWifi = true;
                new UserStore(this).clear();
                AppState.user = null;
                LoginManager.getInstance().logOut();

                intent = new Intent(this, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } else if (view.getId() == R.id.mailToLink) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Письмо от пользователя MUZIX");
            email.putExtra(Intent.EXTRA_TEXT, "");

            intent = Intent.createChooser(email, "Отправить письмо");
        } else {
            // Other views go to the base class. The return skips startActivity, because intent is
            // still null on this path.
            super.onClick(view);
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar("Настройки");
        setupMainMenu();

        loginText = findViewById(R.id.loginText);
        // AppState.user is dereferenced directly, so this screen must only be opened while a user
        // is signed in.
        loginText.setText("Логин: " + AppState.user.getUserName());
        firstNameText = findViewById(R.id.firstNameText);
        firstNameText.setText("Имя: " + AppState.user.getFirstName());
        lastNameText = findViewById(R.id.lastNameText);
        lastNameText.setText("Фамилия: " + AppState.user.getLastName());

        autoDownloadSwitch = findViewById(R.id.autoDownloadSwitch);
        // Each switch takes its initial state from AppState before its listener is attached, so
        // setting it here does not write a preference back.
        autoDownloadSwitch.setChecked(AppState.autoDownload);
        autoDownloadSwitch.setOnCheckedChangeListener(this);

        onWifiSwitch = findViewById(R.id.onWifiSwitch);
        onWifiSwitch.setChecked(AppState.onlyWifi);
        onWifiSwitch.setOnCheckedChangeListener(this);

        logoutButton = findViewById(R.id.logoutBtn);
        logoutButton.setOnClickListener(this);

        mailToLink = findViewById(R.id.mailToLink);
        SpannableString spanString = new SpannableString("Связатся с нами!");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mailToLink.setText(spanString);
        mailToLink.setOnClickListener(this);
    }
}
