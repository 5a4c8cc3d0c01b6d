/*
 * Fills three text fields and a head image from the current user. Tapping the image starts an
 * image picker, and the picked URI is kept and previewed. Save copies the trimmed texts into the
 * user, turns a picked image into a ParseFile and saves the user in the background. Setting a new
 * head icon needs the pick, then the save, in that order. Success closes the screen; failure
 * re-enables the save button and shows the error.
 */
package org.peltevia.yicihuiyou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import org.apache.commons.io.IOUtils;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.utils.LoginUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Edits the current user's nick name, city, description and head icon, an image the user picks.
 * MineFragment opens it with no login gate, so a logged-out user is sent to LoginActivity.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks, so results of other requests are ignored.
     */
    private static final int PICK_HEAD_ICON = 1;

    private MyUser user;
    private EditText nickNameView;
    private EditText cityView;
    private EditText descView;
    private ImageView headView;
    private View saveButton;
    /** The picked image, uploaded on save; null while the head icon is unchanged. */
    private Uri headIconUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true the activity finishes before setContentView, so none of the
        // fields below are set.
        if (LoginUtils.startLoginIfNeeded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_info);
        user = (MyUser) MyUser.getCurrentUser();
        nickNameView = (EditText) findViewById(R.id.nickName);
        cityView = (EditText) findViewById(R.id.authorCity);
        descView = (EditText) findViewById(R.id.userDesc);
        headView = (ImageView) findViewById(R.id.headIcon);
        saveButton = findViewById(R.id.save);
        nickNameView.setText(user.getNickName());
        cityView.setText(user.getAuthorCity());
        descView.setText(user.getUserDesc());
        ParseFile headIcon = user.getHeadIcon();
        // With no head icon, the image keeps whatever the layout gives it.
        if (headIcon != null) {
            Glide.with(this).load(headIcon.getUrl()).into(headView);
        }
        headView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the head image and the save button have this listener, so every click that is not
        // on the image is a save.
        if (v.getId() == R.id.headIcon) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_HEAD_ICON);
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves headIconUri and the preview as they
        // were.
        if (requestCode == PICK_HEAD_ICON && resultCode == RESULT_OK && data != null && data.getData() != null) {
            headIconUri = data.getData();
            // Only a local preview; nothing is uploaded until save.
            Glide.with(this).load(headIconUri).into(headView);
        }
    }

    private void save() {
        // Texts are trimmed first, so "  Li " is stored as "Li".
        user.setNickName(nickNameView.getText().toString().trim());
        user.setAuthorCity(cityView.getText().toString().trim());
        user.setUserDesc(descView.getText().toString().trim());
        if (headIconUri != null) {
            // try-with-resources closes the stream. The whole image is read into memory and sent
            // with the MIME type that the content resolver reports for the URI.
            try (InputStream in = getContentResolver().openInputStream(headIconUri)) {
                // Saving the user uploads the new file first.
                user.setHeadIcon(new ParseFile("head_icon", IOUtils.toByteArray(in),
                        getContentResolver().getType(headIconUri)));
            } catch (IOException e) {
                // On a read error nothing is saved. The texts already copied into user stay set in
                // memory.
                Toast.makeText(this, getString(R.string.save_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Disabled while the save runs so it cannot start twice. Only the failure branch enables
        // it again, because success finishes the activity.
        saveButton.setEnabled(false);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(UserInfoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    saveButton.setEnabled(true);
                    Toast.makeText(UserInfoActivity.this, getString(R.string.save_failed, e.getMessage()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
