/*
 * Handles login and sign-up through one shared flow. Both buttons read the same two fields, and
 * empty input stops with a toast. Otherwise the buttons are disabled and either
 * ParseUser.logInInBackground or MyUser.signUpInBackground runs, both ending in onDone. Success
 * loads favorites, tells ChatManager about the account and finishes; failure re-enables the
 * buttons and shows a message chosen by the Parse error code.
 */
package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.event.EventNotifier;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.FavoriteManager;

/**
 * Logs in with a user name and password, or signs them up as a new MyUser. Opened by
 * LoginUtils.startLoginIfNeeded; finishes once a user is logged in.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText userNameView;
    private EditText passwordView;
    private View loginButton;
    private View signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameView = (EditText) findViewById(R.id.userName);
        passwordView = (EditText) findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        signUpButton = findViewById(R.id.signUp);
        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String userName = userNameView.getText().toString().trim();
        // Only the user name is trimmed; the password is taken exactly as typed.
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.empty_user_name_or_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // The buttons are disabled so a second request cannot start while one is pending. Only the
        // failure path turns them back on, since success finishes the activity.
        setButtonsEnabled(false);
        if (v.getId() == R.id.login) {
            ParseUser.logInInBackground(userName, password, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    onDone(e);
                }
            });
        } else {
            // Any click other than the login button counts as sign-up.
            MyUser user = new MyUser();
            user.setUsername(userName);
            user.setPassword(password);
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    onDone(e);
                }
            });
        }
    }

    private void onDone(ParseException e) {
        if (e == null) {
            FavoriteManager.getInstance().loadFavorites((MyUser) MyUser.getCurrentUser());
            // A one-off notifier whose only observer is ChatManager carries the login event to it.
            EventNotifier accountObservable = new EventNotifier();
            accountObservable.addObserver(ChatManager.getInstance());
            accountObservable.publish();
            finish();
            return;
        }
        setButtonsEnabled(true);
        String message;
        // OBJECT_NOT_FOUND is the code Parse gives for a wrong user name or password, and
        // USERNAME_TAKEN is the one for a sign-up with a name already in use. Every other error
        // shows its own message.
        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            message = getString(R.string.wrong_user_name_or_password);
        } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
            message = getString(R.string.user_name_taken);
        } else {
            message = getString(R.string.login_failed, e.getMessage());
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void setButtonsEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        signUpButton.setEnabled(enabled);
    }
}
